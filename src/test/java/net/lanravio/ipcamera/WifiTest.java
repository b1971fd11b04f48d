/*
 * Drives the Wi-Fi settings of an online camera against the StubCamera: openSetting launches the
 * app, switches the camera list to edit mode and taps the row's setting view. The tests then
 * confirm dialogs and check the name=value entries logged by the device and its reboot count.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Wi-Fi settings of an online camera, from the camera list's edit mode. */
public class WifiTest extends AppTestBase {

	private CameraSetting openSetting() throws Exception {
		saveCameras(camera("Hall", device.get_port(), PWD, 0));
		launch();
		ExpandableListView elv = (ExpandableListView) screen(CameraList.class).findViewById(R.id.alarm_online_offline_list);
		waitFor("online row", () -> elv.getExpandableListAdapter().getChildrenCount(1) == 1, 10);
		click(R.id.btnEdit);
		// getChildAt counts only visible rows, so the flat position is shifted by the first
		// visible position.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// Polls because the row's view exists only after the list has been laid out.
		waitFor("edit row", () -> row(elv, flat) != null, 5);
		row(elv, flat).performClick();
		return screen(CameraSetting.class);
	}

	private static View row(ExpandableListView elv, int flat) {
		View row = elv.getChildAt(flat - elv.getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.setting);
	}

	private void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void searchAndJoinNetworkThenReboot() throws Exception {
		CameraSetting setting = openSetting();
		click(R.id.wifi_search);
		ListView nets = (ListView) setting.findViewById(R.id.netListView);
		// The device's wifi_scan.cgi reports three networks, HomeNet first.
		waitFor("networks shown", () -> nets.getChildCount() == 3, 30);
		assertEquals("HomeNet", ((TextView) nets.getChildAt(0).findViewById(R.id.net_item)).getText().toString());
		nets.performItemClick(nets.getChildAt(0), 0, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edtInput)).setText("pass 1&2");
		confirm();
		// set_params.cgi counts a reboot=1 only after it has written its reply.
		waitFor("reboot", () -> device.get_reboot_count() == 1, 10);
		List<String> sent = device.get_set_params();
		assertTrue(sent.toString(), sent.containsAll(List.of("wifi=1", "wifi_ssid=HomeNet", "wifi_type=0", "wifi_auth=4",
				"wifi_encrypt=3", "wifi_wpapsk=pass 1&2")));
		screen(CameraList.class);
	}

	@Test
	public void apModeAfterConfirmThenReboot() throws Exception {
		openSetting();
		click(R.id.set_ap);
		confirm();
		waitFor("reboot", () -> device.get_reboot_count() == 1, 10);
		List<String> sent = device.get_set_params();
		// Apart from wifi=2 and ap_ip, these values match the device's defaults, which the app
		// read back.
		assertTrue(sent.toString(), sent.containsAll(List.of("wifi=2", "ap_ssid=stubcam_ap", "ap_safe=1", "ap_wpapsk=12345678",
				"ap_ip=192.168.1.1", "dhcpd_start_ip=192.168.1.100", "dhcpd_end_ip=192.168.1.200")));
	}
}
