/*
 * Draws a four-tab message bar and tracks which tab is selected. onDraw lays the four bitmapArray
 * images side by side, addNum pixels apart, and records each image's top-left corner in listXY. It
 * then draws the overlay bitmap for the current flag at that tab's corner. onTouchEvent maps a
 * touch in the top 45 pixels to one of four equal quarters of the display width, sets flag and the
 * per-tab colors, and requests a redraw. setFlag can also change the selection, but flag must stay
 * within 0..3.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.melroto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMsgView extends View {
	/**
	 * Tab images, drawn left to right in array order; their index matches the flag value.
	 */
	private Bitmap[] bitmapArray = new Bitmap[4];
	private Bitmap checkedBitmap;
	private int displayWidth;
	private Display ds;
	/**
	 * Horizontal step between tabs in pixels.
	 */
	private int addNum;
	private int imageWidth;
	private int imageHeight;
	private int offsetX;
	/**
	 * Rebuilt on every draw. Entry i holds the x and y of tab i, and flag indexes into it.
	 */
	private List<Map<String, Integer>> listXY = new ArrayList<Map<String, Integer>>();
	private int change;
	/**
	 * Colors for the four tabs. Each touch sets exactly one of them to change and the rest to
	 * white.
	 */
	private int privateMsgFlag;
	private int atMeFlag;
	private int myComFlag;
	private int sysFlag;
	private int flag;
	private int whiteX;
	private int whiteY;
	Bitmap checkedBitmap1;
	Bitmap checkedBitmap2;
	Bitmap checkedBitmap3;

	public MyMsgView(Context context) {
		super(context);
		initData(context);
	}

	public MyMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public MyMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * context must be an Activity, because it is cast to reach the window manager; any other
	 * Context throws ClassCastException.
	 */
	private void initData(Context context) {
		bitmapArray[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_checked1);
		bitmapArray[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_checked2);
		bitmapArray[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_checked3);
		bitmapArray[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_checked4);
		checkedBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_unchecked1);
		checkedBitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_unchecked2);
		checkedBitmap2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_unchecked3);
		checkedBitmap3 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.msg_unchecked4);
		displayWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		
		ds = ((Activity) context).getWindowManager().getDefaultDisplay();
		// Tab spacing is tuned for 480 or 320 pixel widths. Any other width uses a quarter of the
		// width, matching the touch zones.
		if (ds.getWidth() == 480) {
			addNum = 105;
		} else if (ds.getWidth() == 320) {
			addNum = 68;
		} else {
			addNum = ds.getWidth() / 4;
		}
		
		imageHeight = checkedBitmap.getHeight();
		imageWidth = checkedBitmap.getWidth();
		// The selected tab's color is the change resource. Unselected tabs use white.
		change = context.getResources().getColor(R.color.change);
		privateMsgFlag = change;
		atMeFlag = Color.WHITE;
		myComFlag = Color.WHITE;
		sysFlag = Color.WHITE;
		flag = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// offsetX and listXY are reset so positions do not pile up across redraws. At 480 px the
		// tabs start at x 0, 105, 210 and 315.
		offsetX = 0;
		listXY.clear();
		super.onDraw(canvas);
		for (Bitmap bitmap : bitmapArray) {
			Map<String, Integer> mapList = new HashMap<String, Integer>();
			canvas.drawBitmap(bitmap, offsetX,0, null);
			mapList.put("x", offsetX);
			mapList.put("y", 0);
			listXY.add(mapList);
			offsetX += addNum;
		}

		Paint paint1 = new Paint();
		paint1.setColor(privateMsgFlag);
		// Text size is set only for 480 and 320 pixel widths; other widths keep the Paint default.
		if(ds.getWidth()== 480){
		paint1.setTextSize(20);
		}else if(ds.getWidth() == 320){
		paint1.setTextSize(14);
		}
        
		// A flag outside 0..3 makes listXY.get throw IndexOutOfBoundsException; setFlag does not
		// check the value.
		whiteX = listXY.get(flag).get("x");
		whiteY = listXY.get(flag).get("y");
		
		Paint paint2 = new Paint();
		paint2.setColor(atMeFlag);
		if(ds.getWidth()== 480){
		paint2.setTextSize(20);
		}else if(ds.getWidth() == 320){
			paint2.setTextSize(14);
		}
		
		Paint paint3 = new Paint();
		paint3.setColor(myComFlag);
		if(ds.getWidth()== 480){
		paint3.setTextSize(20);
		}else if(ds.getWidth() == 320){
			paint3.setTextSize(14);
		}
		
		Paint paint4 = new Paint();
		paint4.setColor(sysFlag);
		if(ds.getWidth()== 480){
		paint4.setTextSize(20);
		}else if(ds.getWidth() == 320){
			paint4.setTextSize(14);
		}
		
		// Only the current tab gets its overlay drawn, which shows the selection.
		if (flag == 0) {
			canvas.drawBitmap(checkedBitmap, whiteX,whiteY, null);
		} else if (flag == 1) {
			canvas.drawBitmap(checkedBitmap1, whiteX,whiteY, null);
		} else if (flag == 2) {
			canvas.drawBitmap(checkedBitmap2, whiteX,whiteY, null);
		} else if (flag == 3) {
			canvas.drawBitmap(checkedBitmap3, whiteX,whiteY, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		// The zones are quarter widths; at 480 px they are 120 px wide, with the top strip 45 px
		// tall. Because the comparisons are strict, a touch exactly on a boundary or at x 0
		// matches no zone and keeps the current selection.
		int distanceX = displayWidth / 4;
		int distanceY =45;
		if (0 < touchX && touchX < distanceX && touchY < distanceY) {
			flag = 0;
			privateMsgFlag = change;
			atMeFlag = Color.WHITE;
			sysFlag = Color.WHITE;
			myComFlag = Color.WHITE;
		}
		if (distanceX < touchX && touchX < distanceX * 2 && touchY < distanceY) {
			flag = 1;
			privateMsgFlag = Color.WHITE;
			atMeFlag = change;
			sysFlag = Color.WHITE;
			myComFlag = Color.WHITE;

		}
		if (distanceX * 2 < touchX && touchX < distanceX * 3 && touchY < distanceY) {
			flag = 2;
			privateMsgFlag = Color.WHITE;			
			atMeFlag = Color.WHITE;
			sysFlag = Color.WHITE;
			myComFlag = change;
		}
		if (distanceX * 3 < touchX && touchX < distanceX * 4 && touchY < distanceY) {
			flag = 3;
			privateMsgFlag = Color.WHITE;			
			atMeFlag = Color.WHITE;
			myComFlag = Color.WHITE;
			sysFlag = change;
		}
		// A redraw is requested even when no zone matched. The result comes from the base View.
		postInvalidate();
		return super.onTouchEvent(event);
	}

}
