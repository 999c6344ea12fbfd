/*
 * When run, starts MyViewActivity with an explicit Intent from the SystemActivity it was built
 * with.
 */
package com.melroto.view;

import android.content.Intent;

/**
 * SystemActivity中打开MyViewActivity的线程实现
 */
class OpenMyViewRunnable implements Runnable {

    final SystemActivity activity;

    OpenMyViewRunnable(SystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MyViewActivity.class);
        activity.startActivity(intent);
    }
}
