/*
 * Feeds a pager banner with one page per status entry, and each page is a text view showing that
 * entry's text. updateDataList swaps the list, and together with getItemPosition this makes the
 * pager recreate all its pages.
 */
package quadavel.quick.dialer.speed.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.models.StatusData;

import java.util.ArrayList;
import java.util.List;

public class StatusBannerAdapter extends PagerAdapter {
    List<StatusData> mList = null;

    public StatusBannerAdapter() {
        mList = new ArrayList<>();
    }

    public void updateDataList(List<StatusData> list)
    {
        mList.clear();
        if(list != null)
        {
            mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null?mList.size():0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every change, so a replaced list shows its new text.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key is the inflated view itself, because instantiateItem returns the same view
        // it adds.
        return view == (LinearLayout) o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater li = LayoutInflater.from(container.getContext());
        View view = li.inflate(R.layout.items_slider_view,container,false);

        TextView mStatusTitle = (TextView) view.findViewById(R.id.status_text);
        StatusData sItem = mList.get(position);

        mStatusTitle.setText(sItem.getVal_text());
        // Only the white theme overrides the text color, and otherwise the layout's own color
        // applies.
        if(ThemeHelper.IsWhiteThemeSelected()) {
            mStatusTitle.setTextColor(container.getContext().getResources().getColor(R.color.secondary_text_dark));
        }
        // The page has to be added to the container here, and destroyItem removes the same view
        // when the pager drops the page.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout)object);
    }
}
