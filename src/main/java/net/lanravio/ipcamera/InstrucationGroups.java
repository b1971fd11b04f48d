/*
 * Hosts Instruction and IpCameraDetail in one container through the group's LocalActivityManager.
 * It opens on Instruction, then switches views when the notification center delivers "show
 * instruction" or "show ipcamera detail" to the method named in each NSSelector. Every switch
 * empties the container, pushes the class being left onto activityStack, starts the new child
 * under an id built from its class, and adds that child's window to the container.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Stack;

import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class InstrucationGroups extends ActivityGroup {

	public static final String ACTION_SHOW_IPCAMERA_DETAIL = "show ipcamera detail";
    public static final String ACTION_SHOW_INSTRUCTION = "show instruction";
    
	private ViewGroup container;
    private String curActivity;
    
    private boolean returning=false;
    
	private Stack<Class<?>> activityStack = new Stack<Class<?>>();
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instucation_groups);
		container = (ViewGroup) findViewById(R.id.instrucationGroups);
		container.setBackgroundColor(Color.WHITE);
		curActivity = null;
		
		// This runs before the observers are registered, so the first screen is set directly
		// rather than through a notification.
		showInstrucationView(null);
		
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, new  NSSelector("ipCameraDetailView"), "show ipcamera detail", null);
		nc.addObserver(this, new  NSSelector("showInstrucationView"), "show instruction", null);
	}
	
	public void showInstrucationView(NSNotification note)
	{
		Activity vv = getCurrentActivity();
		// MainActivity posts "show instruction" on every tab click; this check keeps those posts
		// from restarting an Instruction screen that is already shown.
		if (vv != null && vv.getClass().equals(Instruction.class))
			return;
		container.removeAllViews();
		switchToNewView(Instruction.class,null);
	}

	public void ipCameraDetailView(NSNotification note) {
		Log.e("ipCameraDetailView", "ipCameraDetailView");
		switchToNewView(IpCameraDetail.class,null);
	}
	
    protected void switchToNewView(Class<?> cls,Bundle bundle)
    {
		boolean cleartop=false;
		// While returning is false, IpCameraDetail gets FLAG_ACTIVITY_CLEAR_TOP. This makes
		// LocalActivityManager replace the earlier instance under the same id instead of resuming
		// it.
		if (returning==false&&cls.equals(IpCameraDetail.class))
			cleartop=true;
		switchToNewView(cls,bundle,cleartop);
    }
    
    protected void switchToNewView(Class<?> cls,Bundle bundle,boolean cleartop)
    {
		container.removeAllViews();
		// The id is the class's toString, e.g. "class net.lanravio.ipcamera.Instruction", so each
		// class has a single slot in the activity manager.
		curActivity = cls.toString();
		
		// Read after the id changes but before startActivity, so this is still the child being
		// left.
		Activity vv = getCurrentActivity();
		if (vv != null&&returning==false) {
			activityStack.push(vv.getClass());
			Log.e("stack", "push " + vv.toString());
		}
		
		Intent intent = new Intent(this, cls);
		if (cleartop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bundle != null){
			intent.putExtras(bundle);
		}
		
		Window childActivity = getLocalActivityManager().startActivity(curActivity, intent);
		container.addView(childActivity.getDecorView());
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

}
