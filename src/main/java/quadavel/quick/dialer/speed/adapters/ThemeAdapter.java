/*
 * Lists theme choices as RecyclerView rows, each showing the theme's name, swatches of its primary
 * and accent colours, and a marker when the theme is selected. updateDataSet replaces the list. A
 * tap on a row decrements the AdsHelper ads counter and then reports the row's position to the
 * onGenericListener given at construction.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.ThemeView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.ThemeData;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeView> {
  private List<ThemeData> mThemeList;
  private onGenericListener mListener;

  public ThemeAdapter(onGenericListener listener) {
    mListener = listener;
    mThemeList = new ArrayList<>();
  }

  /**
   * A null set clears every row rather than being ignored. The entries are added to the adapter's
   * own list, so later changes to the caller's list only show once this is called again.
   */
  public void updateDataSet(List<ThemeData> themeSet) {
    mThemeList.clear();
    if (themeSet != null) {
      mThemeList.addAll(themeSet);
    }
    notifyDataSetChanged();
  }

  @Override public ThemeView onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.theme_data_item, parent, false);

    ThemeView holder = new ThemeView(view);
    return holder;
  }

  @Override public void onBindViewHolder(ThemeView holder, int position) {
    ThemeData theme = mThemeList.get(position);
    Context context = holder.itemView.getContext();

    // The theme's colour codes are resource ids, passed straight to setBackgroundResource.
    holder.getThemePrimaryColorvw().setBackgroundResource(theme.getmPrimaryColorCode());
    holder.getThemeAccentColorVw().setBackgroundResource(theme.getmAccentColorCode());

    holder.getThemeName().setText(theme.getThemeName());

    // Picks primary_text_dark whenever the white theme is not selected, and primary_text_light
    // when it is.
    if (!ThemeHelper.IsWhiteThemeSelected()) {
      holder.getThemeName().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
    } else {
      holder.getThemeName().setTextColor(context.getResources().getColor(R.color.primary_text_light));
    }

    if (theme.isThemeSel()) {
      holder.getThemeSelView().setVisibility(View.VISIBLE);
    } else {
      holder.getThemeSelView().setVisibility(View.GONE);
    }

    // The position is kept in the row's view id and read back in the click handler through
    // v.getId().
    holder.itemView.setId(position);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        int pos = v.getId();
        // The ads counter drops on every tap, whether or not a listener is set.
        AdsHelper.decAdsCounter();
        if (mListener != null) {
          mListener.onItemClicked(pos);
        }
      }
    });
  }

  @Override public int getItemCount() {
    return mThemeList != null ? mThemeList.size() : 0;
  }
}
