/*
 * Tests the camera list taps, the video list, the instruction and file list tabs, and the two
 * other access types on the property form. `closedPort` gives ports where nothing listens, so
 * `startWithOnlineAnd` can save one camera that connects and any number that stay offline.
 * `refreshThreads` inspects live thread stacks to count the video list's snapshot threads.
 * `previewThrough` fills the manual form using a chosen access button and presses Preview.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;

import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubcamera.StubCamera;

/** The camera list's taps, the video list, instruction and file list tabs, E-domain and DDNS access. */
public class TabsTest extends AppTestBase {

	/**
	 * Binding port 0 takes a free port, and closing it leaves that port with no listener, so a
	 * camera there cannot connect.
	 */
	private int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/**
	 * Hall uses the stub device's port. Each of the `offline` extra cameras gets its own closed
	 * port. Launch then waits until exactly one camera is online.
	 */
	private void startWithOnlineAnd(int offline) throws Exception {
		String[] cameras = new String[1 + offline];
		cameras[0] = camera("Hall", device.get_port(), PWD, 0);
		for (int i = 1; i <= offline; i++) {
			cameras[i] = camera("Off" + i, closedPort(), PWD, 0);
		}
		saveCameras(cameras);
		launch();
		waitFor("online", () -> app().cameraOnlineList.size() == 1, 10);
	}

	@Test
	public void cameraListTapOpensVideoOfOnlineAndToastsOffline() throws Exception {
		startWithOnlineAnd(1);
		ExpandableListView groups = (ExpandableListView) screen(CameraList.class).findViewById(R.id.alarm_online_offline_list);
		waitFor("rows", () -> groups.getExpandableListAdapter().getChildrenCount(1) == 1, 5);
		// Group 2 child 0 is the offline camera: tapping it only toasts. Tapping group 1 child 0
		// opens the video screen.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		assertEquals("Disconnect Status", ShadowToast.getTextOfLatestToast());
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		idle();
		assertTrue(shown(screen(CameraVideo.class).findViewById(R.id.btnReturn)));
	}

