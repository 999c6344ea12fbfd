/*
 * Draws a three-tab selector bar from bitmaps and tracks which tab is selected from touches.
 * initData decodes the unchecked and checked images, reads screen metrics through the hosting
 * Activity and derives the horizontal step between tabs. onDraw lays the three unchecked images
 * left to right, records each image's origin in listXY, then overlays the checked image of the
 * selected tab at that origin. onTouchEvent maps the touch position to a tab, updates flag and the
 * title colours, and asks for a redraw.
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

import com.melroto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three-tab selector drawn from bitmaps. flag is the selected tab (0..2). Each title colour field
 * holds change when its tab is selected and white otherwise.
 */
public class MySearchView extends View {
	/**
	 * Drawn in index order; onDraw needs exactly three entries so that listXY holds an origin for
	 * each flag value 0..2.
	 */
	private Bitmap[] bitmapArray=new Bitmap[3];
	private int width;
	private int height;
	private int change;/*橙色字体*/
	private int n;
	/**
	 * The initial 140 is replaced in initData, which every constructor calls, before any draw.
	 */
	private int addNum=140;
	/**
	 * Rebuilt on each draw with one map per tab, keys "x" and "y", holding the top-left point
	 * where that tab's image was drawn.
	 */
	private List<Map<String,Integer>> listXY = new ArrayList<Map<String,Integer>>();

	private int mapFlag;/*第一个标题字体颜色*/
	private int friendFlag;/*第二个标题字体颜色*/
	private int blogFlag;/*第三个标题字体颜色*/
	
	private Bitmap checkedBitmap;
	Bitmap checkedBitmap1;
	Bitmap checkedBitmap2;
	private int whiteX;
	private int whiteY;
	
	private int flag;
	private int imageWidth;
	private int imageHeight;
	
	DisplayMetrics dm;
	
	
	public MySearchView(Context context) {
		super(context);
		initData(context);
	}
	
	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public MySearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Only stores the index: it changes no title colour and forces no redraw, and a value outside
	 * 0..2 makes the next onDraw throw at listXY.get(flag).
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}




	private void initData(Context context){
		bitmapArray[0]=BitmapFactory.decodeResource(context.getResources(),  com.melroto.R.drawable.searchview_unchecked1);
		bitmapArray[1]=BitmapFactory.decodeResource(context.getResources(),  com.melroto.R.drawable.searchview_unchecked2);
		bitmapArray[2]=BitmapFactory.decodeResource(context.getResources(),  com.melroto.R.drawable.searchview_unchecked3);
		checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.searchview_checked1);
		checkedBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.searchview_checked2);
		checkedBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.searchview_checked3);
		imageHeight = checkedBitmap.getHeight();
		imageWidth = checkedBitmap.getWidth();
		// Screen metrics come from the Activity's window manager, so inflating this view with a
		// non-Activity context throws ClassCastException in the cast below.
		dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // 得到屏幕的宽高：  
        if(dm.widthPixels==480){
        	// Only exact widths of 480 and 320 pixels get margins (70 and 50); any other width
        	// uses the full screen width.
        	width=dm.widthPixels-70;
        }else if (dm.widthPixels==320 ){
        	width=dm.widthPixels-50;
        }else{
        	width=dm.widthPixels;
        }
		height=dm.heightPixels;
		// addNum is the horizontal step between tabs: (480 - 70) / 3 = 136 and (320 - 50) / 3 =
		// 90. Any other screen width steps by a third of it, matching the touch zones.
		addNum=width/3;
		change=context.getResources().getColor(R.color.change);
		mapFlag=change;
		friendFlag =Color.WHITE;
		blogFlag=Color.WHITE;
		flag=0;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {	
		// n and listXY are reset so that each draw starts at x = 0 and ends with exactly three
		// origins.
		n=0;
		listXY.clear();
		super.onDraw(canvas);
		/*3个用于遍历的按钮的x、y坐标*/
		for (Bitmap bitmap:bitmapArray ) {//遍历图片组
			Map<String,Integer> mapList=new HashMap<String, Integer>();
			canvas.drawBitmap(bitmap,n,0, null);
			mapList.put("x", n);
			mapList.put("y", 0);
			listXY.add(mapList);//按钮群组坐标列表。
			// On a 480 px screen the origins come out as 0, 136 and 272.
			n=n+addNum;
		}
		
		/*第一个标题*/
		final Paint paint1=new Paint();
		paint1.setColor(mapFlag);
		if(dm.widthPixels==320 ){
			paint1.setTextSize(20);
		}else if (dm.widthPixels==480 ){
			paint1.setTextSize(25);
		}

		// The selected origin is read after the loop, so the checked overlay lands exactly on that
		// tab's unchecked image.
		whiteX=listXY.get(flag).get("x");
		whiteY=listXY.get(flag).get("y");
		/*第二个标题*/
		Paint paint2=new Paint();
		paint2.setColor(friendFlag);
		paint2.setTextSize(25);
		if(dm.widthPixels==320 ){
			paint2.setTextSize(20);
		}else if (dm.widthPixels==480 ){
			paint2.setTextSize(25);
		}

		/*第三个标题*/
		Paint paint3=new Paint();
		paint3.setColor(blogFlag);
		paint3.setTextSize(25);
		if(dm.widthPixels==320 ){
			paint3.setTextSize(20);
		}else if (dm.widthPixels==480 ){
			paint3.setTextSize(25);
		}
		
		// Drawn last so that the checked image covers the unchecked one beneath it.
		if(flag==0){
			canvas.drawBitmap(checkedBitmap,whiteX, whiteY,null);
		}else if(flag==1){
			canvas.drawBitmap(checkedBitmap1,whiteX, whiteY,null);
		}else if(flag==2){
			canvas.drawBitmap(checkedBitmap2,whiteX, whiteY,null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float  X=event.getX();
		float  Y=event.getY();
		// Zones split the raw screen width in thirds, within the top 60 px only. On a 480 px
		// screen, x in (0,160) selects tab 0, (160,320) tab 1 and (320,480) tab 2. A touch exactly
		// on a boundary or lower down changes nothing.
		int W = dm.widthPixels/3;
		int H = 60;
		if(0< X &&X< W && Y<H){
			flag=0;
			mapFlag=change;
			friendFlag =Color.WHITE;
			blogFlag=Color.WHITE;
		}
		if( W<X && X<2*W && Y<H){
			flag=1;
			mapFlag=Color.WHITE;
			friendFlag =change;
			blogFlag=Color.WHITE;
		}
		if( 2*W<X && X<3*W && Y<H){
			flag=2;
			mapFlag=Color.WHITE;
			friendFlag =Color.WHITE;
			blogFlag=change;
		}
		// Runs for every touch event, including moves and touches outside the zones, and schedules
		// onDraw to repaint the overlay.
		postInvalidate();
		
		return super.onTouchEvent(event);
	}

	

}
