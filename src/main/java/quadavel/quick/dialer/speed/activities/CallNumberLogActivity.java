/*
 * Shows one phone number's detail screen: a collapsing header with photo or initial, name and
 * number, a horizontal row of quick actions, a badge for the groups the number belongs to, an
 * auto-advancing status banner and the number's call history. The intent extras "number",
 * "photoUrl" and "name" feed setPhoto, which fills the header, reloads the groups and starts
 * CreateContactInfo. That task reads calllogtb and, when it refilled the list, posts
 * UPDATE_UI_CONTACT so displaylist shows the history and banners and starts the 4-second banner
 * timer. Worker threads fill the shared lists mActionDataList and mGroupCatagory, then complete a
 * Task whose listener updates views on the main thread. Database queries match a number by its
 * exact value or by its suffix after dropping a leading "+" with the two characters after it, or a
 * leading "0".
 */
package quadavel.quick.dialer.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.adapters.CallNumberHistoryAdapter;
import quadavel.quick.dialer.speed.adapters.HeaderOptionSecondAdapter;
import quadavel.quick.dialer.speed.adapters.OptionsHeaderAdapter;
import quadavel.quick.dialer.speed.adapters.StatusBannerAdapter;
import quadavel.quick.dialer.speed.adapters.TagGroupCatagoryAdapter;
import quadavel.quick.dialer.speed.customviews.CircleImageView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.AnimationHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.BlockNumberHelper;
import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.helper.ConnectivityHelper;
import quadavel.quick.dialer.speed.helper.ContactDataLinks;
import quadavel.quick.dialer.speed.helper.DimensHelper;
import quadavel.quick.dialer.speed.helper.StatusBanner;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.helper.VerticalSpaceItemDecoration;
import quadavel.quick.dialer.speed.interfaces.HeadertRecyclerViewListener;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.interfaces.onRecylerViewListener;
import quadavel.quick.dialer.speed.models.CallNumberHistoryData;
import quadavel.quick.dialer.speed.models.NumberHeaderData;
import quadavel.quick.dialer.speed.models.QuickNumberActionsData;
import quadavel.quick.dialer.speed.models.StatusData;
import quadavel.quick.dialer.speed.task.ContactAsync;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the page listener of the status pager in displaylist, so page changes drive
 * the dot indicator, the small status picture and currentPage.
 */
