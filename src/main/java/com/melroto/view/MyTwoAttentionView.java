/*
 * Two-tab form of the bitmap selector bar. initData decodes two unchecked and two checked images,
 * reads screen metrics through the hosting Activity and derives the step between tabs. onDraw
 * draws both unchecked images left to right, records their origins in listXY and overlays the
 * checked image for flag. onTouchEvent splits the screen width in halves within the top 60 px,
 * sets flag and the two title colours, and requests a redraw.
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
 * Two-tab version of the selector. flag is 0 or 1, and mapFlag and friendFlag are the two title
 * colours: change when selected, white otherwise.
 */
public class MyTwoAttentionView extends View {
	/**
	 * Exactly two entries, so listXY gets two origins and flag must stay 0 or 1.
	 */
	private Bitmap[] bitmapArray=new Bitmap[2];
	private int width;
	private int height;
	private int change;/*橙色字体*/
	private int n;
	/**
	 * Set only in initData, which every constructor calls; it is the x distance between the two
	 * tab images.
	 */
	private int addNum;
	private List<Map<String,Integer>> listXY = new ArrayList<Map<String,Integer>>();

	private int mapFlag;/*第一个标题字体颜色*/
	private int friendFlag;/*第二个标题字体颜色*/
	private int blogFlag;/*第三个标题字体颜色*/
	
	private Bitmap checkedBitmap;
	Bitmap checkedBitmap1;
	private int whiteX;
	private int whiteY;
	
	private int flag;
	private int imageWidth;
	private int imageHeight;
	
	DisplayMetrics dm;
	
	
	public MyTwoAttentionView(Context context) {
		super(context);
		initData(context);
	}
	
	public MyTwoAttentionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public MyTwoAttentionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Stores the index without changing colours or redrawing; a value outside 0..1 makes onDraw
	 * throw at listXY.get(flag).
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}




	private void initData(Context context){
		bitmapArray[0]=BitmapFactory.decodeResource(context.getResources(),  com.melroto.R.drawable.attention_unchecked1);
		bitmapArray[1]=BitmapFactory.decodeResource(context.getResources(),  com.melroto.R.drawable.attention_unchecked2);
		checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.attention_checked1);
		checkedBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.attention_checked2);
		imageHeight = checkedBitmap.getHeight();
		imageWidth = checkedBitmap.getWidth();
		
		// Metrics come from the Activity's window manager, so the cast below requires an Activity
		// context.
		dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // 得到屏幕的宽高：  
        if(dm.widthPixels==480){
        	// Only exact widths of 480 and 320 pixels get margins (100 and 50); any other width
        	// uses the full screen width.
        	width=dm.widthPixels-100;
        }else if (dm.widthPixels==320 ){
        	width=dm.widthPixels-50;
        }else{
        	width=dm.widthPixels;
        }
		height=dm.heightPixels;
		// Step between the two tabs: (480 - 100) / 2 = 190 and (320 - 50) / 2 = 135. Other screen
		// widths step by half of it, matching the touch zones.
		addNum=width/2;
		change=context.getResources().getColor(R.color.change);
		mapFlag=change;
		friendFlag =Color.WHITE;
		flag=0;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {	
		// Reset each draw so that the origins start at x = 0 and listXY holds exactly two entries.
		n=0;
		listXY.clear();
		super.onDraw(canvas);
		/*两个用于遍历的按钮的x、y坐标*/
		for (Bitmap bitmap:bitmapArray ) {//遍历图片组
			Map<String,Integer> mapList=new HashMap<String, Integer>();
			canvas.drawBitmap(bitmap,n,0, null);
			mapList.put("x", n);
			mapList.put("y", 0);
			listXY.add(mapList);//按钮群组坐标列表。
			// On a 480 px screen the origins are 0 and 190.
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
		
		// The selected origin is read after the loop, so the overlay sits exactly on that tab's
		// unchecked image.
		whiteX=listXY.get(flag).get("x");
		whiteY=listXY.get(flag).get("y");
		/*第二个标题*/
		Paint paint2=new Paint();
		paint2.setColor(friendFlag);
		if(dm.widthPixels==320 ){
			paint2.setTextSize(20);
		}else if (dm.widthPixels==480 ){
			paint2.setTextSize(25);
		}
		
		// Drawn last so that the checked image covers the unchecked one.
		if(flag==0){
			canvas.drawBitmap(checkedBitmap,whiteX, whiteY,null);
		}else if(flag==1){
			canvas.drawBitmap(checkedBitmap1,whiteX, whiteY,null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float  X=event.getX();
		float  Y=event.getY();
		// On a 480 px screen, x in (0,240) selects tab 0 and (240,480) tab 1, both only for y
		// under 60; a touch exactly on 240 or lower down leaves the state unchanged.
		int W = dm.widthPixels/2;
		int H = 60;
		if(0< X && X< W && Y<H){
			flag=0;
			mapFlag=change;
			friendFlag=Color.WHITE;
		}
		if( W<X && X<2*W && Y<H){
			flag=1;
			mapFlag=Color.WHITE;
			friendFlag =change;
		}
		// Requested on every touch event, whether or not the selection changed.
		postInvalidate();
		
		return super.onTouchEvent(event);
	}

	

}
