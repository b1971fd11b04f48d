package net.lanravio.ipcamera.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import net.lanravio.ipcamera.MainActivity;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubcamera.StubCamera;

/**
 * Starts the app in its host, Robolectric, as a phone starts it (README: the start command):
 * the camera stand-in on loopback (-Dapp.camera="PORT IDENTITY USER PASSWORD MODEL"), the saved
 * cameras from -Dapp.config=FILE, MainActivity through the launcher intent, then -Dapp.seconds=N of
 * running; it saves a picture of the screen in target/screen.png and prints the texts shown.
 * Not a test of its own: surefire runs it only when named with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		String[] a = System.getProperty("app.camera", "8090 STUB0001 admin secret 0").split(" ");
		StubCamera device = new StubCamera(Integer.parseInt(a[0]), a[1], a[2], a[3], Integer.parseInt(a[4]));
		device.start();
		Application app = RuntimeEnvironment.getApplication();
		String config = System.getProperty("app.config");
		if (config != null) {
			FileOutputStream out = app.openFileOutput("config.txt", 0);
			out.write(Files.readAllBytes(Paths.get(config)));
			out.close();
			// the process starts with the saved cameras in place: CameraApp is created again
			NSNotificationCenter.defaultCenter().removeObserver(app);
			app.onCreate();
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("app.seconds", "10"));
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		View root = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("screen: target/screen.png");
		print(root);
		device.stop();
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
