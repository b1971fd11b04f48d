package net.lanravio.ipcamera;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast per screen, shown on the given context; a new show replaces the one still up.
 */
public class CameraToast {
	private Context context = null;
	private Toast toast = null;

	public CameraToast(Context context) {
		this.context = context;
	}

	public void show(String text, int duration) {
		hide();
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public void hide() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
