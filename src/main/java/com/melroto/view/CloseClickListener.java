/*
 * Closes the SystemActivity it holds by calling finish whenever the view it is attached to is
 * clicked.
 */
package com.melroto.view;

import android.view.View;

/**
 * SystemActivity中关闭当前界面的点击监听器实现
 */
class CloseClickListener implements android.view.View.OnClickListener{

    final SystemActivity activity;

    CloseClickListener(SystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
