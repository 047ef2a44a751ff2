// Stand-in for com.github.lzyzsd:circleprogress (not served here): a small arc progress view with the
// members this app calls.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws an open arc (288 degrees, gap at the bottom) filled in proportion to progress / max, the
 * progress number in the middle and the bottom text in the gap.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 288f;
    private static final int FINISHED_COLOR = Color.WHITE;
    private static final int UNFINISHED_COLOR = Color.rgb(72, 106, 176);

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mDensity;

    private int mProgress = 0;
    private int mMax = 100;
    private String mBottomText;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs only reach View; this stub reads no colours, stroke width or text styling from
     * XML attributes, unlike the library.
     */
    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(4 * mDensity);
        mTextPaint.setColor(FINISHED_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * This stub clamps progress to 0..max, so 130 with max 100 shows 100; the library's
     * ArcProgress instead wraps a value above max by taking it modulo max, so 130 shows 30.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            mProgress = Math.min(mProgress, mMax);
            invalidate();
        }
    }

    public void setBottomText(String bottomText) {
        mBottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mArcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mArcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        float startAngle = 270f - ARC_ANGLE / 2f;
        float finishedSweep = ARC_ANGLE * mProgress / mMax;

        mArcPaint.setColor(UNFINISHED_COLOR);
        canvas.drawArc(mArcRect, startAngle, ARC_ANGLE, false, mArcPaint);
        if (finishedSweep > 0) {
            mArcPaint.setColor(FINISHED_COLOR);
            canvas.drawArc(mArcRect, startAngle, finishedSweep, false, mArcPaint);
        }

        mTextPaint.setTextSize(size / 4f);
        float textY = mArcRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(mProgress), mArcRect.centerX(), textY, mTextPaint);

        if (mBottomText != null && mBottomText.length() > 0) {
            mTextPaint.setTextSize(size / 10f);
            canvas.drawText(mBottomText, mArcRect.centerX(), mArcRect.bottom - mTextPaint.descent(), mTextPaint);
        }
    }
}
