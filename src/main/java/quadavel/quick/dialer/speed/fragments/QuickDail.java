/*
 * Runs a quick-dial screen of strips: pinned contacts, up to ten recent callers, user-made groups,
 * and each contact group marked shown in SharedPref, plus a native banner ad. Each strip is loaded
 * from the local database on a background thread behind a Task, and its listener refills a field
 * list, appends an add item (except for recents) and hands the list to the strip's
 * FavContactAdapter. Callbacks carry the strip id the adapter was built with (below 100 contact
 * groups, 100 pinned, 101 recents, 102 user groups, 104 one group's members), and handlers index
 * the matching list by position. On resume, new call-log entries are imported before recents
 * reload.
 */
package quadavel.quick.dialer.speed.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.activities.GroupActivity;
import quadavel.quick.dialer.speed.activities.SelectContactActivity;
import quadavel.quick.dialer.speed.activities.SelectMultipleContactsActivity;
import quadavel.quick.dialer.speed.adapters.FavContactAdapter;
import quadavel.quick.dialer.speed.adapters.QuickActionAdapter;
import quadavel.quick.dialer.speed.customviews.CircleImageView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.helper.ConnectivityHelper;
import quadavel.quick.dialer.speed.helper.ContactDataLinks;
import quadavel.quick.dialer.speed.helper.DimensHelper;
import quadavel.quick.dialer.speed.helper.GridSpacingItemDecoration;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.helper.VerticalSpaceItemDecoration;
import quadavel.quick.dialer.speed.interfaces.onFavRecyclerListner;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.QuickDialModel;
import quadavel.quick.dialer.speed.models.QuickNumberActionsData;
import quadavel.quick.dialer.speed.preference.SharedPref;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the single listener for every strip adapter, so one onClick, onRemoveClick and
 * onShowOtherOptions serve all strips and tell them apart only by the id argument.
 */
public class QuickDail extends Fragment implements onFavRecyclerListner {

    /**
     * Request code for the CALL_PHONE request in callNumber. The request is made through the
     * activity with ActivityCompat, so the result is delivered to the activity's
     * onRequestPermissionsResult rather than to this fragment; callNumberFromQuick then dials the
     * number that callNumber stored.
     */
    public static final int REQUEST_ID_PERMISSION_QUICKDIAL = 55503;

    /**
     * Request codes for the pickers started with startActivityForResult; onActivityResult uses
     * each one to decide which strip to reload, and only on RESULT_OK.
     */
    private static final int ADD_CONTACTS_GROUP = 9000;
    private static final int ADD_PINNED_CONTACTS = 9001;
    private static final int ADD_CONTACTS_USERGROUP = 9002;
    private static final int ADD_USERGROUP_SINGLECONTACT = 8090;
    private static final int ADD_MORE_GROUP = 8080;

    private RecyclerView mPinnedRecyclerView;
    private RecyclerView mUserGroupRecyclerView;
    private RecyclerView mRecentsRecyclerView;
    private RecyclerView mUserContactRecyclerView;
    private List<View> mViewList;
    private LinearLayout mGroupMainView;
    /**
     * Items of each shown contact group, keyed by group name. After a load, each list ends with
     * the "Add More" item, and the tap, delete and option handlers index these lists with the
     * adapter position.
     */
    private Map<String, List<QuickDialModel>> mGroupModel;

    private FavContactAdapter mPinnedContactsAdapter;
    private List<QuickDialModel> mPinnedModel;
    /**
     * Adapter of each contact-group strip, keyed by group name. getAllGroupViewInflated clears it
     * before addGroupView refills it, so its size equals the number of strips currently inflated.
     */
    private Map<String, FavContactAdapter> mGroupContactsAdapter;
    /**
     * Recent callers as last loaded by loadLatests, at most ten, with no add item;
     * processDeleteFreq removes from it by position.
     */
    private List<QuickDialModel> mLatestCallModel;
    private FavContactAdapter mFreqContactsAdapter;
    private SharedPref mSharedPref;
    /**
     * One item per distinct user-group name from quicktb, followed by the "Add Group" item whose
     * number is "UserGroups".
     */
    private List<QuickDialModel> mUserGroupModel;
    /**
     * Members of the user group open in the dialog, followed by "Add More"; it is shared by the
     * dialog adapter, the header count and processDeleteUserSingleGroups.
     */
    private List<QuickDialModel> mUserContactModel;
    private Dialog mUserSingleDialog;
    private FavContactAdapter mUserGroupAdapter;
    private FavContactAdapter mUserContactAdapter;
    /**
     * Names of the contact groups marked shown, in the order they were read from the preference
     * map. Index i here matches the adapter id i given in addGroupView and the index
     * loadGroupTask(i) reads.
     */
    private ArrayList<String> mGroups;

    private Button mDeleteItemsPin;
    private Button mDeleteItemsFreq;
    private Button mDeleteUserContact;
    private Button mDeleteGroups;
    private TextView mUserCatHeader;
    /**
     * Name of the user group last opened in the member dialog; populateDataSingleUserGroup reloads
     * this group and the member picker receives it as its category.
     */
    private String mUserSingleCatagory;

    private NativeBannerAd mFacebookNativeAd;

    /**
     * Actions for the options dialog currently open. It is replaced for each dialog, filled by
     * loadQuickAction's thread, and read by the action click listener at the clicked position.
     */
    private List<QuickNumberActionsData> mActionDataList;
    private CardView mPinnedCard;
    private CardView mUserGroupCard;
    private LinearLayout mAdLayout;

    private View mView;

