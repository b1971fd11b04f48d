package net.lanravio.ipcamera.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adapts the Robolectric host to tabs, activity groups and their child activities, which the app
 * shows its screens with; registered in robolectric.properties. They supply no class of the app.
 */
public class HostShadows {

	/** LocalActivityManager's startActivityNow asks this with a null system context: no sandbox here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A child activity's parent is the group that started it. */
	@Implements(android.app.Activity.class)
	public static class Activity extends ShadowActivity {
		@Implementation
		protected android.app.Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * The current activity is the one the group's LocalActivityManager started. It extends the
	 * Activity shadow above, which a group's getParent() needs.
	 */
	@Implements(android.app.ActivityGroup.class)
	public static class ActivityGroup extends Activity {
		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return ((android.app.ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Also leaves getTabHost to the real TabActivity. */
	@Implements(android.app.TabActivity.class)
	public static class TabActivity extends ActivityGroup {
	}

	/** The real TabHost starts each tab's intent in the TabActivity's LocalActivityManager. */
	@Implements(android.widget.TabHost.class)
	public static class TabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class TabSpec {
	}
}
