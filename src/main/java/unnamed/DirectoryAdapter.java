/*
 * Adapts two index-aligned lists, labels and paths, for a ListView; the count comes from labels,
 * and each row shows the label above the path in the platform's two-line layout.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each folder's label over its path.
 */
public class DirectoryAdapter extends BaseAdapter {
	ArrayList<String> labels;
	ArrayList<String> paths;
	Activity activity;

	public DirectoryAdapter(ArrayList<String> labels, ArrayList<String> paths, Activity activity) {
		this.labels = labels;
		this.paths = paths;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// labels sets the count, so paths must be at least as long.
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the path, not the label, so a click handler can use it as a file location.
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_2 supplies text1 and text2, used here for the label and the path.
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		TextView labelText = (TextView) convertView.findViewById(android.R.id.text1);
		// A null typeface leaves the default font.
		labelText.setTypeface(AppLockUtils.typeface);
		labelText.setText(labels.get(position));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(paths.get(position));
		return convertView;
	}
}