    /**
     * Number of the item whose options dialog was opened last; the call and SMS actions and their
     * labels use it.
     */
    private String noToDialQuickAction = null;
    /**
     * Last number passed to callNumber, kept so it can be dialled after the permission prompt.
     * onHiddenChanged resets it to "" when the fragment becomes visible again.
     */
    private String mNumberToCall= "";
    /**
     * Side result of getphotoOfContact: the contact display name found for the number it last
     * looked up, or null. readCalllogMissed reads it right after that call as a fallback name.
     */
    private String mNewName = null;
    private Tracker mTracker;
    /**
     * Chooser shown by processforCalling when a contact has several numbers; each row's listener
     * dismisses it after dialling.
     */
    private AlertDialog fillNumDialog;
    private RecyclerView mQuickActionRcyView;
    private QuickActionAdapter mQuickActionsAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps this fragment object and its fields across configuration
        // changes, while the view is still inflated again; initViews then rebuilds the lists and
        // adapters for the new view.
        setRetainInstance(true);
        mView = inflater.inflate(R.layout.quick_mainview,container,false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews runs before the superclass call; it only needs mView, which onCreateView set.
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds the fixed strips (pinned, recents, user groups) to adapters with ids 100, 101 and 102,
     * wires each strip's done button, then starts the ad and the pinned, user-group and
     * contact-group loads. The lists and maps are created here before any load starts, because the
     * load listeners clear and fill them. The recents strip is not loaded here; onResume fills it
     * after importing the call log.
     */
    private void initViews() {
        //change view as per theme
        mView.findViewById(R.id.quickdail_top_layout).setBackgroundResource(ThemeHelper.sBackgroundColor);

        //ads
        mAdLayout = (LinearLayout)mView.findViewById(R.id.mAdLayout);
        //favorite
        mPinnedRecyclerView = (RecyclerView) mView.findViewById(R.id.pinned_recycler_view);
        mPinnedCard = (CardView) mView.findViewById(R.id.quickdail_fav_card);
        mView.findViewById(R.id.quickdail_favcard_lay).setBackgroundResource(ThemeHelper.sBackgroundViewColor);
        // Horizontal list, not reversed, so items run left to right in list order and the "Add
        // More" item, appended last, sits at the right end.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mPinnedRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mPinnedRecyclerView.setLayoutManager(mLayoutManager);
        mPinnedRecyclerView.setHasFixedSize(true);
        mPinnedModel = new ArrayList<>();
        // Id 100 routes pinned callbacks to mPinnedModel in onClick, onRemoveClick and
        // processShowOption; the label is the category text for this strip.
        mPinnedContactsAdapter = new FavContactAdapter(100,"Pinned");
        mPinnedRecyclerView.setAdapter(mPinnedContactsAdapter);
        mPinnedContactsAdapter.setRecyListener(this);

        mDeleteItemsPin = (Button) mView.findViewById(R.id.done_delete_pin);
        // Ends the pinned strip's long-press mode in the adapter and hides this button again.
        mDeleteItemsPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPinnedContactsAdapter.removeLongPressedState();
                v.setVisibility(View.INVISIBLE);
            }
        });

        // Shared analytics tracker from the application; calls, add actions, group creation and ad
        // events are sent through it.
        mTracker = QuickDailerApplication.getInstance().getDefaultTracker();

        //frequents
        mRecentsRecyclerView = (RecyclerView) mView.findViewById(R.id.freq_recycler_view);
        mView.findViewById(R.id.quickdail_freqcard_lay).setBackgroundResource(ThemeHelper.sBackgroundViewColor);
        LinearLayoutManager mLayManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        mLayManager.setSmoothScrollbarEnabled(true);
        mRecentsRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mRecentsRecyclerView.setLayoutManager(mLayManager);
        mRecentsRecyclerView.setHasFixedSize(true);
        mLatestCallModel = new ArrayList<>();
        // Id 101 marks recents; showQuickOption also checks for the category "Freq" to choose the
        // recent-caller delete text and header.
        mFreqContactsAdapter = new FavContactAdapter(101,"Freq");
        mRecentsRecyclerView.setAdapter(mFreqContactsAdapter);
        mFreqContactsAdapter.setRecyListener(this);

        mDeleteItemsFreq = (Button) mView.findViewById(R.id.done_delete_freq);
        mDeleteItemsFreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFreqContactsAdapter.removeLongPressedState();
                v.setVisibility(View.INVISIBLE);
            }
        });

        // user groups
        mUserGroupRecyclerView = (RecyclerView) mView.findViewById(R.id.mygroup_recycler_view);
        mView.findViewById(R.id.quickdail_mygroupcard_lay).setBackgroundResource(ThemeHelper.sBackgroundViewColor);

        mUserGroupCard = (CardView) mView.findViewById(R.id.quickdail_mygroup_card);
        LinearLayoutManager mUserLay = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        mUserLay.setSmoothScrollbarEnabled(true);
        mUserGroupRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));
        mUserGroupRecyclerView.setLayoutManager(mUserLay);
        mUserGroupRecyclerView.setHasFixedSize(true);
        mUserGroupModel = new ArrayList<>();
        // Id 102 marks the user-group strip; its items are groups, not contacts, so a tap opens a
        // dialog and a removal deletes the whole group.
        mUserGroupAdapter = new FavContactAdapter(102,"UserGroup");
        mUserGroupRecyclerView.setAdapter(mUserGroupAdapter);
        mUserGroupAdapter.setRecyListener(this);

        mDeleteGroups = (Button) mView.findViewById(R.id.done_mygroup);
        mDeleteGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserGroupAdapter.removeLongPressedState();
                v.setVisibility(View.INVISIBLE);
            }
        });

        //groups
        mGroupMainView = (LinearLayout) mView.findViewById(R.id.groupView);
        // Created before loadPinned, loadUserGroups and getAllGroupViewInflated so their callbacks
        // never find these containers null.
        mGroupContactsAdapter = new HashMap<>();
        mGroups = new ArrayList<>();
        mUserContactModel = new ArrayList<>();
        mGroupModel = new HashMap<>();

        // Shows or hides the ad area depending on network state before any strip is loaded.
        loadFbAds();

        //loads contacts
        loadPinned();
        // Both loads run in parallel on their own threads; each listener touches only its own
        // list, so the order they finish in does not matter.
        loadUserGroups();

        //groups
        getAllGroupViewInflated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after initViews, so the recents strip is
        // first filled here.
        showMissedCallLogs();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible reloads anything. The pending number is dropped so a later
        // permission grant dials nothing old, and the ad and every strip are read again because
        // the fragment was only hidden, not recreated, while away.
        if (!hidden){
            mNumberToCall = "";
            loadFbAds();
            showMissedCallLogs();

            //loads contacts
            loadPinned();
            getAllGroupViewInflated();
            loadUserGroups();
        }
    }

    /**
     * Reads the pinned and user-group visibility switches and the map of contact groups marked
     * shown, then rebuilds one strip per shown group, or shows the add-group prompt when none is
     * marked. synchronized only serializes this rebuild on the main thread; the group loads it
     * starts complete later on their own threads.
     */
    private synchronized void getAllGroupViewInflated() {

        // mSharedPref is first assigned here, so it is only usable once this method has run.
        mSharedPref = SharedPref.GetInstance(getContext());
        mGroups.clear();
        // Missing keys default to true, so both cards show until a setting turns them off.
        boolean showPinned = mSharedPref.getBooleanPrefDefault("show_pinned", true);
        boolean showUserGroups = mSharedPref.getBooleanPrefDefault("show_user_groups", true);
        mUserGroupCard.setVisibility(showUserGroups ? View.VISIBLE : View.GONE);
        mPinnedCard.setVisibility(showPinned ? View.VISIBLE : View.GONE);

        // Only entries whose value is true become strips. The map's iteration order sets each
        // strip's position and thus its adapter id.
        Map<String, Boolean> map = mSharedPref.loadPrefMap("show_groups");
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            String key = entry.getKey();
            Boolean shown = entry.getValue();
            if (shown){
                mGroups.add(key);
            }
        }

        // Old strips and their adapters are dropped before new ones are added; without this, a
        // reload would stack duplicate strips. mGroupModel is kept, because loadGroupTask replaces
        // each group's list in place.
        if (mGroupMainView != null){
            // Old strips and their adapters are dropped before new ones are added; without this, a
            // reload would stack duplicate strips. mGroupModel is kept, because loadGroupTask
            // replaces each group's list in place.
            mGroupMainView.removeAllViews();
            mGroupContactsAdapter.clear();
        }

        if (mGroups.size() > 0){
            mView.findViewById(R.id.add_group_lay).setVisibility(View.GONE);
            addGroupView(mGroups);
        }else {
            mView.findViewById(R.id.add_group_lay).setVisibility(View.VISIBLE);
            // With no group shown, the prompt opens GroupActivity; a RESULT_OK with ADD_MORE_GROUP
            // calls this method again and the prompt is hidden once a group is shown.
            mView.findViewById(R.id.add_group_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent addMoreGroupIntent = new Intent(getActivity(), GroupActivity.class);
                    startActivityForResult(addMoreGroupIntent,ADD_MORE_GROUP);
                }
            });

        }
    }

    /**
     * Inflates one strip per group name into mGroupMainView and registers its adapter, using the
     * name's index as the adapter id. Example: names [Family, Work] give ids 0 and 1, so a tap
     * reported with id 1 goes to processGroupClicks, which looks the item up in mGroupModel by the
     * category it receives.
     */
    private void addGroupView(List<String> names) {
        mViewList = new ArrayList<>();
        int position = 0;
        for (String groupName : names) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout_ attributes are not applied and
            // addView gives the strip default LinearLayout parameters.
            View myGroupView = inflater.inflate(R.layout.group_veiw_layout,null);

            //setcard top
            myGroupView.findViewById(R.id.generic_groupvw_lay).setBackgroundResource(ThemeHelper.sBackgroundViewColor);
            ((TextView)myGroupView.findViewById(R.id.generic_groupvw_text)).setText(groupName);

            RecyclerView mRecyclerView = (RecyclerView) myGroupView.findViewById(R.id.generic_groupvw_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1));
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);

            // The loop position doubles as the strip id, and onClick treats ids below 100 as
            // contact-group strips, so this holds while fewer than 100 groups are shown.
            FavContactAdapter mFavAdapter = new FavContactAdapter(position,groupName);
            mRecyclerView.setAdapter(mFavAdapter);
            mFavAdapter.setRecyListener(this);
            mGroupContactsAdapter.put(groupName,mFavAdapter);

            // The tag carries the group name so the listener can find this strip's adapter in the
            // map by name.
            myGroupView.findViewById(R.id.done_delete).setTag(groupName);
            myGroupView.findViewById(R.id.done_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String grpCat = (String) v.getTag();
                    mGroupContactsAdapter.get(grpCat).removeLongPressedState();
                    v.setVisibility(View.INVISIBLE);
                }
            });

            mGroupMainView.addView(myGroupView);
            mViewList.add(myGroupView);

            position++;
        }

        // Loads start only after every strip and adapter exists. The names are map keys and
        // therefore distinct, so the adapter map has exactly one entry per name and index i of
        // mGroups matches the strip loaded by loadGroupTask(i).
        int adapterSize = mGroupContactsAdapter != null ? mGroupContactsAdapter.size() : 0;
        for (int i = 0; i < adapterSize; i++) {
            loadGroupTask(i);
        }
    }

    /**
     * Loads the contacts of the i-th shown group and, on completion, refills that group's list in
     * mGroupModel, appends the "Add More" item and passes the list to the group's adapter. The
     * listener is not tied to an activity, unlike loadPinned, so it also runs if the activity has
     * stopped by then.
     */
    private void loadGroupTask(int i) {
        final String catName = mGroups.get(i);
        loadGroupData(catName).addOnCompleteListener(new OnCompleteListener<List<QuickDialModel>>() {
            @Override
            public void onComplete(@NonNull Task<List<QuickDialModel>> task) {
                if (task.isComplete()){
                    List<QuickDialModel> modelList = task.getResult();
                    //populate data
                    if (mGroupModel.get(catName) == null){
                        mGroupModel.put(catName,modelList);
                    }else if (modelList != null && modelList.size() > 0){
                        mGroupModel.get(catName).clear();
                        mGroupModel.get(catName).addAll(modelList);
                    }else {
                        mGroupModel.get(catName).clear();
                    }
                    // processGroupClicks recognises this item by its number "Contacts" and opens
                    // the picker for catName instead of calling.
                    QuickDialModel model = new QuickDialModel();
                    model.setName("Add More");
                    model.setNumber("Contacts");
                    model.setPhotoUrl("addmore");
                    model.setGroupCat(catName);
                    model.setRecents(false);

                    // Covers a first load whose result was null: the key then maps to null and a
                    // fresh list holding only "Add More" replaces it.
                    if (mGroupModel.get(catName) == null){
                        List<QuickDialModel> mModelList = new ArrayList<>();
                        mModelList.add(model);
                        mGroupModel.put(catName,mModelList);
                    }else {
                        mGroupModel.get(catName).add(model);
                    }

                    // The list holds at least the "Add More" item at this point, so the adapter is
                    // updated after every completed load.
                    if (mGroupModel != null && mGroupModel.get(catName).size() > 0){
                        mGroupContactsAdapter.get(catName).updateDataSet(mGroupModel.get(catName));
                    }
                }
            }
        });
    }

    /**
     * Refreshes the pinned strip. The listener is registered with the activity, so the Task API
     * removes it when the activity stops and a load finishing after that does not touch the views.
     */
    private synchronized void loadPinned(){
        loadPinnedTask().addOnCompleteListener(getActivity(), new OnCompleteListener<List<QuickDialModel>>() {
            @Override
            public void onComplete(@NonNull Task<List<QuickDialModel>> task) {
                if (task.isComplete()){
                    mPinnedModel.clear();
                    // loadPinnedTask completes with a new list each time, so the result is never
                    // null here.
                    mPinnedModel.addAll(task.getResult());
                    QuickDialModel model = new QuickDialModel();
                    model.setName("Add More");
                    model.setNumber("Contacts");
                    model.setPhotoUrl("addmore");
                    model.setGroupCat("Pinned");
                    model.setRecents(false);
                    // Appended after the list is refilled just above, so "Add More" comes last and
                    // is never added twice.
                    mPinnedModel.add(model);

                        if (mPinnedModel != null && mPinnedModel.size() > 0) {
                            mPinnedContactsAdapter.updateDataSet(mPinnedModel);
                        }
                    }
            }
        });
    }

    /**
     * Refills the recents strip from loadLatests. An empty result leaves mLatestCallModel as it
     * is, and the adapter is only updated while that list holds items.
     */
    private void loadLatestNo(){
        loadLatests().addOnCompleteListener(getActivity(), new OnCompleteListener<List<QuickDialModel>>() {
            @Override
            public void onComplete(@NonNull Task<List<QuickDialModel>> task) {
                if (task.isComplete()){
                    List<QuickDialModel> dataModel = task.getResult();
                    if (dataModel != null && dataModel.size() > 0) {
                        mLatestCallModel.clear();
                        mLatestCallModel.addAll(dataModel);
                    }
                    if (mLatestCallModel != null && mLatestCallModel.size() > 0){
                        mFreqContactsAdapter.updateDataSet(mLatestCallModel);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the user-group strip: the group names found in the database followed by "Add
     * Group". onClick with id 102 finds that last item by its number "UserGroups" and opens
     * addGroupDialog for it.
     */
    private void loadUserGroups() {

        loadUserGroupstask().addOnCompleteListener(getActivity(),new OnCompleteListener<List<QuickDialModel>>() {
            @Override
            public void onComplete(@NonNull Task<List<QuickDialModel>> task) {
                if (task.isComplete()){
                    mUserGroupModel.clear();
                    // loadUserGroupstask always completes with a new list, so addAll never
                    // receives null here.
                    mUserGroupModel.addAll(task.getResult());
                    QuickDialModel model = new QuickDialModel();
                    model.setName("Add Group");
                    model.setNumber("UserGroups");
                    model.setPhotoUrl("addmore");
                    model.setGroupCat("UserGroup");
                    model.setRecents(false);
                    mUserGroupModel.add(model);

                    if (mUserGroupModel != null && mUserGroupModel.size() > 0){
                        mUserGroupAdapter.updateDataSet(mUserGroupModel);
                    }
                }
            }
        });
    }


    /**
     * Builds the action list for the option dialog. Call and SMS always come first, tagged with
     * data ids -1234 and -1235, which the click listener matches. Account actions for the contact
     * name are added only when numberOnly is 0, which showQuickOption passes only for a non-empty name.
     */
    Task<Void> loadQuickAction(final String contactName, final int numberOnly) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The list was created by showQuickOption just before this call and is shared with
                // the action click listener, which indexes it by position.
                mActionDataList.clear();
                QuickNumberActionsData callAction = new QuickNumberActionsData();
                callAction.setData_id(-1234);
                callAction.setContact_id("");
                callAction.setData_accType("CallNumber");
                callAction.setData_mimeType("CallNumber");
                // The label uses noToDialQuickAction, which showQuickOption sets before starting
                // this load.
                callAction.setData_number("Call "+noToDialQuickAction);
                callAction.setData_icon(R.drawable.ic_ops_call_black_24dp);
                mActionDataList.add(callAction);

                QuickNumberActionsData smsAction = new QuickNumberActionsData();
                smsAction.setData_id(-1235);
                smsAction.setContact_id("");
                smsAction.setData_accType("smsNumber");
                smsAction.setData_mimeType("smsNumber");
                smsAction.setData_number("Send SMS "+noToDialQuickAction);
                smsAction.setData_icon(R.drawable.ic_ops_sms_black_24dp);
                mActionDataList.add(smsAction);

                // Account actions are looked up by the contact's name, so an item with only a
                // number gets just Call and SMS.
                if (numberOnly == 0){
                    List<QuickNumberActionsData> nameActionList = ContactDataLinks.getConnectAccountOptions(getActivity(), contactName);
                    if (nameActionList != null && nameActionList.size() > 0){
                        mActionDataList.addAll(nameActionList);
                    }
                }
                // Completes the Task; listeners added without an executor run on the main thread,
                // where showQuickOption's listener then fills the grid.
                source.setResult(null);
            }
        }).start();
        return source.getTask();
    }

    /**
     * Lists user groups: the distinct qcontact_group values of rows with qcontact_place 0, one
     * item per non-empty name, with the name as both label and category. Contact-group rows use
     * place 1 (loadGroupData), so the two kinds never mix. A group exists here only while at least
     * one row of it is stored.
     */
    Task<List<QuickDialModel>> loadUserGroupstask() {

        final TaskCompletionSource<List<QuickDialModel>> source = new TaskCompletionSource<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each background load opens its own DBProvider and closes it at the end rather
                // than sharing one across threads.
                DBProvider mDbProvider = new DBProvider(getActivity());
                if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                    mDbProvider.open();
                }
                StringBuilder strBuilderUsergrup = new StringBuilder();
                strBuilderUsergrup.append("SELECT DISTINCT ");
                strBuilderUsergrup.append("qcontact_group");
                strBuilderUsergrup.append(" FROM ").append("quicktb");
                strBuilderUsergrup.append(" WHERE qcontact_place = 0");
                // The query is built from constants only, so no arguments are passed.
                Cursor mCursor = mDbProvider.selectDISContact(strBuilderUsergrup.toString());
                List<QuickDialModel> modelList = new ArrayList<>();
                if (mCursor != null){
                    // moveToFirst is false on an empty result, so no column lookup happens and an
                    // empty list is returned.
                    if (mCursor.moveToFirst() && mCursor.getCount() > 0){
                        int index_group = mCursor.getColumnIndex("qcontact_group");
                        do {
                            String grpName = mCursor.getString(index_group);
                            if (grpName != null && grpName.length() > 0){
                                QuickDialModel userGrpModel = new QuickDialModel();
                                userGrpModel.setName(grpName);
                                userGrpModel.setPhotoUrl("");
                                userGrpModel.setRecents(false);
                                userGrpModel.setGroupCat(grpName);
                                userGrpModel.setAss_id("");
                                modelList.add(userGrpModel);
                            }
                        }while (mCursor.moveToNext());
                    }
                }
                if (mCursor != null && !mCursor.isClosed()){
                    mCursor.close();
                }
                if (mDbProvider != null && mDbProvider.IsDbOpened()){
                    mDbProvider.close();
                }

                // Completing the Task is the last step, after the cursor and database are closed.
                source.setResult(modelList);
            }
        }).start();

        return source.getTask();
    }

    /**
     * Loads the members of one user group (place 0); rows with a null or empty number are skipped.
     * The rows come back as the task result, and the callback puts them in mUserContactModel.
     */
    Task<List<QuickDialModel>> loadUserGroupData(final String category) {
        final TaskCompletionSource<List<QuickDialModel>> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                DBProvider dbProvider = new DBProvider(getActivity());
                if (dbProvider != null && !dbProvider.IsDbOpened()){
                    dbProvider.open();
                }

                // Place 0 rows are user-group members; the category fills the ? placeholder.
                String where = "qcontact_group = ? AND qcontact_place =  0";
                Cursor dataCursor = dbProvider.fetchall("quicktb",where,category);
                List<QuickDialModel> modelList = new ArrayList<>();
                if (dataCursor != null && dataCursor.moveToFirst()){
                    int indexName = dataCursor.getColumnIndex("qcontact_name");
                    int indexPhoto = dataCursor.getColumnIndex("qcontact_photo");
                    int indexAss = dataCursor.getColumnIndex("qcontact_association");
                    int indexNo = dataCursor.getColumnIndex("qcontact_number");

                    // One item per row; the same contact stored under several numbers appears once
                    // per number, unlike loadGroupData.
                    do {
                        String number = dataCursor.getString(indexNo);
                        if (number != null && number.length() > 0){
                            QuickDialModel model = new QuickDialModel();
                            model.setName(dataCursor.getString(indexName));
                            model.setNumber(number);
                            model.setPhotoUrl(dataCursor.getString(indexPhoto));
                            model.setRecents(false);
                            model.setGroupCat(category);
                            model.setAss_id(dataCursor.getString(indexAss));
                            modelList.add(model);
                        }
                    }while (dataCursor.moveToNext());
                }
                if (dataCursor != null && !dataCursor.isClosed()){
                    dataCursor.close();
                }
                if (dbProvider != null && dbProvider.IsDbOpened()){
                    dbProvider.close();
                }

                source.setResult(modelList);
            }
        }).start();
        return source.getTask();
    }

    /**
     * Loads a contact group's rows (qcontact_place 1) and keeps one item per qcontact_association,
     * skipping later rows whose association is already listed and rows with no name. Example: rows
     * (Ann, assoc 7, mobile), (Ann, assoc 7, work), (Bob, assoc 9) give two items, Ann carrying
     * the first row's number; processforCalling later finds all of Ann's numbers through the
     * association.
     */
    Task<List<QuickDialModel>> loadGroupData(final String category) {
        final TaskCompletionSource<List<QuickDialModel>> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                DBProvider dbProvider = new DBProvider(getActivity());
                if (dbProvider != null && !dbProvider.IsDbOpened()){
                    dbProvider.open();
                }

                String where = "qcontact_group = ? AND qcontact_place =  1";
                Cursor dataCursor = dbProvider.fetchall("quicktb",where,category);
                List<QuickDialModel> modelList = new ArrayList<>();
                if (dataCursor != null && dataCursor.moveToFirst()){
                    int indexName = dataCursor.getColumnIndex("qcontact_name");
                    int indexPhoto = dataCursor.getColumnIndex("qcontact_photo");
                    int indexAss = dataCursor.getColumnIndex("qcontact_association");

                    do {
                        String name = dataCursor.getString(indexName);
                        String ass_id = dataCursor.getString(indexAss);
                        boolean isNumberExits = false;

                        if (name != null && name.length() > 0){
                            int listSize = modelList != null ? modelList.size() : 0;
                            // Linear scan of the items kept so far, so a group of n rows costs up
                            // to n times n/2 comparisons.
                            for (int i = 0; i < listSize; i++) {
                                if (modelList.get(i).getAss_id() != null && modelList.get(i).getAss_id().equals(ass_id)){
                                    isNumberExits = true;
                                    break;
                                }else {
                                    isNumberExits = false;
                                }
                            }
                            if (!isNumberExits){
                                QuickDialModel model = new QuickDialModel();
                                model.setName(name);
                                // The number column index is looked up on each row rather than
                                // once before the loop.
                                model.setNumber(dataCursor.getString(dataCursor.getColumnIndex("qcontact_number")));
                                model.setPhotoUrl(dataCursor.getString(indexPhoto));
                                model.setRecents(false);
                                model.setGroupCat(category);
                                model.setAss_id(ass_id);
                                modelList.add(model);
                            }
                        }
                    }while (dataCursor.moveToNext());
                }
                if (dataCursor != null && !dataCursor.isClosed()){
                    dataCursor.close();
                }
                if (dbProvider != null && dbProvider.IsDbOpened()){
                    dbProvider.close();
                }

                source.setResult(modelList);
            }
        }).start();
        return source.getTask();
    }

    /**
     * Reads every row of the group "Pinned" without a place filter, drops rows with no name or a
     * null number, and skips a number that PhoneNumberUtils.compare matches with one already kept.
     * compare treats numbers that differ only in separators such as spaces or dashes as equal, so
     * one number saved in two formats appears once, with the first row's name and photo.
     */
    Task<List<QuickDialModel>> loadPinnedTask() {
        final TaskCompletionSource<List<QuickDialModel>> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isNumberExits;
                DBProvider dbProvider = new DBProvider(getActivity());
                if (dbProvider != null && !dbProvider.IsDbOpened()){
                    dbProvider.open();
                }

                String where = "qcontact_group = ?";
                Cursor dataCursor = dbProvider.fetchall("quicktb",where,"Pinned");
                List<QuickDialModel> modelList = new ArrayList<>();
                if (dataCursor != null && dataCursor.moveToFirst()){
                    int indexName = dataCursor.getColumnIndex("qcontact_name");
                    int indexNumber = dataCursor.getColumnIndex("qcontact_number");
                    int indexPhoto = dataCursor.getColumnIndex("qcontact_photo");

                    do {
                        String name = dataCursor.getString(indexName);
                        String number = dataCursor.getString(indexNumber);
                        if (name != null && name.length() > 0 && number != null){
                            isNumberExits = false;
                            int listSize = modelList != null ? modelList.size() : 0;
                            for (int i = 0; i < listSize; i++) {
                                if (PhoneNumberUtils.compare(number,modelList.get(i).getNumber())){
                                    isNumberExits = true;
                                    break;
                                }else {
                                    isNumberExits = false;
                                }
                            }
                            if (!isNumberExits){
                                QuickDialModel model = new QuickDialModel();
                                model.setName(name);
                                model.setNumber(number);
                                model.setPhotoUrl(dataCursor.getString(indexPhoto));
                                model.setRecents(false);
                                model.setGroupCat("Pinned");
                                modelList.add(model);
                            }
                        }
                    }while (dataCursor.moveToNext());
                }
                if (dataCursor != null && !dataCursor.isClosed()){
                    dataCursor.close();
                }
                if (dbProvider != null && dbProvider.IsDbOpened()){
                    dbProvider.close();
                }

                source.setResult(modelList);
            }
        }).start();
        return source.getTask();
    }

    /**
     * Builds up to ten recent callers from calllogtb in descending log_date order, one item per
     * number by PhoneNumberUtils.compare, leaving out numbers whose recentstb row has
     * recents_frqcount 0. The name is whatever the log row stored and can be null for unknown
     * callers; items are marked recents with category "Latest".
     */
    Task<List<QuickDialModel>> loadLatests() {
        final TaskCompletionSource<List<QuickDialModel>> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<QuickDialModel> dataModel = new ArrayList<>();
                boolean isNumberExits;
                DBProvider dbProvider = new DBProvider(getActivity());
                if (dbProvider != null && !dbProvider.IsDbOpened()){
                    dbProvider.open();
                }
                Cursor mCursorCalllog = dbProvider.fetchAllBySort("calllogtb",null,null,
                        "log_date DESC");
                if (mCursorCalllog != null && mCursorCalllog.moveToFirst()){
                    int index_name = mCursorCalllog.getColumnIndex("log_name");
                    int index_number = mCursorCalllog.getColumnIndex("log_number");
                    int index_photo = mCursorCalllog.getColumnIndex("log_photo");
                    do {
                        String name = mCursorCalllog.getString(index_name);
                        String number = mCursorCalllog.getString(index_number);

                        // Log rows without a number are skipped and do not count toward the ten.
                        if (number != null){
                            isNumberExits = false;
                            int listSize = dataModel != null ? dataModel.size() : 0;
                            for (int i = 0; i < listSize; i++) {
                                if (PhoneNumberUtils.compare(number,dataModel.get(i).getNumber())){
                                    isNumberExits = true;
                                    break;
                                }else {
                                    isNumberExits = false;
                                }
                            }
                            if (!isNumberExits){
                                // A caller removed from this strip has recents_frqcount 0
                                // (processDeleteFreq), and stays out until it calls again.
                                String suffix = number.length() > 4 && (number.startsWith("+") || number.startsWith("0"))
                                        ? number.substring(number.startsWith("+") ? 3 : 1) : number;
                                Cursor removed = dbProvider.fetchall("recentstb", "recents_frqcount = 0 AND recents_number "
                                        + (suffix.isEmpty() ? "= ?" : "LIKE '%' || ?"), suffix);
                                isNumberExits = removed != null && removed.getCount() > 0;
                                if (removed != null){
                                    removed.close();
                                }
                            }
                            if (!isNumberExits){
                                QuickDialModel model = new QuickDialModel();
                                model.setName(name);
                                model.setNumber(number);
                                model.setPhotoUrl(mCursorCalllog.getString(index_photo));
                                model.setRecents(true);
                                model.setGroupCat("Latest");
                                dataModel.add(model);
                            }
                        }

                        // The limit is checked after each row, so only kept items count; rows
                        // skipped as duplicates or hidden callers do not use up the ten.
                        if (dataModel.size() >= 10){
                            break;
                        }
                    }while (mCursorCalllog.moveToNext());
                    // Closed here after the loop; the check after the block then only closes a
                    // cursor that was not closed, such as an empty one.
                    mCursorCalllog.close();
                }
                if (mCursorCalllog != null && !mCursorCalllog.isClosed()){
                    mCursorCalllog.close();
                }

                if (dbProvider != null && dbProvider.IsDbOpened()){
                    dbProvider.close();
                }

                source.setResult(dataModel);
            }
        }).start();
        return source.getTask();
    }

    //callbacks

    @Override
    public void onClick(int id, int i, String grpCat) {
        if (id < 100){
            processGroupClicks(id, i, grpCat);
        }
        else if (id == 100){
            QuickDialModel model = mPinnedModel.get(i);
            if (model != null && model.getNumber().equals("Contacts")){
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Groups")
                        .setAction("PinnedContacts")
                        .setLabel("Add")
                        .build());
                // SelectContactActivity adds to the pinned list; RESULT_OK with
                // ADD_PINNED_CONTACTS reloads it through loadPinned.
                Intent pinnedAddContactIntent = new Intent(getActivity(),SelectContactActivity.class);
                startActivityForResult(pinnedAddContactIntent,ADD_PINNED_CONTACTS);
            }else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Call")
                        .setAction("QuickDial")
                        .setLabel("PinnedContacts")
                        .build());
                callNumber(model.getNumber());
            }
        }
        else if (id == 101){
            QuickDialModel model = mLatestCallModel.get(i);
            if (model != null){
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Call")
                        .setAction("Frequents")
                        .setLabel("Groups")
                        .build());
                callNumber(model.getNumber());
            }
        }
        else if (id == 102){
            // Real group items have no number set (loadUserGroupstask never sets one), so only the
            // add item has the number "UserGroups".
            String name = mUserGroupModel.get(i).getNumber();
            if (name != null && name.equals("UserGroups")){
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Groups")
                        .setAction("New")
                        .setLabel("Add")
                        .build());
                addGroupDialog(false);
            }else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Groups")
                        .setAction("Launch")
                        .setLabel("Groups")
                        .build());
                ShowUserGroupView(i);
            }
        }
        else if (id == 104){
            QuickDialModel model = mUserContactModel.get(i);
            if (model != null && model.getNumber().equals("Contacts")){
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UserGroup")
                        .setAction("Contact")
                        .setLabel("Add")
                        .build());
                Intent addSingleUserGrpIntent = new Intent(getActivity(),SelectMultipleContactsActivity.class);
                // USER_GROUP is sent for user groups here, and processGroupClicks sends
                // NORMAL_GROUP for contact groups.
                addSingleUserGrpIntent.putExtra("catagory",mUserSingleCatagory);
                addSingleUserGrpIntent.putExtra("type",SelectMultipleContactsActivity.USER_GROUP);
                startActivityForResult(addSingleUserGrpIntent,ADD_USERGROUP_SINGLECONTACT);
            }else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Call")
                        .setAction("QuickDial")
                        .setLabel("UserGroup")
                        .build());
                callNumber(model.getNumber());
            }
        }
    }

    /**
     * Opens a dialog with a three-column grid of the chosen user group's members, using adapter id
     * 104 so taps, removals and options come back to mUserContactModel. mUserSingleCatagory is set
     * right before populateDataSingleUserGroup, which reads it; it stays set after the dialog
     * closes, so the member picker's result can reload the same group.
     */
    private void ShowUserGroupView(int i) {
        QuickDialModel userGrp = mUserGroupModel.get(i);

        mUserSingleDialog = new Dialog(getActivity());
        mUserSingleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserSingleDialog.setContentView(R.layout.dialog_usergroup_layout);
        mUserContactRecyclerView = (RecyclerView) mUserSingleDialog.findViewById(R.id.usergroup_recycler_view);
        mUserContactRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mUserContactRecyclerView.setLayoutManager(mLayoutManager);
        mUserContactRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DimensHelper.dpToPx(getActivity(),1), true));
        mUserContactRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The group name from the item becomes the adapter's category, the value later given to
        // processDeleteUserSingleGroups.
        mUserContactAdapter = new FavContactAdapter(104,userGrp.getGroupCat());

        mDeleteUserContact = (Button) mUserSingleDialog.findViewById(R.id.done_delete_usergroup);
        mUserContactRecyclerView.setHasFixedSize(true);
        mUserContactRecyclerView.setAdapter(mUserContactAdapter);
        mUserContactAdapter.setRecyListener(this);
        mDeleteUserContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserContactAdapter.removeLongPressedState();
                v.setVisibility(View.INVISIBLE);
            }
        });

        mUserCatHeader = (TextView) mUserSingleDialog.findViewById(R.id.usergroup_text);
        // Shows the bare name until the members load; the listener then replaces it with the name
        // and member count.
        mUserCatHeader.setText(userGrp.getGroupCat());

        mUserSingleDialog.show();
        ThemeHelper.applyThemeonDialog(mUserSingleDialog,ThemeHelper.sBackgroundViewColor);

        mUserSingleCatagory = userGrp.getGroupCat();
        // Loads the members asynchronously after the dialog is shown, so it first appears with an
        // empty grid.
        populateDataSingleUserGroup();
    }

    /**
     * A null category does nothing. The completion refills mUserContactModel with the loaded rows,
     * then appends "Add More".
     */
    private void populateDataSingleUserGroup(){
        if (mUserSingleCatagory != null){
            final String catName = mUserSingleCatagory;
            loadUserGroupData(catName).addOnCompleteListener(new OnCompleteListener<List<QuickDialModel>>() {
                @Override
                public void onComplete(@NonNull Task<List<QuickDialModel>> task) {
                    if (task.isComplete()){
                        mUserContactModel.clear();
                        // loadUserGroupData completes with a new list each time, so the refill
                        // never receives null.
                        mUserContactModel.addAll(task.getResult());
                        QuickDialModel model = new QuickDialModel();
                        model.setName("Add More");
                        model.setNumber("Contacts");
                        model.setPhotoUrl("addmore");
                        model.setGroupCat(catName);
                        model.setRecents(false);
                        mUserContactModel.add(model);

                        if (mUserContactModel != null && mUserContactModel.size() > 0){
                            // The header is recomputed from the refilled list, including the
                            // appended "Add More" item that updateHeaderCat subtracts.
                            mUserCatHeader.setText(updateHeaderCat(mUserContactModel,mUserSingleCatagory));
                            mUserContactAdapter.updateDataSet(mUserContactModel);
                        }
                    }
                }
            });
        }
    }

    /**
     * The list always ends with the "Add More" item, so the member count is size minus one.
     * Example: 4 items give 3 members with the plural string; 2 items give 1 with the singular
     * string.
     */
    private String updateHeaderCat(List<QuickDialModel> listdata,String category) {
        int modelSize = listdata.size() - 1;
        // A count of 0 or 1 takes the singular string; an empty group shows 0 with it.
        return modelSize <= 1 ? String.format(getActivity().getString(R.string.user_group_header),category,modelSize) : String.format(getActivity().getString(R.string.user_group_headers),category,modelSize);
    }

    /**
     * Deletes one contact from a contact group: every quicktb row with that contact's association
     * in this group is removed, so all of its stored numbers go at once. The in-memory list then
     * drops the item by position and the adapter gets the same list, with no reload. The database
     * work runs on the main thread.
     */
    private void processGroupItemDelete(int i,String grpCat){
        if (mGroupModel != null && mGroupModel.get(grpCat).size() > 0){
            QuickDialModel model = mGroupModel.get(grpCat).get(i);
            DBProvider mDbProvider = new DBProvider(getActivity());
            if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                mDbProvider.open();
            }
            mDbProvider.deletefromTable("quicktb","qcontact_association = "+ model.getAss_id()+" AND qcontact_group = "+DatabaseUtils.sqlEscapeString(grpCat),null);
            if (mDbProvider != null && mDbProvider.IsDbOpened()){
                mDbProvider.close();
            }
            // remove(i) shifts later items one place left, matching the positions the adapter
            // shows after updateDataSet.
            mGroupModel.get(grpCat).remove(i);
            if (mGroupModel != null && mGroupModel.get(grpCat).size() > 0){
                mGroupContactsAdapter.get(grpCat).updateDataSet(mGroupModel.get(grpCat));
            }
        }
    }

    /**
     * Removes a pinned number by loose matching: after dropping a leading "+" with the next two
     * characters, or a leading "0", any pinned qcontact_number ending in the rest is deleted, as
     * is the exact number. Example: "+911234567890" searches "%1234567890", so a pinned
     * "01234567890" goes too. The item is then removed from the list without a reload.
     */
    private void processDeletePinned(int i,String grpCat){
        QuickDialModel model = mPinnedModel.get(i);
        if (model != null){
            DBProvider mDbProvider = new DBProvider(getActivity());
            if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                mDbProvider.open();
            }
            String numberTosearch = model.getNumber();
            if (numberTosearch != null && numberTosearch.startsWith("+")){
                numberTosearch = numberTosearch.substring(3);
            }else if (numberTosearch != null && numberTosearch.startsWith("0")){
                numberTosearch = numberTosearch.substring(1);
            }
            // numberTosearch is null only when the item's number is null.
            if (numberTosearch != null){
                mDbProvider.deletefromTable("quicktb","(qcontact_number LIKE "+ DatabaseUtils.sqlEscapeString("%" + numberTosearch) + " OR qcontact_number = "+ DatabaseUtils.sqlEscapeString(model.getNumber()) +") AND qcontact_group = 'Pinned'",null);
            }else {
                mDbProvider.deletefromTable("quicktb","qcontact_number = '"+ model.getNumber() +"'  AND qcontact_group = 'Pinned'",null);
            }
            if (mDbProvider != null && mDbProvider.IsDbOpened()){
                mDbProvider.close();
            }
            mPinnedModel.remove(i);
            if (mPinnedModel != null && mPinnedModel.size() > 0){
                mPinnedContactsAdapter.updateDataSet(mPinnedModel);
            }
        }
    }

    /**
     * Deletes a whole user group: every place-0 row whose group is the item's group name, then the
     * group item itself. The name is taken from the item at position i, not from the category
     * argument.
     */
    private void processDeleteGroups(int i, String category) {
        if (mUserGroupModel != null && mUserGroupModel.size() > 0){
            DBProvider mDbProvider = new DBProvider(getActivity());
            if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                mDbProvider.open();
            }
            mDbProvider.deletefromTable("quicktb"," qcontact_group = "+ DatabaseUtils.sqlEscapeString(mUserGroupModel.get(i).getGroupCat())+" AND qcontact_place = 0",null);
            if (mDbProvider != null && mDbProvider.IsDbOpened()){
                mDbProvider.close();
            }
            // The "Add Group" item stays last, so the list keeps at least one entry and the
            // adapter update runs.
            mUserGroupModel.remove(i);
            if (mUserGroupModel != null && mUserGroupModel.size() > 0){
                mUserGroupAdapter.updateDataSet(mUserGroupModel);
            }
        }
    }

    /**
     * Removes one member from the open user group, using the same loose number match as
     * processDeletePinned but limited to this group and place 0. When only "Add More" is left, the
     * dialog closes and the user-group strip reloads; loadUserGroupstask lists only names that
     * still have rows, so a group whose last member is removed drops out of the strip.
     */
    private void processDeleteUserSingleGroups(int i, String category) {
        QuickDialModel model = mUserContactModel.get(i);
        if (model != null){
            DBProvider mDbProvider = new DBProvider(getActivity());
            if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                mDbProvider.open();
            }
            String numberTosearch = model.getNumber();
            if (numberTosearch != null && numberTosearch.startsWith("+")){
                numberTosearch = numberTosearch.substring(3);
            }else if (numberTosearch != null && numberTosearch.startsWith("0")){
                numberTosearch = numberTosearch.substring(1);
            }
            if (numberTosearch != null){
                mDbProvider.deletefromTable("quicktb","(qcontact_number LIKE "+ DatabaseUtils.sqlEscapeString("%" + numberTosearch) +" OR qcontact_number = "+ DatabaseUtils.sqlEscapeString(model.getNumber()) + " ) AND qcontact_group = "+ DatabaseUtils.sqlEscapeString(category) +" AND qcontact_place = 0",null);
            }else {
                mDbProvider.deletefromTable("quicktb","qcontact_number = '"+ model.getNumber() + "'  AND qcontact_place = 0 AND qcontact_group = "+ DatabaseUtils.sqlEscapeString(category),null);
            }
            if (mDbProvider != null && mDbProvider.IsDbOpened()){
                mDbProvider.close();
            }
            mUserContactModel.remove(i);
            // Example: three items (two members and "Add More"); removing one leaves size 2, so
            // the header shows 1 member; removing the other leaves size 1 and closes the dialog.
            if (mUserContactModel != null && mUserContactModel.size() > 1){
                mUserCatHeader.setText(updateHeaderCat(mUserContactModel,mUserSingleCatagory));
                mUserContactAdapter.updateDataSet(mUserContactModel);
            }else {
                if (mUserSingleDialog != null && mUserSingleDialog.isShowing()){
                    mUserSingleDialog.dismiss();
                }
                loadUserGroups();
            }
        }
    }

    /**
     * Hides a caller from the recents strip by setting recents_frqcount to 0 on its recentstb
     * rows, matched by the same loose suffix rule; loadLatests skips such numbers, while the
     * calllogtb rows stay. When readCalllogMissed imports a later call from that number, it raises
     * the count again. The item is removed locally and the strip reloads.
     */
    private void processDeleteFreq(int i, String category) {
        QuickDialModel model = mLatestCallModel.get(i);
        if (model != null){
            DBProvider mDbProvider = new DBProvider(getActivity());
            if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                mDbProvider.open();
            }
            ContentValues value = new ContentValues();
            value.put("recents_frqcount",0);
            String numberTosearch = model.getNumber();
            if (numberTosearch != null && numberTosearch.startsWith("+")){
                // Math.min keeps short inputs in range: "+1" becomes "", which sends the update to
                // the exact-match branch, since LIKE on '%' alone would match every row.
                numberTosearch = numberTosearch.substring(Math.min(3, numberTosearch.length()));
            }else if (numberTosearch != null && numberTosearch.startsWith("0")){
                numberTosearch = numberTosearch.substring(1);
            }
            if (numberTosearch != null && !numberTosearch.isEmpty()){
                mDbProvider.updateTable("recentstb","recents_number LIKE "+ DatabaseUtils.sqlEscapeString("%" + numberTosearch) +" OR recents_number = "+ DatabaseUtils.sqlEscapeString(model.getNumber()),value,null);
            }else {
                mDbProvider.updateTable("recentstb","recents_number = ?",value,model.getNumber());
            }
            if (mDbProvider != null && mDbProvider.IsDbOpened()){
                mDbProvider.close();
            }
            mLatestCallModel.remove(i);
            // The removed item is gone from mLatestCallModel before the reload, so if no caller is
            // left to load, the list keeps its remaining items.
            loadLatestNo();
        }
    }

    /**
     * Picks the item for the long-press options dialog from the list that matches the strip id,
     * then opens showQuickOption. A position outside the list raises IndexOutOfBoundsException,
     * which is caught and reported with a toast instead of the dialog.
     */
    private void processShowOption(int id, int i, String category){
        try {
            QuickDialModel model = null;
            if (id < 100){
                model = mGroupModel.get(category).get(i);
            }else if (id == 100){
                model = mPinnedModel.get(i);
            }else if (id == 101){
                model = mLatestCallModel.get(i);
            }else if (id == 102){
                model = mUserGroupModel.get(i);
            }else if (id == 104){
                model = mUserContactModel.get(i);
            }

            //show dialog
            showQuickOption(model,id,i,category);
        }catch (IndexOutOfBoundsException ex){
            Toast.makeText(getActivity(),"Some issue has happened. Please restart the applicatrion",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the options dialog for one item: a header with name or number, a photo or coloured
     * initial, a delete confirmation pane, and either an action grid (call, SMS, account actions)
     * or, for a user group (id 102), its member count. The action pane and the confirmation pane
     * share the dialog: the delete row swaps to confirmation, cancel swaps back, and confirm calls
     * onRemoveClick with the same id, position and category before closing.
     */
    private void showQuickOption(final QuickDialModel model, final int grpid, final int pos, final String cat) {

        final Dialog mOptionDialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.quick_action_contact,null);
        mOptionDialog.setContentView(alertLayout);

        //set top card
        alertLayout.findViewById(R.id.action_card_lay).setBackgroundResource(ThemeHelper.sBackgroundViewColor);

        final TextView groupContactCount = (TextView) alertLayout.findViewById(R.id.group_contact_count);
        TextView mActionName = (TextView) alertLayout.findViewById(R.id.quick_actions_name);

        String nameActionText;
        // With a name, the delete message shows the name with the number in brackets; without one
        // it shows only the number.
        if (model.getName() != null && !TextUtils.isEmpty(model.getName())){
            mActionName.setText(model.getName());
            nameActionText = model.getName()+" ("+model.getNumber()+") ";
        }else {
            mActionName.setText(model.getNumber());
            nameActionText = model.getNumber();
        }

        String photoUri = model.getPhotoUrl();
        // Set before loadQuickAction starts, because its labels and the call and SMS actions read
        // this field.
        noToDialQuickAction = model.getNumber();

        CircleImageView mActionImg = (CircleImageView) alertLayout.findViewById(R.id.contact_image);
        TextView mActionLetter = (TextView) alertLayout.findViewById(R.id.contact_text_name);
        if (!ThemeHelper.IsWhiteThemeSelected()){
            mActionName.setTextColor(getActivity().getResources().getColor(R.color.primary_text_dark));
        }else {
            mActionName.setTextColor(getActivity().getResources().getColor(R.color.primary_text_light));
        }

        final LinearLayout deleteLayout = (LinearLayout) alertLayout.findViewById(R.id.delete_layout);
        final LinearLayout mOpsLayout = (LinearLayout) alertLayout.findViewById(R.id.quick_ops_view);

        Button okDltBtn = (Button) alertLayout.findViewById(R.id.delete_ops_ok);
        Button cancelDltBtn = (Button) alertLayout.findViewById(R.id.delete_ops_cancel);
        TextView txtDltMsg = (TextView) alertLayout.findViewById(R.id.delete_ops_msg);


        //sets user group
        if (grpid == 102){
            txtDltMsg.setText(String.format(getActivity().getString(R.string.delete_group_msg),model.getGroupCat()));
        }else if (cat.equals("Freq")){
            txtDltMsg.setText(String.format(getActivity().getString(R.string.recent_caller_del_msg),nameActionText));
        }else {
            txtDltMsg.setText(String.format(getActivity().getString(R.string.delete_number_msg),nameActionText,cat));
        }

        okDltBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRemoveClick(grpid,pos,cat);
                mOptionDialog.dismiss();
            }
        });

        cancelDltBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLayout.setVisibility(View.GONE);
                mOpsLayout.setVisibility(View.VISIBLE);
            }
        });

        boolean flagName = false;
        // Values of two characters or fewer count as no photo; the fallback shows a random colour
        // and the first letter of the name in upper case, or "?" when there is no name.
        if (photoUri != null && photoUri.length() > 2){
            mActionLetter.setVisibility(View.INVISIBLE);
            GlideApp.with(getActivity())
                    .asBitmap()
                    .load(photoUri)
                    .into(mActionImg);
        }else {
            mActionImg.setImageResource(AppColorHelper.getRandomColor());
            mActionLetter.setVisibility(View.VISIBLE);
            if (model.getName() != null && model.getName().length() > 0){
                mActionLetter.setText(model.getName().substring(0,1).toUpperCase());
            }else {
                mActionLetter.setText("?");
            }
        }
        // Contact items show the category as the group label, or the latest-calls label for
        // recents items; for a user group the same area reads as delete-all.
        if (grpid != 102){
            alertLayout.findViewById(R.id.delete_grp).setVisibility(View.VISIBLE);
            GradientDrawable shape = (GradientDrawable)  alertLayout.findViewById(R.id.delete_grp).getBackground();
            shape.setColor(getActivity().getResources().getColor(AppColorHelper.getRandomColorMore()));

            if (cat.equals("Freq")){
                if (model.isRecents()){
                    ((TextView)alertLayout.findViewById(R.id.catagory_name)).setText(R.string.latest_calls_grp);
                }
            }else {
                ((TextView)alertLayout.findViewById(R.id.catagory_name)).setText(cat);
            }

        }else {
            alertLayout.findViewById(R.id.delete_grp).setVisibility(View.VISIBLE);
            ((TextView)alertLayout.findViewById(R.id.catagory_name)).setText(R.string.delete_all);
        }

        alertLayout.findViewById(R.id.delete_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOpsLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            }
        });

        //recycler view actions
        mQuickActionRcyView = (RecyclerView) alertLayout.findViewById(R.id.quick_actions_rcy);
        mQuickActionsAdapter = new QuickActionAdapter();

        // A new list per dialog; loadQuickAction fills it on its own thread and the click listener
        // reads it by position once the grid is shown.
        mActionDataList = new ArrayList<>();

        //fill the action adapter
        mQuickActionsAdapter.setListener(new onGenericListener() {
            @Override
            public void onItemClicked(int position) {
                QuickNumberActionsData numberAction = mActionDataList.get(position);
                // -1234 and -1235 are the ids loadQuickAction gives to the call and SMS actions;
                // every other action is a contact data row opened by its id.
                if (numberAction.getData_id() == -1234){
                    callNumber(noToDialQuickAction);
                }
                else if (numberAction.getData_id() == -1235){
                    // Tries the generic SMS view intent with the number in the "address" extra
                    // first. If no activity handles it, startActivity throws and the fallback
                    // sends an smsto: URI, directed at the default SMS app on Android 6.0 and
                    // later.
                    try {
                        Intent itLaunch = new Intent(Intent.ACTION_VIEW);
                        itLaunch.putExtra("address", noToDialQuickAction);
                        itLaunch.setType("vnd.android-dir/mms-sms");
                        startActivity(itLaunch);
                    }catch (Exception ex){
                        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ Uri.encode(noToDialQuickAction)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
                            if (defaultSmsPackageName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                it.setPackage(defaultSmsPackageName);
                            }
                        }
                        startActivity(it);
                    }

                }else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens the contact data row with the item's MIME type, restricted to the
                    // package stored as its account type.
                    Uri uri = Uri.parse("content://com.android.contacts/data/" + numberAction.getData_id());
                    intent.setDataAndType(uri, numberAction.getData_mimeType());
                    intent.setPackage(numberAction.getData_accType());
                    getActivity().startActivity(intent);
                }
                // Every action closes the options dialog after it is started.
                mOptionDialog.dismiss();
            }

            @Override
            public void onItemLongPressed(int position) {

            }
        });

        if (grpid != 102){
            groupContactCount.setVisibility(View.GONE);
            if (model.getName() != null && !TextUtils.isEmpty(model.getName())){
                // flagName is true only when the item has no name.
                flagName = false;
            }else {
                flagName = true;
            }
            // numberOnly is 0 when a name exists, which adds that name's account actions; 1 means
            // the item has only a number.
            loadQuickAction(model.getName(),flagName ? 1 : 0).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isComplete()){
                        if (mActionDataList != null && mActionDataList.size() > 0){
                            mQuickActionsAdapter.updateDataSet(mActionDataList);
                            GridLayoutManager mGLayoutManager;
                            // More than three actions use a four-column grid; otherwise there is
                            // one column per action. Example: an item with only call and SMS gets
                            // a two-column grid.
                            if (mActionDataList.size() > 3){
                                mGLayoutManager = new GridLayoutManager(getActivity(), 4);
                                mQuickActionRcyView.addItemDecoration(new GridSpacingItemDecoration(4, DimensHelper.dpToPx(getActivity(),3), true));
                            }else {
                                mGLayoutManager = new GridLayoutManager(getActivity(), mActionDataList.size());
                                mQuickActionRcyView.addItemDecoration(new GridSpacingItemDecoration(mActionDataList.size(), DimensHelper.dpToPx(getActivity(),3), true));
                            }
                            mQuickActionRcyView.setLayoutManager(mGLayoutManager);
                            mQuickActionRcyView.setItemAnimator(new DefaultItemAnimator());
                            mQuickActionRcyView.setHasFixedSize(true);
                            mQuickActionRcyView.setAdapter(mQuickActionsAdapter);
                        }
                    }
                }
            });
        }else {
            groupContactCount.setVisibility(View.VISIBLE);
            String category = model.getGroupCat();
            // User groups show a member count instead of actions; loadGroupDetails counts the
            // group's rows in the background.
            loadGroupDetails(model.getGroupCat()).addOnCompleteListener(new OnCompleteListener<Integer>() {
                @Override
                public void onComplete(@NonNull Task<Integer> task) {
                    if (task.isComplete()){
                        int count = task.getResult();
                        // Example: a count of 3 uses the plural string, and 1 or 0 uses the
                        // singular one.
                        String msg = count > 1 ? String.format(getActivity().getString(R.string.contacts_in_group),count) : String.format(getActivity().getString(R.string.contact_in_group),count);
                        groupContactCount.setText(msg);
                    }
                }
            });
        }

        mOptionDialog.show();
        // The window background and width are set on the dialog's window after show().
        mOptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mOptionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Counts the quicktb rows of one user group (place 0) on a background thread. Each row counts,
     * including rows with an empty number that loadUserGroupData leaves out of the member list, so
     * the two numbers can differ.
     */
    Task<Integer> loadGroupDetails(final String category) {
        final TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                DBProvider dbProvider = new DBProvider(getActivity());
                if (dbProvider != null && !dbProvider.IsDbOpened()){
                    dbProvider.open();
                }

                int count = 0;
                String where = "qcontact_group = ? AND qcontact_place =  0";
                Cursor dataCursor = dbProvider.fetchall("quicktb",where,category);
                // An empty result leaves the count at 0.
                if (dataCursor != null && dataCursor.moveToFirst()){
                    count = dataCursor.getCount();
                }
                if (dataCursor != null && !dataCursor.isClosed()){
                    dataCursor.close();
                }
                if (dbProvider != null && dbProvider.IsDbOpened()){
                    dbProvider.close();
                }

                source.setResult(count);
            }
        }).start();
        return source.getTask();
    }

    @Override
    public void onRemoveClick(int id, int i, String catagory) {
        if (id < 100){
            processGroupItemDelete(i, catagory);
        }else if (id == 100){
            processDeletePinned(i, catagory);
        }else if (id == 101){
            processDeleteFreq(i, catagory);
        }else if (id == 102){
            processDeleteGroups(i, catagory);
        }else if (id == 104){
            processDeleteUserSingleGroups(i, catagory);
        }
    }

    @Override
    public void onShowOtherOptions(int id, int i, String grpCat) {
        processShowOption(id,i,grpCat);
    }

    @Override
    public void onShowDone(int id) {

    }


    /**
     * The "Add More" item (number "Contacts") opens the multi-select picker for this contact group
     * as NORMAL_GROUP, and RESULT_OK reloads every group strip. Any other item goes to
     * processforCalling, which may ask which number to dial.
     */
    private void processGroupClicks(int grpid, int position, String catagory){
        QuickDialModel model = mGroupModel.get(catagory).get(position);
        if (model != null){
            String numberCheck = model.getNumber();
            if (numberCheck != null && numberCheck.equals("Contacts")){
                Intent intent = new Intent(getActivity(),SelectMultipleContactsActivity.class);
                intent.putExtra("catagory",catagory);
                intent.putExtra("type",SelectMultipleContactsActivity.NORMAL_GROUP);
                startActivityForResult(intent,ADD_CONTACTS_GROUP);
            }else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Call")
                        .setAction("QuickDial")
                        .setLabel("GroupContacts")
                        .build());
                processforCalling(model);
            }
        }
    }


    /**
     * Looks up the contactstb rows that share the item's association, on the main thread. With
     * more than one row, a chooser lists the non-null numbers and each entry dials its number and
     * closes the chooser; with exactly one row that number is dialled; with no rows nothing
     * happens.
     */
    private void processforCalling(QuickDialModel model) {
        String ass_id = model.getAss_id();
        DBProvider dbProvider = new DBProvider(getActivity());
        if (dbProvider != null && !dbProvider.IsDbOpened()){
            dbProvider.open();
        }
        Cursor mCursor = dbProvider.fetchall("contactstb", "contact_association = ?", ass_id);
        if (mCursor != null){
            if (mCursor.moveToFirst()){
                if (mCursor.getCount() > 1){
                    List<String> numberList = new ArrayList<>();
                    int index_number = mCursor.getColumnIndex("contact_number");
                    do {
                        String mNumber = mCursor.getString(index_number);
                        if (mNumber != null){
                            numberList.add(mNumber);
                        }
                    }while (mCursor.moveToNext());

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(model.getName());
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
                    View layout = inflater.inflate(R.layout.fill_predict_contacts, null);
                    LinearLayout mLinearLayout = (LinearLayout) layout.findViewById(R.id.fill_number_lay);
                    for (int i = 0; i < numberList.size(); i++) {
                        View numViewLay = inflater.inflate(R.layout.number_fill_layout,null);
                        TextView txtView = (TextView) numViewLay.findViewById(R.id.number_txt);
                        txtView.setText(numberList.get(i));
                        // The tag keeps each row's own number, so the shared listener shape dials
                        // the number of the row tapped.
                        txtView.setTag(numberList.get(i));
                        txtView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String number = view.getTag().toString();
                                callNumber(number);
                                fillNumDialog.dismiss();
                            }
                        });
                        mLinearLayout.addView(numViewLay);
                    }

                    builder.setView(layout);
                    fillNumDialog = builder.create();
                    fillNumDialog.show();
                    ThemeHelper.applyThemeonDialog(fillNumDialog,ThemeHelper.sBackgroundViewColor);
                }else {
                    // A single row's number is passed as read; callNumber shows a toast if it is
                    // null.
                    String number = mCursor.getString(mCursor.getColumnIndex("contact_number"));
                    callNumber(number);
                }
            }
            mCursor.close();
        }
        if (dbProvider != null && dbProvider.IsDbOpened()){
            dbProvider.close();
        }
    }


    /**
     * A null number only shows a toast. Otherwise the number is stored first, so that after a
     * CALL_PHONE request callNumberFromQuick can still dial it; with the permission already
     * granted, CallHelper dials at once.
     */
    private void callNumber(String number){
        if (number == null){
            Toast.makeText(getActivity(),R.string.cant_call,Toast.LENGTH_SHORT).show();
            return;
        }
        mNumberToCall = number;
        if (PermissionChecker.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE) == PermissionChecker.PERMISSION_GRANTED){
            CallHelper.makeCallToNumber(number,getContext());
        }else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_ID_PERMISSION_QUICKDIAL);
        }
    }

    /**
     * Dials the number stored by the last callNumber; after onHiddenChanged has made the fragment
     * visible again, that value is "".
     */
    public void callNumberFromQuick(){
        CallHelper.makeCallToNumber(mNumberToCall,getContext());
    }

    /**
     * Asks for a new user-group name. A non-empty name opens the multi-select picker as USER_GROUP
     * with the name as category, and RESULT_OK reloads the user-group strip; the group appears
     * only once members are saved, since loadUserGroupstask lists names found in quicktb. An empty
     * name closes this dialog and opens a new one with an error on the field.
     */
    public void addGroupDialog(boolean showerror){

        final EditText mGroupNameTxt;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.add_group_dialoglayout, null);
        builder.setView(layout);
        mGroupNameTxt = (EditText) layout.findViewById(R.id.group_name);

        builder.setTitle(R.string.add_group);
        if (showerror){
            mGroupNameTxt.setError(getActivity().getResources().getString(R.string.warning_group));

        }
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String grpName = mGroupNameTxt.getText().toString();
                // getText().toString() cannot be null, so the test comes down to whether the text
                // is empty.
                if (grpName != null && !TextUtils.isEmpty(grpName)){
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Group")
                            .setAction("Create")
                            .setLabel("UserGroup")
                            .build());
                    Intent intent = new Intent(getActivity(),SelectMultipleContactsActivity.class);
                    intent.putExtra("catagory",grpName);
                    intent.putExtra("type",SelectMultipleContactsActivity.USER_GROUP);
                    startActivityForResult(intent,ADD_CONTACTS_USERGROUP);
                }else {
                    dialogInterface.dismiss();
                    addGroupDialog(true);
                }
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is themed only when the white theme is not selected.
        if (!ThemeHelper.IsWhiteThemeSelected()){
            ThemeHelper.applyThemeonDialog(dialog,ThemeHelper.sBackgroundViewColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ADD_PINNED_CONTACTS){
            if (resultCode == Activity.RESULT_OK){
                loadPinned();
            }
        }else if (requestCode == ADD_CONTACTS_GROUP){
            if (resultCode == Activity.RESULT_OK){
                int adapterSize = mGroupContactsAdapter != null ? mGroupContactsAdapter.size() : 0;
                for (int i = 0; i < adapterSize; i++) {
                    loadGroupTask(i);
                }
            }
        }else if (requestCode == ADD_MORE_GROUP){
            if (resultCode == Activity.RESULT_OK){
                getAllGroupViewInflated();
            }
        }else if (requestCode == ADD_CONTACTS_USERGROUP){
            if (resultCode == Activity.RESULT_OK){
                loadUserGroups();
            }
        }else if (requestCode == ADD_USERGROUP_SINGLECONTACT){
            if (resultCode == Activity.RESULT_OK){
                populateDataSingleUserGroup();
            }
        }
    }

    /**
     * Shows the ad area and requests a native banner ad only when a network connection is
     * reported; an exception while starting hides the area again, and the ad callbacks decide the
     * final visibility.
     */
    private void loadFbAds() {
        if (ConnectivityHelper.haveNetworkConnection(getActivity())){
            try {
                mAdLayout.setVisibility(View.VISIBLE);
                mAdLayout.setBackgroundResource(R.drawable.ads_bg);
                showFbNativeAd();
            }catch (Exception ex){
                mAdLayout.setVisibility(View.GONE);
            }
        }else {
            mAdLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Creates a new NativeBannerAd with the application context on each call. When it loads, it is
     * rendered as a HEIGHT_100 banner with theme colours into fl_adplaceholder; a load error hides
     * the area and sends the error code as an analytics event value.
     */
    private void showFbNativeAd() {
        mFacebookNativeAd = new NativeBannerAd(getActivity().getApplicationContext(), "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID");
        mFacebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mAdLayout.setVisibility(View.GONE);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ads")
                        .setAction("Native")
                        .setLabel("Error")
                        .setValue(adError.getErrorCode())
                        .build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mAdLayout.setVisibility(View.VISIBLE);
                try {
                    LinearLayout mAdHolder = (LinearLayout) mView.findViewById(R.id.fl_adplaceholder);
                    int titleColor;
                    int sponsorColor;
                    int bodyColor;
                    if (!ThemeHelper.IsWhiteThemeSelected()){
                        sponsorColor = getActivity().getResources().getColor(R.color.primary_text_dark);
                        titleColor = getActivity().getResources().getColor(R.color.primary_text_dark);
                        bodyColor= getActivity().getResources().getColor(R.color.secondary_text_dark);
                    }else {
                        sponsorColor = getActivity().getResources().getColor(R.color.primary_text_light);
                        titleColor = getActivity().getResources().getColor(R.color.primary_text_light);
                        bodyColor= getActivity().getResources().getColor(R.color.secondary_text_light);
                    }
                    TextView mSponsorLabel = (TextView)mView.findViewById(R.id.spom_text);
                    mSponsorLabel.setTextColor(sponsorColor);

                    NativeAdViewAttributes adAttributes = new NativeAdViewAttributes()
                            .setBackgroundColor(getActivity().getResources().getColor(ThemeHelper.sAdBackgdColor))
                            .setTitleTextColor(titleColor)
                            .setDescriptionTextColor(bodyColor)
                            .setButtonColor(getActivity().getResources().getColor(android.R.color.holo_green_dark))
                            .setButtonTextColor(Color.WHITE);

                    // Colours are chosen from the white or dark theme before rendering so the
                    // banner matches the screen.
                    View adView = NativeBannerAdView.render(getActivity(), mFacebookNativeAd, NativeBannerAdView.Type.HEIGHT_100, adAttributes);
                    if (mAdHolder != null){
                        // Earlier ads are removed first so repeated loads replace the banner
                        // instead of adding more; if the holder is missing, addView throws and the
                        // catch hides the area.
                        mAdHolder.removeAllViews();
                    }
                    mAdHolder.addView(adView);

                }catch (Exception ex){
                    mAdLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ads")
                        .setAction("Native")
                        .setLabel("Clicked")
                        .build());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ads")
                        .setAction("Native")
                        .setLabel("Impression")
                        .build());
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        mFacebookNativeAd.loadAd();
    }

    /**
     * Imports new call-log entries and then reloads the recents strip whatever the import result
     * was. The listener is tied to the activity, so it is dropped if the activity stops first.
     */
    private void showMissedCallLogs(){
        readCalllogMissed().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isComplete()){
                    loadLatestNo();
                }
            }
        });
    }

    /**
     * Copies system call-log entries newer than the latest log_date in calllogtb into calllogtb
     * and folds each one into its number's recentstb row: per-type counts, total incoming and
     * outgoing durations, longest call, first and latest call dates, and the overall and frequency
     * counts. The result is true when entries were read, false when nothing was new, the stored
     * latest date was null, or anything threw, including a SecurityException when READ_CALL_LOG is
     * not granted.
     */
    Task<Boolean> readCalllogMissed() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        // CallLog imports on resume too: one import at a time, so no call is copied twice.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DBProvider mDbProvider = null;
                Cursor cursor = null;
                Cursor mCursor = null;
                try {
                    final Uri CALLOG = Uri.parse("content://call_log/calls");
                    mDbProvider = new DBProvider(getActivity());
                    if (mDbProvider != null && !mDbProvider.IsDbOpened()){
                        mDbProvider.open();
                    }
                    String maxDate = null ;
                    Cursor mCursorLatest = mDbProvider.fetchAllBySort("calllogtb",null,null,
                            "log_date DESC");
                    if ((mCursorLatest == null || mCursorLatest.getCount() == 0) && (mCursorLatest != null && !mCursorLatest.isClosed())){
                        mCursorLatest.close();
                    }
                    // The newest stored log_date becomes the lower bound for the query; a null
                    // date there ends the import with false.
                    if (mCursorLatest != null && mCursorLatest.moveToFirst()){
                        maxDate = mCursorLatest.getString(mCursorLatest.getColumnIndex("log_date"));
                        mCursorLatest.close();
                        if (maxDate == null){
                            source.setResult(false);
                            if (mDbProvider != null && mDbProvider.IsDbOpened()){
                                mDbProvider.close();
                            }
                            return;
                        }
                    }
                    // With an empty calllogtb, "0" as the bound imports the whole call log.
                    if (maxDate == null){
                        maxDate = "0";
                    }

                    // Only entries strictly newer than the bound are returned, newest first, so
                    // entries imported on an earlier run are not read again.
                    cursor = getActivity().getContentResolver().query( CALLOG, null, "date > ?", new String[]{maxDate}, "date DESC");
                    if (cursor == null || cursor.getCount() == 0){
                        if (cursor != null){
                            cursor.close();
                        }
                        source.setResult(false);
                        if (mDbProvider != null && mDbProvider.IsDbOpened()){
                            mDbProvider.close();
                        }
                        return;
                    }
                    if (cursor.moveToFirst()){
                        do {
                            ContentValues values = new ContentValues();
                            ContentValues otherValues = new ContentValues();
                            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)); //Number
                            values.put("recents_number",number);
                            String numberTosearch = number;
                            // Same suffix rule as elsewhere, but only for numbers longer than four
                            // characters. Example: "+441234567" searches "%1234567" and also
                            // matches the exact number, while "0123" stays whole and is matched
                            // with LIKE '%0123'.
                            if (numberTosearch != null && numberTosearch.startsWith("+") && numberTosearch.length() > 4){
                                numberTosearch = numberTosearch.substring(3);
                            }else if (numberTosearch != null && numberTosearch.startsWith("0") && numberTosearch.length() > 4){
                                numberTosearch = numberTosearch.substring(1);
                            }
                            StringBuilder where = new StringBuilder();
                            if (numberTosearch != null && !numberTosearch.isEmpty()){
                                where.append("recents_number").append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%" + numberTosearch))
                                        .append(" OR ")
                                        .append("recents_number").append(" = ").append(DatabaseUtils.sqlEscapeString(number));
                                // The LIKE form embeds escaped values and takes no arguments; the
                                // = ? form binds the number. The same where text and matching
                                // arguments are reused for the update further down.
                                mCursor = mDbProvider.fetchall("recentstb",where.toString(),null);
                            }else {
                                where.append("recents_number").append(" = ?");
                                mCursor = mDbProvider.fetchall("recentstb",where.toString(),number);
                            }

                            String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));//Get call type
                            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));//Get call name
                            // getphotoOfContact also sets mNewName, so it must run before the name
                            // fallback; an entry without a cached name then takes the contact's
                            // display name, or stays null.
                            String photo = getphotoOfContact(number);
                            name = name != null ? name : mNewName;
                            if (photo != null){
                                values.put("recents_photo",photo);
                            }
                            values.put("recents_name",name);

                            String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)); //Get call duration
                            String date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)); //Get call date
                            //get some more data
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                                String geocodedLocation = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
                                if (geocodedLocation != null){
                                    otherValues.put("log_loc",geocodedLocation);
                                }
                                String dataUsage = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATA_USAGE));
                                if (dataUsage != null){
                                    otherValues.put("log_usage",dataUsage);
                                    values.put("recents_usage",dataUsage);
                                }
                                String simentry = cursor.getString(cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
                                // Falls back to the account component name when the account id is
                                // null.
                                simentry = simentry != null ? simentry : cursor.getString(cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));
                                if (simentry != null){
                                    otherValues.put("log_simslot",simentry);
                                }
                            }
                            String association = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                            otherValues.put("log_name", name);
                            otherValues.put("log_number", number);
                            otherValues.put("log_calltype", type);
                            otherValues.put("log_dur", duration);
                            otherValues.put("log_date", date);
                            otherValues.put("log_association", association);
                            if (photo != null){
                                otherValues.put("log_photo",photo);
                            }
                            // Every new entry is copied to calllogtb before its number's recentstb
                            // row is handled, so the call history grows even when the recentstb
                            // update has nothing to change.
                            mDbProvider.insert("calllogtb",otherValues);
                            boolean insertNew = false;
                            boolean updateNew = false;
                            boolean missedCall = false;
                            boolean rejectedCall = false;
                            boolean incomingCall = false;
                            boolean outGoingCall = false;
                            long dur = 0;
                            long ogDur = 0;
                            long icDur = 0;
                            // A duration that does not parse counts as 0 seconds.
                            try {
                                dur = Long.parseLong(duration);
                            }catch (Exception ex){}
                            // Missed and voicemail count as missed, rejected and blocked as
                            // rejected; any other type sets no flag and only the duration and date
                            // checks can change the row.
                            if (type != null && (type.equals(String.valueOf(CallLog.Calls.MISSED_TYPE)) || type.equals(String.valueOf(CallLog.Calls.VOICEMAIL_TYPE)))){
                                missedCall = true;
                            }
                            else if (type != null && type.equals(String.valueOf(CallLog.Calls.OUTGOING_TYPE))){
                                outGoingCall = true;
                                ogDur = dur;
                            }
                            else if (type != null && type.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))){
                                incomingCall = true;
                                icDur = dur;
                            }
                            else if (type != null &&(type.equals(String.valueOf(CallLog.Calls.REJECTED_TYPE)) || type.equals(String.valueOf(CallLog.Calls.BLOCKED_TYPE)))){
                                rejectedCall = true;
                            }
                            // No matching recentstb row means a new row is inserted after this
                            // block.
                            if (mCursor == null || mCursor.getCount() == 0){
                                insertNew = true;
                            }else if (mCursor.moveToFirst()){
                                int missCall = 0;
                                int rejCall = 0;
                                int inCall = 0;
                                int outCall = 0;
                                long inMins = 0;
                                long outMins = 0;
                                long storedLongest = 0;
                                if (missedCall){
                                    missCall = mCursor.getInt(mCursor.getColumnIndexOrThrow("recents_mcall"));
                                    values.put("recents_mcall",missCall+1);
                                    updateNew = true;
                                }
                                if (rejectedCall){
                                    rejCall = mCursor.getInt(mCursor.getColumnIndexOrThrow("recents_rcall"));
                                    values.put("recents_rcall",rejCall+1);
                                    updateNew = true;
                                }
                                if (outGoingCall){
                                    outCall = mCursor.getInt(mCursor.getColumnIndexOrThrow("recents_outcall"));
                                    String omins = mCursor.getString(mCursor.getColumnIndexOrThrow("recents_omins"));
                                    try {
                                        outMins = Long.parseLong(omins);
                                    }catch (Exception ex){}
                                    // Example: a stored recents_omins of "120" and an outgoing
                                    // call of "45" seconds give "165".
                                    outMins += ogDur;
                                    values.put("recents_outcall",outCall+1);
                                    values.put("recents_omins",""+outMins);
                                    updateNew = true;
                                }
                                if (incomingCall){
                                    inCall = mCursor.getInt(mCursor.getColumnIndexOrThrow("recents_incall"));
                                    String imins = mCursor.getString(mCursor.getColumnIndexOrThrow("recents_inmins"));
                                    try {
                                        inMins = Long.parseLong(imins);
                                    }catch (Exception ex){}
                                    inMins += icDur;
                                    values.put("recents_incall",inCall+1);
                                    values.put("recents_inmins",""+inMins);
                                    updateNew = true;
                                }
                                String storedLongestText = mCursor.getString(mCursor.getColumnIndexOrThrow("recents_longcall"));
                                try {
                                    storedLongest = Long.parseLong(storedLongestText);
                                }catch (Exception ex){}
                                // The longest call is kept as text and compared as a number; an
                                // unparseable stored value counts as 0.
                                if (dur > storedLongest){
                                    values.put("recents_longcall", ""+ dur);
                                    updateNew = true;
                                }
                                String storedFirstCall = mCursor.getString(mCursor.getColumnIndexOrThrow("recents_istcall"));
                                long callDate = Long.parseLong(date);
                                long firstCallDate = Long.parseLong(storedFirstCall);
                                // The first-call date moves back only for an older entry; the
                                // latest date moves forward for a newer one, but a new latest date
                                // is only written together with another change.
                                if (callDate < firstCallDate){
                                    values.put("recents_istcall", ""+ callDate);
                                    updateNew = true;
                                }
                                // Keeps the latest call date seen for the number.
                                if (callDate > Long.parseLong(mCursor.getString(mCursor.getColumnIndexOrThrow("recents_latcall")))){
                                    values.put("recents_latcall", date);
                                }
                                //update table now
                                if (updateNew){
                                    int callCount = mCursor.getInt(mCursor.getColumnIndexOrThrow("recents_count"));
                                    int freqCount = mCursor.getInt(mCursor.getColumnIndexOrThrow("recents_frqcount"));
                                    values.put("recents_count",callCount+1);
                                    values.put("recents_frqcount",freqCount+1);
                                }
                                if (updateNew){
                                    // Passes null for the LIKE form and the number for the = ?
                                    // form, matching how where was built.
                                    mDbProvider.updateTable("recentstb",where.toString(),values,
                                            numberTosearch != null && !numberTosearch.isEmpty() ? null : number);
                                }
                            }
                            if (mCursor != null){
                                mCursor.close();
                            }
                            if (insertNew){
                                //Add data to row
                                values.put("recents_mcall",missedCall ? 1 : 0);
                                values.put("recents_outcall",outGoingCall ? 1 : 0);
                                values.put("recents_rcall",rejectedCall ? 1 : 0);
                                values.put("recents_incall",incomingCall ? 1 : 0);
                                values.put("recents_inmins",""+icDur);
                                values.put("recents_omins",""+ogDur);
                                // An entry with no type still gets a row but counts of 0, so
                                // loadLatests hides it until a later typed call raises the
                                // frequency count.
                                values.put("recents_count", type != null ? 1 : 0);
                                values.put("recents_frqcount", type != null ? 1 : 0);
                                values.put("recents_insms",0);
                                values.put("recents_outsms",0);
                                values.put("recents_latcall",date);
                                values.put("recents_longcall",dur);
                                values.put("recents_istcall",date);

                                //insert that row
                                mDbProvider.insert("recentstb",values);
                            }
                        }while (cursor.moveToNext());
                        cursor.close();
                        source.setResult(true);
                    }else {
                        source.setResult(false);
                    }
                    if (mDbProvider != null && mDbProvider.IsDbOpened()){
                        mDbProvider.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (cursor != null){
                        cursor.close();
                    }
                    if (mCursor != null){
                        mCursor.close();
                    }
                    if (mDbProvider != null && mDbProvider.IsDbOpened()){
                        mDbProvider.close();
                    }
                    source.setResult(false);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Looks the number up in the PhoneLookup table, keeps the matching display name in mNewName as
     * a side result, and returns a URI string for the contact's photo if one can be opened: the
     * full display photo first, then the photo directory. It returns null for an invalid number,
     * no matching contact, or no photo. mNewName is reset first so a name found for an earlier
     * number does not carry over.
     */
    private String getphotoOfContact(String number) {
        mNewName = null;
        if (!CallHelper.isValidPhoneNumber(number)){
            return null;
        }
        //get Contact id
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        if (phoneUri == null){
            return null;
        }
        // Placeholder id kept when the lookup returns no rows; it is compared again after parsing
        // to tell that case apart.
        String contactId = "-1111111111";
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Cursor cursorName = getActivity().getContentResolver().query(phoneUri, projection, null, null, null);
        if (cursorName != null) {
            // When several contacts share the number, the loop keeps the last row's id and name.
            while (cursorName.moveToNext()) {
                contactId = cursorName.getString(cursorName.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                mNewName = cursorName.getString(cursorName.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
            }
            cursorName.close();
        }
        // No display name means no matching contact, so no photo is looked for.
        if (mNewName == null){
            return null;
        }
        long id = Long.parseLong(contactId);

        if (id == -1111111111){
            return null;
        }

        boolean exist = false;
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try{
                uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,id), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                // openAssetFileDescriptor throws when the contact has no full-size photo; the
                // catch leaves exist false and the photo directory is tried next.
                AssetFileDescriptor fd = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                InputStream inputStream = fd.createInputStream();
                if (inputStream != null) {
                    exist = true;
                    inputStream.close();
                }
                fd.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (!exist){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try{
                    // uri now points at the photo directory, so a contact with only a thumbnail
                    // returns this URI.
                    uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,id), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {

                            // A non-null blob in the first column means a thumbnail is stored.
                            byte[] data = cursor.getBlob(0);
                            if (data != null) {
                                exist = true;
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                try{
                    // Releases before Ice Cream Sandwich repeat the lookup and open the contact
                    // photo stream instead.
                    Cursor cursor = getActivity().getContentResolver().query(phoneUri, projection, null, null, null);
                    if (cursor != null) {
                        if(cursor.moveToFirst()) {
                            long userId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                            uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
                            try {
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(),uri);
                                if (input != null){
                                    input.close();
                                    exist = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        cursor.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The URI is returned only when a photo was actually opened; otherwise null, even though
        // uri may have been set.
        return exist ? (uri != null ? uri.toString() : null) : null;
    }

}
