/*
 * Tests the calculator front. The first code typed is stored as vaultCode, a wrong code clears the
 * field, and the stored code opens MainActivity; when mustShake is set, it opens only after an
 * accelerometer shake. typeAndGetStarted types a code, presses button1 and returns the class of
 * the activity started, or null.
 */
package nortetec.galleryvault.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import nortetec.galleryvault.MainActivity;
import nortetec.galleryvault.R;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Built when the test instance is made, before the test body writes any preferences, so
     * vaultCode and mustShake set in a test are read only after the calculator has started.
     */
    private final CalculatorActivity calculator = Robolectric.setupActivity(CalculatorActivity.class);

    private String typeAndGetStarted(String code) {
        ((EditText) calculator.findViewById(R.id.editText1)).setText(code);
        calculator.findViewById(R.id.button1).performClick();
        // getNextStartedActivity also removes the intent it returns, so each call sees only what
        // that press started.
        android.content.Intent started = shadowOf(calculator).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theFirstCodeBecomesTheCodeAWrongOneIsRefusedTheRightOneOpensTheVault() {
        assertNull(typeAndGetStarted("1234"));
        assertEquals("1234", preferences.getString("vaultCode", null));
        assertNull(typeAndGetStarted("999"));
        assertEquals("", ((EditText) calculator.findViewById(R.id.editText1)).getText().toString());
        assertEquals(MainActivity.class.getName(), typeAndGetStarted("1234"));
    }

    @Test
    public void withMustShakeTheVaultOpensOnlyAfterAShake() {
        preferences.edit().putString("vaultCode", "1234").putBoolean("mustShake", true).commit();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        assertNull(typeAndGetStarted("1234"));
        // 0, 0, 9.81 is about 1 g, a phone at rest, and opens nothing; 30, 0, 9.81 is about 3.2 g
        // and opens the vault.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        assertNull(shadowOf(calculator).getNextStartedActivity());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.81f}).build());
        assertEquals(MainActivity.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
    }
}
