/*
 * Draws a two-tab selector. Both unselected images sit side by side at the top, and the selected
 * image for the current tab is painted over one of them. initData loads the four bitmaps and works
 * out the horizontal step between tabs from the screen width. onDraw records each tab's top-left
 * corner in listXY and uses flag to pick which corner gets its checked image. onTouchEvent maps a
 * tap in the top band to tab 0 or 1, updates flag and the two colours, and then posts a redraw.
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTwoSelectedView extends View{
	
	/**
	 * Unselected images for tab 0 and tab 1, drawn left to right in onDraw.
	 */
	private Bitmap[] bitmapArray = new Bitmap[2]; 
	
	private Bitmap checkedBitmap;

	Bitmap checkedBitmap1;
	
	/**
	 * Top-left corners of the drawn tabs, rebuilt on every onDraw; the list index matches flag.
	 */
	private List<Map<String,Integer>> listXY=new ArrayList<Map<String,Integer>>();
	
	/**
	 * Highlight colour from resources; whichever of mapFlag and friendFlag belongs to the selected
	 * tab holds it, and the other holds white.
	 */
	private int change;
	
	private int mapFlag;
	
	private int friendFlag;
	
	private int n;
	
	private int width;
	
	private int height;
	
	private int imageHeight;
	
	private int imageWidth;
	
	/**
	 * Selected tab index; onDraw uses it to index listXY, so it must stay 0 or 1.
	 */
	private int flag;
	
	private int blogFlag;
	
	private int addNum;
	
	private int  whiteY,whiteX;

	DisplayMetrics dm;
	
	public MyTwoSelectedView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public MyTwoSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public MyTwoSelectedView(Context context) {
		super(context);
		initData(context);
	}
	
	
	public int getFlag() {
		return flag;
	}

	/**
	 * Only stores the value; the view shows the new tab at its next redraw.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	private void initData(Context context) {
		bitmapArray[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.system_unchecked1);
		bitmapArray[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.system_unchecked2);
		checkedBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.system_checked1);
		checkedBitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.system_checked2);
		// Tab size is taken from the checked image of tab 0.
		imageHeight = checkedBitmap.getHeight();
		imageWidth = checkedBitmap.getWidth();
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		// 480 and 320 pixel wide screens get a narrower width. Other screens use the full width, so
		// the tab step is half of it, matching the touch zones. Example: 480 gives width 380 and a
		// tab step of 190.
		if (dm.widthPixels == 480) {
			width = dm.widthPixels - 100;
		} else if (dm.widthPixels == 320) {
			width = dm.widthPixels - 50;
		} else {
			width = dm.widthPixels;
		}
		height = dm.heightPixels;
		addNum = width/2;
		change = context.getResources().getColor(R.color.change);
		mapFlag = change;
		friendFlag = Color.WHITE;
		flag = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// n restarts at 0 on each draw, so tab 0 sits at x 0 and tab 1 at x addNum.
		n = 0;
		super.onDraw(canvas);
		listXY.clear();
		Bitmap bitmap = null;
		for (int i = 0; i <bitmapArray.length; i++) {
			bitmap = bitmapArray[i];
			Map<String,Integer> mapList=new HashMap<String,Integer>();
			canvas.drawBitmap(bitmap, n, 0, null);
			mapList.put("x", n);
			mapList.put("y", 0);
			listXY.add(mapList);
			n += addNum;
		}
		Paint mapPaint = new Paint();
		mapPaint.setColor(mapFlag);
		// Text sizes are set only for 320 and 480 pixel wide screens; other screens keep the Paint
		// default.
		if (dm.widthPixels == 320) {
			mapPaint.setTextSize(20);
		} else if (dm.widthPixels == 480) {
			mapPaint.setTextSize(25);
		}
		
		// Example: with addNum 190 and flag 1, the checked image is drawn at (190, 0).
		whiteX=(listXY.get(flag).get("x"));
		whiteY=listXY.get(flag).get("y");
		Paint friendPaint = new Paint();
		friendPaint.setColor(friendFlag);
		if (dm.widthPixels == 320) {
			friendPaint.setTextSize(20);
		} else if (dm.widthPixels == 480) {
			friendPaint.setTextSize(25);
		}
	
		if(flag==0){
			canvas.drawBitmap(checkedBitmap,whiteX,whiteY,null);
		}else if(flag==1){
			canvas.drawBitmap(checkedBitmap1,whiteX,whiteY,null);
		}

	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();// 得到当前点击点的横坐标
		float y = event.getY();// 得到当前点击点的纵坐标
		// The zones split the physical screen width in half, not width, and only the top 60 pixels
		// respond. Example: on a 480 screen distanceX is 240, so a tap at (300, 30) selects tab 1,
		// while x exactly 240 or y of 60 or more matches neither zone.
		int distanceX = dm.widthPixels / 2;
		int distanceY = 60;
		if ( 0<x && x<distanceX && y <distanceY) {
			flag = 0;
			mapFlag = change;
			friendFlag = Color.WHITE;
		}
		if ( distanceX<x && x<distanceX*2 && y < distanceY) {
			flag = 1;
			mapFlag = Color.WHITE;
			friendFlag = change;
		}
		
		// A redraw is posted on every touch event, including taps outside both zones.
		this.postInvalidate();
		return super.onTouchEvent(event);
	}

}
