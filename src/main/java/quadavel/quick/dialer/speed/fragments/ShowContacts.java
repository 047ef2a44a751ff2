/*
 * Lists the contacts cached in a local database table in a RecyclerView. From here the user can
 * search them, open one, add a new one through the system contacts app, or rebuild the cache from
 * the system contacts provider. ContactAsync copies provider contacts into the table as one row
 * per distinct phone number, then posts CHANGE_SEARCHDATA so the handler starts CreateContactInfo,
 * which reads the table back into SimpleContactData rows with alphabet headers. CreateContactInfo
 * hands its rows to mCallerContacts on the main thread and posts UPDATE_UI_CONTACT, whose handler
 * refreshes the list or empty state and the options menu. The search text and a static load state
 * are shared between the fragment and these tasks, and the host activity must implement
 * AppBarInterface so the fragment can hide and show its app bar.
 */
package quadavel.quick.dialer.speed.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.activities.SingleContactActivity;
import quadavel.quick.dialer.speed.adapters.ContactDataAdapter;
import quadavel.quick.dialer.speed.customviews.SearchView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.StringHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.interfaces.AppBarInterface;
import quadavel.quick.dialer.speed.interfaces.SearchInterface;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.CallerContactData;
import quadavel.quick.dialer.speed.models.SimpleContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the search view's listener through SearchInterface and as the adapter's click listener
 * through onGenericListener; both registrations happen on views this fragment sets up.
 */
