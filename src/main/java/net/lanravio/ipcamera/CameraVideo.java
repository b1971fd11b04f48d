/*
 * Shows one camera's live stream inside a parent activity and lets the user control the camera:
 * listen, talk, record, snapshot, pan and tilt patrol, mirror and flip, alarm sensitivity, and the
 * choice of stream for each model. Camera events arrive as named notifications registered in
 * addObserver during onResume. Their handlers update the image, status labels and alarm icon, and
 * pass overlay messages to toastHandler. Settings reach the camera either through
 * IPCamera.set_params or as HTTP set_params.cgi, get_params.cgi and get_properties.cgi requests
 * built from temp_ip, temp_port and the encoded user and password, each sent on its own thread.
 * Click handlers and notification callbacks share recordFlag, cameraStatus and isFirstPicture,
 * which is how recording restarts after audio toggles or when the first frame arrives.
 */
package net.lanravio.ipcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanravio.ipcamera.IPCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_ERROR;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_MODEL;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;
import net.lanravio.ipcamera.core.CameraContants.PLAY_STATUS;
import net.lanravio.ipcamera.core.CameraContants.PTZ_COMMAND;
import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

/**
 * Works on the IPCamera passed in the "camera" extra. Observers are registered in onResume and
 * removed in onStop, so the notification handlers below run only between those two calls.
 */
