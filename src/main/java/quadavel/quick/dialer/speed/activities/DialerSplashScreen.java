/*
 * Runs first-launch setup for a dialer: it shows a terms panel, asks on Android M and later to
 * become the default dialer, requests contact and call-log permissions, and on the first completed
 * setup copies the device call log and contacts into the app's own database before opening
 * MainActivity. Button clicks, onActivityResult and onRequestPermissionsResult all lead to
 * goAheadof, which posts delayed messages to mHandler. The handler starts CreateDataBase, whose
 * completion posts the message that starts ContactAsync; that task's completion saves the
 * "launch_time" flag and posts the message that opens the main screen. The static mState marks a
 * running copy and is read by onBackPressed and ContactAsync, while mPauseApp, set in onPause,
 * makes a late launch message finish the activity instead of starting MainActivity. Once
 * "launch_time" is saved, later runs skip the copy and open the main screen after a short delay.
 */
package quadavel.quick.dialer.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.AnimationHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.models.CallerContactData;
import quadavel.quick.dialer.speed.preference.SharedPref;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DialerSplashScreen extends AppCompatActivity
{
	/**
	 * What codes for mHandler messages; every one is sent with sendEmptyMessageDelayed and handled
	 * by IncomingHandlerCallback.
	 */
	private static final int LAUNCH_ACTIVITY                      = 333;
	private static final int LAUNCH_DATA                          = 200;
	private static final int LAUNCH_ACTIVITY_FROM_DATA            = 444;
	private static final int LAUNCH_CONTACTS_FROM_DATA            = 555;
	/**
	 * Values of mState: STATE_START while a copy task's background work runs, STATE_IDLE
	 * otherwise.
	 */
	private static final int STATE_IDLE                           = 500;
	private static final int STATE_START                          = 600;
	/**
	 * Request codes that match onRequestPermissionsResult and onActivityResult replies to the
	 * requests made here.
	 */
	private static final int REQUEST_ID_MULTIPLE_PERMISSIONS =  2000;
	private static final int REQUEST_CODE_SET_DEFAULT_DIALER = 10010;


	private SharedPref       mSharePref;
	private RelativeLayout   mAcceptLayout;
	private TextView         mAcceptText;
	private String           mName;
	private HashSet<String>  mNameSet;
	private int              mDelayMillis;
	private boolean          misFirstTimeSet;
	private boolean          mIstDbAnalysis;
	private ArcProgress      progressWithArrow;
	private Context          mContext;
	private TextView         mAnalyze;
	/**
	 * Static, so the value is shared by every instance of this activity in the process and
	 * outlives a recreated activity; onBackPressed and ContactAsync read it to tell whether a copy
	 * is in progress.
	 */
	private static int       mState                               = STATE_IDLE;
	/**
	 * True between onPause and onResume; the launch methods check it so a delayed message that
	 * lands while the screen is hidden finishes the activity instead of opening MainActivity.
	 */
	private boolean          mPauseApp;
	private RelativeLayout   mLogoView;
	private Button           mLetsBegin;

	/**
	 * Rebuilt on each checkAndRequestPermissions call to hold only the permissions not yet
	 * granted.
	 */
	private ArrayList<String> listPermissionsNeeded;
	/**
	 * Requested together, before any data is copied, by checkAndRequestPermissions.
	 */
	private String[] mReqPermissions = { Manifest.permission.READ_CONTACTS ,
	                                     Manifest.permission.READ_CALL_LOG,
	                                     Manifest.permission.WRITE_CALL_LOG};

	private Boolean mIsAccepted = false;

	/**
	 * Set when the user is sent to the app's system settings page, so the next onResume repeats
	 * the default-dialer and permission checks rather than launching.
	 */
	private boolean mFromSettingsPermission = false;

	/**
	 * Built during construction on the main thread, so its messages, and the tasks started from
	 * them, are handled on the UI thread's looper.
	 */
	Handler mHandler = new Handler(new IncomingHandlerCallback());

	/**
	 * Maps each message code to one step of the setup chain: LAUNCH_DATA starts the call-log copy,
	 * LAUNCH_CONTACTS_FROM_DATA the contact copy, and the two launch codes open the main screen.
	 */
	class IncomingHandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// First-run path, posted by goAheadof when launch_time is not yet saved.
				case LAUNCH_DATA:
				{
					launchCopyData();
					break;
				}

				// Posted by goAheadof on runs after setup has completed once.
				case LAUNCH_ACTIVITY:
				{
					startMainScreen();
					break;
				}

				// Posted by ContactAsync.onPostExecute once contacts are copied; it passes through
				// the pause check in launchMainScreen.
				case LAUNCH_ACTIVITY_FROM_DATA:
				{
					launchMainScreen();
					break;
				}

				case LAUNCH_CONTACTS_FROM_DATA:
				{
					// From Honeycomb on, plain execute() runs tasks one at a time on a shared
					// serial executor, so the thread pool executor is named here to start the
					// contact copy without queuing behind other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						ContactAsync mCAsync = new ContactAsync(
								DialerSplashScreen.this);
						mCAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else
					{
						ContactAsync mCAsync = new ContactAsync(
								DialerSplashScreen.this);
						mCAsync.execute();
					}

					break;
				}
			}

			return true;
		}
	}

	/**
	 * Wires up the views, then branches on whether the terms were accepted before: if not, the
	 * accept panel and begin button are shown and the flow waits for a click; if so, M and later
	 * show a panel whose button starts the default-dialer check, while older versions go straight
	 * to goAheadof.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Application context at first; CreateDataBase.doInBackground later replaces it with the
		// activity, and it is used here for resources and content resolver queries.
		mContext = getApplicationContext();
		mLogoView = (RelativeLayout) findViewById(R.id.wowview);
		mSharePref = SharedPref.GetInstance(getApplicationContext());
		mNameSet = new HashSet<String>();
		mAnalyze = (TextView) findViewById(R.id.analyzing_data);
		progressWithArrow = (ArcProgress) findViewById(R.id.progressWithArrow);
		mAcceptLayout = (RelativeLayout)findViewById(R.id.accept_privacy_layout);
		mAcceptText = (TextView)findViewById(R.id.accept_text);
		mLetsBegin = (Button)findViewById(R.id.letsbeginsplash);

		linkifyTheText();

		// Read with a false default, so a fresh install always starts at the accept panel.
		mIsAccepted = mSharePref.getBooleanPrefDefault("p_tos_accepted_new", false);
        if (!mIsAccepted)
        {
	        mLetsBegin.setVisibility(View.VISIBLE);
	        mLogoView.setVisibility(View.VISIBLE);
	        mAcceptLayout.setVisibility(View.VISIBLE);
	        mLetsBegin.setOnClickListener(new View.OnClickListener()
	        {
		        @Override
		        public void onClick(View view)
		        {
			        // Saved before the next step, so acceptance is kept even if the user then
			        // declines the default-dialer request and the activity finishes.
			        mSharePref.saveBooleanPref("p_tos_accepted_new", true);

			        mAcceptLayout.setVisibility(View.GONE);
			        mLogoView.setVisibility(View.GONE);

					// The default-dialer request and runtime permissions apply from M on; older
					// versions skip straight to the copy or launch step.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						checkDefaultPhoneApp();
					}
					else
					{
						goAheadof();
					}
				}
	        });
        }
        else
        {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	        {
		        // This panel is only shown here and hidden on click, so a returning user taps it
		        // before the default-dialer check runs.
		        final RelativeLayout layoutPermission = (RelativeLayout) findViewById(R.id.wowview_dum2);
		        layoutPermission.setVisibility(View.VISIBLE);
		        findViewById(R.id.default_btn).setOnClickListener(new View.OnClickListener()
		        {
			        @Override
			        public void onClick(View view)
			        {
				        layoutPermission.setVisibility(View.GONE);
						checkDefaultPhoneApp();
			        }
		        });
	        }
	        else
	        {
		        goAheadof();
	        }
        }
	}

	private void linkifyTheText()
	{
		final String intro = "By continuing , I am agreeing to ";
		String privacy = " Privacy Policy";
		SpannableStringBuilder builder = new SpannableStringBuilder(intro);
		builder.append(privacy);

		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				showPrivacyOrTermsDialog("https://dialer.example/privacy-policy.html");
			}
		};

		// The span covers exactly the appended text, leading space included: it starts at the
		// builder length minus privacy.length() and ends at the builder length.
		builder.setSpan(clickableSpan, builder.length() - privacy.length(), builder.length(), 0);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
		// the link would not respond.
		mAcceptText.setMovementMethod(LinkMovementMethod.getInstance());
		mAcceptText.setText(builder, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Shows the page in a WebView inside a dialog instead of handing the URL to another app.
	 */
	private void showPrivacyOrTermsDialog(String url)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final WebView wv = new WebView(DialerSplashScreen.this);
		wv.loadUrl(url);
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the URL in the same view and returning true keeps followed links inside
				// the dialog instead of opening an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}
		});
		builder.setView(wv);
		builder.show();
	}

	/**
	 * On M and later, gates the flow on two checks in order: first that this app is the default
	 * dialer, then that all permissions are granted; each failed check starts an asynchronous
	 * request whose callback resumes the chain.
	 */
	protected void checkDefaultPhoneApp()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			TelecomManager manager = (TelecomManager) getSystemService(TELECOM_SERVICE);
			String defaultPackage = manager.getDefaultDialerPackage();
			// Compares against the app's own package name as a literal; a null default package
			// counts as not default.
			if (!(defaultPackage != null && defaultPackage.equals("quadavel.quick.dialer.speed")))
			{
				setPhoneDefaultApp();
				return;
			}

			// Returns false after firing a permission request, in which case
			// onRequestPermissionsResult continues the flow.
			if (checkAndRequestPermissions(true))
			{
				goAheadof();
			}
		}
		else
		{
			goAheadof();
		}
	}

	/**
	 * Asks the system to make this app the default dialer; the answer arrives in onActivityResult
	 * under REQUEST_CODE_SET_DEFAULT_DIALER.
	 */
	private void setPhoneDefaultApp()
	{
		try
		{
			Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
			intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getApplicationContext().getPackageName());
			startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER);
		}
		catch (ActivityNotFoundException e)
		{
			// Reached when no activity handles the change-dialer intent; the dialog cannot be
			// cancelled and its one button finishes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set via Phone Settings").setMessage("Sadly, application was not able to determine the way to set as default phone. Go to device settings, set this application as default phone application. ")
					.setPositiveButton("Thanks", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							finish();
						}
					}).setCancelable(false);
			final AlertDialog qAlertDialog = builder.create();
			qAlertDialog.show();
			// clearFlags runs after show(), so the screen behind the dialog is not dimmed.
			qAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * Handles only the default-dialer request: RESULT_OK moves on to the permission check, any
	 * other result shows a non-cancelable dialog that finishes the activity.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SET_DEFAULT_DIALER)
		{
			if (resultCode == RESULT_OK)
			{
				// If permissions are not all granted the request fires and
				// onRequestPermissionsResult continues; otherwise the flow proceeds at once.
				if (checkAndRequestPermissions(true))
				{
					goAheadof();
				}

				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Leaving");
			builder.setMessage("Sadly, you have not selected Smart Dialer as your default phone application. Please relaunch the app and make it default to use the application");
			builder.setPositiveButton("Thanks", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			// Both the button and the dismiss listener finish, so leaving the dialog by either
			// path closes the activity.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
			final AlertDialog dialog = builder.create();
			// Here the flag is cleared before show(); create() has already built the dialog
			// window, so getWindow() returns it.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
		}
	}

	/**
	 * Runs after onCreate and on every return to the screen; it syncs the panels with the stored
	 * acceptance flag and decides whether to resume the setup chain.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		mPauseApp = false;
		mIsAccepted = mSharePref.getBooleanPrefDefault("p_tos_accepted_new", false);
		if (mIsAccepted)
		{
            mAcceptLayout.setVisibility(View.GONE);
            mLogoView.setVisibility(View.GONE);
		}
		else
		{
			mAcceptLayout.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.VISIBLE);
		}

		if (mIsAccepted)
        {
	        // Returning from the settings page: the flag is cleared first so only one re-check
	        // happens, then the default-dialer and permission checks run again.
	        if (mFromSettingsPermission)
	        {
		        mFromSettingsPermission = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					checkDefaultPhoneApp();
				}
	        }
	        else
	        {
				// Setup already completed on an earlier run, so the splash goes straight to the
				// main screen.
				if (mSharePref.getBooleanPrefDefault("launch_time", false))
				{
					launchMainScreen();
				}
			}
        }
	}



    //Check permission
    private  boolean checkAndRequestPermissions(boolean isShow)
    {
        // Returns true only when all three permissions in mReqPermissions are granted; otherwise
        // it requests just the ungranted ones in one batch and returns false, leaving the caller
        // to wait for onRequestPermissionsResult.
        listPermissionsNeeded = new ArrayList<>();

        for (int n=0; n<mReqPermissions.length;n++)
        {
            int permissionState = ContextCompat.checkSelfPermission(this,
                    mReqPermissions[n]);
            if (permissionState != PackageManager.PERMISSION_GRANTED)
            {
                listPermissionsNeeded.add(mReqPermissions[n]);
            }
        }
        // Example: with only READ_CONTACTS granted, the request carries READ_CALL_LOG and
        // WRITE_CALL_LOG.
        if (!listPermissionsNeeded.isEmpty())
        {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Continues setup when every requested permission was granted; otherwise picks one of two
     * dialogs, depending on whether the system will still show its permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
            {
                // An empty result means the request was interrupted, so nothing is decided and the
                // flow waits.
                if (permissions.length == 0)
                {
                    return;
                }

                // A single denied entry makes allgranted false; the loop does not stop early, but
                // the result is the same.
                boolean allgranted = true;
                for (int i : grantResults)
                {
                    {
                        if (i != PackageManager.PERMISSION_GRANTED)
                        {
                            allgranted = false;
                        }
                    }
                }

                if (allgranted)
                {
                    goAheadof();
                }
                else
                {
                    // shouldShowRequestPermissionRationale is true for a permission that was
                    // denied but can still be asked for, and false once the user chose not to be
                    // asked again.
                    boolean someDenied = false;
                    for (String permission : permissions)
                    {
                        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            someDenied = true;
                        }
                    }
                    // OK in this dialog requests the ungranted permissions again; Cancel finishes
                    // the activity.
                    if (someDenied)
                    {
                        // Explain why the permissions are needed and ask again
                        showDialogOK("Some Permissions are required for this app work properly are not enabled. Please check!.",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkAndRequestPermissions(true);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                finish();
                                                break;
                                        }
                                    }
                                });


                    }
                    else
                    {
                        // Used only as a marker: it becomes non-null if any listed permission is
                        // still denied, which selects the settings dialog.
                        StringBuilder openSettings = null;
                        for (String permission : permissions)
                        {
                            if (ActivityCompat.checkSelfPermission(this, permission) !=
                                    PackageManager.PERMISSION_GRANTED)
                            {
                                openSettings = new StringBuilder();
                            }
                        }
                        if (openSettings != null)
                        {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(this);
                            builder.setTitle("Permissions Needed").setMessage("Sadly, application will not work" +
		                            " without the necessary required permissions. Please launch settings, " +
		                            "go to permissions and enable them to enable the application functions.")
                                    .setPositiveButton("Settings", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    // Set after launching settings so the next onResume re-runs
                                    // checkDefaultPhoneApp instead of launching.
                                    mFromSettingsPermission = true;
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            }).setCancelable(false);
                            final AlertDialog qAlertDialog = builder.create();
                            qAlertDialog.show();
                            ThemeHelper.applyThemeonDialog(qAlertDialog, ThemeHelper.sBackgroundViewColor);
                        }
                    }
                }
            }
        }
    }


    /**
     * One listener serves both buttons and tells them apart by its which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
    {
        AlertDialog qAlertDialog = new AlertDialog.Builder(this).setMessage(message)
                .setTitle(getString(R.string.permission_req)).setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener).create();
        qAlertDialog.show();
        ThemeHelper.applyThemeonDialog(qAlertDialog, ThemeHelper.sBackgroundViewColor);
    }

	/**
	 * Chooses between the first-run copy and a direct launch from the stored launch_time flag, and
	 * posts the matching handler message after a short delay.
	 */
	private void goAheadof()
	{
        mLetsBegin.setVisibility(View.GONE);

		// Reset on each call so onBackPressed sees the values of this run.
		misFirstTimeSet = false;
		mIstDbAnalysis = false;

		if (mSharePref != null)
		{
			// In this activity launch_time is saved only by ContactAsync.onPostExecute, so it is
			// true only after a full copy has ended once.
			misFirstTimeSet = mSharePref.getBooleanPref("launch_time");
		}

		// First run: after 200 ms CreateDataBase copies the call log; later runs: after 100 ms the
		// main screen opens.
		if (!misFirstTimeSet)
		{
			mDelayMillis = 200;
			mHandler.sendEmptyMessageDelayed(LAUNCH_DATA, mDelayMillis);
		}
		else
		{
			mDelayMillis = 100;
			mHandler.sendEmptyMessageDelayed(LAUNCH_ACTIVITY, mDelayMillis);
		}
	}

	/**
	 * While a copy task runs (mState not idle), Back asks for confirmation instead of closing;
	 * otherwise it closes at once and drops any pending LAUNCH_ACTIVITY message so the main screen
	 * is not opened after the splash is gone.
	 */
	@Override
	public void onBackPressed()
	{
		if (misFirstTimeSet && mIstDbAnalysis)
		{
			super.onBackPressed();
			mHandler.removeMessages(LAUNCH_ACTIVITY);
		}
		else
		{
			if (mState != STATE_IDLE)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DialerSplashScreen.this);
				alertDialog.setTitle(R.string.warning);
				alertDialog.setMessage(getString(R.string.alert_title));
				alertDialog.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Removing the pending message before finishing keeps it from
								// starting MainActivity later.
								mHandler.removeMessages(LAUNCH_ACTIVITY);
								finish();
							}
						});

				alertDialog.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});

				alertDialog.create().show();
			}
			else
			{
				super.onBackPressed();
				mHandler.removeMessages(LAUNCH_ACTIVITY);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void launchMainScreen()
	{
		if (!mPauseApp)
			startMainScreen();
		else
			finish();
	}

	private void startMainScreen()
	{
		// Same pause rule as launchMainScreen, because the delayed LAUNCH_ACTIVITY message can arrive
		// after onPause.
		if (!mPauseApp)
		{
			// The activity finishes right after starting MainActivity, so Back from the main
			// screen does not return to the splash.
			Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(mainIntent);
			finish();
		}
		else
			finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only raises the flag; pending handler messages stay queued and check it when they
		// arrive.
		mPauseApp = true;

	}

	/**
	 * Plain execute(), so from Honeycomb on this task runs on the serial executor.
	 */
	private void launchCopyData()
	{
		new CreateDataBase(this).execute();
	}

	/**
	 * Copies up to 500 of the newest call-log entries into the app database: every entry becomes a
	 * calllogtb row, and entries are folded into one recentstb row per number that accumulates
	 * counts, talk time, longest call and first and latest call dates. It runs before ContactAsync
	 * and hands over to it in onPostExecute.
	 */
	public class CreateDataBase extends AsyncTask<String, Integer, Boolean>
	{
		private ContentValues mCallContentValues;
		private ContentValues mRecentsValues;
		private DBProvider   mDbAdapter;
		private Cursor       mNumberCheck;
		private Activity     activity;
		private Context      context;
		/**
		 * The activity is kept as the context doInBackground uses for database access.
		 */
		public CreateDataBase(Activity act)
		{
			activity = act;
			context = activity;
		}

		/**
		 * Runs on the UI thread before the background work; errors in the view setup are printed
		 * and the copy still starts.
		 */
		@Override
		protected void onPreExecute()
		{
			try
			{
				mAnalyze.setText(R.string.copy_data_calllogs);
				progressWithArrow.setBottomText(mContext.getResources().getString(R.string.call_logs));
				progressWithArrow.setVisibility(View.VISIBLE);
				progressWithArrow.setMax(100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				AnimationHelper.hideAnimation(progressWithArrow);
				mAnalyze.setText(R.string.checking);

				// Chains to the contact copy after 400 ms whatever doInBackground returned, so a
				// failed call-log copy does not stop setup.
				mHandler.sendEmptyMessageDelayed(LAUNCH_CONTACTS_FROM_DATA, 400);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			progressWithArrow.setProgress(values[0]);
			// Recolors the status text each time the progress lands on a multiple of 10, such as
			// 10, 20 or 100.
			if ((values[0] % 10) == 0)
			{
				mAnalyze.setTextColor(getResources().getColor(AppColorHelper.getRandomColor()));
			}
		}

		public final Uri mCallLogUri = Uri.parse("content://call_log/calls");
		private Cursor  mCursorCallLogs = null;
		private String  phoneNumber     = null;
		public final Uri                   sms_fetch     = Uri.parse("content://sms");
		/**
		 * SMS counters written into new recentstb rows; LogSmsDetails resets and fills them.
		 */
		private int     mRecvSmsCount = 0;
		private int     mSentSmsCount = 0;
		/**
		 * Reset to 0 for each call-log row; set to 1 for a rejected or blocked call, and when the
		 * number already has a row the stored total is added to it.
		 */
		private int     disc_count;

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Marks the copy as running, so Back asks for confirmation while it works.
			mState = STATE_START;
			try
			{
				// Points the outer mContext at the activity, which getphotoOfContact then uses for
				// its contact queries.
				mContext = context;

				/**
				 * Open the database.
				 */
				mDbAdapter = new DBProvider(mContext);
				// Opened only if not already open; the empty, normal and exception paths below
				// each close it.
				if ((mDbAdapter != null) && !mDbAdapter.IsDbOpened())
				{
					mDbAdapter.open();
				}
				/**
				 * Get the Callogs.
				 */
				mCursorCallLogs = getContentResolver().query(mCallLogUri, null, null,
						null, CallLog.Calls.DATE + " DESC");

				// With no call log there is nothing to copy: resources are released and true is
				// returned, so onPostExecute still starts the contact copy.
				if (mCursorCallLogs == null || mCursorCallLogs.getCount() == 0)
				{
					if ((mDbAdapter != null) && (mDbAdapter.IsDbOpened()))
					{
						mDbAdapter.close();
					}
					if (mCursorCallLogs != null && !mCursorCallLogs.isClosed())
					{
						mCursorCallLogs.close();
					}

					return true;
				}

				// Row total for the progress percentage; capped at 500 inside the loop to match
				// the row limit.
				int count = mCursorCallLogs.getCount();
				int percent = 0;

				if (mCursorCallLogs.moveToFirst())
				{
					int total_count = 0;

					do
					{
						// Per-row state starts fresh here; both ContentValues are new objects
						// because each goes into its own insert or update.
						disc_count = 0;
						mRecentsValues = new ContentValues();
						mCallContentValues = new ContentValues();

						phoneNumber = mCursorCallLogs.getString(
								mCursorCallLogs.getColumnIndex(CallLog.Calls.NUMBER));

						mRecentsValues.put("recents_number", phoneNumber);

						// Get call information
						String callType = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.TYPE));
						String callerName = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.CACHED_NAME));

						//Get the photo of the contact if saved
						String photo = getphotoOfContact(phoneNumber);
						// getphotoOfContact fills mName as a side effect, so it must run before
						// this fallback; a call with no cached name takes the contacts display
						// name, or null.
						if (callerName == null)
						{
							callerName = mName;
						}

						mRecentsValues.put("recents_name", callerName);
						if (photo != null)
						{
							mRecentsValues.put("recents_photo", photo);
						}
						// Get call duration
						String callDuration = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.DURATION));
						String callDate = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.DATE));

						// Calls Analysis
						int mCallFlag = 0;
						int outCallFlag = 0;
						int incallFlag = 0;
						int countFlag = 0;
						long outCallDur = 0;
						long incallDur = 0;
						long callDurLong = 0;

						// These columns exist from Lollipop on; on older versions the rows are
						// saved without location, data usage or account.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						{
							String location = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));

							if (location != null)
							{
								mCallContentValues.put("log_loc", location);
							}

							String musage = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.DATA_USAGE));
							if (musage != null)
							{
								mCallContentValues.put("log_usage", musage);
								mRecentsValues.put("recents_usage", musage);
							}

							// The phone account id is used when present; the account component
							// name is the fallback when the id is null.
							String mSub = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
							if (mSub == null)
							{
								mSub = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));
							}

							if (mSub != null)
							{
								mCallContentValues.put("log_simslot", mSub);
							}
						}

						String callId = mCursorCallLogs.getString(mCursorCallLogs.getColumnIndex(CallLog.Calls._ID));
						mCallContentValues.put("log_name", callerName);
						mCallContentValues.put("log_number", phoneNumber);
						mCallContentValues.put("log_calltype", callType);
						mCallContentValues.put("log_dur", callDuration);
						mCallContentValues.put("log_date", callDate);
						mCallContentValues.put("log_association", callId);

						if (photo != null)
						{
							mCallContentValues.put("log_photo", photo);
						}

						// Every call-log row is inserted here, before the recents aggregation, so
						// the row is already stored if that later step throws.
						mDbAdapter.insert("calllogtb", mCallContentValues);
						try
						{
							// A null or non-numeric duration leaves callDurLong at 0.
							callDurLong = Long.parseLong(callDuration);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						if (callType != null)
						{
							// Missed and voicemail calls both count as missed. Rejected and
							// blocked calls go to disc_count, which counts in recents_rcall.
							if (callType.equals(CallLog.Calls.MISSED_TYPE+"")
									|| callType.equals(CallLog.Calls.VOICEMAIL_TYPE+""))
							{
								mCallFlag = 1;
							}
							else if (callType.equals(CallLog.Calls.OUTGOING_TYPE+""))
							{
								outCallFlag = 1;
								outCallDur = callDurLong;
							}
							else if (callType.equals(CallLog.Calls.INCOMING_TYPE+""))
							{
								incallFlag = 1;
								incallDur = callDurLong;
							}
							else if (callType.equals(CallLog.Calls.REJECTED_TYPE+"")
									|| callType.equals(CallLog.Calls.BLOCKED_TYPE+""))
							{
								disc_count = 1;
							}
							// Any non-null type, including types not listed above, counts as one
							// call toward recents_count.
							countFlag = 1;
						}

						// Remove the "+" in phone number if exists and do a partial query
						phoneNumber = phoneNumber != null ? phoneNumber.trim() : null;
						String phone = null;
						if ((phoneNumber != null) && (phoneNumber.startsWith("+")))
						{
							// Drops the plus sign and the next two characters, e.g. +919876543210
							// becomes 9876543210; Math.min keeps a short input such as "+1" from
							// throwing and yields an empty string.
							phone = phoneNumber.substring(Math.min(3, phoneNumber.length()));
						}
						else if ((phoneNumber != null))
						{
							// A leading zero is dropped, e.g. 09876543210 becomes 9876543210, so
							// both forms end in the same digits as the plus-prefixed example.
							if (phoneNumber.startsWith("0"))
							{
								phone = phoneNumber.substring(1);
							}
							else
							{
								phone = phoneNumber;
							}
						}

						// Normal Query if phone null or empty (a withheld number)
						if (phone != null && !phone.isEmpty())
						{
							// Matches rows whose stored number ends with the shortened form or
							// equals the full number; sqlEscapeString quotes both values for the
							// SQL text. Example: 9876543210 matches a stored +919876543210.
							String whereClause = "recents_number LIKE " + DatabaseUtils.sqlEscapeString("%" + phone) +
									" OR recents_number = " + DatabaseUtils.sqlEscapeString(phoneNumber);
							mNumberCheck = mDbAdapter.fetchall("recentstb", whereClause, null);
						}
						else
						{
							Log.i("QuickDialer",callerName + " Normal Querry  : " + phoneNumber);
							// With a null or empty shortened number, only an exact match on the
							// raw value is tried, through a bound argument.
							mNumberCheck = mDbAdapter.fetchall("recentstb",
									"recents_number = ?", phoneNumber);
						}

						// If no contact for the number is available, create a new entry
						if (mNumberCheck == null || mNumberCheck.getCount() == 0)
						{
							// First row for this number: it is seeded with this call's flags and
							// durations; recents_inmins and recents_omins are stored as text.
							mRecentsValues.put("recents_mcall", mCallFlag);
							mRecentsValues.put("recents_outcall", outCallFlag);
							mRecentsValues.put("recents_rcall", disc_count);
							mRecentsValues.put("recents_incall", incallFlag);
							mRecentsValues.put("recents_inmins", incallDur + "");
							mRecentsValues.put("recents_omins", outCallDur + "");
							mRecentsValues.put("recents_count", countFlag);
							mRecentsValues.put("recents_frqcount", countFlag);
							mRecentsValues.put("recents_insms", mRecvSmsCount);
							mRecentsValues.put("recents_outsms", mSentSmsCount);
							// Call logs are read newest first, so the first row stored for a
							// number carries its latest date; recents_latcall is never updated
							// later, while recents_istcall starts at the same date and moves
							// earlier as older calls arrive.
							mRecentsValues.put("recents_latcall", callDate);
							mRecentsValues.put("recents_longcall", callDurLong);
							mRecentsValues.put("recents_istcall", callDate);
							mDbAdapter.insert("recentstb", mRecentsValues);
						}

						// Contact is already available, then update contact entry accordingly
						else if (mNumberCheck.moveToFirst())
						{
							// Records whether any column changed; the update and the count
							// increments happen only when it did.
							boolean isQuery = false;
							// Last successfully parsed stored value; kept when a later column can't be parsed
							long storedValue = 0;
							// Each counter adds this row's flag to the stored total, e.g. a stored
							// recents_mcall of 3 plus a missed call gives 4.
							if (mCallFlag != 0)
							{
								isQuery = true;
								int mCallFlagNew = mCallFlag
										+ mNumberCheck
										.getInt(mNumberCheck.getColumnIndexOrThrow("recents_mcall"));
								mRecentsValues.put("recents_mcall", mCallFlagNew);
							}

							if (disc_count != 0)
							{
								isQuery = true;
								disc_count += mNumberCheck
										.getInt(mNumberCheck.getColumnIndexOrThrow("recents_rcall"));
								mRecentsValues.put("recents_rcall", disc_count);
							}
							if (outCallFlag != 0)
							{
								isQuery = true;
								int outCount = outCallFlag
										+ mNumberCheck
										.getInt(mNumberCheck.getColumnIndexOrThrow("recents_outcall"));
								String outgoingMins = mNumberCheck
										.getString(mNumberCheck.getColumnIndexOrThrow("recents_omins"));
								try
								{
									storedValue = Long.parseLong(outgoingMins);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								// Example: a stored recents_omins of "120" plus a call duration of
								// 30 gives "150".
								outCallDur += storedValue;
								mRecentsValues.put("recents_outcall", outCount);
								mRecentsValues.put("recents_omins", outCallDur + "");
							}
							if (incallFlag != 0)
							{
								isQuery = true;
								int inCount = incallFlag
										+ mNumberCheck
										.getInt(mNumberCheck.getColumnIndexOrThrow("recents_incall"));

								String incomingMins = mNumberCheck
										.getString(mNumberCheck.getColumnIndexOrThrow("recents_inmins"));

								try
								{
									storedValue = Long.parseLong(incomingMins);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								incallDur += storedValue;

								mRecentsValues.put("recents_incall", inCount);
								mRecentsValues.put("recents_inmins", incallDur + "");
							}

							String maxTime = mNumberCheck
									.getString(mNumberCheck.getColumnIndexOrThrow("recents_longcall"));
							try
							{
								storedValue = Long.parseLong(maxTime);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							// Keeps the longest single call: a stored 200 against a new 300 stores
							// 300; here the value is written as text, while the insert above
							// stores a long.
							if (callDurLong > storedValue)
							{
								isQuery = true;
								mRecentsValues.put("recents_longcall", callDurLong + "");
							}

							// Both dates are epoch-millisecond strings from the call log, so a
							// smaller value is an earlier call.
							String firstTime = mNumberCheck
									.getString(mNumberCheck.getColumnIndexOrThrow("recents_istcall"));
							long callTime = Long.parseLong(callDate);
							long firstCallTime = Long.parseLong(firstTime);
							if (callTime < firstCallTime)
							{
								isQuery = true;
								mRecentsValues.put("recents_istcall", callTime + "");
							}
							// recents_count and recents_frqcount each rise by one per changed
							// update; a row of an unlisted call type that is neither longer nor
							// earlier than the stored values changes nothing and is not counted.
							if (isQuery)
							{
								int ccount = mNumberCheck
										.getInt(mNumberCheck.getColumnIndexOrThrow("recents_count"));
								int fcount = mNumberCheck
										.getInt(mNumberCheck.getColumnIndexOrThrow("recents_frqcount"));
								mRecentsValues.put("recents_count", ccount + 1);
								mRecentsValues.put("recents_frqcount", fcount + 1);

								if (phone != null && !phone.isEmpty())
								{
									String whereClause = "recents_number LIKE " + DatabaseUtils.sqlEscapeString("%" + phone) +
											" OR recents_number = " + DatabaseUtils.sqlEscapeString(phoneNumber);
									// Uses the same clause as the lookup, so every row it matched
									// receives these values.
									mDbAdapter.updateTable("recentstb",
											whereClause, mRecentsValues, null);
								}
								else
								{
									mDbAdapter.updateTable("recentstb",
											"recents_number = ?", mRecentsValues, phoneNumber);
								}
							}
						}

						// Close cursor for the next iteration
						if (mNumberCheck != null)
						{
							// Closed on each iteration; the value holders are dropped because the
							// next row makes new ones.
							mNumberCheck.close();
							mRecentsValues = null;
							mCallContentValues = null;
						}

						// Update the progress
						total_count++;
						percent++;
						// Example: with 1200 logs count becomes 500, so after 250 rows the
						// progress is 250 / 500 * 100 = 50; with 200 logs, 50 rows give 25.
						if (count > 500)
						{
							count = 500;
						}

						// The float division keeps the fraction before scaling and the cast
						// truncates, e.g. 1 of 3 rows gives 33.
						int amountComplete = (int) (percent / (float) count * 100);
						publishProgress(amountComplete);

					}
					while (total_count != 500 && mCursorCallLogs.moveToNext());
					// Reached after at most 500 rows, as the loop condition stops when total_count
					// hits 500 or the cursor runs out.
					mCursorCallLogs.close();
				}

				if ((mDbAdapter != null) && (mDbAdapter.IsDbOpened()))
				{
					mDbAdapter.close();
				}

				mState = STATE_IDLE;
				return true;
			}
			catch (Exception e)
			{
				// Any exception ends the copy: state returns to idle, open cursors and the
				// database are closed, and false is returned; onPostExecute goes on to the contact
				// copy either way.
				mState = STATE_IDLE;
				e.printStackTrace();
				if (mCursorCallLogs != null)
				{
					mCursorCallLogs.close();
				}
				if (mNumberCheck != null)
				{
					mNumberCheck.close();
				}
				if ((mDbAdapter != null) && (mDbAdapter.IsDbOpened()))
				{
					mDbAdapter.close();
				}
			}
			return false;
		}

		

		/**
		 * Get the photo saved for a contact in a call log.
		 */
		private String getphotoOfContact(String phoneNumber)
		{
			String photo = null;
			// Sentinel that stays in place when the lookup yields no rows; compared below to skip
			// the photo search.
			String id = "-1111111111";
			Uri photoUri = null;
			// Cleared first so the caller never reads a name left from an earlier number.
			mName = null;
			boolean isimage = false;
			Cursor phones = null;

			// When CallHelper.isValidPhoneNumber rejects the number, null is returned and mName
			// stays null.
			if (!CallHelper.isValidPhoneNumber(phoneNumber))
			{
				return null;
			}

			Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));

			if (phoneUri == null)
			{
				return null;
			}

			// Query to get name and id.
			if (phoneUri != null)
			{
				// PhoneLookup matches the number against saved contacts; with several matches, the
				// loop leaves the last row's id and name.
				phones = mContext.getContentResolver().query(phoneUri,
						new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null, null);

				if (phones != null)
				{
					while (phones.moveToNext())
					{
						id = phones.getString(phones
								.getColumnIndexOrThrow(PhoneLookup._ID));

						mName = phones.getString(phones
								.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));

					}
					phones.close();

					// No contact name means no photo search; a null cursor skips this check and
					// falls through to the sentinel test.
					if (mName == null)
					{
						return null;
					}
				}
			}

			// The sentinel parses to the same long, so this is false exactly when no lookup row
			// was read.
			if (Long.parseLong(id) != -1111111111)
			{
				try
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						// First attempt: open the contact's photo directory as a file; the photo
						// counts as present if a stream opens. Any exception, including no photo,
						// is printed and the next attempt runs.
						photoUri = Uri.withAppendedPath(
								ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										Long.parseLong(id)),
								ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
						AssetFileDescriptor mFd = mContext.getContentResolver()
								.openAssetFileDescriptor(photoUri, "r");

						InputStream mInputStream = mFd.createInputStream();
						if (mInputStream != null)
						{
							mInputStream.close();
							isimage = true;
							mFd.close();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (!isimage)
				{
					// Query photo data from ContactsContract.Data table.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						try
						{
							photoUri = Uri.withAppendedPath(ContentUris
											.withAppendedId(
													ContactsContract.Contacts.CONTENT_URI,
													Long.parseLong(id)),
									ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);



							// Second attempt: read the data15 column under the same photo URI; a
							// non-null blob counts as a stored photo.
							Cursor dataCursor = mContext.getContentResolver()
									.query(photoUri,new String[]{ "data15" },null,
											null, null);
							try
							{
								if ((dataCursor != null) && dataCursor.moveToFirst()
										&& (dataCursor.getBlob(0) != null))
								{
									isimage = true;
								}
							}
							finally
							{
								if (dataCursor != null)
								{
									dataCursor.close();
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						// Before Ice Cream Sandwich the contact is looked up again and
						// openContactPhotoInputStream decides whether a photo exists.
						phones = mContext.getContentResolver().query(phoneUri,
								new String[] { PhoneLookup.DISPLAY_NAME,
										PhoneLookup._ID }, null, null, null);

						if (phones != null)
						{
							try
							{
								if (phones.moveToFirst())
								{
									long personId = phones.getLong(phones
											.getColumnIndex(PhoneLookup._ID));
									photoUri = ContentUris
											.withAppendedId(
													ContactsContract.Contacts.CONTENT_URI,
													personId);

									if (photoUri != null)
									{
										InputStream photoStream = ContactsContract.Contacts
												.openContactPhotoInputStream(
														mContext.getContentResolver(),
														photoUri);
										if (photoStream != null)
										{
											photoStream.close();
											isimage = true;
										}
									}
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							finally
							{
								// Clean up cursor
								phones.close();
							}
						}
					}
				}

				// The returned string is the last URI probed: the photo directory URI on newer
				// versions, or the contact URI on the older path.
				if (isimage)
				{
					if (photoUri == null)
					{
						return null;
					}
					else
					{
						photo = photoUri.toString();
					}
				}
			}
			return photo;
		}

		/**
		 * Writes one calllogtb row per SMS whose address equals the given number exactly, and
		 * counts received and other messages into mRecvSmsCount and mSentSmsCount, which new
		 * recentstb rows store.
		 */
		private void LogSmsDetails(String callerName, String matchedPhoneNumber)
		{
			mRecvSmsCount = 0;
			mSentSmsCount = 0;

			Cursor cursor = getContentResolver().query(sms_fetch, null, "address = ? ",
					new String[] { matchedPhoneNumber }, null);

			if (cursor == null)
			{
				return;
			}

			if (cursor.moveToFirst())
			{
				do
				{
					int smsType = Integer.parseInt(cursor.getString(cursor
							.getColumnIndexOrThrow("type")));

					String smsTime = cursor.getString(cursor
							.getColumnIndexOrThrow("date"));

					if (smsTime == null)
					{
						smsTime = "";
					}

					String sms_type = null;

					// Type 1 is a received message
					if (smsType == 1)
					{
						// SMS rows share calllogtb with calls, using calltype 100 for received,
						// 200 for any other type, and a duration of "-1".
						sms_type = "100";
						mRecvSmsCount++;
					}
					else
					{
						sms_type = "200";
						mSentSmsCount++;
					}

					ContentValues mValsLog = new ContentValues();
					mValsLog.put("log_name", callerName);
					mValsLog.put("log_number", matchedPhoneNumber);
					mValsLog.put("log_calltype", sms_type);
					mValsLog.put("log_dur", "-1");
					mValsLog.put("log_date", smsTime);

					mDbAdapter.insert("calllogtb", mValsLog);

				}
				while (cursor.moveToNext());
			}
			cursor.close();

		}
	}

	/**
	 * Rebuilds contactstb from the contacts provider: the table is emptied, then each contact
	 * becomes one CallerContactData per distinct phone number carrying name, last email, last
	 * postal address, photo URI and phone type, inserted in batches. Its onPostExecute marks setup
	 * complete and posts the launch message.
	 */
	public class ContactAsync extends AsyncTask<String, Integer, Boolean>
	{
		private DBProvider           mDbContactInsert;
		private ArrayList<CallerContactData> mCallerContacts;
		private Activity             activity;
		private Context              context;

		public ContactAsync(Activity act)
		{
			activity = act;
			context = activity;
			mCallerContacts = new ArrayList<CallerContactData>();

			// The DBProvider is created here but opened only right before the first batch insert.
			mDbContactInsert = new DBProvider(context);

			activity = act;
			context = activity;
		}

		@Override
		protected void onPreExecute()
		{
			try
			{
				// Resets the shared state left by CreateDataBase before the guard in
				// doInBackground reads it.
				mState = STATE_IDLE;
				mAnalyze.setText(R.string.copy_data_contacts);
				AnimationHelper.showAnimation(progressWithArrow);
				progressWithArrow.setBottomText(mContext.getResources().getString(R.string.contacts));
				progressWithArrow.setMax(100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				// Posts the launch and saves launch_time whatever the result, so later runs go
				// straight to the main screen through goAheadof.
				mHandler.sendEmptyMessageDelayed(LAUNCH_ACTIVITY_FROM_DATA, 200);
				mState = STATE_IDLE;
				if (mSharePref == null)
				{
					mSharePref = SharedPref.GetInstance(context);
				}
				mSharePref.saveBooleanPref("launch_time", true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			progressWithArrow.setProgress(values[0]);
			if ((values[0] % 10) == 0)
			{
				mAnalyze.setTextColor(getResources().getColor(AppColorHelper.getRandomColor()));
			}
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				// Refuses to run while mState shows another copy in progress, then claims the
				// state for itself.
				if (mState == STATE_START)
				{
					return false;
				}

				mState = STATE_START;

				String maddr = "";
				String memail = null;

				// The table is emptied before any contact is read, so each run replaces the
				// previous copy rather than adding to it.
				mDbContactInsert.deletefromTable("contactstb", null, null);
				mCallerContacts.clear();

				// Contacts are walked in display-name order; progress is measured against this
				// cursor's count.
				Cursor cursor = context.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null, null,
						ContactsContract.Contacts.DISPLAY_NAME + " ASC");
				if (cursor == null)
				{
					return false;
				}

				if (cursor.getCount() == 0)
				{
					cursor.close();
					return false;
				}

				int count = cursor.getCount();

				int total_count = 0;

				if ((cursor.getCount() > 0))
				{
					if (cursor.moveToFirst())
					{
						mCallerContacts.clear();
						do
						{
							// Email and address are reset per contact so one contact's values
							// never carry into the next.
							memail = null;
							maddr = "";

							String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
							String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

							String photoThumb = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

							String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

							Cursor mail = context.getContentResolver().query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
									new String[] { id }, null);

							if ((mail != null) && (mail.moveToFirst()))
							{
								do
								{
									String emailId = mail.getString(mail
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

									if ((emailId != null) && (emailId.length() > 0))
									{
										if (emailId.contains("@"))
										{
											// Each email containing @ overwrites the previous one,
											// so the contact keeps its last such email, with a
											// fixed suffix appended.
											memail = emailId + "1X12X123X";
										}
									}
								}
								while (mail.moveToNext());
								mail.close();
							}

							if (mail != null)
							{
								if (!mail.isClosed())
								{
									mail.close();
								}
							}

							String addrWhere = ContactsContract.Data.CONTACT_ID + " = ?"
									+ " AND " + ContactsContract.Data.MIMETYPE
									+ " = ?";
							String[] addrWhereParams = new String[] { id,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, };

							Cursor addrCur = context.getContentResolver().query(
									ContactsContract.Data.CONTENT_URI, null, addrWhere,
									addrWhereParams, null);

							if ((addrCur != null) && (addrCur.moveToFirst()))
							{
								String street;
								String city;
								String state;
								String postalCode;
								String country;
								// Only the last postal row's fields survive the loop; the POBOX
								// and TYPE reads are not stored.
								do
								{
									addrCur.getString(addrCur
											.getColumnIndex(StructuredPostal.POBOX));

									street = addrCur.getString(addrCur
											.getColumnIndex(StructuredPostal.STREET));

									city = addrCur.getString(addrCur
											.getColumnIndex(StructuredPostal.CITY));

									state = addrCur.getString(addrCur
											.getColumnIndex(StructuredPostal.REGION));

									postalCode = addrCur
											.getString(addrCur.getColumnIndex(StructuredPostal.POSTCODE));

									country = addrCur
											.getString(addrCur.getColumnIndex(StructuredPostal.COUNTRY));

									addrCur.getString(addrCur.getColumnIndex(StructuredPostal.TYPE));

								}
								while (addrCur.moveToNext());
								addrCur.close();
								// Builds the address from its non-empty parts in a fixed order:
								// street S, city C, region R, country N and postcode P give "S C",
								// a line break, then "R N - P"; with no street, the text starts
								// with a space before the city.
								if (street != null)
								{
									if (street.length() > 0)
									{
										maddr = street;
									}
								}

								if (city != null)
								{
									if (city.length() > 0)
									{
										maddr = maddr + " " + city;
									}
								}

								if (state != null)
								{
									if (state.length() > 0)
									{
										maddr = maddr + "\n" +state;
									}
								}

								if (country != null)
								{
									if (country.length() > 0)
									{
										maddr = maddr + " " + country;
									}
								}

								if (postalCode != null)
								{
									if (postalCode.length() > 0)
									{
										maddr = maddr + " - " + postalCode;
									}
								}
							}

							if (addrCur != null)
							{
								if (!addrCur.isClosed())
								{
									addrCur.close();
								}
							}

							/** Query Contact Details if exists **/
							if (Integer
									.parseInt(cursor.getString(cursor.getColumnIndex(
											ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
							{
								// Query phone number.  Make sure number duplicates are not added.
								List<String> repeatedNumbersList = new ArrayList<String>();
								// Lists every phone row of this contact; repeatedNumbersList
								// collects the raw numbers already kept.
								Cursor pCur = context.getContentResolver().query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id }, null);
								if ((pCur != null) && (pCur.moveToFirst()))
								{
									do
									{
										CallerContactData cBean = new CallerContactData();
										String phoneNo = pCur.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

										boolean isrepeated = false;
										int listSize = (repeatedNumbersList == null) ? 0 : repeatedNumbersList
												.size();
										// PhoneNumberUtils.compare treats formatting variants as
										// equal, so "555-1234" and "5551234" yield one entry; it
										// compares the raw numbers, before dashes and spaces are
										// stripped.
										if (listSize > 0)
										{
											for (int i = 0; i < listSize; i++)
											{
												if (PhoneNumberUtils.compare(phoneNo,
														repeatedNumbersList.get(i)))
												{
													isrepeated = true;
													break;
												}
											}
										}

										// If the number is not repeating add as contacts otherwise
										// ignore.
										if (!isrepeated)
										{
											cBean.setContact_name(name);
											repeatedNumbersList.add(phoneNo);

											if (phoneNo != null)
											{
												// Stored without dashes or whitespace, e.g. "+1
												// 555-123-4567" becomes "+15551234567".
												phoneNo = phoneNo.replaceAll("-", "");
												if (phoneNo != null)
												{
													phoneNo = phoneNo.replaceAll("\\s", "");
												}
											}
											cBean.setContact_number(phoneNo);

											if (memail != null)
											{
												cBean.setContact_email(memail);
											}
											else
											{
												cBean.setContact_email("");
											}

											cBean.setContact_association(id);

											if ((maddr != null) && (maddr.length() > 0))
											{
												cBean.setContact_addr(maddr);
											}
											else
											{
												cBean.setContact_addr("");
											}

											// Prefers the full-size photo URI and falls back to
											// the thumbnail URI, which may also be null.
											if (photoUri != null)
											{
												cBean.setContact_photouri(photoUri);
											}
											else
											{
												cBean.setContact_photouri(photoThumb);
											}

											// Phone type
											String cType = pCur.getString(pCur
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

											cBean.setContact_type(cType);
											mCallerContacts.add(cBean);
										}
									} while (pCur.moveToNext());
									repeatedNumbersList.clear();
									pCur.close();
								}
								if (pCur != null)
								{
									if (!pCur.isClosed())
									{
										pCur.close();
									}
								}
							}


							// Flushes once the list holds more than 50 entries after a contact,
							// opening the database on first use; whatever remains is inserted
							// after the loop.
							if (mCallerContacts.size() > 50)
							{
								if (!mDbContactInsert.IsDbOpened())
								{
									mDbContactInsert.open();
								}

								mDbContactInsert.blukInsert(mCallerContacts);
								mCallerContacts.clear();
							}

							// Update the progress
							total_count++;
							// Example: with 40 contacts, after 10 the progress is 10 / 40 * 100 =
							// 25.
							int amountComplete = (int) (total_count / (float) count * 100);
							publishProgress(amountComplete);
						}
						while (cursor.moveToNext());
						cursor.close();
					}
				}

				if (mCallerContacts.size() > 0)
				{
					if (!mDbContactInsert.IsDbOpened())
					{
						mDbContactInsert.open();
					}

					mDbContactInsert.blukInsert(mCallerContacts);
					mCallerContacts.clear();
				}

				if ((cursor != null))
				{
					if (!cursor.isClosed())
					{
						cursor.close();
					}
				}

				if ((mDbContactInsert != null))
				{
					if (mDbContactInsert.IsDbOpened())
					{
						mDbContactInsert.close();
					}
				}

				// Released so a later copy can run; the catch path below does the same.
				mState = STATE_IDLE;

				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mState = STATE_IDLE;
				return false;
			}
		}
	}
}
