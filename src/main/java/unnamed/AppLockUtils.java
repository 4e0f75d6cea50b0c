/*
 * Collects static helpers: intent action names shared by the screens and the lock service, dp
 * conversion, the night overlay, asset loading, phone and screen state, and two ways to tell which
 * app is in front. getForegroundPackage reads recent usage events, while getForegroundProcesses
 * reads the running processes. None of the methods keeps state; typeface is the one shared field,
 * read by the list adapters.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the vault and app-lock screens and the lock service.
 */
public class AppLockUtils {
	public static final String ACTION_REFRESH_LOCKS = "nortetec.galleryvault.action.REFRESH_LOCKS";
	public static final String ACTION_STOP_SERVICE = "nortetec.galleryvault.action.STOP_SERVICE";
	public static final String ACTION_REMOVE_LOCK = "nortetec.galleryvault.action.REMOVE_LOCK";
	/**
	 * The font of the screens' texts; null keeps the default font.
	 */
	public static Typeface typeface;

	public static float dpToPx(int dp, Context context) {
		// Multiplies by the screen density: 48 dp at density 2.0 gives 96 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Shows the dark overlay while the "nightMode" preference is on.
	 */
	public static void applyNightMode(View overlay) {
		boolean nightMode = PreferenceManager.getDefaultSharedPreferences(overlay.getContext()).getBoolean("nightMode", false);
		// GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
		overlay.setVisibility(nightMode ? View.VISIBLE : View.GONE);
	}

	public static Bitmap loadScaledAsset(Context context, String assetPath, int width, int height) {
		// An IOException, such as for a missing asset, becomes an unchecked RuntimeException, so
		// callers need no try block.
		try {
			InputStream in = context.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// The bitmap is scaled to exactly width by height whatever its aspect ratio; filtering
			// smooths the result.
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isCallActive(TelephonyManager telephonyManager) {
		// True while ringing or off-hook, since only CALL_STATE_IDLE counts as no call.
		return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	public static boolean isScreenOn(PowerManager powerManager) {
		// Interactive means the device is awake for the user, which covers the screen being on.
		return powerManager.isInteractive();
	}

	/**
	 * The package of the newest activity brought to the front in the last ten seconds, or null
	 * when there is none (or usage access is not granted).
	 */
	public static String getForegroundPackage(Context context) {
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Only the last 10,000 ms are queried, so an app brought forward earlier and still in
		// front gives null.
		UsageEvents events = usageStatsManager.queryEvents(now - 10000, now);
		// One Event object is reused; getNextEvent overwrites it on each pass.
		UsageEvents.Event event = new UsageEvents.Event();
		String foregroundPackage = null;
		long newest = 0;
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			// With >= a later event of equal timestamp wins, so ties go to the last one read.
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() >= newest) {
				newest = event.getTimeStamp();
				foregroundPackage = event.getPackageName();
			}
		}
		return foregroundPackage;
	}

	/**
	 * The names of the running processes that are in the foreground; an app's main process is
	 * named after its package.
	 */
	public static ArrayList<String> getForegroundProcesses(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<String> packages = new ArrayList<String>();
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only IMPORTANCE_FOREGROUND counts; processes with lower importance are left out.
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					packages.add(process.processName);
				}
			}
		}
		return packages;
	}
}
