/*
 * Saves a previewed camera and checks the list, the written config file, the buffer-time check,
 * and replacement of an existing camera. `save` runs the manual form from `PropertyFormTest`,
 * previews, and presses Save on the video screen. It then sets the name and buffer time on the
 * user-property form and presses Save again. It waits for a connection only when the preview
 * points at the stub device's port.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanravio.ipcamera.IPCamera;

import java.net.ServerSocket;
import java.util.List;

import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SaveCameraTest extends AppTestBase {

	/** Preview of host:port, Save, then name and buffer time; returns the user property screen. */
	private CameraUserProperty save(String host, int port, String name, String bufferTime) {
		// Opens the manual form with the test's user and password and the given host and port.
		PropertyFormTest.manualForm(this, host, "" + port, USER, PWD);
		click(R.id.btnPreview);
		screen(CameraVideo.class);
		IPCamera camera = app().cameraTempList.peek();
		// A preview at any other port never connects, so waiting there would only time out.
		if (port == device.get_port()) {
			waitFor("connected", () -> camera.camera_status == CAMERA_STATUS.CONNECTED, 10);
		}
		click(R.id.btnSave);
		CameraUserProperty form = screen(CameraUserProperty.class);
		// The name field starts out holding the host.
		assertEquals(host, ((EditText) form.findViewById(R.id.name)).getText().toString());
		((EditText) form.findViewById(R.id.name)).setText(name);
		((EditText) form.findViewById(R.id.audioBufferTime)).setText(bufferTime);
		click(R.id.btnSave);
		return form;
	}

	@Test
	public void savedPreviewIsListedWrittenAndReadBack() throws Exception {
		// Saving must move the camera from the temporary list to the camera list.
		save("127.0.0.1", device.get_port(), "Porch", "0");
		screen(CameraList.class);
		assertEquals(1, app().cameraList.size());
		assertTrue(app().cameraTempList.isEmpty());
		// `config.txt` is read back through `CameraApp.readConfig`, so the saved fields survive a
		// write and a parse.
		List<IPCamera> saved = CameraApp.readConfig(app().openFileInput("config.txt"));
		IPCamera read = saved.get(0);
		assertEquals("Porch 127.0.0.1:" + device.get_port() + " admin secret 0 100 STUB0001",
				read.name + " " + read.host + ":" + read.port + " " + read.user + " " + read.pwd + " " + read.model + " "
						+ read.audio_buffer_time + " " + read.identity);
	}

	@Test
	public void bufferTimeOutOfRangeToasts() {
		// The buffer time must stay within 0 to 10000. The cases tried are 10001, just above; -1,
		// just below; and an empty field. Each gives the same toast.
		CameraUserProperty form = save("127.0.0.1", device.get_port(), "Porch", "10001");
		assertEquals("Invalid Value,The Buffertime Range Is 0-10000", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.audioBufferTime)).setText("-1");
		click(R.id.btnSave);
		assertEquals("Invalid Value,The Buffertime Range Is 0-10000", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.audioBufferTime)).setText("");
		click(R.id.btnSave);
		assertEquals("Invalid Value,The Buffertime Range Is 0-10000", ShadowToast.getTextOfLatestToast());
		// After all three refusals the form is still shown and nothing was saved.
		assertTrue(screen() == form && app().cameraList.isEmpty());
	}

	@Test
	public void saveReplacesCameraWithSameIdentityOrHost() throws Exception {
		// Saves a camera whose `id` attribute is already STUB0001 instead of empty.
		saveCameras(camera("Hall", device.get_port(), PWD, 0).replace("id=\"\"", "id=\"STUB0001\""));
		IPCamera hall = app().cameraList.get(0);
		// the preview at another host name gets the device's identity when it logs in
		save("localhost", device.get_port(), "Porch", "100");
		// The list keeps one camera under the new name, and the replaced camera has been stopped
		// (`IDLE`).
		assertEquals("Porch", app().cameraList.get(0).name);
		assertEquals(CAMERA_STATUS.IDLE, hall.camera_status);
		// never connected, a preview with no identity replaces the camera with its host
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		save("localhost", closed.getLocalPort(), "Gate", "100");
		// Still one camera: Gate replaced the earlier camera at the same host.
		assertEquals(1, app().cameraList.size());
		assertEquals("Gate", app().cameraList.get(0).name);
	}
}
