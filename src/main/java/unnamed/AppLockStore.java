/*
 * Stores locked packages as keys of the private "lockedApps" preferences file; the presence of a
 * key is what marks its package locked.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The locked packages, kept in their own preferences file.
 */
public class AppLockStore {
	private final SharedPreferences lockedApps;

	public AppLockStore(Context context) {
		lockedApps = context.getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
	}

	/**
	 * locked is 1 to lock the package, 0 to unlock it.
	 */
	public void setLocked(String packageName, int locked) {
		// Any value other than 1 unlocks.
		if (locked == 1) {
			lockedApps.edit().putBoolean(packageName, true).commit();
		} else {
			// The key is removed rather than set to false because getLockedPackages returns every
			// key regardless of value.
			lockedApps.edit().remove(packageName).commit();
		}
	}

	public ArrayList<String> getLockedPackages() {
		// A new list of all keys, in no set order.
		return new ArrayList<String>(lockedApps.getAll().keySet());
	}
}
