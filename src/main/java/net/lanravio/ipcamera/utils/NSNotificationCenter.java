package net.lanravio.ipcamera.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers named notifications, on the posting thread, to the observers registered for that name
 * whose registered object is null or the very object posted. Observers may be added and removed
 * from any thread, also during a post.
 */
public class NSNotificationCenter {
	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	private static class Observation {
		final Object observer;
		final NSSelector selector;
		final String name;
		final Object object;

		Observation(Object observer, NSSelector selector, String name, Object object) {
			this.observer = observer;
			this.selector = selector;
			this.name = name;
			this.object = object;
		}
	}

	private final CopyOnWriteArrayList<Observation> observations = new CopyOnWriteArrayList<Observation>();

	public static NSNotificationCenter defaultCenter() {
		return defaultCenter;
	}

	public void addObserver(Object observer, NSSelector selector, String name, Object object) {
		observations.add(new Observation(observer, selector, name, object));
	}

	/** Drops every registration of observer. */
	public void removeObserver(Object observer) {
		for (Observation o : observations) {
			if (o.observer == observer) {
				observations.remove(o);
			}
		}
	}

	public void postNotification(String name, Object object) {
		postNotification(name, object, null);
	}

	public void postNotification(String name, Object object, NSDictionary userInfo) {
		NSNotification note = new NSNotification(name, object, userInfo);
		for (Observation o : observations) {
			// an observation removed by an earlier observer of this post is not called
			if (!name.equals(o.name) || (o.object != null && o.object != object) || !observations.contains(o)) {
				continue;
			}
			try {
				Method method = o.observer.getClass().getMethod(o.selector.methodName, NSNotification.class);
				method.setAccessible(true);
				method.invoke(o.observer, note);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