	@Test
	public void videoListPagesCamerasWithThumbnails() throws Exception {
		// Five cameras in all, but the first page holds four, so the second page holds the one
		// left.
		startWithOnlineAnd(4);
		main.findViewById(R.id.videoListBtn).performClick();
		VideoList page = screen(VideoList.class);
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		assertEquals(4, grid.getAdapter().getCount());
		// the first cell: the online camera with its snapshot (a status change in between redraws the page)
		waitFor("online camera's thumbnail", () -> grid.getChildCount() > 0
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.iv)).getDrawable().getIntrinsicWidth() == 40
				&& ((TextView) grid.getChildAt(0).findViewById(R.id.camera_status)).getText().toString().equals("Online"), 10);
		// The first cell is the online camera at the loopback address; the next cell is offline.
		assertEquals("127.0.0.1", ((TextView) grid.getChildAt(0).findViewById(R.id.ip)).getText().toString());
		assertEquals("Offline", ((TextView) grid.getChildAt(1).findViewById(R.id.camera_status)).getText().toString());

		// An offline cell only toasts.
		grid.performItemClick(null, 1, 0);
		assertEquals("Camera Status Isn't Connected", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.btnNextPage).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		// On the last page the Next button is disabled.
		assertFalse(page.findViewById(R.id.btnNextPage).isEnabled());
		// Back on the first page, tapping the online cell opens its video.
		page.findViewById(R.id.btnPrePage).performClick();
		grid.performItemClick(null, 0, 0);
		idle();
		// opened from the video list: no Return button
		assertFalse(shown(screen(CameraVideo.class).findViewById(R.id.btnReturn)));
	}

	/** Live snapshot threads of the video list. */
	private static long refreshThreads() {
		// Counts the threads whose stack holds a `run` frame of a class nested in `VideoList` (a
		// name starting with "VideoList$").
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(VideoList.class.getName() + "$") && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void videoListThumbnailsGoOnPastAFailedSnapshotWithOneThread() throws Exception {
		// A second stub device with its own free port, so two cameras can be online.
		StubCamera other = new StubCamera(0, "STUB0002", USER, PWD, 0);
		other.start();
		try {
			saveCameras(camera("Hall", device.get_port(), PWD, 0), camera("Gate", other.get_port(), PWD, 0));
			launch();
			waitFor("both online", () -> app().cameraOnlineList.size() == 2, 10);
			// the first camera on the page stays Online but its snapshots fail
			(app().cameraOnlineList.peek().port == device.get_port() ? device : other).stop();
			main.findViewById(R.id.videoListBtn).performClick();
			GridView grid = (GridView) screen(VideoList.class).findViewById(R.id.gridView);
			// The second cell must still get its image, so a failed snapshot does not stop the
			// thread from going on to the next camera.
			waitFor("second thumbnail", () -> grid.getChildCount() > 1
					&& ((ImageView) grid.getChildAt(1).findViewById(R.id.iv)).getDrawable().getIntrinsicWidth() == 40, 10);
			// each status change pauses and resumes the page: the older thread ends
			for (int i = 0; i < 3; i++) {
				// Each list-changed notice is followed by `idle()` so the page handles it before
				// the next notice.
				NSNotificationCenter.defaultCenter().postNotification(CameraApp.AppCameraListChanged, null);
				idle();
			}
			// After three restarts exactly one snapshot thread remains alive.
			waitFor("one thread", () -> refreshThreads() == 1, 5);
			main.findViewById(R.id.cameraListBtn).performClick();
			// Leaving for the camera list tab must end the last snapshot thread.
			waitFor("no thread", () -> refreshThreads() == 0, 5);
		} finally {
			// The second device is stopped even if the test fails.
			other.stop();
		}
	}

	@Test
	public void instructionTabShowsDetailAndComesBack() throws Exception {
		// The version button leads to the detail screen, and the instruction tab button brings
		// back the instruction screen.
		launch();
		main.findViewById(R.id.instructionBtn).performClick();
		screen(Instruction.class).findViewById(R.id.versionBtn).performClick();
		screen(IpCameraDetail.class);
		main.findViewById(R.id.instructionBtn).performClick();
		screen(Instruction.class);
	}

	@Test
	public void fileListOpensAndDeletesRecordings() throws Exception {
		// Empty files with timestamp-like names are created in the video and photo folders.
		// Missing parent folders are made first.
		File video = new File(FileList.VIDEO_ROOT, "20261217120000.mov");
		File photo = new File(FileList.PHOTO_ROOT, "20261217120001.jpg");
		video.getParentFile().mkdirs();
		photo.getParentFile().mkdirs();
		new FileOutputStream(video).close();
		new FileOutputStream(photo).close();
		try {
			launch();
			main.findViewById(R.id.fileListBtn).performClick();
			FileList files = screen(FileList.class);
			ListView list = (ListView) files.findViewById(R.id.fileList);
			list.performItemClick(null, 0, 0);
			// Tapping a video starts `PlayerVideo` with the file's path as the "path" extra.
			Intent play = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(PlayerVideo.class.getName(), play.getComponent().getClassName());
			assertEquals(video.getPath(), play.getStringExtra("path"));

			files.findViewById(R.id.photo_file).performClick();
			list.performItemClick(null, 0, 0);
			Intent view = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals("image/*", view.getType());
			AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
			// Long press followed by the dialog's positive button deletes the file and empties the
			// list.
			longPress.onItemLongClick(list, null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(photo.exists());
			assertEquals(0, list.getAdapter().getCount());
			// a missing folder empties the list
			File away = new File(photo.getParentFile().getPath() + ".away");
			// Renaming the photo folder makes it missing while the tabs are switched. It is
			// renamed back before the assertion so the `finally` block can delete the files.
			assertTrue(photo.getParentFile().renameTo(away));
			files.findViewById(R.id.video_file).performClick();
			files.findViewById(R.id.photo_file).performClick();
			away.renameTo(photo.getParentFile());
			assertEquals(null, list.getAdapter());
		} finally {
			// Removes the files whichever way the test ends.
			video.delete();
			photo.delete();
		}
	}

	/** The property form from the camera list's add button, Manual. */
	private void previewThrough(int accessButton, String host, String port) {
		// The access button, pressed before the fields are filled, picks how the host field is
		// read.
		launch();
		click(R.id.btnAddNew);
		screen(CameraSearch.class);
		waitFor("search ended", () -> !ShadowDialog.getLatestDialog().isShowing(), 10);
		click(R.id.btnManual);
		CameraProperty form = screen(CameraProperty.class);
		form.findViewById(accessButton).performClick();
		((EditText) form.findViewById(R.id.host)).setText(host);
		((EditText) form.findViewById(R.id.port)).setText(port);
		((EditText) form.findViewById(R.id.user)).setText(USER);
		((EditText) form.findViewById(R.id.password)).setText(PWD);
		click(R.id.btnPreview);
	}

	@Test
	public void eDomainAccessLooksUpIpAndPort() throws Exception {
		// With `b2` and a host name, the device must see a successful login.
		previewThrough(R.id.b2, "http://stub0001.easyn.example", "" + device.get_port());
		screen(CameraVideo.class);
		waitFor("logged in", () -> Boolean.TRUE.equals(device.get_last_login_ok()), 10);
	}

	@Test
	public void eDomainErrorReplyLeavesTheCameraTryingAgain() throws Exception {
		// An unknown name leaves the temporary camera in `CONNECTING`.
		previewThrough(R.id.b2, "http://nosuch.easyn.example", "" + device.get_port());
		screen(CameraVideo.class);
		waitFor("connecting", () -> app().cameraTempList.peek().camera_status == CAMERA_STATUS.CONNECTING, 5);
	}

	@Test
	public void ddnsAccessFollowsLocation() throws Exception {
		// With `b3`, the host field carries the device's port and the port field says 80. The
		// login must still reach the stub device.
		previewThrough(R.id.b3, "mycam.ddns.test:" + device.get_port(), "80");
		screen(CameraVideo.class);
		waitFor("logged in", () -> Boolean.TRUE.equals(device.get_last_login_ok()), 10);
	}
}
