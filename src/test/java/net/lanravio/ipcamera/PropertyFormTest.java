/*
 * Tests the manual camera form reached from camera list, add, search, then Manual. The static
 * `manualForm` is also used by `SaveCameraTest`. It takes the running test so it can call that
 * test's `launch`, `click` and `screen`. It checks that each of the four fields starts empty and
 * fills them in order. The tests then press Preview and check either the temporary camera it makes
 * or the toast for each bad field.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lanravio.ipcamera.IPCamera;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PropertyFormTest extends AppTestBase {

	/** Camera list -> add -> search -> Manual: the empty form, filled with host, port, user, password. */
	static CameraProperty manualForm(AppTestBase t, String... values) {
		// Points the search at the loopback address before the app starts it.
		System.setProperty("ipcamera.search.address", "127.0.0.1");
		t.launch();
		t.click(R.id.btnAddNew);
		t.screen(CameraSearch.class);
		// The search shows a progress dialog. Manual is pressed only after that dialog hides.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("search ended", () -> !progress.isShowing(), 10);
		t.click(R.id.btnManual);
		CameraProperty form = t.screen(CameraProperty.class);
		// `values` must hold at least four entries, in the order host, port, user, password.
		int[] ids = { R.id.host, R.id.port, R.id.user, R.id.password };
		for (int i = 0; i < ids.length; i++) {
			EditText field = (EditText) form.findViewById(ids[i]);
			assertEquals("", field.getText().toString());
			field.setText(values[i]);
		}
		return form;
	}

	@Test
	public void previewOpensVideoOfTempCamera() {
		CameraProperty form = manualForm(this, "127.0.0.1", "" + device.get_port(), USER, PWD);
		// A manually opened form shows the model and port rows, unlike one filled from a search
		// result.
		assertTrue(shown(form.findViewById(R.id.modelView)) && shown(form.findViewById(R.id.portView)));
		click(R.id.rc2409h);
		click(R.id.btnPreview);
		CameraVideo video = screen(CameraVideo.class);
		// Preview places the camera at the head of `cameraTempList`; `peek` reads it without
		// removing it.
		IPCamera camera = app().cameraTempList.peek();
		// After `rc2409h` is chosen, the temporary camera's model must be 2.
		assertEquals("127.0.0.1:" + device.get_port() + " " + USER + " " + PWD + " 2",
				camera.host + ":" + camera.port + " " + camera.user + " " + camera.pwd + " " + camera.model);
		assertTrue(shown(video.findViewById(R.id.btnSave)));
	}

	@Test
	public void previewChecksFields() {
		String range = "Invalid Value,The Port Range Is 0-65536";
		// Each case holds host, port, user and the expected toast. An empty field gives "Invalid
		// Setting". A port that is not a number, or is outside the range (65537 or -1), gives the
		// range message.
		String[][] cases = { { "", "80", USER, "Invalid Setting" }, { "127.0.0.1", "", USER, "Invalid Setting" },
				{ "127.0.0.1", "80", "", "Invalid Setting" }, { "127.0.0.1", "x80", USER, range },
				{ "127.0.0.1", "65537", USER, range }, { "127.0.0.1", "-1", USER, range } };
		CameraProperty form = manualForm(this, "", "", "", "");
		// The form is reused: only host, port and user change between cases, and the password
		// stays empty.
		for (String[] c : cases) {
			for (int i = 0; i < 3; i++) {
				((EditText) form.findViewById(new int[] { R.id.host, R.id.port, R.id.user }[i])).setText(c[i]);
			}
			click(R.id.btnPreview);
			// The first argument names the failing inputs, for example ",80,admin", when an
			// assertion fails.
			assertEquals(c[0] + "," + c[1] + "," + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// Every case must be refused: the form stays on screen and no temporary camera is made.
		assertTrue(screen() == form && app().cameraTempList.isEmpty());
	}
}
