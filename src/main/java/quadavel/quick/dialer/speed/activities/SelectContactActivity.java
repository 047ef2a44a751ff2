/*
 * Shows a searchable list of contacts read from the app's contactstb table and saves the tapped
 * contact either as a pinned quick-access entry or into one speed-dial slot. onCreate starts a
 * CreateContactInfo task with no query, and each accepted search starts another with the query.
 * The task fills its own list on a background thread; onPostExecute copies it into mCallerContacts
 * and posts UPDATE_UI_CONTACT, and showContactView then passes the list to the adapter. A tap
 * looks up every stored number for the contact; with more than one, a dialog lets the user pick.
 * addPinnedContact or addNumberToSpeedDail then writes the row, sets RESULT_OK and finishes.
 */
package quadavel.quick.dialer.speed.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.adapters.ContactDataAdapter;
import quadavel.quick.dialer.speed.customviews.SearchView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.StringHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.interfaces.SearchInterface;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.SimpleContactData;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends BaseActivity implements SearchInterface, onGenericListener {
    /**
     * mState is static, so it is shared by every CreateContactInfo task and every instance of this
     * activity. STATE_START marks a load in progress, and doInBackground returns false at once
     * while it is set, so a search submitted during a load is dropped.
     */
    static private final int STATE_START = 600;
    static private final int STATE_IDLE = 500;
    static private int mState = STATE_IDLE;
    /**
     * What codes for animationHandler; hideAppbar sends HIDE_APPBAR and showAppbar removes any
     * pending one.
     */
    private static final int HIDE_APPBAR = 19999;
    private static final int HIDE_TOOLBAR = 29999;
    private RecyclerView mContactrecyView;
    private ContactDataAdapter mContactAdapter;
    private boolean isSearchBarShowing = false;
    private SearchView mCustomSearch;
    private Context mContext;
    private LinearLayout mEmptylay;
    /**
     * Holds the "assign_key" extra: null selects pinned mode, otherwise it is the scontact_group
     * value of the speed-dial row to fill.
     */
    private String mKeyDb = null;
    /**
     * The list the adapter shows; onItemClicked indexes it by adapter position, and only
     * onPostExecute replaces its contents, on the main thread.
     */
    private ArrayList<Object> mCallerContacts = null;
    private AlertDialog fillNumDialog;
    private Toolbar mToolbar;
    private static final int UPDATE_UI_CONTACT = 2001;
    /**
     * Created while the activity is built on the main thread, so its messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case UPDATE_UI_CONTACT:
                    showContactView();
                    break;

            }
        }
    };
    /**
     * True while the search bar is open; it stops flings from hiding or showing the app bar.
     */
    private boolean mIsListSelected;
    private AppBarLayout mAppBar;

    /**
     * Sets the app bar to GONE only after the slide-up animation has had time to finish.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_APPBAR:

                    mAppBar.setVisibility(View.GONE);
                    break;
                case HIDE_TOOLBAR:
                    mToolbar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it.
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_option_lay);
        mContext = getApplicationContext();

        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mContactrecyView = (RecyclerView) findViewById(R.id.contact_recyclerview);
        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);

        mAppBar.setVisibility(View.VISIBLE);
        Intent mIntent = getIntent();
        mKeyDb = mIntent.getStringExtra("assign_key");
        mCallerContacts = new ArrayList<Object>();

        LinearLayoutManager recylayoutmgr = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recylayoutmgr.setSmoothScrollbarEnabled(true);
        mContactrecyView.setLayoutManager(recylayoutmgr);
        mContactrecyView.setHasFixedSize(true);

        mContactAdapter = new ContactDataAdapter();
        mContactrecyView.setAdapter(mContactAdapter);
        mContactAdapter.setListener(this);


        // A fling with velocityY above 1500 hides the app bar; one below -1500 shows it again only
        // if a fling hid it. For example 2000 hides, then -800 does nothing, then -2000 shows.
        // Returning false lets RecyclerView still run its normal fling.
        mContactrecyView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            boolean hiddenByFling = false;

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (!mIsListSelected) {
                    if (velocityY > 1500) {
                        hiddenByFling = true;
                        hideAppbar();
                    } else if (velocityY < -1500 && hiddenByFling) {
                        hiddenByFling = false;
                        showAppbar();
                    }
                }


                return false;
            }
        });

        mEmptylay = (LinearLayout) findViewById(R.id.empty_lay);
        mCustomSearch = (SearchView) findViewById(R.id.custom_contact_search);

        mCustomSearch.setHintText(getString(R.string.search_contacts));


        // The first load has no query, so the progress dialog is shown and the whole table is
        // listed.
        CreateContactInfo contacttask = new CreateContactInfo(this, null);
        contacttask.execute();

    }

    @Override

    public void submitQuerry(String query) {
        // A null query is ignored; a search starts only when StringHelper.validate returns
        // non-null, and the raw query, not that return value, is passed to the task.
        if (query != null) {

            if (StringHelper.validate(query) != null) {
                CreateContactInfo contacttask = new CreateContactInfo(this, query);
                contacttask.execute();
            }


        }

    }

    /**
     * Clearing the query does nothing, so the list keeps the last search result.
     */
    @Override

    public void clearQuerry() {

    }

    @Override

    public void searchClosed() {
        // Resets the flags set when search opened, so flings can move the app bar again.
        isSearchBarShowing = false;
        showAppbar();
        mIsListSelected = false;
    }

    @Override

    public void onItemClicked(int pos) {
        // pos is used as an index into mCallerContacts, so it relies on the adapter showing that
        // list in the same order.
        final Object objclick = mCallerContacts.get(pos);
        if (objclick != null) {
            if (objclick instanceof SimpleContactData) {
                final SimpleContactData dataclick = (SimpleContactData) objclick;

                String contactAssociation = dataclick.getContact_association();
                String contactname = dataclick.getContact_name();

                DBProvider DbConnection = new DBProvider(this);
                if (DbConnection != null && !DbConnection.IsDbOpened()) {
                    DbConnection.open();
                }
                String where = "contact_association = ?";
                // Each row with this association is one stored number of the contact.
                Cursor contact_cursor = DbConnection.fetchall("contactstb", where, contactAssociation);
                String number = null;


                if (contact_cursor != null) {
                    if (contact_cursor.moveToFirst()) {

                        //if contact has more than one number ask user to pick the number he wants
                        if (contact_cursor.getCount() > 1) {
                            List<String> numberList = new ArrayList<String>();
                            int columnnumberIdx = contact_cursor.getColumnIndex("contact_number");
                            do {
                                String contactnumber = contact_cursor.getString(columnnumberIdx);
                                // Null numbers are skipped, so the dialog can list fewer entries
                                // than the cursor has rows.
                                if (contactnumber != null)
                                    numberList.add(contactnumber);

                            } while (contact_cursor.moveToNext());


                            AlertDialog.Builder fillpredictBuilder = new AlertDialog.Builder(SelectContactActivity.this);
                            fillpredictBuilder.setTitle(contactname);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View custom_fill_lay = inflater.inflate(R.layout.fill_predict_contacts, null);
                            final LinearLayout fill_numbers_lay = (LinearLayout) custom_fill_lay.findViewById(R.id.fill_number_lay);

                            //Get all the numbers associated with current contact

                            for (int x = 0; x < numberList.size(); x++) {
                                //Inflate a custom view that contains the number view

                                /** In order to interact with the individual childs in the viewgroup , tags where introduced
                                 *and views are manipulated via their tags
                                 */
                                View fillnumberlay = inflater.inflate(R.layout.number_fill_layout, null);
                                TextView contactnumber_tv = (TextView) fillnumberlay.findViewById(R.id.number_txt);
                                contactnumber_tv.setText(numberList.get(x));
                                // The tag carries the number so the shared click handler can read
                                // it back from the clicked view.
                                contactnumber_tv.setTag(numberList.get(x));
                                contactnumber_tv.setOnClickListener(new View.OnClickListener() {

                                    @Override

                                    public void onClick(View view) {
                                        String number = null;
                                        number = view.getTag().toString();
                                        if (mKeyDb == null) {
                                            //user wants to add pinned contact into quickaccess list
                                            addPinnedContact(number, dataclick);

                                        } else {
                                            //speeddaillog
                                            addNumberToSpeedDail(number, dataclick);
                                        }
                                        // The save methods have already called finish by this
                                        // point; dismissing the dialog still removes it from the
                                        // closing window.
                                        fillNumDialog.dismiss();

                                    }
                                });
                                //add it to our layout
                                fill_numbers_lay.addView(fillnumberlay);

                            }
                            fillpredictBuilder.setView(custom_fill_lay);
                            // Stored in a field before show so the row click handlers can dismiss
                            // it.
                            fillNumDialog = fillpredictBuilder.create();


                            fillNumDialog.show();

                            ThemeHelper.applyThemeonDialog(fillNumDialog, ThemeHelper.sBackgroundViewColor);
                        } else {
                            // A single number is saved at once, with no dialog.
                            int columnnumberIdx = contact_cursor.getColumnIndex("contact_number");
                            number = contact_cursor.getString(columnnumberIdx);
                            if (mKeyDb == null) {
                                //user wants to add pinned contact into quickaccess list
                                addPinnedContact(number, dataclick);

                            } else {
                                //speeddaillog
                                addNumberToSpeedDail(number, dataclick);
                            }

                        }


                    }
                    // The cursor is closed on both branches. In the multi-number case the database
                    // is closed before the user picks, and each save method opens its own
                    // connection.
                    contact_cursor.close();


                }
                if (DbConnection != null && DbConnection.IsDbOpened()) {
                    DbConnection.close();
                }


            }

        }
    }


    @Override

    public void onItemLongPressed(int pos) {

    }

    /**
     * Writes the chosen number to quicktb in group Pinned with place 1. It updates the Pinned row
     * whose number matches, by suffix or exactly, and inserts a new row when none matches.
     */
    private void addPinnedContact(String number, SimpleContactData dataclick) {

        String contact_number = null;
        DBProvider DbConnection = new DBProvider(this);
        if (DbConnection != null && !DbConnection.IsDbOpened()) {
            DbConnection.open();
        }


        ContentValues cv = new ContentValues();
        cv.put("qcontact_name", dataclick.getContact_name());
        cv.put("qcontact_number", number);
        cv.put("qcontact_photo", dataclick.getContact_photo());
        cv.put("qcontact_association", dataclick.getContact_association());

        cv.put("qcontact_group", "Pinned");

        cv.put("qcontact_place", 1);


        String where;
        // strip the leading country code or trunk prefix so stored variants of the number match
        if (number != null && number.startsWith("+") && number.length() > 4) {
            contact_number = number.substring(3);
        } else if (number != null && number.startsWith("0") && number.length() > 4) {
            contact_number = number.substring(1);
        } else {
            contact_number = number;
        }
        if (contact_number != null) {

            where = "(qcontact_number LIKE '%" + contact_number.replace("'", "''") + "' OR qcontact_number = '" + number.replace("'", "''") + "' ) AND qcontact_group = 'Pinned'";


        } else {
            where = "qcontact_number = " + number + " AND qcontact_group = 'Pinned'";
        }

        Cursor cursor_contact = DbConnection.fetchAllBySort("quicktb", where, null, null);

        //check if number is already existing in db,if so  replace it with new updated values
        if (cursor_contact != null && cursor_contact.moveToFirst()) {

            // Only the number's Pinned row is updated, so its rows in other groups stay.
            DbConnection.updateTable("quicktb", where, cv, null);

        } else {
            DbConnection.insert("quicktb", cv);
        }

        if (cursor_contact != null) {

            if (!cursor_contact.isClosed()) {

                cursor_contact.close();
            }

        }
        if (DbConnection != null && DbConnection.IsDbOpened()) {
            DbConnection.close();
        }
        // The empty result intent tells the caller only that a save happened, not what was saved.
        this.setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Fills the speed-dial slot named by mKeyDb: if sdialtb already has a row for that group its
     * name, number, photo and association are replaced; otherwise a new row is inserted.
     */
    private void addNumberToSpeedDail(String number, SimpleContactData dataclick) {
        DBProvider DbConnection = new DBProvider(this);
        if (DbConnection != null && !DbConnection.IsDbOpened()) {
            DbConnection.open();
        }

        ContentValues cv = new ContentValues();
        cv.put("scontact_name", dataclick.getContact_name());
        cv.put("scontact_number", number);
        cv.put("scontact_photo", dataclick.getContact_photo());
        cv.put("scontact_association", dataclick.getContact_association());
        String where = "scontact_group = ?";
        // mKeyDb is bound to the ? placeholder, so the group key is never spliced into the SQL.
        Cursor cursor_contact = DbConnection.fetchall("sdialtb", where, mKeyDb);

        //check if number is already existing in db,if so  replace it with new updated values
        if (cursor_contact != null && cursor_contact.moveToFirst()) {

            DbConnection.updateTable("sdialtb", where, cv, mKeyDb);

        } else {
            // The group is added only for an insert; an update matches on it and leaves it
            // unchanged.
            cv.put("scontact_group", mKeyDb);
            DbConnection.insert("sdialtb", cv);
        }

        if (cursor_contact != null) {

            if (!cursor_contact.isClosed()) {

                cursor_contact.close();
            }

        }
        if (DbConnection != null && DbConnection.IsDbOpened()) {
            DbConnection.close();
        }
        this.setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opening search registers this activity for search callbacks, slides the app bar away
            // and blocks fling handling until searchClosed.
            case R.id.seacrh_contacts:
                mCustomSearch.setListner(this);
                hideAppbar();
                mIsListSelected = true;
                mCustomSearch.display();
                isSearchBarShowing = true;
                break;
            // The toolbar's up arrow just closes the activity with no result set.
            case android.R.id.home:

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override

    public void onResume() {
        super.onResume();
        //Check to see if search view is displayed && popup keyboard
        if (mCustomSearch.getVisibility() == View.VISIBLE) {
            mCustomSearch.showkeyboard();
        }
    }

    @Override

    public boolean onPrepareOptionsMenu(Menu menu) {

        //hide the second menu item
        MenuItem itemfilter = menu.getItem(1);
        // Index 1 is the second item of contacts_menu, so that menu must hold at least two items
        // or getItem throws.
        itemfilter.setVisible(false);


        return super.onPrepareOptionsMenu(menu);


    }

    @Override

    public void onPause() {

        // The keyboard is lowered before pausing while the search bar is open, and onResume raises
        // it again.
        if (mCustomSearch.getVisibility() == View.VISIBLE) {
            //hides keyboard
            mCustomSearch.hidekeyboard();

        }

        super.onPause();

    }

    @Override

    public void onDestroy() {

        super.onDestroy();


    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override

    public void onBackPressed() {
        // While the search bar is showing, Back hides it instead of leaving the activity.
        if (isSearchBarShowing) {
            mCustomSearch.hide();
        } else {
            super.onBackPressed();
        }
    }

    private void showContactView() {
        // An empty or null list shows the empty layout instead of the list; the adapter gets data
        // only when there is at least one contact.
        if (mCallerContacts != null && mCallerContacts.size() > 0) {
            mContactrecyView.setVisibility(View.VISIBLE);
            mEmptylay.setVisibility(View.GONE);
            mContactAdapter.updateDataSet(mCallerContacts);
        } else {
            mContactrecyView.setVisibility(View.GONE);
            mEmptylay.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Cancels any pending HIDE_APPBAR first so a quick hide-then-show cannot end with the bar
     * GONE. It then animates to a translation equal to the bar's top offset, which is zero when
     * the bar sits at the top of its parent.
     */
    public void showAppbar() {

        if (animationHandler != null) {
            animationHandler.removeMessages(HIDE_APPBAR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mAppBar.animate()
                    .translationY(mAppBar.getTop())
                    .setInterpolator(new AccelerateInterpolator()).start();
        }

        mAppBar.setVisibility(View.VISIBLE);

    }

    /**
     * Slides the bar up by its full bottom edge, then sets it GONE after 700 ms. Before Ice Cream
     * Sandwich there is no animation and it is set GONE at once.
     */
    public void hideAppbar() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            mAppBar.animate()
                    .translationY(-mAppBar.getBottom())
                    .setInterpolator(new AccelerateInterpolator()).start();

            animationHandler.sendEmptyMessageDelayed(HIDE_APPBAR, 700);
        } else {
            animationHandler.sendEmptyMessage(HIDE_APPBAR);

        }


    }

    /**
     * Loads distinct contacts, either all of them or those whose name contains the search text,
     * into mLoadedContacts. It gives each one an initial and a section letter and reports progress
     * to a dialog only for full loads.
     */
    public class CreateContactInfo extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog dialog;
        private Context context;
        private Activity activity;
        private DBProvider DbConnection;
        String mSearch = null;
        private ArrayList<Object> mLoadedContacts = new ArrayList<Object>();


        public CreateContactInfo(Activity dialogactivity, String search) {

            mSearch = search;
            activity = dialogactivity;
            context = this.activity;
            dialog = new ProgressDialog(context);
            // While a load holds STATE_START, Back is consumed so the progress dialog cannot be
            // cancelled mid-load.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && (mState != STATE_IDLE)) {

                        return true;
                    }
                    return false;
                }
            });

        }

        @Override

        protected void onPreExecute() {
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (mSearch == null) {
                // Search results load without the dialog so typing is not interrupted.
                dialog.show(); //only show if we are not in search mode
            }


        }

        @Override

        protected void onPostExecute(final Boolean result) {

            try {
                // Dismissing is skipped if the activity is finishing, and any exception from the
                // dialog is ignored, so the result is still applied.
                if (!activity.isFinishing()) {

                    if (dialog.isShowing()) {

                        dialog.dismiss();
                    }
                }

            } catch (Exception e) {
            }

            // A false result, from a busy guard or an exception, leaves the shown list unchanged;
            // an empty true result clears it and shows the empty layout.
            if (result == true) {
                mCallerContacts.clear();
                mCallerContacts.addAll(mLoadedContacts);
                mHandler.sendEmptyMessage(UPDATE_UI_CONTACT);
            }

        }

        @Override

        protected Boolean doInBackground(final String... params) {

            // Returns false at once while another task holds STATE_START; every later exit sets
            // the state back to STATE_IDLE.
            if (mState == STATE_START) {
                return false;
            } else {
                mState = STATE_START;
            }

            String contactname = null;
            String firstchar = null;
            String lastfirstchar = "";

            String phoneAssociationID = null;
            String photo_uri = null;
            int progressval = 0;

            Cursor contact_cursor = null;
            try {
                // The contacts are read into this task's own list. onPostExecute moves them into
                // the shared list on the main thread, and the adapter sees them in showContactView.
                DbConnection = new DBProvider(mContext);
                if (DbConnection != null && !DbConnection.IsDbOpened()) {
                    DbConnection.open();
                }


                // The search text is matched anywhere in contact_name with quotes doubled for the
                // SQL literal. DISTINCT over association, name and photo makes a contact with
                // several numbers appear once when those three agree.
                if (mSearch != null && mSearch.length() >= 1) {//SEARCH CONTACTS//


                    String where;
                    where = " WHERE contact_name LIKE '%" + mSearch.replace("'", "''") + "%' ";
                    String sql = "SELECT DISTINCT contact_association,contact_name,contact_photo"
                            + " FROM contactstb" + where + " ORDER BY contact_name ASC";
                    contact_cursor = DbConnection.selectDISContact(sql);


                } else {


                    contact_cursor = DbConnection.selectDISContact("SELECT DISTINCT contact_association,contact_name,contact_photo"
                            + " FROM contactstb ORDER BY contact_name ASC");


                }

                // No rows still returns true, so onPostExecute clears the list and the empty
                // layout appears.
                if (contact_cursor == null || contact_cursor.getCount() == 0) {
                    if (contact_cursor != null) {
                        contact_cursor.close();
                    }
                    DbConnection.close();
                    mState = STATE_IDLE;
                    return true;
                } else {
                    int totalItems = contact_cursor.getCount();
                    if (mSearch == null) {
                        // The progress maximum is the row count, and each row then moves the bar
                        // one step.
                        dialog.setMax(totalItems);
                    }
                    if (contact_cursor.getCount() > 0 && contact_cursor.moveToFirst()) {


                        do {
                            SimpleContactData data = new SimpleContactData();

                            contactname = contact_cursor.getString(contact_cursor.getColumnIndex("contact_name"));
                            phoneAssociationID = contact_cursor.getString(contact_cursor.getColumnIndex("contact_association"));
                            photo_uri = contact_cursor.getString(contact_cursor.getColumnIndex("contact_photo"));

                            data.setContact_name(contactname);
                            data.setContact_association(phoneAssociationID);
                            data.setContact_photo(photo_uri);

                            // A null or empty contact name has no initial and no section letter.
                            firstchar = contactname != null && contactname.length() > 0 ? contactname.substring(0, 1) : "";
                            data.setContact_initial(firstchar);
                            // A section letter is set only on the first row of each new initial,
                            // compared case-insensitively. For consecutive rows Adam, alice, Bob
                            // the letters are A, empty, B. An empty initial never starts a
                            // section, because lastfirstchar starts empty.
                            if (!firstchar.equalsIgnoreCase(lastfirstchar)) {
                                data.setCataAlpha(firstchar);
                                lastfirstchar = firstchar;
                            } else {
                                data.setCataAlpha("");
                            }

                            //Add contact to ArrayList for managing the adapter
                            mLoadedContacts.add(data);
                            progressval++;
                            if (mSearch == null) {
                                // The value works out to progressval: with 3 of 10 rows read, (3 /
                                // 10f) * 10 gives 3.
                                publishProgress((int) ((progressval / (float) totalItems) * totalItems));
                            }

                        } while (contact_cursor.moveToNext());
                        contact_cursor.close();
                    }


                    if (DbConnection != null && DbConnection.IsDbOpened()) {
                        DbConnection.close();
                    }
                    mState = STATE_IDLE;
                    return true;
                }

            } catch (Exception e) {
                // On any failure the cursor and connection are closed and the state reset, and
                // false leaves the current list as it is.
                e.printStackTrace();
                if (contact_cursor != null) {
                    contact_cursor.close();
                }
                if (DbConnection != null && DbConnection.IsDbOpened()) {
                    DbConnection.close();
                }
                mState = STATE_IDLE;
                return false;
            }


        }

        @Override

        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
            // The title and progress are set only for full loads, the only ones that show the
            // dialog.
            if (mSearch == null) {
                dialog.setTitle(R.string.analyze);
                dialog.setProgress(progress[0]);
            }

        }


    }


}
