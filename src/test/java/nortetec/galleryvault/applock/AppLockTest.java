/*
 * Robolectric tests for the app lock. They cover the list that first asks for a password, the
 * password screen reached from settings, locking an installed app from the list, the service that
 * shows the lock screen for a locked app in front, the helper that restarts that service, and the
 * lock screen's password check. Fake apps are added through the package manager shadow. State
 * passes between parts through default SharedPreferences keys, AppLockStore and static fields of
 * ListApplicationActivity and MyAppLockService, so each test sets these before starting the part
 * it checks.
 */
package nortetec.galleryvault.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;

import nortetec.galleryvault.R;
import unnamed.AppInfo;
import unnamed.AppLockStore;
import unnamed.AppLockUtils;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Package of the fake app that the tests install and lock.
     */
    private static final String MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    /**
     * Gives the package an activity with a MAIN/LAUNCHER filter so that launcher queries return it
     * as an app.
     */
    private void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Makes a MAIN intent with CATEGORY_HOME resolve to a home package; both service tests call it
     * before creating their services.
     */
    private void registerHome() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    @Test
    public void theListAsksForThePasswordFirstAndClosesWhenCancelled() {
        ListApplicationActivity list = Robolectric.setupActivity(ListApplicationActivity.class);
        // The first activity started for a result must be SetAppPwdActivity; cancelling it closes
        // the list with a toast.
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SetAppPwdActivity.class.getName(), ask.intent.getComponent().getClassName());
        shadowOf(list).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
        assertEquals("Must Choose password for app lock", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordIsChosenNotEmptyAndChangedFromTheSettings() {
        ApplockSettingActivity settings = Robolectric.setupActivity(ApplockSettingActivity.class);
        // Change password starts SetAppPwdActivity with a plain start; its intent is reused to
        // build that screen.
        settings.findViewById(R.id.rlChangePassword).performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        SetAppPwdActivity setPassword = Robolectric.buildActivity(SetAppPwdActivity.class, change).setup().get();
        // An empty field is refused with a toast and the screen stays open; a filled one stores
        // appLockPassword, reports RESULT_OK and finishes.
        setPassword.findViewById(R.id.button1).performClick();
        assertEquals("Enter a password first", ShadowToast.getTextOfLatestToast());
        assertFalse(setPassword.isFinishing());
        ((EditText) setPassword.findViewById(R.id.editText1)).setText("2580");
        setPassword.findViewById(R.id.button1).performClick();
        assertEquals("2580", preferences.getString("appLockPassword", null));
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
        assertTrue(setPassword.isFinishing());
    }

    @Test
    public void aTapLocksAnInstalledAppAndASecondUnlocksItAndLeavingStartsTheService() throws Exception {
        installApp(MAIL);
        preferences.edit().putBoolean("passSet", false).commit();
        ActivityController<ListApplicationActivity> controller = Robolectric.buildActivity(ListApplicationActivity.class).setup();
        // The app list fills in asynchronously, so the loop sleeps and drains the main looper up
        // to 300 times, about 3 s, until MAIL and one other app are listed.
        for (int i = 0; i < 300 && ListApplicationActivity.adapter.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, ListApplicationActivity.adapter.getCount());
        // Row order is not fixed, so MAIL's position is worked out from item 0.
        int position = ((AppInfo) ListApplicationActivity.adapter.getItem(0)).packageName.equals(MAIL) ? 0 : 1;
        ListView listView = (ListView) controller.get().findViewById(R.id.listView1);
        View row = ListApplicationActivity.adapter.getView(position, null, listView);
        listView.performItemClick(row, position, position);
        // The main looper is advanced 400 ms after each tap before the store and the lock icon are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(new AppLockStore(app).getLockedPackages().contains(MAIL));
        assertEquals(View.VISIBLE, row.findViewById(R.id.applist_item_image).getVisibility());
        listView.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(new AppLockStore(app).getLockedPackages().isEmpty());
        assertEquals(View.GONE, row.findViewById(R.id.applist_item_image).getVisibility());
        // The other listed app cannot be selected.
        assertFalse(((AppInfo) ListApplicationActivity.adapter.getItem(1 - position)).isSelectable());

        // A third tap leaves MAIL locked again before the pause. Started services are cleared
        // first, so the one read afterwards is the one the pause started.
        listView.performItemClick(row, position, position);
        shadowOf(app).clearStartedServices();
        controller.pause();
        assertTrue(preferences.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theServiceLocksAnAppInFrontAndStopsOnRequest() throws Exception {
        registerHome();
        // MAIL is locked in the store and given a foreground event in the usage stats shadow, so
        // the service finds it in front.
        new AppLockStore(app).setLocked(MAIL, 1);
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(MAIL, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // create() alone is enough for the service to act; the loop waits up to 300 × 10 ms for
        // the lock screen to start.
        ServiceController<MyAppLockService> service = Robolectric.buildService(MyAppLockService.class).create();
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MAIL, MyAppLockService.lockedPackage);
        // The iterator is taken before the removal and still yields MAIL after it, so a loop
        // already iterating is not disturbed, while the set itself ends up empty.
        Iterator<String> pollPass = MyAppLockService.lockedPackages.iterator();
        app.sendBroadcast(new Intent(AppLockUtils.ACTION_REMOVE_LOCK).putExtra("packName", MAIL));
        // Broadcasts are delivered on the main looper, so it is idled before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAIL, pollPass.next());
        assertTrue(MyAppLockService.lockedPackages.isEmpty());
        app.sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void theHelperRestartsTheServiceWhenItIsStoppedFromOutside() {
        registerHome();
        new AppLockStore(app).setLocked(MAIL, 1);
        // With startApplock true and HelperService running, destroying MyAppLockService leads to
        // it being started again.
        preferences.edit().putBoolean("startApplock", true).commit();
        Robolectric.buildService(HelperService.class).create();
        ServiceController<MyAppLockService> service = Robolectric.buildService(MyAppLockService.class).create();
        // Clearing started services first means the service read after destroy can only come from
        // the restart.
        shadowOf(app).clearStartedServices();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theLockScreenOpensTheAppOnlyForTheRightPassword() {
        preferences.edit().putString("appLockPassword", "2580").commit();
        // The lock screen takes the package to open from this static field, which the service sets
        // when it locks an app.
        MyAppLockService.lockedPackage = MAIL;
        AppLockActivity lock = Robolectric.setupActivity(AppLockActivity.class);
        EditText password = (EditText) lock.findViewById(R.id.editText1);
        password.setText("1111");
        lock.findViewById(R.id.button1).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password clears the field and sends no broadcast; the right one broadcasts
        // ACTION_REMOVE_LOCK with packName and finishes.
        assertEquals("", password.getText().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        password.setText("2580");
        lock.findViewById(R.id.button1).performClick();
        Intent removeLock = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppLockUtils.ACTION_REMOVE_LOCK, removeLock.getAction());
        assertEquals(MAIL, removeLock.getStringExtra("packName"));
        assertTrue(lock.isFinishing());
    }
}
