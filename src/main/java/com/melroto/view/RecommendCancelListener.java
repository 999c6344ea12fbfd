/*
 * Undoes any toggling in the recommendation dialog by restoring the four flags copied when the
 * dialog was built, then closes the dialog without saving.
 */
package com.melroto.view;

import android.view.View;

/**
 * SystemActivity中的设置个人推荐类型点击监听器的取消按钮实现
 */
class RecommendCancelListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    // 打开对话框时的四种推荐类型
    private final int flag30, flag31, flag32, flag33;

    /**
     * Runs when MenuItemClickListener builds the dialog, before any toggle listener can fire.
     * Because of that order, the copied flags are the values the dialog opened with.
     */
    RecommendCancelListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
        flag30 = menuListener.activity.flag30;
        flag31 = menuListener.activity.flag31;
        flag32 = menuListener.activity.flag32;
        flag33 = menuListener.activity.flag33;
    }

    /**
     * Puts back the flags the dialog opened with, then closes it.
     */
    @Override
    public void onClick(View v) {
        menuListener.activity.flag30 = flag30;
        menuListener.activity.flag31 = flag31;
        menuListener.activity.flag32 = flag32;
        menuListener.activity.flag33 = flag33;
        menuListener.activity.alertDialog.dismiss();
    }
}
