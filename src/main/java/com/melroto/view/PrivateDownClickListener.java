/*
 * Handles a click on the second row of the private-message dialog: marks that row's image checked
 * and the first unchecked, sets flag2 to 1, then starts a PrivateDownSaveTask to send it.
 */
package com.melroto.view;

import android.view.View;
import android.widget.ImageView;

/**
 * SystemActivity中的设置个人私信下项:点击监听器实现
 */
class PrivateDownClickListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    private final ImageView privateImage2;

    private final ImageView privateImage1;

    PrivateDownClickListener(MenuItemClickListener menuListener, ImageView privateImage2, ImageView privateImage1) {
        this.menuListener = menuListener;
        this.privateImage2 = privateImage2;
        this.privateImage1 = privateImage1;
    }

    @Override
    public void onClick(View v) {
        privateImage2.setImageResource(R.drawable.self_up_checked);
        privateImage1.setImageResource(R.drawable.self_up_unchecked);
        // Must be set before the task starts, since doInBackground reads flag2 to fill
        // privateFlag.
        menuListener.activity.flag2 = 1;
        new PrivateDownSaveTask(this).execute(0);
    }
}
