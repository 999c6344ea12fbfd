/*
 * Shows the my_view layout and closes itself with a slide transition when a touch lands in the
 * bottom eighth of the screen.
 */
package com.melroto.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public class MyViewActivity extends Activity{
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_view);
		height = this.getWindowManager().getDefaultDisplay().getHeight();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){		
		float y = event.getY();
		// Example: with height 800, only y above 700 and below 800 closes the screen.
		if(7*height/8<y && y<height){
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		return super.onTouchEvent(event);
	}
}
