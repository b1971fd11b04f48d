package net.lanravio.ipcamera;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Modal progress dialog shown while a search runs.
 */
public class DialogToast extends Dialog {

	public DialogToast(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
	}
}
