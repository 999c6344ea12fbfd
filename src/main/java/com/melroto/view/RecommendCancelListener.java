package com.melroto.view;

import android.view.View;

/**
 * SystemActivity中的设置个人推荐类型点击监听器的取消按钮实现
 */
class RecommendCancelListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    RecommendCancelListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Closes the dialog only. Flags already toggled keep their new values on the activity.
     */
    @Override
    public void onClick(View v) {
        menuListener.activity.alertDialog.dismiss();
    }
}
