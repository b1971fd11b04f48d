package net.lanravio.ipcamera.utils;

import java.io.Serializable;

/**
 * An int handed by reference, e.g. the ADPCM coder's sample and index carried across calls.
 */
public class RefInteger implements Serializable {
	private static final long serialVersionUID = 1L;
	private int value;

	public RefInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
