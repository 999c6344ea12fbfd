/*
 * The button field is transient and left out of serialization, so a deserialized copy returns null
 * from getButton.
 */
package com.melroto.model;

import android.widget.Button;

import java.io.Serializable;

/**
 * 把关注按钮放进Bundle传给Handler的包装类
 */
public class MyButton implements Serializable {
	private transient Button button;

	public Button getButton() {
		return button;
	}
}
