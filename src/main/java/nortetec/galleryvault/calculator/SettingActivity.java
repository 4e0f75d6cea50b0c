/*
 * Shows the vault settings: a row opening UnlockSettingActivity and a switch for the "nightMode"
 * preference. Flipping the switch saves the preference and reapplies the overlay here at once;
 * other screens pick the change up when they call AppLockUtils.applyNightMode, as MainActivity
 * does in onResume. instance is kept as in MainActivity and cleared only by the screen that set
 * it.
 */
package nortetec.galleryvault.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import nortetec.galleryvault.R;

import unnamed.AppLockUtils;

/**
 * The vault's settings: the unlock setting and night mode.
 */
public class SettingActivity extends Activity {
    public static SettingActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        instance = this;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final View nightModeView = findViewById(R.id.viewNightMode);
        // Applied before the switch is wired, so the overlay matches the stored value on opening.
        AppLockUtils.applyNightMode(nightModeView);
        findViewById(R.id.rlUnlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, UnlockSettingActivity.class));
            }
        });
        SwitchCompat nightSwitch = (SwitchCompat) findViewById(R.id.night_btn);
        // Set before the listener is attached, so showing the stored state does not trigger a
        // save.
        nightSwitch.setChecked(preferences.getBoolean("nightMode", false));
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before applyNightMode, which reads the preference back rather than taking
                // isChecked.
                preferences.edit().putBoolean("nightMode", isChecked).commit();
                AppLockUtils.applyNightMode(nightModeView);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