public class ShowContacts extends Fragment implements SearchInterface,
        onGenericListener {
    /**
     * Application context taken in onCreateView; CreateContactInfo opens the database with it and
     * ContactAsync reads a string resource from it.
     */
    public Context mContext;
    private RecyclerView mContactrecyView;
    private ContactDataAdapter mContactAdapter;
    /**
     * Rows currently on screen, replaced wholesale by each successful CreateContactInfo run.
     * onItemClicked indexes it by adapter position, so it must match what the adapter was last
     * given. During a search it holds the search result.
     */
    private List<Object> mCallerContacts = null;
    private LinearLayout mEmptylay;
    private DBProvider mDbConnection;
    /**
     * True from opening the search through the menu until searchClosed; while true, flings no
     * longer hide or show the app bar.
     */
    private boolean mIsListSelected = false;
    /**
     * Set only after a contact is added; the update that follows the reload consumes it and tells
     * the host the data changed.
     */
    private boolean mRefreshData = false;
    private View mContactsView = null;
    /**
     * Static, so one value is shared by every instance of this fragment and every
     * CreateContactInfo task; the check-and-set at the start of a read happens under the
     * ShowContacts.class lock.
     */
    private static int mState = 500;// changed by CreateContactInfo while it loads
    private SearchView mCustomSearch;
    private FragmentActivity mActivity;
    private TextView mEmptyTextvw;
    /**
     * Search text of the most recently constructed CreateContactInfo, null for a full load; it
     * decides whether the progress dialog shows and which empty message appears.
     */
    private String mSearch;
    /**
     * Kept apart from mIsListSelected so onParentBackPressed knows whether back should close the
     * search bar.
     */
    private boolean isSearchBarShowing;
    private AppBarInterface mListener;
    /**
     * Posted by CreateContactInfo after it has replaced the list.
     */
    private static final int UPDATE_UI_CONTACT = 2001;
    /**
     * Posted by ContactAsync when it finishes, whether or not it succeeded, to reload the list
     * from the table.
     */
    private static final int CHANGE_SEARCHDATA = 2111;
    /**
     * Request code matched in onActivityResult for the system add-contact screen.
     */
    private static final int ADD_CONTACT = 20002;
    /**
     * Values of the static mState: STATE_IDLE while no table read runs, STATE_START while one
     * does.
     */
    private static final int STATE_IDLE = 500;
    private static final int STATE_START = 600;

    /**
     * Called by the search view with the typed text. A new CreateContactInfo filters the table by
     * it, but only when StringHelper.validate returns non-null; otherwise the current list stays
     * as it is.
     */
    @Override
    public void submitQuerry(String querry) {

        if (querry != null && StringHelper.validate(querry) != null)

            new CreateContactInfo(mActivity, querry).execute();
    }

    /**
     * Undoes what opening the search did: shows the app bar, leaves selection mode and redisplays
     * mCallerContacts without reloading it, so it shows the rows of the last load, which may be a
     * search result. An empty list gets the plain no-contacts message, not the search variant.
     */
    @Override
    public void searchClosed() {
        isSearchBarShowing = false;

        if (mListener != null)
            mListener.showAppbar();

        mIsListSelected = false;
        if (mCallerContacts != null && mCallerContacts.size() != 0) {
            mContactrecyView.setVisibility(View.VISIBLE);
            mEmptylay.setVisibility(View.GONE);
        } else {
            mContactrecyView.setVisibility(View.GONE);
            mEmptylay.setVisibility(View.VISIBLE);
            mEmptyTextvw.setText(R.string.no_contact_saved);
        }
    }

    /**
     * Lets the host ask whether the search is open, since mIsListSelected stays true from opening
     * it through the menu until searchClosed.
     */
    public boolean getSelectionmode() {
        return mIsListSelected;
    }

    /**
     * Left empty, so clearing the query neither reloads nor changes the list.
     */
    @Override
    public void clearQuerry() {
    }

    /**
     * Builds the list and search view and starts the first full load. setRetainInstance keeps this
     * fragment object across activity recreation, but the view, the view fields and
     * mCallerContacts are rebuilt here each time and a new load starts.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setRetainInstance(true);
        mContactsView = inflater
                .inflate(R.layout.contacts_mainview, container, false);
        // Database and resource access use the application context; the dialogs in the tasks are
        // built on the activity passed to them.
        mContext = getActivity().getApplicationContext();
        mActivity = getActivity();
        // A fresh list each time the view is built; the load started below fills it.
        mCallerContacts = new ArrayList<>();
        mContactrecyView = (RecyclerView) mContactsView
                .findViewById(R.id.contact_recyclerview);
        mEmptyTextvw = (TextView) mContactsView.findViewById(R.id.emptytext);
        LinearLayoutManager recyLayout = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyLayout.setSmoothScrollbarEnabled(true);
        mContactrecyView.setLayoutManager(recyLayout);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayouts on updates.
        mContactrecyView.setHasFixedSize(true);
        mContactAdapter = new ContactDataAdapter();
        mContactrecyView.setAdapter(mContactAdapter);
        // Taps on rows come back through onItemClicked with the adapter position.
        mContactAdapter.setListener(this);
        // Hides the app bar on a fast fling one way and shows it on a fast fling back, but only if
        // this listener hid it. Example: velocityY 2000 hides it and sets hiddenByFling; a later
        // -1800 shows it and clears the flag; another -1800 then does nothing. Speeds from -1500
        // to 1500 change nothing.
        mContactrecyView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            // Remembers whether a fling hid the bar, so a fling back never shows a bar that
            // something else hid.
            boolean hiddenByFling = false;

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Based on velocity direction

                if (!mIsListSelected) {
                    if (velocityY > 1500) {
                        hiddenByFling = true;

                        if (mListener != null)
                            mListener.hideAppbar();                    }
                    else if (velocityY < -1500) {
                        if (hiddenByFling) {
                            hiddenByFling = false;

                            if (mListener != null)
                                mListener.showAppbar();
                        }
                    }
                }
                // Returning false lets RecyclerView still perform its own fling scroll; this
                // listener only watches the velocity.
                return false;
            }
        });
        mEmptylay = (LinearLayout) mContactsView.findViewById(R.id.empty_lay);
        mCustomSearch = (SearchView) mContactsView
                .findViewById(R.id.custom_contact_search);
        mCustomSearch.setHintText(getString(R.string.search_contacts));
        // First full load; the null search makes it show the progress dialog. This uses execute(),
        // unlike the thread-pool runs elsewhere; in either case a second read that starts while
        // one holds STATE_START returns false without reading.
        new CreateContactInfo(mActivity, null).execute();
        return mContactsView;
    }

    /**
     * Fails fast when the host does not implement AppBarInterface, so later calls on mListener
     * only need a null check for the time after onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppBarInterface)
            mListener = (AppBarInterface) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement AppBarInterface");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so app-bar calls after detaching are skipped by the null checks; a pending
        // mRefreshData then stays set.
        mListener = null;
    }

    /**
     * Long presses do nothing in this list.
     */
    @Override
    public void onItemLongPressed(int pos) {
    }

    /**
     * Opens the tapped contact's detail screen, passing its contact_association, which
     * ContactAsync filled with the provider's contact _ID, as the contact_id extra. Only
     * SimpleContactData rows react. Any exception, such as a position outside mCallerContacts, is
     * printed and the tap is ignored.
     */
    @Override
    public void onItemClicked(int pos) {

        try {
            Object contactUnitData = mCallerContacts.get(pos);
            if (contactUnitData != null
                    && contactUnitData instanceof SimpleContactData) {
                String contactid = ((SimpleContactData) contactUnitData)
                        .getContact_association();
                Intent contactIntent = new Intent(mActivity, SingleContactActivity.class);
                contactIntent.putExtra("contact_id", contactid);
                startActivity(contactIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the three contacts menu actions, then always returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.add_contacts:
            try {
                // Opens the system contact editor for a new contact. The extra asks it to close
                // after saving, so the result reaches onActivityResult with ADD_CONTACT.
                Intent addContactIntent = new Intent(
                        ContactsContract.Intents.Insert.ACTION);
                addContactIntent
                        .setType(ContactsContract.Contacts.CONTENT_TYPE);
                addContactIntent
                        .putExtra("finishActivityOnSaveCompleted", true);
                startActivityForResult(addContactIntent, ADD_CONTACT);
            } catch (ActivityNotFoundException e) {
                // Without an app that handles the insert action, only a toast is shown.
                Toast.makeText(getActivity(), R.string.contact_app_notfound,
                        Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.refresh_contacts:

            // A rebuild deletes and rewrites the whole table, so the user confirms it first;
            // cancel does nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.update);
            builder.setMessage(R.string.sync_contacts);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a
                            // shared thread, so the thread pool lets the rebuild run alongside
                            // other tasks; older versions use execute.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                new ContactAsync(getActivity())
                                        .executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                new ContactAsync(getActivity()).execute();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // do nothing
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            ThemeHelper.applyThemeonDialog(dialog,
                    ThemeHelper.sBackgroundViewColor);
            break;
        // Opening the search: this fragment becomes the search view's listener, the app bar hides,
        // and selection mode stops flings from toggling the bar until searchClosed.
        case R.id.seacrh_contacts:
            mCustomSearch.setListner(this);

            if (mListener != null)
                mListener.hideAppbar();

            mIsListSelected = true;
            mCustomSearch.display();
            isSearchBarShowing = true;
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the current ThemeHelper.sBackgroundColor on every resume, and brings the keyboard back
     * if the search bar is still visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        mContactsView.findViewById(R.id.contacts_top_layout)
                .setBackgroundResource(ThemeHelper.sBackgroundColor);

        if (mCustomSearch.getVisibility() == View.VISIBLE)
            mCustomSearch.showkeyboard();
    }

    /**
     * After a contact is saved, rebuilds the cache from the provider. The chain runs ContactAsync,
     * then CHANGE_SEARCHDATA, then a full CreateContactInfo, then UPDATE_UI_CONTACT, where
     * mRefreshData makes the handler notify the host once. A cancelled editor or another request
     * code changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (ADD_CONTACT == requestCode && resultCode == Activity.RESULT_OK) {
            mRefreshData = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ContactAsync(getActivity()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new ContactAsync(getActivity()).execute();
        }
    }

    /**
     * Hides the keyboard while the search bar is visible, before the fragment pauses.
     */
    @Override
    public void onPause() {

        if (mCustomSearch.getVisibility() == View.VISIBLE)
            mCustomSearch.hidekeyboard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Search is offered only when the list has rows. Each UPDATE_UI_CONTACT calls
     * supportInvalidateOptionsMenu, which reruns this, so the item follows the latest load and is
     * hidden after a search with no results.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.contacts_menu, menu);

        if (mCallerContacts != null && mCallerContacts.size() > 0)
            menu.findItem(R.id.seacrh_contacts).setVisible(true);
        else
            menu.findItem(R.id.seacrh_contacts).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called by the host on back; it only closes the search bar when it is showing and otherwise
     * does nothing.
     */
    public void onParentBackPressed() {
        if (isSearchBarShowing)
            mCustomSearch.hide();
    }

    /**
     * With rows, shows the list and hands mCallerContacts to the adapter. When empty, it hides the
     * list without updating the adapter and picks the message by mSearch: null means a full load
     * found no contacts, non-null means the search matched none.
     */
    private void showContactView() {

        if (mCallerContacts != null && mCallerContacts.size() > 0) {
             mContactrecyView.setVisibility(View.VISIBLE);
               mEmptylay.setVisibility(View.GONE);
            mContactAdapter.updateDataSet(mCallerContacts);

        } else {
           mContactrecyView.setVisibility(View.GONE);
           mEmptylay.setVisibility(View.VISIBLE);

            if (mSearch == null)
                mEmptyTextvw.setText(R.string.no_contact_saved);
            else
                mEmptyTextvw.setText(R.string.no_contact_saved_seacrh);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment; its messages come from onPostExecute of the two tasks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case UPDATE_UI_CONTACT:
                showContactView();

                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();

                // mRefreshData is cleared only while a listener is attached, so a refresh that
                // finishes while detached is reported on a later update.
                if (mRefreshData) {

                    if (mListener != null) {
                        mRefreshData = false;
                        mListener.onSearchDataChanged();
                    }
                }
                break;
            case CHANGE_SEARCHDATA:

                // A finished rebuild reloads the full table with a null search, which also resets
                // mSearch through the task's constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new CreateContactInfo(mActivity, null)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new CreateContactInfo(mActivity, null).execute();

                break;
            }
        }
    };

    /**
     * Reads the cached table, optionally filtered by name, into SimpleContactData rows and hands
     * them to the fragment. Only one read runs at a time across all instances: a task that starts
     * while another holds STATE_START returns false and changes nothing. The search text comes
     * through the constructor.
     */
    public class CreateContactInfo extends
            AsyncTask<String, Integer, Boolean> {
        private ProgressDialog dialog;
        private Activity activity;
        private Context context;
        /**
         * Filled on the background thread; the list shown on screen is changed only later, on the
         * main thread.
         */
        private List<Object> contacts = new ArrayList<>();

        /**
         * Writes the search text into the fragment's mSearch at construction, so creating a task
         * already changes which empty message and whether a dialog the fragment uses. The dialog
         * is built on the activity, as a ProgressDialog needs a window.
         */
        public CreateContactInfo(Activity activity, String search) {
            mSearch = search;
            this.activity = activity;
            this.context = this.activity;
            dialog = new ProgressDialog(context);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                        KeyEvent arg2) {
                    boolean ret = false;

                    // Back is swallowed while any read holds STATE_START and passed on once mState
                    // is STATE_IDLE; other keys are never consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && mState == STATE_IDLE)
                        ret = false;
                    else if (keyCode == KeyEvent.KEYCODE_BACK
                            && mState != STATE_IDLE)
                        ret = true;
                    return ret;
                }
            });
        }

        /**
         * Only a full load shows the non-cancelable progress dialog; searches run without one. A
         * BadTokenException from showing on a window that is no longer valid is printed, and the
         * load still runs.
         */
        @Override
        protected void onPreExecute() {

            try {
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                if (mSearch == null) {
                    dialog.show();
                    ThemeHelper.applyThemeonProgressDialog(dialog);
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        /**
         * Dismisses the dialog unless the activity is finishing. Then, only on success, it
         * replaces mCallerContacts with this run's rows and posts UPDATE_UI_CONTACT. A false
         * result, from a blocked start or an error, leaves the list and screen unchanged.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (!activity.isFinishing()) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            } catch (final Exception e) {
                // Handle or log or ignore
            }

            // success is unboxed here; doInBackground returns only true or false, never null.
            if (success) {
                mCallerContacts.clear();
                mCallerContacts.addAll(contacts);
                mHandler.sendEmptyMessage(UPDATE_UI_CONTACT);
            }
        }

        /**
         * Claims the shared load state, queries the table, builds one row per result with its
         * header letter and reports progress for full loads. Each exit after the claim sets mState
         * back to STATE_IDLE. An empty result still counts as success and empties the list.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            // The check and the set happen under one lock, so two tasks that start together cannot
            // both find the state free.
            synchronized (ShowContacts.class) {
                if (mState == STATE_START)
                    return false;
                else
                    mState = STATE_START;
            }

            Cursor cursor = null;
            try {
                // The rows go to this task's own list; onPostExecute puts them in mCallerContacts.
                mDbConnection = new DBProvider(mContext);

                // mDbConnection was just constructed, so the test passes; the database is opened
                // only if it is not open already.
                if (mDbConnection != null) {

                    if (!mDbConnection.IsDbOpened())
                        mDbConnection.open();
                }

                // An empty search string counts as no filter here, but mSearch is non-null, so no
                // dialog shows and an empty result gets the search message.
                if (mSearch != null && mSearch.length() >= 1) {
                    // quotes are doubled so the search text stays inside the SQL literal
                    String condition = " WHERE contact_name LIKE '%" + mSearch.replace("'", "''")
                            + "%' ";
                    // DISTINCT over these three columns collapses rows that differ only in other
                    // columns, such as ContactAsync's one row per phone number, into one line per
                    // contact, sorted by name.
                    String genQuerry = "SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactstb"
                            + condition + " ORDER BY contact_name ASC";

                    cursor = mDbConnection.selectDISContact(genQuerry);
                } else {
                    cursor = mDbConnection
                            .selectDISContact("SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactstb "
                                    + "ORDER BY contact_name ASC");
                }

                if (cursor != null && cursor.getCount() != 0) {

                    final int totalSize = cursor.getCount();
                    int loaded = 0;

                    // Progress is tracked only for full loads, where the dialog is shown; its max
                    // is the row count.
                    if (mSearch == null)
                        dialog.setMax(totalSize);

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // Starts empty, so the first row with a non-empty initial always gets a
                        // header.
                        String lastInitial = "";

                        do {
                            SimpleContactData singleInfo = new SimpleContactData();
                            String name = cursor
                                    .getString(cursor
                                            .getColumnIndex("contact_name"));
                            String contactid = cursor
                                    .getString(cursor
                                            .getColumnIndex("contact_association"));
                            String photo = cursor
                                    .getString(cursor
                                            .getColumnIndex("contact_photo"));

                            singleInfo.setContact_name(name);
                            singleInfo.setContact_association(contactid);
                            singleInfo.setContact_photo(photo);

                            // Gives the alphabet header: only the first row of each initial gets
                            // it, compared without case. Names "anna", "Bob", "bill" get headers
                            // "a", "B", "". An empty or null name has no initial and no header.
                            String initial = name != null && name.length() > 0 ? name.substring(0, 1) : "";
                            singleInfo.setContact_initial(initial);
                            if (!initial.equalsIgnoreCase(lastInitial)) {
                                singleInfo.setCataAlpha(initial);
                                lastInitial = initial;
                            } else
                                singleInfo.setCataAlpha("");

                            contacts.add(singleInfo);

                            loaded++;

                            // The value equals loaded up to float rounding: with totalSize 200 and
                            // 50 rows read it is 0.25 * 200 = 50, against the max set above.
                            if (mSearch == null)
                                publishProgress((int) (loaded / (float) totalSize * totalSize));

                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    if (mDbConnection != null) {

                        if (mDbConnection.IsDbOpened())
                            mDbConnection.close();
                    }
                    // Freed before returning so the next read can start; the empty and error
                    // branches do the same.
                    mState = STATE_IDLE;
                    return true;
                } else{
                    // No rows still counts as success, so onPostExecute empties the list and the
                    // empty message shows.
                    if (cursor != null)
                        cursor.close();
                    if (mDbConnection.IsDbOpened())
                        mDbConnection.close();
                    mState = STATE_IDLE;
                    return true;}

            } catch (Exception e) {
                // Any failure frees the state and the database and returns false, which keeps the
                // previous list on screen.
                e.printStackTrace();
                if (cursor != null)
                    cursor.close();
                if (mDbConnection != null && mDbConnection.IsDbOpened())
                    mDbConnection.close();
                mState = STATE_IDLE;
                return false;
            }
        }

        /**
         * Runs on the main thread. Only full loads move the bar, and any exception here is
         * ignored.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            try {
                super.onProgressUpdate(values);
                if (mSearch == null) {
                    dialog.setTitle(R.string.analyze);
                    dialog.setProgress(values[0]);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Rebuilds the cached table from the system contacts provider. It deletes every row, then for
     * each contact collects its email and postal address and writes one CallerContactData per
     * distinct phone number, inserting in batches. It reports progress per contact and posts
     * CHANGE_SEARCHDATA whether it succeeds or fails, so the list reloads from the table.
     */
    public class ContactAsync extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog dialog;
        /**
         * Shadows the fragment's static mState. It only holds 0, LOADING_START or LOADING_DONE,
         * guards this task object alone and plays no part in CreateContactInfo's lock.
         */
        private int mState = 0;
        private int LOADING_START = 1;
        private int LOADING_DONE = 2;
        /**
         * Public status flags set in onPostExecute: loading ends either way, and
         * ERROR_CONTACTS_LOADING tells whether it failed.
         */
        public boolean IS_CONTACTS_LOADING = true;
        public boolean ERROR_CONTACTS_LOADING = false;
        private Activity activity;
        private Context context;
        /**
         * Shadows the fragment's list: it holds rows waiting for the next bulk insert, not rows on
         * screen.
         */
        private ArrayList<CallerContactData> mCallerContacts;
        private DBProvider mDbContactInsert;

        public ContactAsync(Activity activity) {
            this.activity = activity;
            this.context = this.activity;
            mCallerContacts = new ArrayList<CallerContactData>();
            mDbContactInsert = new DBProvider(context);
            this.activity = activity;
            this.context = this.activity;
            dialog = new ProgressDialog(context);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                        KeyEvent arg2) {
                    boolean ret = false;

                    // mState here is this task's own field, whose values never equal STATE_IDLE,
                    // so a back press is consumed for as long as this dialog shows.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && mState == STATE_IDLE)
                        ret = false;
                    else if (keyCode == KeyEvent.KEYCODE_BACK
                            && mState != STATE_IDLE)
                        ret = true;
                    return ret;
                }
            });
        }

        /**
         * Shows the progress dialog on the activity before work starts; the message comes from the
         * application context's resources.
         */
        @Override
        protected void onPreExecute() {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(mContext.getResources().getString(
                    R.string.update_contacts));
            dialog.show();
            ThemeHelper.applyThemeonProgressDialog(dialog);
            IS_CONTACTS_LOADING = true;
        }

        /**
         * The reload is posted even after a failure, because the delete at the start of the run
         * may already have emptied or partly rewritten the table.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (!activity.isFinishing()) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            } catch (final Exception e) {
                // Handle or log or ignore
            }

            if (success) {
                IS_CONTACTS_LOADING = false;
                ERROR_CONTACTS_LOADING = false;
            } else {
                IS_CONTACTS_LOADING = false;
                ERROR_CONTACTS_LOADING = true;
            }
            mHandler.sendEmptyMessage(CHANGE_SEARCHDATA);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs only if this object has not started already; otherwise it returns false at
            // once.
            if (mState != LOADING_START) {
                mState = LOADING_START;

                try {
                    int totalSize = 0;
                    int loaded = 0;

                    // Empties the whole table first, so rows of contacts removed from the provider
                    // disappear. If the provider then returns nothing, the table stays empty and
                    // the task returns false.
                    mDbContactInsert.deletefromTable(
                            "contactstb", null, null);
                    mCallerContacts.clear();

                    Cursor cursor = context
                            .getContentResolver()
                            .query(ContactsContract.Contacts.CONTENT_URI,
                                    null,
                                    null,
                                    null,
                                    ContactsContract.Contacts.DISPLAY_NAME
                                            + " ASC");
                    if (cursor != null && cursor.getCount() != 0) {
                        totalSize = cursor.getCount();
                        // The max is the contact count, and progress below advances once per
                        // contact, not once per phone number.
                        dialog.setMax(totalSize);

                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            mCallerContacts.clear();
                            do {
                                String id = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts._ID));
                                String name = cursor
                                        .getString(cursor
                                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String thumbnailUri = cursor
                                        .getString(cursor
                                                .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                                String contactPhotoUriString = cursor
                                        .getString(cursor
                                                .getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                // Looks up emails by contact id. The loop keeps only the last
                                // address that contains '@', stored with a fixed suffix appended,
                                // and leaves null when there is none.
                                Cursor emailCursor = context
                                        .getContentResolver()
                                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                                        + " = ?",
                                                new String[] { id }, null);
                                String email = null;
                                if (emailCursor != null && emailCursor.moveToFirst()) {
                                    do {
                                        String emailAddress = emailCursor
                                                .getString(emailCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                        if (emailAddress != null && emailAddress.length() > 0
                                                && emailAddress.contains("@")) {
                                            email = emailAddress + "1X12X123X";
                                        }
                                    } while (emailCursor.moveToNext());
                                    emailCursor.close();
                                }

                                // Closes the cursor on paths where the loop above did not, such as
                                // a cursor with no rows.
                                if (emailCursor != null && !emailCursor.isClosed())
                                    emailCursor.close();

                                // Postal rows come from the generic Data table, filtered by
                                // contact id and the structured postal MIME type.
                                String postalWhere = ContactsContract.Data.CONTACT_ID
                                        + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE
                                        + " = ?";
                                String[] postalWhereArgs = new String[] {
                                        id,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
                                Cursor postalCursor = context
                                        .getContentResolver()
                                        .query(ContactsContract.Data.CONTENT_URI,
                                                null, postalWhere, postalWhereArgs, null);
                                String address = "";

                                if (postalCursor != null && postalCursor.moveToFirst()) {
                                    String street = "";
                                    String poBox = "";
                                    String city = "";
                                    String state = "";
                                    String zip = "";
                                    String country = "";
                                    String postalType = "";

                                    // Each pass overwrites the fields, so only the last postal row
                                    // of a contact is used.
                                    do {
                                        poBox = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                                        street = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                        city = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                        state = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                        zip = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                        country = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                        // Type
                                        postalType = postalCursor
                                                .getString(postalCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                                    } while (postalCursor.moveToNext());

                                    postalCursor.close();
                                    // Joins street, then a space and the city, a newline and the
                                    // region, a space and the country, a dash and the zip,
                                    // skipping empty or null parts. Example: street S, city C,
                                    // region R, zip Z and no country give "S C\nR - Z"; with no
                                    // street the result starts with a space.
                                    if (street != null && street.length() > 0)
                                        address += street;
                                    if (city != null && city.length() > 0)
                                        address += " " + city;
                                    if (state != null && state.length() > 0)
                                        address += "\n" + state;
                                    if (country != null && country.length() > 0)
                                        address += " " + country;
                                    if (zip != null && zip.length() > 0)
                                        address += " - " + zip;
                                }
                                if (postalCursor != null && !postalCursor.isClosed())
                                    postalCursor.close();

                                // A contact without a phone number adds no row, so it never
                                // reaches the table.
                                String number = "0";
                                Cursor phoneCursor = null;
                                // HAS_PHONE_NUMBER is read as a string and parsed; a value that is
                                // not a number throws and ends the whole run in the catch below.
                                if ((Integer.parseInt(cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)) {
                                    // Raw numbers already written for this contact.
                                    // PhoneNumberUtils.compare treats formatting variants of one
                                    // number as equal, so the same number stored with and without
                                    // dashes gives a single row.
                                    List<String> seenNumbers = new ArrayList<String>();
                                    phoneCursor = context
                                            .getContentResolver()
                                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                    null,
                                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                            + " = ?",
                                                    new String[] { id }, null);
                                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                        do {
                                            CallerContactData contactRow = new CallerContactData();
                                            number = phoneCursor.getString(phoneCursor
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            boolean alreadySeen = false;
                                            if (seenNumbers != null) {

                                                int seenCount = seenNumbers.size();
                                                if (seenCount > 0) {
                                                    for (int i = 0; i < seenCount; i++)
                                                        if (PhoneNumberUtils
                                                                .compare(number,
                                                                        seenNumbers
                                                                                .get(i))) {
                                                            alreadySeen = true;
                                                            break;
                                                        }
                                                }
                                            }
                                            // continue in a do-while jumps to the moveToNext test,
                                            // so a duplicate is skipped without ending the loop.
                                            if (alreadySeen)
                                                continue;
                                            contactRow.setContact_name(name);
                                            // The number is recorded before dashes and spaces are
                                            // stripped, so later comparisons use the provider's
                                            // own text.
                                            seenNumbers.add(number);
                                            if (number != null) {
                                                // Removes dashes and whitespace, so "12-34 56"
                                                // becomes "123456"; other symbols, such as
                                                // parentheses or a plus sign, stay.
                                                number = number.replaceAll("-", "");
                                                if (number != null)
                                                    number = number.replaceAll("\\s", "");
                                            }
                                            contactRow.setContact_number(number);
                                            if (email != null)
                                                contactRow.setContact_email(email);
                                            else
                                                contactRow.setContact_email("");

                                            contactRow.setContact_association(id);

                                            if (address != null
                                                    && address.length() > 0)
                                                contactRow.setContact_addr(address);
                                            else
                                                contactRow.setContact_addr("");

                                            // The full photo URI is preferred, with the thumbnail
                                            // URI as fallback, which may itself be null.
                                            if (contactPhotoUriString != null)
                                                contactRow.setContact_photouri(contactPhotoUriString);
                                            else
                                                contactRow.setContact_photouri(thumbnailUri);

                                            String phoneType = phoneCursor
                                                    .getString(phoneCursor
                                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                            contactRow.setContact_type(phoneType);
                                            mCallerContacts.add(contactRow);
                                        } while (phoneCursor.moveToNext());
                                        seenNumbers.clear();
                                        phoneCursor.close();
                                    }
                                }

                                if (phoneCursor != null && !phoneCursor.isClosed())
                                    phoneCursor.close();
                                // Pending rows are flushed once more than 50 have built up after a
                                // whole contact, so a batch can exceed 50. With 3 numbers per
                                // contact the first flush comes after the 17th contact, with 51
                                // rows. The database is opened here for the first batch.
                                if (mCallerContacts.size() > 50) {

                                    if (!mDbContactInsert.IsDbOpened())
                                        mDbContactInsert.open();

                                    mDbContactInsert.blukInsert(mCallerContacts);
                                    mCallerContacts.clear();
                                }
                                loaded++;
                                // Same arithmetic as in CreateContactInfo: roughly loaded, against
                                // a max of totalSize.
                                publishProgress((int) (loaded / (float) totalSize * totalSize));

                            } while (cursor.moveToNext());
                            cursor.close();
                        }

                        // Writes whatever remains below the batch threshold, then closes the
                        // database.
                        if (mCallerContacts.size() > 0) {

                            if (!mDbContactInsert.IsDbOpened())
                                mDbContactInsert.open();

                            mDbContactInsert.blukInsert(mCallerContacts);
                            mCallerContacts.clear();
                        }

                        if (cursor != null && !cursor.isClosed())
                            cursor.close();

                        if (mDbContactInsert != null) {

                            if (mDbContactInsert.IsDbOpened())
                                mDbContactInsert.close();
                        }
                        mState = LOADING_DONE;
                        return true;
                    } else {
                        // An empty provider result returns false after the table has already been
                        // emptied.
                        if (cursor != null)
                            cursor.close();
                        return false;
                    }
                } catch (Exception e) {
                    // Any exception ends the run with false and sets LOADING_DONE.
                    e.printStackTrace();
                    mState = LOADING_DONE;
                    return false;
                }
            } else
                return false;
        }

        /**
         * Runs on the main thread and moves the bar to the number of contacts processed.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.setProgress(values[0]);

        }
    }

}