public class CameraVideo extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with the parent activity as context. The same context is used below for the
		// toast, the spinner adapters and the dialogs.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.camera_video, null);
		setContentView(viewToLoad);
		// Starts in portrait. onResume switches to sensor orientation, and onConfigurationChanged
		// then resizes the image when the device rotates.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		KeyguardManager mKeyguardManager=(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock=mKeyguardManager.newKeyguardLock("");
		// The keyguard stays disabled for the life of the activity and is re-enabled in onDestroy.
		mKeyguardLock.disableKeyguard();
		mGestureDetector = new GestureDetector(this,new MyGestureListener());
		toast = new  CameraToast(this.getParent());
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioOne = (RadioButton) findViewById(R.id.radioOne);
		radioTwo = (RadioButton) findViewById(R.id.radioTwo);
		radioThree = (RadioButton) findViewById(R.id.radioThree);	
		radioFour = (RadioButton) findViewById(R.id.radioFour);
		display = getWindowManager().getDefaultDisplay();
		// In portrait the image takes the full display width and half its height, for example 480
		// by 400 on a 480 by 800 display. These params are kept so onConfigurationChanged can
		// restore them.
		layoutParams = new FrameLayout.LayoutParams(
				display.getWidth(),display.getHeight()/2);
		image = (ImageView)findViewById(R.id.image);
		image.setLayoutParams(layoutParams);
		image.setScaleType(ScaleType.FIT_XY);
		toastView = (TextView)findViewById(R.id.requestView);
		Bundle bundle = this.getIntent().getExtras();	
		// The extras must hold a serializable IPCamera under "camera". Its status and model are
		// read at once and steer the rest of onCreate.
		camera = (IPCamera)bundle.getSerializable("camera");
		cameraStatus = camera.camera_status;
		model = camera.get_model();
		Button back = (Button)findViewById(R.id.btnReturn);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops video, audio, talk and recording first. The camera is disconnected only if
				// this screen started the connection, which is marked by closeConnectFlag in the
				// connect thread below. The flag is cleared so a second press does not disconnect
				// again.
				onStop ();
				if(closeConnectFlag){
					closeConnectFlag = false;
					camera.stop_connect (); 
				}
				CameraApp app = (CameraApp)getApplicationContext();
				app.deleteTempCamera(camera);
				NSNotificationCenter.defaultCenter().postNotification("return", null, null);
			}
		});
		
		CameraApp app = (CameraApp)getApplicationContext();
		Button save = (Button)findViewById(R.id.btnSave);
		// Save is shown only for cameras in the app's temporary list. Pressing it stops the
		// streams and posts "show user info" with this camera as the object.
		if(!(app.cameraTempList.contains(camera))){
			save.setVisibility(View.INVISIBLE);
		}else{
			save.setVisibility(View.VISIBLE);
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onStop ();
					NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
					nc.postNotification("show user info", camera, null);
				}
			});
		}
		if (bundle.getBoolean("hideTitle")){
			back.setVisibility(View.INVISIBLE);
		}
		
		audioBtn = (ToggleButton)findViewById(R.id.btnAudio);
		audioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing useful unless connected; the button is just unchecked again. Any
				// running recording is stopped before audio changes and, if recordFlag is set,
				// restarted into a new timestamped file afterwards. A failed restart clears
				// recordFlag and the button and shows the SD card toast.
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					audioBtn.setChecked(false);
				}else{
					if(recordFlag){
						camera.stop_record();
					}
					// Listening and talking are kept exclusive: any change to audio turns talk off
					// first.
					if(talkBtn.isChecked()){
						talkBtn.setChecked(false);
						camera.stop_talk();
					}
					if(audioBtn.isChecked()){
						camera.play_audio(needRawAudioDataFlag,toSpeakerFlag);
					}else{
						camera.stop_audio ();
					}
					if(recordFlag){
						boolean result = startRecordVideo();
						if(!result){
							camera.stop_record();
							recordFlag = false;
							recordBtn.setChecked(false);
							toastHandler.sendEmptyMessage(SHOW_RECORD_FAIL_TOAST);
						}
					}
				}
			}
		});
		
		talkBtn = (ToggleButton)findViewById(R.id.btnTalk);
		talkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					talkBtn.setChecked(false);
				}else{
					// The reverse rule: starting or stopping talk turns listening off first.
					if(audioBtn.isChecked()){
						audioBtn.setChecked(false);
						camera.stop_audio ();
					}
					if(talkBtn.isChecked()){
						camera.start_talk (fromMicFlag);
					}else{
						camera.stop_talk ();
					}
				}
			}
		});
		
		recordBtn = (ToggleButton)findViewById(R.id.btnRecord);
		recordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording needs both a connection and video in the PLAYING state; otherwise the
				// toggle springs back.
				if(cameraStatus!=CAMERA_STATUS.CONNECTED || camera.video_status != PLAY_STATUS.PLAYING){
					recordBtn.setChecked(false);
				}else{
					if(recordBtn.isChecked()){
						boolean result = startRecordVideo();
						if(!result){
							camera.stop_record();
							recordBtn.setChecked(false);
							toastHandler.sendEmptyMessage(SHOW_RECORD_FAIL_TOAST);
						}else{
							// recordFlag is set only after start_record returns OK, so the audio
							// handler and videoShow restart only recordings that really began.
							recordFlag =true;
						}
					}else{
						camera.stop_record();
						recordFlag =false;
					}
				}
			}
		});
		
		ToggleButton verPatrolBtn = (ToggleButton)findViewById(R.id.btnVerPatrol);
		verPatrolBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					verPatrolBtn.setChecked(false);
				}else if(verPatrolBtn.isChecked()){
					// Vertical patrol uses the T_ commands and horizontal patrol the P_ commands,
					// both with parameter 0.
					camera.ptz_control(PTZ_COMMAND.T_PATROL.ordinal(),0);
				}else{
					camera.ptz_control(PTZ_COMMAND.T_STOP.ordinal(),0);
				}
		
			}
		});
		
		ToggleButton levPatrolBtn = (ToggleButton)findViewById(R.id.btnLevPatrol);
		levPatrolBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					levPatrolBtn.setChecked(false);
				}else if(levPatrolBtn.isChecked()){
					camera.ptz_control(PTZ_COMMAND.P_PATROL.ordinal(),0);
				}else{
					camera.ptz_control(PTZ_COMMAND.P_STOP.ordinal(),0);
				}
				
			}
		});
		
		ToggleButton mirrorBtn = (ToggleButton)findViewById(R.id.btnMirror);
		mirrorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					mirrorBtn.setChecked(false);
					return;
				}else{
					if(mirrorBtn.isChecked()){
						// Mirror contributes 1 and flip contributes 2 to the single flip value
						// that setFlipMirrorCgi sends. Both on sends 3, mirror only sends 1, and
						// both off sends 0.
						mirror = 1;
						setFlipMirrorCgi();
					}else{
						mirror = 0;
						setFlipMirrorCgi();
					}
				}			
			}
		});
		
		ToggleButton flipBtn = (ToggleButton)findViewById(R.id.btnFlip);
		flipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					flipBtn.setChecked(false);
				}else{
					if(flipBtn.isChecked()){
						flip = 2;
						setFlipMirrorCgi();
					}else{
						flip = 0;
						setFlipMirrorCgi();
					}
				}
		
			}
		});
		
		ToggleButton camMusicBtn = (ToggleButton)findViewById(R.id.btnCamMusic);
		camMusicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraStatus!=CAMERA_STATUS.CONNECTED){
					camMusicBtn.setChecked(false);
				}else if(camMusicBtn.isChecked()){
					System.out.println("打开音乐  ===" + PTZ_COMMAND.ALARM_IOOUT.ordinal());
					// Sends ALARM_IOOUT with 1 when the toggle is checked and 0 when it is
					// unchecked.
					camera.ptz_control(PTZ_COMMAND.ALARM_IOOUT.ordinal(),1);
				}else{
					System.out.println("关闭音乐");
					camera.ptz_control(PTZ_COMMAND.ALARM_IOOUT.ordinal(),0);
				}
			}
		});
		
		volumeSpinner = (Spinner)findViewById(R.id.volumeSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getParent(),android.R.layout.simple_spinner_item, LEVEL);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volumeSpinner.setAdapter(adapter); 	
		if(camera!=null){
			// The spinner position is a LEVEL index, so camera.volume_grade must lie between 0 and
			// 9.
			volumeSpinner.setSelection(camera.volume_grade);
		}
		volumeSpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						System.out.println("volumeSpinner  select   " + position);
						camera.volume_grade = position;
						int i;
						// Position 0, labelled "Close", disarms. Any other position arms and uses
						// the position as the sensitivity. For example, grade_3 sends sd_armed=1
						// and sd_sensitivity=3.
						if(position==0){
							i = 0;
						}else{
							i = 1;
						}
						sendCgiCmd("sd_armed",i,"sd_sensitivity",position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		Button tempSet = (Button)findViewById(R.id.tempSetBtn);
		tempSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(CameraVideo.this.getParent());
				View v1 = (getLayoutInflater().inflate(R.layout.temperature_set, (ViewGroup)findViewById(R.layout.camera_video)));
				build.setView(v1);
				EditText max1 = (EditText)v1.findViewById(R.id.max);
				// Prefills the dialog with the thresholds last read by getTempeture or last
				// entered here. Both are raw camera strings.
				max1.setText(maxTemp);
				EditText min1 = (EditText)v1.findViewById(R.id.min);
				min1.setText(minTemp);
				build.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String maxValue = ((EditText)v1.findViewById(R.id.max)).getText().toString();
						String minValue = ((EditText)v1.findViewById(R.id.min)).getText().toString();
						// Rejects empty fields and a maximum below the minimum. Text that is not a
						// whole number makes parseInt throw.
						if(maxValue.equals("") || minValue.equals("")){
							toast.show("value error", Toast.LENGTH_SHORT);
							return;
						}else if(Integer.parseInt(maxValue) < Integer.parseInt(minValue)){
							toast.show("value error", Toast.LENGTH_SHORT);
							return;
						}
						// the camera expects hundredths, hence the "00" suffix
						String url = "http://" + camera.temp_ip + ":" + camera.temp_port + "/set_params.cgi?save=1&reinit_alarm=1&temperature_armed=1&temperature_low=" 
						+ minValue + "00&temperature_high=" + maxValue + "00&user=" + CameraSetting.encode(camera.user) + "&pwd="+CameraSetting.encode(camera.pwd);
						// The cached values are updated before the request is sent, whatever its
						// outcome, so the next dialog shows what the user entered.
						maxTemp = maxValue;
						minTemp = minValue;
						// The request runs off the UI thread. A failure is only printed, and the
						// user gets no feedback.
						new Thread(){
							public void run() {	
									try {
										LibcMisc.getHtml(url);
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						
						// Logs the URL only up to the "&pwd=" parameter.
						System.out.println("url=====" + url.substring(0, url.indexOf("&pwd=")));
					}
				});
				build.setNegativeButton("cancel", null);
				build.show();
			}
		});
		
		Button humiSet = (Button)findViewById(R.id.humiSetBtn);
		humiSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(CameraVideo.this.getParent());
				View v1 = (getLayoutInflater().inflate(R.layout.temperature_set, (ViewGroup)findViewById(R.layout.camera_video)));
				build.setView(v1);
				build.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String maxValue = ((EditText)v1.findViewById(R.id.max)).getText().toString();
						String minValue = ((EditText)v1.findViewById(R.id.min)).getText().toString();
						System.out.println("-------" + maxValue);
						if(maxValue.equals("") || minValue.equals("")){
							toast.show("value error", Toast.LENGTH_SHORT);
							return;
						}else if(Integer.parseInt(maxValue) < Integer.parseInt(minValue)){
							toast.show("value error", Toast.LENGTH_SHORT);
							return;
						}
						// Same rules as the temperature dialog, but nothing is prefilled or
						// cached. Entered values also get "00" appended, so 60 is sent as 6000.
						final String url = "http://" + camera.temp_ip + ":" + camera.temp_port + "/set_params.cgi?save=1&reinit_alarm=1&humidity_low=" 
						+ minValue + "00&humidity_high=" + maxValue + "00&user=" + CameraSetting.encode(camera.user) + "&pwd="+CameraSetting.encode(camera.pwd);
						new Thread(){
							public void run() {
									try {
										LibcMisc.getHtml(url);
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						
							System.out.println("url=====" + url.substring(0, url.indexOf("&pwd=")));
					}
				});
				build.setNegativeButton("cancel", null);
				build.show();
			}
		});
		
	    ImageButton snapShot = (ImageButton)findViewById(R.id.btnSnapshot);
		snapShot.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Only plays the shutter sound and raises snapShotFlag. The next frame, in
				// videoShow, does the saving. Taps while a snapshot is pending or while
				// disconnected are ignored.
				if(cameraStatus==CAMERA_STATUS.CONNECTED && !snapShotFlag){	
					MediaPlayer mp = MediaPlayer.create(CameraVideo.this, R.raw.shutter);
					try {
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer player) {
								// The player releases itself once the sound finishes.
								player.release();
							}
						});
						mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}								
					snapShotFlag = true;				
				}	
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener(){
			@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching streams stops recording and video, maps the checked button to stream
				// index 0 to 3, then restarts video. The default branch covers radioFour.
				if(recordFlag){
					camera.stop_record();  
				}
				stopVideo(); 
				switch(checkedId){
					case R.id.radioOne:
						curUsingStream = 0;
						break;
					case R.id.radioTwo:
						curUsingStream = 1;
						break;
					case R.id.radioThree:
						curUsingStream = 2;
						break;
					default:
						curUsingStream = 3;
						break;
				}
				startVideo();
			}
		});
	    
		// When not connected, shows the connecting overlay, hides the stream choice and connects
		// on a worker thread. When connected, sets the alarm icon, builds the stream selection
		// (which also starts video) and probes the temperature and humidity sensors.
		if(cameraStatus!=CAMERA_STATUS.CONNECTED){
			toastHandler.sendEmptyMessage(SHOW_CONNECT_REQ_TOAST);
			radioGroup.setVisibility(View.GONE);
			new Thread(){
				public void run() {
					closeConnectFlag = true;
					camera.start_connect (autoConnectFlag,autoConnectDelayTime);
				}
			}.start();
		}else{
			ImageView alarmView = (ImageView)findViewById(R.id.alarm);
			if(camera.alarm_status == CameraContants.CAMERA_ALARM.ALARM_NONE){
				alarmView.setVisibility(View.INVISIBLE);
			}else{
				alarmView.setVisibility(View.VISIBLE);
			}
			resolutionSelectView();
			openTempeture();
			openHumidity();
		}
		
	}

	private ArrayAdapter<CharSequence> resolutionAdapter;
	private ArrayAdapter<String> rateAdapter;
	private ArrayAdapter<CharSequence> fpsAdapter;
	private Spinner resolutionSpinner;
	private Spinner rateSpinner;
	private Spinner fpsSpinner;
	private Spinner volumeSpinner;
	
	/**
	 * Reads the temperature thresholds on a worker thread. The reply is scanned as name=value;
	 * text, and each lazy pattern captures up to the first semicolon. For example,
	 * "temperature_low=1500;" sets minTemp to "1500". A missing name leaves its field unchanged.
	 */
	private void getTempeture(){
		final String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/get_params.cgi?" +
				"temperature_low=&temperature_high="+ "&user=" + CameraSetting.encode(camera.user) + "&pwd="+CameraSetting.encode(camera.pwd);
		System.out.println("openTempeture====" + sUrl.substring(0, sUrl.indexOf("&pwd=")));
		new Thread(){
			public void run() {
					String result;
					try {
						result = LibcMisc.getHtml(sUrl);
						Pattern p_ssid = Pattern.compile("temperature_low=(.+?);");
						Matcher matcher = p_ssid.matcher(result);
						if (matcher.find()){
							minTemp = matcher.group(1);
						}
						p_ssid = Pattern.compile("temperature_high=(.+?);");
						matcher = p_ssid.matcher(result);
						if (matcher.find()){
							maxTemp = matcher.group(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		System.out.println("openTempeture====" + minTemp + "maxTemp  ==" + maxTemp);
	}
	/**
	 * Same scheme for the humidity thresholds, which go into minHumi and maxHumi.
	 */
	private void getHumidity(){
		final String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/get_params.cgi?" +
				"humidity_low=&humidity_high="+ "&user=" + CameraSetting.encode(camera.user) + "&pwd="+CameraSetting.encode(camera.pwd);
		System.out.println("openTempeture====" + sUrl.substring(0, sUrl.indexOf("&pwd=")));
		new Thread(){
			public void run() {
					String result;
					try {
						result = LibcMisc.getHtml(sUrl);
						Pattern p_ssid = Pattern.compile("humidity_low=(.+?);");
						Matcher matcher = p_ssid.matcher(result);
						if (matcher.find()){
							minHumi = matcher.group(1);
						}
						p_ssid = Pattern.compile("humidity_high=(.+?);");
						matcher = p_ssid.matcher(result);
						if (matcher.find()){
							maxHumi = matcher.group(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		System.out.println("openTempeture====" + minTemp + "maxTemp  ==" + maxTemp);
	}
	/**
	 * Asks whether the camera reports humidity. Only a "humidity=1;" reply shows the humidity
	 * button, on the UI thread, and subscribes with monitor_status so readings arrive through
	 * cameraAlarmStatusChanged.
	 */
	private void openHumidity(){
		final String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/get_properties.cgi?" +
				"humidity=&user=" + CameraSetting.encode(camera.user) + "&pwd="+CameraSetting.encode(camera.pwd);
		new Thread(){
			public void run() {
					String result;
					try {
						result = LibcMisc.getHtml(sUrl);								
						Pattern p_ssid = Pattern.compile("humidity=(.+?);");
						Matcher matcher = p_ssid.matcher(result);
						if (matcher.find()){
							System.out.println(matcher.group(0));
							if(matcher.group(1).equals("1")){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((Button)findViewById(R.id.humiSetBtn)).setVisibility(View.VISIBLE);;
									}
								});
								List<String> name_list = new ArrayList<String>();
								name_list.add("humidity");
								camera.monitor_status (name_list);
							}
						}
						System.out.println("result" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();	
	}
	/**
	 * Same probe for temperature. A "temperature=1;" reply also fetches the thresholds and
	 * monitors both "alarm" and "temperature".
	 */
	private void openTempeture(){
		final String sUrl="http://" + camera.temp_ip + ":" + camera.temp_port + "/get_properties.cgi?" +
				"temperature=&user=" + CameraSetting.encode(camera.user) + "&pwd="+CameraSetting.encode(camera.pwd);
		new Thread(){
			public void run() {
					String result;
					try {
						result = LibcMisc.getHtml(sUrl);								
						Pattern p_ssid = Pattern.compile("temperature=(.+?);");
						Matcher matcher = p_ssid.matcher(result);
						if (matcher.find()){
							if(matcher.group(1).equals("1")){
								getTempeture();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((Button)findViewById(R.id.tempSetBtn)).setVisibility(View.VISIBLE);;
									}
								});
								List<String> name_list = new ArrayList<String>();
								name_list.add("alarm");
								name_list.add("temperature");
								camera.monitor_status (name_list);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
	}
	// values arrive in hundredths of a unit
	private void showTemperature(String value){
		// Value must be integer text. The sign is added separately because val/100 is 0 for values
		// between -99 and 99. For example, "-1505" shows -15.05 and "-5" shows -0.05.
		int val = Integer.parseInt(value);
		TextView temp = (TextView)findViewById(R.id.tempValueView);
		temp.setVisibility(View.VISIBLE);
		temp.setText("Cur Temperature : " + (val < 0 ? "-" : "") + Math.abs(val/100) + "." + String.format("%02d", Math.abs(val%100)));
	}
	private void showTemHumidity(String value){
		// Formats humidity the same way, in hundredths: "4520" shows 45.20.
		int val = Integer.parseInt(value);
		TextView temp = (TextView)findViewById(R.id.humidityValueView);
		temp.setVisibility(View.VISIBLE);
		temp.setText("Cur Humidity : " + (val < 0 ? "-" : "") + Math.abs(val/100) + "." + String.format("%02d", Math.abs(val%100)));
	}
	
	/**
	 * RC2409M gets three fixed resolution labels, RC2409H gets the codec choice plus spinners, and
	 * RC9264 uses the stream descriptions the camera reported. Other models leave the group as it
	 * is. Video is started in every case.
	 */
	private void resolutionSelectView(){
		if(CAMERA_MODEL.RC2409M.ordinal()==model){			
			radioGroup.setVisibility(View.VISIBLE);
			radioOne.setText(RESOLUTION_ONE);
			radioTwo.setText(RESOLUTION_TWO);
			radioThree.setText(RESOLUTION_THREE);
			radioFour.setVisibility(View.GONE);
		}else if(CAMERA_MODEL.RC2409H.ordinal()==model){
			showSpinnerView();
		}else if(CAMERA_MODEL.RC9264.ordinal()==model){
			radioGroup.setVisibility(View.VISIBLE);
			radioOne.setText(camera.stream_one_info);
			radioTwo.setText(camera.stream_two_info);
			radioThree.setText(camera.stream_three_info);
			radioFour.setText(camera.stream_four_info);
		}	
		startVideo();
	}
	/**
	 * The index equals the sensitivity sent by the volume spinner, and 0 disarms.
	 */
	static final String[] LEVEL = new String[] {"Close","grade_1","grade_2","grade_3",
		"grade_4","grade_5","grade_6","grade_7","grade_8","grade_9"}; 
	
	/**
	 * The row is chosen by the resolution spinner position and the column by the rate spinner
	 * position. For example, row 2, column 3 is "2048". Row 0 has three entries and the others
	 * four.
	 */
	static final String[][] BITRATE = new String[][]{
		new String[]{"128","256","512"},
		new String[]{"128","256","512","1024"},
		new String[]{"256","512","1024","2048"},
		new String[]{"512","1024","2048","4096"},
	};	

	/**
	 * Current spinner positions, shared with SpinnerXMLSelectedListener. The rate position indexes
	 * the row given by resolutionPos.
	 */
	int resolutionPos = 1;
	int ratePos = 2;
	int fpsPos = 3;
	private void showSpinnerView() {
		LinearLayout m2409hLinearLayout = (LinearLayout)findViewById(R.id.m2409hLinearLayout);
		m2409hLinearLayout.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.VISIBLE);
		radioOne.setText(MODEL_ONE);
		radioTwo.setText(MODEL_TWO);
		radioThree.setVisibility(View.GONE);
		radioFour.setVisibility(View.GONE);
		resolutionSpinner = (Spinner)findViewById(R.id.resolutionSpinner);
		resolutionAdapter = ArrayAdapter.createFromResource(this.getParent(),R.array.resolutionItem,android.R.layout.simple_spinner_item);
		resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resolutionSpinner.setAdapter(resolutionAdapter);
		// Listeners are attached only at the end, after adapters and initial selections are set.
		resolutionSpinner.setSelection(resolutionPos, true);
		
		rateSpinner = (Spinner)findViewById(R.id.rateSpinner);
		// The first rate list is row 0, where ratePos 2 selects "512".
		rateAdapter = new ArrayAdapter<String>(this.getParent(),android.R.layout.simple_spinner_item, BITRATE[0]);
		rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rateSpinner.setAdapter(rateAdapter);
		rateSpinner.setSelection(ratePos, true);
		
		fpsSpinner = (Spinner)findViewById(R.id.fpsSpinner);
		fpsAdapter = ArrayAdapter.createFromResource(this.getParent(), R.array.fpsItem, android.R.layout.simple_spinner_item);
		fpsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fpsSpinner.setAdapter(fpsAdapter);
		fpsSpinner.setSelection(fpsPos, true);
		SpinnerXMLSelectedListener  spinnerListener = new SpinnerXMLSelectedListener();
		rateSpinner.setOnItemSelectedListener(spinnerListener);
		resolutionSpinner.setOnItemSelectedListener(spinnerListener);
		fpsSpinner.setOnItemSelectedListener(spinnerListener);
	}
	
	/**
	 * A single listener serves all three spinners and dispatches on the spinner's view id.
	 */
	class SpinnerXMLSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			int rate,fps;
			int resolution;
			switch(arg0.getId()){
				case R.id.resolutionSpinner:
					resolutionPos = arg2;
					// A new resolution rebuilds the rate list from its BITRATE row before the
					// resolution code is sent.
					rateAdapter = new ArrayAdapter<String>(CameraVideo.this.getParent(),android.R.layout.simple_spinner_item, BITRATE[arg2]);
					rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					rateSpinner.setAdapter(rateAdapter);
					resolution = switchToResolution(arg2);
					sendCgiCmd ("resolution",resolution);
					break;	
				case R.id.rateSpinner:
					// Reads the rate from the current resolution row. For example, resolutionPos 3
					// with position 1 sends 1024.
					rate = Integer.parseInt(BITRATE[resolutionPos][arg2]);
					ratePos = arg2;
					System.out.println("rete====" + rate);
					sendCgiCmd ("bitrate",rate);
					break;
				case R.id.fpsSpinner:
					 fpsPos = arg2;
					 // Positions map to multiples of five: position 0 sends 5 and position 3 sends
					 // 20.
					 fps = (arg2+1) * 5;
					sendCgiCmd ("fps",fps);
					break;
			}
		}
		// maps the spinner position to the camera's resolution code
		private int switchToResolution(int arg2) {
			// Position 0 gives 2, 1 gives 4, 2 gives 6 and 3 gives 11. Any other position keeps 2.
			int resolution = 2;
			switch(arg2){
				case 0:
					resolution = 2;
					break;
				case 1:
					resolution = 4;
					break;
				case 2:
					resolution = 6;
					break;
				case 3:
					resolution = 11;
					break;
			}
			return resolution;
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	/**
	 * Prefixes the name with "stream1_" and asks the camera to reinitialise video, so ("fps", 20)
	 * sends stream1_fps=20. The response is opened and closed unread, and errors are only printed.
	 */
	private void sendCgiCmd(String name,int value){
		new Thread(){
			public void run() {
				String sUrl = "http://" + camera.temp_ip + ":" + camera.temp_port + 
				"/set_params.cgi?reinit_video=1&save=1&stream1_"+name+"="+ value +"&user="+CameraSetting.encode(camera.user)+"&pwd="+CameraSetting.encode(camera.pwd);
				System.out.println(sUrl.substring(0, sUrl.indexOf("&pwd=")));
				try {
					URL url = new URL(sUrl);	
					InputStream in =url.openStream();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Two-value form for alarm settings. It uses reinit_alarm and sends the names without a
	 * prefix.
	 */
	private void sendCgiCmd(String name1,int value1 , String name2 , int value2){
		new Thread(){
			public void run() {
				String sUrl = "http://" + camera.temp_ip + ":" + camera.temp_port + 
				"/set_params.cgi?save=1&reinit_alarm=1&"+name1+"="+ value1 +"&"+name2+"="+value2+"&user="+CameraSetting.encode(camera.user)+"&pwd="+CameraSetting.encode(camera.pwd);
				System.out.println(sUrl.substring(0, sUrl.indexOf("&pwd=")));
				try {
					URL url = new URL(sUrl);	
					InputStream in =url.openStream();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void stopVideo(){
		// RC2409M video is left running, because startVideo for that model only changes resolution
		// through set_params.
		if(CAMERA_MODEL.RC2409M.ordinal() == model){ }else{
			camera.stop_video();

		}
	}
	
	private void startVideo(){
		if(CAMERA_MODEL.RC2409M.ordinal() == model){ 
			// For RC2409M the stream index picks a resolution code: 0 gives 6, 1 gives 4, 2 gives
			// 2, and any other index keeps 6. Play starts only when video is stopped.
			int resolution = 6;
			switch(curUsingStream){
				case 0:
					resolution = 6;
					break;
				case 1:
					resolution = 4;
					break;
				case 2:
					resolution = 2;
					break;
			}
			sendCgiOrder ("resolution",resolution);
			if(camera.video_status == PLAY_STATUS.STOPPED){
				camera.play_video(curUsingStream,needRawVideoDataFlag,needDecodedFlag);
			}
		}else{   
			if(CAMERA_MODEL.RC2409H.ordinal() == model){
				LinearLayout m2409hLinearLayout = (LinearLayout)findViewById(R.id.m2409hLinearLayout);
				// On RC2409H, stream 1 (labelled MJPEG) hides the resolution, rate and fps panel.
				if(curUsingStream == 1){
					m2409hLinearLayout.setVisibility(View.GONE);
				}else{
					m2409hLinearLayout.setVisibility(View.VISIBLE);
				}
			}
			if(camera.video_status == PLAY_STATUS.STOPPED){
				toastHandler.sendEmptyMessage(SHOW_VIDEO_REQ_TOAST);
				CAMERA_ERROR error = camera.play_video(curUsingStream,needRawVideoDataFlag,needDecodedFlag);
				// A successful play_video clears isFirstPicture, so the next frame hides the
				// overlay and restarts any flagged recording.
				if(error==CAMERA_ERROR.OK){
					isFirstPicture = false;
				}
			}
		}	
	} 
	
	private boolean startRecordVideo(){
		boolean result = false;
		long sdFreeSize = chekSDSize() ;
		// Needs at least 10 MB free (chekSDSize returns whole megabytes), a mounted card and an OK
		// from start_record. Otherwise the result is false.
		if(sdFreeSize  >= 10){
			File file = createFile(".mov");
			if(file!=null){
				CAMERA_ERROR error = camera.start_record(file);
				if(error == CAMERA_ERROR.OK ){
					result = true;
				}
			}
		}	
		return result;
	}
	
	private File createFile(String suffix) {
		final String photoPath = "/mnt/sdcard/DCIM";
		final String picturePath = photoPath + "/photo";
		final String videoPath = photoPath + "/video";
		File file = null;
		// Returns null when external storage is not mounted; callers treat that as failure.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}  
		File path = new File(photoPath);
		if(!path.exists()){path.mkdir();}
		// ".jpg" files go to the photo folder and every other suffix to the video folder.
		if(suffix.equals(".jpg")){
			path = new File(picturePath);
		}else{
			path = new File(videoPath);
		}
		if(!path.exists()){path.mkdir();}
		Time t = new Time();
		t.setToNow();
		// Names the file after the local time as year, month, day, hour, minute and second. One is
		// added to the month because Time.month counts from 0.
		String filename = path.getAbsolutePath() +  
		String.format("/%04d%02d%02d%02d%02d%02d" + suffix,
		t.year,t.month+1, t.monthDay,t.hour,t.minute,t.second);
		file = new File(filename);
		return file;
	}
	
	private void addObserver(){
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// Each selector string names a public method of this class that takes an NSNotification.
		// The image and "stop camera video" registrations pass null as the object; the others pass
		// this camera.
		nc.addObserver(this,new NSSelector("videoShow"),"IPCamera_Image_Notification",null);
		nc.addObserver(this,new NSSelector("cameraStatusChanged"),"IPCamera_Camera_Status_Changed_Notification",camera);
		nc.addObserver(this,new NSSelector("videoStatusChanged"),"IPCamera_Video_Status_Changed_Notification",camera);
		nc.addObserver(this,new NSSelector("audioStatusChanged"),"IPCamera_Audio_Status_Changed_Notification",camera);
		nc.addObserver(this,new NSSelector("talkStatusChanged"),"IPCamera_Talk_Status_Changed_Notification",camera);
		nc.addObserver(this,new NSSelector("recordStatusChanged"),"IPCamera_Record_Status_Changed_Notification",camera);
		nc.addObserver(this,new NSSelector("radioGroupShow"),"IPCamera_Camera_Streams_Info_Notification",camera);
		nc.addObserver(this,new NSSelector("cameraAlarmStatusChanged"),"IPCamera_Monitored_Status_Changed_Notification",camera);
		nc.addObserver(this,new NSSelector("stopCameraVideo"),"stop camera video",null);
	}
	
	public void stopCameraVideo(NSNotification note){
		// Lets other screens stop this one's streams by posting "stop camera video".
		onStop();
	}
	
	public void videoShow(final NSNotification note){
		// The first frame after play_video hides the overlay and restarts a flagged recording into
		// a new file.
		if(!isFirstPicture){
			isFirstPicture = true;
			toastHandler.sendEmptyMessage(HIDE_LONG_TOAST);
			if(recordFlag){
				boolean result = startRecordVideo();
				if(!result){
					camera.stop_record();
					toastHandler.sendEmptyMessage(SHOW_RECORD_FAIL_TOAST);
				}
			}
		}
		runOnUiThread(new Runnable() { 
			public void run() {
				// The bitmap is read and shown on the UI thread. A pending snapshot saves this
				// frame and clears the flag, whether or not the save succeeds.
				bitmap = (Bitmap)note.userInfo().get("bitmap");
				image.setImageBitmap(bitmap);
				if(snapShotFlag){
					snapShotFlag = false;
					boolean result = savePicture(bitmap);
					if(result){
						toastHandler.sendEmptyMessage(SHOW_PICTURE_TOAST);
					}										
				}
			}
		});
	}
	
	/**
	 * JPEG at quality 100. Returns true only once the file is written; a null bitmap, unmounted
	 * storage or an I/O error gives false.
	 */
	private boolean savePicture(Bitmap bitmap){
		boolean result = false;
		try{
			if(bitmap!=null){
				File file = createFile(".jpg");
				if(file!=null){
					try (FileOutputStream out = new FileOutputStream(file)) {
						bitmap.compress(CompressFormat.JPEG, 100, out);
						out.flush();  
					}
					result = true;
				}			
			}
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * Caches the camera's new status for the click handlers. A disconnect unchecks the audio, talk
	 * and record toggles on the UI thread and clears recordFlag. A reconnect hides the overlay and
	 * probes the sensors again. IDLE shows the connection failure.
	 */
	public void cameraStatusChanged(NSNotification note){
		cameraStatus = camera.camera_status;
			if(cameraStatus == CAMERA_STATUS.DISCONNECTED){
				toastHandler.sendEmptyMessage(SHOW_CONNECT_REQ_TOAST);
				runOnUiThread(new Runnable() { 
					public void run() {
						if(audioBtn.isChecked()){audioBtn.setChecked(false);};
						if(talkBtn.isChecked()){talkBtn.setChecked(false);};
						if(recordBtn.isChecked()){
							recordFlag = false;
							recordBtn.setChecked(false);
						};
					}
				});
			}else if(cameraStatus == CAMERA_STATUS.CONNECTED){
				toastHandler.sendEmptyMessage(HIDE_LONG_TOAST);
				openTempeture();
				openHumidity();
			}else if(cameraStatus == CAMERA_STATUS.IDLE){
				toastHandler.sendEmptyMessage(SHOW_CONNECT_FAIL_TOAST);
			}
	}
	
	/**
	 * When the camera reports its streams, the selection is rebuilt and video started on the UI
	 * thread.
	 */
	public void radioGroupShow(NSNotification note){
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
			resolutionSelectView();
			}
		});
	}
	
	public void videoStatusChanged(NSNotification note){
		// Only the PLAYING state is acted on; other video states leave the overlay as it is.
		if(camera.video_status == PLAY_STATUS.PLAYING){
			toastHandler.sendEmptyMessage(HIDE_LONG_TOAST);
		}
	}
	
	public void audioStatusChanged(NSNotification note){	
		
		// userInfo must hold "audio_status". Its text is set through post because this callback
		// may run off the UI thread.
		final String audioStatus = note.userInfo().get("audio_status").toString();
		TextView tv = (TextView)findViewById(R.id.audioStatus);
		tv.post(new Runnable() {
			public void run() {
				tv.setText(audioStatus);
			} 
		});
	}
	
	public void talkStatusChanged(NSNotification note){
		// userInfo must hold "talk_status", shown the same way.
		final String speakStatus = note.userInfo().get("talk_status").toString();
		TextView tv = (TextView)findViewById(R.id.speakStatus);
		tv.post(new Runnable() {
			public void run() {
				tv.setText(speakStatus);
			} 
		});
	}
		
	public void recordStatusChanged(NSNotification note){
		// userInfo must hold "record_status", shown the same way.
		final String recordStatus = note.userInfo().get("record_status").toString();
		TextView tv = (TextView)findViewById(R.id.recordStatus);
		tv.post(new Runnable() {
			public void run() {
				tv.setText(recordStatus);
			} 
		});
	}
	
	public void cameraAlarmStatusChanged(NSNotification note){
		runOnUiThread(new Runnable() { 
			public void run() {
				// userInfo must hold "name", and "value" as integer text in hundredths. The alarm
				// icon follows camera.alarm_status on every such notification, whatever the name.
				NSDictionary params = note.userInfo();
				String name = (String)params.get("name");
				String value = (String)params.get("value");
				System.out.println("cameraAlarmStatusChanged ==" + name+"==="+ value);
				if(name.equals("temperature")){
					showTemperature(value);
				}else if(name.equals("humidity")){
					showTemHumidity(value);
				}
				ImageView alarmView = (ImageView)findViewById(R.id.alarm);
				if(camera.alarm_status == CameraContants.CAMERA_ALARM.ALARM_NONE){
					alarmView.setVisibility(View.INVISIBLE);
				}else{
					alarmView.setVisibility(View.VISIBLE);
				}
			}
			});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rotation is allowed from here on.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		addObserver();
		// Observers come back on every resume, and video resumes only when already connected.
		if(camera.camera_status == CAMERA_STATUS.CONNECTED){
			startVideo();
		}
		
	}
	
	@Override
	protected void onPause() {
		// Hides both the toast and the overlay text so neither lingers while the activity is
		// paused.
		toast.hide();
		toastView.setVisibility(View.GONE);
		super.onPause();
	}
	@Override
	public  void onStop () {
		// Also called directly by the back and save buttons, the "stop camera video" notification
		// and onDestroy. recordFlag is left set, so video restarted later resumes recording on the
		// first frame.
		camera.stop_video();
		camera.stop_audio ();
		camera.stop_talk ();
		if(recordFlag){
			camera.stop_record();
		}
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.removeObserver(this);
		super.onStop();
	}
	@Override
	 protected void onDestroy() {   
		onStop();
		// Pairs with disableKeyguard in onCreate.
		mKeyguardLock.reenableKeyguard();
		super.onDestroy();
	 }
	
	private long chekSDSize() {
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long nAvailaBlock = statfs.getAvailableBlocks();
		long nBlocSize = statfs.getBlockSize();
		// Free size in whole megabytes using integer division. For example, 5000 blocks of 4096
		// bytes is 20,480,000 bytes, which gives 20000 KB and then 19 MB.
		long nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;
		return nSDFreeSize;
	}
	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, so key events are not handled here.
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		ScrollView scrollLayout = (ScrollView)findViewById(R.id.scrollLayout);
		// Landscape hides the title, the controls and the parent's tab group, and sizes the image
		// to the full display. Portrait restores them and the half-height params.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
			scrollLayout.setVisibility(View.GONE);
			MainActivity.radioGroup.setVisibility(View.GONE);
			image.setLayoutParams(
					new FrameLayout.LayoutParams(
					display.getWidth(),display.getHeight()));			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleLayout.setVisibility(View.VISIBLE);
			scrollLayout.setVisibility(View.VISIBLE);
			MainActivity.radioGroup.setVisibility(View.VISIBLE);
			image.setLayoutParams(layoutParams);	
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches feed the gesture detector, whose result decides whether the event is consumed.
		super.onTouchEvent(event);
        return mGestureDetector.onTouchEvent(event);    
    }  
	
	class MyGestureListener implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}	
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return true;
		}		
		@Override
		public void onLongPress(MotionEvent e) {
		}	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Distances are start minus end. A horizontal swipe must drift vertically by no more
			// than 50 px and travel more than 120 px. For example, x going from 300 to 100 gives
			// xv = 200 and sends P_LEFT at 40. A vertical swipe works the same way: dragging down
			// makes yv negative and sends T_UP. Any other fling returns false.
			boolean result = false;
			if(e1==null || e2==null){
				return result;
			}
			float xv = e1.getX() - e2.getX();
			float yv = e1.getY() - e2.getY();
			result = true;
			if(yv <= 50 && yv >= -50){
				if(xv > 120){
					camera.ptz_control(CameraContants.PTZ_COMMAND.P_LEFT.ordinal(),40);
					return result;
				}else if(xv < -120){
					camera.ptz_control(CameraContants.PTZ_COMMAND.P_RIGHT.ordinal(),40);
					return result;
				}
			} 
			if(xv <= 50 && xv >= -50){	
				if(yv >120 ){
					camera.ptz_control(CameraContants.PTZ_COMMAND.T_DOWN.ordinal(),40);
					return result;
				}else if(yv < -120 ){
					camera.ptz_control(CameraContants.PTZ_COMMAND.T_UP.ordinal(),40);
					return result;
				}			
			}
			result = false;
			return result;
		}	
	}
	
	private void setFlipMirrorCgi() {
		List<String> name_list = new ArrayList<String>();
		List<String> value_list = new ArrayList<String>();
		name_list.add("reinit_camera");
		name_list.add("save");
		name_list.add("flip");
		value_list.add(String.valueOf(1));
		value_list.add(String.valueOf(1));
		// Sends reinit_camera=1, save=1 and the combined flip value through the camera's own
		// parameter call.
		value_list.add(String.valueOf(flip + mirror));
		camera.set_params(name_list, value_list);
	}
	
	/**
	 * Same scheme for a single named value, used for the RC2409M resolution.
	 */
	private void sendCgiOrder(String name,int value) {
		List<String> name_list = new ArrayList<String>();
		List<String> value_list = new ArrayList<String>();
		name_list.add("reinit_camera");
		name_list.add("save");
		name_list.add(name);
		value_list.add("1");
		value_list.add("1");		
		value_list.add(String.valueOf(value));
		camera.set_params(name_list, value_list);
	}
	
	/**
	 * Radio labels for RC2409M streams.
	 */
	public static final String RESOLUTION_ONE = "640 * 480";
	public static final String RESOLUTION_TWO = "320 * 240";
	public static final String RESOLUTION_THREE = "160 * 112";
	/**
	 * Radio labels for RC2409H streams 0 and 1.
	 */
	public static final String MODEL_ONE = " H264 ";
	public static final String MODEL_TWO = " MJPEG ";
	/**
	 * Texts shown in the overlay view or toast by toastHandler.
	 */
	public static final String CONNECT_REQ = "Connecting ...";
	public static final String CONNECT_FAIL = "Connect Fail ...";
	public static final String VIDEO_REQ = "Video Requesting ...";
	public static final String VIDEO_REQ_FAIL = "Video Stopped ...";
	public static final String RECORD_FAIL_TOAST = "Please check SD card ...";
	public static final String PICTURE_TOAST = "Save successfully ...";
	
	/**
	 * Message codes for toastHandler.
	 */
	public static final int SHOW_CONNECT_REQ_TOAST = 1;
	public static final int SHOW_CONNECT_FAIL_TOAST = 2;
	public static final int SHOW_VIDEO_REQ_TOAST = 3;	
	public static final int SHOW_VIDEO_FAIL_TOAST = 4;
	public static final int SHOW_RECORD_FAIL_TOAST = 5;
	public static final int SHOW_PICTURE_TOAST = 6;
	public static final int HIDE_LONG_TOAST = 7;
	private IPCamera camera;
	/**
	 * Flags passed unchanged to play_video, play_audio, start_talk and start_connect.
	 */
	private boolean needRawVideoDataFlag = false;
	private boolean needDecodedFlag = true;
	private boolean needRawAudioDataFlag = false;
	private boolean toSpeakerFlag = true;
	private boolean fromMicFlag = true;
	private boolean autoConnectFlag = true;
	private int  autoConnectDelayTime = 1;
	/**
	 * Index of the chosen stream, 0 to 3, set by the radio group.
	 */
	private int  curUsingStream = 0; 
	private ImageView image;
	private Display display;
	private CameraToast toast ;
	private GestureDetector mGestureDetector;
	private int model;
	private FrameLayout.LayoutParams layoutParams;
	private TextView toastView;
	private int flip = 0;
	private int mirror  = 0;

    private ToggleButton talkBtn = null;
	private ToggleButton audioBtn = null;
	private ToggleButton recordBtn = null;
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
	private RadioGroup radioGroup;
	/**
	 * True while the user wants recording. It drives restarts after audio toggles and on the first
	 * frame.
	 */
	private boolean recordFlag = false;
	/**
	 * Raised by the snapshot button and cleared by videoShow when it saves a frame.
	 */
	private boolean snapShotFlag = false;
	/**
	 * True only when this screen started the connection, so the back button knows to disconnect.
	 */
	private boolean closeConnectFlag = false;
	/**
	 * Cleared when play_video succeeds and set by the first frame or a video-failure message.
	 */
	private boolean isFirstPicture = false;
	private RadioButton radioFour;
    private CAMERA_STATUS cameraStatus = CAMERA_STATUS.IDLE;
    /**
     * Raw camera threshold strings, filled by the getTempeture thread and by the temperature
     * dialog.
     */
    String maxTemp;
    String minTemp;
    protected String maxHumi;
	protected String minHumi;
	private Bitmap bitmap;
	private KeyguardLock mKeyguardLock;
	@SuppressLint("HandlerLeak")
	Handler toastHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case SHOW_CONNECT_REQ_TOAST:
					toastView.setText(CONNECT_REQ);
					toastView.setVisibility(View.VISIBLE);
					break;
				case SHOW_CONNECT_FAIL_TOAST:
					toastView.setText(CONNECT_FAIL);
					toastView.setVisibility(View.VISIBLE);
					break;
				case SHOW_VIDEO_REQ_TOAST:
					toastView.setText(VIDEO_REQ);
					toastView.setVisibility(View.VISIBLE);
					break;
				case SHOW_VIDEO_FAIL_TOAST:
					// Marks the first picture as seen, so a later frame neither hides this message
					// nor restarts recording.
					isFirstPicture = true;
					toastView.setText(VIDEO_REQ_FAIL);
					toastView.setVisibility(View.VISIBLE);
					break;
				case SHOW_RECORD_FAIL_TOAST:
					// Unchecks the record toggle on every record failure, including restarts from
					// the audio button and videoShow.
					recordBtn.setChecked(false);
					toast.show(RECORD_FAIL_TOAST, Toast.LENGTH_SHORT);	
					break;
				case SHOW_PICTURE_TOAST:
					toast.show(PICTURE_TOAST, Toast.LENGTH_SHORT);
					break;
				case HIDE_LONG_TOAST:
					toastView.setVisibility(View.GONE);
					break;	
			}
		}
	};
}
