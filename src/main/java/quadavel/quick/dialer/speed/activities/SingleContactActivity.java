/*
 * Shows the details of one stored contact. It reads the contact's rows from contactstb on a worker
 * thread and then, back on the main thread, fills the header name, the avatar, the address and
 * email cards and the number list. Only after that load finishes does it build the quick action
 * headers and read the contact's groups from quicktb. The fields mName, mPhotoUrl, mEmail,
 * mAddress, mListNumber, mActionDataList and mGroupCatagory are written by the worker threads and
 * read by the completion listeners, so those listeners must not run before their tasks finish.
 * Taps in the number list and in the quick action popup lead to calls, SMS screens or pinning.
 * Calls go through a runtime permission check that resumes in onRequestPermissionsResult.
 */
package quadavel.quick.dialer.speed.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.adapters.HeaderOptionSecondAdapter;
import quadavel.quick.dialer.speed.adapters.NumberAdapter;
import quadavel.quick.dialer.speed.adapters.OptionsHeaderAdapter;
import quadavel.quick.dialer.speed.adapters.TagGroupCatagoryAdapter;
import quadavel.quick.dialer.speed.customviews.CircleImageView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.AnimationHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.helper.ConnectivityHelper;
import quadavel.quick.dialer.speed.helper.ContactDataLinks;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.helper.VerticalSpaceItemDecoration;
import quadavel.quick.dialer.speed.interfaces.HeadertRecyclerViewListener;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.interfaces.onNumberViewListener;
import quadavel.quick.dialer.speed.interfaces.onRecylerViewListener;
import quadavel.quick.dialer.speed.models.NumberData;
import quadavel.quick.dialer.speed.models.NumberHeaderData;
import quadavel.quick.dialer.speed.models.QuickNumberActionsData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the number list's listener. NumberAdapter reports call, SMS, block and pin taps by
 * row position, and each handler uses that position as an index into mListNumber, so the list and
 * the adapter's data must stay in the same order.
 */
public class SingleContactActivity extends BaseActivity implements onNumberViewListener {
    private CircleImageView mContactProfileImage;
    private LinearLayout mContactAvatarLay, mLocationBg, mEmailBg, mNumberBg;
    private String mName = null;
    private String mPhotoUrl = null;
    private String mAddress = null;
    private String mEmail = null;
    private Context mContext;
    private SingleContactActivity mActivity;
    /**
     * Filled by loadContacts with one entry per stored number of the contact. Its indexes are the
     * positions the number adapter reports. loadQuickAction builds one call option and one SMS
     * option from each entry.
     */
    private List<NumberData> mListNumber;
    /**
     * Read from the launching intent's contact_id extra. It is the contact_association value used
     * to fetch the contact's rows, and it is stored with each pinned entry.
     */
    private String mContactID;
    private RecyclerView mNumberRecycler, mQuickActionRcyView;
    private OptionsHeaderAdapter mQuickActionsAd;
    private NumberAdapter mNumberAdapter;
    private TagGroupCatagoryAdapter tagGroupAdapter;
    private TextView mContactAvatarText, mContactHeaderName, mAddressTxtView, mGroupName;
    private Toolbar mToolbar;
    private ImageView mAddressImg, mEmailImg;
    private CardView mAddressCardView, mEmailCardView;
    // FB ads
    private CardView mAdLayoutCard;
    private LinearLayout mAdLayout, mEmailRelativeView;
    private NativeAd mFacebookNativeAd;
    private AlertDialog tagAlertDialog;
    private long timeElpased;
    /**
     * Holds the distinct group names the contact belongs to in quicktb. loadNumberLogGroups
     * replaces its contents on the main thread. The chip row and the group dialog share it, and
     * the dialog removes entries from it by adapter position.
     */
    private List<String> mGroupCatagory;
    private Tracker mTracker;
    private RelativeLayout mGroupShowLay;
    /**
     * Scroll threshold, as a percent of the app bar's total scroll range. At or past this value
     * the avatar is hidden; at or below it the avatar is shown again.
     */
    private final int PERCENTAGE_TO_ANIMATE_AVATAR = 30;
    private LinearLayout mGroupBackGround, mGroupDelete, mGroupMore;
    /**
     * Header entries for the quick action row. The adapter's click position indexes this list, so
     * it has to match the data last passed to updateDataSet.
     */
    private List<NumberHeaderData> mActionDataList;

