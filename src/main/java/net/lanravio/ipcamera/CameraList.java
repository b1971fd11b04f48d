/*
 * Shows the app's cameras in an expandable list with three groups: alarm, online and offline.
 * ShowCameraList rebuilds the rows from the application's camera lists on every resume and
 * whenever an "AppCameraListChanged" notification arrives. Two adapters share the same groupData
 * and childData; edit mode swaps which adapter is attached and rewires the edit button. Row taps
 * and row-button notifications are turned into further notifications ("show video", "show
 * property", "show setting") or a local delete, so this activity never opens other screens
 * directly.
 */
package net.lanravio.ipcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lanravio.ipcamera.IPCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

@SuppressLint("HandlerLeak")
public class CameraList extends Activity {

	/**
	 * Extras key under which a camera is passed; CameraProperty reads it back with the same
	 * constant.
	 */
	final static String CAMERA = "camera";
	final static String CAMERA_USER = "admin";
	/**
	 * Key inside each child row map that holds the IPCamera the row was built from; every handler
	 * that acts on a row reads the camera through it.
	 */
	final static String CAMERA_OBJECT = "camera_object";
	
	/**
	 * Outer index is the group position: 0 alarm, 1 online, 2 offline. Both adapters hold this
	 * same list, so refilling it in place updates whichever adapter is attached.
	 */
	private List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Three header maps, added once in onCreate, in the same order as the child lists in
	 * ShowCameraList.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	
	/**
	 * Used twice: as a group header key with a string value, and as a child row key with a
	 * drawable resource id.
	 */
	final static String CAMERA_STATUS = "camera_status";
	final static String CAMERA_NAME = "camera_name";
	final static String CAMERA_MODEL = "model";
	final static String CAMERA_IP = "ip";
	final static String CAMERA_INTO = "camera_into";
	final static String CAMERA_EDIT = "camera_edit";
	final static String CAMERA_DELETE = "camera_delete";
	final static String CAMERA_CUR_IP = "cur_ip";
	final static String CAMERA_PORT = "port";
	final static String CAMERA_HOST = "host";
	final static String CAMERA_ID = "id";
	
	private NonEditableAdapeter noneditAdapter = null;
	private EditableAdapter editAdapter = null;
	
	private ExpandableListView elv = null;
	
	private CameraToast toast = null;
	
	private Button editFinish = null;
	
	/**
	 * Alarm and online rows post "show video" with their camera. Offline rows only show a toast.
	 * Returning true marks every child click as handled.
	 */
	private ExpandableListView.OnChildClickListener elv_onClick_listener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			switch (groupPosition) {
			case 0: {
				Map<String, Object> map = childData.get(groupPosition).get(childPosition);
				IPCamera _camera = (IPCamera) map.get(CAMERA_OBJECT);
				NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
				nc.postNotification("show video", _camera, null);
			}
				break;
			case 1: {
				Map<String, Object> map = childData.get(groupPosition).get(childPosition);
				IPCamera _camera = (IPCamera) map.get(CAMERA_OBJECT);
				NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
				nc.postNotification("show video", _camera, null);
			}
				break;
			case 2: {
				toast.show("Disconnect Status", Toast.LENGTH_SHORT);
			}
				break;
			default:
				break;
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_list);

		// The toast is built on the parent activity, the one hosting this one, rather than on this
		// activity.
		toast = new CameraToast(this.getParent());

		addObserver();

		Map<String, String> alarmTitleContent = new HashMap<String, String>();
		alarmTitleContent.put(CAMERA_STATUS, getResources().getString(R.string.alarm));
		Map<String, String> onlineTitleContent = new HashMap<String, String>();
		onlineTitleContent.put(CAMERA_STATUS, getResources().getString(R.string.online));
		Map<String, String> offlineTitleContent = new HashMap<String, String>();
		offlineTitleContent.put(CAMERA_STATUS, getResources().getString(R.string.offline));
		// This insertion order fixes the group indices that the click switch and ShowCameraList
		// rely on.
		groupData.add(alarmTitleContent);
		groupData.add(onlineTitleContent);
		groupData.add(offlineTitleContent);

