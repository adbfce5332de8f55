/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), written for this app:
 * only the members GHomeActivity calls. The menu ("behind" view) is laid over the content on the
 * side set by setMode and is GONE while closed; no sliding animation, fade or shadow is drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mContentFrame;
    private final FrameLayout mMenuFrame;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mContentFrame = new FrameLayout(context);
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenuFrame = new FrameLayout(context);
        // The menu covers the content, so it gets the window background when its own layout has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        mMenuFrame.setBackground(a.getDrawable(0));
        a.recycle();
        mMenuFrame.setClickable(true);
        mMenuFrame.setVisibility(GONE);
        addView(mMenuFrame);
        updateMenuLayout();
    }

    /** Replaces the content (the "above" view). */
    public void setContent(View view) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the menu (the "behind" view). */
    public void setMenu(View view) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
        updateMenuLayout();
    }

    /** Width in pixels of the strip of content left visible beside the open menu. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        updateMenuLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        mMenuFrame.setVisibility(VISIBLE);
        mMenuFrame.bringToFront();
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        mMenuFrame.setVisibility(GONE);
        if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** A touch on the content strip beside the open menu closes the menu, as tapping the content does. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect menuRect = new Rect();
            mMenuFrame.getHitRect(menuRect);
            return !menuRect.contains((int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mMenuShowing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }

    private void updateMenuLayout() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mMode == RIGHT) {
            lp.gravity = Gravity.RIGHT;
            lp.leftMargin = mBehindOffset;
        } else {
            lp.gravity = Gravity.LEFT;
            lp.rightMargin = mBehindOffset;
        }
        mMenuFrame.setLayoutParams(lp);
    }
}
