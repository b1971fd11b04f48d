/*
 * Shows one page of cameras in a grid and keeps their thumbnails fresh from a background thread.
 * onResume rebuilds the page through refreshGripView, which fills cells from a list ordered alarm,
 * then online, then offline, and counts the first two groups. The page buttons and status
 * notifications rebuild the page by calling onPause and then onResume. When the page holds any
 * counted camera, doTaskThread loops, fetching snapshots with snap_shot and posting each one to
 * the image view that getCameraView finds for its cell. The loop ends once onPause clears
 * resumeStatus or a newer thread replaces taskThread, and cells is shared between the UI thread
 * and that loop under its own lock.
 */
package net.lanravio.ipcamera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanravio.ipcamera.IPCamera;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class VideoList extends Activity {
	// toast control
	private CameraToast toast = null;
	
	/**
	 * Number of leading cells on the current page that hold alarm or online cameras. It is set in
	 * onResume and read by the refresh thread, hence volatile. It can exceed the page size: 6 such
	 * cameras on page 0 of 4 cells gives 6, so readers also bound by cells.size().
	 */
	private volatile int CurPageOnlineNum = 0;
	// online camera number
	private int cameraOnlineNum = 0;

	// video list view
	private GridView gridView = null;
	private SimpleAdapter adapter = null;
	// columns && rows
	private int columns = 2;
	/**
	 * rows times columns gives the cells per page, 4 by default, so page n starts at camera index
	 * n*4.
	 */
	private int rows = 2;
	// current page
	private int curPage = 0;

	//map value key
	private final String TITLE = "title";
	private final String IMAGE = "image";

	/**
	 * Holds one map per shown cell. The adapter binds the title, status and image keys, while
	 * camera_object carries the IPCamera used for clicks and snapshots. Lock on this list when
	 * touching it off the UI thread.
	 */
	private List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		// init toast
		toast = new CameraToast(getParent());
		// setup grid view
		adapter = new SimpleAdapter(this, cells,
				R.layout.gridview_item, new String[] { TITLE, "camera_status",
						IMAGE },
				new int[] { R.id.ip, R.id.camera_status, R.id.iv });
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// A grid position is a cells index, because the grid holds only the current page.
				IPCamera camera = (IPCamera) cells.get(position).get(
						"camera_object");
				if (camera.camera_status != CameraContants.CAMERA_STATUS.CONNECTED) {
					toast.show("Camera Status Isn't Connected",
							Toast.LENGTH_SHORT);
				} else {
					// show video view
					NSNotificationCenter.defaultCenter().postNotification(
							VideoListGroup.ACTION_SHOW_VIDEO_VIEW, camera,
							null);
				}
			}
		});
		Button btn = (Button) findViewById(R.id.btnPrePage);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curPage > 0) {
					curPage--;
					// Calling the lifecycle pair by hand stops the refresh thread and observer,
					// then rebuilds the page and starts them again.
					onPause();
					onResume();
				} else {
					toast.show("this is the first page", Toast.LENGTH_SHORT);
				}
			}
		});
		btn = (Button) findViewById(R.id.btnNextPage);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraApp app = (CameraApp) VideoList.this
						.getApplicationContext();
				// Moves on only if the next page's first index exists: with 4 per page and 8
				// cameras, from page 1 this tests 8 < 8, which is false.
				if ((curPage + 1) * rows * columns < (app.cameraList.size())) {
					curPage++;
					onPause();
					onResume();
				} else {
					toast.show("this is the last page", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	public View getCameraView(IPCamera camera) {
		int listSize = cells.size();
		if (listSize == 0)
			return null;
		// the refresh thread reads cells while the UI thread refills them
		synchronized (cells) {
			for (int i = 0; i < cells.size(); i++) {
				Map<String, Object> map = cells.get(i);
				IPCamera temp = (IPCamera) map.get("camera_object");
				if (temp.equals(camera)) {
					// getChildAt returns null until the grid has created that child, which the
					// refresh thread treats as not ready.
					return gridView.getChildAt(cells.indexOf(map));
				}
			}
		}
		return null;
	}

	public void cameraStatusChanged(NSNotification note) {
		// The rebuild touches views, so it is run on the UI thread whichever thread posted the
		// notification.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPause();
				onResume();
			}
		});
	}

	private volatile boolean resumeStatus = false;
	// the one refresh thread that runs; an older one ends when it sees another here
	private volatile Thread taskThread = null;

	@Override
	protected void onPause() {
		super.onPause();
		toast.hide();
		// Clearing this makes the refresh thread return at its next check and makes snap_shot drop
		// a stream it has just opened.
		resumeStatus = false;
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//changed screen orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MainActivity.radioGroup.setVisibility(RadioGroup.VISIBLE);
		// refresh grid view
		refreshGripView();
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, new NSSelector("cameraStatusChanged"),
				"AppCameraListChanged", null);
		
		// Counted cameras come first in the order, so this page holds the total minus those on
		// earlier pages: 5 counted cameras on page 1 with 4 per page leaves 1.
		CurPageOnlineNum = cameraOnlineNum - curPage * rows * columns;
		
		if (CurPageOnlineNum > 0) {
			resumeStatus = true;
			doTaskThread();
		}
		
	}
	
	/**
	 * @Description: this method is refresh grid view
	 *@return void
	 */
	private void refreshGripView() {
		int no_in_list = curPage * rows * columns;
		int no_in_page = 0;
		synchronized (cells) {
			cells.clear();
			// Reset here because reorderCameraList only adds to the count.
			cameraOnlineNum = 0;
			List<IPCamera> curCameraList = this.reorderCameraList();
			while (no_in_page < (rows * columns)
					&& (no_in_list + no_in_page) < curCameraList.size()) {
				IPCamera camera = curCameraList.get(no_in_list + no_in_page);
				// Offline unless connected; a connected camera shows alarm unless its alarm_status
				// is ALARM_NONE.
				String status = getResources().getString(R.string.offline);
				if (camera.camera_status == CameraContants.CAMERA_STATUS.CONNECTED) {
					if (camera.alarm_status == CameraContants.CAMERA_ALARM.ALARM_NONE)
						status = getResources().getString(R.string.online);
					else
						status = getResources().getString(R.string.alarm);
				}

				Map<String, Object> cell = new HashMap<String, Object>();
				cell.put(TITLE, camera.get_host());
				cell.put("camera_status", status);
				cell.put(IMAGE, android.R.drawable.gallery_thumb);
				cell.put("camera_object", camera);
				cells.add(cell);
				no_in_page++;
			}
		}
		
		//next button
		CameraApp app = (CameraApp) VideoList.this.getApplicationContext();
		Button nextBtn = (Button)findViewById(R.id.btnNextPage);
		// Disables next once the last shown index reaches the end of cameraList.
		if ((no_in_list + no_in_page) >= app.cameraList.size()) {
			nextBtn.setEnabled(false);
		} else {
			nextBtn.setEnabled(true);
		}
		// Previous button
		Button preBtn = (Button)findViewById(R.id.btnPrePage);
		if (curPage == 0) {
			preBtn.setEnabled(false);
		} else {
			preBtn.setEnabled(true);
		}
		
		gridView.setAdapter(adapter);
		// refresh view
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
	}

	private void doTaskThread() {
		taskThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					// Comparing taskThread keeps a single loop fetching after onResume starts a
					// newer thread.
					if (resumeStatus == false || taskThread != Thread.currentThread())
						return;
					if (CurPageOnlineNum <= 0)
						return;
					
					// only the online cameras shown on this page get snapshots
					for (int i = 0; i < CurPageOnlineNum && i < cells.size(); i++) {
						final IPCamera camera;
						try {
							// The lock avoids reading while refreshGripView clears and refills the
							// list; if the list shrank after the bound check, get throws and the
							// thread ends.
							synchronized (cells) {
								camera = (IPCamera) cells.get(i)
										.get("camera_object");
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						final Bitmap bitmap = snap_shot(camera);
						
						// a failed snapshot is tried again on the next round
						if (bitmap == null){
							Log.e(VideoList.class.getSimpleName(), "doTaskThread method bitmap null");
							continue;
						}
						
						if (CurPageOnlineNum <=0) {
							Log.e("Return", "Get Picture But hava Changed Page");
							return ;
						}

						View cameraView = getCameraView(camera);
						// the grid may not be laid out yet: try again on the next round
						if (cameraView == null){
							Log.e(VideoList.class.getSimpleName(), "doTaskThread method view not ready");
							continue;
						}
						// Child 2 of the cell layout is taken as the image view. It is set through
						// post because views may only be changed on the UI thread.
						final ImageView imageView = (ImageView) ((ViewGroup) cameraView).getChildAt(2);
						imageView.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}
		});
		taskThread.start();
	}

	/**
	 * Builds the camera's snapshot.cgi URL with encoded credentials and decodes the reply into a
	 * small bitmap. It returns null on I/O failure, undecodable data, out of memory, or when the
	 * activity paused. Being synchronized on the activity, only one fetch runs at a time.
	 */
	public synchronized Bitmap snap_shot(IPCamera camera) {
		Bitmap bitmap = null;
		try {
			String snap_shot_url = "http://" + camera.host + ":" + camera.port
					+ "/snapshot.cgi?user=" + CameraSetting.encode(camera.user) + "&pwd="
					+ CameraSetting.encode(camera.pwd) + "&";
			URL url = new URL(snap_shot_url);
			URLConnection con = url.openConnection();
			// The 500 ms limit covers connecting only; no read timeout is set.
			con.setConnectTimeout(500);
			InputStream in = con.getInputStream();
			
			// Checked after connecting, which may take a while, so a page left meanwhile skips the
			// decode.
			if (!resumeStatus) {
				Log.e(VideoList.class.getSimpleName(),
						"snap_shot method return");
				in.close();
				return null;
			}
			try {
				Options opts = new Options(); 
				// Keeps one pixel in 16 per side, so 640x480 becomes 40x30, which keeps grid
				// thumbnails small in memory.
				opts.inSampleSize = 16;
				Bitmap b = BitmapFactory.decodeStream(in, null,opts);
				if (b != null) {
					bitmap = b;
				}
				in.close();
			} catch (OutOfMemoryError e) {
				in.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * @Description: this method is reorder camera list 
	 *@return List<IPCamera> 
	 */
	private List<IPCamera> reorderCameraList() {
		List<IPCamera> cameraList = new ArrayList<IPCamera>();
		CameraApp app = (CameraApp) this.getApplicationContext();
		// reorder camera to list
		Iterator<IPCamera> it = app.cameraAlarmList.iterator();
		while (it.hasNext()) {
			IPCamera tempCamera = it.next();
			cameraList.add(tempCamera);
			cameraOnlineNum++;
		}
		it = app.cameraOnlineList.iterator();
		while (it.hasNext()) {
			IPCamera tempCamera = it.next();
			cameraList.add(tempCamera);
			cameraOnlineNum++;
		}
		it = app.cameraOfflineList.iterator();
		while (it.hasNext()) {
			IPCamera tempCamera = it.next();
			cameraList.add(tempCamera);
		}

		return cameraList;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false skips the default Activity key handling and reports every key as
		// unhandled.
		return false;
	}
}
