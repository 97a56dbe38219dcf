// Stand-in for the SlidingMenu library: a side panel laid over the activity's content that shows, hides and toggles (no swipe or animation). Not the real library.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    /** Starts hidden, as tall as its parent, at the left edge. */
    public SlidingMenu(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setClickable(true);
        setVisibility(GONE);
    }

    /** Only LEFT is used, the edge the panel already lies along. */
    public void setMode(int mode) {
    }

    /** No swipe opens this panel, so the touch mode has no effect. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** The content is not dimmed behind this panel, so the fade has no effect. */
    public void setFadeDegree(float fadeDegree) {
    }

    /** Lays the panel over the activity's content view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this);
    }

    /** Inflates the menu layout into the panel. */
    public void setMenu(int layoutRes) {
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
    }

    public void setBehindWidthRes(int dimenRes) {
        getLayoutParams().width = getResources().getDimensionPixelSize(dimenRes);
        requestLayout();
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void toggle() {
        if (isMenuShowing()) {
            setVisibility(GONE);
        } else {
            showMenu();
        }
    }
}
