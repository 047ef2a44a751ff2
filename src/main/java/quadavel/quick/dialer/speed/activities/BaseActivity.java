/*
 * Makes every subclass screen re-check, on create, start and resume, that the app is the default
 * dialer and that all required permissions are granted. On API 23 and later, a failed check
 * replaces the whole task with the dialer launcher or the permission screen and finishes this
 * activity.
 */
package quadavel.quick.dialer.speed.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import quadavel.quick.dialer.speed.helper.DefaultAndPermissionChecker;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkDefaultApp();

    }

    @Override
    protected void onStart() {
        super.onStart();
        checkDefaultApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDefaultApp();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkDefaultApp() {
        // Default-dialer handling exists only from API 23, so older devices skip both checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!DefaultAndPermissionChecker.isDefaultApp(getApplicationContext())) {
            Intent intent = new Intent(this, DailerLauncher.class);
            // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to the screen that
            // failed the check.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
            finish();
            // Returning here means only one redirect is started even when permissions are also
            // missing.
            return;
        }

        if (!DefaultAndPermissionChecker.areAllPermissionsGranted(getApplicationContext())) {
            Intent intent = new Intent(this, PremissionReqActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
            finish();
        }
    }


}
