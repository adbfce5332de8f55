/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts.BarChart), written for
 * this app: only the members it calls. A view group (the app clears its children) that keeps the
 * BarData it is given and draws it as plain bars: one slot per x label, bar heights scaled to the
 * largest value, value labels above the bars and the x labels on the XAxis side.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the bars of a single data set with no Y axes, grid lines, legend or touch handling. That
 * is unlike MPAndroidChart's BarChart, which by default draws left and right Y axes, grid lines
 * and a legend, and lets the user zoom and highlight bars by touch. With no data set it draws
 * nothing, whereas the library draws a no-data message.
 */
public class BarChart extends ViewGroup {

    /** Share of each slot the bar fills; the rest is the gap between bars. */
    private static final float BAR_WIDTH_SHARE = 0.85f;
    private static final float LABEL_TEXT_SIZE_DP = 10f;

    private final XAxis mXAxis = new XAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint();
    private BarData mData;
    private String mDescription = "Description";
    /** Share of each bar's height drawn; animateY runs it from 0 to 1. */
    private float mPhaseY = 1f;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(dp(1));
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Text drawn in the bottom right corner; "" draws none. */
    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    /** Grows the bars from the baseline to their full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        BarDataSet dataSet = mData.getDataSet();
        List<BarEntry> entries = dataSet.getEntries();
        List<String> xVals = mData.getXVals();

        mTextPaint.setTextSize(dp(LABEL_TEXT_SIZE_DP));
        float labelHeight = mTextPaint.getFontSpacing();
        float valueHeight = dataSet.isDrawValuesEnabled() ? dp(dataSet.getValueTextSize()) + dp(4) : 0;
        boolean labelsAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        boolean hasDescription = mDescription != null && mDescription.length() > 0;

        RectF content = mViewPortHandler.getContentRect();
        content.left = getPaddingLeft() + dp(8);
        content.right = getWidth() - getPaddingRight() - dp(8);
        content.top = getPaddingTop() + valueHeight + (labelsAtBottom ? 0 : labelHeight);
        content.bottom = getHeight() - getPaddingBottom() - (labelsAtBottom ? labelHeight : 0)
                - (hasDescription ? labelHeight : 0);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        int slots = xVals != null ? xVals.size() : 0;
        float maxValue = 0f;
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            maxValue = Math.max(maxValue, entry.getVal());
        }
        if (slots == 0) {
            return;
        }
        if (maxValue <= 0f) {
            maxValue = 1f;
        }
        float slotWidth = content.width() / slots;
        float barWidth = slotWidth * BAR_WIDTH_SHARE;

        mBarPaint.setColor(dataSet.getColor());
        for (BarEntry entry : entries) {
            float centerX = content.left + slotWidth * (entry.getXIndex() + 0.5f);
            float barTop = content.bottom - entry.getVal() / maxValue * content.height() * mPhaseY;
            canvas.drawRect(centerX - barWidth / 2, Math.min(barTop, content.bottom),
                    centerX + barWidth / 2, Math.max(barTop, content.bottom), mBarPaint);
        }
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mAxisPaint);

        if (dataSet.isDrawValuesEnabled()) {
            mTextPaint.setTextSize(dp(dataSet.getValueTextSize()));
            for (BarEntry entry : entries) {
                String text = dataSet.getValueFormatter() != null
                        ? dataSet.getValueFormatter().getFormattedValue(entry.getVal(), entry, 0, mViewPortHandler)
                        : mDefaultFormat.format(entry.getVal());
                float centerX = content.left + slotWidth * (entry.getXIndex() + 0.5f);
                float barTop = content.bottom - entry.getVal() / maxValue * content.height() * mPhaseY;
                canvas.drawText(text, centerX, Math.min(barTop, content.bottom) - dp(4), mTextPaint);
            }
        }

        mTextPaint.setTextSize(dp(LABEL_TEXT_SIZE_DP));
        if (xVals != null) {
            float baseline = labelsAtBottom
                    ? content.bottom + labelHeight - mTextPaint.descent()
                    : getPaddingTop() + labelHeight - mTextPaint.descent();
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), content.left + slotWidth * (i + 0.5f), baseline, mTextPaint);
            }
        }

        if (hasDescription) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(8),
                    getHeight() - getPaddingBottom() - mTextPaint.descent(), mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
