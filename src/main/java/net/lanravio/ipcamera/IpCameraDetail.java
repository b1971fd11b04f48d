package net.lanravio.ipcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Detail screen of the instruction tab, shown by InstrucationGroups.
 */
public class IpCameraDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcamera_detail);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
