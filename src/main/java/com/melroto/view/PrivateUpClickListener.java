/*
 * Handles a click on the first row of the private-message dialog: marks that row's image checked
 * and the second unchecked, sets flag2 to 0, then starts a PrivateUpSaveTask to send it.
 */
package com.melroto.view;

import android.view.View;
import android.widget.ImageView;

/**
 * SystemActivity中的设置个人私信上项:点击监听器实现
 */
class PrivateUpClickListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    private final ImageView privateImage1;

    private final ImageView privateImage2;

    PrivateUpClickListener(MenuItemClickListener menuListener, ImageView privateImage1, ImageView privateImage2) {
        this.menuListener = menuListener;
        this.privateImage1 = privateImage1;
        this.privateImage2 = privateImage2;
    }

    @Override
    public void onClick(View v) {
        privateImage1.setImageResource(R.drawable.self_up_checked);
        privateImage2.setImageResource(R.drawable.self_up_unchecked);
        // Set before the task starts, because doInBackground reads flag2 to build the privateFlag
        // field.
        menuListener.activity.flag2 = 0;
        new PrivateUpSaveTask(this).execute(0);
    }


}
