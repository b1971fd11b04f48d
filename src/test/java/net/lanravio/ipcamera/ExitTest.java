/*
 * Checks both ways out of the app: the back key with its confirm dialog, and the Exit menu item.
 * `onlineCamera` saves and launches one camera and waits until it is `CONNECTED`. `exitOf` runs an
 * action under a temporary `SecurityManager` that records any `System.exit` status and refuses the
 * exit, so the test JVM keeps running and can then check that the cameras were stopped and the
 * lists cleared.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;

import com.lanravio.ipcamera.IPCamera;

import java.security.Permission;

import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends AppTestBase {

	/** Runs the action with System.exit refused; the status it asked for, or null. */
	private static Integer exitOf(Runnable action) {
		// A one-element array lets the anonymous manager write the status that the method returns.
		final Integer[] status = { null };
		SecurityManager old = System.getSecurityManager();
		// The empty `checkPermission` lets every other check pass, including putting back the old
		// manager. Only `checkExit` refuses.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing here stops `System.exit` from ending the JVM. The exception is caught
				// just below and ignored.
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
		} finally {
			// The previous manager is put back whether or not the action threw.
			System.setSecurityManager(old);
		}
		// Null means the action never called `System.exit`.
		return status[0];
	}

	private IPCamera onlineCamera() throws Exception {
		saveCameras(camera("Hall", device.get_port(), PWD, 0));
		launch();
		IPCamera hall = app().cameraList.get(0);
		waitFor("online", () -> hall.camera_status == CAMERA_STATUS.CONNECTED, 10);
		return hall;
	}

	private AlertDialog back() {
		// A back key sent to the main activity must open a confirm dialog, which is returned
		// showing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		return confirm;
	}

	@Test
	public void backAsksThenOkStopsCamerasAndExits() throws Exception {
		IPCamera hall = onlineCamera();
		// The negative button cancels: the activity keeps running and the camera stays connected.
		back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		assertEquals(CAMERA_STATUS.CONNECTED, hall.camera_status);
		AlertDialog confirm = back();
		// The positive button must ask for exit status 0 after the camera is stopped (`IDLE`) and
		// the camera lists are emptied.
		assertEquals(Integer.valueOf(0), exitOf(() -> {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}));
		assertEquals(CAMERA_STATUS.IDLE, hall.camera_status);
		assertTrue(app().cameraList.isEmpty() && app().cameraOfflineList.isEmpty());
	}

	@Test
	public void menuExitStopsCamerasAndExitsAtOnce() throws Exception {
		IPCamera hall = onlineCamera();
		main.openOptionsMenu();
		idle();
		Menu menu = shadowOf((Activity) main).getOptionsMenu();
		assertEquals("Exit", menu.getItem(0).getTitle());
		// Item 0, titled "Exit", exits with status 0 at once, with no confirm dialog.
		assertEquals(Integer.valueOf(0), exitOf(() -> menu.performIdentifierAction(menu.getItem(0).getItemId(), 0)));
		assertEquals(CAMERA_STATUS.IDLE, hall.camera_status);
		assertTrue(app().cameraList.isEmpty());
	}
}
