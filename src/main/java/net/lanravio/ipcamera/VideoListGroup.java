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

import com.lanravio.ipcamera.IPCamera;

import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class VideoListGroup extends ActivityGroup {
	/**
	 * action string ACTION_SHOW_VIDEO_LIST means show video list ACTION_SHOW_VIDEO_VIEW
	 * means show view
	 */
	public static final String ACTION_SHOW_VIDEO_LIST = "show video list";
	public static final String ACTION_SHOW_VIDEO_VIEW = "show video view";

	/**
	 * a empty viewGroup to employ child activity
	 */
	private ViewGroup container;
	/**
	 * current activity's name
	 */
	private String curActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load videolist_groups layout
		setContentView(R.layout.videolist_groups);
		container = (ViewGroup) findViewById(R.id.videolistGroups);
		container.setBackgroundColor(Color.WHITE);
		/**
		 * show video list
		 */
		curActivity = null;
		this.showVideoListView(null);
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, new NSSelector("showVideoListView"),
				ACTION_SHOW_VIDEO_LIST, null);
		nc.addObserver(this, new NSSelector("showVideoView"),
				ACTION_SHOW_VIDEO_VIEW, null);
	}

	public void showVideoListView(NSNotification note) {
		Activity current = getCurrentActivity();
		if (current == null || !current.getClass().equals(VideoList.class)) {
			switchToNewView(VideoList.class, null);
		}
	}
	
	public void showVideoView(NSNotification note) {
		IPCamera camera = (IPCamera) note.object();
		Bundle bundle = new Bundle();
		bundle.putString("id", camera.get_identity());
		bundle.putSerializable("camera", camera);
		bundle.putBoolean("hideTitle", true);
		Log.e("show Video View ", "show Video View");
		switchToNewView(CameraVideo.class, bundle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * switch to new view
	 * 
	 * @param cls
	 *            the class name of next view
	 * @param bundle
	 *            the bundle data of next view's class
	 */
	protected void switchToNewView(Class<?> cls, Bundle bundle) {
		boolean cleartop = false;
		if (cls.equals(CameraVideo.class)) {
			cleartop = true;
		}
		switchToNewView(cls, bundle, cleartop);
	}

	/**
	 * switch to new view
	 * 
	 * @param cls
	 *            the class name of next view
	 * @param bundle
	 *            the bundle data of next view's class
	 * @param cleartop
	 *            flag of clear top for next view
	 */
	protected void switchToNewView(Class<?> cls, Bundle bundle,
			boolean cleartop) {
		/** remove all views in container */
		container.removeAllViews();
		curActivity = cls.toString();
		/**
		 * stop the video of the current view before leaving it
		 */
		Activity current = getCurrentActivity();
		if (current != null) {
			if (current.getClass().equals(CameraVideo.class)) {
				NSNotificationCenter.defaultCenter().postNotification(
						"stop camera video", null);
			}
			Log.e("stack", "push " + current.toString());
		}

		Intent intent = new Intent(this, cls);

		/** cleartop for child activity */
		if (cleartop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		/** put parameters in a bundle to class */
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		/**
		 * start the next view as a child activity
		 */
		Window childActivity = getLocalActivityManager().startActivity(
				curActivity, intent);
		/** add child activity's DecorView to container */
		container.addView(childActivity.getDecorView());
	}
}
