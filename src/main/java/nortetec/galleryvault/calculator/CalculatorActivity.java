/*
 * Checks what is typed against the "vaultCode" preference each time the button is pressed. With no
 * code stored, the first non-empty entry becomes the code; a match opens MainActivity directly, or
 * after a shake when "mustShake" is on; anything else only clears the field. The shake path
 * registers shakeDetector with the accelerometer, and onPause unregisters it, so a pending shake
 * never opens the vault once the screen is hidden.
 */
package nortetec.galleryvault.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

import unnamed.ShakeDetector;
import unnamed.ToastUtils;

/**
 * The app's start: the code typed before "=" opens the vault. The first code typed becomes the
 * code; with "mustShake" on the vault opens only after a shake.
 */
public class CalculatorActivity extends Activity {
    SharedPreferences preferences;
    EditText numberField;
    SensorManager sensorManager;
    /**
     * Null until a matching code asks for a shake; each request makes a new detector.
     */
    ShakeDetector shakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        numberField = (EditText) findViewById(R.id.editText1);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = numberField.getText().toString();
                // Read on each press, so a code saved by the previous press is used at once.
                String code = preferences.getString("vaultCode", null);
                // The field is cleared before any check, so a wrong code leaves nothing on screen.
                numberField.setText("");
                // An empty press neither saves nor checks anything, so an empty code is never
                // stored.
                if (typed.length() == 0) {
                    return;
                }
                if (code == null) {
                    preferences.edit().putString("vaultCode", typed).commit();
                    ToastUtils.show(CalculatorActivity.this, "Code saved. Type it and press = to open the vault");
                } else if (typed.equals(code)) {
                    if (preferences.getBoolean("mustShake", false)) {
                        waitForShake();
                    } else {
                        openVault();
                    }
                }
            }
        });
    }

    private void waitForShake() {
        shakeDetector = new ShakeDetector();
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                // Unregistered before opening, so continued shaking can't open the vault a second
                // time.
                sensorManager.unregisterListener(shakeDetector);
                openVault();
            }
        });
        sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        ToastUtils.show(this, "Shake the phone to open");
    }

    private void openVault() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onPause() {
        // Also covers leaving the screen mid-wait: after returning, the code must be typed again.
        if (shakeDetector != null) {
            sensorManager.unregisterListener(shakeDetector);
        }
        super.onPause();
    }
}
