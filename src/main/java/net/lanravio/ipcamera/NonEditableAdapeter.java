package net.lanravio.ipcamera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Camera list rows: drawable ids go to ImageViews, strings to TextViews.
 */
public class NonEditableAdapeter extends SimpleExpandableListAdapter {
	private List<? extends List<? extends Map<String, ?>>> childData;
	private String[] childFrom;
	private int[] childTo;

	public NonEditableAdapeter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		this.childData = childData;
		this.childFrom = childFrom;
		this.childTo = childTo;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = (convertView != null) ? convertView : newChildView(isLastChild, parent);
		Map<String, ?> data = childData.get(groupPosition).get(childPosition);
		for (int i = 0; i < childTo.length; i++) {
			View view = v.findViewById(childTo[i]);
			if (view instanceof ImageView)
				((ImageView) view).setImageResource((Integer) data.get(childFrom[i]));
			else if (view instanceof TextView)
				((TextView) view).setText((String) data.get(childFrom[i]));
		}
		return v;
	}
}
