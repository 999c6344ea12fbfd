/*
 * Routes taps on the settings list by position. Position 0 opens the comment dialog and 1 the
 * private-message dialog, each with two rows. Position 2 opens a dialog of four recommendation
 * toggles with OK and Cancel, and positions 3 and 4 start SyncBlogList and SetParams. Each dialog
 * is built fresh and stored in activity.builder and activity.alertDialog, which the save tasks and
 * the cancel listener later dismiss. The checked images are drawn from the activity's flags, but
 * only once myParams is non-null, that is after LoadParamsTask has parsed a reply.
 */
package com.melroto.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * SystemActivity中的ListView点击侦听器实现
 */
class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener{

    /**
     * Passed to every listener created below; they read and write the activity's flags and
     * alertDialog through this field.
     */
    final SystemActivity activity;

    MenuItemClickListener(SystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            //评论设置
            case 0:
                activity.builder = new AlertDialog.Builder(activity);
                activity.builder.setTitle("评论设置:");
                activity.builder.create();
                // CommentUpSaveTask and CommentDownSaveTask dismiss the dialog stored here in
                // their onPreExecute.
                activity.alertDialog = activity.builder.create();
                View commentView = activity.getLayoutInflater().inflate(
                        R.layout.comment_alert, null);
                //查找id
                ImageView comment1 = (ImageView) commentView
                        .findViewById(R.id.comment_alert1);
                ImageView comment2 = (ImageView) commentView
                        .findViewById(R.id.comment_alert2);
                LinearLayout layoutComment1 = (LinearLayout) commentView
                        .findViewById(R.id.comment_layot_1);
                LinearLayout layoutComment2 = (LinearLayout) commentView
                        .findViewById(R.id.comment_layot_2);
                // Without loaded params, or when flag1 is neither 0 nor 1, neither image is
                // changed and the layout's own images show.
                if (activity.myParams != null) {
                    //设置评论状态
                    if (activity.flag1 == 0) {
                        comment1.setImageResource(R.drawable.self_up_checked);
                        comment2.setImageResource(R.drawable.self_up_unchecked);
                    }
                    if (activity.flag1 == 1) {
                        comment2.setImageResource(R.drawable.self_up_checked);
                        comment1.setImageResource(R.drawable.self_up_unchecked);
                    }
                }
                //添加事件监听器
                layoutComment1
                        .setOnClickListener(new CommentUpClickListener(this,comment1,comment2));
                // Clicking the first row sets flag1 to 0 and the second sets it to 1; either one
                // saves at once, with no confirm button.
                layoutComment2
                        .setOnClickListener(new CommentDownClickListener(this,comment2,comment1));
                activity.alertDialog.setView(commentView);
                //呈现
                activity.alertDialog.show();
                break;
            //私信设置
            case 1:
                activity.builder = new AlertDialog.Builder(activity);
                activity.builder.setTitle("私信设置:");
                activity.builder.create();
                activity.alertDialog = activity.builder.create();
                // Reuses the comment_alert layout and its ids, so this dialog has the same two
                // rows under a different title.
                View privateView = activity.getLayoutInflater().inflate(
                        R.layout.comment_alert, null);
                //查找id
                ImageView private1 = (ImageView) privateView
                        .findViewById(R.id.comment_alert1);
                ImageView private2 = (ImageView) privateView
                        .findViewById(R.id.comment_alert2);
                LinearLayout layoutprivate1 = (LinearLayout) privateView
                        .findViewById(R.id.comment_layot_1);
                LinearLayout layoutprivate2 = (LinearLayout) privateView
                        .findViewById(R.id.comment_layot_2);
                // Marks the rows the same way as the comment case, driven by flag2.
                if (activity.myParams != null) {
                    //设置私信状态
                    if (activity.flag2 == 0) {
                        private1.setImageResource(R.drawable.self_up_checked);
                        private2.setImageResource(R.drawable.self_up_unchecked);
                    }
                    if (activity.flag2 == 1) {
                        private2.setImageResource(R.drawable.self_up_checked);
                        private1.setImageResource(R.drawable.self_up_unchecked);
                    }
                }
                //添加事件监听器
                layoutprivate1
                        .setOnClickListener(new PrivateUpClickListener(this,private1,private2));
                // The first row's listener sets flag2 to 0 and the second sets it to 1; each
                // starts its save task immediately.
                layoutprivate2
                        .setOnClickListener(new PrivateDownClickListener(this,private2,private1));
                activity.alertDialog.setView(privateView);
                //呈现
                activity.alertDialog.show();
                break;
            //推荐反馈设置
            case 2:
                activity.builder = new AlertDialog.Builder(activity);
                activity.builder.setTitle("推荐设置:");
                activity.builder.create();
                activity.alertDialog = activity.builder.create();
                View recommendView = activity.getLayoutInflater().inflate(
                        R.layout.recommend_set, null);
                //添加事件监听器
                Button okButton = (Button) recommendView.findViewById(R.id.recommend_ok);
                Button cancelButton = (Button) recommendView.findViewById(R.id.recommend_cancel);
                // The cancel listener copies flag30 to flag33 here, when the dialog is built, so
                // Cancel can restore the values from before any toggling.
                okButton.setOnClickListener(new RecommendOkListener(this));
                cancelButton.setOnClickListener(new RecommendCancelListener(this));
                //设置推荐按钮的图像，具体查看是否被过滤
                ImageView recommend1 = (ImageView) recommendView
                        .findViewById(R.id.recommend1);
                ImageView recommend2 = (ImageView) recommendView
                        .findViewById(R.id.recommend2);
                ImageView recommend3 = (ImageView) recommendView
                        .findViewById(R.id.recommend3);
                ImageView recommend4 = (ImageView) recommendView
                        .findViewById(R.id.recommend4);
                //事件监听的父容器
                LinearLayout recommendLayout1 = (LinearLayout) recommendView
                        .findViewById(R.id.recommend_layout_1);
                LinearLayout recommendLayout2 = (LinearLayout) recommendView
                        .findViewById(R.id.recommend_layout_2);
                LinearLayout recommendLayout3 = (LinearLayout) recommendView
                        .findViewById(R.id.recommend_layout_3);
                LinearLayout recommendLayout4 = (LinearLayout) recommendView
                        .findViewById(R.id.recommend_layout_4);
                // Unlike the two-choice dialogs, any nonzero flag is drawn checked; for example,
                // flag31 equal to 2 shows recommend2 checked.
                if (activity.myParams != null) {
                    if (activity.flag30 == 0) {
                        recommend1.setImageResource(R.drawable.self_down_unchecked);
                    } else {
                        recommend1.setImageResource(R.drawable.self_down_checked);
                    }
                    if (activity.flag31 == 0) {
                        recommend2.setImageResource(R.drawable.self_down_unchecked);
                    } else {
                        recommend2.setImageResource(R.drawable.self_down_checked);
                    }
                    if (activity.flag32 == 0) {
                        recommend3.setImageResource(R.drawable.self_down_unchecked);
                    } else {
                        recommend3.setImageResource(R.drawable.self_down_checked);
                    }
                    if (activity.flag33 == 0) {
                        recommend4.setImageResource(R.drawable.self_down_unchecked);
                    } else {
                        recommend4.setImageResource(R.drawable.self_down_checked);
                    }
                }
                // Toggles change the activity's flags at once; the values are sent only when OK
                // starts RecommendSaveTask.
                recommendLayout1.setOnClickListener(new Recommend1ToggleListener(this,recommend1));
                recommendLayout2.setOnClickListener(new Recommend2ToggleListener(this,recommend2));
                recommendLayout3.setOnClickListener(new Recommend3ToggleListener(this,recommend3));
                recommendLayout4.setOnClickListener(new Recommend4ToggleListener(this,recommend4));

                activity.alertDialog.setView(recommendView);
                activity.alertDialog.show();
                break;
            case 3://同步信息
                // Cases 3 and 4 open other screens without a dialog; any other position does
                // nothing.
                activity.startActivity(new Intent(activity,SyncBlogList.class));
                break;
            case 4://参数设置
                activity.startActivity(new Intent(activity,SetParams.class));
                break;
            default:
                break;
        }}}
