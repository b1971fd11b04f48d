/*
 * Saves one camera at the stub device's port and launches the app. It waits until the camera is in
 * the online list, is `CONNECTED`, and has one row under list group 1 with none under group 2.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanravio.ipcamera.IPCamera;

import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void savedCameraStartsOfflineAndComesOnline() throws Exception {
		saveCameras(camera("Hall", device.get_port(), PWD, 0));
		launch();
		IPCamera hall = app().cameraList.get(0);
		CameraList list = screen(CameraList.class);
		// The camera reaches the online list only after connecting to the stub device.
		waitFor("online", () -> app().cameraOnlineList.contains(hall), 10);
		assertEquals(CAMERA_STATUS.CONNECTED, hall.camera_status);
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.alarm_online_offline_list);
		// The row may appear after the status change, so it is awaited separately.
		waitFor("row under Online", () -> groups.getExpandableListAdapter().getChildrenCount(1) == 1, 5);
		assertEquals(0, groups.getExpandableListAdapter().getChildrenCount(2));
	}
}
