/*
 * Inflates each listed layout with a context from a plain Robolectric activity and asserts that a
 * view comes back. An inflation error, such as an unknown view class or a bad attribute, throws
 * and fails the one test.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() {
		// A set-up plain `Activity` supplies the context. Views are inflated with no parent.
		LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
		int[] layouts = { R.layout.main, R.layout.camera_activity_group, R.layout.videolist_groups,
				R.layout.instucation_groups, R.layout.camera_list, R.layout.alarm_online_offline_title_item,
				R.layout.lvitem_new, R.layout.live_item, R.layout.camera_search, R.layout.search_item,
				R.layout.camera_property, R.layout.camera_user_property, R.layout.camera_video,
				R.layout.temperature_set, R.layout.camera_setting, R.layout.netsearch_item, R.layout.pwdwindow,
				R.layout.dialog_progress, R.layout.video_list, R.layout.gridview_item, R.layout.instruction,
				R.layout.ipcamera_detail, R.layout.file_list, R.layout.file_list_item, R.layout.videoview };
		// Each layout is inflated in turn, so the first failure stops the loop.
		for (int layout : layouts)
			assertNotNull(inflater.inflate(layout, null));
	}
}
