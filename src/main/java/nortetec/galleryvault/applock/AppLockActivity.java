/*
 * Shows a password screen over a locked app, with a background image taken from the app's files.
 * The right app-lock password broadcasts ACTION_REMOVE_LOCK for the package in
 * MyAppLockService.lockedPackage and closes; back sends the user to the home screen instead of the
 * locked app.
 */
package nortetec.galleryvault.applock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import nortetec.galleryvault.R;

import unnamed.AppLockUtils;
import unnamed.ToastUtils;

/**
 * The lock screen over a locked app: the app-lock password lets it open.
 */
public class AppLockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        // createFromPath gives null when lock_bg.jpg is absent, which leaves the view with no
        // background.
        findViewById(android.R.id.content).setBackground(Drawable.createFromPath(getFilesDir() + "/lock_bg.jpg"));
        final EditText passwordField = (EditText) findViewById(R.id.editText1);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap, so a password changed meanwhile applies. With none stored the
                // value is null, and String.equals is never true for null, so nothing unlocks.
                String password = PreferenceManager.getDefaultSharedPreferences(AppLockActivity.this).getString("appLockPassword", null);
                if (passwordField.getText().toString().equals(password)) {
                    sendBroadcast(new Intent(AppLockUtils.ACTION_REMOVE_LOCK).putExtra("packName", MyAppLockService.lockedPackage));
                    finish();
                } else {
                    ToastUtils.show(AppLockActivity.this, "Wrong password");
                    passwordField.setText("");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Going home leaves the locked app behind the launcher; FLAG_ACTIVITY_NEW_TASK lets the
        // launcher start in its own task, and finish stops this screen from lingering.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }
}