    /**
     * Total scroll range of the app bar. It is read on the first offset change, when layout has
     * already happened, and reused afterwards. Zero means it has not been measured yet.
     */
    private int mMaxScrollSize = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The selected theme is set before super.onCreate and setContentView, so the views
        // inflated below pick up that theme's attributes.
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_contact_view);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mListNumber = new ArrayList<>();

        mContext = getApplicationContext();
        mActivity = SingleContactActivity.this;

        mContactID = getIntent().getStringExtra("contact_id");
        // Clear previous values
        mName = mEmail = mAddress = mPhotoUrl = null;

        mNumberRecycler = findViewById(R.id.numberrcy);
        mContactProfileImage = findViewById(R.id.contact_pic);
        mContactAvatarLay = findViewById(R.id.contact_pic_lay);
        mContactAvatarText = findViewById(R.id.contact_pictext);
        mAddressCardView = findViewById(R.id.loc_card);
        mEmailCardView = findViewById(R.id.email_card);
        mAddressImg = findViewById(R.id.addr_loc_img);
        mEmailImg = findViewById(R.id.email_img);
        mAdLayoutCard = findViewById(R.id.mAdLayout_card);
        mAdLayout = findViewById(R.id.mAdLayout);
        mAddressTxtView = findViewById(R.id.addr_loc);
        mEmailRelativeView = findViewById(R.id.email_layout);
        mLocationBg = findViewById(R.id.loc_card_bg);
        mEmailBg = findViewById(R.id.email_card_bg);
        mNumberBg = findViewById(R.id.number_card_laybg);
        mContactHeaderName = findViewById(R.id.contact_name_pic);

        mGroupShowLay = findViewById(R.id.catagory_layout);
        mGroupBackGround = findViewById(R.id.catagory_row_extra);
        mGroupName = findViewById(R.id.catagory_name_extra);
        mGroupDelete = findViewById(R.id.delete_lay_extra);
        mGroupMore = findViewById(R.id.more_groups_lay);

        mLocationBg.setBackgroundResource(ThemeHelper.sBackgroundViewColor);
        mEmailBg.setBackgroundResource(ThemeHelper.sBackgroundViewColor);
        mNumberBg.setBackgroundResource(ThemeHelper.sBackgroundViewColor);

        mTracker = QuickDailerApplication.getInstance().getDefaultTracker();

        //Number Recycler
        mNumberAdapter = new NumberAdapter();
        mNumberAdapter.setNumberListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mNumberRecycler.setLayoutManager(linearLayoutManager);
        mNumberRecycler.setHasFixedSize(true);

        mActionDataList = new ArrayList<>();
        mGroupCatagory = new ArrayList<>();

        initCollapsingToolbar();

        // Ads
        loadFbAds();

        mNumberRecycler.setAdapter(mNumberAdapter);
        // Runs the database read on a worker thread. The returned task completes once the
        // contact's rows have been copied into the name, photo, email and address fields and into
        // mListNumber, or once the read has failed.
        Task<Void> taskContact = loadContacts();

        // The listener is registered with this activity, so Play Services removes it when the
        // activity stops. It runs on the main thread, which is why it may update views directly.
        taskContact.addOnCompleteListener(SingleContactActivity.this,
                new OnCompleteListener<Void>() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isComplete()) {
                            // Title
                            if (mName != null) {
                                mContactHeaderName.setVisibility(View.VISIBLE);
                                mContactHeaderName.setText(mName);
                            } else {
                                mContactHeaderName.setVisibility(View.GONE);
                            }
                            // Profile
                            if (mPhotoUrl != null && mPhotoUrl.length() > 2) {
                                mContactAvatarText.setVisibility(View.INVISIBLE);
                                // Glide decodes the photo off the main thread and passes the
                                // bitmap to setResource, which wraps it in a circular drawable.
                                // Using the application context ties the request to the
                                // application's lifecycle rather than to this screen.
                                GlideApp.with(mContext).asBitmap()
                                        .load(mPhotoUrl)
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
                                                    // If building the round drawable fails, the same
                                                    // fallback as the no-photo branch is shown: a random
                                                    // colour behind the name's first letter, or a
                                                    // question mark when there is no name.
                                                    mContactProfileImage.setImageResource(AppColorHelper.getRandomColor());
                                                    if (mName != null && mName.length() > 0) {
                                                        mContactAvatarText.setVisibility(View.VISIBLE);
                                                        mContactAvatarText.setText(mName.substring(0, 1).toUpperCase());
                                                    } else {
                                                        mContactAvatarText.setVisibility(View.VISIBLE);
                                                        mContactAvatarText.setText("?");
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                mContactProfileImage.setImageResource(AppColorHelper.getRandomColor());
                                // This is the initial avatar. For the name "maria", substring(0,
                                // 1) gives "m", so the badge shows "M". A null or empty name shows
                                // "?".
                                if (mName != null && mName.length() > 0) {
                                    mContactAvatarText.setVisibility(View.VISIBLE);
                                    mContactAvatarText.setText(mName.substring(0, 1).toUpperCase());
                                } else {
                                    mContactAvatarText.setVisibility(View.VISIBLE);
                                    mContactAvatarText.setText("?");
                                }
                            }
                            // Address
                            if (mAddress != null && mAddress.length() > 0) {
                                mAddressCardView.setVisibility(View.VISIBLE);
                                mAddressTxtView.setText(mAddress);
                            } else {
                                mAddressCardView.setVisibility(View.GONE);
                            }
                            // Email
                            if (mEmail != null && mEmail.length() > 0) {
                                mEmailCardView.setVisibility(View.VISIBLE);
                                // The email value can hold several addresses joined by a
                                // separator. setupEmailCard adds one clickable row for each
                                // address.
                                setupEmailCard(mEmail);
                            } else {
                                mEmailCardView.setVisibility(View.GONE);
                            }
                            // Number
                            mNumberAdapter.updateDataset(mListNumber);

                            // Quick actions
                            initTabView();
                            // Both follow-up loads read mListNumber and mName, so they start only
                            // here, after the contact task has set those fields. Groups are looked
                            // up by the contact's name.
                            loadGroupsIfAdded();
                        }
                    }
                });

        //quick actions frist layer
        mQuickActionRcyView = findViewById(R.id.options_recycler_view);
        mQuickActionsAd = new OptionsHeaderAdapter();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutmanager.setSmoothScrollbarEnabled(true);
        mQuickActionRcyView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mQuickActionRcyView.setLayoutManager(layoutmanager);
        mQuickActionRcyView.setItemAnimator(new DefaultItemAnimator());
        mQuickActionRcyView.setHasFixedSize(true);

        // Clicking a header opens a popup with that header's options. The click position indexes
        // mActionDataList, which is the list last handed to this adapter.
        mQuickActionsAd.setListener(new HeadertRecyclerViewListener() {
            @Override
            public void onItemClicked(int pos, View view) {
                NumberHeaderData numberHeaderData = mActionDataList.get(pos);
                showHeaderAppOptions(numberHeaderData, view);
            }
        });
        mQuickActionRcyView.setAdapter(mQuickActionsAd);
    }

    /**
     * Rebuilds mActionDataList on a worker thread and hands it to the adapter on the main thread.
     * If the rebuilt list is empty, the adapter keeps the items it already showed.
     */
    private void initTabView() {
        Task<Void> taskLoadAllData = loadQuickAction();
        taskLoadAllData.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isComplete() && mActionDataList != null && mActionDataList.size() > 0) {
                    mQuickActionsAd.updateDataSet(mActionDataList);
                }
            }
        });
    }

    // Show header specific app actions
    private void showHeaderAppOptions(NumberHeaderData data, View anchorView) {
        //instantiate the popup layout file
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated without a parent because the PopupWindow supplies the
        // window. The root's own layout size is therefore not applied, and the WRAP_CONTENT sizes
        // below decide the popup's size.
        View customView = layoutInflater.inflate(R.layout.header_options_popup, null);

        customView.findViewById(R.id.quickactions_sec_card_lay).setBackgroundResource(ThemeHelper.sBackgroundViewColor);

        // Use the custom layout to render the popup window
        final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(anchorView);

        // Popup background
        Drawable popupdrawable = new ColorDrawable(Color.BLUE);
        popupWindow.setBackgroundDrawable(popupdrawable);

        // Set options data here
        RecyclerView mQuickOptionRcyView = customView.findViewById(R.id.options_header_second);
        HeaderOptionSecondAdapter headerSecondAdapter = new HeaderOptionSecondAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mQuickOptionRcyView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mQuickOptionRcyView.setLayoutManager(linearLayoutManager);
        mQuickOptionRcyView.setItemAnimator(new DefaultItemAnimator());
        mQuickOptionRcyView.setHasFixedSize(true);

        // The option list is captured by the click listener below, and the positions that listener
        // receives index into it.
        List<QuickNumberActionsData> mListOptions = data.getmListOptions();
        headerSecondAdapter.updateDataSet(mListOptions);
        mQuickOptionRcyView.setAdapter(headerSecondAdapter);

        headerSecondAdapter.setListener(new onGenericListener() {
            @Override
            public void onItemClicked(int position) {
                QuickNumberActionsData quickNumberActionsData = mListOptions.get(position);
                // Three kinds of option are handled. An option with icon -1 opens a contacts data
                // row using its id, mime type and package. Data id -11 is a call option and -12 an
                // SMS option, both built in loadQuickAction; for these the mime type field carries
                // the phone number.
                if (quickNumberActionsData.getData_icon() == -1) {
                    Intent actionIntent = new Intent();
                    actionIntent.setAction(Intent.ACTION_VIEW);
                    actionIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + quickNumberActionsData.getData_id()), quickNumberActionsData.getData_mimeType());
                    actionIntent.setPackage(quickNumberActionsData.getData_accType());
                    startActivity(actionIntent);
                } else if (quickNumberActionsData.getData_id() == -11) {
                    String mNumToCall = quickNumberActionsData.getData_mimeType();
                    if (mNumToCall != null) {
                        CallNumber(mNumToCall);
                    }
                } else if (quickNumberActionsData.getData_id() == -12) {
                    String mNumToSms = quickNumberActionsData.getData_mimeType();
                    if (mNumToSms != null) {
                        SendSmsNumber(mNumToSms);
                    }
                }
                // The popup is dismissed after every tap, including taps on options that match
                // none of the branches above.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onItemLongPressed(int position) {
            }

        });
    }

    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbarLayout =
                findViewById(R.id.toolbar_layout);
        // A blank title keeps text out of the collapsing toolbar, because the contact's name is
        // shown in its own view under the avatar.
        collapsingToolbarLayout.setTitle(" ");

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);

        // hiding & showing the avatar when toolbar expands & collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            // Starts false, so the first offset callback near the top of the scroll runs the show
            // animation once.
            boolean mIsAvatarShown = false;

            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // The range is read lazily because it is only known after the app bar has been
                // laid out.
                if (mMaxScrollSize == 0)
                    mMaxScrollSize = layout.getTotalScrollRange();

                // Example: with a range of 400 and an offset of -150, the percentage is 150 * 100
                // / 400 = 37. That is past 30, so the avatar is hidden. An offset of -80 gives 20,
                // which shows the avatar again.
                int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

                // The flag makes each animation run once per crossing of the threshold rather than
                // on every offset callback while the user scrolls.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply finishes this screen and returns to whatever is below it
        // on the back stack.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Load ads only if network present
    private void loadFbAds() {
        // Without a network connection the whole ad card is hidden and no ad request is made.
        if (ConnectivityHelper.haveNetworkConnection(this)) {
            mAdLayoutCard.setVisibility(View.VISIBLE);
            mAdLayout.setVisibility(View.VISIBLE);
            mAdLayout.setBackgroundResource(R.drawable.ads_bg);
            findViewById(R.id.mAdLayout_bg).setBackgroundResource(ThemeHelper.sContactBgAdColor);
            showFbNativeAd();
        } else {
            mAdLayoutCard.setVisibility(View.GONE);
        }
    }

    private void showFbNativeAd() {
        // The ad loads asynchronously. The listener below either renders the ad into the
        // placeholder or hides the ad layout when the load fails.
        mFacebookNativeAd = new NativeAd(getApplicationContext(), "YOUR_FB_NATIVE_PLACEMENT_ID");
        mFacebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load.
                mAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                try {
                    LinearLayout lay = findViewById(R.id.fl_adplaceholder);
                    int color_primary_txt, color_secondary_txt;
                    // When the white theme is not selected, the dark text colour resources are
                    // used; otherwise the light ones. The sponsored label and the ad template
                    // share these colours.
                    if (!ThemeHelper.IsWhiteThemeSelected()) {
                        color_primary_txt = getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                        color_secondary_txt = getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
                    } else {
                        color_primary_txt = getApplicationContext().getResources().getColor(R.color.primary_text_light);
                        color_secondary_txt = getApplicationContext().getResources().getColor(R.color.secondary_text_light);
                    }
                    TextView mSponsoredText = findViewById(R.id.spom_text);
                    mSponsoredText.setTextColor(color_primary_txt);

                    NativeAdViewAttributes attribs = new NativeAdViewAttributes()
                            .setBackgroundColor(getResources().getColor(ThemeHelper.sContactBgAdColor))
                            .setTitleTextColor(color_primary_txt)
                            .setDescriptionTextColor(color_secondary_txt)
                            .setButtonColor(getResources().getColor(android.R.color.holo_green_dark))
                            .setButtonTextColor(Color.WHITE);

                    // NativeAdView renders a fixed template at the HEIGHT_300 size using the
                    // attributes above. The rendered view replaces whatever the placeholder held
                    // before.
                    View adView = NativeAdView.render(SingleContactActivity.this, mFacebookNativeAd, NativeAdView.Type.HEIGHT_300, attribs);
                    if (lay != null) {
                        lay.removeAllViews();
                    }
                    lay.addView(adView);
                } catch (Exception e) {
                    // A failure while rendering is caught and reported as an analytics event, so
                    // the screen keeps running without the ad.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Ads")
                            .setAction("Native")
                            .setLabel("Crash")
                            .build());
                }

            }

            // Ad clicks and impressions are reported as analytics events under the Ads category
            // with the Native action.
            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ads")
                        .setAction("Native")
                        .setLabel("Clicked")
                        .build());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ads")
                        .setAction("Native")
                        .setLabel("Impression")
                        .build());
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });

        // Request an ad
        mFacebookNativeAd.loadAd();
    }

    // Setup Email section
    private void setupEmailCard(String emailString) {
        // Addresses are stored joined by this separator string. A value without the separator
        // gives a one-element array, so a single address still produces one row.
        String[] emailList = emailString.split("1X12X123X");
        int count = 0;
        if (emailList != null) {
            count = emailList.length;
        }
        View singleEmail;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (count > 0) {
            TextView email;
            for (int i = 0; i < count; i++) {
                // Each row is inflated without a parent and appended to the email layout. The
                // address is also kept in the view's tag, so the click handler can tell which row
                // was tapped.
                singleEmail = inflater.inflate(R.layout.emailview_item, null);
                email = singleEmail.findViewById(R.id.email_txt);
                email.setText(emailList[i]);
                email.setTag(emailList[i]);

                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedEmail = view.getTag().toString();
                        // ACTION_SEND with EXTRA_EMAIL fills in the recipient. The chooser asks
                        // the user to pick a mail app each time.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{selectedEmail});
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                });

                mEmailRelativeView.addView(singleEmail);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Groups can change on other screens, so they are reloaded on every resume. Before the
        // contact query has set a name there is nothing to look groups up by, and the onCreate
        // completion listener performs the first load.
        if (mName != null)
            loadGroupsIfAdded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Load number
    Task<Void> loadContacts() {
        // A TaskCompletionSource turns the plain thread into a Task. Listeners added without an
        // executor run on the main thread once setResult is called.
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cur = null;
                try {
                    DBProvider dbProvider = new DBProvider(mContext);
                    if (dbProvider != null && !dbProvider.IsDbOpened()) {
                        dbProvider.open();
                    }

                    // Clear old datas
                    mName = mPhotoUrl = mAddress = mEmail = null;

                    // Each row that matches the contact id is one stored number of this contact.
                    // The id is passed separately from the selection text, which uses a ?
                    // placeholder for it.
                    cur = dbProvider.fetchAllBySort("contactstb", "contact_association = ?", mContactID,
                            null);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            // Get column names
                            int NAME = cur.getColumnIndex("contact_name");
                            int NUMBER = cur.getColumnIndex("contact_number");
                            int PHOTO = cur.getColumnIndex("contact_photo");
                            int EMAIL = cur.getColumnIndex("contact_email");
                            int TYPE = cur.getColumnIndex("contact_type");
                            int LOCATION = cur.getColumnIndex("contact_loc");
                            int ADDRESS = cur.getColumnIndex("contact_address");
                            int ID_NUM = cur.getColumnIndex("contact_association");

                            do {
                                NumberData numberData = new NumberData();

                                if (mName == null || mName.length() < 1)
                                    mName = cur.getString(NAME);
                                if (mPhotoUrl == null || mPhotoUrl.length() < 1)
                                    mPhotoUrl = cur.getString(PHOTO);
                                if (mEmail == null || mEmail.length() < 1)
                                    mEmail = cur.getString(EMAIL);
                                if (mAddress == null || mAddress.length() < 1)
                                    mAddress = cur.getString(ADDRESS);

                                // Each row also becomes a NumberData holding that row's number,
                                // type, name, photo and association id.
                                String num = cur.getString(NUMBER);
                                String type = cur.getString(TYPE);
                                String location = cur.getString(LOCATION);
                                String name = cur.getString(NAME);
                                String photoUrl = cur.getString(PHOTO);
                                String id_assc = cur.getString(ID_NUM);

                                numberData.setNumber(num);
                                numberData.setType(type);
                                numberData.setName(name);
                                numberData.setPhotoUrl(photoUrl);
                                numberData.setId_assc(id_assc);

                                mListNumber.add(numberData);

                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                    if (dbProvider != null && dbProvider.IsDbOpened()) {
                        dbProvider.close();
                    }
                } catch (Exception e) {
                    // A failure is only logged. Rows read before the failure stay in mListNumber
                    // and in the scalar fields.
                    e.printStackTrace();
                    if (cur != null) {
                        cur.close();
                    }
                }
                // The result is set on both the normal path and the exception path, so the
                // completion listener in onCreate runs either way.
                source.setResult(null);
            }
        }).start();
        return source.getTask();
    }

    /**
     * A row tap records an analytics event, updates the ad counter and then places a call through
     * the permission check. A row with no number stops after the counter update.
     */
    @Override
    public void onItemClicked(int position) {
        //get number index
        NumberData numberData = mListNumber.get(position);
        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Call")
                .setAction("Contact")
                .setLabel("ListOption")
                .build());
        AdsHelper.decAdsCounter();
        String phone;
        phone = numberData.getNumber();
        if (phone != null)
            CallNumber(phone);

    }

    @Override
    public void onSmsViewClicked(int position) {
        NumberData numberData = mListNumber.get(position);
        String phone = numberData.getNumber();
        if (phone != null)
            SendSmsNumber(phone);
    }

    /**
     * Every call path goes through the permission check, both from the number list and from the
     * quick action popup.
     */
    private void CallNumber(String phone) {
        callNumberPermission(phone);
    }

    /**
     * Holds the number across the asynchronous permission request, so onRequestPermissionsResult
     * can still dial it once permission is granted.
     */
    private String mNumberToCall = "";

    private void callNumberPer() {
        CallHelper.makeCallToNumber(mNumberToCall, getApplicationContext());
    }

    /**
     * onRequestPermissionsResult compares incoming results against this request code. Results
     * carrying any other code are ignored.
     */
    private static final int REQUEST_ID_PERMISSION_SC = 55506;

    //Check permission
    private void callNumberPermission(String phone) {
        mNumberToCall = phone;

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Call")
                .setAction("SingleContact")
                .setLabel("ButtonOption")
                .build());
        int callPermission = PermissionChecker.checkSelfPermission(SingleContactActivity.this,
                Manifest.permission.CALL_PHONE);
        // If the permission is already granted, the call goes out at once. Otherwise the system
        // permission dialog opens and the call waits for onRequestPermissionsResult.
        if (callPermission == PackageManager.PERMISSION_GRANTED) {
            CallHelper.makeCallToNumber(mNumberToCall, getApplicationContext());
        } else {
            ActivityCompat.requestPermissions(SingleContactActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_ID_PERMISSION_SC);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty arrays mean the request was interrupted. In that case nothing happens and the
        // stored number is not dialed.
        if (permissions.length == 0) {
            return;
        }
        boolean allowed = true;

        switch (requestCode) {
            case REQUEST_ID_PERMISSION_SC:
                // allowed stays true only if every result is granted. For the single CALL_PHONE
                // request that means its one result.
                for (int res : grantResults) {
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // not our request
                return;
        }
        if (allowed) {
            callNumberPer();
        } else {
            // shouldShowRequestPermissionRationale returns true after an ordinary denial, so an
            // explanatory dialog is shown. Its buttons do nothing, and the user has to tap call
            // again to be asked once more.
            boolean showRationale = false;
            boolean matched;
            for (String s : permissions) {
                matched = ActivityCompat.shouldShowRequestPermissionRationale(SingleContactActivity.this, s);
                if (matched) {
                    showRationale = true;
                    break;
                } else
                    showRationale = false;
            }

            if (showRationale) {
                //Show Information about why you need the permission
                showDialogOK("Call permissions are required for the call feature to work properly. Please enable!.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                // If no rationale is offered but the permission is still not granted, the system
                // will not show its dialog again. The user is therefore pointed to the app's
                // settings page.
                matched = false;
                for (String s : permissions) {
                    matched = ActivityCompat.checkSelfPermission(getApplicationContext(), s) != PackageManager.PERMISSION_GRANTED;
                    if (matched) {
                        break;
                    }
                }
                if (matched) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permissions Needed")
                            .setMessage("Sadly, Call feature will not work without the necessary call permissions. " +
                                    "Please launch settings, go to permissions and enable them to enable the application functions.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Uri.fromParts builds a package: URI for this app, so the
                                    // details settings screen opens on this application's own
                                    // page.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setCancelable(false);

                    final AlertDialog alert = builder.create();
                    alert.show();
                    // The theme helper is applied after show(), once the dialog's views exist.
                    ThemeHelper.applyThemeonDialog(alert, ThemeHelper.sBackgroundViewColor);
                }

            }
        }
    }

    /**
     * The same listener is attached to both buttons, so OK and Cancel behave the same way.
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

    // Sendsms
    private void SendSmsNumber(String phoneNumber) {
        try {
            // First tries the legacy sms/mms viewer type with the number in the address extra. If
            // no app accepts it, startActivity throws and the catch falls back to an smsto: URI.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("address", phoneNumber);
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } catch (Exception e) {
            // The fallback runs only on KitKat and later, where the default SMS app can be
            // queried. On older versions the failure is swallowed and nothing opens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
                // Uri.encode escapes characters such as + so the number survives inside the URI.
                // For example, +15551234 becomes %2B15551234.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
                // The default SMS package is set on the intent only on Marshmallow and later. On
                // earlier versions the system resolves the smsto: intent by itself.
                if (defaultSmsPackageName != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    sendIntent.setPackage(defaultSmsPackageName);
                }
                startActivity(sendIntent);
            }
        }
    }

    @Override
    public void onBlockViewClicked(int position) {

    }

    @Override
    public void onPinViewClicked(int position) {
        // Pins the tapped number into quicktb under the group Pinned, together with the contact's
        // name, photo and id. The database work runs on the main thread.
        NumberData numberData = mListNumber.get(position);
        DBProvider dbProvider = new DBProvider(SingleContactActivity.this);
        if (dbProvider != null && !dbProvider.IsDbOpened()) {
            dbProvider.open();
        }

        String num = numberData.getNumber();
        // Insert value in table
        ContentValues mValues = new ContentValues();
        mValues.put("qcontact_name", mName);
        mValues.put("qcontact_photo", mPhotoUrl);
        mValues.put("qcontact_number", num);
        mValues.put("qcontact_association", mContactID);
        mValues.put("qcontact_place", 1);
        mValues.put("qcontact_group", "Pinned");

        String FilterSelectedColumn;
        Cursor cur = null;

        // The number is cut to a suffix so other stored formats of it still match: a leading +
        // drops three characters and a leading 0 drops one. Example: +441234567890 and 01234567890
        // both become 1234567890, matched by LIKE '%1234567890'.
        if (num != null && num.startsWith("+")) {
            FilterSelectedColumn = num.substring(3);
        } else if (num != null && num.startsWith("0")) {
            FilterSelectedColumn = num.substring(1);
        } else {
            FilterSelectedColumn = num;
        }
        // Both the suffix and the full number pass through sqlEscapeString before they are joined
        // into the WHERE clause, because the filter is raw SQL text with no bound arguments. Only
        // rows of the group "Pinned" match, so the number's other groups stay.
        if (FilterSelectedColumn != null) {
            FilterSelectedColumn = "(qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + FilterSelectedColumn)
                    + " OR qcontact_number = " + DatabaseUtils.sqlEscapeString(num) + ") AND qcontact_group = 'Pinned'";
        } else {
            FilterSelectedColumn = "qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + FilterSelectedColumn)
                    + " AND qcontact_group = 'Pinned'";
        }

        // Unique number check
        cur = dbProvider.fetchAllBySort("quicktb", FilterSelectedColumn,
                null,
                null);
        // This is an upsert on the pinned rows. Every Pinned row matching the suffix filter is
        // overwritten with this contact's name, photo and number. A new row is inserted only when
        // nothing matches.
        if (cur != null && cur.moveToFirst()) {
            dbProvider.updateTable("quicktb", FilterSelectedColumn, mValues, null);
        } else {
            dbProvider.insert("quicktb", mValues);
        }

        mValues.clear();
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        if (dbProvider != null && dbProvider.IsDbOpened()) {
            dbProvider.close();
        }

        Toast.makeText(getApplicationContext(), R.string.contact_pinned, Toast.LENGTH_SHORT).show();

    }

    // Quick actions data loading
    @SuppressWarnings("ConstantConditions")
    Task<Void> loadQuickAction() {
        // Builds the quick action headers on a worker thread. A Call header and a Message header
        // come first when the contact has numbers, each with one option per number. Headers that
        // ContactDataLinks returns for the name follow.
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Remove old values
                mActionDataList.clear();

                // Common default apps (Call and sms)
                if (mListNumber != null && mListNumber.size() > 0) {
                    NumberHeaderData numberHeaderDataCall = new NumberHeaderData();
                    numberHeaderDataCall.set_id(-1234);
                    numberHeaderDataCall.setPkg_name("Call");
                    numberHeaderDataCall.setNumberToCall("Call");
                    numberHeaderDataCall.setApp_icon(R.drawable.ic_ops_call_black_24dp);

                    NumberHeaderData numberHeaderDataSms = new NumberHeaderData();
                    numberHeaderDataSms.set_id(-1235);
                    numberHeaderDataSms.setPkg_name("Message");
                    numberHeaderDataSms.setNumberToCall("Sms");
                    numberHeaderDataSms.setApp_icon(R.drawable.ic_ops_sms_black_24dp);

                    List<QuickNumberActionsData> mListOptionsCall = new ArrayList<>();
                    List<QuickNumberActionsData> mListOptionsSms = new ArrayList<>();

                    for (NumberData num : mListNumber) {
                        QuickNumberActionsData quickNumberActionsData = new QuickNumberActionsData();
                        // Data id -11 marks a call option, and the mime type field carries the
                        // number; showHeaderAppOptions reads both back to dial. Example: the
                        // number 5551234 gives the label "Call 5551234" and the mime type
                        // "5551234".
                        quickNumberActionsData.setData_id(-11);
                        quickNumberActionsData.setContact_id("xp");
                        quickNumberActionsData.setData_accType("Call");
                        quickNumberActionsData.setData_number("Call " + num.getNumber());
                        quickNumberActionsData.setData_mimeType(num.getNumber());
                        quickNumberActionsData.setData_icon(R.drawable.ic_ops_call_black_24dp);

                        mListOptionsCall.add(quickNumberActionsData);
                    }

                    for (NumberData num : mListNumber) {
                        QuickNumberActionsData quickNumberActionsData = new QuickNumberActionsData();
                        // The SMS list mirrors the call list with data id -12, so both popups list
                        // the numbers in the same order as mListNumber.
                        quickNumberActionsData.setData_id(-12);
                        quickNumberActionsData.setContact_id("x");
                        quickNumberActionsData.setData_accType("Sms");
                        quickNumberActionsData.setData_number("Sms " + num.getNumber());
                        quickNumberActionsData.setData_mimeType(num.getNumber());
                        quickNumberActionsData.setData_icon(R.drawable.ic_ops_sms_black_24dp);

                        mListOptionsSms.add(quickNumberActionsData);
                    }

                    numberHeaderDataCall.setmListOptions(mListOptionsCall);
                    numberHeaderDataSms.setmListOptions(mListOptionsSms);

                    // Call is added before Message, so these two headers sit at positions 0 and 1
                    // whenever the contact has numbers.
                    mActionDataList.add(numberHeaderDataCall);
                    mActionDataList.add(numberHeaderDataSms);
                }

                // Load app specific header options if available
                if (mName != null) {
                    List<NumberHeaderData> mListRawData = ContactDataLinks.getHeaderOptions(getApplicationContext(),
                            mName);
                    if (mListRawData != null && mListRawData.size() > 0) {
                        mActionDataList.addAll(mListRawData);
                    }
                }

                // Completing the task lets initTabView pass the rebuilt list to the adapter on the
                // main thread.
                source.setResult(null);
            }
        }).start();
        return source.getTask();
    }

    private void loadGroupsIfAdded() {
        // Depending on the number of groups, the chip row is hidden, shows one group with a delete
        // button, or shows the first group plus a +N counter that opens the full list.
        Task<Void> taskLoadGroups = loadNumberLogGroups(null, mName);
        taskLoadGroups.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Category item
                int count = mGroupCatagory.size();
                if (count == 0) {
                    mGroupShowLay.setVisibility(View.GONE);
                } else if (count == 1) {
                    // The background is cast to GradientDrawable so its fill can take a random
                    // colour each time groups are shown. This cast needs the layout's background
                    // to be a shape drawable.
                    GradientDrawable gradientDrawable = (GradientDrawable) mGroupBackGround.getBackground();
                    gradientDrawable.setColor(getApplication().getResources().getColor(AppColorHelper.getRandomColorMore()));
                    mGroupShowLay.setVisibility(View.VISIBLE);
                    mGroupDelete.setVisibility(View.VISIBLE);
                    mGroupMore.setVisibility(View.GONE);
                    mGroupName.setText(mGroupCatagory.get(0));
                    mGroupDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SingleContactActivity.this);
                            alertDialog.setTitle(R.string.delete_all);
                            // The delete message is formatted with the contact name first and the
                            // group name second.
                            alertDialog.setMessage(String.format(getApplicationContext().getString(R.string.delete_caller_msg), mName, mGroupCatagory.get(0)));
                            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the delete, groups are reloaded, which hides the chip
                                    // when this was the contact's only group.
                                    deleteFromGroupData(mGroupCatagory.get(0), mName);
                                    loadGroupsIfAdded();
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    });
                } else {
                    GradientDrawable gradientDrawable = (GradientDrawable) mGroupBackGround.getBackground();
                    gradientDrawable.setColor(getApplication().getResources().getColor(AppColorHelper.getRandomColorMore()));
                    mGroupShowLay.setVisibility(View.VISIBLE);
                    mGroupDelete.setVisibility(View.GONE);
                    mGroupMore.setVisibility(View.VISIBLE);
                    mGroupName.setText(mGroupCatagory.get(0));
                    TextView groupCount = findViewById(R.id.catagory_count_extra);
                    // Example: with four groups, the chip shows the first group's name and "+3".
                    groupCount.setText("+" + (count - 1));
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

    private void showTagGroupCatWindow() {
        // Lists every group in a horizontal staggered grid. Removing one deletes its quicktb rows
        // immediately, and closing the dialog reloads the chip row.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.tag_group_dialoglay, null);

        RecyclerView categoryRecyclerView = dialogView.findViewById(R.id.tag_group_rcy);

        int spanSize = 0;
        // The number of grid rows grows with the number of groups: fewer than 3 use one row, 3 to
        // 6 use two, and 7 or more use three. Example: 5 groups give two rows.
        if (mGroupCatagory.size() < 3) {
            spanSize = 1;
        } else if (mGroupCatagory.size() < 7) {
            spanSize = 2;
        } else {
            spanSize = 3;
        }

        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanSize, StaggeredGridLayoutManager.HORIZONTAL));
        tagGroupAdapter = new TagGroupCatagoryAdapter();
        tagGroupAdapter.setListener(new onRecylerViewListener() {
            @Override
            public void onRemoveTagView(int pos) {
                // The group's rows are deleted before the name is removed from the list. pos
                // indexes mGroupCatagory because the adapter was given that same list.
                String selectedGroupname = mGroupCatagory.get(pos);
                // Delete group data
                deleteFromGroupData(selectedGroupname, mName);
                mGroupCatagory.remove(pos);
                // When the last group is removed the dialog closes, and its dismiss listener
                // reloads the groups and hides the chip row.
                if (mGroupCatagory == null || mGroupCatagory.size() == 0) {
                    tagGroupAdapter.updateSet(mGroupCatagory);
                    tagAlertDialog.dismiss();
                } else {
                    tagGroupAdapter.updateSet(mGroupCatagory);
                }

            }
        });
        tagGroupAdapter.updateSet(mGroupCatagory);
        categoryRecyclerView.setAdapter(tagGroupAdapter);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(R.string.member_of);

        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadGroupsIfAdded();
            }
        });

        // The dialog is kept in a field so the remove callback above can dismiss it.
        tagAlertDialog = alertDialogBuilder.create();
        tagAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tagAlertDialog.show();
        ThemeHelper.applyThemeonDialog(tagAlertDialog, ThemeHelper.sBackgroundViewColor);
    }

    /**
     * Deletes every quicktb row with this name in this group, across all of its numbers. Both
     * values are escaped as SQL literals because the filter is built as text.
     */
    private void deleteFromGroupData(String selectedGroupname, String callerName) {
        DBProvider dbProvider = new DBProvider(getApplicationContext());
        if (dbProvider != null && !dbProvider.IsDbOpened()) {
            dbProvider.open();
        }
        // Delete desired value from database
        String FilterSelectedColumn = "qcontact_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(callerName)) + " "
                + " AND qcontact_group = " + DatabaseUtils.sqlEscapeString(String.valueOf(selectedGroupname));
        dbProvider.deletefromTable("quicktb", FilterSelectedColumn, null);
        if (dbProvider != null && dbProvider.IsDbOpened()) {
            dbProvider.close();
        }
    }

    //Load number log groups
    Task<Void> loadNumberLogGroups(String num, String name) {
        // Collects, on a worker thread, the distinct groups recorded in quicktb for a contact
        // name. Rows are matched by exact name only.
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String numberValue = num;
        final String contactName = name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> groupList = new ArrayList<>();
                try {
                    DBProvider dbProvider = new DBProvider(getApplicationContext());

                    // Open database
                    if (dbProvider != null && !dbProvider.IsDbOpened()) {
                        dbProvider.open();
                    }

                    String FilterSelectedColumn = "qcontact_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(contactName));
                    Cursor cur = dbProvider.fetchAllBySort("quicktb", FilterSelectedColumn, null, null);

                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            int GROUP = cur.getColumnIndex("qcontact_group");
                            do {
                                String group = cur.getString(GROUP);

                                // The first group read is added as it is, even if null. Later
                                // groups are added only when non-null and not already present.
                                // Example: Work, Family, Work gives Work, Family.
                                if (groupList.size() == 0) {
                                    groupList.add(group);
                                } else if (group != null && !groupList.contains(group)) {
                                    groupList.add(group);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }

                    // Close database
                    if (dbProvider != null && dbProvider.IsDbOpened()) {
                        dbProvider.close();
                    }
                } catch (Exception e) {
                    // On failure, the groups read so far are still published below, and the task
                    // still completes.
                    e.printStackTrace();
                }
                // The previous groups are replaced on the main thread, just before the listener
                // reads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGroupCatagory.clear();
                        mGroupCatagory.addAll(groupList);
                    }
                });
                source.setResult(null);
            }
        }).start();
        return source.getTask();
    }
}
