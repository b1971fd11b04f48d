package net.lanravio.ipcamera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

/**
 * Camera list rows in edit mode: the edit, delete and setting buttons post "click button" with
 * the row's map, its "button id" and "group pos" (read by CameraList.listButtonClicked).
 */
public class EditableAdapter extends NonEditableAdapeter {
	private List<? extends List<? extends Map<String, ?>>> childData;

	public EditableAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		this.childData = childData;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final Map<String, ?> map = childData.get(groupPosition).get(childPosition);
		final Integer group_pos = groupPosition;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				NSDictionary info = new NSDictionary();
				info.put("button id", btn.getId());
				info.put("group pos", group_pos);
				NSNotificationCenter.defaultCenter().postNotification("click button", map, info);
			}
		};
		v.findViewById(R.id.edit).setOnClickListener(listener);
		v.findViewById(R.id.delete).setOnClickListener(listener);
		v.findViewById(R.id.setting).setOnClickListener(listener);
		return v;
	}
}