public class CallNumberLogActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Message code for mLauchHandler; each CHANGE_BANNER message moves the banner one step.
     */
    private static final int CHANGE_BANNER = 2012;
    /**
     * Message code that CreateContactInfo sends to mHandler once it has refilled mDataList.
     */
    private static final int UPDATE_UI_CONTACT = 2001;

    /**
     * Request code of the system insert-contact screen opened from processevent; onActivityResult
     * reacts only to this code.
     */
    private static final int ADD_CONTACT = 3000;

    /**
     * Request code for the CALL_PHONE runtime permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_PERMISSION_NUM = 55508;

    private static final int STATE_IDLE = 500;
    private static final int STATE_START = 600;
    /**
     * Static, so every instance of this activity shares it. doInBackground sets STATE_START when
     * it begins and STATE_IDLE when it finishes a full reload or fails with an exception; the
     * progress dialog's key listener swallows Back while the value is not STATE_IDLE.
     */
    private static int mState = STATE_IDLE;

    private RelativeLayout mContactAvatarLay;
    private CircleImageView mContactProfileImage;
    private String mNumber;
    private String mName;
    private TextView mContactName;
    private TextView mContactNumber;
    private LinearLayout mTitleLayout;
    private TextView mContactPicText;
    private CollapsingToolbarLayout mCollapsingToolbar;
    /**
     * One indicator dot per banner page, built by setUiPageViewController; dotsCount is their
     * count and also the turning point of makeStatusBannerChange.
     */
    private ImageView[] dots;
    private int dotsCount;
    private CircleImageView mStatusDataPic;
    private LinearLayout pager_indicator;
    private Tracker mTracker;

    /**
     * Collapse percentage of the app bar at which the avatar is hidden when reached from below, or
     * shown again when the bar comes back down to it.
     */
    private final int PERCENTAGE_TO_ANIMATE_AVATAR = 30;
    /**
     * Total scroll range of the app bar, read on an offset callback while still 0 and reused on
     * later callbacks.
     */
    private int mMaxScrollSize;

    private ViewPager mStatusPageViewer;
    /**
     * currentPage is the page makeStatusBannerChange passes to the pager next; checkPage holds the
     * direction, 0 while stepping forward and dotsCount while stepping back. onPageSelected also
     * overwrites currentPage.
     */
    private int currentPage = 0;
    private int checkPage = 0;
    private StatusBannerAdapter mStatusAdapter = null;
    /**
     * Application context, used for the Glide loads in setPhoto and for the contact queries in
     * getphotoOfContact.
     */
    private Context mContext;

    /**
     * Banner pages for mNumber, replaced in displaylist; onPageScrolled indexes into it by page
     * position.
     */
    private List<StatusData> mStatusList;
    /**
     * Call history rows. CreateContactInfo clears and refills it on its worker thread and compares
     * its size with the row count to decide whether to reload; displaylist hands it to the history
     * adapter.
     */
    private List<CallNumberHistoryData> mDataList;

    /**
     * Quick-action entries rebuilt by loadQuickAction on a worker thread; the click listener and
     * processevent read it by position, so its order is the dispatch order.
     */
    private List<NumberHeaderData> mActionDataList;

    private List<QuickNumberActionsData> mOptionsHeaderList;

    /**
     * Distinct group names of mNumber from quicktb, refilled by loadNumberLogGroups and read by
     * the group badge and the tag dialog, which also removes entries from it.
     */
    private List<String> mGroupCatagory;

    /**
     * Created on the main thread, so its messages run there. Each CHANGE_BANNER message moves the
     * banner and queues the next one 4000 ms later, forming a repeating timer that ends only when
     * onPause removes the pending message.
     */
    private Handler mLauchHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CHANGE_BANNER) {
                makeStatusBannerChange();
                mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000);
            }
        }
    };

    /**
     * Brings the history-loaded signal from CreateContactInfo to the main thread, where
     * displaylist works on views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_UI_CONTACT) {
                displaylist();
            }
        }
    };

    private RecyclerView mRecyclerView;
    private CallNumberHistoryAdapter mAdapter;
    private RelativeLayout mAdLayout;


    private RecyclerView mQuickActionRcyView;
    private OptionsHeaderAdapter mQuickActionsAd;
    /**
     * Read by the loadQuickAction thread to decide whether a Block action is listed; initTabView
     * refreshes it before each rebuild.
     */
    private boolean isContactBlocked = false;
    /**
     * Photo URI of the contact. It starts from the "photoUrl" extra and is replaced by
     * getphotoOfContact after a contact is saved; it is also passed along when the number is
     * blocked.
     */
    private String mPhotoUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with the selected theme.
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callnumber_layout);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mContext = getApplicationContext();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // A null "name" marks a number with no saved contact: loadQuickAction then offers Save
        // Number instead of View Contact, and processevent opens the insert-contact screen.
        mNumber = intent.getStringExtra("number");
        mPhotoUrl = intent.getStringExtra("photoUrl");
        mName = intent.getStringExtra("name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContactProfileImage = (CircleImageView) findViewById(R.id.contact_pic);
        mContactAvatarLay = (RelativeLayout) findViewById(R.id.contact_pic_lay);
        mContactName = (TextView) findViewById(R.id.contact_info_name);
        mContactNumber = (TextView) findViewById(R.id.contact_info_number);
        mContactPicText = (TextView) findViewById(R.id.contact_pictext);
        mStatusDataPic = (CircleImageView) findViewById(R.id.statusdata_pic);

        mAdLayout = (RelativeLayout) findViewById(R.id.adlayout);

        // This id is looked up again below for mOptionsRcycView and mQuickActionRcyView, so all
        // three lookups return the same RecyclerView and the quick-action setup further down is
        // the one that holds.
        mOptionsRcycView = (RecyclerView) findViewById(R.id.options_recycler_view);

        mTitleLayout = (LinearLayout) findViewById(R.id.contact_info);

        mStatusList = new ArrayList<>();
        setReference();

        // These lists must exist before initTabView and setPhoto below, which start the worker
        // threads and the history task that fill them.
        mDataList = new ArrayList<>();
        mActionDataList = new ArrayList<>();
        mOptionsHeaderList = new ArrayList<>();
        mGroupCatagory = new ArrayList<>();

        mTracker = QuickDailerApplication.getInstance().getDefaultTracker();
        mCollapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mCollapsingToolbar.setTitle("");
        initCollapsingToolbar();
        // Starts building the quick actions before mQuickActionsAd is created below; the
        // completion listener is posted to the main thread, so it runs only after onCreate
        // returns, when the adapter exists.
        initTabView();
        initAdMobXML();
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Vertical list for the call history; its rows come from mDataList through displaylist.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new CallNumberHistoryAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(true);

        mOptionsRcycView = (RecyclerView) findViewById(R.id.options_recycler_view);

        LinearLayoutManager optionsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        optionsLayoutManager.setSmoothScrollbarEnabled(true);
        mOptionsRcycView.setLayoutManager(optionsLayoutManager);
        mOptionsRcycView.setHasFixedSize(true);

        // Passing true fills the header, loads the groups and starts the history load, but skips
        // the quick-action rebuild and the call-log name update that follow a newly saved contact.
        setPhoto(mPhotoUrl, true);
        mQuickActionRcyView = (RecyclerView) findViewById(R.id.options_recycler_view);
        mQuickActionsAd = new OptionsHeaderAdapter();
        LinearLayoutManager quickActionLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        quickActionLayoutManager.setSmoothScrollbarEnabled(true);
        mQuickActionRcyView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mQuickActionRcyView.setLayoutManager(quickActionLayoutManager);
        mQuickActionRcyView.setItemAnimator(new DefaultItemAnimator());
        mQuickActionRcyView.setHasFixedSize(true);
        // An entry whose app icon is -1 opens a popup of its own options; any other entry goes to
        // processevent by its position, which matches the fixed order built in loadQuickAction.
        mQuickActionsAd.setListener(new HeadertRecyclerViewListener() {
            @Override
            public void onItemClicked(int position, View view) {
                NumberHeaderData headerData = mActionDataList.get(position);
                if (headerData.getApp_icon() == -1) {
                    showHeaderAppOptions(headerData, view);
                } else {
                    processevent(position);
                }
            }


        });
        mQuickActionRcyView.setAdapter(mQuickActionsAd);
        // The group load started by setPhoto above reaches these badge views only in its
        // main-thread listener, which runs after onCreate has assigned them.
        mGroupShowLay = (RelativeLayout) findViewById(R.id.catagory_layout);
        mGroupBackGround = (LinearLayout) findViewById(R.id.catagory_row_extra);
        mGroupName = (TextView) findViewById(R.id.catagory_name_extra);
        mGroupDelete = (LinearLayout) findViewById(R.id.delete_lay_extra);

        mGroupMore = (LinearLayout) findViewById(R.id.more_groups_lay);
    }

    private void showHeaderAppOptions(NumberHeaderData headerData, View view) {

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View quickactionsview = inflater.inflate(R.layout.header_options_popup, null);
        View mainLayout = quickactionsview.findViewById(R.id.quickactions_sec_card_lay);
        mainLayout.setBackgroundResource(ThemeHelper.sBackgroundViewColor);
        // The last argument makes the popup focusable, so it takes input focus while it is shown.
        final PopupWindow popup = new PopupWindow(quickactionsview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(view);
        popup.setBackgroundDrawable(new ColorDrawable(Color.BLUE));

        RecyclerView mOptionsRCV = (RecyclerView) quickactionsview.findViewById(R.id.options_header_second);
        HeaderOptionSecondAdapter optionsAdapter = new HeaderOptionSecondAdapter();
        LinearLayoutManager optionsLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        optionsLayoutManager.setSmoothScrollbarEnabled(true);

        mOptionsRCV.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mOptionsRCV.setLayoutManager(optionsLayoutManager);
        mOptionsRCV.setItemAnimator(new DefaultItemAnimator());
        mOptionsRCV.setHasFixedSize(true);
        final List<QuickNumberActionsData> mListOptions = headerData.getmListOptions();
        optionsAdapter.updateDataSet(mListOptions);
        mOptionsRCV.setAdapter(optionsAdapter);
        optionsAdapter.setListener(new onGenericListener() {
            @Override
            public void onItemClicked(int position) {
                QuickNumberActionsData option = mListOptions.get(position);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + option.getData_id()), option.getData_mimeType());
                intent.setPackage(option.getData_accType());
                startActivity(intent);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onItemLongPressed(int position) {

            }
        });
    }

    /**
     * Fills the header for the current mName and mNumber and reloads dependent data. A photoUrl
     * longer than two characters is loaded with Glide and shown as a circle; otherwise, or when
     * loading or wrapping fails, a random colour is shown with the name's first letter in upper
     * case ("alice" gives "A"), or "?" when there is no name. With a name the title is the name
     * and the number appears below it; without one the title is the number and the second line is
     * hidden.
     */
    public void setPhoto(String photoUrl, boolean initialLoad) {
        if (photoUrl != null && photoUrl.length() > 2) {
            mContactProfileImage.setFillColorResource(ThemeHelper.sBackgroundViewColor);
            mContactPicText.setVisibility(View.INVISIBLE);
            try {
                // asBitmap makes Glide hand setResource a Bitmap, which is wrapped in a
                // RoundedBitmapDrawable made circular; the placeholder shows until the load
                // finishes.
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(photoUrl)
                        .placeholder(R.drawable.ic_person_black_24dp)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(mContactProfileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    mContactProfileImage.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    mContactProfileImage.setImageResource(AppColorHelper.getRandomColor());
                                    if (mName != null && mName.length() > 0) {
                                        mContactPicText.setVisibility(View.VISIBLE);
                                        mContactPicText.setText(mName.substring(0, 1).toUpperCase());
                                    } else {
                                        mContactPicText.setVisibility(View.VISIBLE);
                                        mContactPicText.setText("?");
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                mContactProfileImage.setImageResource(AppColorHelper.getRandomColor());
                if (mName != null && mName.length() > 0) {
                    mContactPicText.setVisibility(View.VISIBLE);
                    mContactPicText.setText(mName.substring(0, 1).toUpperCase());
                } else {
                    mContactPicText.setVisibility(View.VISIBLE);
                    mContactPicText.setText("?");
                }
            }
        } else {
            mContactProfileImage.setImageResource(AppColorHelper.getRandomColor());
            if (mName != null && mName.length() > 0) {
                mContactPicText.setVisibility(View.VISIBLE);
                mContactPicText.setText(mName.substring(0, 1).toUpperCase());
            } else {
                mContactPicText.setVisibility(View.VISIBLE);
                mContactPicText.setText("?");
            }
        }
        if (mName != null && mName.length() > 0) {
            mContactName.setText(mName);
            mContactNumber.setVisibility(View.VISIBLE);
            mContactNumber.setText(mNumber);
        } else {
            mContactName.setText(mNumber);
            mContactNumber.setVisibility(View.GONE);
        }
        // Only a later call with a known name, after a contact is saved, rebuilds the quick
        // actions so Save Number becomes View Contact, and writes the name into the matching
        // call-log rows.
        if (!initialLoad && mName != null && mName.length() > 0) {
            initTabView();
            updateDataBase();
        }
        // Each call reloads the group badge and starts a new history load, whatever the photo
        // outcome.
        loadGroupsIfAdded();
        // From API 11 on, plain execute() runs AsyncTasks one at a time on a shared serial
        // executor; the thread pool lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CreateContactInfo(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CreateContactInfo(this).execute();
        }
    }

    /**
     * Refreshes isContactBlocked on the calling thread before loadQuickAction starts, so the
     * worker sees the current block state. The listener runs on the main thread and hands the
     * filled list to the adapter; an empty list is not pushed.
     */
    private void initTabView() {
        isContactBlocked = CallHelper.checkBlockedNumber(mNumber, getApplicationContext());
        loadQuickAction()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isComplete()) {
                            if (mActionDataList != null && mActionDataList.size() > 0) {
                                mQuickActionsAd.updateDataSet(mActionDataList);
                            }
                        }
                    }
                });
    }

    /**
     * Dials mNumber once the permission is granted through the request dialog;
     * callNumberPermission stores the number first because the grant arrives later in a separate
     * callback.
     */
    private void callNumberPer() {
        CallHelper.makeCallToNumber(mNumber, getApplicationContext());
    }

    /**
     * Logs an analytics event, then dials at once if CALL_PHONE is granted; otherwise it asks for
     * the permission and onRequestPermissionsResult places the call.
     */
    private void callNumberPermission(String number) {
        mNumber = number;
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Call").setAction("SingleContact").setLabel("ButtonOption").build());
        int hasCallPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasCallPermission == PackageManager.PERMISSION_GRANTED) {
            CallHelper.makeCallToNumber(number, getApplicationContext());
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_ID_PERMISSION_NUM);
        }
    }

    /**
     * An empty permissions array means the request was interrupted, so nothing happens. An empty
     * grantResults with permissions present leaves permissionGranted true and dials. When denied,
     * a rationale dialog appears if the system says one should be shown; if not and the permission
     * is still missing, as after the user chose not to be asked again, a dialog offers the app's
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ID_PERMISSION_NUM: {
                boolean permissionGranted = true;
                if (grantResults.length > 0) {
                    for (int grant : grantResults) {
                        if (grant != PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = false;
                            break;
                        }
                    }
                }
                if (!permissionGranted) {
                    boolean shouldShowRequestPermissionRationale = false;
                    boolean permissionDenied = false;
                    // Stops at the first permission that needs a rationale; otherwise it notes any
                    // permission still not granted.
                    for (String permission : permissions) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShowRequestPermissionRationale = true;
                            break;
                        } else {
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission)
                                    != PackageManager.PERMISSION_GRANTED) {
                                permissionDenied = true;
                            }
                        }
                    }
                    if (shouldShowRequestPermissionRationale) {
                        showDialogOK("Call permissions are required for the call feature to work properly. Please enable!.",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else if (permissionDenied) {
                        // Not cancelable, so Back and outside taps leave it open until the user
                        // picks Settings or Cancel.
                        new AlertDialog.Builder(this)
                                .setTitle("Permissions Needed")
                                .setMessage("Sadly, Call feature will not work without the necessary call permissions. " +
                                        "Please launch settings, go to permissions and enable them to enable the application functions.")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in the system settings,
                                        // where its permissions can be switched on.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();

                    }
                } else {
                    callNumberPer();
                }
            }
        }
    }

    /**
     * Both buttons get okListener, so OK and Cancel act alike.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.permission_req))
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create();
        alert.show();
        ThemeHelper.applyThemeonDialog(alert, ThemeHelper.sBackgroundViewColor);
    }

    /**
     * Runs a fixed quick action by position: 0 Call, 1 Message, 2 View Contact or Save Number, 3
     * Block, the order in which loadQuickAction adds them. Every click first lowers the ads
     * counter; positions above 3 do nothing more.
     */
    protected void processevent(int position) {
        AdsHelper.decAdsCounter();
        switch (position) {
            case 0:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Call")
                        .setAction("NumberDetals")
                        .setLabel("TabOption")
                        .build());
                callNumberPermission(mNumber);
                break;
            case 1:
                // The first attempt opens a messaging compose view with the number in the
                // "address" extra. Any exception, such as no app handling that type, falls back to
                // an smsto: URI, which on Android M and later goes to the default SMS app when one
                // is known.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", mNumber);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(mNumber.toString())));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
                        if (defaultSmsPackageName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent.setPackage(defaultSmsPackageName);
                        }
                    }
                    startActivity(intent);
                }
                break;
            case 2:
                try {
                    // With a name, the number is looked up in contactstb to find the linked
                    // contact and open it in SingleContactActivity; without one, the system insert
                    // screen opens with the number filled in.
                    if (mName != null) {
                        String contacid = null;
                        DBProvider db = new DBProvider(getApplicationContext());
                        if (db != null && !db.IsDbOpened()) {
                            db.open();
                        }
                        String contact = null;
                        // A "+" with the next two characters, or a leading "0", is dropped, so
                        // "+919876543210" and "09876543210" both give "9876543210". LIKE
                        // '%9876543210' then matches any stored number ending in these digits, and
                        // the OR clause also matches the exact stored form.
                        if (mNumber != null && mNumber.startsWith("+")) {
                            contact = mNumber.substring(3);
                        } else if (mNumber != null && mNumber.startsWith("0")) {
                            contact = mNumber.substring(1);
                        } else {
                            contact = mNumber;
                        }
                        String condition_log = null;
                        if (contact != null) {
                            condition_log = "contact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + contact)
                                    + " OR contact_number = " + DatabaseUtils.sqlEscapeString(mNumber);
                        } else {
                            condition_log = "contact_number = " + mNumber;
                        }
                        Cursor cur = db.fetchAllBySort("contactstb", condition_log, null, null);
                        if (cur != null) {
                            if (cur.moveToFirst()) {
                                int columnIndex = cur.getColumnIndexOrThrow("contact_association");
                                // Takes the first non-null contact_association among the matching
                                // rows; if every one is null the loop stops after the last row and
                                // no screen opens.
                                while (contacid == null) {
                                    contacid = cur.getString(columnIndex);
                                    if (!cur.moveToNext()) {
                                        break;
                                    }
                                }
                            }
                            cur.close();
                        }
                        if (db.IsDbOpened()) {
                            db.close();
                        }
                        if (contacid != null) {
                            Intent contactIntent = new Intent(getApplicationContext(), SingleContactActivity.class);
                            contactIntent.putExtra("contact_id", contacid);
                            startActivity(contactIntent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mNumber);
                        // Asks the contacts app to come back here after saving; the result arrives
                        // in onActivityResult under ADD_CONTACT.
                        intent.putExtra("finishActivityOnSaveCompleted", true);
                        startActivityForResult(intent, ADD_CONTACT);
                    }

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.contact_app_notfound, Toast.LENGTH_LONG).show();
                }

                break;
            case 3:
                // A return of 0 means failure and 1 success; any other value shows nothing. On
                // success initTabView rebuilds the actions, and because the number is now blocked
                // the Block entry drops out.
                int returncode = BlockNumberHelper.addtoDatabase(getApplicationContext(), mNumber, mPhotoUrl, mName, null);
                if (returncode == 0) {
                    Toast.makeText(getApplicationContext(), "Failed to Block number due to some error", Toast.LENGTH_SHORT).show();
                } else if (returncode == 1) {
                    Toast.makeText(getApplicationContext(), "Number is blocked", Toast.LENGTH_SHORT).show();
                    initTabView();
                }
                break;
        }

    }

    /**
     * Views of the group badge under the header, assigned at the end of onCreate.
     */
    private TextView mGroupName;
    private LinearLayout mGroupBackGround;
    private RelativeLayout mGroupShowLay;
    private LinearLayout mGroupDelete;
    private LinearLayout mGroupMore;

    /**
     * Reloads mGroupCatagory for mNumber, then updates the badge on the main thread: no groups
     * hides it; one group shows its name with a delete button; more groups show the first name
     * with a "+N" count (four groups give "+3") and a button that opens the full list. Each load
     * picks a new random badge colour.
     */
    private void loadGroupsIfAdded() {
        loadNumberLogGroups(mNumber)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        int size = mGroupCatagory.size();
                        if (size == 0) {
                            mGroupShowLay.setVisibility(View.GONE);
                        } else if (size == 1) {
                            // The badge background must be a GradientDrawable, such as a shape
                            // drawable, or this cast throws ClassCastException.
                            GradientDrawable background = (GradientDrawable) mGroupBackGround.getBackground();
                            background.setColor(getApplication().getResources().getColor(AppColorHelper.getRandomColorMore()));
                            mGroupShowLay.setVisibility(View.VISIBLE);
                            mGroupDelete.setVisibility(View.VISIBLE);
                            mGroupMore.setVisibility(View.GONE);
                            mGroupName.setText(mGroupCatagory.get(0));
                            mGroupDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CallNumberLogActivity.this);
                                    builder.setTitle(R.string.delete_all);
                                    String nameNumber = null;
                                    if (mName != null && mName.length() > 0) {
                                        nameNumber = mName + " (" + mNumber + ")";
                                    } else {
                                        nameNumber = mNumber;
                                    }
                                    // With a name the caller reads as "Alice (555123)", otherwise
                                    // as the bare number; the group name is the second format
                                    // argument.
                                    builder.setMessage(String.format(getApplicationContext().getString(R.string.delete_caller_msg), nameNumber, mGroupCatagory.get(0)));
                                    builder.setPositiveButton(android.R.string.ok, new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The delete runs synchronously on this thread, so
                                                    // the reload that follows already reads the table
                                                    // without this row.
                                                    deleteFromGroupData(mGroupCatagory.get(0), mNumber);
                                                    loadGroupsIfAdded();
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegativeButton(android.R.string.cancel, new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();

                                }
                            });

                        } else {
                            GradientDrawable background = (GradientDrawable) mGroupBackGround.getBackground();
                            background.setColor(getApplication().getResources().getColor(AppColorHelper.getRandomColorMore()));
                            mGroupShowLay.setVisibility(View.VISIBLE);
                            mGroupDelete.setVisibility(View.GONE);
                            mGroupMore.setVisibility(View.VISIBLE);
                            mGroupName.setText(mGroupCatagory.get(0));
                            TextView mGroupCount = (TextView) findViewById(R.id.catagory_count_extra);
                            mGroupCount.setText("+" + (size - 1));
                            mGroupMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showTagGroupCatWindow();
                                }
                            });


                        }
                    }
                });
    }

    private AlertDialog tagAlertDialog;

    /**
     * Lists every group of the number as removable tags in a dialog. Removing a tag deletes that
     * membership from quicktb, drops it from mGroupCatagory and refreshes the adapter; removing
     * the last one closes the dialog. Closing it in any way reloads the badge.
     */
    private void showTagGroupCatWindow() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(CallNumberLogActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tagView = inflater.inflate(R.layout.tag_group_dialoglay, null);
        RecyclerView tagRecyclerView = (RecyclerView) tagView.findViewById(R.id.tag_group_rcy);
        // The span count sets the rows of the horizontal grid: fewer than 3 groups use 1 row, 3 to
        // 6 use 2, and 7 or more use 3, so five groups give 2 rows.
        int spMax = 1;
        if (mGroupCatagory.size() < 3) {
            spMax = 1;
        } else if (mGroupCatagory.size() < 7) {
            spMax = 2;
        } else {
            spMax = 3;
        }
        tagRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spMax, StaggeredGridLayoutManager.HORIZONTAL));
        tagGroupAdapter = new TagGroupCatagoryAdapter();
        tagGroupAdapter.setListener(new onRecylerViewListener() {
            @Override
            public void onRemoveTagView(int pos) {
                String groupC = mGroupCatagory.get(pos);
                deleteFromGroupData(groupC, mNumber);
                // Removed by position after the delete, so later entries shift down by one before
                // the adapter is refreshed.
                mGroupCatagory.remove(pos);
                if (mGroupCatagory != null && mGroupCatagory.size() != 0) {
                    tagGroupAdapter.updateSet(mGroupCatagory);
                } else {
                    tagGroupAdapter.updateSet(mGroupCatagory);
                    tagAlertDialog.dismiss();
                }
            }
        });
        tagGroupAdapter.updateSet(mGroupCatagory);
        tagRecyclerView.setAdapter(tagGroupAdapter);
        // Chain together various setter methods to set the dialog characteristics
        builder.setView(tagView);
        builder.setTitle(R.string.member_of);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadGroupsIfAdded();
            }
        });
        // Get the AlertDialog from create()
        tagAlertDialog = builder.create();
        tagAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tagAlertDialog.show();
        ThemeHelper.applyThemeonDialog(tagAlertDialog, ThemeHelper.sBackgroundViewColor);

    }

    private TagGroupCatagoryAdapter tagGroupAdapter;


    /**
     * Deletes the quicktb rows tying this number to groupName. The number is shortened as in the
     * other queries, but Math.min keeps very short "+" numbers in range. An empty result uses only
     * the exact match, since LIKE '%' alone would match every number. The OR is bracketed so the
     * group condition applies to both number forms, and a null group is compared with the text
     * 'null'.
     */
    private void deleteFromGroupData(String groupName, String number) {
        DBProvider db = new DBProvider(getApplicationContext());
        if (db != null && !db.IsDbOpened()) {
            db.open();
        }
        String condition_log = null;
        String contact = null;
        if (number != null && number.startsWith("+")) {
            // "+1" gives "" here, which then takes the exact-match branch below.
            contact = number.substring(Math.min(3, number.length()));
        } else if (number != null && number.startsWith("0")) {
            contact = number.substring(1);
        } else {
            contact = number;
        }
        String group = groupName != null ? DatabaseUtils.sqlEscapeString(groupName) : "'null'";
        if (contact != null && !contact.isEmpty()) {
            condition_log = "(qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + contact)
                    + " OR qcontact_number = " + DatabaseUtils.sqlEscapeString(number) + " ) AND qcontact_group = " + group;
        } else {
            condition_log = "qcontact_number = '" + number + "'  AND qcontact_group = " + group;
        }
        db.deletefromTable("quicktb", condition_log, null);
        if (db != null && db.IsDbOpened()) {
            db.close();
        }
    }

    /**
     * Runs the query on a new thread and returns a Task that completes when the thread ends, even
     * after an exception, so the listeners in loadGroupsIfAdded always run. mGroupCatagory is
     * cleared first and then filled with the distinct group names of rows matching the number.
     */
    Task<Void> loadNumberLogGroups(final String number) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DBProvider db = new DBProvider(getApplicationContext());
                    mGroupCatagory.clear();
                    if (db != null && !db.IsDbOpened()) {
                        db.open();
                    }
                    String contact = null;
                    if (number != null && number.startsWith("+")) {
                        contact = number.substring(Math.min(3, number.length()));
                    } else if (number != null && number.startsWith("0")) {
                        contact = number.substring(1);
                    } else {
                        contact = number;
                    }
                    String condition_log = null;
                    if (contact != null && !contact.isEmpty()) {
                        condition_log = "qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + contact)
                                + " OR qcontact_number = " + DatabaseUtils.sqlEscapeString(number);
                    } else {
                        condition_log = "qcontact_number = '" + number + "'";
                    }
                    Cursor cur = db.fetchAllBySort("quicktb", condition_log, null, null);

                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            List<String> groups = new ArrayList<>();
                            int columnIndex = cur.getColumnIndex("qcontact_group");
                            do {
                                String group = cur.getString(columnIndex);
                                // The first row's group is kept even if null; later rows add only
                                // non-null names not yet listed, so "Work", "Work", "Family" yield
                                // "Work" and "Family".
                                if (groups.size() == 0) {
                                    groups.add(group);
                                } else if (group != null && !groups.contains(group)) {
                                    groups.add(group);
                                }
                            } while (cur.moveToNext());
                            if (groups.size() > 0) {
                                mGroupCatagory.addAll(groups);
                            }
                        }
                        cur.close();
                    }
                    if (db != null && db.IsDbOpened()) {
                        db.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                source.setResult(null);
            }

        });
        thread.start();
        return source.getTask();
    }

    /**
     * On a new thread, writes mName into log_name of every calllogtb row whose number matches
     * mNumber, so those rows carry the contact name just saved. setPhoto calls it only after a
     * contact has been added.
     */
    Task<Void> updateDataBase() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DBProvider db = new DBProvider(getApplicationContext());
                if (db != null && !db.IsDbOpened()) {
                    db.open();
                }
                ContentValues values = new ContentValues();
                values.put("log_name", mName);
                String contact = null;
                if (mNumber != null && mNumber.startsWith("+")) {
                    contact = mNumber.substring(3);
                } else if (mNumber != null && mNumber.startsWith("0")) {
                    contact = mNumber.substring(1);
                } else {
                    contact = mNumber;
                }
                String condition_log = null;
                // A null mNumber takes the second branch, where the number is passed as a bound
                // argument rather than written into the SQL text.
                if (contact != null) {
                    condition_log = "log_number LIKE " + DatabaseUtils.sqlEscapeString("%" + contact)
                            + " OR log_number = " + DatabaseUtils.sqlEscapeString(mNumber);
                    db.updateTable("calllogtb", condition_log, values, null);
                } else {

                    condition_log = "log_number = ?";
                    db.updateTable("calllogtb", condition_log, values, mNumber);
                }

                if (db != null && db.IsDbOpened()) {
                    db.close();
                }
                source.setResult(null);

            }

        });
        thread.start();
        return source.getTask();
    }

    /**
     * On a new thread, rebuilds mActionDataList in a fixed order: Call, Message, then Save Number
     * without a name or View Contact with one, then Block only when the number is not blocked,
     * then the app entries ContactDataLinks returns for the name. processevent dispatches on
     * position, so the first entries must keep this order. A saved, unblocked contact gives Call,
     * Message, View Contact, Block, followed by any app entries.
     */
    Task<Void> loadQuickAction() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mActionDataList.clear();
                NumberHeaderData headerData = new NumberHeaderData();
                headerData.set_id(-1234);
                headerData.setPkg_name("Call");
                headerData.setNumberToCall(mNumber);
                headerData.setApp_icon(R.drawable.ic_ops_call_black_24dp);
                mActionDataList.add(headerData);

                headerData = new NumberHeaderData();
                headerData.set_id(-1235);
                headerData.setPkg_name("Message");
                headerData.setNumberToCall(mNumber);
                headerData.setApp_icon(R.drawable.ic_ops_sms_black_24dp);
                mActionDataList.add(headerData);

                if (mName == null) {
                    headerData = new NumberHeaderData();
                    headerData.set_id(-1236);
                    headerData.setPkg_name("Save Number");
                    headerData.setNumberToCall(mNumber);
                    headerData.setApp_icon(R.drawable.ic_add_contact_menu_24dp);
                    mActionDataList.add(headerData);
                } else {
                    headerData = new NumberHeaderData();
                    headerData.set_id(-1237);
                    headerData.setPkg_name("View Contact");
                    headerData.setNumberToCall(mNumber);
                    headerData.setApp_icon(R.drawable.ic_contact_green_24dp);
                    mActionDataList.add(headerData);
                }
                if (!isContactBlocked) {
                    headerData = new NumberHeaderData();
                    headerData.set_id(-1238);
                    headerData.setPkg_name("Block");
                    headerData.setNumberToCall(mNumber);
                    headerData.setApp_icon(R.drawable.ic_block_head_24dp);
                    mActionDataList.add(headerData);
                }


                if (mName != null) {
                    List<NumberHeaderData> appHeaders = ContactDataLinks.getHeaderOptions(getApplicationContext(), mName);
                    if (appHeaders != null && appHeaders.size() > 0) {
                        mActionDataList.addAll(appHeaders);
                    }
                }
                source.setResult(null);
            }

        });
        thread.start();
        return source.getTask();
    }

    /**
     * After a contact is saved from the insert screen, starts a ContactAsync, then looks up the
     * new contact. getphotoOfContact also sets mName, so it must run before setPhoto, which with
     * false then rebuilds the actions and writes that name into the call log.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                new ContactAsync(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mPhotoUrl = getphotoOfContact(mNumber);
                setPhoto(mPhotoUrl, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending message stops the banner timer while the screen is not visible;
        // onResume starts it again.
        mLauchHandler.removeMessages(CHANGE_BANNER);
    }

    /**
     * Adds a banner ad only when a network connection is present, picking the light or dark ad
     * unit by theme. The container is shown when an ad loads and hidden when loading fails or
     * there is no network.
     */
    private void initAdMobXML() {
        if (ConnectivityHelper.haveNetworkConnection(this)) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            if (ThemeHelper.IsWhiteThemeSelected()) {
                mAdView.setAdUnitId(getString(R.string.ad_banner_light));
            } else {
                mAdView.setAdUnitId(getString(R.string.ad_banner_dark));
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    mAdLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdLayout.setVisibility(View.VISIBLE);
                    mAdLayout.setBackgroundResource(ThemeHelper.sBackgroundViewColor);
                }
            });
            // Clears the container first so this AdView is the only view in it.
            if (mAdLayout != null) {
                mAdLayout.removeAllViews();
                if (mAdView != null) {
                    mAdLayout.addView(mAdView);
                }
            }
        } else {
            mAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expands the app bar and hides or shows the avatar with an animation as the bar collapses
     * past PERCENTAGE_TO_ANIMATE_AVATAR percent.
     */
    private void initCollapsingToolbar() {
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);

        mCollapsingToolbar.setTitle("");
        // hide or show the avatar depending on how far the app bar is collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Both start false, so the first callback near full expansion shows the avatar.
            boolean mIsAvatarShown = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                ViewCompat.setElevation(mContactAvatarLay, DimensHelper.dpToPx(getApplicationContext(), 7));
                if (mMaxScrollSize == 0)
                    mMaxScrollSize = appBarLayout.getTotalScrollRange();

                // The offset is negative while collapsing; with a range of 400 px and an offset of
                // -150 this gives 150 * 100 / 400 = 37, which hides a shown avatar.
                int percentage = (Math.abs(verticalOffset)) * 100
                        / mMaxScrollSize;

                if (percentage >= PERCENTAGE_TO_ANIMATE_AVATAR && mIsAvatarShown) {
                    mIsAvatarShown = false;
                    AnimationHelper.hideAnimation(mContactAvatarLay);
                }

                if (percentage <= PERCENTAGE_TO_ANIMATE_AVATAR && !mIsAvatarShown) {
                    mIsAvatarShown = true;
                    AnimationHelper.showAnimation(mContactAvatarLay);
                }
            }
        });
    }

    /**
     * Binds the status pager to a new StatusBannerAdapter, which stays empty until displaylist
     * passes it the banners.
     */
    public void setReference() {
        mStatusPageViewer = (ViewPager) findViewById(R.id.pager_introduction);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        mStatusAdapter = new StatusBannerAdapter();
        mStatusPageViewer.setAdapter(mStatusAdapter);
    }

    /**
     * Moves the banner back and forth. While checkPage is 0 it steps forward, raising currentPage
     * until it equals dotsCount; then checkPage takes dotsCount and the steps go back until
     * currentPage is 0. mLauchHandler calls it every 4000 ms.
     */
    public void makeStatusBannerChange() {
        if (currentPage <= dotsCount && checkPage == dotsCount) {
            mStatusPageViewer.setCurrentItem(currentPage--, true);
            if (currentPage == 0) {
                checkPage = 0;
            }
        } else if (currentPage >= 0 && checkPage == 0) {
            mStatusPageViewer.setCurrentItem(currentPage++, true);
            if (currentPage == dotsCount) {
                checkPage = dotsCount;
            }
        }
    }

    /**
     * Builds one dot per adapter page in pager_indicator and marks the first as selected. With no
     * adapter or no pages it returns early and leaves the dots as they were.
     */
    private void setUiPageViewController() {
        if (mStatusAdapter == null) {
            return;
        }
        dotsCount = mStatusAdapter.getCount();
        if (dotsCount == 0) {
            return;
        }
        dots = new ImageView[dotsCount];
        // A reload draws its dots in place of the earlier ones.
        pager_indicator.removeAllViews();

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are in pixels, 4 on the left and right.
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }
        // dotsCount is above zero here, so index 0 exists; onPageSelected moves the mark later.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button closes this screen the same way Back does.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same RecyclerView as mQuickActionRcyView, since both come from the same view id in onCreate.
     */
    private RecyclerView mOptionsRcycView;

    /**
     * Runs on the main thread through mHandler after a history reload. It gives mDataList to the
     * history adapter, then loads the banners for mNumber; only if there are any does it rewind
     * the pager, restart the banner timer and rebuild the dots.
     */
    private void displaylist() {
        mAdapter.updateDataSet(mDataList);
        mStatusList = new StatusBanner(getApplicationContext()).getStatusData(mNumber);
        if (mStatusList != null && mStatusList.size() > 0) {
            mStatusPageViewer.setCurrentItem(0);
            mStatusPageViewer.addOnPageChangeListener(this);
            // The first banner change comes 4 seconds after the list is shown; a reload replaces
            // the change still pending.
            mLauchHandler.removeMessages(CHANGE_BANNER);
            mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000);
            mStatusAdapter.updateDataList(mStatusList);
            // The small status picture is hidden but already set to the first banner's image;
            // onPageScrolled keeps it in step as pages move.
            mStatusDataPic.setVisibility(View.GONE);
            mStatusDataPic.setImageResource(mStatusList.get(0).getmRes());
            // Runs after updateDataList so the dot count is read once the adapter holds the new
            // banners.
            setUiPageViewController();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner stopped in onPause moves on again once it has pages.
        if (mStatusList != null && mStatusList.size() > 0 && !mLauchHandler.hasMessages(CHANGE_BANNER)) {
            // The hasMessages check stops a second timer chain from starting when displaylist
            // already queued one, which would double the banner speed.
            mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the first page on screen during a scroll, so the picture follows that page.
        mStatusDataPic.setImageResource(mStatusList.get(position).getmRes());
    }

    @Override
    public void onPageSelected(int position) {
        // Clears every dot, marks the selected one and records the page so the next automatic step
        // continues from it.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(
                    R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(
                R.drawable.selecteditem_dot));
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Loads the number's call history from calllogtb on a background thread behind a horizontal
     * progress dialog and, if it refilled mDataList, signals mHandler to show it. As an inner
     * class it reads mNumber and writes mDataList of the enclosing activity directly.
     */
    public class CreateContactInfo extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog dialog;
        private Activity activity;
        private Context context;

        public CreateContactInfo(Activity activity) {
            this.activity = activity;
            context = activity;
            // The dialog is built with the activity itself as its context, since a dialog window
            // needs an activity to attach to.
            dialog = new ProgressDialog(context);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // swallow the back key while the log is still loading
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the key, so Back leaves the dialog open while a
                        // load runs.
                        if (mState != STATE_IDLE) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts, so the dialog is up before any
            // rows are read.
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses only when the activity is not finishing and the dialog is showing; any
            // exception from dismiss is ignored.
            try {
                if (!activity.isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Only a true result, meaning mDataList was refilled, triggers displaylist.
            if (result) {
                mHandler.sendEmptyMessage(UPDATE_UI_CONTACT);
            }
        }

        /**
         * Matches the number as the other queries do, newest first by log_date. Returns false when
         * the query gives no cursor, when the row count equals the current list size, or on an
         * exception, and true after a refill. Because of the size check, an unchanged count skips
         * the refill, and with no rows and an empty list (0 == 0) displaylist, and with it the
         * banner, does not run.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            mState = STATE_START;
            DBProvider mDbHelper = null;
            mDbHelper = new DBProvider(getApplicationContext());
            try {

                if (mDbHelper != null && !mDbHelper.IsDbOpened()) {
                    mDbHelper.open();
                }
                String contact = null;
                if (mNumber != null && mNumber.startsWith("+")) {
                    contact = mNumber.substring(Math.min(3, mNumber.length()));
                } else if (mNumber != null && mNumber.startsWith("0")) {
                    contact = mNumber.substring(1);
                } else {
                    contact = mNumber;
                }
                String condition_log = null;
                String numberArg = null;
                // A null or empty shortened number uses a bound exact match, so the LIKE pattern
                // never becomes '%' alone.
                if (contact != null && !contact.isEmpty()) {
                    condition_log = "log_number LIKE " + DatabaseUtils.sqlEscapeString("%" + contact)
                            + " OR log_number = " + DatabaseUtils.sqlEscapeString(mNumber);
                } else {
                    condition_log = "log_number = ?";
                    numberArg = mNumber;
                }
                Cursor mCursor = mDbHelper.fetchAllBySort("calllogtb", condition_log, numberArg, "log_date DESC");
                if (mCursor == null) {
                    if (mDbHelper != null && mDbHelper.IsDbOpened()) {
                        mDbHelper.close();
                    }
                    return false;
                } else {
                    int entry = mCursor.getCount();
                    if (mDataList.size() == entry) {
                        mCursor.close();
                        if (mDbHelper != null && mDbHelper.IsDbOpened()) {
                            mDbHelper.close();
                        }
                        return false;
                    } else {
                        mDataList.clear();
                        // The progress bar's maximum is the row count, one step per row.
                        dialog.setMax(entry);
                        if (mCursor.moveToFirst()) {
                            int date_index = mCursor.getColumnIndexOrThrow("log_date");
                            int dur_index = mCursor.getColumnIndexOrThrow("log_dur");
                            int type_index = mCursor.getColumnIndexOrThrow("log_calltype");

                            int currentStep = 0;
                            do {
                                CallNumberHistoryData callData = new CallNumberHistoryData();
                                callData.setCallerDate(mCursor.getString(date_index));
                                callData.setCallerDuration(mCursor.getString(dur_index));
                                callData.setCallerType(mCursor.getString(type_index));
                                mDataList.add(callData);
                                currentStep++;
                                // (currentStep / entry) * entry comes back to currentStep: with 8
                                // rows, step 3 gives 0.375 * 8 = 3.
                                publishProgress((int) ((currentStep / (float) entry) * entry));
                            }
                            while (mCursor.moveToNext());

                            mCursor.close();
                        }
                        if (mDbHelper != null && mDbHelper.IsDbOpened()) {
                            mDbHelper.close();
                        }

                        mState = STATE_IDLE;
                        return true;
                    }
                }

            } catch (Exception e) {
                mState = STATE_IDLE;
                if (mDbHelper != null && mDbHelper.IsDbOpened()) {
                    mDbHelper.close();
                }
                return false;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread and moves the dialog's bar to the published row count.
            dialog.setProgress(values[0]);

        }
    }

    /**
     * Looks up the saved contact for a number and returns a URI string for its photo, or null. It
     * clears mName and sets it to the contact's display name as a side effect, so a number with no
     * contact leaves mName null. Invalid numbers return before any query, and when several
     * contacts match, the last row's name and id win. The full display photo is tried first, then
     * the thumbnail row; before Ice Cream Sandwich the contact's photo stream is checked instead.
     */
    private String getphotoOfContact(String number) {
        boolean hasPhoto = false;
        String photouri = null;
        mName = null;
        // A number that CallHelper.isValidPhoneNumber rejects returns here, before any contact
        // lookup.
        if (!CallHelper.isValidPhoneNumber(number)) {
            return null;
        }
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        if (lookupUri == null)
            return null;
        // Sentinel meaning no contact row was found; if contactid still holds it after the lookup,
        // the method returns null.
        long contactid = -1111111111;
        String[] numberProjection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID,
        };
        Cursor cursor =
                mContext.getContentResolver().query(lookupUri, numberProjection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String contactidst = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                mName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactid = Long.parseLong(contactidst);
            }
            cursor.close();
            if (mName == null) {
                return null;
            }
        }
        if (contactid == -1111111111)
            return null;
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                // Opening the display photo for reading and getting a stream shows that it exists;
                // any exception falls through to the thumbnail check below.
                AssetFileDescriptor fd =
                        mContext.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                InputStream photoDataStream = fd.createInputStream();
                if (photoDataStream != null) {
                    photoDataStream.close();
                    fd.close();
                    hasPhoto = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!hasPhoto) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    // The Photo directory row holds the thumbnail as a blob in column 0; a
                    // non-null blob counts as a photo, and the URI returned is then this directory
                    // URI.
                    photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    cursor = mContext.getContentResolver().query(
                            photoUri,
                            new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            byte[] data = cursor.getBlob(0);
                            if (data != null) {
                                hasPhoto = true;
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Before Ice Cream Sandwich the contact id is read again from the same lookup, and
                // its photo stream is opened only to test that it exists.
                Cursor contactP = mContext.getContentResolver().query(lookupUri, new String[]{
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID,

                }, null, null, null);
                if (contactP != null) {
                    try {
                        if (contactP.moveToFirst()) {
                            long userId = contactP.getLong(contactP.getColumnIndex(ContactsContract.Contacts._ID));
                            photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
                        }
                        if (photoUri != null) {
                            InputStream input = ContactsContract.Contacts
                                    .openContactPhotoInputStream(mContext.getContentResolver(), photoUri);
                            if (input != null) {
                                hasPhoto = true;
                                input.close();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (contactP != null) {
                            contactP.close();
                        }
                    }
                }


            }
        }
        // A photo found by either check returns the last URI built; otherwise null is returned, so
        // setPhoto falls back to the coloured initial.
        if (hasPhoto) {
            if (photoUri != null) {
                photouri = photoUri.toString();
            }

        } else {
            return null;
        }


        return photouri;
    }


}
