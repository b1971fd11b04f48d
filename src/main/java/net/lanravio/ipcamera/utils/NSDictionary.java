package net.lanravio.ipcamera.utils;

import java.util.HashMap;

/**
 * The user info of a notification: filled by the poster, read by the observers.
 */
public class NSDictionary extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
