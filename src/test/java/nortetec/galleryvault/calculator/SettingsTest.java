/*
 * Tests the settings screens. SettingActivity opens UnlockSettingActivity and stores nightMode,
 * which both screens show as the viewNightMode overlay. UnlockSettingActivity turns on
 * shake-to-unlock only after a real shake and refuses it when no accelerometer is registered. The
 * sensor is added to the SensorManager shadow before the screen starts, and each shake goes to
 * whatever listeners are registered at that moment.
 */
package nortetec.galleryvault.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import nortetec.galleryvault.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    @Test
    public void settingsOpensTheUnlockSettingAndNightModeShowsTheOverlay() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.rlUnlock).performClick();
        assertEquals(UnlockSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The overlay stays hidden until the night switch is clicked; the click writes nightMode
        // true and shows it.
        assertEquals(View.GONE, settings.findViewById(R.id.viewNightMode).getVisibility());
        ((SwitchCompat) settings.findViewById(R.id.night_btn)).performClick();
        assertTrue(preferences.getBoolean("nightMode", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.viewNightMode).getVisibility());
        // A screen started later opens with its overlay already visible.
        UnlockSettingActivity unlockSetting = Robolectric.setupActivity(UnlockSettingActivity.class);
        assertEquals(View.VISIBLE, unlockSetting.findViewById(R.id.viewNightMode).getVisibility());
    }

    @Test
    public void shakeToUnlockIsStoredOnlyAfterAShake() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before setup; without a sensor the click is refused, as the last test shows.
        shadowOf(sensorManager).addSensor(accelerometer);
        UnlockSettingActivity unlockSetting = Robolectric.setupActivity(UnlockSettingActivity.class);
        unlockSetting.findViewById(R.id.rlUnlock).performClick();
        // After the dialog's button1 and a shake, mustShake is still false; a shake stores it only
        // after the window regains focus and rlUnlock is clicked again.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.81f}).build());
        assertFalse(preferences.getBoolean("mustShake", false));
        unlockSetting.onWindowFocusChanged(true);
        unlockSetting.findViewById(R.id.rlUnlock).performClick();
        assertFalse(preferences.getBoolean("mustShake", false));
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.81f}).build());
        // Once the flag is stored, a toast confirms it and no sensor listener is left on the
        // manager.
        assertTrue(preferences.getBoolean("mustShake", false));
        assertEquals("Security Enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void shakeToUnlockIsRefusedWithoutAnAccelerometer() {
        UnlockSettingActivity unlockSetting = Robolectric.setupActivity(UnlockSettingActivity.class);
        // With no accelerometer the click only shows a toast; the switch stays off and nothing is
        // stored.
        unlockSetting.findViewById(R.id.rlUnlock).performClick();
        assertEquals("You don't have Sensor to use this Setting", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) unlockSetting.findViewById(R.id.shake_btn)).isChecked());
        assertFalse(preferences.getBoolean("mustShake", false));
    }
}
