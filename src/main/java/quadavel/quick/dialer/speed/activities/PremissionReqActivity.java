/*
 * Obtains the contact and call-log permissions listed in mReqPermissions and then opens
 * MainActivity. Tapping the allow button runs checkAndRequestPermissions, which asks the system
 * for the missing ones and returns true only when none are missing. onRequestPermissionsResult
 * launches on a full grant, offers to ask again when a rationale may be shown, and otherwise
 * offers the app's settings page. Going to settings sets mFromSettingsPermission, which makes the
 * next onResume run the same check once.
 */
package quadavel.quick.dialer.speed.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.ThemeHelper;

import java.util.ArrayList;

public class PremissionReqActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Public and static because DailerLauncher scans the same list; changing it changes both
     * checks.
     */
    public static String[] mReqPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    /**
     * Set just before the settings page opens and cleared on the next resume, so the recheck
     * happens only once per visit.
     */
    private boolean mFromSettingsPermission = false;

    /**
     * Rebuilt on every check, so it holds only the permissions missing at that moment.
     */
    private ArrayList<String> listPermissionsNeeded;

    private static final int REQUEST_ID_IMP_PERMISSIONS = 3000;
    private Button allowPer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme set before super.onCreate so the layout inflates with it.
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissionreq_lay);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);


        allowPer = (Button) findViewById(R.id.allow_permissions);

        allowPer.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume, so no request fires until the user taps the button.
        if (mFromSettingsPermission) {
            //Relaunch now actually
            mFromSettingsPermission = false;
            if (checkAndRequestPermissions()) {
                launchActivity();
            }

        }
    }

    @Override
    public void onClick(View v) {

        if (v == allowPer) {

            if (checkAndRequestPermissions()) {
                launchActivity();
            }
        }

    }

    private boolean checkAndRequestPermissions() {

        listPermissionsNeeded = new ArrayList<>();

        for (int i = 0; i < mReqPermissions.length; i++) {

            if (ContextCompat.checkSelfPermission(this, mReqPermissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                //Now, we don't have permission, request here.

                listPermissionsNeeded.add(mReqPermissions[i]);
            }

        }


        // For example, with READ_CONTACTS granted and both call-log permissions denied, only the
        // two call-log permissions are requested and false is returned; the answer arrives later
        // in onRequestPermissionsResult.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_IMP_PERMISSIONS);

            return false;
        }

        // True only when all listed permissions are already granted, in which case no system
        // prompt was shown.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this activity's request code is handled; other codes fall through with no action.
        switch (requestCode) {
            case REQUEST_ID_IMP_PERMISSIONS: {
                if (permissions.length == 0)//If user press back permission dialog request canceled
                {
                    // No dialog is shown; the allow button stays available to try again.
                    return;
                }

                boolean isRationaleShown = false;

                boolean isAllGranted = true;

                // grantResults parallels permissions; the first non-granted entry sets
                // isAllGranted to false.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {

                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isAllGranted = false;
                            break;
                        }
                    }
                }

                if (!isAllGranted) {
                    boolean isStillDenied = false;
                    // Permission Denied
                    for (String permission : permissions) {


                        // The system reports a rationale when the user has denied a permission
                        // without blocking further prompts, so asking again can still show its
                        // dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isRationaleShown = true;
                            break;
                        }
                    }

                    //if a rationale can be shown, ask again, else send the user to app settings.
                    if (isRationaleShown) {

                        // OK re-runs the check and request, launching at once if everything is now
                        // granted; Cancel closes this screen.
                        showDialogOK("Some Permissions which are required for this app to work properly are not enabled. Please check!.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                if (checkAndRequestPermissions()) {
                                                    launchActivity();
                                                }
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                finish();
                                                break;
                                        }
                                    }
                                });

                    } else {
                        // No rationale for any requested permission means the system prompt may
                        // not appear again, so the code looks for one still denied before offering
                        // settings.
                        for (String permission : permissions) {

                            if (ActivityCompat.checkSelfPermission(this, permission) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                isStillDenied = true;
                                break;
                            }
                        }


                        // If every permission turns out granted, neither a dialog nor a launch
                        // happens here.
                        if (isStillDenied) {
                            //Show dialog, give user to go to app settings to turn it on
                            //permission not Granted
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Permissions Needed")
                                    .setMessage("Sadly, application will not work without the necessary required permissions. Please launch settings, go to permissions and enable them to enable the application functions.")
                                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //Recheck permissions when returning from settings
                                            mFromSettingsPermission = true;
                                            // Opens this package's details page in a new task;
                                            // returning triggers onResume, which sees the flag and
                                            // checks again.
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancel closes the screen without launching.
                                            finish();
                                        }
                                    }).setCancelable(false);
                            AlertDialog dialog = builder.create();

                            dialog.show();
                            //apply theme handle
                            ThemeHelper.applyThemeonDialog(dialog, ThemeHelper.sBackgroundViewColor);
                        }

                    }

                } else {
                    //Granted all permissions
                    launchActivity();
                }
            }
        }

    }

    private void launchActivity() {

        startActivity(new Intent(PremissionReqActivity.this, MainActivity.class));
        // Finishing keeps this screen off the back stack behind MainActivity.
        finish();
    }

    /**
     * The listener tells the buttons apart by its which argument; the dialog stays cancelable, so
     * dismissing it with back calls neither branch.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Both buttons report to the same listener
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.permission_req))
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create();

        dialog.show();
        //apply theme handle
        ThemeHelper.applyThemeonDialog(dialog, ThemeHelper.sBackgroundViewColor);
    }


}
