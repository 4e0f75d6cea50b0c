/*
 * Shows the installed-app list where the user marks apps to lock, saves each choice through
 * AppLockStore, and keeps MyAppLockService in step with that list. onCreate builds the list and
 * the banner, starts the service, and sends the user to SetAppPwdActivity while the "passSet"
 * preference is still true; onActivityResult then clears that flag or closes the screen. onPause
 * writes "startApplock" and broadcasts either a refresh or a stop to the service, depending on
 * whether any app is locked. One second later it closes this screen and MainActivity if a call is
 * active, the app has left the foreground, or the screen is off. The static instance and adapter
 * fields expose this screen to other classes.
 */
package nortetec.galleryvault.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;
import nortetec.galleryvault.calculator.CalculatorActivity;

import unnamed.AdIds;
import unnamed.AnimationPlayer;
import unnamed.AnimationTechnique;
import unnamed.AppInfo;
import unnamed.AppListAdapter;
import unnamed.AppLockStore;
import unnamed.AppLockUtils;
import unnamed.BaseAnimator;
import unnamed.UsageAccessHelper;

public class ListApplicationActivity extends Activity implements AdapterView.OnItemClickListener, InterstitialAdListener, AppListAdapter.AppListListener {

    /**
     * Static so other classes can reach the current list and screen; both are set again in every
     * onCreate, so they refer to the most recently created instance.
     */
    public static AppListAdapter adapter;
    public static ListApplicationActivity instance;
    /**
     * backPressedOnce is the first-press flag of the double-back exit and is reset after 2000 ms;
     * awaitingPassword is true from the SetAppPwdActivity launch until a successful result.
     */
    boolean backPressedOnce, awaitingPassword;
    TextView hintText;
    AppLockStore lockStore;
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    private InterstitialAd interstitialAd;
    /**
     * Request code that ties the SetAppPwdActivity launch in onCreate to its handling in
     * onActivityResult.
     */
    private final int passwordRequestCode = 1231;
    /**
     * Set by requestUsageAccess and cleared in onResume, so the check one second after onPause
     * does not close the vault while the user is in the usage-access settings screen.
     */
    private boolean usageAccessRequested;

