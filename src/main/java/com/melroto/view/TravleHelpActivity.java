/*
 * Shows a help page without a title bar; touching the bottom eighth of the screen closes it with a
 * slide transition.
 */
package com.melroto.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

public class TravleHelpActivity extends Activity{
	private int height;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_help_view);
		// The display height is read once here and used for every touch test.
		height=getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y=event.getY();
		// 点击屏幕底部八分之一区域时关闭
		if(height*7/8<y && y<height){
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_up_out);
		}
		return super.onTouchEvent(event);
	}
	
}
