package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.lanravio.ipcamera.IPCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lanravio.ipcamera.core.CameraContants.CAMERA_ERROR;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

import org.junit.Test;

public class ConnectTest extends AppTestBase {
	private final List<Object> errors = new CopyOnWriteArrayList<Object>();

	public void statusChanged(NSNotification note) {
		if (note.userInfo().get("camera_status") == CAMERA_STATUS.DISCONNECTED) {
			errors.add(note.userInfo().get("error"));
		}
	}

	private IPCamera preview(String pwd) {
		PropertyFormTest.manualForm(this, "127.0.0.1", "" + device.get_port(), USER, pwd);
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("statusChanged"),
				"IPCamera_Camera_Status_Changed_Notification", null);
		click(R.id.btnPreview);
		screen(CameraVideo.class);
		return app().cameraTempList.peek();
	}

	@Test
	public void loginShowsStreamInfosOnStreamButtons() {
		IPCamera camera = preview(PWD);
		CameraVideo video = screen(CameraVideo.class);
		RadioButton four = (RadioButton) video.findViewById(R.id.radioFour);
		waitFor("stream buttons", () -> shown(video.findViewById(R.id.radioGroup)) && four.getText().length() > 0, 10);
		assertEquals(CAMERA_STATUS.CONNECTED, camera.camera_status);
		assertEquals("1/640*480/MJPEG/10fps/1024kbs", ((RadioButton) video.findViewById(R.id.radioOne)).getText().toString());
		assertEquals("2/320*240/H264/10fps/512kbs", ((RadioButton) video.findViewById(R.id.radioTwo)).getText().toString());
		assertEquals(camera.stream_three_info, ((RadioButton) video.findViewById(R.id.radioThree)).getText().toString());
		assertEquals("4/320*240/MJPEG/10fps/256kbs", four.getText().toString());
	}

	@Test
	public void reconnectsWhenDeviceComesBack() throws Exception {
		device.stop();
		IPCamera camera = preview(PWD);
		waitFor("attempt given up", () -> !errors.isEmpty(), 15);
		assertEquals(CAMERA_ERROR.SOCKET_ERROR, errors.get(0));
		device.start();
		waitFor("reconnect", () -> camera.camera_status == CAMERA_STATUS.CONNECTED, 20);
	}

	@Test
	public void wrongPasswordEndsDisconnectedBadAuth() {
		IPCamera camera = preview("wrong");
		waitFor("refused", () -> !errors.isEmpty(), 10);
		assertEquals(CAMERA_ERROR.DEVICE_BAD_AUTH, errors.get(0));
		assertFalse(device.get_last_login_ok());
		assertTrue(camera.camera_status != CAMERA_STATUS.CONNECTED);
	}
}
