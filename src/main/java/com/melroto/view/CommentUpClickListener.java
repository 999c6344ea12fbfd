/*
 * Handles a click on the first row of the comment dialog: marks that row's image checked and the
 * second unchecked, sets the activity's flag1 to 0, then starts a CommentUpSaveTask to send it.
 */
package com.melroto.view;

import android.view.View;
import android.widget.ImageView;

/**
 * SystemActivity中的设置个人评论上项:点击监听器实现
 */
class CommentUpClickListener implements android.view.View.OnClickListener{

    final MenuItemClickListener menuListener;

    private final ImageView comment1;

    private final ImageView comment2;

    CommentUpClickListener(MenuItemClickListener menuListener, ImageView comment1, ImageView comment2) {
        this.menuListener = menuListener;
        this.comment1 = comment1;
        this.comment2 = comment2;
    }

    @Override
    public void onClick(View v) {
        comment1.setImageResource(R.drawable.self_up_checked);
        comment2.setImageResource(R.drawable.self_up_unchecked);
        // Set before the task starts, because doInBackground reads flag1 to fill commentFlag.
        menuListener.activity.flag1 = 0;
        new CommentUpSaveTask(this).execute(0);
    }

}
