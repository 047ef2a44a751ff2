package quadavel.quick.dialer.speed.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.adapters.ThemeAdapter;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.ThemeData;
import quadavel.quick.dialer.speed.preference.SharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the themes known to ThemeHelper.selectTheme. A pick is stored, applied and returned as
 * RESULT_OK, so Settings can restart the main screen in it.
 */
public class SelectThemeActivity extends BaseActivity implements onGenericListener {

    /**
     * Same value as ThemeHelper's private THEME_TYPE_PRIMARY.
     */
    private static final int THEME_TYPE_PRIMARY = 1;
    /**
     * Same default as ThemeHelper.selectTheme uses when nothing is stored.
     */
    private static final int DEFAULT_THEME = 5;

    private static final int[] THEME_IDS = {0, 5, 10, 100, 110, 111, 112, 113};
    private static final String[] THEME_NAMES = {"Black", "Greyish Black", "Grey", "Light Indigo",
            "Light Red", "Light Green", "Light Pink", "Black Coffee"};
    // The accent each theme gets in ThemeHelper.selectTheme.
    private static final int[] THEME_ACCENTS = {R.color.orange_light, R.color.orange_dark,
            R.color.orange_dark, R.color.blueAccentColor, R.color.redAccentColor,
            R.color.greencolorAccent, R.color.pinkAccentColor, R.color.orange_dark};

    private Toolbar mToolbar;
    private List<ThemeData> mThemeList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.setTheme(ThemeHelper.mSelectedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        findViewById(R.id.select_theme_top_layout).setBackgroundResource(ThemeHelper.sBackgroundColor);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        int selected = SharedPref.GetInstance(this).getIntPrefDefault(SharedPref.THEME_SELECTED_PREF, DEFAULT_THEME);
        mThemeList = new ArrayList<>();
        for (int i = 0; i < THEME_IDS.length; i++) {
            ThemeData data = new ThemeData();
            data.setThemeCode(THEME_IDS[i]);
            data.setThemeName(THEME_NAMES[i]);
            data.setmPrimaryColorCode(ThemeHelper.getThemeColor(THEME_IDS[i], THEME_TYPE_PRIMARY));
            data.setmAccentColorCode(THEME_ACCENTS[i]);
            data.setThemeSel(THEME_IDS[i] == selected);
            mThemeList.add(data);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.theme_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ThemeAdapter adapter = new ThemeAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.updateDataSet(mThemeList);
    }

    @Override
    public void onItemClicked(int pos) {
        SharedPref.GetInstance(this).saveIntPref(SharedPref.THEME_SELECTED_PREF, mThemeList.get(pos).getThemeCode());
        ThemeHelper.selectTheme();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemLongPressed(int pos) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
