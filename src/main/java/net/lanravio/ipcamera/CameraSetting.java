/*
 * Sets up a camera's Wi-Fi through HTTP requests to its CGI pages, passing the credentials as user
 * and pwd query parameters. onResume takes the IPCamera from the intent extras. The search button
 * runs netScan on a worker thread, which parses wifi_scan.cgi and hands its networks to handler
 * after SEARCH_TIME ms. Picking a network asks for a password and setWifi sends it. The AP button
 * makes setApMode read the current access-point settings and write them back. Both setters end in
 * rebootCamera, setWifi only after the camera answers, and redact masks passwords before URLs are
 * printed.
 */
package net.lanravio.ipcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanravio.ipcamera.IPCamera;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

public class CameraSetting extends Activity {
	
	private ListView listView;
	private EditText pwdText;
	/**
	 * Keys of each scanned network map; SSID is also the adapter's display key.
	 */
	public final static String SSID = "SSID";
	public final static String TYPE = "TYPE";
	public final static String AUTH = "AUTH";
	public final static String ENCRYPT = "ENCRYPT";
	/**
	 * Delay in ms between netScan finishing and the list filling, so the progress dialog stays at
	 * least this long.
	 */
	public final static int SEARCH_TIME = 6000;
	private Button search = null;
	private Button back = null;
	private Button apModeSet = null;
	private IPCamera camera = null;
	private DialogToast dialogProgress = null;
	public final static int SEARCH_END = 1;
	/**
	 * Changed only on the UI thread; netScan builds a separate list that handler appends here.
	 */
	private List<Map<String, String>> searchedList = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;
	String TAG = "CameraSetting-----------";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.camera_setting);
		System.out.println(TAG+"oncreate");
		dialogProgress = new DialogToast(getParent());
		dialogProgress.setCanceledOnTouchOutside(false);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (dialogProgress.isShowing() == false) {
					NSNotificationCenter.defaultCenter().postNotification("return", null, null);
				}
			}
		});
		apModeSet = (Button) findViewById(R.id.set_ap);
		apModeSet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetApModeDialog();
			}
		});
		
		listView = (ListView) findViewById(R.id.netListView);
		adapter = new SimpleAdapter(getParent(), searchedList, R.layout.netsearch_item, new String[] {"SSID"}, new int[] {R.id.net_item});
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				final Map<String, String> map = searchedList.get(position);
				String netName = map.get(SSID);
				
				LayoutInflater factory = LayoutInflater.from(getParent());
				View textEntryView = factory.inflate(R.layout.pwdwindow, null);
				// Replaced by each dialog; setWifi later reads it from its own thread, so it must
				// still be the field of the dialog that was confirmed.
				pwdText = (EditText)textEntryView.findViewById(R.id.edtInput);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getParent());
				builder.setCancelable(false);
				builder.setTitle(netName);
				builder.setMessage(getString(R.string.pwd_tip));
				builder.setView(textEntryView);
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// setWifi returns at once, so "return" is posted before the camera has
						// answered.
						setWifi(camera, map);
						NSNotificationCenter.defaultCenter().postNotification("return", null, null);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.show();
			}
		});
		
		
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_END:
				// msg.obj is netScan's list of found networks.
				searchedList.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				dialogProgress.dismiss();
				// Enables the button again after search() disabled it.
				search.setClickable(true);
				break;
			}
		};
	};
	
	// masks passwords in request URLs and responses before they are printed
	private static String redact(String text) {
		// Covers wpapsk, wifi_wpapsk, ap_wpapsk and pwd. "pwd=abc&x" becomes "pwd=***&x", and
		// "ap_wpapsk='k';" becomes "ap_wpapsk='***';". Null stays null.
		return text == null ? null : text.replaceAll("(wpapsk|pwd)=('?)[^&';]*", "$1=$2***");
	}
	
	// encodes a value for use as a query string parameter
	static String encode(String value) {
		try {
			// String.valueOf turns null into "null". A space becomes "+", so "my net" is sent as
			// "my+net".
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
	
	private void search() {	
		searchedList.clear();
		adapter.notifyDataSetChanged();
		// Disabled so a second scan cannot start before handler delivers this one.
		search.setClickable(false);
			
		dialogProgress.show();
		// Network I/O runs off the main thread, as Android requires.
		new Thread(){
			public void run() {
				netScan(camera);
			}
		}.start();
	}
	
	public void setWifi(final IPCamera camera, final Map<String, String> map) {
		new Thread() {
			public void run() {
				String auth = map.get(AUTH);
				String type = map.get(TYPE);
				String encrypt = map.get(ENCRYPT);
				// Values are rewritten before sending. Type "1" is sent as "0", and a nonzero auth
				// with encrypt "0" is sent as auth 4, encrypt 3; for example auth "2"/encrypt "0"
				// becomes "4"/"3".
				if (type.equals("1")) {
					type = String.valueOf(0);
				}
				if(!auth.equals("0")&&encrypt.equals("0")){
					auth = String.valueOf(4);
					encrypt = String.valueOf(3);
				}
				String sUrl="http://"+ camera.temp_ip + ":" + camera.temp_port + "/set_params.cgi?save=1&wifi=1&wifi_country=0&wifi_ssid="+encode(map.get(SSID))+"&wifi_type="+encode(type)+"&wifi_auth="+encode(auth)+"&wifi_encrypt="+encode(encrypt)+"&wifi_wpapsk="+encode(pwdText.getText().toString())+"&user=" + encode(camera.user)+"&pwd="+encode(camera.pwd) ;
					
				try {
					// A null reply gets exactly one retry.
					String result = LibcMisc.getHtml(sUrl);
					if(result==null){
						result=LibcMisc.getHtml(sUrl);
						System.out.println("result===="+result);
					}
					System.out.println("result===="+result);
					// settings the camera did not take are not followed by a reboot
					if(result==null){
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Reached only after the camera returned a non-null reply.
				System.out.println("sur===="+redact(sUrl));
				rebootCamera(camera);	
			}
		}.start();
	}
	public void setApMode(final IPCamera camera) {
		new Thread() {
			public void run() {
				String result="";
				String ap_ssid="";
				String ap_safe="";
				String ap_wpapsk="";
				String dhcpd_start_ip="";
				String dhcpd_end_ip="";
				// Empty parameters ask the camera to report those settings.
				String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/get_params.cgi?ap_ssid=&ap_safe=&ap_wpapsk=&dhcpd_start_ip=&dhcpd_end_ip="+"&user=" + encode(camera.user)+"&pwd="+encode(camera.pwd) ;
				try {
					result = LibcMisc.getHtml(sUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				System.out.println("result===="+redact(result));
				// without the current settings nothing is sent and the camera is not rebooted
				if (result == null) {
					return;
				}
				// read the current access point settings from the response
				Pattern p_end_ip = Pattern.compile("dhcpd_end_ip='(.+?)';");
				Matcher matcher = p_end_ip.matcher(result);
				if (matcher.find()) {
					dhcpd_end_ip = matcher.group(1);
					System.out.println("dhcpd_end_ip ------>"+dhcpd_end_ip);
				}
				Pattern p_start_ip = Pattern.compile("dhcpd_start_ip='(.+?)';");
				matcher = p_start_ip.matcher(result);
				if (matcher.find()) {
					dhcpd_start_ip = matcher.group(1);
					System.out.println("dhcpd_start_ip------>"+dhcpd_start_ip);
				}
				Pattern p_wpapsk = Pattern.compile("ap_wpapsk='(.+?)';");
				matcher = p_wpapsk.matcher(result);
				if (matcher.find()) {
					ap_wpapsk = matcher.group(1);
					System.out.println("ap_wpapsk------>***");
				}
				Pattern p_safe = Pattern.compile("ap_safe=(.+?);");
				matcher = p_safe.matcher(result);
				if (matcher.find()) {
					ap_safe = matcher.group(1);
					System.out.println("ap_ssid-------->"+ap_safe);
				}
				Pattern p_ssid = Pattern.compile("ap_ssid='(.+?)';");
				matcher = p_ssid.matcher(result);
				if (matcher.find()) {
					ap_ssid = matcher.group(1);
					System.out.println("ap_ssid-------->"+ap_ssid);
				}
				// Writes the values back with wifi=2 and a fixed ap_ip and mask.
				sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/set_params.cgi?save=1&wifi=2&ap_ssid="+encode(ap_ssid)+"&ap_safe="+encode(ap_safe)+"&ap_wpapsk="+encode(ap_wpapsk)+"&ap_ip=192.168.1.1&ap_mask=255.255.255.0&dhcpd_start_ip="+encode(dhcpd_start_ip)+"&dhcpd_end_ip="+encode(dhcpd_end_ip)+"&user=" + encode(camera.user)+"&pwd="+encode(camera.pwd) ;
				System.out.println("sUrl==="+redact(sUrl));
				try {
					result = LibcMisc.getHtml(sUrl);
					System.out.println("result===="+result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The reboot is sent even if the set request threw.
				rebootCamera(camera);	
			}
    	}.start();
	}
	public void rebootCamera(IPCamera camera) {
		// The stream is opened and closed only to send the GET; the body is ignored. Runs on the
		// caller's thread, which for both callers is a worker thread.
		String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/set_params.cgi?save=1&reboot=1&user=" + encode(camera.user)+"&pwd="+encode(camera.pwd) ;
		System.out.println("sUrl reboot ==="+redact(sUrl));
		URL url;
		try {
			url = new URL(sUrl);
			java.io.InputStream in = url.openStream();	
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void netScan(IPCamera camera) {
		// Expects "result=N;" followed by indexed entries such as "ssid[0]='home';",
		// "type[0]=...;", "encrypt[0]=...;" and "auth[0]=...;".
		String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/wifi_scan.cgi?user=" + encode(camera.user)+"&pwd="+encode(camera.pwd) ;
		// filled here off the UI thread, handed to searchedList by the handler
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		try {
			int num=0;
			System.out.println(redact(sUrl));
			byte[] data = LibcMisc.read(new URL(sUrl).openStream());
			String result = new String(data, "UTF-8");
			Pattern p=Pattern.compile("result=(.+?);");
			Matcher matcher = p.matcher(result);
			if (matcher.find()) {
				// With no count match, num stays 0 and an empty list is sent.
				num = Integer.valueOf(matcher.group(1));
			}
			for(int i=0;i<num;i++){
				// The non-letter before the name keeps names like "bssid[0]" from matching. For
				// i=0, "x ssid[0]='home';" stores "home" under SSID.
				Pattern p1=Pattern.compile("[^a-z]ssid\\["+i+"\\]='(.+?)';");
				Matcher matcher1 = p1.matcher(result);
				Map<String, String> map = new HashMap<String, String>();
				 if (matcher1.find()) {
					 System.out.println("ssid ------>"+matcher1.group(1));
					 map.put(SSID, matcher1.group(1));
				}
				p1=Pattern.compile("[^a-z]type\\["+i+"\\]=(.+?);");
				matcher1 = p1.matcher(result);
				 if (matcher1.find()) {
					 System.out.println("type------>"+matcher1.group(1));
					 map.put(TYPE, matcher1.group(1));
				}
				p1=Pattern.compile("[^a-z]encrypt\\["+i+"\\]=(.+?);");
				matcher1 = p1.matcher(result);
				 if (matcher1.find()) {
					 System.out.println(matcher1.group(1));
					 map.put(ENCRYPT, matcher1.group(1));
				}
				p1=Pattern.compile("[^a-z]auth\\["+i+"\\]=(.+?);");
				matcher1 = p1.matcher(result);
				 if (matcher1.find()) {
					 System.out.println("auth-------->"+matcher1.group(1));
					map.put(AUTH, matcher1.group(1));
				}
				// Added even if some patterns missed, so a map may lack keys.
				found.add(map);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Sent after an IOException too, so the dialog still closes, with an empty list.
		handler.sendMessageDelayed(handler.obtainMessage(SEARCH_END, found), SEARCH_TIME);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(TAG+"onResume");
		// Re-read on every resume; the intent extras must carry "camera".
		camera = (IPCamera) getIntent().getExtras().get("camera");
		System.out.println(camera.host);
		search = (Button) findViewById(R.id.wifi_search);
		// Set on each resume, replacing the previous listener.
		search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		searchedList.clear();
		
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		search.setClickable(true);
	}
	
	private void SetApModeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.ap_tip);
		dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// setApMode works on its own thread, so the dialog closes at once.
					setApMode(camera);
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println(TAG+"onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(TAG+"onDestroy");
	}
}
