/*
 * Saves a non-empty app-lock password to the default preferences under "appLockPassword", where
 * AppLockActivity reads it, and then returns RESULT_OK.
 */
package nortetec.galleryvault.applock;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import nortetec.galleryvault.R;

import unnamed.ToastUtils;

/**
 * Chooses the app-lock password; back cancels.
 */
public class SetAppPwdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        final EditText passwordField = (EditText) findViewById(R.id.editText1);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordField.getText().toString();
                // Empty input keeps the old password and leaves the screen open.
                if (password.length() == 0) {
                    ToastUtils.show(SetAppPwdActivity.this, "Enter a password first");
                    return;
                }
                // commit writes synchronously, so the password is stored before the screen closes
                // and a lock screen opened next already sees it.
                PreferenceManager.getDefaultSharedPreferences(SetAppPwdActivity.this).edit().putString("appLockPassword", password).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
