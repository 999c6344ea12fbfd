/*
 * Both methods build and show the dialog at once; a null listener makes its button just close the
 * dialog.
 */
package com.melroto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 模态提示框: 一个按钮的消息框和两个按钮的确认框, 按钮调用给定的监听器(可为null)
 */
public class MessageBox {

	public static void show(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		// setCancelable(false): the back key cannot close the box, only a button can.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setCancelable(false).setPositiveButton("确定", okListener)
				.show();
	}

	public static void show(Context context, String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setCancelable(false).setPositiveButton("确定", okListener)
				.setNegativeButton("取消", cancelListener).show();
	}
}
