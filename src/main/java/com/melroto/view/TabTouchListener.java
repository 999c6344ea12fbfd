/*
 * Switches the bottom area between two views, based on where a touch lands in the top strip of the
 * view it is attached to. The left half shows firstView along with saveInfo and the two bottom
 * buttons, and refreshes the login info. The right half shows secondView and hides those controls.
 * The choice is kept in activity.flag as 0 or 1.
 */
package com.melroto.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * SystemActivity中的对底部动态导航的触摸侦听器处理
 */
class TabTouchListener implements View.OnTouchListener {

    final SystemActivity activity;

    TabTouchListener(SystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        // Splits the width at its midpoint; for example, with myWidth 480, x 100 picks the first
        // view and x 300 the second. A touch at exactly x 240, or with y at 60 or more, matches
        // neither.
        int distanceX = activity.myWidth / 2;
        int distanceY = 60;
        if (0 < curX && curX < distanceX && curY < distanceY) {
            activity.flag = 0;
            // 清除所有的界面
            activity.bottomLayout.removeAllViews();
            activity.bottomLayout.addView(activity.firstView);
            activity.saveInfo.setVisibility(View.VISIBLE);
            activity.bottomLeft.setVisibility(View.VISIBLE);
            activity.bottomRight.setVisibility(View.VISIBLE);
            activity.setLoginInfo();
        }
        if (distanceX < curX && curX < distanceX * 2 && curY < distanceY) {
            activity.flag = 1;
            activity.bottomLayout.removeAllViews();
            activity.bottomLayout.addView(activity.secondView);
            activity.bottomLeft.setVisibility(View.GONE);
            activity.bottomRight.setVisibility(View.GONE);
            activity.saveInfo.setVisibility(View.INVISIBLE);
        }
        // Returns false, so the touch is never consumed and each move event in the strip repeats
        // the switch.
        return false;
    }
}
