/*
 * Lets the user pick several contacts from the local contacts table and saves them into a
 * quick-dial group, a user group or the block table, depending on the "type" extra. A background
 * CreateContactInfo task queries distinct contacts, optionally filtered by a search string, and
 * tags each row with an alphabet header. It then hands the rows to the list through mHandler.
 * Tapping a row copies it into the selected-contacts strip. The Done item checks that something is
 * selected and lets addtoDatabase write every number of each selected contact, return RESULT_OK
 * and finish. A static mState stops two loads from running at once, and the search view hides and
 * restores the app bar.
 */
package quadavel.quick.dialer.speed.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.adapters.MultiSelectContactAdapter;
import quadavel.quick.dialer.speed.adapters.SelectedContactAdapter;
import quadavel.quick.dialer.speed.customviews.SearchView;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.StringHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.helper.VerticalSpaceItemDecoration;
import quadavel.quick.dialer.speed.interfaces.SearchInterface;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.QuickDialModel;
import quadavel.quick.dialer.speed.models.SimpleContactData;

import java.util.ArrayList;
import java.util.List;

/* Multiple select group contacts */
public class SelectMultipleContactsActivity extends BaseActivity implements SearchInterface,onGenericListener {
	/**
	 * Rows shown in the contact list. Each finished load replaces the whole list in onPostExecute,
	 * and onItemClicked ignores any entry that is not a SimpleContactData.
	 */
	private ArrayList<Object> mCallerContacts;
	private ArrayList<QuickDialModel> mSelectedContacts;

	private RecyclerView mContactrecyView;
	private RecyclerView mSelectedRecy;
	private LinearLayout mSelLinearLay;
	private LinearLayout mEmptylay;

	private MultiSelectContactAdapter mContactAdapter;
	private SelectedContactAdapter mSelContactAdapter;

	/**
	 * Group name from the "catagory" extra. It is written to qcontact_group and matched in the
	 * quick-table condition, but blocked contacts never use it.
	 */
	private String mCatagory = null; 
	/**
	 * Chooses the Done action. BLOCK_GROUP blocks and NORMAL_GROUP adds to a group. Any other
	 * value, including the default 0 when the extra is missing, goes to the user group.
	 */
	private int mTypeGroup=0;

	private Context mContext;
	private SearchView mCustomSearch;
	private Toolbar mToolbar;
	private AppBarLayout mAppBar;
	
	/**
	 * True while the search view is open. Back and a row tap both check it to close the search
	 * first.
	 */
	private boolean isSearchBarShowing;
	private boolean mIsListSelected;

	/**
	 * Static, so it is shared by every task and activity instance in the process. It holds
	 * STATE_START while a load runs and STATE_IDLE otherwise.
	 */
	private static int mState = 500;
	private static final int STATE_IDLE = 500;
	private static final int STATE_START = 600;
	private static final int UPDATE_UI_CONTACT = 2001;
	private static final int HIDE_APPBAR = 19999;
	private static final int HIDE_TOOLBAR = 29999;

	/* Group types, also used as the place number of the added contacts */
	public static final int BLOCK_GROUP = -1009;
	public static final int NORMAL_GROUP = 1;
	public static final int USER_GROUP = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.setTheme(ThemeHelper.mSelectedTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_multiple_contact);

		mContext = getApplicationContext();

		mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);	

		mContactrecyView = (RecyclerView) findViewById(R.id.contact_recyclerview);
		mSelectedRecy = (RecyclerView) findViewById(R.id.selected_recyclerview);
		mSelLinearLay = (LinearLayout) findViewById(R.id.selected_lay);
		
		mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
		mAppBar.setVisibility(View.VISIBLE);
		
		/* Get the intent */
		mCatagory = this.getIntent().getStringExtra("catagory");
		mTypeGroup = this.getIntent().getIntExtra("type",0);
		
		mCallerContacts = new ArrayList<>();
		mSelectedContacts = new ArrayList<>();

		/* Set contact recy viiew  */
		LinearLayoutManager parentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		parentLayoutManager.setSmoothScrollbarEnabled(true);
		mContactrecyView.setLayoutManager(parentLayoutManager);

		mContactrecyView.setHasFixedSize(true);
		
		mContactAdapter = new MultiSelectContactAdapter();
		mContactrecyView.setAdapter(mContactAdapter);
		
		mContactAdapter.setListener(this);
		
		/* Set selected recyclerview */
		LinearLayoutManager selectedLayoutManager 	= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		selectedLayoutManager.setSmoothScrollbarEnabled(true);
		
		mSelectedRecy.addItemDecoration(new VerticalSpaceItemDecoration(1));
		mSelectedRecy.setLayoutManager(selectedLayoutManager);
		
		mSelectedRecy.setHasFixedSize(true);
		
		mSelContactAdapter = new SelectedContactAdapter(0,"");
		
		mSelectedRecy.setAdapter(mSelContactAdapter);
		mSelContactAdapter.setListener(this);
		
		// The selected strip is shown only while the selected adapter reports at least one item.
		if(mSelContactAdapter.getItemCount() == 0){
			mSelLinearLay.setVisibility(View.GONE);
		}else{
			mSelLinearLay.setVisibility(View.VISIBLE);
		}
		
		mEmptylay = (LinearLayout) findViewById(R.id.empty_lay);
		mCustomSearch = (SearchView)findViewById(R.id.custom_contact_search);
		mCustomSearch.setHintText(getString(R.string.search_contacts));
		
		/* Create contact information */
		new CreateContactInfo(SelectMultipleContactsActivity.this,null).execute(new String[0]);
		
	}
	
	@Override
	public void submitQuerry(String querry) {
	
		if(querry!=null){
			// A query is loaded only when StringHelper.validate returns non-null. The raw querry
			// is still what reaches the task, and searches show no progress dialog.
			if(StringHelper.validate(querry) != null){
				/* Create contact information */
				 new CreateContactInfo(SelectMultipleContactsActivity.this,querry).execute(new String[0]);
			}
		}
	
	}
	
	@Override
	public void clearQuerry() {
		 
	}
	
	@Override
	public void searchClosed() {
		// Restores the app bar and clears both search flags, so Back goes back to finishing the
		// activity.
		isSearchBarShowing = false;
		showAppbar();	
		mIsListSelected = false;
	}
	
	@Override
	public void onItemClicked(int position) {
		
		// Only a position inside the current list that holds a SimpleContactData is picked,
		// because a search may have replaced the list the adapter was bound to.
		int size = mCallerContacts.size();
		
		if (position < 0 || position >= size) {
			return;
		} 
		
		Object mInstance = mCallerContacts.get(position);
		if (mInstance == null) {
			return;
		} 
		
		if (!(mInstance instanceof SimpleContactData)) {
			return;
		} 
		
		SimpleContactData mCell = (SimpleContactData) mInstance;
		QuickDialModel mSelectedContact = new QuickDialModel();
		
		mSelectedContact.setName(mCell.getContact_name());
		mSelectedContact.setAss_id(mCell.getContact_association());
		mSelectedContact.setPhotoUrl(mCell.getContact_photo());
		
		// addToList returning false means the contact is already selected, so only a toast appears
		// and the strip stays as it is.
		boolean mIsAdded = mSelContactAdapter.addToList(mSelectedContact);
		
		if (!mIsAdded) {
			Toast.makeText(getApplicationContext(), R.string.already_added, Toast.LENGTH_SHORT).show();
		} else {
			if(mSelContactAdapter.getItemCount() == 0){
				mSelLinearLay.setVisibility(View.GONE);
			}else{
				mSelLinearLay.setVisibility(View.VISIBLE);
			}
		}
		
		if (isSearchBarShowing) { /* Close search box */
			mCustomSearch.hide();
			// Closing the search after a pick and loading with "" restores the full list. The
			// empty string is not null, so no progress dialog shows, and its zero length selects
			// the unfiltered query.
			new CreateContactInfo(SelectMultipleContactsActivity.this,"").execute(new String[0]);
		}
		
	}

	@Override
	public void onItemLongPressed(int position) {
		
		// Only keeps the strip's visibility in step with the selected adapter's count, hiding it
		// when that count is zero.
		if(mSelContactAdapter.getItemCount() == 0){
			mSelLinearLay.setVisibility(View.GONE);
		}else{
			mSelLinearLay.setVisibility(View.VISIBLE);
		}
		
	}	
	
	/* Add contacts to group */
	private void addContactsToGroup() {
		
		// With nothing selected, OK leaves the user on the screen to pick contacts. Cancel
		// finishes without setting a result, so the caller receives Activity.RESULT_CANCELED.
		if (mSelContactAdapter.getItemCount() == 0) { /* Nothing have been selected */
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectMultipleContactsActivity.this);
			builder.setTitle(R.string.add_group);
			builder.setMessage(R.string.no_contact);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
				}
			});
				
			AlertDialog dialog = builder.create();
			dialog.show();
		
			ThemeHelper.applyThemeonDialog(dialog,ThemeHelper.sBackgroundViewColor);
		
			return; 
		} 
		
		addtoDatabase(NORMAL_GROUP); /* Add to database */
	
	}
	
	/* block contacts */
	private void blockContacts() {
			
		// This is the same empty-selection dialog as for a group, with the block title. Only a
		// non-empty selection reaches addtoDatabase with BLOCK_GROUP.
		if (mSelContactAdapter.getItemCount() == 0) { /* Nothing have been selected */
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectMultipleContactsActivity.this);
			builder.setTitle(R.string.block_group);
			builder.setMessage(R.string.no_contact);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		
			ThemeHelper.applyThemeonDialog(dialog,ThemeHelper.sBackgroundViewColor);
			return; 
			
		} 
			
		addtoDatabase(BLOCK_GROUP); /* Add to database */
		
	}
	
	/* Add contacts to User group */
	private void addContactsToUserGroup() {

		// This is the same empty-selection check again. A non-empty selection is saved with
		// USER_GROUP, 0, as its place number.
		if (mSelContactAdapter.getItemCount() == 0) { /* Nothing have been selected */
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectMultipleContactsActivity.this);
			builder.setTitle(R.string.add_group);
			builder.setMessage(R.string.no_contact);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
				}
			});
				
			AlertDialog dialog = builder.create();
			dialog.show();
			
			ThemeHelper.applyThemeonDialog(dialog,ThemeHelper.sBackgroundViewColor);
			
			return; 
		} 
		
		addtoDatabase(USER_GROUP); /* Add to database */
	
	}
	
	/* Add to database */
	private void addtoDatabase(int placeNumber){
		
		List<QuickDialModel> mSelectedList = mSelContactAdapter.getItemList();
		DBProvider mDb = new DBProvider(SelectMultipleContactsActivity.this);
		Cursor mCursor = null;
		
		String mCondition = null;
		
		// The database is opened only if it is not already open, and it is closed again once all
		// selected contacts are written.
		if (mDb != null && !mDb.IsDbOpened()) {
			mDb.open();
		}
		
		// mSelectedList holds the selected contacts in the order they were added.
		for (QuickDialModel myCell : mSelectedList) {
			
			ContentValues cv = new ContentValues();
			
			// Blocked contacts fill the b-prefixed columns of blocktb with no group or place.
			// Every other type fills quicktb with the group name and uses placeNumber as
			// qcontact_place.
			if(placeNumber == BLOCK_GROUP){	
				cv.put("bcontact_name",myCell.getName());
				cv.put("bcontact_photo",myCell.getPhotoUrl());
				cv.put("bcontact_association",myCell.getAss_id());
			}else{
				cv.put("qcontact_name",myCell.getName());
				cv.put("qcontact_photo",myCell.getPhotoUrl());
				cv.put("qcontact_association",myCell.getAss_id());	
				cv.put("qcontact_group",mCatagory);
				cv.put("qcontact_place",placeNumber);
			}
		
			ArrayList<String> mNumberList = new ArrayList<String>();
			mNumberList.clear();
			
			// All stored numbers of the contact are gathered by association id, skipping null
			// values. A contact with no numbers writes no row at all.
			mCursor = mDb.fetchall("contactstb", "contact_association" + " = ?",
					myCell.getAss_id());
			
			if (mCursor != null) {
				
				if (mCursor.moveToFirst()) {
					if (mCursor.getCount() > 0) {/* if size is > 0 */
						int index = mCursor.getColumnIndex("contact_number");

						do {
							String mValue = mCursor.getString(index);
							if (mValue != null) {
								mNumberList.add(mValue);
							}
						} while (mCursor.moveToNext());
					}
				}
				mCursor.close();
			}
			
			// Each number becomes one row. cv keeps the name, photo and association set above, and
			// only its number column is overwritten on each pass.
			for (int mIndex = 0; mIndex < mNumberList.size(); ++mIndex) {
				
				mCondition = null;
				mCursor = null;
			
				String number = mNumberList.get(mIndex);
			
				/* Strip the country code or the leading zero to match the stored number */
				if (number != null && number.startsWith("+") && number.length() > 4) {
					// Drops the first three characters, so "+447700900123" becomes "7700900123". A
					// leading zero is dropped instead, so "07700900123" also becomes "7700900123".
					// Numbers of four characters or fewer stay whole.
					number = number.substring(3);
				} else if (number != null && number.startsWith("0") && number.length() > 4) {
					number = number.substring(1);
				}
				
				if(placeNumber == BLOCK_GROUP){
					
					if (number != null) {
						// For the first example this reads (bcontact_number LIKE '%7700900123' OR
						// bcontact_number = '+447700900123' ). Any stored number ending in the
						// same digits therefore matches, and the next line adds the opening
						// bracket.
						mCondition = "bcontact_number" + " LIKE "+ DatabaseUtils.sqlEscapeString("%"+number)+" OR "+"bcontact_number"+" = "+DatabaseUtils.sqlEscapeString(mNumberList.get(mIndex))+" )";
						mCondition = "("+mCondition;
					} else {
						mCondition = "bcontact_number" + " = "+ mNumberList.get(mIndex);
					}
					
					cv.put("bcontact_number",mNumberList.get(mIndex));

					// When a matching row exists, every matching row is updated with the same
					// condition; otherwise a new row is inserted. Saving the same number twice
					// therefore updates it instead of adding it again.
					mCursor = mDb.fetchall("blocktb",mCondition, null);
					if (mCursor != null && mCursor.moveToFirst()) { /* Update Row */
						mDb.updateTable("blocktb",mCondition, cv, null);
					} else { /* Insert new Row */
						mDb.insert("blocktb", cv);
					}
					
				}else{ /* Add the new number to the quick table */
					
					if (number != null) {
						// Uses the same number match as the block table, narrowed to rows outside
						// the Pinned group that have this place number and belong to mCatagory.
						// The brackets keep the OR from swallowing the AND clauses.
						mCondition = "qcontact_number" + " LIKE "+ DatabaseUtils.sqlEscapeString("%"+number)+" OR "+"qcontact_number"+" = "+DatabaseUtils.sqlEscapeString(mNumberList.get(mIndex))+" )"+" AND "+"qcontact_group" +" <> 'Pinned' AND "+"qcontact_place"+" = "+"'"+placeNumber+"'"+" AND "+"qcontact_group" +" = "+DatabaseUtils.sqlEscapeString(String.valueOf(mCatagory));
						mCondition = "("+mCondition;
						mCursor = mDb.fetchall("quicktb",mCondition, null);
					} else {
						mCondition = "qcontact_number" + " = "+ mNumberList.get(mIndex)+" AND "+"qcontact_group" +" <> 'Pinned' AND "+"qcontact_place"+" = "+"'"+placeNumber+"'"+" AND "+"qcontact_group" +" = "+DatabaseUtils.sqlEscapeString(String.valueOf(mCatagory));
						mCursor = mDb.fetchall("quicktb",mCondition, null);
					}
					
					cv.put("qcontact_number",mNumberList.get(mIndex));
						
					if (mCursor != null && mCursor.moveToFirst()) { /* Update Row */
						mDb.updateTable("quicktb",mCondition,cv, null);
					}else{
						mDb.insert("quicktb", cv);
					}
					
				}
	
				// Closes this number's lookup cursor before the next pass reuses mCursor.
				if (mCursor == null) {
					continue;
				} else if (mCursor.isClosed()) {
					continue;
				}
					
				mCursor.close();
				mCursor = null;
					
			}
			
			cv.clear();
	
		}

		if (mDb != null && mDb.IsDbOpened()) {
			/* Close */
			mDb.close();
		}
		
		// The result is set only after every selected contact has been written, then the activity
		// closes itself.
		Intent mIntent = new Intent();
		// RESULT_OK tells the caller the selection was saved.
		setResult(Activity.RESULT_OK,mIntent);
		finish(); /* Killl activity */
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: /* up navigations */
			finish();
			return true;
		case R.id.multi_done_contacts: /* Done selection */
			
			if(mTypeGroup==BLOCK_GROUP){
				blockContacts();
			}else if(mTypeGroup==NORMAL_GROUP){
				addContactsToGroup();
			}else{
				addContactsToUserGroup();
			}
			
			break;
		case R.id.multi_seacrh_contacts: /* Search contacts */
			// Registers this activity for search callbacks, slides the app bar away and sets the
			// flags that Back and onItemClicked check.
			mCustomSearch.setListner(this);
			hideAppbar();
			mIsListSelected = true;
			mCustomSearch.display();
			isSearchBarShowing = true;
			break;

		default:
		}

		// The Done and search cases fall through to the superclass result instead of returning
		// true themselves.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is shown on resume and hidden on pause only while the search view is
		// visible.
		if(mCustomSearch.getVisibility()==View.VISIBLE){
			mCustomSearch.showkeyboard();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		if(mCustomSearch.getVisibility()==View.VISIBLE){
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
		getMenuInflater().inflate(R.menu.multi_select_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Handle Back Pressed */
	@Override
	public void onBackPressed() {
	  // Back closes an open search first and finishes the activity only when no search is showing.
	  if(isSearchBarShowing){					
		  mCustomSearch.hide();
	  }else{
		  super.onBackPressed();
	   }
	}
	
	/**
	 * Created on the activity's thread, so showContactView changes views on the UI thread. The
	 * task sends UPDATE_UI_CONTACT after it has swapped in the new list.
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
	 * Loads contacts off the UI thread into its own mLoadedContacts. The filter comes from the
	 * constructor, not from the execute arguments, and a null filter marks the full initial load
	 * that shows a progress dialog.
	 */
	public class CreateContactInfo extends AsyncTask < String, Integer, Boolean > {
    
    private ProgressDialog dialog;
    private Activity activity;
    private Context context;
    private DBProvider mDbConnection;
    String mSearch = null;
    private ArrayList<Object> mLoadedContacts = new ArrayList<>();

    public CreateContactInfo(Activity activity, String search) {
		this.mSearch = search;
    	this.activity = activity;
        this.context = activity;
        dialog = new ProgressDialog(context);
        
		// While a load runs and mState is not idle, the Back key on the progress dialog is
		// consumed so the dialog cannot be dismissed. When idle, the key is passed on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	if (keyCode == KeyEvent.KEYCODE_BACK) {
            		if(mState == STATE_IDLE){
            			return false;
            		}
            		
            		return true;
            	} else {
            		return false;
            	}
            }
		});
     
    }

    @Override
    protected void onPreExecute() {
       
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        
        // The dialog is shown only for the full initial load. Searches and the "" reload run
        // without it.
        if(mSearch==null){
        	dialog.show();
        }
        
    }

    @Override
    protected void onPostExecute(final Boolean success) {
     
        try {
        	
        	 // The dialog is dismissed only while the activity is not finishing, and any exception
        	 // from dismissing is ignored.
        	 if (!activity.isFinishing()) {
                 if (dialog.isShowing()) {
                	 dialog.dismiss();
                 }
             }
        	 
        } catch(Exception ex) {
        	
        }
         
        // A false result, from an overlapping load or a query exception, leaves the list on screen
        // unchanged.
        if(success){
        	
        	mCallerContacts.clear();
        	mCallerContacts.addAll(mLoadedContacts);
        	mHandler.sendEmptyMessage(UPDATE_UI_CONTACT);
        }
    }

    @Override
    protected Boolean doInBackground(final String... args) {
       
    	// A load started while another is running returns false at once, so its rows are never
    	// shown.
    	if(mState == STATE_START){
    		return false;
    	}
    	
    	mState = STATE_START;
    	
    	int total = 0;
    	Cursor mCursor = null;
    	
    	try{
    		
    		// Each load reads into this task's own list, which onPostExecute puts in place of the
    		// shared list, so a search result replaces the full list instead of adding to it.
        	mDbConnection = new DBProvider(mContext);
    	    if (mDbConnection != null && !mDbConnection.IsDbOpened()) {
        			/* Open a database */
	              	mDbConnection.open();
	            }
    	    
    	    // A non-empty search matches any name containing the text. Single quotes are doubled,
    	    // so O'Neil becomes LIKE '%O''Neil%'.
    	    if (mSearch != null && mSearch.length() >= 1) {
        		
        		String mCondition = " WHERE "+"contact_name"+" LIKE '%"+mSearch.replace("'", "''")+"%' "	;
				String mQuerry =  "SELECT DISTINCT "+"contact_association"+","+"contact_name"+","+"contact_photo" +
					    		" FROM "+"contactstb" +
					    		mCondition +
					    		" ORDER BY contact_name ASC";
				
				mCursor = mDbConnection.selectDISContact(mQuerry);
        		
        	}else{
				String mQuerry =  "SELECT DISTINCT "+"contact_association"+","+"contact_name" +","+"contact_photo" +
					    		" FROM "+"contactstb" +
					    		" ORDER BY contact_name ASC";
				
				mCursor = mDbConnection.selectDISContact(mQuerry);
			}
    	    
    	   
    		// A null or empty cursor still ends in success, so the list is cleared and
    		// showContactView shows the empty layout.
    		if (mCursor != null && mCursor.getCount() != 0) {
    			
    			total = mCursor.getCount();
    			
    			if(mSearch==null){
    				// The bar's maximum is set only when the dialog is in use, which is the full
    				// load.
    				dialog.setMax(total);
    			}
    		   
            	int loadedCount = 0;
            	String previousName = "";
      
            	if (mCursor.getCount() > 0) {
            		if(mCursor.moveToFirst()){
            			
            			do{
            			  
                		   SimpleContactData mCallerContactInfo = new SimpleContactData();
                		   
                		   int index = mCursor.getColumnIndex("contact_name");
                		   String name = mCursor.getString(index);
                		
						   index = mCursor.getColumnIndex("contact_association");
						   String mAssociation = mCursor.getString(index);
								
						   index = mCursor.getColumnIndex("contact_photo");
						   String mPhotoUrl = mCursor.getString(index);
								
						   mCallerContactInfo.setContact_name(name);
						   mCallerContactInfo.setContact_association(mAssociation);
						   mCallerContactInfo.setContact_photo(mPhotoUrl);
						   // An empty or null name has no initial and no alphabet header.
						   name = name != null && name.length() > 0 ? name.substring(0, 1) : "";
						   mCallerContactInfo.setContact_initial(name);
						
						   /* Only the first contact of each initial shows the alphabet header */
						   if (!name.equalsIgnoreCase(previousName)) {
							   // The rows arrive sorted by name. For "Amir", "Anna" and "Ben",
							   // Amir gets "A", Anna gets "" and Ben gets "B". Because the
							   // comparison ignores case, an "a" right after an "A" also gets no
							   // header.
							   mCallerContactInfo.setCataAlpha(name);
							   previousName = name;
						   } else {
							   mCallerContactInfo.setCataAlpha("");
						   }
						
						   mLoadedContacts.add(mCallerContactInfo);
						   ++loadedCount;
						
						   if(mSearch==null){
							   // (loadedCount / total) * total comes back to about loadedCount.
							   // For example, 50 of 200 gives 0.25 * 200 = 50, so the bar max is
							   // total.
							   publishProgress((int) ((loadedCount / (float) total) * total));
						   }
            		   
            			}while(mCursor.moveToNext());
            	   
            			// The cursor is closed here after a full pass, while an empty cursor is
            			// closed in the branch below.
            			mCursor.close();
            		}
            	}	
            	
    		} else if (mCursor != null) {
    			mCursor.close();
    		}
    		
    		if (mDbConnection != null && mDbConnection.IsDbOpened()) {
    			/* Close the database */
    			mDbConnection.close();
    		}
    		
    		    // mState is reset before returning, so the next load is allowed to run.
    		    mState = STATE_IDLE;		
				return true;
    		
    	}catch(Exception ex){
    		ex.printStackTrace();
    		if (mCursor != null) {
    			mCursor.close();
    		}
    		if (mDbConnection != null && mDbConnection.IsDbOpened()) {
    			mDbConnection.close();
    		}
    		// On failure the cursor and database are closed and the state is reset, so a later
    		// search can still load.
    		mState = STATE_IDLE;
    		return false;
    	}
   
    }

    protected void onProgressUpdate(Integer... progress) {
       
    	super.onProgressUpdate(progress);
    	// Title and progress change only for the full load, matching the dialog shown in
    	// onPreExecute.
    	if(mSearch==null){
    		dialog.setTitle(R.string.analyze);
    		dialog.setProgress(progress[0]);
    	}
    
    }

  }

	/* Show the contact list, or the empty layout when there are no contacts */
	private void showContactView(){
		
	    // A null or empty list hides the recycler view and shows the empty layout. Otherwise the
	    // adapter receives the shared list.
	    if (mCallerContacts != null && mCallerContacts.size() > 0) {
		  mContactrecyView.setVisibility(View.VISIBLE);
		  mEmptylay.setVisibility(View.GONE);
		  mContactAdapter.updateDataSet(mCallerContacts);
		  } else {
			mContactrecyView.setVisibility(View.GONE);
			mEmptylay.setVisibility(View.VISIBLE);
		  }
	}
	
	public void showAppbar(){

	    // Cancels any pending HIDE_APPBAR, so a hide started less than 700 ms earlier cannot set
	    // the bar GONE after it has been shown again.
	    if(animationHandler!=null)
	    	animationHandler.removeMessages(HIDE_APPBAR);
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	// Sliding to translationY(getTop()) moves the bar back to its laid-out place, which is
	    	// 0 for a bar at the top.
	    	mAppBar.animate().translationY(mAppBar.getTop()).setInterpolator(new AccelerateInterpolator()).start();
	    }
	    mAppBar.setVisibility(View.VISIBLE);
	   
	}
	
	public void hideAppbar(){
		
	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		// The bar slides up by its bottom so it leaves the screen entirely, and it is made GONE
		// once the 700 ms delay has passed. On older platforms it is hidden at once.
		mAppBar.animate().translationY(-mAppBar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();   
		animationHandler.sendEmptyMessageDelayed(HIDE_APPBAR,700);
	  }else{
		animationHandler.sendEmptyMessage(HIDE_APPBAR);
	  }
	   
	}
	
	/**
	 * Applies the delayed hide messages by setting the app bar or the toolbar to GONE.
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
				default:
					break;
			}
			
		}
	};
	

}
