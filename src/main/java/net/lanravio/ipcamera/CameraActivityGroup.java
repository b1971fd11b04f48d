/*
 * Hosts one embedded child activity at a time inside a container view and switches between the
 * camera list, search, property, user, setting and video screens in response to notifications
 * posted through NSNotificationCenter. Each switch clears the container, starts the target class
 * through the LocalActivityManager with the camera passed in a Bundle, and pushes the screen being
 * left onto activityStack, except when leaving CameraUserProperty. A return notification pops that
 * stack and replays the popped screen with returning set, so the replay is not recorded, with
 * video as the exception. Showing the list empties the stack.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.lanravio.ipcamera.IPCamera;

import java.util.Stack;

import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class CameraActivityGroup extends ActivityGroup {
	// notification action
    public final static String ACTION_SHOW_VIDEO = "show video";
    public final static String ACTION_SHOW_SEARCH = "show search";
    public final static String ACTION_SHOW_LIST = "show list";
    public final static String ACTION_SHOW_PROPERTY = "show property";
    public final static String ACTION_SHOW_USER = "show user info";
    public final static String ACTION_SHOW_SETTING = "show setting";
    public final static String ACTION_RETURN = "return";
    public final static String ACTION_BEGIN_EDIT = "begin edit";
    public final static String ACTION_FINISH_EDIT = "finish edit";
    public final static String ACTION_STOP_CAMERA_VIDEO = "stop camera video";
    public final static String ACTION_PREIVEW = "preview";
    
    /**
     * Classes of earlier screens, most recent on top, consumed by OnReturnAction; it is emptied
     * whenever CameraList is shown, so the list acts as the root.
     */
    private Stack<Class<?>> activityStack = new Stack<Class<?>>();
    private ViewGroup container = null;
    private String curActivity = null;
    /**
     * True while OnReturnAction replays a popped screen, which keeps switchToNewView from pushing
     * the outgoing screen and from requesting clear-top.
     */
    private boolean returning = false;
    
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity_group);
		
		container = (ViewGroup)this.findViewById(R.id.linearLayout_one);
        container.setBackgroundColor(Color.WHITE);
        
        addObserver();
        // A null note works here because showCameraListView never reads its argument.
        showCameraListView(null);
	}
	
	private void addObserver(){
        // Each selector names a method of this class by string, so renaming a show method requires
        // changing its string here too.
        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        nc.addObserver(this, new NSSelector("showCameraVideoView"), ACTION_SHOW_VIDEO, null);
        nc.addObserver(this, new NSSelector("showCameraPropertyView"), ACTION_SHOW_PROPERTY, null);
        nc.addObserver(this, new NSSelector("showSearchCameraView"), ACTION_SHOW_SEARCH, null);
        nc.addObserver(this, new NSSelector("OnReturnAction"), ACTION_RETURN, null);
        nc.addObserver(this, new NSSelector("showCameraListView"), ACTION_SHOW_LIST, null);
        nc.addObserver(this, new NSSelector("showCameraUserView"), ACTION_SHOW_USER, null);
        nc.addObserver(this, new NSSelector("showCameraSettingView"), ACTION_SHOW_SETTING, null);
	}
	
	public void showCameraSettingView(NSNotification note){
		IPCamera camera = (IPCamera) note.object();        
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera", camera);
        
        switchToNewView(CameraSetting.class, bundle);
	}
	
	public void showCameraListView(NSNotification note){	
		Activity vv = getCurrentActivity();
    	// The list is not restarted if it is already the current child.
    	if(vv == null || !vv.getClass().equals(CameraList.class)){
    		switchToNewView(CameraList.class, null);
    	}
	}
	
	public void showCameraUserView(NSNotification note){		
		IPCamera camera = (IPCamera) note.object();        
        Bundle bundle = new Bundle();
        bundle.putString("id", camera.get_identity());
        bundle.putSerializable("camera", camera);
                
        switchToNewView(CameraUserProperty.class, bundle);
	}
	
	public void OnReturnAction(NSNotification note){
		// Precondition: the stack is non-empty, since Stack.pop throws EmptyStackException
		// otherwise. A popped class other than the four below is consumed without changing the
		// screen.
		Class<?> cls = activityStack.pop();
		Log.e("stack", "pop " + cls.toString());
		returning = true;
		if(cls.equals(CameraList.class)){
			showCameraListView(null);
		}else if(cls.equals(CameraSearch.class)){
			showSearchCameraView(null);
		}else if(cls.equals(CameraProperty.class)){
			showCameraPropertyView(null);
		}else if(cls.equals(CameraVideo.class)){
			// The video screen takes its camera from this return note. Clearing returning first
			// lets the screen being left be pushed and clear-top be set, as for a fresh
			// navigation.
			returning = false;
			showCameraVideoView(note);
		}
		returning = false;
    }
	
	// for camera video view
	public void showCameraVideoView(NSNotification note){        
		IPCamera camera = (IPCamera) note.object();        
        Bundle bundle = new Bundle();
        bundle.putString("id", camera.get_identity());
        bundle.putSerializable("camera", camera);
                
        switchToNewView(CameraVideo.class, bundle);
    }
	
	public void showCameraPropertyView(NSNotification note){
		Bundle bundle = new Bundle();
		Activity vv = getCurrentActivity();
    	// A current child must exist here, since vv is used without a null check; opening from the
    	// list adds showModel.
    	if(vv.getClass().equals(CameraList.class)){
    		bundle.putBoolean("showModel", true);
    	}
    	if(note != null){
    		IPCamera camera = (IPCamera) note.object();
			if(camera != null){
				bundle.putString("id", camera.get_identity());
				bundle.putSerializable("camera", camera);
			}
    	}
    	
        switchToNewView(CameraProperty.class, bundle);
	}
	
	public void showSearchCameraView(NSNotification note){
        switchToNewView(CameraSearch.class, null);
	}
	
	protected void switchToNewView(Class<?> cls, Bundle bundle) {
		boolean cleartop = false;
		// Detail screens opened normally restart with FLAG_ACTIVITY_CLEAR_TOP; replayed returns do
		// not.
		if(!returning	
				&& (cls.equals(CameraUserProperty.class)
				|| cls.equals(CameraVideo.class)
				|| cls.equals(CameraProperty.class)
				|| cls.equals(CameraSetting.class))){				
			
			cleartop = true;
		}
		switchToNewView(cls, bundle, cleartop);
	}
	
	@SuppressWarnings("deprecation")
	protected void switchToNewView(Class<?> cls, Bundle bundle, boolean cleartop) {
        container.removeAllViews();										        
        // The class name serves as the LocalActivityManager id, so each screen class maps to one
        // embedded activity id.
        curActivity = cls.toString();
        // startActivity has not run yet, so this is still the outgoing screen.
        Activity vv = getCurrentActivity();
        
        if((vv != null) && !returning && !vv.getClass().equals(CameraUserProperty.class)){
        	if(vv.getClass().equals(CameraVideo.class)){
        		// When the video is left for a screen opened without extras (list or search),
        		// streaming is told to stop. One earlier CameraVideo entry is removed so the entry
        		// pushed next sits on top.
        		if(bundle == null){
        			NSNotificationCenter.defaultCenter().postNotification(ACTION_STOP_CAMERA_VIDEO, null);
        		}
        		activityStack.remove(CameraVideo.class);
        	}
        	
        	activityStack.push(vv.getClass());
        	Log.e("stack", "push " + vv.toString());
        }
        
        Intent intent = new Intent(CameraActivityGroup.this, cls);
        if (cleartop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
		Window childActivity = getLocalActivityManager().startActivity(curActivity, intent);				
		container.addView(childActivity.getDecorView());
		if(cls.equals(CameraList.class) && activityStack.size() > 0){
			activityStack.removeAllElements();
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key presses unhandled by the group.
        return false;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach the embedded child first, then the group's default handling.
		Activity subV = getLocalActivityManager().getCurrentActivity();
		if(subV != null){
        	subV.onTouchEvent(event);
		}
        
    	return super.onTouchEvent(event);
    }
	

}
