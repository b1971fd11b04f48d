/*
 * The main tab screen holds four tabs: the camera list group, the video list group, the
 * instruction group and the file list, selected through four buttons instead of the tab
 * indicators. On creation, every camera in CameraApp's list is copied into its offline list and
 * connected on its own thread. Back asks for confirmation; confirming it, or choosing the Exit
 * menu item, stops every connection, empties the app's camera lists and ends the process.
 */
package net.lanravio.ipcamera;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lanravio.ipcamera.IPCamera;

import net.lanravio.ipcamera.utils.NSNotificationCenter;

public class MainActivity extends TabActivity implements View.OnClickListener {

	private  Intent activityGroupIntent;
	private  Intent videoListGroupIntent;
	private  Intent instructionIntent;
	private  Intent fileListIntent;
	
	/**
	 * Passed with autoConnectFlag to start_connect for every camera started in onCreate.
	 */
	public static final int autoConnectDelayTime = 2;
	public static final boolean autoConnectFlag = true;//Whether auto reconnect
	

	public TabHost mainTabHost;
	
	public static RadioGroup radioGroup;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		activityGroupIntent = new Intent(this, CameraActivityGroup.class);
		videoListGroupIntent = new Intent(this, VideoListGroup.class);
		instructionIntent = new Intent(this, InstrucationGroups.class);
		fileListIntent = new Intent(this, FileList.class);
		fileListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		initRadios();
		setupIntent();

		radioGroup = (RadioGroup) findViewById(R.id.mainRadio);
		
		CameraApp app = (CameraApp) getApplicationContext();
		// cameraOfflineList is appended to, not cleared, so the loop below starts every entry in
		// it, including any that were already there.
		int listSize = app.cameraList.size();
		for (int i = 0; i < listSize; i++) {
				final IPCamera tempCamera = app.cameraList.get(i);
				app.cameraOfflineList.add(tempCamera);
		}
		for (final IPCamera tempCamera : app.cameraOfflineList) {
			// Each camera gets its own thread, so start_connect runs off the main thread and the
			// cameras connect in parallel.
			new Thread(){
				public void run() {
					tempCamera.start_connect(autoConnectFlag, autoConnectDelayTime);
				}
			}.start();
		}

	}

	private void initRadios() {
		
		((Button) findViewById(R.id.cameraListBtn)).setOnClickListener(this);
		// The camera list starts highlighted because it is the first tab added in setupIntent, and
		// TabHost shows the first tab.
		findViewById(R.id.cameraListBtn).setBackgroundDrawable(getResources().getDrawable(R.drawable.home_btn_bg_d));
		
		((Button) findViewById(R.id.videoListBtn)).setOnClickListener(this);
         
		((Button) findViewById(R.id.instructionBtn)).setOnClickListener(this);
        
		((Button) findViewById(R.id.fileListBtn)).setOnClickListener(this);

	}

	public void onClick(View v) {

		// This runs before the switch, so only the clicked button ends up highlighted. Its three
		// notifications reset the groups on every click, even for the tab already shown.
		resetInitStatus();

		// The cast holds because only the four Buttons registered in initRadios use this listener.
		Button btn = (Button) v;

		switch (v.getId()) {
		case R.id.cameraListBtn: {
			btn.setBackgroundDrawable(getResources().getDrawable(
			R.drawable.home_btn_bg_d));
			mainTabHost.setCurrentTabByTag("cameraListTab");
			break;
		}
		case R.id.videoListBtn: {
			btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.home_btn_bg_d));
			mainTabHost.setCurrentTabByTag("videoListTab");
			break;
		}
		case R.id.fileListBtn: {
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_btn_bg_d));	
			mainTabHost.setCurrentTabByTag("fileListTab");
			break;
		}
		case R.id.instructionBtn: {
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_btn_bg_d));	
			mainTabHost.setCurrentTabByTag("instructionTab");
			break;
		}

		}

	}

	private void resetInitStatus() {

		findViewById(R.id.instructionBtn).setBackgroundDrawable(null);
		
		findViewById(R.id.videoListBtn).setBackgroundDrawable(null);

		findViewById(R.id.cameraListBtn).setBackgroundDrawable(null);
		
		findViewById(R.id.fileListBtn).setBackgroundDrawable(null);
		
		NSNotificationCenter.defaultCenter().postNotification("show video list",
				null, null);
		NSNotificationCenter.defaultCenter().postNotification("show list",
				null, null);
		NSNotificationCenter.defaultCenter().postNotification(
				"show instruction", null, null);
		

	}

	private void setupIntent() {

		// These tags must match the strings in onClick, and the order of addTab decides which tab
		// shows first.
		this.mainTabHost = getTabHost();

		mainTabHost.addTab(buildTabSpec("cameraListTab", R.string.camera_list,
				R.drawable.camera_list, activityGroupIntent));
		mainTabHost.addTab(buildTabSpec("videoListTab", R.string.video_list,
				R.drawable.video_list, videoListGroupIntent));
		mainTabHost.addTab(buildTabSpec("instructionTab",
				R.string.instruction, R.drawable.instruction, instructionIntent));
		mainTabHost.addTab(buildTabSpec("fileListTab",
				R.string.file_list, R.drawable.file_list, fileListIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		
		return this.mainTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}
	
	private void releaseAndExit() {

		CameraApp app = (CameraApp) getApplicationContext();
		
		for (IPCamera tempCamera : app.cameraList) {
			// Each connection is stopped before the lists holding the cameras are cleared;
			// System.exit(0) then ends the process.
			tempCamera.stop_connect();
		}
		app.cameraList.clear();
		app.cameraAlarmList.clear();

		app.cameraOnlineList.clear();
		app.cameraOfflineList.clear();
		app.cameraTempList.clear();
		System.exit(0);
		ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(this.getPackageName());
		
	}

	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			// BUTTON1 is the "sure" button set with setButton; BUTTON2 is the cancel button from
			// setButton2, which only closes the dialog.
			case DialogInterface.BUTTON1:
				releaseAndExit();
				break;
			case DialogInterface.BUTTON2:
				break;
			
			default:
				break;
			}
		}
	};
	



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuItem item = menu.add(0, Menu.NONE, Menu.NONE, "Exit");
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	          public boolean onMenuItemClick(MenuItem item) {
	        	  releaseAndExit();
	              return true;
	          }
	      });
	    
		return true;
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and opens the exit confirmation; any other key returns false without
		// reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog isExit = new AlertDialog.Builder(this).create();

			isExit.setTitle(R.string.tip);

			isExit.setMessage(getString(R.string.tip_content));
			isExit.setButton(getString(R.string.sure), listener);
			isExit.setButton2(getString(R.string.cancel), listener);

			isExit.show();

			return true;

		}
		return false;
	}


}
