/*
 * Tests the add-camera search against the stub device. The `@Before` method sets the loopback
 * search address for each test. `search` requires the search's progress dialog to be showing
 * first, waits until it hides, and returns the result list. A found camera must open a form
 * already filled with host and port and partly locked. An empty result toasts, and Refresh
 * searches again.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubcamera.StubCamera;

public class SearchTest extends AppTestBase {

	@Before
	public void searchHere() {
		// Set before each test, ahead of the app's first search.
		System.setProperty("ipcamera.search.address", "127.0.0.1");
	}

	/**
	 * Must be called while the progress dialog of a search is still showing.
	 */
	private ListView search() {
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor("search ended", () -> !progress.isShowing(), 10);
		return (ListView) screen(CameraSearch.class).findViewById(R.id.cameraListView);
	}

	@Test
	public void foundCameraOpensFilledForm() throws Exception {
		// The default stub device is replaced by one made with other constructor values before the
		// app starts.
		device.stop();
		device = new StubCamera(0, "STUB0001", USER, PWD, 2);
		device.start();
		launch();
		click(R.id.btnAddNew);
		screen(CameraSearch.class);
		ListView found = search();
		assertEquals(1, found.getAdapter().getCount());
		// Each result item is a `Map` whose "cur_ip" entry holds the found address.
		assertEquals("127.0.0.1", ((Map<?, ?>) found.getAdapter().getItem(0)).get("cur_ip"));
		// Tapping the result must open the property form filled from the search.
		found.performItemClick(null, 0, 0);
		idle();
		CameraProperty form = screen(CameraProperty.class);
		assertEquals("127.0.0.1", ((TextView) form.findViewById(R.id.host)).getText().toString());
		assertEquals("" + device.get_port(), ((TextView) form.findViewById(R.id.port)).getText().toString());
		// the search gave host, port and model: host and port read-only, access and model rows hidden
		assertNull(((TextView) form.findViewById(R.id.host)).getKeyListener());
		assertNull(((TextView) form.findViewById(R.id.port)).getKeyListener());
		assertFalse(shown(form.findViewById(R.id.modelView)));
		assertFalse(shown(form.findViewById(R.id.portView)));
		// In this state `rc2409h` is disabled and `rc9264` is enabled.
		assertFalse(form.findViewById(R.id.rc2409h).isEnabled());
		assertTrue(form.findViewById(R.id.rc9264).isEnabled());
	}

	@Test
	public void noneFoundToastsThenRefreshAndReturn() throws Exception {
		// With the device stopped, the first search finds nothing and asks the user to try again.
		device.stop();
		launch();
		click(R.id.btnAddNew);
		screen(CameraSearch.class);
		assertEquals(0, search().getAdapter().getCount());
		assertEquals("Please Try Again.", ShadowToast.getTextOfLatestToast());
		device.start();
		// Refresh runs a new search, which now finds the restarted device.
		click(R.id.btnRefresh);
		assertEquals(1, search().getAdapter().getCount());
		// Return leads back to the camera list.
		click(R.id.btnReturn);
		screen(CameraList.class);
	}
}
