/*
 * Handles a click on the second row of the comment dialog: marks that row's image checked and the
 * first unchecked, sets the activity's flag1 to 1, then starts a CommentDownSaveTask to send it.
 */
package com.melroto.view;

import android.view.View;
import android.widget.ImageView;

/**
 * SystemActivity中的设置个人评论下项:点击监听器实现
 */
class CommentDownClickListener implements android.view.View.OnClickListener {

    final MenuItemClickListener menuListener;

    private final ImageView comment2;

    private final ImageView comment1;

    CommentDownClickListener(MenuItemClickListener menuListener, ImageView comment2, ImageView comment1) {
        this.menuListener = menuListener;
        this.comment2 = comment2;
        this.comment1 = comment1;
    }

    @Override
    public void onClick(View v) {
        comment2.setImageResource(R.drawable.self_up_checked);
        comment1.setImageResource(R.drawable.self_up_unchecked);
        // Must be set before the task starts, because doInBackground reads flag1 when it builds
        // the request.
        menuListener.activity.flag1 = 1;
        new CommentDownSaveTask(this).execute(0);
    }
}
