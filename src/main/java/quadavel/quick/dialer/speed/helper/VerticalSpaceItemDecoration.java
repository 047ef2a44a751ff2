/*
 * Adds spacing around RecyclerView items: 1px above and below, verticalSpaceHeight on the right,
 * and verticalSpaceHeight on the left except for the adapter's last item, which gets 1px.
 */
package quadavel.quick.dialer.speed.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 1;
        outRect.right = verticalSpaceHeight;
        outRect.top = 1;
        // Example: with a space of 8 and 3 items, positions 0, 1 and 2 get left offsets 8, 8 and
        // 1.
        if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
        {
            outRect.left = verticalSpaceHeight;
        } else {
            outRect.left = 1;
        }
    }
}