		// In edit mode, rows bind only the status icon and name, using the live_item layout. The
		// non-edit adapter below also binds the "into" icon.
		editAdapter = new EditableAdapter(this, groupData, R.layout.alarm_online_offline_title_item, new String[] {CAMERA_STATUS}, new int[] {R.id.title},
				childData, R.layout.live_item, new String[] {CAMERA_STATUS, CAMERA_NAME}, new int[] {R.id.state, R.id.ip});
		
		noneditAdapter = new NonEditableAdapeter(this, groupData, R.layout.alarm_online_offline_title_item, new String[] {CAMERA_STATUS}, new int[] {R.id.title},
				childData, R.layout.lvitem_new, new String[] {CAMERA_STATUS, CAMERA_NAME, CAMERA_INTO}, new int[] {R.id.state, R.id.ip, R.id.into});
		
		elv = (ExpandableListView) this
				.findViewById(R.id.alarm_online_offline_list);
		// The list starts in non-edit mode.
		elv.setAdapter(noneditAdapter);
		elv.setOnChildClickListener(elv_onClick_listener);

		Button addNew = (Button) this.findViewById(R.id.btnAddNew);
		addNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
				nc.postNotification("show search", CameraList.this, null);
			}
		});

		editFinish = (Button) this.findViewById(R.id.btnEdit);
		editFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first press uses this listener. After that, beginEditCameraList and
				// finishEditCameraList replace it each time they swap modes.
				beginEditCameraList(null);
			}
		});

	}

	private void addObserver() {
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, new NSSelector("cameraStatusChanged"), "AppCameraListChanged", null);
		nc.addObserver(this, new NSSelector("beginEditCameraList"), "begin edit", null);
		nc.addObserver(this, new NSSelector("finishEditCameraList"), "finish edit", null);
		nc.addObserver(this, new NSSelector("listButtonClicked"), "click button", null);
	}

	/**
	 * Rebuilds every child row from the application's alarm, online and offline lists, then
	 * re-attaches the adapter that matches the current mode. It also empties the application's
	 * temporary camera list.
	 */
	protected void ShowCameraList() {
		CameraApp app = (CameraApp) this.getApplicationContext();

		if (!app.cameraTempList.isEmpty())
			app.cameraTempList.clear();
		
		// The old rows are dropped and three new lists are appended in group order. For example,
		// two alarm cameras and one online camera give childData sizes [2, 1, 0].
		childData.clear();

		List<Map<String, Object>> alarmCameraList = new ArrayList<Map<String, Object>>();
		for (IPCamera _camera : app.cameraAlarmList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(CAMERA_STATUS, R.drawable.alarm);
			map.put(CAMERA_NAME, _camera.get_name());
			map.put(CAMERA_INTO, R.drawable.into_icon);
			map.put(CAMERA_EDIT, R.drawable.ic_menu_edit);
			map.put(CAMERA_DELETE, android.R.drawable.ic_delete);
			map.put(CAMERA_OBJECT, _camera);
			alarmCameraList.add(map);
		}

		List<Map<String, Object>> onlineCameraList = new ArrayList<Map<String, Object>>();
		for (IPCamera _camera : app.cameraOnlineList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(CAMERA_STATUS, R.drawable.online);
			map.put(CAMERA_NAME, _camera.get_name());
			map.put(CAMERA_INTO, R.drawable.into_icon);
			map.put(CAMERA_EDIT, R.drawable.ic_menu_edit);
			map.put(CAMERA_DELETE, android.R.drawable.ic_delete);
			map.put(CAMERA_OBJECT, _camera);
			onlineCameraList.add(map);
		}

		List<Map<String, Object>> offlineCameraList = new ArrayList<Map<String, Object>>();
		for (IPCamera _camera : app.cameraOfflineList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(CAMERA_STATUS, R.drawable.offline);
			map.put(CAMERA_NAME, _camera.get_name());
			map.put(CAMERA_INTO, R.drawable.into_icon);
			map.put(CAMERA_EDIT, R.drawable.ic_menu_edit);
			map.put(CAMERA_DELETE, android.R.drawable.ic_delete);
			map.put(CAMERA_OBJECT, _camera);
			offlineCameraList.add(map);
		}

		childData.add(alarmCameraList);
		childData.add(onlineCameraList);
		childData.add(offlineCameraList);

		// Edit mode has no flag of its own. It is inferred from the button text, which
		// beginEditCameraList sets to edit_finish, so a refresh during editing keeps the editable
		// adapter.
		if (editFinish.getText().toString().equals(getResources().getString(R.string.edit_finish)))
			elv.setAdapter(editAdapter);
		else
			elv.setAdapter(noneditAdapter);
		
		((BaseExpandableListAdapter) elv.getExpandableListAdapter()).notifyDataSetChanged();
		
		// Each group is expanded again after the adapter is set, so every row stays visible.
		int groupCount = elv.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; ++i) {
			elv.expandGroup(i);
		}
		
	}
	
	/**
	 * Leaves edit mode: restores the read-only adapter, the button label, and a listener that
	 * re-enters edit mode.
	 */
	public void finishEditCameraList(NSNotification note) {
		elv.setAdapter(noneditAdapter);
		int groupCount = elv.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; ++i) {
			elv.expandGroup(i);
		}
		editFinish.setText(R.string.edit_camera);
		editFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginEditCameraList(null);
			}
		});
	}
	
	/**
	 * Enters edit mode. The button text set here is what ShowCameraList checks to detect edit
	 * mode.
	 */
	public void beginEditCameraList(NSNotification note) {
		elv.setAdapter(editAdapter);
		int groupCount = elv.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; ++i) {
			elv.expandGroup(i);
		}
		editFinish.setText(R.string.edit_finish);
		editFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEditCameraList(null);
			}
		});
	}
	
	/**
	 * The notification may be posted from any thread. Sending a message through refresh_lv makes
	 * ShowCameraList run on the thread the Handler was created on, which is the activity's main
	 * thread.
	 */
	public void cameraStatusChanged(NSNotification note) {
		Message msg = refresh_lv.obtainMessage();
		refresh_lv.sendMessage(msg);
	}
	
	/**
	 * Handles a button inside a row. userInfo must hold Integer values under "button id" and
	 * "group pos", and the notification object is the row map itself. A missing key fails when the
	 * value is unboxed.
	 */
	public void listButtonClicked(NSNotification note) {
		int btn_id = (Integer) note.userInfo().get("button id");
		int group_pos = (Integer) note.userInfo().get("group pos");
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) note.object();
		if (btn_id == R.id.edit) {
			IPCamera _camera = (IPCamera) map.get(CAMERA_OBJECT);
			NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
			nc.postNotification("show property", _camera, null);
		} else if (btn_id == R.id.delete) {
			IPCamera _camera = (IPCamera) map.get(CAMERA_OBJECT);
			
			CameraApp app = (CameraApp) this.getApplicationContext();
			app.deleteCamera(_camera);
			
			// The row map is removed from its group in place, so the list updates without a full
			// rebuild from the application lists.
			childData.get(group_pos).remove(note.object());
			
			//notify list data refresh
			((BaseExpandableListAdapter) elv.getExpandableListAdapter()).notifyDataSetChanged();
			int groupCount = elv.getExpandableListAdapter().getGroupCount();
			for (int i = 0; i < groupCount; ++i) {
				elv.expandGroup(i);
			}
		} else if (btn_id == R.id.setting) {
			IPCamera _camera = (IPCamera)map.get(CAMERA_OBJECT);
			// Settings open only for a connected camera; any other status shows the disconnect
			// toast.
			if (_camera.camera_status == CameraContants.CAMERA_STATUS.CONNECTED) {
				NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
				nc.postNotification("show setting", _camera, null);
			} else {
				toast.show("Disconnect Status", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Created with the activity, so its messages are handled on the main thread; each message
	 * triggers one full list rebuild.
	 */
	Handler refresh_lv = new Handler() {
		@Override
		public void handleMessage(Message m) {
			ShowCameraList();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so changes made on other screens appear when this
		// one returns.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ShowCameraList();
	}

	@Override
	protected void onPause() {
		// Hides any pending toast before the activity loses focus.
		toast.hide();
		super.onPause();
	}

	/**
	 * Returns false without calling the superclass, so this activity itself acts on no key, Back
	 * included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
