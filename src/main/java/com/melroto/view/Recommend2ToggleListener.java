/*
 * Flips the second recommendation setting, flag31, each time its row is clicked, and updates the
 * row's image. The change stays in memory until OK starts RecommendSaveTask, and Cancel puts back
 * the value from when the dialog opened.
 */
package com.melroto.view;

import android.view.View;
import android.widget.ImageView;

/**
 * SystemActivity中的设置个人推荐类型点击监听器的推荐二按钮实现
 */
class Recommend2ToggleListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    private final ImageView recommendImage;

    Recommend2ToggleListener(MenuItemClickListener menuListener, ImageView recommendImage) {
        this.menuListener = menuListener;
        this.recommendImage = recommendImage;
    }

    @Override
    public void onClick(View v) {
        // Only 0 counts as unselected; any nonzero value, for example 2, is turned into 0.
        if (menuListener.activity.flag31 == 0) {//未选中，变成选中
            menuListener.activity.flag31 = 1;
            recommendImage.setImageResource(R.drawable.self_down_checked);
        } else {//已选中，变成未选中
            menuListener.activity.flag31 = 0;
            recommendImage.setImageResource(R.drawable.self_down_unchecked);
        }
    }
}
