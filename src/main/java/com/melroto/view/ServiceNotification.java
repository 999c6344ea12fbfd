/*
 * Background service that, on each start command, runs two repeating timer tasks every 20 seconds:
 * one sends the current location with the logged-in user's id, the other parses a focus response
 * and, for type 1, shows an allow/deny dialog. The Timer lives in a field so onStartCommand can
 * cancel the previous one before scheduling anew and onDestroy can cancel it. Neither task runs
 * until a start command arrives, and binding returns no interface.
 */
package com.melroto.view;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.melroto.common.LoginMessage;
import com.melroto.model.FocusResponse;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public  class  ServiceNotification extends Service implements Runnable{
	
	private Timer timer;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("jzf","service bind");
		// Returns null, so clients cannot bind; the service is only started.
		return null;
	}
	@Override
	public void run() {
		
	}
	@Override
	public void onStart(Intent intent, int startId){
		
		Log.i("jzf","service startcmm");
	}
	@Override
	public void onDestroy(){		
		Log.i("jzf","service start");
		if (timer != null) {
			timer.cancel();
			// Cleared so a later start command does not cancel an already-cancelled Timer.
			timer = null;
		}
	}
	@Override
	public void onCreate(){	
		Log.i("jzf","service create");
	}
	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		Log.i("jzf","service startcmm");
		// Each start command cancels the previous Timer and creates a new one with its own pair of
		// tasks. The Timer is kept in a field so that it can be cancelled.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// First report after 1000 ms, then every 20000 ms; the second task starts at 10000 ms, so
		// the two alternate about 9 s apart.
		timer.schedule(new MyTask(), 1000,20000);
		timer.schedule(new MyTask2(), 10000,20000);		
		
	    return super.onStartCommand(intent, flags, startId);
	}
	
	 /**
	  * Runs on the Timer's own thread, not the main thread.
	  */
	 class MyTask extends TimerTask{
	        /**
	         * 定时上报当前用户的位置
	         */
	        @Override
	        public void run() {	   
	    		GeoPoint gpoint = LocationUtil.getLocationInfo(ServiceNotification.this);		
	    		// Coordinates are whole microdegrees, so 12.5 degrees is sent as "12500000".
	    		String x = gpoint.getLongitudeE6()+"";
	    		String y = gpoint.getLatitudeE6()+"";
	    		String userId = LoginMessage.getCurrentUserInfo(ServiceNotification.this).getId();
				String url ="";
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				params.put("x", x);
				params.put("y", y);		
				// Request errors are printed and swallowed, so the task runs again next period.
				try {
					MyHttpUtil.getStringByGet(url, params, 200000);						
				} catch (Exception e) {
					e.printStackTrace();			
			}	
	        }      
	    }
	 
	 class MyTask2 extends TimerTask{
	        /**
	         * 处理定位请求，弹出授权提示框
	         */
	        @Override
	        public void run() {	   
	    		String userId = LoginMessage.getCurrentUserInfo(ServiceNotification.this).getId();
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				try {
					String jsonLsit = "{\"type\":\"1\",\"name\":\"sb123\",\"x\":\"12\",\"y\":\"12\"}";
					FocusResponse fs = JSONUtil.getFocusResponseByJson(jsonLsit);
					String type = fs.getType();
					String name = 	fs.getName();
					fs.getX();
					fs.getY();
					// Only type 1 is acted on; other numbers do nothing, and a non-number throws
					// NumberFormatException, caught below.
					switch(Integer.parseInt(type)){
					case 1:
						new AlertDialog.Builder(ServiceNotification.this)
						.setTitle("定位请求")
						.setCancelable(false)
						.setMessage("您是否允许"+name+"定位您的位置")
						.setPositiveButton("允许", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
							
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}	
						}).show();
						break;
					}											
				} catch (Exception e) {
					e.printStackTrace();			
			}	
	        }      
	    }




}
