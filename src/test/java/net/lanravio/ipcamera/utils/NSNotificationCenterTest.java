/*
 * Checks notification delivery: observers are called through the named selector, a null object
 * matches any sender, a given object matches only that sender, another name reaches no one, and
 * removeObserver ends delivery.
 */
package net.lanravio.ipcamera.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NSNotificationCenterTest {
	public static class Observer {
		final List<NSNotification> notes = new ArrayList<NSNotification>();

		public void got(NSNotification note) {
			notes.add(note);
		}

		public void fail(NSNotification note) {
			throw new IllegalStateException("observer fails");
		}
	}

	@Test
	public void deliversByNameAndObjectToTheSelectorUntilRemoved() {
		NSNotificationCenter nc = new NSNotificationCenter();
		Object camera = new Object();
		Observer any = new Observer();
		Observer onlyCamera = new Observer();
		// Registered first with a selector that throws; the others still receiving their notes
		// shows the exception doesn't stop the posts.
		nc.addObserver(new Observer(), new NSSelector("fail"), "status", null);
		nc.addObserver(any, new NSSelector("got"), "status", null);
		nc.addObserver(onlyCamera, new NSSelector("got"), "status", camera);
		NSDictionary info = new NSDictionary();
		info.put("error", "OK");

		nc.postNotification("status", camera, info);
		nc.postNotification("status", new Object());
		nc.postNotification("other", camera);

		// Two "status" posts reach the observer that has no object; the camera-only observer gets
		// just the one from camera; "other" reaches neither.
		assertEquals(2, any.notes.size());
		assertEquals(1, onlyCamera.notes.size());
		NSNotification note = onlyCamera.notes.get(0);
		assertEquals("status", note.name());
		assertEquals(camera, note.object());
		assertEquals("OK", note.userInfo().get("error"));

		nc.removeObserver(any);
		nc.postNotification("status", camera);
		// After removal, only the camera-only observer's count goes up.
		assertEquals(2, any.notes.size());
		assertEquals(2, onlyCamera.notes.size());
	}
}
