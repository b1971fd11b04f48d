/*
 * Edits or creates a camera's connection settings: host, port, user and password, plus two rows of
 * tab-like buttons that choose an access mode and a camera model. onCreate fills the form from the
 * launching extras. Pressing Preview validates the input, builds a new IPCamera, adds it to the
 * application's temporary list and posts "show video". Pressing Return posts "return".
 * setTabButton and showTabContent keep exactly one button per row disabled as the selection and
 * store that choice in accessModel or cameraModel.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanravio.ipcamera.IPCamera;

import java.util.ArrayList;

import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

public class CameraProperty extends Activity {
	
	private ArrayList<TextButton> accessList = null;
	private ArrayList<TextButton> modelList = null;
	
	/**
	 * Set by showTabContent. onCreate selects the first access button before anything else, so
	 * this is non-null by the time Preview can run.
	 */
	private CameraContants.ACCESS_MODEL accessModel = null;
	private int cameraModel = 0;
	
	private CameraToast toast = null;
	
	private IPCamera camera = null;
	
	private EditText password = null;
	private EditText host = null;
	private EditText port = null;
	private EditText user = null;
	
	private Button returnBtn = null;
	private Button preview = null;
	
	/**
	 * Carried into the camera built by checkPreview; empty when the extras hold no id.
	 */
	private String id = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_property);

		addWidget();
		
		initButtons();
		// Defaults must be selected before the extras are read; an existing camera's values then
		// override them.
		setTabButton(accessList, accessList.get(0));
		setTabButton(modelList, modelList.get(0));
		
		toast = new CameraToast(this.getParent());
		
		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null here, so the activity has to be started with extras. A
		// missing "showModel" reads as false.
		boolean showModelFlag = bundle.getBoolean("showModel");
		if (showModelFlag) {
			LinearLayout modelView = (LinearLayout) this
					.findViewById(R.id.modelView);
			modelView.setVisibility(View.VISIBLE);
			LinearLayout portView = (LinearLayout) this
					.findViewById(R.id.portView);
			portView.setVisibility(View.VISIBLE);
		}
		
		camera = (IPCamera) bundle.getSerializable(CameraList.CAMERA);
		if (null != camera) {
			host.setText(camera.get_host());
			port.setText(String.valueOf(camera.get_port()));
			user.setText(camera.get_user());
			password.setText(camera.get_pwd());
			
			if (!showModelFlag) {
				// Removing the key listeners makes host and port read-only when an existing camera
				// is edited without the model section.
				host.setKeyListener(null);
				port.setKeyListener(null);
			}
			
			cameraModel = camera.get_model();
			// The stored model is used directly as a list index, so it must be 0 to 2, matching
			// the button order in initButtons.
			setTabButton(modelList, modelList.get(cameraModel));
			// This runs after the port field was filled. An access type of 1 or 2 therefore
			// overwrites the camera's port with 808 or 80; type 0 leaves it unchanged.
			setTabButton(accessList, accessList.get(camera.host_type));
		} else {
			LinearLayout modelView = (LinearLayout) this
					.findViewById(R.id.modelView);
			modelView.setVisibility(View.VISIBLE);
			LinearLayout portView = (LinearLayout) this
					.findViewById(R.id.portView);
			portView.setVisibility(View.VISIBLE);
		}
		
		id = bundle.getString(CameraList.CAMERA_ID);
		if (null == id)
			id = "";
	}
	
	private void addWidget() {
		host = (EditText) this.findViewById(R.id.host);
		port = (EditText) this.findViewById(R.id.port);
		user = (EditText) this.findViewById(R.id.user);
		password = (EditText) this.findViewById(R.id.password);
		
		returnBtn = (Button) this.findViewById(R.id.btnReturn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
				nc.postNotification("return", null, null);
			}
		});
		
		preview = (Button) this.findViewById(R.id.btnPreview);
		preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkPreview();
			}
		});
	}
	
	private void checkPreview() {
		// Reads the form fields, validates them, then builds and previews a new camera.
		String hostPre = host.getText().toString();
		String portPre = port.getText().toString();
		String userPre = user.getText().toString();
		String pwdPre = password.getText().toString();
		
		// Host, port and user must be non-empty; the password may be empty.
		if (hostPre.equals("") || portPre.equals("") || userPre.equals("")) {
			toast.show("Invalid Setting", Toast.LENGTH_SHORT);
			return;
		}
		
		int port;
		try {
			port = Integer.parseInt(portPre);
			// Accepts ports from 0 to 65535. For example, "8080" passes, while "70000" or "abc"
			// shows the toast and stops.
			if (port > 65535 || port < 0) {
				toast.show("Invalid Value,The Port Range Is 0-65536", Toast.LENGTH_SHORT);
				return;
			}
		} catch (NumberFormatException e) {
			toast.show("Invalid Value,The Port Range Is 0-65536", Toast.LENGTH_SHORT);
			return;
		}
		
		System.out.println("hostPre==" + hostPre + "   port" + port);
		
		// A fresh IPCamera is built from the form, the current id and the selected model; the
		// camera passed in through the extras is not modified.
		camera = new IPCamera(id, "", hostPre, port, userPre, pwdPre, cameraModel, 1000);
		// The access mode's ordinal is stored as host_type, which onCreate later reads back as an
		// index into accessList.
		camera.host_type = accessModel.ordinal();
		
		//add camera to temp camera list
		CameraApp app = (CameraApp) this.getApplicationContext();
		app.addTempCamera(camera);
		
		//send preview video show notification
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.postNotification("show video", camera, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides any pending toast before the activity loses focus.
		toast.hide();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so this activity itself acts on no key.
		return false;
	}
	
	private void initButtons() {
		accessList = new ArrayList<TextButton>();
		modelList = new ArrayList<TextButton>();
		
		View.OnClickListener accessListClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabButton(accessList, (TextButton) v);
			}
		};
		
		View.OnClickListener modelListClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabButton(modelList, (TextButton) v);
			}
		};
		
		// The call order fixes each button's index in its list, and those indices are what
		// showTabContent switches on.
		initButton(accessList, (TextButton) findViewById(R.id.b1), accessListClickListener);
		initButton(accessList, (TextButton) findViewById(R.id.b2), accessListClickListener);
		initButton(accessList, (TextButton) findViewById(R.id.b3), accessListClickListener);
		
		initButton(modelList, (TextButton) findViewById(R.id.rc9264), modelListClickListener);
		initButton(modelList, (TextButton) findViewById(R.id.rc2409m), modelListClickListener);
		initButton(modelList, (TextButton) findViewById(R.id.rc2409h), modelListClickListener);

	}

	private void initButton(ArrayList<TextButton> list, TextButton button, View.OnClickListener onClickListener) {
		button.setOnClickListener(onClickListener);
		list.add(button);
	}

	/**
	 * Buttons are matched by reference. The chosen one is disabled to show it is selected, and all
	 * others are enabled. A button not in the list leaves all of them enabled and changes no
	 * setting.
	 */
	private void setTabButton(ArrayList<TextButton> list, TextButton button) {
		for (int i = 0; i < list.size(); i++)
			if (button == list.get(i)) {
				list.get(i).setEnabled(false);
				showTabContent(list, i);
			} else
				list.get(i).setEnabled(true);
	}

	private void showTabContent(ArrayList<TextButton> list, int index) {
		// Any list other than accessList is treated as the model list. Selecting access index 1 or
		// 2 also fills in that mode's port, 808 or 80.
		if (accessList.equals(list)) {
			switch (index) {
			case 0:
				accessModel = CameraContants.ACCESS_MODEL.M_DEFAULT;
				break;
			case 1:
				accessModel = CameraContants.ACCESS_MODEL.M_E;
				port.setText("808");
				break;
			case 2:
				accessModel = CameraContants.ACCESS_MODEL.M_9299;
				port.setText("80");
				break;
			default:
				break;
			}
		} else {
			switch (index) {
			case 0:
				cameraModel = CameraContants.CAMERA_MODEL.RC9264.ordinal();
				break;
			case 1:
				cameraModel = CameraContants.CAMERA_MODEL.RC2409M.ordinal();
				break;
			case 2:
				cameraModel = CameraContants.CAMERA_MODEL.RC2409H.ordinal();
				break;
			default:
				break;
			}
		}
	}

}
