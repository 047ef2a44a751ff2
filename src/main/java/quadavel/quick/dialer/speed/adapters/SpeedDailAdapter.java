/*
 * Drives the speed-dial grid, where each slot has a serial number. An assigned slot also shows a
 * contact name, number and photo, and an unassigned slot shows a "+" placeholder. updateDataset
 * replaces the slots, and a tap on a slot sends its position to the registered onGenericListener.
 * The remove button deletes the slot's rows from the speed-dial table through DBProvider, marks
 * the in-memory slot unassigned and redraws, so the slot stays in the list as a placeholder.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.SpeedDialView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.SpeedDialData;

import java.util.ArrayList;
import java.util.List;

public class SpeedDailAdapter extends RecyclerView.Adapter<SpeedDialView> {

    /**
     * The list is final, so only its contents change: updateDataset clears it and refills it, and
     * a null argument leaves it empty.
     */
    private final List<SpeedDialData> mSpeedDataList = new ArrayList<>();
    private onGenericListener mListener;

    public void updateDataset(List<SpeedDialData> list){
        mSpeedDataList.clear();
        if(list != null){
            mSpeedDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SpeedDialView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View speedItemview = li.inflate(R.layout.speed_dial_itemview,null);
        return new SpeedDialView(speedItemview);
    }

    public void setListener(onGenericListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedDialView holder, int position) {
        SpeedDialData data = mSpeedDataList.get(position);
        // A null entry returns before any view is touched, so the holder keeps the content it was
        // last bound with.
        if(data == null) return;
        Context mContext = holder.itemView.getContext();
        // The position doubles as the view id, and both click handlers read it back from the view.
        // Each notifyDataSetChanged rebinds every row, so the ids match the current list.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int idx = view.getId();
                if(mListener != null)
                    mListener.onItemClicked(idx);
            }
        });
        holder.getmSpeedDialSno().setText(data.getsNo());
        if(!ThemeHelper.IsWhiteThemeSelected()) {
            holder.getmSpeedDialSno().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
            holder.getmSpeedContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
            holder.getmSpeedContactNumber().setTextColor(mContext.getResources().getColor(R.color.secondary_text_dark));
        }
        else {
            holder.getmSpeedDialSno().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
            holder.getmSpeedContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
            holder.getmSpeedContactNumber().setTextColor(mContext.getResources().getColor(R.color.secondary_text_light));
        }
        // Assigned slots show the remove button and contact details and hide the add marker, and
        // unassigned slots do the reverse. Both branches set every one of these views because
        // holders are reused.
        if(data.isAssigned()) {
            holder.getmRemoveContact().setVisibility(View.VISIBLE);
            holder.getmLayoutContact().setVisibility(View.VISIBLE);
            holder.getmSpeedAddNew().setVisibility(View.INVISIBLE);
            holder.getmSpeedContactName().setText(data.getName());
            holder.getmSpeedContactNumber().setText(data.getNumber());
            String mImageUrl = data.getPhotoUrl();
            // A non-empty URL is loaded center-cropped, with the person icon shown while loading,
            // and is made circular in setResource.
            if(mImageUrl != null && !TextUtils.isEmpty(mImageUrl)) {
                GlideApp.with(holder.itemView.getContext())
                        .asBitmap()
                        .load(mImageUrl)
                        .placeholder(ContextCompat.getDrawable(mContext, R.drawable.ic_person_black_24dp))
                        .centerCrop()
                        .into(new BitmapImageViewTarget(holder.getmSpeedContactPhoto()) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                try {
                                    RoundedBitmapDrawable circular =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circular.setCircular(true);
                                    holder.getmSpeedContactPhoto().setImageDrawable(circular);
                                } catch (Exception e) {
                                    holder.getmSpeedContactPhoto().setImageResource(AppColorHelper.getRandomColor());
                                    if (data.getName() != null && data.getName().length() > 0) {
                                        holder.getmSpeedContactPhotoText().setVisibility(View.VISIBLE);
                                        String firstLetter = data.getName().substring(0, 1);
                                        holder.getmSpeedContactPhotoText().setText(firstLetter.toUpperCase());
                                    } else
                                        holder.getmSpeedContactPhotoText().setText("?");
                                }
                            }
                        });
                // The letter overlay is hidden once the load is requested, and only the fallback
                // inside setResource makes it visible again.
                holder.getmSpeedContactPhotoText().setVisibility(View.INVISIBLE);
            } else {
                // Without a photo, any pending Glide request for this holder is cleared first so
                // that it cannot overwrite the color background and initial set next.
                GlideApp.with(mContext).clear(holder.getmSpeedContactPhoto());
                holder.getmSpeedContactPhoto().setImageResource(AppColorHelper.getRandomColor());
                holder.getmSpeedContactPhotoText().setVisibility(View.VISIBLE);
                if (data.getName() != null && data.getName().length() > 0) {
                    holder.getmSpeedContactPhotoText().setVisibility(View.VISIBLE);
                    String firstLetter = data.getName().substring(0, 1);
                    holder.getmSpeedContactPhotoText().setText(firstLetter.toUpperCase());
                } else
                    holder.getmSpeedContactPhotoText().setText("?");
            }
        } else {
            holder.getmRemoveContact().setVisibility(View.INVISIBLE);
            holder.getmLayoutContact().setVisibility(View.INVISIBLE);
            holder.getmSpeedAddNew().setVisibility(View.VISIBLE);
            GlideApp.with(mContext).clear(holder.getmSpeedContactPhoto());
            // An empty slot gets the add_new_color resource as its image, and its overlay shows
            // "+".
            holder.getmSpeedContactPhoto().setImageResource(R.color.add_new_color);
            holder.getmSpeedContactPhotoText().setVisibility(View.VISIBLE);
            holder.getmSpeedContactPhotoText().setText("+");
        }

        holder.getmRemoveContact().setId(position);
        holder.getmRemoveContact().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsHelper.decAdsCounter();
                int idx = view.getId();
                // The slot's serial number is the delete key: removing slot "3" deletes the rows
                // whose scontact_group is "3".
                String tag = mSpeedDataList.get(idx).getsNo();
                DBProvider db = new DBProvider(mContext);
                // The database is opened only if it is not already open, and it is closed after
                // the list is redrawn.
                if(db != null && !db.IsDbOpened())
                    db.open();
                db.deletefromTable(DBProvider.SPEED_DIAL_TABLE, "scontact_group = ?", new String[]{tag});
                // Only the assigned flag is cleared. The name, number and photo stay on the
                // object, but the next bind hides them through the unassigned branch.
                mSpeedDataList.get(idx).setAssigned(false);
                notifyDataSetChanged();
                if(db != null && db.IsDbOpened()) db.close();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSpeedDataList != null ? mSpeedDataList.size(): 0;
    }
}
