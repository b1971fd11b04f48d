/*
 * Shows the instruction screen. Its button posts "show ipcamera detail" with no object, which
 * InstrucationGroups observes to swap in the camera detail view.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import net.lanravio.ipcamera.utils.NSNotificationCenter;

public class Instruction extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction);
        Button sms = (Button)findViewById(R.id.versionBtn);
        sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	NSNotificationCenter.defaultCenter().postNotification(
						"show ipcamera detail", null, null);
            }
        });
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Without calling super, Back is left unconsumed and this activity does not finish itself.
		return false;         

	}



}
