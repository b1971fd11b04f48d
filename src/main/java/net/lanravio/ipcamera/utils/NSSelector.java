package net.lanravio.ipcamera.utils;

/**
 * Names the public method, taking one NSNotification, that NSNotificationCenter calls on an observer.
 */
public class NSSelector {
	final String methodName;

	public NSSelector(String methodName) {
		this.methodName = methodName;
	}
}
