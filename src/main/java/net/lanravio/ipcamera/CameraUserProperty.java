/*
 * Edits one camera's display name and audio buffer time. The camera arrives as a serializable
 * "camera" extra and its values fill the two fields. Save validates the buffer time, writes both
 * values back into that same camera object, re-registers it with CameraApp and posts "show list".
 * Return posts "return" with the camera unchanged.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravio.ipcamera.IPCamera;

import net.lanravio.ipcamera.utils.NSNotificationCenter;

public class CameraUserProperty extends Activity implements View.OnClickListener {

	private CameraToast toast=null;
	private IPCamera camera=null;
	private Button returnBtn=null;
	private Button saveBtn=null;
	private EditText bufferTime=null;
	private EditText name=null;

	public void onCreate(Bundle savedInstanceState) {
		/** Called when the activity is first created. */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_user_property);
		// The toast is built on the parent activity, so this screen expects to run as a child
		// inside an activity group.
		toast=new CameraToast(getParent());
		addWidget();
		// getExtras() must be non-null here; the null check below only covers a missing "camera"
		// entry.
		camera = (IPCamera)getIntent().getExtras().getSerializable("camera");
		if(null!=camera)
		{			
			bufferTime.setText(String.valueOf(camera.get_audio_buf_time()));
			String nameValue=camera.get_name();
		    // An empty or missing name falls back to the host. For example, a camera named ""
		    // shows its host in the name field, and Save then stores that host as its name.
		    if(null!=nameValue&&!"".equals(nameValue)){
			    name.setText(nameValue);
			}
			else
		    {
				name.setText(camera.get_host());	
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void addWidget() {
		name=(EditText)findViewById(R.id.name);
		bufferTime = (EditText)findViewById(R.id.audioBufferTime);
		returnBtn=(Button)findViewById(R.id.btnReturn);
		returnBtn.setOnClickListener(this);
		saveBtn=(Button)findViewById(R.id.btnSave);
		saveBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnReturn:
				NSNotificationCenter.defaultCenter().postNotification("return", camera, null);
			break;
		case R.id.btnSave:
			saveCameraInfo();
			break;
		}
	}


	private void saveCameraInfo() {
		String nameValue = name.getText().toString();
		String bufferTimeValue = bufferTime.getText().toString();
		// This local int hides the EditText field of the same name for the rest of the method.
		int bufferTime = -1;
		try {
			bufferTime = Integer.parseInt(bufferTimeValue);
		} catch (NumberFormatException e) {
		}
		// Accepted range is 0 to 10000, and out-of-range input (or none, or not a number) shows a
		// toast and saves nothing. A 0 is stored as 100, so "0" saves 100 and "10001" is rejected.
		if (bufferTime > 10000 || bufferTime < 0) {
			toast.show("Invalid Value,The Buffertime Range Is 0-10000", Toast.LENGTH_SHORT);
			return;
		}else if (bufferTime == 0) {
		    bufferTime = 100;
		}

		camera.set_name(nameValue);
		camera.set_audio_buf_time(bufferTime);;
		// deleteTempCamera runs before addCamera on the same object, and "show list" is posted
		// only after the app's lists are updated.
		CameraApp app = (CameraApp) getApplicationContext();
		app.deleteTempCamera(camera);
		app.addCamera(camera);
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.postNotification("show list", camera, null);

	}
	
	@Override
	protected void onPause() {
		toast.hide();
		super.onPause();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

   		// Returning false without calling super skips Activity's own key handling, such as
   		// finishing on Back, and leaves the event unconsumed.
   		return false;         

    }

}