    @Override
    public void hideHint() {
        // Called back by the adapter, which has this activity as its listener; this class never
        // makes the hint visible again.
        this.hintText.setVisibility(View.GONE);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to lock_bg.jpg in the app's files directory, on a
     * background thread. onCreate calls it only when that file does not exist yet, so this path
     * never overwrites an existing background.
     */
    void saveLockBackground(Context context, Bitmap bitmap) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onListUpdated(boolean fromOnCreate) {

    }

    /**
     * A connection that is still being set up counts as available; the result decides whether the
     * banner and the interstitial are loaded at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public boolean isIntentResolvable(Intent intent) {
        // Guards against launching a settings screen that no installed activity handles, which
        // would throw ActivityNotFoundException.
        return (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestUsageAccess() {
        // Set before leaving, so that the pending close check scheduled in onPause sees it.
        usageAccessRequested = true;
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success "passSet" becomes false, so later onCreate calls skip the password setup. Any
        // other result for this request closes the screen, because the lock cannot work without a
        // password.
        if (resultCode == RESULT_OK && requestCode == passwordRequestCode) {
            this.prefEditor.putBoolean("passSet", false);
            this.prefEditor.commit();
            this.awaitingPassword = false;
        } else if (requestCode == passwordRequestCode && resultCode != RESULT_OK) {
            Toast.makeText(this, "Must Choose password for app lock", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onAdClicked(Ad ad) {
    }

    public void onAdLoaded(Ad ad) {
        // The interstitial is created only in the settings click handler; the null check covers
        // callbacks that arrive before then.
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    public void onBackPressed() {
        // When MainActivity is open, back simply returns to it. When this screen stands alone, a
        // second press within 2000 ms of the first is needed to exit.
        if (MainActivity.instance != null) {
            super.onBackPressed();
        } else if (this.backPressedOnce) {
            super.onBackPressed();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the list is shown; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_applist);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);
        // The banner is created and loaded only when a network is present; otherwise its container
        // is hidden and takes no space.
        if (isNetworkAvailable()) {
            adContainer.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this, AdIds.bannerId, AdSize.BANNER_320_50);
            adContainer.addView(adView);
            adView.loadAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Must be set before the usage-access check and its delayed runnable, which both pass the
        // static instance.
        instance = this;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.all_ll).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        // Stored in a static field of AppLockUtils and shared from there; it must be set before
        // the two title views below are styled.
        AppLockUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        this.hintText = (TextView) findViewById(R.id.textView2);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.prefEditor = this.prefs.edit();
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
        ListView list = (ListView) findViewById(R.id.listView1);
        // The row colour comes from the "PrimaryColor" preference and falls back to the unselected
        // toolbar colour.
        adapter = new AppListAdapter(this, this.prefs.getInt("PrimaryColor", getResources().getColor(R.color.toolbar_color_unselected)));
        adapter.setListener(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        lockStore = new AppLockStore(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Creates the default lock-screen background once, scaled to the screen size measured just
        // above.
        if (!new File(getFilesDir() + "/lock_bg.jpg").exists()) {
            saveLockBackground(this, AppLockUtils.loadScaledAsset(this, "bg/wallpaper1.jpg", metrics.widthPixels, metrics.heightPixels));
        }
        // Ask for usage access (needed to detect the foreground app) if it is not granted yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UsageAccessHelper.isGranted(instance)) {
            // Opens the usage-access settings one second after creation, and only if some activity
            // handles that action.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ListApplicationActivity.this.isIntentResolvable(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))) {
                        UsageAccessHelper.openSettings(ListApplicationActivity.instance);
                    }
                }
            }, 1000);
        }
        // "passSet" defaults to true, so on first run the user is sent to set the app-lock
        // password; the answer arrives in onActivityResult.
        if (this.prefs.getBoolean("passSet", true)) {
            this.awaitingPassword = true;
            startActivityForResult(new Intent(getApplicationContext(), SetAppPwdActivity.class), passwordRequestCode);
        }
        // When MainActivity.instance is set, the hint and back buttons are shown and wired;
        // otherwise both are hidden and only the double-back exit in onBackPressed remains.
        if (MainActivity.instance != null) {
            findViewById(R.id.rlHint).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alert;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alert = new AlertDialog.Builder(ListApplicationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        alert = new AlertDialog.Builder(ListApplicationActivity.this);
                    }
                    alert.setTitle("Hint (Shortcut)");
                    alert.setIcon(R.drawable.icon_hint);
                    alert.setMessage(ListApplicationActivity.this.getResources().getString(R.string.hint_applock));
                    alert.setNeutralButton("Ok Got it", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
            });
            findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListApplicationActivity.this.onBackPressed();
                }
            });
        } else {
            findViewById(R.id.rlHint).setVisibility(View.GONE);
            findViewById(R.id.rlBack).setVisibility(View.GONE);
        }
        // Started on every create; the service stops itself at once if no package is locked.
        startService(new Intent(this, MyAppLockService.class));
        findViewById(R.id.rlSettings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // loadAd returns before loading finishes, so the ad is normally shown later by
                // onAdLoaded. The settings screen opens in either case.
                if (isNetworkAvailable()) {
                    interstitialAd = new InterstitialAd(ListApplicationActivity.this, AdIds.interstitialId);
                    interstitialAd.setAdListener(ListApplicationActivity.this);
                    interstitialAd.loadAd();
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                }
                startActivity(new Intent(getApplicationContext(), ApplockSettingActivity.class));
                overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
            }
        });
    }

    protected void onDestroy() {
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public void onError(Ad ad, AdError error) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Toggles the lock on a selectable app and stores 1 or 0 for its package; rows that are
        // not selectable ignore the tap. The lock icon pulses for 300 ms and then is shown or
        // hidden to match the new state. The service learns of the change when onPause broadcasts
        // a refresh.
        final AppInfo appInfo = (AppInfo) adapter.getItem(position);
        if (appInfo.isSelectable()) {
            appInfo.selected = !appInfo.selected;
            this.lockStore.setLocked(appInfo.packageName, appInfo.selected ? 1 : 0);
            AnimationPlayer.with(AnimationTechnique.Pulse).duration(300L).interpolator(new AccelerateDecelerateInterpolator()).listener(new BaseAnimator.Listener() {
                @Override
                public void onAnimationStart(BaseAnimator animator) {
                }

                @Override
                public void onAnimationEnd(BaseAnimator animator) {
                    view.findViewById(R.id.applist_item_image).setVisibility(appInfo.selected ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(BaseAnimator animator) {
                }
            }).playOn(view.findViewById(R.id.applist_item_image));
        }
    }

    public void onLoggingImpression(Ad ad) {
    }

    protected void onPause() {
        boolean thereAreLockedApps;
        // A null store, when onCreate has not run to that point, counts as no locked apps.
        if (this.lockStore == null || this.lockStore.getLockedPackages().size() <= 0) {
            thereAreLockedApps = false;
        } else {
            thereAreLockedApps = true;
        }
        // With locked apps, the service is started or kept running and told to reload its list;
        // without them, it is told to stop.
        if (thereAreLockedApps) {
            this.prefEditor.putBoolean("startApplock", true).commit();
            startService(new Intent(this, MyAppLockService.class));
            sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCKS));
        } else {
            this.prefEditor.putBoolean("startApplock", false).commit();
            sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
        }
        if (this.telephonyManager != null) {
            // Close the vault when the user leaves it, takes a call or the screen turns off
            final Timer timer = new Timer();
            // Runs once, 1000 ms after pausing, on the Timer thread. The first check closes
            // MainActivity and this screen during an active call, or when this package is no
            // longer among the foreground processes, unless usage-access settings were just
            // requested. The second check also opens CalculatorActivity when the screen is off. An
            // exception ends the checks, and the timer is cancelled in every case.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (AppLockUtils.isCallActive(ListApplicationActivity.this.telephonyManager) || 
                                (!AppLockUtils.getForegroundProcesses(ListApplicationActivity.instance).contains(ListApplicationActivity.this.getPackageName()) && !usageAccessRequested)) {
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                                MainActivity.instance = null;
                            }
                            ListApplicationActivity.this.finish();
                        }
                        if (!AppLockUtils.isScreenOn(ListApplicationActivity.this.powerManager)) {
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                                MainActivity.instance = null;
                            }
                            ListApplicationActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                    timer.cancel();
                }
            }, 1000);
        }
        super.onPause();
    }

    protected void onResume() {
        // Reloads the preferences if they are missing, and clears usageAccessRequested so later
        // pauses are checked normally again.
        if (this.prefs == null) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        usageAccessRequested = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
