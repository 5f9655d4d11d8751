package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry here serves: a small working sliding
 * menu written for this app. The menu lies behind the activity's content; a swipe to the right
 * that starts in the left margin slides the content aside to show it, and showContent() closes
 * it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode;
    private int touchModeAbove;
    private float fadeDegree;
    private int behindOffset;
    private float downX = -1;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        behind.setVisibility(View.INVISIBLE);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setFadeDegree(float fadeDegree) {
        // Kept only; nothing fades here, unlike the library, which dims the menu as it slides.
        this.fadeDegree = fadeDegree;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Moves the activity's content into the sliding part and puts the menu behind it. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored: the content is always moved, as the library does for
        // SLIDING_CONTENT.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    /** Slides the content aside and shows the menu, as wide as the screen less the offset. */
    void open() {
        // Opens at once, unlike the library, which scrolls the content aside with an animation.
        int width = Math.max(0, getWidth() - behindOffset);
        behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(width);
    }

    /** Closes the menu and shows the content again. */
    public void showContent() {
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipe(event);
    }

    /** Claims a touch that starts in the margin, so its moves come here when no child takes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe(event) || downX >= 0;
    }

    private boolean swipe(MotionEvent event) {
        float margin = 48 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = behind.getVisibility() != View.VISIBLE && event.getX() <= margin ? event.getX() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && event.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    downX = -1;
                    open();
                    return true;
                }
                return false;
            default:
                downX = -1;
                return false;
        }
    }
}
