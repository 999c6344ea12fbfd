/*
 * Hosts two child views, AttentionPointView and AttentionFriendView, in a ViewFlipper and switches
 * between them when the top band of the header view is touched. attentionPointFlag records which
 * child is active. initData initialises that child on first use and refreshes it afterwards, while
 * the touch handler initialises a child lazily when it is selected. Activity results are routed to
 * the matching child.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.melroto.common.ApplicationContext;
import com.melroto.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttentionView extends RelativeLayout{
	   ListView attentionMsglistView;
	   String url;
	   List wbList;
	   Map<String, String> params = new HashMap<String, String>();
	   Context context;
	   UserInfo userInfo;
	   ProgressDialog loginProgressDialog;
	   private MyTwoAttentionView  myTwoAtt;
	   private AttentionPointView attPoint;// 关注景点
	   private AttentionFriendView attFriend;// 关注好友
	   DisplayMetrics dm;
	   /**
	    * true selects attPoint and false selects attFriend; initData reads it to decide which
	    * child to load or refresh.
	    */
	   public boolean attentionPointFlag = true;
	   ImageView pointBtn ;
	   ImageView friendBtn ;
	   private ViewFlipper vfContent;
	   
	   public MyAttentionView(Context context) {
		   super(context);
		   this.context=context;
		  }

		 public MyAttentionView(Context context, AttributeSet attrs) {
		   super(context, attrs);
		   this.context=context;
		  }

		 public MyAttentionView(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
		  this.context=context;
		 }
		
		 
		 boolean hasInit = false;
		 public void init(){
			 initComponent();
			 initData();
			 hasInit = true;
		 }
		 public void initComponent(){
			LayoutInflater.from(getContext()).inflate(
					R.layout.attention, this);
			// Filled from the default display, which needs an Activity context for the cast; the
			// touch handler splits the screen width using these metrics.
			dm = new DisplayMetrics();
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			 
			 myTwoAtt = (MyTwoAttentionView)findViewById(R.id.myTwoAttention);
			 myTwoAtt.setOnTouchListener(new MyTouchListener());
			 
			 vfContent = (ViewFlipper)findViewById(R.id.vfattention);
			 attFriend = (AttentionFriendView)findViewById(R.id.attentionFriendView);
			 attPoint = (AttentionPointView)findViewById(R.id.attentionPointView);
		 }
		 public void initData(){	

			// The first call runs the child's full init and later calls only reload its data; the
			// child's own hasInit flag tells the two apart.
			if(attentionPointFlag){
				if(!attPoint.hasInit){
					attPoint.init();
				}else{
					attPoint.initData();
					
				}
			}else{
				if(!attFriend.hasInit){
					attFriend.init();
				}else{
					attFriend.initData();
				}
			 }		
		 }
		 class MyTouchListener implements OnTouchListener{
			
		        public boolean onTouch(View v,MotionEvent event){
		        	
		        	float touchX = event.getX();
					float touchY = event.getY();
					// The tab band is the top 60 pixels, split at half the screen width. On a
					// 480-pixel-wide display a touch at (100, 30) selects points and one at (300,
					// 30) selects friends, while x exactly 240, or y of 60 or more, selects
					// neither.
					int distanceX = dm.widthPixels / 2;
					int distanceY = 60;
					if(0 < touchX &&  touchX < distanceX    && touchY < distanceY ){
						LayoutInflater.from(getContext()).inflate(
								R.layout.attention_point, null);
						attentionPointFlag = true;
						if(!attPoint.hasInit){
							attPoint.init();
						}
						vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_POINT_ATT);
					}
					if(distanceX < touchX && touchX < distanceX*2 && touchY < distanceY){
						
								LayoutInflater.from(getContext()).inflate(
										R.layout.attention, null);
								attentionPointFlag = false;
								if(!attFriend.hasInit){
									attFriend.init();
								}
						vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_FRIEND_ATT);
					}
						// Returning false leaves the event unconsumed, so the touched view still
						// handles it.
						return false;
	        	}
		       
		 }
		 
		 public boolean isHasInit() {
				return hasInit;
		 }

		public void setHasInit(boolean hasInit) {
			this.hasInit = hasInit;
		}
		
		public boolean isAttentionPointFlag() {
			return attentionPointFlag;
		}
		public void setAttentionPointFlag(boolean attentionPointFlag) {
			this.attentionPointFlag = attentionPointFlag;
		}
		 
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			// Only resultCode 3 is forwarded: requestCode 1 goes to attPoint and 2 to attFriend.
			// The null checks cover a call that arrives before initComponent has looked the
			// children up.
			switch(resultCode){
			case 3: 
				if (requestCode == 1 && attPoint != null) {
					attPoint.onActivityResult(requestCode, resultCode, data);
				}
				if (requestCode == 2 && attFriend != null) {
					attFriend.onActivityResult(requestCode, resultCode, data);
				}
			}
		  }
	
	   

}
