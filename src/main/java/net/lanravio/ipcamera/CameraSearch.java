/*
 * Lists the IP cameras that answer a network search and lets the user open one. Each resume starts
 * IPCamera.search under a Wi-Fi multicast lock and shows a progress dialog. NSNotificationCenter
 * then calls deviceFound by name for each reply and searchEndHandler when the search ends.
 * deviceFound adds rows to the list, and searchEndHandler releases the lock. Item taps, the manual
 * button and the back button only post "show property" or "return" notifications with a camera or
 * null.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanravio.ipcamera.IPCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class CameraSearch extends Activity {
	/**
	 * Rows behind listAdapter. Each map holds "cur_ip", "id" and "port" as Strings and "model" as
	 * an Integer, as deviceFound puts them.
	 */
	private List<Map<String, Object>> searchedList = new ArrayList<Map<String, Object>>(); 
	/**
	 * Held from search() until searchEndHandler, onPause or a failed start releases it. Release
	 * runs in a loop because isHeld stays true while acquires outnumber releases.
	 */
	private WifiManager.MulticastLock lock = null;
	private SimpleAdapter listAdapter = null;
	private DialogToast dialogProgress = null;
	/**
	 * Passed both to IPCamera.search and to each IPCamera built from a tapped row.
	 */
	private final int searchTime = 1000;
	private CameraToast toast = null;
	
	private ListView listView = null;
	private Button backBtn = null;
	
	/**
	 * Set in onPause and cleared in onResume, so no progress dialog or empty-result toast appears
	 * while paused.
	 */
	boolean isPauseStatus = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_search);
		WifiManager manager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		lock = manager.createMulticastLock("wifi lock");
		addObserver();
		toast = new CameraToast(getParent());
		dialogProgress = new DialogToast(getParent());
		dialogProgress.setCanceledOnTouchOutside(false);
		
		listView = (ListView) findViewById(R.id.cameraListView);
		listAdapter = new SimpleAdapter(this, searchedList, R.layout.search_item, 
				new String[] {"cur_ip"}, new int[] {R.id.ip});
		listView.setAdapter(listAdapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> map = searchedList.get(position);
				//show camera property view
				int port = 0;
				try {
					// A missing or non-numeric port makes parseInt throw, so the camera gets port
					// 0.
					port = Integer.parseInt((String)map.get("port"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				int model = 0;
				try {
					// Unboxing a missing model throws, which leaves model at 0.
					model = (Integer)map.get("model");
				} catch (Exception e) {
					e.printStackTrace();
				}
				IPCamera camera = new IPCamera((String)map.get("id"), 
						(String)map.get("cur_ip"), (String)map.get("cur_ip"), 
						port, "admin", "", model, searchTime);
				NSNotificationCenter.defaultCenter().postNotification("show property", camera, null);
			}
		});
		
		backBtn = (Button) findViewById(R.id.btnReturn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// While the progress dialog shows, this button and the other two do nothing.
				if (dialogProgress.isShowing() == false) {
					NSNotificationCenter.defaultCenter().postNotification("return", null, null);
				}
			}
		});
		
		final Button refresh = (Button) findViewById(R.id.btnRefresh);
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (dialogProgress.isShowing() == false) {
					search();
				}
			}
		});
		
		final Button manual = (Button) findViewById(R.id.btnManual);
		manual.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (dialogProgress.isShowing() == false) {
					NSNotificationCenter.defaultCenter().postNotification("show property", null, null);
				}
			}
		});
	}
	

	// invoked by name through NSNotificationCenter
	@SuppressWarnings("unused")
	public void deviceFound(NSNotification note) {
		NSDictionary camInfoMap = note.userInfo();
		// Values are copied into finals so the Runnable can use them; the list itself is only
		// changed on the UI thread.
		final String ip = (String) camInfoMap.get("cur_ip");
		final String id = (String) camInfoMap.get("id");
		final String port = (String)camInfoMap.get("port");
		final int model = (Integer)camInfoMap.get("model");
		if (!ip.equals("0.0.0.0")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() { 
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cur_ip", ip);
					map.put("id", id);
					map.put("port", port);
					map.put("model", model);
					
					searchedList.add(map); 
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	// invoked by name through NSNotificationCenter
	public void searchEndHandler(final NSNotification note) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 
				backBtn.setClickable(true);
				// Loop until released, since several search() calls may each have acquired.
				while (lock.isHeld()) {
					lock.release();
				}
				dialogProgress.dismiss();
				listAdapter.notifyDataSetChanged();

				int searchedNum = searchedList.size();
				// The toast appears only when nothing was found. An "OK" error string then gets a
				// retry hint instead of the raw text.
				if (searchedNum == 0) {
					String searchResult = note.userInfo().get("error").toString();
					if (isPauseStatus == false) {
						if (searchResult.equals("OK")) {
							toast.show("Please Try Again.", Toast.LENGTH_SHORT);
						} else {
							toast.show(searchResult, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key unconsumed here.
		return false;
	}
	
	@Override
	protected void onResume() {

		isPauseStatus = false;
		// search() clears the list itself. Back stays disabled until searchEndHandler enables it
		// again.
		search();

		backBtn.setClickable(false);
		searchedList.clear();
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onResume();		
	}

	@Override
	protected void onDestroy() {
		// Unregisters, so the center no longer calls the by-name handlers on this instance.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onDestroy();
	}

	private void addObserver()
	{
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// Selectors name methods as strings, so renaming deviceFound or searchEndHandler silently
		// stops delivery.
		nc.addObserver(this, new NSSelector("deviceFound"), "IPCamera_Camera_Searched_Notification", null);
		nc.addObserver(this, new NSSelector("searchEndHandler"), "IPCamera_Search_Ended_Notification", null);
	}
	
	@Override
	protected void onPause() {
		isPauseStatus = true;
		dialogProgress.dismiss();
		toast.hide();
		
		super.onPause();
		while (lock.isHeld()) {
			lock.release();
		}
	}
	
	private void search() {		
		searchedList.clear();
		listAdapter.notifyDataSetChanged();
		
		// Acquired before searching so multicast replies can be received; released right away only
		// if the search fails to start.
		lock.acquire();
		CameraContants.CAMERA_ERROR error = IPCamera.search(searchTime);
		if (CameraContants.CAMERA_ERROR.OK == error) {
			if (isPauseStatus == false) {
				dialogProgress.show();
			}
		} else {
			lock.release();
		}
	}
}
