package net.lanravio.ipcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tab-like button: the chosen one is disabled and shown in selectedColor, the others in
 * regularColor (attributes of the button styleable).
 */
public class TextButton extends Button {
	private int regularColor;
	private int selectedColor;

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.button);
		regularColor = a.getColor(R.styleable.button_regularColor, getCurrentTextColor());
		selectedColor = a.getColor(R.styleable.button_selectedColor, getCurrentTextColor());
		a.recycle();
		setTextColor(isEnabled() ? regularColor : selectedColor);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setTextColor(enabled ? regularColor : selectedColor);
	}
}
