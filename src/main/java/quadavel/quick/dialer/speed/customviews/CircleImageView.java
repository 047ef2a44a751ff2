package quadavel.quick.dialer.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose content is clipped to the largest circle inside its padding. Any drawable
 * works (bitmaps, colours, vectors). The fill colour, when set, is painted in that circle behind
 * the image.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path mCirclePath = new Path();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.TRANSPARENT);
    }

    public void setFillColorResource(int fillColorRes) {
        mFillPaint.setColor(ContextCompat.getColor(getContext(), fillColorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        mCirclePath.reset();
        mCirclePath.addCircle(left + width / 2f, top + height / 2f, Math.max(0f, Math.min(width, height) / 2f), Path.Direction.CW);

        int save = canvas.save();
        canvas.clipPath(mCirclePath);
        canvas.drawPath(mCirclePath, mFillPaint);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
