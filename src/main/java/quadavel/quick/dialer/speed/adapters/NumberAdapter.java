/*
 * Lists NumberData entries, each showing its number and a label with an icon chosen from its type
 * string. The listener set through setNumberListener is handed to each NumberView when the holder
 * is built, so holders created earlier keep whatever listener the field held at that moment; no
 * click wiring happens in this adapter itself.
 */
package quadavel.quick.dialer.speed.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.holderview.NumberView;
import quadavel.quick.dialer.speed.interfaces.onNumberViewListener;
import quadavel.quick.dialer.speed.models.NumberData;

import java.util.ArrayList;
import java.util.List;

public class NumberAdapter extends RecyclerView.Adapter<NumberView> {

    private List<NumberData> mNumberList;
    private onNumberViewListener mListener;

    public NumberAdapter() {
        this.mNumberList = new ArrayList<>();
    }

    /**
     * Clears first, so a null argument empties the list; the refresh runs either way.
     */
    public void updateDataset(List<NumberData> numberDataList) {

        mNumberList.clear();

        if(numberDataList != null) {
            mNumberList.addAll(numberDataList);
        }


        notifyDataSetChanged();
    }

    public void setNumberListener(onNumberViewListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public NumberView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_numberview,null);

        // The current listener reference is passed into the holder here, once per holder.
        return new NumberView(view, mListener);
    }

    @Override
    public void onBindViewHolder(NumberView holder, int position) {

        NumberData numberData = mNumberList.get(position);

        // A null entry returns early, so the holder keeps whatever it showed for its previous
        // position.
        if(numberData == null) {
            return;
        }


        if(numberData.getNumber() != null) {
            holder.getmContactNumber().setText(numberData.getNumber());
        }


        // "2" maps to MOBILE, "1" to HOME, "3" or "17" to WORK, and any other non-null string to
        // OTHER, each with its matching drawable. With a null type, the label and icon stay as
        // they were.
        if(numberData.getType() != null) {

            if(numberData.getType().equals("2")) {
                holder.getmContactType().setText("MOBILE");
                holder.getmTypeImgCon().setImageResource(R.drawable.phone_type);
            }else if(numberData.getType().equals("1")) {
                holder.getmContactType().setText("HOME");
                holder.getmTypeImgCon().setImageResource(R.drawable.home_type);
            }else if(numberData.getType().equals("3") || numberData.getType().equals("17")) {
                holder.getmContactType().setText("WORK");
                holder.getmTypeImgCon().setImageResource(R.drawable.work_type);
            }else {
                holder.getmContactType().setText("OTHER");
                holder.getmTypeImgCon().setImageResource(R.drawable.other_type);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mNumberList != null ? mNumberList.size() : 0;
    }
}
