/*
 * Shows the call history that the app copies from the phone's call log into its own tables. The
 * user can filter it by call type, search it by name or number, select entries to delete or to
 * file into groups, and open a per-number detail screen. readCalllogMissed imports calls newer
 * than the latest stored date into calllogtb and updates per-number totals in recentstb.
 * loadCallLogs then reads calllogtb on a worker thread into a list with one entry per number,
 * which main-thread listeners copy into mUpdatedCallLogList. loadNumberLogGroups then tags each
 * entry with its group names from quicktb. The static mState is STATE_START while a loader, import
 * or deletion runs; search input and Back on the progress dialog check it.
 */
package quadavel.quick.dialer.speed.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.activities.CallNumberLogActivity;
import quadavel.quick.dialer.speed.adapters.CallLogAdapter;
import quadavel.quick.dialer.speed.adapters.TagGroupCatagoryAdapter;
import quadavel.quick.dialer.speed.customviews.SearchView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.helper.StringHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.interfaces.AppBarInterface;
import quadavel.quick.dialer.speed.interfaces.SearchInterface;
import quadavel.quick.dialer.speed.interfaces.onGenericRecyclerViewListener;
import quadavel.quick.dialer.speed.interfaces.onRecylerViewListener;
import quadavel.quick.dialer.speed.models.CallLogData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Implements SearchInterface, so the embedded SearchView sends typed text to submitQuerry and its
 * close event to searchClosed. The host activity must implement AppBarInterface, which onAttach
 * enforces by throwing.
 */
public class CallLog extends Fragment implements SearchInterface {
    private View mCallLogView;
    private RecyclerView mCallLogRcyView;
    private CallLogAdapter mLogAdapter;
    /**
     * The full list being shown. The same instance lives as long as the fragment and is cleared
     * and refilled in place by the load listeners, so the adapter, the search filter and the
     * selection handlers all read its current contents. loadNumberLogGroups also walks it from a
     * worker thread.
     */
    private List<CallLogData> mUpdatedCallLogList;
    private List<String> mTagCatName;
    private TagGroupCatagoryAdapter tagGroupAdapter;
    /**
     * Count of checked rows in selection mode. onItemCheckState raises and lowers it, select-all
     * sets it to the list size or 0, and deletion or grouping resets it to 0. The select-all label
     * is built from it.
     */
    private int mSelectedItems = 0;
    /**
     * True while either selection mode or the search bar is active. The fling listener leaves the
     * app bar alone while it is set, and getSelectionmode reports it to callers.
     */
    private boolean mIsListSelected = false;
    private boolean isSelectionBarShowing = false;
    private ImageView mCloseCustomToolbar;
    private RelativeLayout mCustomToolbar;
    private LinearLayout mEmptyCallLogsView;
    private AlertDialog contextAlertMenuDialog;
    private AlertDialog tagAlertDialog;
    private AppCompatCheckBox mSelectAllCheckBox;
    /**
     * Matches built by submitQuerry. Whenever the search bar is showing and this list has entries,
     * adapter positions are read against it instead of mUpdatedCallLogList.
     */
    private List<CallLogData> mSearchCallLogList;
    private SearchView mCustomSearch;
    private boolean isSearchBarShowing = false;
    /**
     * Written as a side effect of getphotoOfContact with the contact's display name, or null. The
     * import loop reads it right after that call, as the fallback when the call log has no cached
     * name.
     */
    private String mName;
    /**
     * The four delete flags choose which stores DeleteCallLogs clears. deleteCallLogs sets all
     * four to true before every run, so the phone log, calllogtb and recentstb are always all
     * cleared.
     */
    private boolean fDeleteApp = false;
    private boolean fDeletePhone = false;
    private boolean fDeleteHistory = false;
    private boolean fDeleteAllLogs;
    /**
     * Steps still to run in a deletion, three per number. doInBackground lowers it by 3 per number
     * and derives the progress percentage from it.
     */
    private int mDeleteCounter;

    // menu variable
    private int menuSelected = 0;
    /**
     * String resource shown as the action bar subtitle. It is kept in step with menuSelected by
     * onOptionsItemSelected and reapplied whenever the list loads or the fragment is shown again.
     */
    private int mSubTitleRes = R.string.allcall;
    private AppBarInterface mListener;
    private boolean isFragmentVisible = true;
    /**
     * mState is static, so its value is shared by every instance of this fragment. Writers are the
     * worker threads and the load listeners. Readers are submitQuerry and the progress dialog's
     * key listener.
     */
    private static final int STATE_IDLE = 500;
    private static final int STATE_START = 600;
    private static int mState = STATE_IDLE;
    private Tracker mTracker;
    /**
     * Number remembered when CALL_PHONE has to be requested, so that callNumberFromPer can dial it
     * afterwards. onHiddenChanged resets it to an empty string whenever the fragment is shown
     * again.
     */
    private String mNumberToCall = "";

    /**
     * Request code sent with the CALL_PHONE permission request in callNumber. The request is made
     * through the activity, so the activity receives the result.
     */
    public static final int REQUEST_ID_PERMISSION_CALLLOG =55501 ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // Without setHasOptionsMenu, onCreateOptionsMenu and onOptionsItemSelected are never
        // called for this fragment. setRetainInstance keeps the field values, including the filter
        // choice, across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        mCallLogView = inflater.inflate(R.layout.calllog_mainlay, container, false);
        // Code to inititalize the views associated  with the call log
        // fragment
        initView();

