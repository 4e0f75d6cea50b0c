/*
 * Stores an on/off "mustShake" flag in the default shared preferences through a single switch.
 * Turning the switch off writes false at once. Turning it on opens a dialog that listens to the
 * accelerometer, and only a detected shake writes true, so closing the dialog without shaking
 * leaves false stored. When the window regains focus, the switch is brought back in line with the
 * stored value. On pause, a one-second timer finishes this screen and the vault's other screens
 * after a call, a switch to another app, or the screen going off; in the last case it first opens
 * the calculator screen.
 */
package nortetec.galleryvault.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

import unnamed.AppLockUtils;
import unnamed.ShakeDetector;

public class UnlockSettingActivity extends Activity {
    SharedPreferences preferences;
    SwitchCompat shakeSwitch;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Holds the detector of the most recent dialog and is replaced each time a dialog opens, so
     * each dialog keeps its own final copy for its dismiss listener.
     */
    ShakeDetector mShakeDetector;
    /**
     * Cleared in onCreate when no accelerometer is listed; the switch listener then refuses to
     * turn the setting on.
     */
    boolean hasSensor = true;
    TelephonyManager telephonyManager;

    PowerManager powerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_setting);

        AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
        // Tapping anywhere on the row flips the switch, which runs the same change listener as
        // tapping the switch itself.
        findViewById(R.id.rlUnlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shakeSwitch.setChecked(!shakeSwitch.isChecked());

            }
        });
        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // An empty accelerometer list means shake unlock cannot work on this device.
        if (mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() <= 0) {
            hasSensor = false;
        }
        // One editor is shared by the off branch and the shake callback, and each write is saved
        // synchronously with commit().
        final SharedPreferences.Editor editor = preferences.edit();
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        shakeSwitch = (SwitchCompat) findViewById(R.id.shake_btn);
        // The switch is set from the stored value before its listener is attached, so this first
        // setChecked writes nothing back.
        shakeSwitch.setChecked(preferences.getBoolean("mustShake", false));
        shakeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Switching off needs no confirmation: false is stored straight away.
                        if (isChecked == false) {
                            editor.putBoolean("mustShake", false);
                            editor.commit();
                        } else {
                            if (hasSensor) {
                                showShakeDialog();
                            } else {
                                // Putting the switch back to off fires this listener again with
                                // isChecked false, so false is stored as well.
                                shakeSwitch.setChecked(false);
                                Toast.makeText(UnlockSettingActivity.this, "You don't have Sensor to use this Setting", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    // The flag becomes true only through the shake callback, never just by opening
                    // the dialog or pressing its button.
                    private void showShakeDialog() {
                        final Dialog dialog = new Dialog(
                                UnlockSettingActivity.this, R.style.exitDialog);
                        View view = getLayoutInflater().inflate(
                                R.layout.shake_check_dialog, null);

                        dialog.setContentView(view);
                        ((TextView) view.findViewById(R.id.textView1))
                                .setTypeface(AppLockUtils.typeface);
                        ((TextView) view.findViewById(R.id.textView2))
                                .setTypeface(AppLockUtils.typeface);
                        ((TextView) view.findViewById(R.id.textView3))
                                .setTypeface(AppLockUtils.typeface);
                        view.findViewById(R.id.button1).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing without a shake stores nothing; the
                                        // still-checked switch is reset later in
                                        // onWindowFocusChanged.
                                        dialog.dismiss();
                                    }
                                });
                        ((ImageView) view.findViewById(R.id.imageView1))
                                .startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_device));

                        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                        // ShakeDetector initialization; each dialog's detector is removed when
                        // that dialog closes, with or without a shake.
                        mShakeDetector = new ShakeDetector();
                        // Copied into a final local so that this dialog's dismiss listener removes
                        // its own detector, even if mShakeDetector is replaced by a later dialog.
                        final ShakeDetector shakeDetector = mShakeDetector;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                mSensorManager.unregisterListener(shakeDetector);
                            }
                        });
                        // getDefaultSensor can still return null after the sensor-list check. In
                        // that case the dialog is never shown, nothing is registered, and nothing
                        // is stored.
                        if (mSensor != null) {

                            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {


                                @Override
                                public void onShake() {
                                    // Stores true, then closes the dialog; the dismissal also runs
                                    // the dismiss listener, which unregisters the same detector as
                                    // the line below.
                                    editor.putBoolean("mustShake", true);
                                    editor.commit();
                                    dialog.dismiss();
                                    Toast.makeText(UnlockSettingActivity.this, "Security Enabled", Toast.LENGTH_SHORT).show();
                                    mSensorManager.unregisterListener(shakeDetector);
                                }
                            });
                            // Registration happens before the dialog is shown, so a shake can be
                            // detected as soon as the dialog appears.
                            mSensorManager.registerListener(mShakeDetector, mSensor, SensorManager.SENSOR_DELAY_UI);


                            dialog.show();
                        } else {
                            Toast.makeText(UnlockSettingActivity.this, "you do not have sensor to use this", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        ((TextView) findViewById(R.id.textView1))
                .setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2))
                .setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView3))
                .setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView4))
                .setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView5))
                .setTypeface(AppLockUtils.typeface);

    }

    @Override
    protected void onDestroy() {
        // A shake dialog still open when the screen goes is not dismissed, so its detector is
        // removed here.
        mSensorManager.unregisterListener(mShakeDetector);
        super.onDestroy();
    }

    /**
     * Waits one second after pausing before checking, which gives whatever comes next time to
     * reach the front. The timer cancels itself after its single run.
     */
    @Override
    protected void onPause() {
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            // Close the vault if the user left the app or the screen went off
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {


                        // Null when no app came to the front lately; the screen check still runs.
                        String foregroundPackage = AppLockUtils.getForegroundPackage(
                                getApplicationContext());
                        // An active call, or a package other than this one in front, finishes the
                        // vault screens without opening the calculator; the screen-off check below
                        // still runs in the same pass.
                        if (AppLockUtils.isCallActive(telephonyManager)
                                || foregroundPackage != null && !foregroundPackage.equals(
                                getPackageName())) {
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            UnlockSettingActivity.this.finish();

                        }
                        // With the screen off, the calculator screen is started before the vault
                        // screens are finished, so it is left in front.
                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            Intent intent = new Intent(getApplicationContext(),
                                    CalculatorActivity.class);
                            startActivity(intent);
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            UnlockSettingActivity.this.finish();

                        }
                    } catch (Exception e) {

                    }
                    // Reached even after an exception, because the catch swallows it; cancelling
                    // ends the timer's thread.
                    timer.cancel();

                }
            }, 1000);
        }
        // Replaces the default transition with the exit animation whenever this screen pauses.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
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

    /**
     * A shake dialog closed without a shake leaves the switch checked while false is stored.
     * Regaining focus after the dialog closes unchecks it, and that change fires the listener,
     * which stores false again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Checked because focus changes could in principle arrive before onCreate has read the
            // preferences.
            if (preferences != null) {
                boolean shakeEnabled = preferences.getBoolean("mustShake", false);
                if (!shakeEnabled) {
                    shakeSwitch.setChecked(false);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
