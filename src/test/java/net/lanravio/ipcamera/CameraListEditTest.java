package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanravio.ipcamera.IPCamera;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CameraListEditTest extends AppTestBase {
	private CameraApp app;
	private CameraActivityGroup group;
	private CameraList list;

	@Before
	public void setUp() throws Exception {
		// Two cameras the user saved, on a loopback port where nothing listens: they stay Offline.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		saveCameras(camera("door", port, "", 2).replace("id=\"\"", "id=\"AAA-1\""),
				camera("yard", port, "", 0).replace("id=\"\"", "id=\"BBB-2\""));
		app = app();
		launch();
		group = (CameraActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		list = screen(CameraList.class);
		list.findViewById(R.id.btnEdit).performClick();
	}

	/** The row of the offline camera "door" in edit mode, laid out in the list. */
	private View doorRow() {
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.alarm_online_offline_list);
		elv.requestLayout();
		elv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		elv.layout(0, 0, 480, 800);
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		View row = elv.getChildAt(flat - elv.getFirstVisiblePosition());
		assertEquals("door", ((TextView) row.findViewById(R.id.ip)).getText().toString());
		return row;
	}

	@Test
	public void deleteRemovesCameraAndSavesConfig() throws Exception {
		doorRow().findViewById(R.id.delete).performClick();

		assertEquals(1, app.cameraList.size());
		assertEquals("yard", app.cameraList.get(0).get_name());
		List<IPCamera> saved = CameraApp.readConfig(app.openFileInput("config.txt"));
		assertEquals(1, saved.size());
		assertEquals("BBB-2", saved.get(0).get_identity());
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.alarm_online_offline_list);
		assertEquals(1, elv.getExpandableListAdapter().getChildrenCount(2));
	}

	@Test
	public void editOpensPropertyForm() {
		doorRow().findViewById(R.id.edit).performClick();

		Activity form = group.getLocalActivityManager().getCurrentActivity();
		assertTrue(form instanceof CameraProperty);
		assertEquals("127.0.0.1", ((TextView) form.findViewById(R.id.host)).getText().toString());
		// from the camera list every field can be changed: access and model rows shown, the camera's chosen
		assertNotNull(((TextView) form.findViewById(R.id.host)).getKeyListener());
		assertNotNull(((TextView) form.findViewById(R.id.port)).getKeyListener());
		assertTrue(shown(form.findViewById(R.id.modelView)) && shown(form.findViewById(R.id.portView)));
		assertFalse(form.findViewById(R.id.rc2409h).isEnabled());
		assertTrue(form.findViewById(R.id.rc9264).isEnabled());
		assertFalse(form.findViewById(R.id.b1).isEnabled());
	}

	@Test
	public void settingOnOfflineCameraToasts() {
		doorRow().findViewById(R.id.setting).performClick();

		assertEquals("Disconnect Status", ShadowToast.getTextOfLatestToast());
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CameraList);
	}

	@Test
	public void accessButtonsSelectOneAndSetPort() {
		doorRow().findViewById(R.id.edit).performClick();
		Activity form = group.getLocalActivityManager().getCurrentActivity();
		TextView port = (TextView) form.findViewById(R.id.port);
		View b1 = form.findViewById(R.id.b1), b2 = form.findViewById(R.id.b2), b3 = form.findViewById(R.id.b3);

		b2.performClick();
		assertEquals("808", port.getText().toString());
		assertFalse(b2.isEnabled());
		assertTrue(b1.isEnabled() && b3.isEnabled());
		assertNotEquals(((TextView) b1).getCurrentTextColor(), ((TextView) b2).getCurrentTextColor());

		b3.performClick();
		assertEquals("80", port.getText().toString());
		assertFalse(b3.isEnabled());
		assertTrue(b1.isEnabled() && b2.isEnabled());
	}
}
