/*
 * Lets the user pick which groups appear on the main screen and whether user groups and the pinned
 * group are shown. Two switches save their state to show_user_groups and show_pinned as soon as
 * they change. Each row tap toggles one entry in the show_groups map, keyed by the value at the
 * same index in R.array.groupsval, and onResume restores the list's check marks from that map.
 * Leaving through up or back always returns RESULT_OK with an empty intent.
 */
package quadavel.quick.dialer.speed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.preference.SharedPref;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to choose which groups are shown
 * in the main screen, on tab layout.
 */

public class GroupActivity extends BaseActivity {

    private Toolbar mToolbar;

    private ListView mGroupItemsList;
    private ArrayAdapter<String> mGroupsAdapter;
    /**
     * Display names shown in the list; index i here pairs with index i of mGroupsArrayVal, which
     * supplies the stored key for that row.
     */
    private String[] mGroupsArray;
    private String[] mGroupsArrayVal;
    private SharedPref mSharedPref;
    private SwitchCompat mShowGropsSwitch;
    private Tracker mTracker;
    private SwitchCompat mPinnedSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so that views inflated afterwards use it.
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editgroups_layout);

        mSharedPref = SharedPref.GetInstance(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewsById();

        mGroupsArray = getResources().getStringArray(R.array.groups);
        mGroupsArrayVal = getResources().getStringArray(R.array.groupsval);
        //This view contains switch compat
        mShowGropsSwitch = (SwitchCompat) findViewById(R.id.groups_create_lay);
        //Pinned layout
        mPinnedSwitch = (SwitchCompat) findViewById(R.id.pinned_group_lay);

        // Obtain the shared Tracker instance.
        mTracker = QuickDailerApplication.getInstance().getDefaultTracker();


        // The multiple-choice row layout together with CHOICE_MODE_MULTIPLE lets the ListView draw
        // and track check marks itself.
        mGroupsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                mGroupsArray);

        mGroupItemsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mGroupItemsList.setAdapter(mGroupsAdapter);

        // Both switches default to on when nothing has been saved.
        boolean showPinnned = mSharedPref.getBooleanPrefDefault("show_pinned", true);
        boolean isChecked = mSharedPref.getBooleanPrefDefault("show_user_groups", true);

        mShowGropsSwitch.setChecked(isChecked);
        // Listeners are attached only after setChecked, so restoring the saved state does not
        // write it back.
        mShowGropsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPref.saveBooleanPref("show_user_groups", isChecked);
            }
        });

        //Pinned group
        mPinnedSwitch.setChecked(showPinnned);
        mPinnedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPref.saveBooleanPref("show_pinned", isChecked);
            }
        });
        mGroupItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AdsHelper.decAdsCounter();

                Map<String, Boolean> mSetGroups = mSharedPref.loadPrefMap("show_groups");
                //GA tracker
                try {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Groups")
                            .setAction("Used").setLabel(mGroupsArray[position]).build());
                } catch (Exception e) {

                }

                // With a stored map, only the tapped entry flips and the rest are copied; for
                // example {a=true, b=false} with b tapped becomes {a=true, b=true}. If the tapped
                // key is absent, the map is saved unchanged.
                if (!mSetGroups.isEmpty()) {


                    Map<String, Boolean> mTempSet = new HashMap<>();

                    for (Map.Entry<String, Boolean> entry : mSetGroups.entrySet()) {

                        String mKeyStr = entry.getKey();
                        boolean mValue = entry.getValue();


                        if (mGroupsArrayVal[position].equals(mKeyStr)) {
                            mTempSet.put(mKeyStr, !mValue);
                        } else {
                            mTempSet.put(mKeyStr, mValue);
                        }
                    }

                    mSharedPref.savePrefMap("show_groups", mTempSet);


                } else {


                    // With no stored map, one entry is built per value: the tapped row true and
                    // all others false, so three values with position 1 tapped give {v0=false,
                    // v1=true, v2=false}.
                    Map<String, Boolean> mTempSet = new HashMap<>();

                    for (int j = 0; j < mGroupsArrayVal.length; j++) {

                        if (j == position) {
                            mTempSet.put(mGroupsArrayVal[j], true);
                        } else {
                            mTempSet.put(mGroupsArrayVal[j], false);
                        }
                    }
                    mSharedPref.savePrefMap("show_groups", mTempSet);

                }


            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AdsHelper.decAdsCounter();

        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before finish so that it is delivered when the activity
                // closes.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onBackPressed() {

        // Must precede super.onBackPressed, which finishes the activity and delivers the result.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();

    }


    private void findViewsById() {
        mGroupItemsList = (ListView) findViewById(R.id.listview_sel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSharedPref != null) {
            Map<String, Boolean> mSetGroups = mSharedPref.loadPrefMap("show_groups");
            // A row is checked only when a stored key equals its display name, ignoring case; keys
            // that match no row leave every row as it is.
            for (Map.Entry<String, Boolean> entry : mSetGroups.entrySet()) {

                String mKeyStr = entry.getKey();
                boolean mValue = entry.getValue();


                for (int i = 0; i < mGroupsAdapter.getCount(); i++) {
                    if (mKeyStr.equalsIgnoreCase(mGroupsAdapter.getItem(i))) {
                        mGroupItemsList.setItemChecked(i, mValue);  //already  check selected
                    }
                }
            }
        }
    }
}
