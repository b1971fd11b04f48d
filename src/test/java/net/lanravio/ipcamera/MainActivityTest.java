/*
 * Starts the app the way a launcher does and checks the screens nested inside one another. The
 * launch intent comes from the package manager, so the manifest chooses the activity. That
 * activity's first tab must hold a `CameraActivityGroup`, and that group's current activity must
 * be the `CameraList`. The list's window must sit under the main decor view, and all four tab
 * buttons must be visible.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensCameraListInFirstTab() throws Exception {
		// As a phone does: the launcher intent of the package, resolved through the manifest.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.lanravio.ipcamera");
		// The class named by the launch intent must be `MainActivity` or a subclass; otherwise
		// `asSubclass` throws and the test fails.
		Class<? extends MainActivity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(cls, launch).setup().get();

		assertEquals("cameraListTab", main.getTabHost().getCurrentTabTag());
		// Two levels of `LocalActivityManager`: the main tab host holds the group, and the group
		// holds the list.
		ActivityGroup group = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(group instanceof CameraActivityGroup);
		android.app.Activity list = group.getLocalActivityManager().getCurrentActivity();
		assertTrue(list instanceof CameraList);
		assertEquals(group, list.getParent());

		// The list's window is shown inside the main screen's.
		assertEquals(main.getWindow().getDecorView(), list.getWindow().getDecorView().getRootView());
		// The four tab buttons must all be shown, not only present.
		for (int id : new int[] { R.id.cameraListBtn, R.id.videoListBtn, R.id.instructionBtn, R.id.fileListBtn }) {
			View btn = main.findViewById(id);
			assertTrue(btn.isShown());
		}
	}
}
