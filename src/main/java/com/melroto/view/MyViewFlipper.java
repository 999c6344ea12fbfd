/*
 * Only the constructor that layout inflation calls is declared, so the class is created from XML.
 */
package com.melroto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 消息中心各页面的ViewFlipper
 */
public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
