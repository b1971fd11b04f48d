package net.lanravio.ipcamera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanravio.ipcamera.IPCamera;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lanravio.ipcamera.core.VideoPlayer;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubcamera.StubCamera;

/**
 * The app as a phone runs it, in Robolectric, against the camera stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String USER = "admin";
	protected static final String PWD = "secret";
	protected StubCamera device;
	protected MainActivity main;

	@Before
	public void startDevice() throws Exception {
		device = new StubCamera(0, "STUB0001", USER, PWD, 0);
		device.start();
	}

	@After
	public void stopAll() throws Exception {
		List<IPCamera> cameras = new ArrayList<IPCamera>(app().cameraList);
		cameras.addAll(app().cameraTempList);
		for (IPCamera camera : cameras) {
			camera.stop_connect();
		}
		device.stop();
		// the app's statics outlive this test in the shared sandbox
		Field f = NSNotificationCenter.class.getDeclaredField("observations");
		f.setAccessible(true);
		((List<?>) f.get(NSNotificationCenter.defaultCenter())).clear();
		VideoPlayer.playing_flag = false;
		IPCamera.videoPlayer = null;
	}

	protected static CameraApp app() {
		return (CameraApp) RuntimeEnvironment.getApplication();
	}

	/** The saved cameras (config.txt) as the app reads them when it starts. */
	protected void saveCameras(String... cameras) throws Exception {
		StringBuilder xml = new StringBuilder("<cameras number=\"" + cameras.length + "\">");
		for (String camera : cameras) {
			xml.append(camera);
		}
		FileOutputStream out = app().openFileOutput("config.txt", 0);
		out.write(xml.append("</cameras>").toString().getBytes("UTF-8"));
		out.close();
		NSNotificationCenter.defaultCenter().removeObserver(app());
		app().onCreate();
	}

	protected String camera(String name, int port, String pwd, int model) {
		return "<camera id=\"\" name=\"" + name + "\" host=\"127.0.0.1\" port=\"" + port + "\" user=\"" + USER
				+ "\" password=\"" + pwd + "\" model=\"" + model + "\" audio_play_time=\"100\" host_type=\"0\"/>";
	}

	/** Starts MainActivity through the manifest's launcher intent. */
	protected MainActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return main;
	}

	/** The screen the current tab shows. */
	protected Activity screen() {
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getLocalActivityManager().getCurrentActivity() : tab;
	}

	protected <T extends Activity> T screen(final Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> cls.isInstance(screen()), 5);
		return cls.cast(screen());
	}

	/** Clicks a view of the current screen and lets the main looper run. */
	protected void click(int id) {
		screen().findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (its clock kept near real time) until cond holds. */
	protected static void waitFor(String what, BooleanSupplier cond, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
