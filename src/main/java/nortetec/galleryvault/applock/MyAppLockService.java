/*
 * Runs in the foreground and, every 500 ms while the screen is on, compares the foreground package
 * with the locked list, opening AppLockActivity when a locked app is on top. The list comes from
 * AppLockStore and is kept in a static field that the poll thread reads. Broadcasts reload the
 * list, remove one package, or stop the service. After a lock screen is shown, the list is
 * reloaded the next time the home screen is in front, and an empty list stops the service.
 */
package nortetec.galleryvault.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

import unnamed.AppLockStore;
import unnamed.AppLockUtils;

public class MyAppLockService extends Service {
    /**
     * Always replaced as a whole rather than edited in place, by refreshLockedPackages,
     * removeLockedPackage and the poll task.
     */
    public static ArrayList<String> lockedPackages;
    /**
     * Records the locked package whose appearance in front triggered the most recent lock screen.
     */
    public static String lockedPackage;
    /**
     * Set after a lock screen is launched; the poll task clears it and reloads the list the next
     * time the home screen is in front.
     */
    private static boolean refreshPending;
    ActivityManager activityManager;
    BroadcastReceiver commandReceiver;
    SharedPreferences prefs;
    PowerManager powerManager;
    /**
     * Marks that stopSelfNow has already unregistered the receiver, so onDestroy does not
     * unregister it a second time, which would throw IllegalArgumentException.
     */
    boolean selfStopped;
    TimerTask pollTask;
    Timer pollTimer;
    /**
     * Package of the default home screen, resolved once in onCreate; no lock is shown while it is
     * in front.
     */
    String homePackage;
    public boolean running = true;
    private boolean helperStarted;

    private void showPatternLock(String packName){
    }

    @SuppressLint({"InlinedApi"})
    private void startForegroundNotification() {
        // Tapping the ongoing notification opens MainActivity; a foreground service is less likely
        // to be killed by the system while it polls.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        String title = getString(R.string.app_name);
        String text = getString(R.string.app_name);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        startForeground(11259186, builder.build());
    }

    private void removeLockedPackage(String str) {
        // A new list, as the poll thread may be going through the old one
        ArrayList<String> packages = new ArrayList<String>(lockedPackages);
        packages.remove(str);
        lockedPackages = packages;
    }

    private void initService() {
        startForegroundNotification();
        if (!this.helperStarted) {
            HelperService.start(this);
        }
    }

    /**
     * Sets selfStopped first, so that onDestroy skips its own unregister and broadcast; then it
     * removes the notification and stops the service.
     */
    private void stopSelfNow() {
        Log.d("sure", "do stopself");
        this.selfStopped = true;
        unregisterReceiver(this.commandReceiver);
        stopForeground(true);
        stopSelf();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        this.powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        initService();
        System.out.println("service start");
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        this.homePackage = getPackageManager().resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        this.commandReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Dispatches the three actions that are registered in the filter below.
                if (intent.getAction().equals(AppLockUtils.ACTION_REFRESH_LOCKS)) {
                    refreshLockedPackages();
                } else if (intent.getAction().equals(AppLockUtils.ACTION_STOP_SERVICE)) {
                    stopSelfNow();
                } else if (intent.getAction().equals(AppLockUtils.ACTION_REMOVE_LOCK)) {
                    removeLockedPackage(intent.getStringExtra("packName"));
                }
            }
        };
        IntentFilter filter = new IntentFilter(AppLockUtils.ACTION_REFRESH_LOCKS);
        filter.addAction(AppLockUtils.ACTION_STOP_SERVICE);
        filter.addAction(AppLockUtils.ACTION_REMOVE_LOCK);
        registerReceiver(this.commandReceiver, filter);
        // May stop the service straight away when nothing is locked.
        refreshLockedPackages();
        // Polls the foreground app and shows the lock screen when a locked app comes up
        this.pollTask = new TimerTask() {
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            public void run() {
                // No check runs while the screen is off.
                if (AppLockUtils.isScreenOn(powerManager)) {
                    // Starts empty, so a failed lookup matches no locked package; a null result
                    // skips the round entirely.
                    String currentTopPackage = "";
                    try {
                            currentTopPackage = AppLockUtils.getForegroundPackage(getApplicationContext());
                    } catch (Exception ignored) {
                    }
                    if (currentTopPackage != null) {
                        if (refreshPending && currentTopPackage.equals(homePackage)) {
                            lockedPackages = new AppLockStore(getApplicationContext()).getLockedPackages();
                            refreshPending = false;
                        }
                        Log.d("sure", "current: " + currentTopPackage);
                        if (!currentTopPackage.equals(homePackage)) {
                            // A match launches the lock screen, or calls showPatternLock when
                            // "isPattern" is true, on every round in which that locked app is
                            // still in front.
                            for (String str : lockedPackages) {
                                if (currentTopPackage.equals(str)) {
                                    lockedPackage = str;
                                    if (prefs.getBoolean("isPattern", false)) {
                                        System.out.println("service pattern");
                                        showPatternLock(str);
                                    }else {
                                        System.out.println("service passcode");
                                        Intent i = new Intent(getApplicationContext(), AppLockActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(i);
                                    }
                                    refreshPending = true;
                                }
                            }
                        }
                    }
                }
            }
        };
        this.pollTimer = new Timer();
        // The first round runs after 500 ms and then every 500 ms on the timer's own thread.
        this.pollTimer.schedule(this.pollTask, 500, 500);
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        try {
            // Stops polling before the service goes away, so the timer thread does not outlive it.
            this.pollTimer.cancel();
            this.pollTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the service is destroyed without going through stopSelfNow, the receiver is still
        // registered, so it is unregistered here and the "sure.unstoppable.service" broadcast is
        // sent.
        if (!this.selfStopped) {
            unregisterReceiver(this.commandReceiver);
            sendBroadcast(new Intent("sure.unstoppable.service"));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


                System.out.println("service opened");
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    public void refreshLockedPackages() {
        // An empty list stops the service, so it keeps polling only while at least one app is
        // locked.
        lockedPackages = new AppLockStore(getApplicationContext()).getLockedPackages();
        if (lockedPackages.size() == 0) {
            stopSelfNow();
        }
    }
}