        // Both lists must exist before loading starts, because the load's listener clears and fills
        // mUpdatedCallLogList. The listeners set up in initView read these fields only when
        // clicked.
        mUpdatedCallLogList = new ArrayList<CallLogData>();
        mSearchCallLogList = new ArrayList<CallLogData>();
        // load all the call logs in the background
        loadAllCallLogs(menuSelected);
        // The analytics tracker is used by callNumber and by the new-group dialog. Both run only
        // after user clicks, which come after this assignment.
        QuickDailerApplication application = QuickDailerApplication.getInstance();
        mTracker = application.getDefaultTracker();
        return mCallLogView;
    }

    /**
     * Puts the subtitle for the current filter on the action bar and starts a background read of
     * calllogtb for calltype (0 all, 1 received, 2 dialled, 3 missed, 4 rejected). The listener is
     * bound to the activity, so the Tasks library drops it when that activity stops. When it runs,
     * it swaps the new rows into mUpdatedCallLogList, rebuilds the menu so the checked filter is
     * redrawn, and toggles the empty view.
     */
    private void loadAllCallLogs(final int calltype) {
        if (getActivity() != null)
        {
            if (mSubTitleRes != 0) {
                // getSupportActionBar can return null, and the cast throws for a host that is not
                // an AppCompatActivity. Swallowing the error lets the load below still start.
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(mSubTitleRes);
                }catch(Exception e)
               { };
            }

        }
        // The first argument is the query parameter of loadCallLogs, which that method never
        // reads.
        loadCallLogs(null, calltype).addOnCompleteListener(getActivity(), new OnCompleteListener<List<CallLogData>>() {
            @Override
            public void onComplete(@NonNull Task<List<CallLogData>> task) {
                mState = STATE_IDLE;
                mUpdatedCallLogList.clear();
                mUpdatedCallLogList.addAll(task.getResult());
                mLogAdapter.updateDataSet(mUpdatedCallLogList);
                if (mUpdatedCallLogList.size() == 0) {
                    getActivity().supportInvalidateOptionsMenu();
                    mEmptyCallLogsView.setVisibility(View.VISIBLE);
                    mEmptyTextvw.setText(R.string.no_calls);
                } else {
                    getActivity().supportInvalidateOptionsMenu();
                    mEmptyCallLogsView.setVisibility(View.GONE);
                    // Group tags are looked up only when there are entries. They are written onto
                    // the same CallLogData objects, and loadLogGroups pushes the list to the
                    // adapter again once they are set.
                    loadLogGroups();
                }
            }
        });
    }

    /**
     * Runs loadNumberLogGroups on a worker thread. When it finishes, the listener hands
     * mUpdatedCallLogList to the adapter again so the new group labels appear.
     */
    private void loadLogGroups() {
        loadNumberLogGroups().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mState = STATE_IDLE;
                mLogAdapter.updateDataSet(mUpdatedCallLogList);
            }
        });
    }

    /**
     * Reports mIsListSelected, which is true both in selection mode and while the search bar is
     * open.
     */
    public boolean getSelectionmode()
    {
        return mIsListSelected;
    }

    /**
     * Logs an analytics event, then dials right away if CALL_PHONE is granted. Otherwise it asks
     * for the permission and keeps the number in mNumberToCall for callNumberFromPer.
     */
    private void callNumber(String number) {
        mNumberToCall = number;
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Call")
                .setAction("CallLog")
                .setLabel("ButtonOption")
                .build());
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PermissionChecker.PERMISSION_GRANTED) {
            CallHelper.makeCallToNumber(number,getContext());
        } else {
            // Ask for permission
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_ID_PERMISSION_CALLLOG);
        }
    }
    /**
     * Dials the number saved by callNumber. If the fragment has been shown again since that call,
     * mNumberToCall is an empty string.
     */
    public void callNumberFromPer(){
        CallHelper.makeCallToNumber(mNumberToCall,getContext());

    }

    /**
     * Finds the views, wires the toolbar buttons, the search view, the fling listener, the adapter
     * callbacks and the select-all box, and attaches the adapter last. Nothing here reads the two
     * entry lists at setup time; the listeners read them only when fired.
     */
    private void initView() {
        mCallLogView.findViewById(R.id.calllay_top_layout).setBackgroundResource(ThemeHelper.sBackgroundColor);
        mCallLogRcyView = (RecyclerView) mCallLogView.findViewById(R.id.calllog_rcy_view);
        mSelectAllCheckBox = (AppCompatCheckBox) mCallLogView.findViewById(R.id.select_all);
        mCustomToolbar = (RelativeLayout) mCallLogView.findViewById(R.id.custom_lay_top);
        mCloseCustomToolbar = (ImageView) mCallLogView.findViewById(R.id.close_toolbar);
        mEmptyTextvw = (TextView) mCallLogView.findViewById(R.id.emptytext);

        mCustomSearch = (SearchView) mCallLogView.findViewById(R.id.custom_contact_search);
        mCustomSearch.setHintText(getString(R.string.search_contacts));
        mCustomSearch.setListner(this);
        // Setting mIsListSelected stops the fling listener from showing or hiding the app bar
        // while the search bar is open.
        mCallLogView.findViewById(R.id.search_toolbar_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsListSelected = true;
                mCustomSearch.display();
                isSearchBarShowing = true;
            }
        });

        // Gathers the numbers of every checked entry, skipping null entries and null numbers. If
        // none are found it only shows an informational dialog. Otherwise deleteCallLogs asks for
        // confirmation before anything is removed.
        mCallLogView.findViewById(R.id.delete_toolbar_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> numberToDelete = new ArrayList<String>();
                // at this loop all the list for item delete are added
                for (CallLogData data : mUpdatedCallLogList) {
                    if (data != null && data.ismCheckDelete()) {
                        String number = data.getLog_number();
                        if (number != null)
                            numberToDelete.add(number);
                    }
                }
                if (numberToDelete.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_all);
                    builder.setMessage(R.string.deleted_sel);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialogAlert = builder.create();
                    dialogAlert.show();
                    ThemeHelper.applyThemeonDialog(dialogAlert,ThemeHelper.sBackgroundViewColor);
                } else {
                    deleteCallLogs(numberToDelete);
                }

            }
        });

        // Gathers every checked entry. With none checked it shows a hint dialog; otherwise
        // addCallLogToGroups lets the user pick an existing group or create a new one.
        mCallLogView.findViewById(R.id.add_group_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CallLogData> selectedLogs = new ArrayList<CallLogData>();
                // at this loop all the selected items are added
                for (CallLogData data : mUpdatedCallLogList) {
                    if (data != null && data.ismCheckDelete()) {
                        selectedLogs.add(data);
                    }
                }
                if (selectedLogs.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.name_to_group);
                    builder.setMessage(R.string.calllog_sel);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialogAlert = builder.create();
                    dialogAlert.show();
                    ThemeHelper.applyThemeonDialog(dialogAlert,ThemeHelper.sBackgroundViewColor);
                } else {
                    addCallLogToGroups(selectedLogs);
                }
            }
        });

        mEmptyCallLogsView = (LinearLayout) mCallLogView.findViewById(R.id.call_emptylayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        mCallLogRcyView.setLayoutManager(layoutManager);
        mCallLogRcyView.setHasFixedSize(true);
        // Positive velocityY scrolls toward the end of the list. A fling faster than 1500 px/s
        // hides the app bar, and one faster than 900 px/s the other way shows it. For example,
        // 2000 hides, -1000 shows, and 1000 changes nothing. Returning false lets RecyclerView run
        // its normal fling.
        mCallLogRcyView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            boolean hiddenByFling = false;
            @Override
            public boolean onFling(final int velocityX, int velocityY) {
                if (!mIsListSelected) {
                    if (velocityY > 1500) {
                        hiddenByFling = true;
                        if (mListener != null) {
                            mListener.hideAppbar();
                        }
                    } else if (velocityY < -900) {
                        hiddenByFling = false;
                        if (mListener != null) {
                            mListener.showAppbar();
                        }
                    }
                }
                return false;
            }
        });

        mLogAdapter = new CallLogAdapter();
        mLogAdapter.setListener(new onGenericRecyclerViewListener() {
            @Override
            public void onItemClicked(int position) {
                try{
                    String number = null, name = null, photoUri = null, associationId;
                    if (isSearchBarShowing && mSearchCallLogList.size() > 0) {
                        number = mSearchCallLogList.get(position).getLog_number();
                        name = mSearchCallLogList.get(position).getLog_name();
                        photoUri = mSearchCallLogList.get(position).getLog_photo();
                        associationId = mSearchCallLogList.get(position).getLog_association();
                        mCustomSearch.hidekeyboard();
                    } else {
                        number = mUpdatedCallLogList.get(position).getLog_number();
                        name = mUpdatedCallLogList.get(position).getLog_name();
                        photoUri = mUpdatedCallLogList.get(position).getLog_photo();
                        associationId = mUpdatedCallLogList.get(position).getLog_association();
                    }
                    if (number != null) {
                        Intent logIntent = new Intent(getActivity(), CallNumberLogActivity.class);
                        logIntent.putExtra("number", number);
                        logIntent.putExtra("name", name);
                        logIntent.putExtra("photoUrl", photoUri);
                        // The detail screen receives the number, name and photo uri. The search
                        // bar is closed afterwards so the full list is back when the user returns.
                        startActivity(logIntent);
                        if(isSearchBarShowing)
                            mCustomSearch.hide();
                    }
                }catch(IndexOutOfBoundsException e){
                    Toast.makeText(getActivity(), "Some issue has happened. Please restart the applicatrion", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onItemLongPressed(int position) {
                if (mListener != null) {
                    mListener.hideAppbar();
                }
                try {
                    if (isSearchBarShowing) {
                        if (mSearchCallLogList.size() > 0) {
                            // The search results are pushed to the adapter so that the rows on
                            // screen match the list showOperations will index with the same
                            // position.
                            mLogAdapter.updateDataSet(mSearchCallLogList);
                        }
                        // do the contact opertations when there is searchVisble
                        showOperations(position);
                        mCustomSearch.hidekeyboard();
                    } else {
                        // do the selection mode
                        isSelectionBarShowing = true;
                        mSelectedItems = 1;
                        mIsListSelected = true;
                        mLogAdapter.setLongPressSel();
                        mUpdatedCallLogList.get(position).setmCheckDelete(true);
                        int size = mUpdatedCallLogList != null ? mUpdatedCallLogList.size() : 0;
                        String selectedText = String.format(getString(R.string.selected), mSelectedItems, size);
                        mSelectAllCheckBox.setText(selectedText);
                        mLogAdapter.updateDataSet(mUpdatedCallLogList);
                        mCustomToolbar.setVisibility(View.VISIBLE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Toast.makeText(getActivity(), "Some issue has happened. Please restart the applicatrion", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onItemCheckState(boolean isChecked, int position) {
                int size = mUpdatedCallLogList != null ? mUpdatedCallLogList.size() : 0;
                if (!isSearchBarShowing) {
                    mUpdatedCallLogList.get(position).setmCheckDelete(isChecked);
                    if (isChecked) {
                        mSelectedItems++;
                        if (mSelectedItems == size) {
                            mSelectAllCheckBox.setText(R.string.deselect_all);
                        } else {
                            String text = String.format(getString(R.string.selected), mSelectedItems, size);
                            mSelectAllCheckBox.setText(text);
                        }
                    } else {
                        mSelectedItems--;
                        if (mSelectedItems == 0) {
                            mSelectAllCheckBox.setText(R.string.select_all);
                        } else {
                            String text = String.format(getString(R.string.selected), mSelectedItems, size);
                            mSelectAllCheckBox.setText(text);
                        }
                    }
                }

            }

            @Override
            public void onCallButtonClick(int position) {
                String number = null;
                if (isSearchBarShowing && mSearchCallLogList != null && mSearchCallLogList.size()>0) {
                    number = mSearchCallLogList.get(position).getLog_number();
                    if(mCustomSearch != null) {
                        mCustomSearch.hidekeyboard();
                    }
                } else {
                    number = mUpdatedCallLogList.get(position).getLog_number();
                }
                if (number != null) {
                    callNumber(number);
                }
            }

            @Override
            public void onGroupViewClick(int postion) {
                showTagGroupCatWindow(postion);
            }
        });
        // Sets every entry's check flag to the new state and sets the count to the list size or 0.
        // This listener also fires when onCloseSelectionBar unchecks the box, provided the box was
        // checked.
        mSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (CallLogData data : mUpdatedCallLogList) {
                    data.setmCheckDelete(isChecked);
                }
                mLogAdapter.updateDataSet(mUpdatedCallLogList);
                if (isChecked) {
                    mSelectedItems = mUpdatedCallLogList.size();
                    mSelectAllCheckBox.setText(R.string.deselect_all);
                } else {
                    mSelectedItems = 0;
                    mSelectAllCheckBox.setText(R.string.select_all);
                }
            }
        });

        mCloseCustomToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseSelectionBar();
            }
        });
        mCallLogRcyView.setAdapter(mLogAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mNumberToCall = "";
            isFragmentVisible = true;
            if (getActivity() != null)
            {
                if (mSubTitleRes != 0) {
                    try{
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(mSubTitleRes);
                    }catch(Exception e){};
                }

            }
            showMissedCallLogs();
        } else {
            isFragmentVisible = false;
            if (isSearchBarShowing)
                mCustomSearch.hide();
            if (getActivity() != null) {
                try{
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
                }catch(Exception e){};
            }
        }
    }

    /**
     * Shows the groups of the entry at pos as removable chips. It returns early when the entry has
     * no groups. The grid has 1 row for fewer than 3 groups, 2 rows for fewer than 7, and 3 rows
     * otherwise; for example, 5 groups gives 2 rows. pos is read against the search results while
     * the search bar shows matches, both here and in the listeners below.
     */
    private void showTagGroupCatWindow(final int pos) {
        mTagCatName = new ArrayList<String>();
        if (isSearchBarShowing && mSearchCallLogList.size() > 0) {
            mTagCatName = mSearchCallLogList.get(pos).getLog_group();
            if(mCustomSearch != null)
                mCustomSearch.hidekeyboard();
        } else {
            mTagCatName = mUpdatedCallLogList.get(pos).getLog_group();
        }
        if(mTagCatName == null || mTagCatName.size() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View clickview = inflater.inflate(R.layout.tag_group_dialoglay, null);
        RecyclerView tagRecyclerView = (RecyclerView) clickview.findViewById(R.id.tag_group_rcy);
        int rows = 1;
        if (mTagCatName.size() < 3)
            rows = 1;
        else if (mTagCatName.size() < 7)
            rows = 2;
        else
            rows = 3;
        // A horizontal staggered grid with rows spans lays the chips out in that many rows that
        // scroll sideways.
        tagRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(rows, LinearLayout.HORIZONTAL));
        tagGroupAdapter = new TagGroupCatagoryAdapter();
        tagGroupAdapter.setListener(new onRecylerViewListener()
        {
            @Override
            public void onRemoveTagView(int index) {
                // Removing a chip deletes the matching quicktb row and drops the name from
                // mTagCatName. When the last name is removed, the dialog is dismissed.
                String name = mTagCatName.get(index);
                //do delete operation here
                String number = null, logName = null;
                if(isSearchBarShowing && mSearchCallLogList.size() > 0)
                {
                    number = mSearchCallLogList.get(pos).getLog_number();
                    logName = mSearchCallLogList.get(pos).getLog_name();
                }
                else
                {
                    number = mUpdatedCallLogList.get(pos).getLog_number();
                    logName = mUpdatedCallLogList.get(pos).getLog_name();
                }
                deleteFromGroupData(name,number,logName);
                mTagCatName.remove(index);
                if(mTagCatName==null || mTagCatName.size()==0)
                {
                    tagGroupAdapter.updateSet(mTagCatName);
                    tagAlertDialog.dismiss();
                }
                else
                {
                    tagGroupAdapter.updateSet(mTagCatName);
                }
            }
        });

        tagGroupAdapter.updateSet(mTagCatName);
        tagRecyclerView.setAdapter(tagGroupAdapter);
        builder.setView(clickview);
        builder.setTitle(R.string.member_of);

        // On dismiss, the edited list is stored back on the entry and shown, then loadLogGroups
        // reloads every entry's groups from quicktb.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isSearchBarShowing && mSearchCallLogList.size() > 0)
                {
                    mSearchCallLogList.get(pos).setLog_group(mTagCatName);
                    mLogAdapter.updateDataSet(mSearchCallLogList);
                }
                else
                {
                    mUpdatedCallLogList.get(pos).setLog_group(mTagCatName);
                    mLogAdapter.updateDataSet(mUpdatedCallLogList);
                }
                loadLogGroups();
            }
        });
        tagAlertDialog =builder.create();
        // The window feature is requested after create and before show, while the dialog content
        // is not yet installed.
        tagAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tagAlertDialog.show();
        ThemeHelper.applyThemeonDialog(tagAlertDialog,ThemeHelper.sBackgroundViewColor);
    }

    /**
     * Removes the quicktb rows that link this number to group. group sets groupPlace: 1 for a name
     * in the groupsval resource array, 3 for "Pinned", and 0 for any other, user-made group.
     * Pinned rows match on number at any place. With a name, place 0 rows match on number and
     * place 1 rows match on number suffix or name. Without a name, only the exact number at the
     * given place matches.
     */
    private void deleteFromGroupData(String group, String number, String name)
    {
        DBProvider dbProvider = new DBProvider(getActivity());
        if (dbProvider != null && !dbProvider.IsDbOpened()) {
            dbProvider.open();
        }
        String selectionCriteria = null;
        int groupPlace = 1;
        String[] whereArgs = null;
        String strippedNumber = number;
        // A number starting with "+" loses its first three characters, and one starting with "0"
        // loses that digit. For example, "+441234567890" and "01234567890" both give "1234567890".
        // LIKE '%1234567890' then matches stored forms of the number with a different prefix.
        if (number != null && number.startsWith("+")) {
            strippedNumber = number.substring(3);
        } else if (number != null && number.startsWith("0")) {
            strippedNumber = number.substring(1);
        }
        if(Arrays.asList(getResources().getStringArray(R.array.groupsval)).contains(group))
        {
            groupPlace = 1;
        }
        else if(group.equals("Pinned"))
        {
            groupPlace = 3;
        }
        else
        {
            groupPlace = 0;
        }
        if(groupPlace == 3)
        {
            selectionCriteria = "( qcontact_number LIKE ? OR qcontact_number = ? ) AND qcontact_group = ?";
            whereArgs = new String[]{"%" + strippedNumber, String.valueOf(number), group};
            dbProvider.deletefromTable("quicktb",selectionCriteria,whereArgs);
        }
        else if(name != null)
        {
            if(groupPlace == 0)
            {
                selectionCriteria = "( qcontact_number LIKE ? OR qcontact_number = ? ) AND qcontact_group = ? AND qcontact_place = 0";
                whereArgs = new String[]{"%" + strippedNumber, String.valueOf(number), group};
                dbProvider.deletefromTable("quicktb",selectionCriteria,whereArgs);
            }
            else
            {
                selectionCriteria = "( qcontact_number LIKE ? OR qcontact_name = ? ) AND (qcontact_group = ?  AND qcontact_place = 1 )";
                whereArgs = new String[]{"%" + strippedNumber, name, group};
                dbProvider.deletefromTable("quicktb",selectionCriteria,whereArgs);
            }
        }
        else
        {
            if(groupPlace == 0)
            {
                selectionCriteria = "qcontact_number = ?  AND qcontact_group =  ? AND qcontact_place = 0";
                whereArgs = new String[]{String.valueOf(number), group};
                dbProvider.deletefromTable("quicktb",selectionCriteria,whereArgs);
            }
            else{
                selectionCriteria = "qcontact_number = ?  AND qcontact_group =  ? AND qcontact_place = 1";
                whereArgs = new String[]{String.valueOf(number), group};
                dbProvider.deletefromTable("quicktb",selectionCriteria,whereArgs);
            }
        }
        if (dbProvider != null && dbProvider.IsDbOpened()) {
            dbProvider.close();
        }
    }

    /**
     * Builds a two-row menu. The view id holds the loop index (0 deletes the entry, 1 adds it to a
     * group) and the tag holds the entry position. Both read lists by position: the search results
     * while the search bar is open, else the full list. The menu dialog is dismissed after either
     * action.
     */
    private void showOperations(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View clickview = inflater.inflate(R.layout.fill_predict_contacts, null);
        LinearLayout fillnumberlay = (LinearLayout) clickview.findViewById(R.id.fill_number_lay);
        for (int i = 0; i < 2; i++) {
            View numberV = inflater.inflate(R.layout.number_fill_layout, null);
            TextView numberTxt = (TextView) numberV.findViewById(R.id.number_txt);
            if (i == 0) {
                numberTxt.setText(R.string.delete_all);
            } else {
                numberTxt.setText(R.string.add_new_group);
            }
            numberTxt.setId(i);
            numberTxt.setTag(pos);
            numberTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    int pos = (int) v.getTag();
                    if (id == 0) {
                        List<String> numberToDelete = new ArrayList<String>();
                        if (isSearchBarShowing) {
                            numberToDelete.add(mSearchCallLogList.get(pos).getLog_number());
                        } else {
                            numberToDelete.add(mUpdatedCallLogList.get(pos).getLog_number());
                        }
                        deleteCallLogs(numberToDelete);

                    } else {
                        List<CallLogData> numberToAdd = new ArrayList<CallLogData>();
                        if (isSearchBarShowing) {
                            numberToAdd.add(mSearchCallLogList.get(pos));
                        } else {
                            numberToAdd.add(mUpdatedCallLogList.get(pos));
                        }
                        addCallLogToGroups(numberToAdd);
                    }
                    contextAlertMenuDialog.dismiss();
                }
            });
            fillnumberlay.addView(numberV);
        }
        builder.setView(clickview);
        contextAlertMenuDialog = builder.create();
        contextAlertMenuDialog.show();
        ThemeHelper.applyThemeonDialog(contextAlertMenuDialog,ThemeHelper.sBackgroundViewColor);
    }

    /**
     * Reads the distinct user group names (qcontact_place 0) from quicktb, skipping null and empty
     * names. If there are none, it goes straight to the create-group dialog. Otherwise it offers
     * the names plus an add-new-group item at the end.
     */
    private void addCallLogToGroups(final List<CallLogData> logData) {
        DBProvider dbProvider = new DBProvider(getActivity());
        if (dbProvider != null && !dbProvider.IsDbOpened()) {
            dbProvider.open();
        }
        List<String> groupNameArray = new ArrayList<String>();

        String query = "SELECT DISTINCT qcontact_group FROM quicktb WHERE qcontact_place = 0";
        Cursor cursor = dbProvider.selectDISContact(query);
        List<String> tempGroupArray = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                int groupIndex = cursor.getColumnIndex("qcontact_group");
                do {
                    String name = cursor.getString(groupIndex);
                    if (name != null && name.length() > 0)
                        tempGroupArray.add(name);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        if (dbProvider != null && dbProvider.IsDbOpened()) {
            dbProvider.close();
        }
        if (tempGroupArray != null && tempGroupArray.size() > 0) {
            groupNameArray.clear();
            groupNameArray.addAll(tempGroupArray);
            groupNameArray.add(getActivity().getString(R.string.add_new_group));
        } else {
            groupNameArray.clear();
        }
        if (groupNameArray.size() == 0) {
            // run the path for create a group for for this contact
            addGroupDialog(false,logData);

        } else {
            final CharSequence[] groups = groupNameArray.toArray(new CharSequence[groupNameArray.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.name_to_group);
            builder.setSingleChoiceItems(groups, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is matched by its label text, so an existing group whose name
                    // equals the add-new-group label also opens the create dialog.
                    if (groups[which].equals(getActivity().getString(R.string.add_new_group))) {
                        addGroupDialog(false,logData);

                    } else {
                        String groupName = groups[which].toString();
                        addtoGroupDBOperation(groupName,logData);
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            ThemeHelper.applyThemeonDialog(alertDialog,ThemeHelper.sBackgroundViewColor);

        }
    }
    /**
     * Asks for a new group name. An empty name closes this dialog and opens a fresh one with
     * isError set, which shows the warning on the field. This repeats until a name is entered or
     * the user cancels.
     */
    public void addGroupDialog(final boolean isError, final List<CallLogData> logData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View clickview = getActivity().getLayoutInflater().inflate(R.layout.add_group_dialoglayout, null);
        builder.setView(clickview);
        final EditText groupNameTxt = (EditText) clickview.findViewById(R.id.group_name);
        builder.setTitle(R.string.add_group);
        if (isError)
            groupNameTxt.setError(getActivity().getResources().getString(R.string.warning_group));
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = groupNameTxt.getText().toString();
                if (name != null && !TextUtils.isEmpty(name)) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Groups")
                            .setAction("CallLogs")
                            .setLabel("New")
                            .build());
                    addtoGroupDBOperation(name, logData);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    addGroupDialog(true,logData);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ThemeHelper.applyThemeonDialog(alertDialog,ThemeHelper.sBackgroundViewColor);
    }


    /**
     * First unchecks every entry in the full list. Then, for each entry in logData, it inserts or
     * updates a place 0 quicktb row for groupName, looked up by number suffix or exact number
     * within that group, excluding Pinned. Afterwards it reloads the group tags and leaves search
     * mode or selection mode, whichever was active.
     */
    private void addtoGroupDBOperation(String groupName, List<CallLogData> logData) {
        DBProvider dbProvider = new DBProvider(getActivity());
        if (dbProvider != null && !dbProvider.IsDbOpened()) {
            dbProvider.open();
        }
        String selectCriteria, number;
        int place = 0;
        if (mUpdatedCallLogList != null) {
            for (CallLogData data : mUpdatedCallLogList) {
                data.setmCheckDelete(false);
            }
        }
        for (CallLogData data : logData) {
            // add data to database
            ContentValues values = new ContentValues();
            if (data.getLog_name() != null) {
                values.put("qcontact_name", data.getLog_name());
            }
            if (data.getLog_photo() != null)
                values.put("qcontact_photo", data.getLog_photo());
            if (data.getLog_association() != null)
                values.put("qcontact_association", data.getLog_association());
            values.put("qcontact_group", groupName);
            values.put("qcontact_place", place);
            number = data.getLog_number();
            // Math.min keeps a very short number in range. For example, "+4" becomes "", which
            // then takes the exact-match branch below.
            if (number != null && number.startsWith("+"))
                number = number.substring(Math.min(3, number.length()));
            else if (number != null && number.startsWith("0"))
                number = number.substring(1);
            // Both numbers of the suffix match pass through sqlEscapeString, because that selection
            // is built as text. An empty or null number is bound as the argument of the exact match.
            String numberArg = null;
            if (number != null && !number.isEmpty()) {
                // sqlEscapeString wraps each value in single quotes and doubles any quote inside
                // it, because these values are placed straight into the selection text.
                selectCriteria = "(qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + number) + " OR " +
                        "qcontact_number = " + DatabaseUtils.sqlEscapeString(data.getLog_number()) + " ) AND qcontact_group"
                        + " <> 'Pinned' AND qcontact_place = '" + place + "' AND qcontact_group = " + DatabaseUtils.sqlEscapeString(groupName);
            } else {
                selectCriteria = "qcontact_number = ? AND qcontact_group"
                        + " <> 'Pinned' AND qcontact_place = '" + place + "' AND qcontact_group = " + DatabaseUtils.sqlEscapeString(groupName);
                numberArg = data.getLog_number();
            }
            // The stored number is the original, unstripped form. The stripped form is used only
            // for matching.
            values.put("qcontact_number", data.getLog_number());
            Cursor matchCursor = dbProvider.fetchall("quicktb", selectCriteria, numberArg);
            if (matchCursor == null || !matchCursor.moveToFirst()) {
                dbProvider.insert("quicktb", values);
            } else {
                dbProvider.updateTable("quicktb", selectCriteria, values, numberArg);
            }
            if (matchCursor != null && !matchCursor.isClosed())
                matchCursor.close();
            values.clear();
        }
        if (dbProvider != null && dbProvider.IsDbOpened()) {
            dbProvider.close();
        }
        // Group tags are reloaded so the entries show their new group straight away.
        loadLogGroups();
        if (isSearchBarShowing) {
            mSelectedItems = 0;
            mIsListSelected = false;
            isSearchBarShowing = false;
            mCustomSearch.hidekeyboard();
            mCustomSearch.hide();
            if (mListener != null) {
                mListener.showAppbar();
            }

        } else {

            mSelectedItems = 0;
            mIsListSelected = false;
            isSelectionBarShowing = false;
            mCustomToolbar.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.showAppbar();
            }
            mLogAdapter.removeLongPressSel();
        }

    }

    /**
     * Sets every delete flag, then asks for confirmation. On yes, DeleteCallLogs runs on the
     * thread pool where executeOnExecutor exists (Honeycomb and later) and on the default executor
     * otherwise. Cancel deletes nothing.
     */
    private void deleteCallLogs(final List<String> numbersToDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_all) + "?");
        fDeleteAllLogs = true;
        fDeleteApp = true;
        fDeletePhone = true;
        fDeleteHistory = true;
        builder.setMessage(R.string.delete_everything_text);
        builder.setPositiveButton(R.string.yes_op, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new DeleteCallLogs(getActivity(), numbersToDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new DeleteCallLogs(getActivity(), numbersToDelete).execute();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ThemeHelper.applyThemeonDialog(alertDialog,ThemeHelper.sBackgroundViewColor);
    }

    /**
     * A non-static inner task, so it reads the fragment's delete flags, menuSelected and mState
     * directly. For each number, doInBackground removes matching rows from the phone's call log,
     * calllogtb and recentstb, reporting progress. onPostExecute then reloads the list for the
     * current filter and leaves selection mode.
     */
    public class DeleteCallLogs extends AsyncTask<String, Integer, Boolean> {
        private Activity activity;
        private List<String> phoneNumberList;
        private ProgressDialog dialog;
        private Context context;

        public DeleteCallLogs(Activity activity, List<String> phoneNumberList) {
            this.activity = activity;
            context = this.activity;
            // The numbers are copied into a new list, so the caller's list can change afterwards
            // without changing what gets deleted.
            this.phoneNumberList = new ArrayList<String>();
            this.phoneNumberList.addAll(phoneNumberList);
            this.dialog = new ProgressDialog(context);
            // While mState is STATE_START, Back is consumed so the progress dialog cannot be
            // closed mid-deletion. When idle, Back is passed on as usual.
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mState == STATE_IDLE) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    return false;  // pass on to be processed as normal
                }
            });

        }

        @Override
        protected void onPreExecute() {
            dialog.setTitle("Deleting... 0%");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            // Multiplying by 0xFF000000 zeroes every colour channel (LightingColorFilter ignores
            // the alpha of the multiplier), so the added theme colour becomes the dialog
            // background on non-white themes.
            if (!ThemeHelper.IsWhiteThemeSelected()) {
                dialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(ThemeHelper.sBackgroundViewColor)));
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (dialog.isShowing())
                dialog.dismiss();
            loadCallLogs(null, menuSelected).addOnCompleteListener(getActivity(), new OnCompleteListener<List<CallLogData>>() {
                @Override
                public void onComplete(@NonNull Task<List<CallLogData>> task) {
                    mState = STATE_IDLE;
                    mUpdatedCallLogList.clear();
                    mUpdatedCallLogList.addAll(task.getResult());
                    mSelectedItems = 0;
                    mIsListSelected = false;
                    isSelectionBarShowing = false;
                    mCustomToolbar.setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.showAppbar();
                    }
                    mLogAdapter.updateDataSet(mUpdatedCallLogList);
                    if (mUpdatedCallLogList.size() > 0) {
                        mEmptyCallLogsView.setVisibility(View.GONE);
                        mLogAdapter.removeLongPressSel();
                    } else {
                        mEmptyCallLogsView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                mState = STATE_START;
                int progress = 0;
                // Three steps per number, one for each store below.
                mDeleteCounter = 3 * phoneNumberList.size();
                final int counter = mDeleteCounter;
                int fraction = 100;
                final DBProvider dbProvider = new DBProvider(getActivity());
                if (dbProvider != null && !dbProvider.IsDbOpened()) {
                    dbProvider.open();
                }
                String selectionCriteria;
                String[] whereArgs;
                String strippedNumber;
                for (String number : phoneNumberList) {
                    progress = (mDeleteCounter);
                    mDeleteCounter -= 3;
                    if (fDeleteAllLogs || fDeletePhone) {
                        publishProgress(1, Integer.valueOf(100 - (fraction * progress / counter)));
                        progress--;
                        // Deleting from the phone's call log throws SecurityException when the app
                        // lacks the permission. The error is printed and the loop still clears the
                        // app's own tables.
                        try {
                            if (number != null && number.startsWith("+")) {
                                strippedNumber = number.substring(Math.min(3, number.length()));
                            } else if (number != null && number.startsWith("0")) {
                                strippedNumber = number.substring(1);
                            } else {
                                strippedNumber = number;
                            }
                            if (strippedNumber != null && !strippedNumber.isEmpty()) {
                                // Deletes rows whose number ends in the stripped digits or equals
                                // the original number, so "+44123…" and "0123…" forms of the same
                                // line both go.
                                selectionCriteria = android.provider.CallLog.Calls.NUMBER + " LIKE ? OR " + android.provider.CallLog.Calls.NUMBER + " = ?";
                                whereArgs = new String[]{"%" + strippedNumber, number};
                                activity.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, selectionCriteria, whereArgs);
                            } else {
                                selectionCriteria = android.provider.CallLog.Calls.NUMBER + " = '" + number + "'";
                                activity.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, selectionCriteria, null);
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fDeleteApp || fDeleteAllLogs) {
                        publishProgress(2, Integer.valueOf(100 - (fraction * progress / counter)));
                        progress--;
                        if (number != null && number.startsWith("+")) {
                            strippedNumber = number.substring(Math.min(3, number.length()));
                        } else if (number != null && number.startsWith("0")) {
                            strippedNumber = number.substring(1);
                        } else {
                            strippedNumber = number;
                        }
                        if (strippedNumber != null && !strippedNumber.isEmpty()) {
                            selectionCriteria = "log_number LIKE ? OR log_number = ?";
                            whereArgs = new String[]{"%" + strippedNumber, number};
                            dbProvider.deletefromTable("calllogtb", selectionCriteria, whereArgs);
                        } else {
                            selectionCriteria = "log_number = ?";
                            whereArgs = new String[]{number};
                            dbProvider.deletefromTable("calllogtb", selectionCriteria, whereArgs);
                        }
                    }

                    if (fDeleteHistory || fDeleteAllLogs) {
                        publishProgress(3, Integer.valueOf(100 - (fraction * progress / counter)));
                        // Unlike the two steps above, numbers of four characters or fewer are not
                        // stripped here. For example, "+441" stays "+441", while "+4412" becomes
                        // "12".
                        if (number != null && number.startsWith("+") && number.length() > 4) {
                            strippedNumber = number.substring(3);
                        } else if (number != null && number.startsWith("0") && number.length() > 4) {
                            strippedNumber = number.substring(1);
                        } else {
                            strippedNumber = number;
                        }
                        if (strippedNumber != null && !strippedNumber.isEmpty()) {
                            selectionCriteria = "recents_number LIKE ? OR recents_number = ?";
                            whereArgs = new String[]{"%" + strippedNumber, number};
                            dbProvider.deletefromTable("recentstb", selectionCriteria, whereArgs);
                        } else {
                            selectionCriteria = "recents_number = ?";
                            whereArgs = new String[]{number};
                            dbProvider.deletefromTable("recentstb", selectionCriteria, whereArgs);
                        }
                    }
                }
                if (dbProvider != null && dbProvider.IsDbOpened()) {
                    dbProvider.close();
                }
                mDeleteCounter = 0;
                mState = STATE_IDLE;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mState = STATE_IDLE;
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                dialog.setMessage(getResources().getString(R.string.delete_phonelogs_txt));
                dialog.setTitle("Deleting ... " + values[1] + "%");
            }
            if (values[0] == 2) {
                dialog.setMessage(getResources().getString(R.string.delete_applogs_txt));
                dialog.setTitle("Deleting ... " + values[1] + "%");
            }
            if (values[0] == 3) {
                dialog.setMessage(getResources().getString(R.string.delete_history_txt));
                dialog.setTitle("Deleting ... " + values[1] + "%");
            }
        }
    }

    /**
     * Imports new phone calls first, then refreshes from the database as the comment inside
     * describes. The listener is bound to the activity, so it is dropped if that activity stops
     * before the import ends.
     */
    private void showMissedCallLogs() {
        readCalllogMissed().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isComplete()) {
                    Boolean result = task.getResult();
                    // After new calls are imported, or on a shown tab (QuickDail may have
                    // imported them), the whole list is reloaded. Otherwise only the group labels
                    // are refreshed.
                    if (result || !isHidden()) {
                        loadAllCallLogs(menuSelected);
                        loadLogGroups();
                    } else {
                        loadLogGroups();
                    }
                }
            }
        });
    }

    /**
     * Clears every check flag and leaves selection mode. Unchecking the select-all box fires its
     * listener only if it was checked. The adapter leaves long-press mode, the app bar is shown
     * again and the custom toolbar is hidden.
     */
    private void onCloseSelectionBar() {
        for (CallLogData data : mUpdatedCallLogList) {
            data.setmCheckDelete(false);
        }
        mIsListSelected = false;
        isSelectionBarShowing = false;
        mSelectAllCheckBox.setChecked(false);
        mLogAdapter.removeLongPressSel();
        mLogAdapter.updateDataSet(mUpdatedCallLogList);
        if (mListener != null) {
            mListener.showAppbar();
        }
        mCustomToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showMissedCallLogs();
        if (isFragmentVisible)
            if (isSearchBarShowing)
                mCustomSearch.hide();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppBarInterface) {
            mListener = (AppBarInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AppBarInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calllog_menu, menu);
        if (menuSelected == 0) {
            if (menu.findItem(R.id.all_con).isCheckable()) {
                menu.findItem(R.id.all_con).setChecked(true);
            }
        } else if (menuSelected == 1) {
            if (menu.findItem(R.id.menu_recv_call).isCheckable()) {
                menu.findItem(R.id.menu_recv_call).setChecked(true);
            }
        } else if (menuSelected == 2) {
            if (menu.findItem(R.id.menu_dial_call).isCheckable()) {
                menu.findItem(R.id.menu_dial_call).setChecked(true);
            }
        } else if (menuSelected == 3) {
            if (menu.findItem(R.id.menu_miss_call).isCheckable()) {
                menu.findItem(R.id.menu_miss_call).setChecked(true);
            }
        } else if (menuSelected == 4) {
            if (menu.findItem(R.id.menu_recj_call).isCheckable()) {
                menu.findItem(R.id.menu_recj_call).setChecked(true);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.all_con:
                menuSelected = 0;
                mSubTitleRes = R.string.allcall;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {

                    item.setChecked(true);
                }

                loadAllCallLogs(0);
                break;
            case R.id.menu_recv_call:
                mSubTitleRes = R.string.recv_calls;
                menuSelected = 1;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllCallLogs(1);
                break;

            case R.id.menu_dial_call:
                menuSelected = 2;
                mSubTitleRes = R.string.dail_calls;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllCallLogs(2);
                break;

            case R.id.menu_miss_call:
                mSubTitleRes = R.string.miss_calls;
                menuSelected = 3;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllCallLogs(3);
                break;
            case R.id.menu_recj_call:
                menuSelected = 4;
                mSubTitleRes = R.string.recj_calls;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllCallLogs(4);
                break;

            case R.id.seacrh_calls:
                mListener.hideAppbar();
                mIsListSelected = true;
                mCustomSearch.display();
                isSearchBarShowing = true;

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads calllogtb newest first on a new thread, filtered by callType: 1 received, 2 dialled, 3
     * or 4 missed, 5 or 6 rejected, 200 for case 5, 100 for case 6, and no filter for 0 or any
     * other value. Only the first (newest) row per number, by PhoneNumberUtils.compare, is kept.
     * The result is always set, with a partial list after an exception, so the listeners always
     * run.
     */
    Task<List<CallLogData>> loadCallLogs(final String querry, final int callType) {
        final TaskCompletionSource<List<CallLogData>> completionSource = new TaskCompletionSource<List<CallLogData>>();
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                List<CallLogData> logs = new ArrayList<CallLogData>();
                try {
                    mState = STATE_START;
                    DBProvider dbProvider = new DBProvider(getActivity());
                    if (dbProvider != null && !dbProvider.IsDbOpened()) {
                        dbProvider.open();
                    }
                    String selection = null;
                    switch (callType) {
                        case 0:
                            break;
                        case 1: {
                            selection = "log_calltype = 1";
                        }
                        break;
                        case 2: {
                            selection = "log_calltype = 2";
                        }
                        break;
                        case 3: {
                            selection = "(log_calltype = 3 OR log_calltype = 4)";
                        }
                        break;
                        case 4: {
                            selection = "(log_calltype = 5 OR log_calltype = 6)";
                        }
                        break;
                        case 5:
                            selection = "log_calltype = 200";
                            break;
                        case 6:
                            selection = "log_calltype = 100";
                            break;

                    }
                    Cursor cursor = dbProvider.fetchAllBySortWithOrder("calllogtb", selection, null, "log_date DESC");
                    // A fresh list is filled here; the callers' listeners put it in
                    // mUpdatedCallLogList on the main thread.
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameColId = cursor.getColumnIndex("log_name");
                        int assocColId = cursor.getColumnIndex("log_association");
                        int numberColId = cursor.getColumnIndex("log_number");
                        int photoColId = cursor.getColumnIndex("log_photo");
                        int dateColId = cursor.getColumnIndex("log_date");
                        int logtypeColId = cursor.getColumnIndex("log_calltype");
                        int simslotColId = cursor.getColumnIndex("log_simslot");
                        do {
                            String number = cursor.getString(numberColId);
                            boolean add = true;
                            int size = logs != null ? logs.size() : 0;
                            if (size > 0) {
                                // Scans the kept entries from last to first. Each new row is
                                // compared with every kept number, so work grows with the square
                                // of the number of distinct numbers.
                                for (int i = size - 1; i >= 0; i--) {
                                    if (PhoneNumberUtils.compare(number, logs.get(i).getLog_number())) {
                                        add = false;
                                        break;
                                    }
                                }
                            }

                            if (add) {

                                String assocId = cursor.getString(assocColId);
                                String contName = cursor.getString(nameColId);
                                String photo = cursor.getString(photoColId);
                                String date = cursor.getString(dateColId);
                                String logtype = cursor.getString(logtypeColId);
                                String simslot = cursor.getString(simslotColId);
                                // Rows without an association id are left out. In a do-while,
                                // continue jumps to the moveToNext test, so the cursor still
                                // advances.
                                if (assocId == null) {
                                    continue;
                                }
                                CallLogData dataLog = new CallLogData();
                                dataLog.setLog_association(assocId);
                                dataLog.setLog_calltype(logtype);
                                dataLog.setLog_name(contName);
                                dataLog.setLog_number(number);
                                dataLog.setLog_photo(photo);
                                dataLog.setLog_date(date);
                                dataLog.setLog_simslot(simslot);
                                dataLog.setLog_read(1);
                                //creating list for adapter
                                logs.add(dataLog);

                            }

                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                    mState = STATE_IDLE;
                    if (dbProvider != null && dbProvider.IsDbOpened()) {
                        dbProvider.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mState = STATE_IDLE;
                completionSource.setResult(logs);
            }
        });
        task.start();

        return completionSource.getTask();
    }

    /**
     * For each entry in the full list, queries quicktb by number suffix or exact number and
     * collects the distinct group names into the entry's group list, or sets null when nothing
     * matches. The list is read from this worker thread while the main thread can replace its
     * contents. The task always completes with a null result, even after an exception.
     */
    Task<Void> loadNumberLogGroups() {
        final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<Void>();
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    DBProvider dbProvider = new DBProvider(getActivity());
                    if (dbProvider != null && !dbProvider.IsDbOpened()) {
                        dbProvider.open();
                    }
                    String number, name, selectionCriteria;
                    Cursor cursor = null;
                    for (CallLogData data : mUpdatedCallLogList) {
                        number = data.getLog_number();
                        if (number != null && number.startsWith("+")) {
                            number = number.substring(Math.min(3, number.length()));
                        } else if (number != null && number.startsWith("0")) {
                            number = number.substring(1);
                        }
                        name = data.getLog_name();
                        if (number != null && !number.isEmpty()) {
                            selectionCriteria = "qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + number) + " OR qcontact_number = " + DatabaseUtils.sqlEscapeString(data.getLog_number());
                        } else {
                            selectionCriteria = "qcontact_number = '" + data.getLog_number() + "'";
                        }
                        cursor = dbProvider.fetchAllBySort("quicktb", selectionCriteria, null, null);
                        if (cursor == null) {
                            data.setLog_group(null);
                        } else {
                            if (cursor.moveToFirst()) {
                                List<String> group = new ArrayList<String>();
                                int groupCollid = cursor.getColumnIndex("qcontact_group");
                                do {
                                    String groupName = cursor.getString(groupCollid);
                                    // The first group name is added without a null check. Later
                                    // names are added only when non-null and not already present;
                                    // for example, rows Family, Work, Family give [Family, Work].
                                    if (group.size() == 0) {
                                        group.add(groupName);
                                        continue;
                                    } else {
                                        if (groupName != null && !group.contains(groupName)) {
                                            group.add(groupName);
                                        }
                                        continue;
                                    }

                                } while (cursor.moveToNext());
                                if (group.size() > 0)
                                    data.setLog_group(group);
                                else
                                    data.setLog_group(null);
                            } else {
                                data.setLog_group(null);
                            }
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                    if (dbProvider != null && dbProvider.IsDbOpened()) {
                        dbProvider.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                completionSource.setResult(null);
            }
        });
        task.start();

        return completionSource.getTask();

    }

    /**
     * Input is ignored while a loader runs, because the full list is being reloaded. An empty
     * query restores the full list.
     */
    @Override
    public void submitQuerry(String querry) {
        if (mState == STATE_START) {
            return;
        }
        if (querry == null) {
            return;
        }
        // Matching is by substring on the number, or on the lowercased name. searchText is
        // lowercased the first time an entry has a name and stays that way for the rest of the
        // loop. A match is skipped when PhoneNumberUtils.compare finds the same number already in
        // the results.
        String searchText = StringHelper.validate(querry);
        if (searchText == null || TextUtils.isEmpty(searchText)) {
            if (mLogAdapter != null) {
                mLogAdapter.updateDataSet(mUpdatedCallLogList);
            }
            if (mUpdatedCallLogList != null && mUpdatedCallLogList.size() > 0) {
                mEmptyCallLogsView.setVisibility(View.GONE);
            } else {
                mEmptyCallLogsView.setVisibility(View.VISIBLE);
                mEmptyTextvw.setText(R.string.no_calls);
            }
            return;
        }
        mSearchCallLogList.clear();
        try{
            for (CallLogData data : mUpdatedCallLogList) {
                String number = data.getLog_number();
                String name = data.getLog_name();
                if (name != null) {
                    name = name.toLowerCase();
                    searchText = searchText.toLowerCase();
                }
                // Here check if contains the string number to seacrh in current list   then add to
                if ((number != null && number.contains(searchText)) ||
                        (name != null && name.contains(searchText))) {
                    // first check if there is no duplicates in current list
                    boolean add = true;
                    int size = mSearchCallLogList != null ? mSearchCallLogList.size() : 0;
                    for (int i = 0; i < size; i++) {
                        CallLogData match = mSearchCallLogList.get(i);
                        String matchNumber = match.getLog_number();
                        if (PhoneNumberUtils.compare(data.getLog_number(), matchNumber)) {
                            add = false;
                            break;
                        } else {
                            add = true;
                        }
                    }
                    if (add == true) {
                        mSearchCallLogList.add(data);
                    }

                }

            }
        }catch (ConcurrentModificationException e) {
            // The matches found so far are still shown.
            e.printStackTrace();
            }
        // The adapter now shows the results, and the click handlers read mSearchCallLogList while
        // the search bar is open and it has entries.
        mLogAdapter.updateDataSet(mSearchCallLogList);
        if (mSearchCallLogList.size() == 0) {
            mEmptyCallLogsView.setVisibility(View.VISIBLE);
            mEmptyTextvw.setText(R.string.no_calls_search);
        } else {
            mEmptyCallLogsView.setVisibility(View.GONE);
        }

    }

    @Override
    public void clearQuerry() {

    }

    @Override
    public void searchClosed() {
        if (isSelectionBarShowing) {
            if (isSearchBarShowing) {
                isSearchBarShowing = false;
            }
        } else {
            mListener.showAppbar();
            isSearchBarShowing = false;
            mIsListSelected = false;
        }
    }

    /**
     * Back closes one layer at a time. With both bars up, the first press closes only the search
     * bar and the second press closes selection mode. With only one bar up, that bar is closed.
     */
    public void onParentBackPressed() {
        if (isSelectionBarShowing) {
            if (isSearchBarShowing) {
                isSearchBarShowing = false;
                mCustomSearch.hide();
                return;
            }

        }
        if (isSelectionBarShowing) {
            onCloseSelectionBar();
        }
        if (isSearchBarShowing) {
            isSearchBarShowing = false;
            mCustomSearch.hide();
        }
    }

    /**
     * Assigned in initView. It holds the empty-state text: no calls, or no search matches.
     */
    private TextView mEmptyTextvw;

    // copies the phone's call log entries newer than the latest stored one into the app tables
    Task<Boolean> readCalllogMissed() {
        // mState is set before the work is queued, so search input is ignored from the moment the
        // import is requested, even while an earlier import is still running.
        mState = STATE_START;
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<Boolean>();
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri queryUri = Uri.parse("content://call_log/calls");
                    Cursor curLog;
                    DBProvider dbProvider = new DBProvider(getActivity());
                    if (dbProvider != null && !dbProvider.IsDbOpened()) {
                        dbProvider.open();
                    }

                    // The newest calllogtb date is the cut-off. An empty table leaves strLastDate
                    // null, so it becomes "0" and every phone call is imported. A newest row with
                    // a null date ends the import at once with false.
                    Cursor cursLstDate = dbProvider.fetchAllBySort("calllogtb", null, null, "log_date DESC");
                    if (cursLstDate == null || cursLstDate.getCount() == 0) {
                        if (cursLstDate != null && !cursLstDate.isClosed()) {
                            cursLstDate.close();
                        }
                    }
                    String strLastDate = null;
                    if (cursLstDate != null && cursLstDate.moveToFirst()) {
                        strLastDate = cursLstDate.getString(cursLstDate.getColumnIndex("log_date"));
                        cursLstDate.close();
                        if (strLastDate == null) {
                            mState = STATE_IDLE;
                            completionSource.setResult(false);
                            if (dbProvider != null && dbProvider.IsDbOpened()) {
                                dbProvider.close();
                            }
                            return;
                        }
                    }
                    if (strLastDate == null) {
                        strLastDate = "0";
                    }
                    // Only calls dated after the cut-off are read, newest first. No matching rows,
                    // or a null cursor, completes the task with false.
                    curLog = getActivity().getContentResolver().query(queryUri, null, android.provider.CallLog.Calls.DATE + " > ?", new String[]{strLastDate}, android.provider.CallLog.Calls.DATE + " DESC");
                    if (curLog == null || curLog.getCount() == 0) {
                        if (curLog != null)
                            curLog.close();
                        completionSource.setResult(false);
                        if (dbProvider != null && dbProvider.IsDbOpened()) {
                            dbProvider.close();
                        }
                        mState = STATE_IDLE;
                        return;
                    }
                    if (curLog.moveToFirst()) {
                        do {
                            try {
                                ContentValues values = new ContentValues();
                                ContentValues callvaues = new ContentValues();
                                // recents_number keeps the original number. The stripped copy is
                                // used only to find an existing recentstb row.
                                String number = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                                values.put("recents_number", number);
                                if (number != null && number.startsWith("+") && number.length() > 4) {
                                    number = number.substring(3);
                                } else if (number != null && number.startsWith("0") && number.length() > 4) {
                                    number = number.substring(1);
                                }
                                String selection;
                                Cursor cursor = null;
                                // An existing recentstb row is found by number suffix or exact
                                // number. An empty or null stripped number falls back to an exact
                                // match with a bound argument.
                                if (number != null && !number.isEmpty()) {
                                    selection = "recents_number LIKE " + DatabaseUtils.sqlEscapeString("%" + number) + " OR recents_number = " + DatabaseUtils.sqlEscapeString(curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                                    cursor = dbProvider.fetchall("recentstb", selection, null);
                                } else {
                                    selection = "recents_number = ?";
                                    cursor = dbProvider.fetchall("recentstb", selection, curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                                }

                                String strType = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                                String name = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));

                                // Besides returning a photo uri or null, getphotoOfContact sets
                                // mName, which fills in the name when the call log has no cached
                                // one.
                                String photoOfContact = getphotoOfContact(curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                                if (name == null)
                                    name = mName;
                                if (photoOfContact != null) {
                                    values.put("recents_photo", photoOfContact);
                                }
                                values.put("recents_name", name);

                                String duration = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.DURATION));
                                String date = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.DATE));
                                String geocodedLoc, dataUsage = null, simslot = null;
                                // Geocoded location, data usage and the phone account columns are
                                // read only on Lollipop and later. The phone account id is used
                                // for log_simslot, with the component name as the fallback.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    geocodedLoc = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.GEOCODED_LOCATION));
                                    if (geocodedLoc != null) {
                                        callvaues.put("log_loc", geocodedLoc);
                                    }
                                    dataUsage = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.DATA_USAGE));
                                    if (dataUsage != null) {
                                        callvaues.put("log_usage", dataUsage);
                                        values.put("recents_usage", dataUsage);
                                    }
                                    simslot = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.PHONE_ACCOUNT_ID));
                                    if (simslot == null) {
                                        simslot = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));
                                    }
                                    if (simslot != null) {
                                        callvaues.put("log_simslot", simslot);
                                    }
                                }
                                String assocId = curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls._ID));
                                callvaues.put("log_name", name);
                                callvaues.put("log_number", curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                                callvaues.put("log_calltype", strType);
                                callvaues.put("log_dur", duration);
                                callvaues.put("log_date", date);
                                callvaues.put("log_association", assocId);
                                if (photoOfContact != null) {
                                    callvaues.put("log_photo", photoOfContact);
                                }
                                // Every imported call gets its own calllogtb row, whether or not a
                                // recentstb row already exists for the number.
                                dbProvider.insert("calllogtb", callvaues);
                                int missCall = 0;
                                int ougoCall = 0;
                                int incomCall = 0;
                                int rejectCall = 0;
                                long inMins = 0;
                                long outMins = 0;
                                long duratn = 0;
                                int foundType = 0;
                                // A missing or non-numeric duration counts as 0 seconds.
                                try {
                                    duratn = Long.parseLong(duration);
                                } catch (Exception e) {
                                }
                                // Type "3" or "4" counts as missed, "2" as outgoing, "1" as
                                // incoming, and "5" or "6" as rejected. foundType is 1 for any
                                // non-null type, including one outside these values.
                                if (strType != null) {
                                    if (strType.equals("3") || strType.equals("4")) {
                                        missCall = 1;
                                    } else if (strType.equals("2")) {
                                        ougoCall = 1;
                                        outMins = duratn;
                                    } else if (strType.equals("1")) {
                                        incomCall = 1;
                                        inMins = duratn;
                                    } else if (strType.equals("5") || strType.equals("6")) {
                                        rejectCall = 1;
                                    }

                                    foundType = 1;
                                }
                                // A number not yet in recentstb gets a new row. Its counts come
                                // from this call alone, and its first and latest call dates are
                                // both this call's date.
                                if (cursor == null || cursor.getCount() == 0) {
                                    values.put("recents_mcall", missCall);
                                    values.put("recents_outcall", ougoCall);
                                    values.put("recents_rcall", rejectCall);
                                    values.put("recents_incall", incomCall);
                                    values.put("recents_inmins", "" + inMins);
                                    values.put("recents_omins", "" + outMins);
                                    values.put("recents_count", foundType);
                                    values.put("recents_frqcount", foundType);
                                    values.put("recents_insms", 0);
                                    values.put("recents_outsms", 0);
                                    values.put("recents_latcall", date);
                                    values.put("recents_longcall", duratn);
                                    values.put("recents_istcall", date);
                                    dbProvider.insert("recentstb", values);
                                } else {
                                    // Adds this call to the stored totals. For example, stored
                                    // recents_outcall 4 and recents_omins "120", plus a new
                                    // 30-second outgoing call, give 5 and "150".
                                    String durat;
                                    String selCurDate, strLongLog;
                                    int updattable = 0;
                                    // value read from the stored row, reused for the longest call check
                                    long storedValue = 0;
                                    if (cursor.moveToFirst()) {
                                        if (missCall == 1) {
                                            values.put("recents_mcall", missCall + cursor.getInt(cursor.getColumnIndexOrThrow("recents_mcall")));
                                            updattable = 1;
                                        }
                                        if (rejectCall == 1) {
                                            values.put("recents_rcall", rejectCall + cursor.getInt(cursor.getColumnIndexOrThrow("recents_rcall")));
                                            updattable = 1;
                                        }
                                        if (ougoCall == 1) {
                                            int actualCall = cursor.getInt(cursor.getColumnIndexOrThrow("recents_outcall"));
                                            durat = cursor.getString(cursor.getColumnIndexOrThrow("recents_omins"));
                                            try {
                                                storedValue = (Long.parseLong(durat));
                                            } catch (Exception e) {
                                            }
                                            outMins = outMins + storedValue;
                                            actualCall = actualCall + ougoCall;
                                            values.put("recents_outcall", actualCall);
                                            values.put("recents_omins", "" + outMins);
                                            updattable = 1;

                                        }
                                        if (incomCall == 1) {
                                            int actualCall = cursor.getInt(cursor.getColumnIndexOrThrow("recents_incall"));
                                            durat = cursor.getString(cursor.getColumnIndexOrThrow("recents_inmins"));
                                            try {
                                                storedValue = (Long.parseLong(durat));
                                            } catch (Exception e) {

                                            }
                                            inMins = inMins + storedValue;
                                            actualCall = actualCall + incomCall;
                                            values.put("recents_incall", actualCall);
                                            values.put("recents_inmins", "" + inMins);
                                            updattable = 1;

                                        }

                                        strLongLog = cursor.getString(cursor.getColumnIndexOrThrow("recents_longcall"));
                                        try {
                                            storedValue = Long.parseLong(strLongLog);
                                        } catch (Exception e) {

                                        }
                                        // recents_longcall holds the longest single call duration
                                        // seen for this number.
                                        if (duratn > storedValue) {
                                            values.put("recents_longcall", "" + duratn);
                                            updattable = 1;

                                        }
                                        // A stored or new date that is not a number throws here.
                                        // The catch below then closes everything and ends the
                                        // whole import with false.
                                        selCurDate = cursor.getString(cursor.getColumnIndexOrThrow("recents_istcall"));
                                        long callDate = Long.parseLong(date);
                                        long selDate = Long.parseLong(selCurDate);
                                        if (callDate < selDate) {
                                            values.put("recents_istcall", "" + callDate);
                                            updattable = 1;
                                        }
                                        // recents_latcall keeps the largest date, the latest call.
                                        if (callDate > Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("recents_latcall")))) {
                                            values.put("recents_latcall", date);
                                        }

                                        // Both counters are raised only when some other total
                                        // changed. A call that only moves recents_latcall does not
                                        // write the row by itself.
                                        if (updattable == 1) {
                                            int callCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_count"));
                                            int freqCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_frqcount"));
                                            callCount++;
                                            freqCount++;
                                            values.put("recents_count", callCount);
                                            values.put("recents_frqcount", freqCount);
                                        }
                                        if (updattable == 1) {
                                            // The same selection that found the row picks the rows
                                            // to update. The number is bound as an argument only
                                            // in the exact-match case.
                                            dbProvider.updateTable("recentstb", selection, values, number != null && !number.isEmpty()
                                                    ? null : curLog.getString(curLog.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                                        }
                                    }
                                }
                                if (cursor != null)
                                    cursor.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                                curLog.close();
                                if (dbProvider != null && dbProvider.IsDbOpened()) {
                                    dbProvider.close();
                                }
                                mState = STATE_IDLE;
                                completionSource.setResult(false);
                                return;
                            }

                            // The loop ends only when the cursor runs out, and the task then
                            // completes with true.
                            if (!curLog.moveToNext()) {
                                curLog.close();
                                break;
                            }
                        } while (true);
                        completionSource.setResult(true);
                    } else {
                        completionSource.setResult(false);
                    }
                    if (dbProvider != null && dbProvider.IsDbOpened()) {
                        dbProvider.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    completionSource.setResult(false);
                }
                mState = STATE_IDLE;
            }

        });
        // QuickDail imports on resume too: one import at a time, so no call is copied twice.
        AsyncTask.SERIAL_EXECUTOR.execute(task);
        return completionSource.getTask();
    }

    // returns the photo uri of the contact saved with this number and keeps its name in mName
    private String getphotoOfContact(String phoneno) {
        // mName is reset first, so a failed or empty lookup leaves it null for the caller.
        String photoStr = null;
        mName = null;
        if(!CallHelper.isValidPhoneNumber(phoneno)){
            return null;
        }
        // lookupId starts equal to contId. If the lookup cursor is null, contactId keeps that
        // value and both photo lookups below are skipped. A cursor with no rows leaves mName null
        // and returns at once. When several rows match, the last row's id and name are kept.
        String lookupId = "-1111111111";
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneno));
        if (lookupUri == null)
            return null;
        Cursor cursor = getActivity().getContentResolver().query(lookupUri, new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                lookupId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                mName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
            if (mName == null)
                return null;

        }
        long contactId;
        contactId = Long.parseLong(lookupId);
        boolean bPhotoSet = false;
        long contId = -1111111111;
        Uri uri = null;
        if (contactId != contId) {
            // First tries to open the full-size display photo. If it opens, uri stays the
            // display-photo uri that is returned.
            if (!bPhotoSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    uri = ContactsContract.Contacts.CONTENT_URI;
                    uri = ContentUris.withAppendedId(uri, contactId);
                    uri = Uri.withAppendedPath(uri,
                            ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                    AssetFileDescriptor fd = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                    InputStream photoDataStream = fd.createInputStream();
                    if (photoDataStream != null) {
                        photoDataStream.close();
                        bPhotoSet = true;
                    }
                    fd.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Otherwise checks the thumbnail blob in the contact's photo directory; uri is then
            // that directory's uri. Before Ice Cream Sandwich, it checks whether the contact's
            // photo stream can be opened instead.
            if (!bPhotoSet) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Cursor cur = null;
                    try {
                        Uri baseUri = ContactsContract.Contacts.CONTENT_URI;
                        uri = ContentUris.withAppendedId(baseUri, contactId);
                        uri = Uri.withAppendedPath(uri,
                                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        String[] projection = new String[]{ContactsContract.Contacts.Photo.PHOTO};

                        cur = getActivity().getContentResolver().query(uri, projection,
                                null, null, null);

                        if (cur != null) {
                            if (cur.moveToFirst() && cur.getBlob(0) != null) {
                                bPhotoSet = true;
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        bPhotoSet = false;
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                } else {
                    Cursor cursorPhoto = null;
                    try {
                        cursorPhoto = getActivity().getContentResolver().query(lookupUri,new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
                        if (cursorPhoto != null) {
                            if (cursorPhoto.moveToFirst()) {
                                // Phone._ID and PhoneLookup._ID are both the "_id" column, so this
                                // reads the contact id projected in the lookup above.
                                contactId = cursorPhoto.getLong(cursorPhoto.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                                uri = ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI,contactId);

                                if (uri != null) {
                                    InputStream photoStream = null;
                                    try {
                                        photoStream = ContactsContract.Contacts
                                                .openContactPhotoInputStream(getActivity()
                                                        .getContentResolver(),
                                                        uri);
                                        if (photoStream != null) {
                                            photoStream.close();
                                            bPhotoSet = true;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bPhotoSet = false;
                    } finally {
                        if (cursorPhoto != null) {
                            cursorPhoto.close();
                        }
                    }
                }
            }
        }
        // uri is rebuilt by each attempt and no later attempt runs once a photo is found, so the
        // string returned belongs to the source that succeeded. With no photo, the result is null.
        if (bPhotoSet) {
            if (uri != null) {
                photoStr = uri.toString();
            }
            return photoStr;
        }
        return null;
    }
}
