/*
 * Shows tag group names as RecyclerView rows inflated from tag_rowlayout, each with a randomly
 * coloured background and a delete area. Callers fill the list through updateSet and register an
 * onRecylerViewListener. A tap on a row's delete area reports that row's position through
 * onRemoveTagView.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.holderview.TagGroupViewHolder;
import quadavel.quick.dialer.speed.interfaces.onRecylerViewListener;

import java.util.ArrayList;
import java.util.List;

public class TagGroupCatagoryAdapter
    extends RecyclerView.Adapter<TagGroupViewHolder> {

  private List<String> groupName;
  private onRecylerViewListener mListener;

  public TagGroupCatagoryAdapter() {
    groupName = new ArrayList<>();
  }

  public void setListener(onRecylerViewListener listener) {
    mListener = listener;
  }

  /**
   * A null list is ignored and leaves the current rows and display untouched, while an empty list
   * clears every row. Either non-null case triggers a full redraw.
   */
  public void updateSet(List<String> modelDisplayList) {
    if (modelDisplayList == null) return;
    groupName.clear();
    if (modelDisplayList.size() > 0) groupName.addAll(modelDisplayList);
    notifyDataSetChanged();
  }

  @Override
  public TagGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.tag_rowlayout, parent, false);
    TagGroupViewHolder holder = new TagGroupViewHolder(view);
    return holder;
  }

  @Override public void onBindViewHolder(TagGroupViewHolder holder, int position) {

    Context context = holder.itemView.getContext();

    holder.getName().setText(groupName.get(position));

    // This cast needs the row background to be a GradientDrawable. A new random colour resource is
    // picked on every bind, so a row may change colour when it is rebound after scrolling.
    GradientDrawable shape = (GradientDrawable) holder.getBackground().getBackground();

    int color = context.getResources().getColor(AppColorHelper.getRandomColorMore());
    shape.setColor(color);

    // Stores the bound position as the view id so the click handler can read it back from the
    // clicked view.
    holder.getDeleteLay().setId(position);

    holder.getDeleteLay().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        int pos = v.getId();
        if (mListener != null) {
          mListener.onRemoveTagView(pos);
        }
      }
    });
  }

  @Override public int getItemCount() {
    return groupName.size();
  }
}
