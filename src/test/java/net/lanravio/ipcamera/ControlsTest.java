/*
 * Drives the video screen of one saved camera against the stub `device` and checks what that
 * device records. `openVideo` saves and launches a camera, waits for its row in list group 1 and
 * taps it, then waits until the video image has a width. Each test starts with `openVideo`.
 * Touches, clicks, spinner picks and dialog entries then act on that screen. `expectPtz` waits
 * until the device's last recorded PTZ command and value match. `expectParams` waits until every
 * named parameter holds its value.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravio.ipcamera.IPCamera;

import java.lang.reflect.Field;
import java.util.List;

import net.lanravio.ipcamera.core.CameraContants.PTZ_COMMAND;
import net.lanravio.ipcamera.utils.SoundPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The controls on the video screen of a saved camera that came Online. */
public class ControlsTest extends AppTestBase {
	/**
	 * The first entry of the app's camera list after launch, the single camera saved by
	 * `openVideo`.
	 */
	private IPCamera cam;
	/**
	 * The `CameraVideo` screen that tapping the camera's row opened; tests look up its views by
	 * id.
	 */
	private CameraVideo video;

	private void openVideo() throws Exception {
		saveCameras(camera("Hall", device.get_port(), PWD, 0));
		launch();
		cam = app().cameraList.get(0);
		ExpandableListView elv = (ExpandableListView) screen(CameraList.class).findViewById(R.id.alarm_online_offline_list);
		// The tap below needs a child row under group 1, so wait until that group has exactly one.
		waitFor("online row", () -> elv.getExpandableListAdapter().getChildrenCount(1) == 1, 10);
		// `performItemClick` takes a flat list position, so the packed group/child position (1, 0)
		// is converted first.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		video = screen(CameraVideo.class);
		// A width above zero means the video view has been measured and laid out before any touch
		// or click reaches it.
		waitFor("laid out", () -> video.findViewById(R.id.image).getWidth() > 0, 5);
	}

	/** A finger swept across the video, as the phone delivers it to the top activity. */
	private void fling(int dx, int dy, PTZ_COMMAND expected) {
		// Down, move and up share one down time and are 10 ms apart, with the move at the
		// midpoint. For example, `fling(-150, 0, ...)` goes from (160, 180) through (85, 180) to
		// (10, 180).
		long t = SystemClock.uptimeMillis();
		float x = 160, y = 180;
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Each swipe must leave the expected command with value 40 as the device's last PTZ entry.
		expectPtz(expected, 40);
	}

	/**
	 * `idle()` first lets posted main-thread work run. The wait then checks only the last recorded
	 * entry, where [0] is the command ordinal and [1] the value, so an earlier matching command
	 * does not count.
	 */
	private void expectPtz(PTZ_COMMAND cmd, int value) {
		idle();
		waitFor("ptz " + cmd, () -> {
			List<int[]> l = device.get_ptz_commands();
			return !l.isEmpty() && l.get(l.size() - 1)[0] == cmd.ordinal() && l.get(l.size() - 1)[1] == value;
		}, 5);
	}

	/**
	 * Each argument is "name=value". The wait passes only once all names hold their values at the
	 * same time. A name the device lacks gives null, which never equals the value, so the wait
	 * goes on.
	 */
	private void expectParams(String... values) {
		waitFor("set " + String.join("&", values), () -> {
			for (String v : values) {
				if (!v.split("=")[1].equals(device.get_param(v.split("=")[0]))) {
					return false;
				}
			}
			return true;
		}, 5);
	}

	@Test
	public void flingsPanAndTilt() throws Exception {
		openVideo();
		fling(-150, 0, PTZ_COMMAND.P_LEFT);
		fling(150, 0, PTZ_COMMAND.P_RIGHT);
		// An upward swipe (negative dy) is expected to give `T_DOWN`, and a downward one `T_UP`.
		fling(0, -150, PTZ_COMMAND.T_DOWN);
		fling(0, 150, PTZ_COMMAND.T_UP);
		// Four swipes must give exactly four commands, so no gesture may send an extra command.
		assertEquals(4, device.get_ptz_commands().size());
	}

	@Test
	public void patrolAndMusicToggles() throws Exception {
		openVideo();
		// Each row holds a button id, the expected command ordinal and its value. Each button is
		// pressed twice: the patrols start and then stop, and the music button sends `ALARM_IOOUT`
		// with 1 and then 0.
		int[][] steps = { { R.id.btnVerPatrol, PTZ_COMMAND.T_PATROL.ordinal(), 0 }, { R.id.btnVerPatrol, PTZ_COMMAND.T_STOP.ordinal(), 0 },
				{ R.id.btnLevPatrol, PTZ_COMMAND.P_PATROL.ordinal(), 0 }, { R.id.btnLevPatrol, PTZ_COMMAND.P_STOP.ordinal(), 0 },
				{ R.id.btnCamMusic, PTZ_COMMAND.ALARM_IOOUT.ordinal(), 1 }, { R.id.btnCamMusic, PTZ_COMMAND.ALARM_IOOUT.ordinal(), 0 } };
		for (int[] s : steps) {
			click(s[0]);
			// Turns the stored ordinal back into the enum constant for `expectPtz`.
			expectPtz(PTZ_COMMAND.values()[s[1]], s[2]);
		}
		assertEquals(6, device.get_ptz_commands().size());
	}

