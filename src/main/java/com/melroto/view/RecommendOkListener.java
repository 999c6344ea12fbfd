/*
 * Starts a RecommendSaveTask on click, which closes the recommendation dialog and sends all four
 * toggle flags.
 */
package com.melroto.view;

import android.view.View;

/**
 * SystemActivity中的设置个人推荐类型点击监听器的确定按钮实现
 */
class RecommendOkListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    RecommendOkListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }


    @Override
    public void onClick(View v) {
        new RecommendSaveTask(this).execute(0);
    }
}
