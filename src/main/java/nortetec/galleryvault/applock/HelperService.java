/*
 * Keeps a receiver for the "sure.unstoppable.service" broadcast registered for as long as this
 * service lives; each such broadcast starts MyAppLockService again, but only while the
 * "startApplock" preference is on. Callers bring it up with start.
 */
package nortetec.galleryvault.applock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Restarts MyAppLockService when it was stopped from outside ("sure.unstoppable.service") while
 * the app lock is on.
 */
public class HelperService extends Service {
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    BroadcastReceiver restartReceiver;

    public static void start(Context context) {
        context.startService(new Intent(context, HelperService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        restartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checked at broadcast time, so turning the lock off stops restarts without
                // stopping this service.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startApplock", false)) {
                    context.startService(new Intent(context, MyAppLockService.class));
                }
            }
        };
        registerReceiver(restartReceiver, new IntentFilter("sure.unstoppable.service"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(restartReceiver);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
