/*
 * Loads the app list on an AsyncTask started by the constructor: loadApps runs in the background,
 * and onPostExecute swaps the result into apps and redraws on the main thread. The listener then
 * hears onListUpdated(true), and hideHint once if any app is already locked. A listener set after
 * the load finishes misses those calls, so setListener should follow the constructor directly.
 * getView draws each row from apps.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import nortetec.galleryvault.R;

/**
 * The launchable installed apps, one per package, sorted by label, with a lock mark on the
 * locked ones. The list loads off the main thread and is empty until then.
 */
public class AppListAdapter extends BaseAdapter {
	public interface AppListListener {
		void hideHint();

		void onListUpdated(boolean fromOnCreate);
	}

	Activity activity;
	int primaryColor;
	/**
	 * Empty until the load finishes, so getCount is 0 at first; onPostExecute replaces the list
	 * rather than filling it.
	 */
	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	AppListListener listener;

	public AppListAdapter(Activity activity, int primaryColor) {
		this.activity = activity;
		this.primaryColor = primaryColor;
		new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
			@Override
			protected ArrayList<AppInfo> doInBackground(Void... params) {
				return loadApps();
			}

			@Override
			protected void onPostExecute(ArrayList<AppInfo> loaded) {
				apps = loaded;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onListUpdated(true);
					for (AppInfo app : apps) {
						if (app.selected) {
							listener.hideHint();
							// Stopping at the first locked app makes hideHint run at most once per
							// load.
							break;
						}
					}
				}
			}
		}.execute();
	}

	ArrayList<AppInfo> loadApps() {
		PackageManager packageManager = activity.getPackageManager();
		// Read once per load, so locks changed later show only after a new load.
		ArrayList<String> lockedPackages = new AppLockStore(activity).getLockedPackages();
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<AppInfo> loaded = new ArrayList<AppInfo>();
		HashSet<String> packages = new HashSet<String>();
		for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
			String packageName = info.activityInfo.packageName;
			// An app with several launcher activities appears once, under its first activity's
			// label and icon, because HashSet.add returns false for a package already seen.
			if (packages.add(packageName)) {
				// Locked state comes from AppLockStore; only this app's own package is made
				// unselectable.
				loaded.add(new AppInfo(packageName, info.loadLabel(packageManager).toString(), info.loadIcon(packageManager),
						lockedPackages.contains(packageName), !packageName.equals(activity.getPackageName())));
			}
		}
		Collections.sort(loaded, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo first, AppInfo second) {
				// Case is ignored, so "camera" sorts before "Clock".
				return first.label.compareToIgnoreCase(second.label);
			}
		});
		return loaded;
	}

	public void setListener(AppListListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused; every view field is set on each call, so a recycled row keeps nothing
		// of its previous app.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.applist_item, parent, false);
		}
		AppInfo app = apps.get(position);
		((ImageView) convertView.findViewById(R.id.applist_item_icon)).setImageDrawable(app.icon);
		TextView nameText = (TextView) convertView.findViewById(R.id.applist_item_name);
		nameText.setTypeface(AppLockUtils.typeface);
		nameText.setText(app.label);
		ImageView lockMark = (ImageView) convertView.findViewById(R.id.applist_item_image);
		lockMark.setColorFilter(primaryColor);
		lockMark.setVisibility(app.selected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
