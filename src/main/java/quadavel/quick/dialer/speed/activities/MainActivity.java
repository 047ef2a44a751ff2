package quadavel.quick.dialer.speed.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.fragments.BlockNumbers;
import quadavel.quick.dialer.speed.fragments.CallLog;
import quadavel.quick.dialer.speed.fragments.QuickDail;
import quadavel.quick.dialer.speed.fragments.Settings;
import quadavel.quick.dialer.speed.fragments.ShowContacts;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.interfaces.AppBarInterface;

/**
 * Hosts the five tabs. Each fragment is added once and the tabs only show and hide them, so the
 * fragments reload in onHiddenChanged. With "fromThemes" it opens on the Settings tab.
 */
public class MainActivity extends BaseActivity implements AppBarInterface {

    private AppBarLayout mAppBar;
    private QuickDail mQuickDail;
    private CallLog mCallLog;
    private ShowContacts mShowContacts;
    private BlockNumbers mBlockNumbers;
    private Settings mSettings;
    private Fragment mActive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.main_navigation);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mQuickDail = new QuickDail();
            mCallLog = new CallLog();
            mShowContacts = new ShowContacts();
            mBlockNumbers = new BlockNumbers();
            mSettings = new Settings();
            boolean fromThemes = getIntent().getBooleanExtra("fromThemes", false);
            mActive = fromThemes ? mSettings : mQuickDail;
            if (fromThemes) {
                navigation.setSelectedItemId(R.id.nav_settings);
            }
            fm.beginTransaction()
                    .add(R.id.main_container, mQuickDail, "quick")
                    .add(R.id.main_container, mCallLog, "calllog")
                    .add(R.id.main_container, mShowContacts, "contacts")
                    .add(R.id.main_container, mBlockNumbers, "block")
                    .add(R.id.main_container, mSettings, "settings")
                    .hide(fromThemes ? mQuickDail : mSettings)
                    .hide(mCallLog)
                    .hide(mShowContacts)
                    .hide(mBlockNumbers)
                    .commit();
        } else {
            // The fragment manager has restored the fragments with their hidden state.
            mQuickDail = (QuickDail) fm.findFragmentByTag("quick");
            mCallLog = (CallLog) fm.findFragmentByTag("calllog");
            mShowContacts = (ShowContacts) fm.findFragmentByTag("contacts");
            mBlockNumbers = (BlockNumbers) fm.findFragmentByTag("block");
            mSettings = (Settings) fm.findFragmentByTag("settings");
            for (Fragment fragment : new Fragment[]{mQuickDail, mCallLog, mShowContacts, mBlockNumbers, mSettings}) {
                if (!fragment.isHidden()) {
                    mActive = fragment;
                }
            }
        }

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_quick:
                        showFragment(mQuickDail);
                        break;
                    case R.id.nav_calllog:
                        showFragment(mCallLog);
                        break;
                    case R.id.nav_contacts:
                        showFragment(mShowContacts);
                        break;
                    case R.id.nav_block:
                        showFragment(mBlockNumbers);
                        break;
                    case R.id.nav_settings:
                        showFragment(mSettings);
                        break;
                }
                return true;
            }
        });
    }

    private void showFragment(Fragment fragment) {
        if (fragment == mActive) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(mActive).show(fragment).commit();
        mActive = fragment;
        // A bar hidden by a fling on one tab must not stay hidden on the next.
        showAppbar();
    }

    @Override
    public void showAppbar() {
        mAppBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppbar() {
        mAppBar.setVisibility(View.GONE);
    }

    /**
     * ShowContacts calls this after a contact sync. The other tabs reload when they are shown, so
     * nothing more is needed here.
     */
    @Override
    public void onSearchDataChanged() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, which counts as not granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        switch (requestCode) {
            case CallLog.REQUEST_ID_PERMISSION_CALLLOG:
                if (granted) {
                    mCallLog.callNumberFromPer();
                }
                break;
            case QuickDail.REQUEST_ID_PERMISSION_QUICKDIAL:
                if (granted) {
                    mQuickDail.callNumberFromQuick();
                }
                break;
            case BlockNumbers.REQUEST_ID_IMP_PERMISSIONS:
                mBlockNumbers.setVisiblityofPerm();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes search or selection on the call log or contacts tab.
        if (mActive == mCallLog && mCallLog.getSelectionmode()) {
            mCallLog.onParentBackPressed();
        } else if (mActive == mShowContacts && mShowContacts.getSelectionmode()) {
            mShowContacts.onParentBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
