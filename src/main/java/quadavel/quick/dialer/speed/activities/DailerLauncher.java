/*
 * Routes each app launch: it shows a splash layout, decides whether the user must first make the
 * app the default dialer, and then opens the splash, permission or main screen. onStart reads two
 * stored flags; when both are set on API 23 or later and another package is the default dialer, it
 * shows a prompt whose button calls setPhoneDefaultApp. That method starts the system
 * change-default-dialer screen, and onActivityResult either continues with launchApp or shows a
 * rejected layout with exit and retry. launchApp stores the target intent in launchWhatScreen and
 * posts a delayed message that the Handler turns into finishApp.
 */
package quadavel.quick.dialer.speed.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.preference.SharedPref;

public class DailerLauncher extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the answer from the system
     * default-dialer screen.
     */
    private static final int REQUEST_CODE_SET_DEFAULT_DIALER = 10010;
    private RelativeLayout mLayoutPermsiion;
    private RelativeLayout mLayoutRejected;
    private ProgressBar mProgressBar;
    private AppCompatButton mExitBtn, mAskDefault, mAskagain;
    private Boolean mIsAccepted;
    private Boolean misFirstTimeSet;
    private SharedPref mSharedPrefences;
    /**
     * Message what value posted by launchApp and handled by mHandler.
     */
    private static final int LAUNCH_TARGET = 2002;
    /**
     * Written by launchApp and read by finishApp when the delayed message arrives.
     */
    private Intent launchWhatScreen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_splash);
        if (ThemeHelper.IsWhiteThemeSelected()) {

            findViewById(R.id.background_dummy).setBackgroundResource(R.color.white_circle);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bound here rather than in onCreate, which only sets the layout; each start looks the
        // views up again.
        mLayoutRejected = (RelativeLayout) findViewById(R.id.wowview_dum);
        mLayoutPermsiion = (RelativeLayout) findViewById(R.id.wowview_dum2);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_dumy);
        mExitBtn = (AppCompatButton) findViewById(R.id.app_exitbtn);
        mAskDefault = (AppCompatButton) findViewById(R.id.default_btn);
        mAskagain = (AppCompatButton) findViewById(R.id.retry_btn);

        mSharedPrefences = SharedPref.GetInstance(getApplicationContext());
        // A missing terms flag counts as not accepted; both flags must be true to take the
        // default-dialer path.
        mIsAccepted = mSharedPrefences.getBooleanPrefDefault("p_tos_accepted_new", false);
        //Check,if launch is first time before?
        misFirstTimeSet = mSharedPrefences.getBooleanPref("launch_time");

        if (mIsAccepted && misFirstTimeSet) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //check for current dailer
                TelecomManager manager = (TelecomManager) this.getSystemService(TELECOM_SERVICE);
                // The null check covers a missing default dialer before the comparison with this
                // app's package name.
                final String defaultDialerPackage = manager.getDefaultDialerPackage();
                if (defaultDialerPackage != null && defaultDialerPackage
                        .equals("quadavel.quick.dialer.speed")) {
                    // Is Dialer
                    launchApp();
                } else {

                    // Swaps the progress bar for the prompt; nothing launches until the user taps
                    // the button.
                    mProgressBar.setVisibility(View.GONE);
                    mLayoutPermsiion.setVisibility(View.VISIBLE);
                    mAskDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPhoneDefaultApp();
                        }
                    });
                }


            } else {
                launchApp();
            }
        } else {

            //Launch right away
            launchApp();
        }

    }

    private void setPhoneDefaultApp() {

        try {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    getApplicationContext()
                            .getPackageName());
            // The answer comes back to onActivityResult under REQUEST_CODE_SET_DEFAULT_DIALER.
            startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER);
        } catch (ActivityNotFoundException activityNotFoundException) {
            // No activity handles the intent: a non-cancelable dialog explains the manual route,
            // and its only button finishes this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Set via Phone Settings")
                    .setMessage("Sadly, application was not able to determine the way to set as default phone. Go to device settings, set this application as default phone application for calling. ")
                    .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setCancelable(false);
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SET_DEFAULT_DIALER) {
            // RESULT_OK means the user accepted the change, so routing continues as for an
            // existing default dialer.
            if (resultCode == RESULT_OK) {
                launchApp();
            } else {
                // Any other result hides the prompt and shows the rejected layout; tapping retry
                // opens the system screen again and comes back here.
                mProgressBar.setVisibility(View.GONE);
                mLayoutPermsiion.setVisibility(View.GONE);
                mLayoutRejected.setVisibility(View.VISIBLE);

                mExitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });

                mAskagain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //ask again
                        setPhoneDefaultApp();

                    }
                });

            }
        }
    }


    private void launchApp() {
        launchWhatScreen = null;
        // Re-reads both flags instead of using the values from onStart, so the target reflects
        // what is stored now.
        mIsAccepted = mSharedPrefences.getBooleanPrefDefault("p_tos_accepted_new", false);
        //Check,if launch is first time before?
        misFirstTimeSet = mSharedPrefences.getBooleanPref("launch_time");
        if (mIsAccepted && misFirstTimeSet) {
            boolean permissionMissing = getPermissionCheck();
            if (permissionMissing) {
                // PermissionMyReqScreen
                launchWhatScreen = new Intent(this, PremissionReqActivity.class);

            } else {
                //Launch main Screen
                launchWhatScreen = new Intent(this, MainActivity.class);

            }

        } else {
            // When either flag is false the splash screen opens, whatever the dialer or permission
            // state.
            launchWhatScreen = new Intent(this, DialerSplashScreen.class);
        }
        // The target starts 200 ms later through mHandler, which calls finishApp. A launch still
        // pending is replaced, so the target starts once.
        mHandler.removeMessages(LAUNCH_TARGET);
        mHandler.sendEmptyMessageDelayed(LAUNCH_TARGET, 200);
    }


    private void finishApp() {
        startActivity(launchWhatScreen);
        // Finishing removes this router from the back stack, so back from the target does not land
        // here.
        finish();
    }


    // Returns true when at least one required permission is missing.
    private boolean getPermissionCheck() {

        // Stops at the first missing permission; for example, with READ_CONTACTS granted and
        // READ_CALL_LOG denied it returns true at index 1 without checking WRITE_CALL_LOG.
        for (int i = 0; i < PremissionReqActivity.mReqPermissions.length; i++) {

            if (ContextCompat.checkSelfPermission(this, PremissionReqActivity.mReqPermissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }

        }

        return false;
    }


    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper; messages other than LAUNCH_TARGET are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LAUNCH_TARGET) {
                finishApp();
            }
        }
    };
}
