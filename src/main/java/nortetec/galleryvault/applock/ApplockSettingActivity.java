/*
 * Shows the app-lock settings screen, whose change-password row opens SetAppPwdActivity.
 */
package nortetec.galleryvault.applock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import nortetec.galleryvault.R;

/**
 * The app lock's settings: change the password.
 */
public class ApplockSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        findViewById(R.id.rlChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited; the new password is read from preferences wherever it is
                // needed.
                startActivity(new Intent(ApplockSettingActivity.this, SetAppPwdActivity.class));
            }
        });
    }
}