	@Test
	public void mirrorAndFlipSetFlip() throws Exception {
		openVideo();
		// The `flip` parameter combines both toggles in these steps: mirror on gives 1, flip added
		// gives 3, mirror off leaves 2. The first change also needs `reinit_camera` and `save`
		// set.
		click(R.id.btnMirror);
		expectParams("reinit_camera=1", "save=1", "flip=1");
		click(R.id.btnFlip);
		expectParams("flip=3");
		click(R.id.btnMirror);
		expectParams("flip=2");
	}

	@Test
	public void volumeSpinnerSetsSoundDetection() throws Exception {
		openVideo();
		Spinner spinner = (Spinner) video.findViewById(R.id.volumeSpinner);
		// Picking item 3 arms sound detection at sensitivity 3 and stores 3 in the camera's
		// `volume_grade`. Picking item 0 disarms it with sensitivity 0.
		spinner.setSelection(3);
		expectParams("reinit_alarm=1", "sd_armed=1", "sd_sensitivity=3");
		assertEquals(3, cam.volume_grade);
		spinner.setSelection(0);
		expectParams("sd_armed=0", "sd_sensitivity=0");
	}

	@Test
	public void temperatureAndHumidityAreMonitored() throws Exception {
		openVideo();
		TextView temp = (TextView) video.findViewById(R.id.tempValueView);
		TextView humi = (TextView) video.findViewById(R.id.humidityValueView);
		// The readings are shown with two decimals.
		waitFor("temperature", () -> temp.getText().toString().equals("Cur Temperature : 23.50"), 10);
		waitFor("humidity", () -> humi.getText().toString().equals("Cur Humidity : 45.00"), 10);
		assertTrue(shown(video.findViewById(R.id.tempSetBtn)) && shown(video.findViewById(R.id.humiSetBtn)));
		device.set_temperature(-150);
		// A device value of -150 is shown as -1.50, that is, the value divided by 100.
		waitFor("new temperature", () -> temp.getText().toString().equals("Cur Temperature : -1.50"), 10);
	}

	/**
	 * Opens the threshold dialog from the given button, fills its max and min fields, and
	 * confirms. `idle()` then lets the confirm handler's posted work run.
	 */
	private void setDialog(int button, String max, String min) {
		click(button);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.max)).setText(max);
		((EditText) d.findViewById(R.id.min)).setText(min);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void setDialogsCheckAndSendThresholds() throws Exception {
		openVideo();
		waitFor("set buttons", () -> shown(video.findViewById(R.id.tempSetBtn)) && shown(video.findViewById(R.id.humiSetBtn)), 10);
		// An empty max must be refused with "value error".
		setDialog(R.id.tempSetBtn, "", "12");
		assertEquals("value error", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next check see only a toast raised by the next entry.
		ShadowToast.reset();
		// A max of 5 below a min of 12 is refused as well.
		setDialog(R.id.tempSetBtn, "5", "12");
		assertEquals("value error", ShadowToast.getTextOfLatestToast());
		setDialog(R.id.tempSetBtn, "35", "12");
		// Accepted values are sent times 100: a min of 12 goes out as 1200 and a max of 35 as
		// 3500.
		expectParams("temperature_armed=1", "temperature_low=1200", "temperature_high=3500");
		setDialog(R.id.humiSetBtn, "70", "30");
		expectParams("humidity_low=3000", "humidity_high=7000");
		// The refused max of 5 must never reach the device as 500.
		assertFalse(device.get_set_params().contains("temperature_high=500"));
	}

	@Test
	public void alarmMovesCameraAndLoopsSound() throws Exception {
		// Registers the shutter resource's URI with the media shadow so it can be prepared, with a
		// 1000 ms duration and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.shutter),
				new MediaInfo(1000, 0));
		// `SoundPlayer` keeps `context` and `music` as static fields, so reflection reads and
		// writes them with a null target.
		Field ctx = SoundPlayer.class.getDeclaredField("context"), f = SoundPlayer.class.getDeclaredField("music");
		ctx.setAccessible(true);
		ctx.set(null, null); // the player is made anew for this test's app
		MediaPlayer.create(app(), R.raw.shutter).release(); // the shadow's first player, made on the main thread
		openVideo();
		// Alarm 3 from the device must show the alarm icon and move the camera from the online
		// list to the alarm list. Alarm 0 below moves it back and stops the sound.
		device.set_alarm(3);
		waitFor("alarm icon", () -> shown(video.findViewById(R.id.alarm)), 10);
		assertTrue(app().cameraAlarmList.contains(cam) && !app().cameraOnlineList.contains(cam));
		f.setAccessible(true);
		MediaPlayer music = (MediaPlayer) f.get(null);
		assertTrue(music.isLooping() && music.isPlaying());
		device.set_alarm(0);
		waitFor("alarm over", () -> !shown(video.findViewById(R.id.alarm)), 10);
		assertTrue(app().cameraOnlineList.contains(cam) && !app().cameraAlarmList.contains(cam));
		assertFalse(music.isPlaying());
		// music turned off and on again plays
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		SoundPlayer.setMusicSt(false);
		SoundPlayer.setMusicSt(true);
		assertTrue(music.isPlaying());
		// Pausing stops the looping player at the end of the test.
		music.pause();
	}
}
