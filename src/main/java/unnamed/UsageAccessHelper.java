/*
 * isGranted asks AppOpsManager whether this app's own uid and package may read usage stats, and it
 * counts only MODE_ALLOWED as granted. openSettings leaves the request to the given activity.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import nortetec.galleryvault.applock.ListApplicationActivity;

/**
 * Usage access lets the lock service see which app is in front.
 */
public class UsageAccessHelper {
	public static boolean isGranted(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	public static void openSettings(ListApplicationActivity activity) {
		activity.requestUsageAccess();
	}
}
