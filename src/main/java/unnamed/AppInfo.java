/*
 * Holds one row's data for the app-lock list, built by AppListAdapter.loadApps.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One launchable app in the app-lock list; selected means locked.
 */
public class AppInfo {
	public String packageName;
	public String label;
	public Drawable icon;
	/**
	 * Mutable; AppListAdapter.getView shows the lock mark while it is true.
	 */
	public boolean selected;
	private final boolean selectable;

	public AppInfo(String packageName, String label, Drawable icon, boolean selected, boolean selectable) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
		this.selected = selected;
		this.selectable = selectable;
	}

	/**
	 * False only for this app itself, which can't be locked.
	 */
	public boolean isSelectable() {
		return selectable;
	}
}
