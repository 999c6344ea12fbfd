/*
 * Settings screen for the login mode and the friend-location permission. The login mode is read
 * from the "status" preferences into two radio buttons on create and written back only when save
 * is pressed. The friend-location checkbox instead stores its value through ApplicationContext as
 * soon as it changes, after a confirmation dialog when turned on. The return image closes the
 * screen without saving the radio choice.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.melroto.common.ApplicationContext;

public class SetParams extends Activity{
	
	private RadioButton selfLogin;
	private RadioButton handLogin;
	private CheckBox friend_position;
	private boolean loginMyself;
	private boolean getFriendLocationFlag = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_params);
		// When nothing has been saved, loginMyself is false, so manual login starts out selected.
		SharedPreferences statusPreferences=this.getSharedPreferences("status", MODE_PRIVATE);
		loginMyself=statusPreferences.getBoolean("loginMyself", false);
		handLogin=(RadioButton)this.findViewById(R.id.hand_login_self);
		selfLogin=(RadioButton)this.findViewById(R.id.self_login);
		if(loginMyself){
			selfLogin.setChecked(true);
		}
		else {
			handLogin.setChecked(true);
		}	
		friend_position = (CheckBox)this.findViewById(R.id.friend_Position_Auth);
		Boolean flag = ApplicationContext.getFriendLocationFlag(this);
		// Applied before the listener below is attached, so restoring the stored state does not
		// open the confirmation dialog.
		if(flag){
			friend_position.setChecked(true);
		}
		//定位好友的授权
		friend_position.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    /**
		    	* @param buttonView 选择按钮
		    	* @param isChecked 是否选中
		    	*/
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {


				if(isChecked){
					getFriendLocationFlag = true;
					//弹出提示框	
					MessageBox.show(SetParams.this, SetParams.this.getResources().getString(R.string.locationMsg), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 确认授权
							ApplicationContext.setFriendLocationFlag(SetParams.this, true);
							
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						    // 取消
							friend_position.setChecked(false);		
						}
					});
				}else{
					ApplicationContext.setFriendLocationFlag(SetParams.this, false);
				}
				
			}
	
		});
		//保存
		Button save=(Button)findViewById(R.id.save_status);
		//返回
		ImageView save_return=(ImageView)this.findViewById(R.id.save_return);
		save_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		save.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SharedPreferences statusPreferences=SetParams.this.getSharedPreferences("status", MODE_PRIVATE);
				SharedPreferences.Editor statusEditor = statusPreferences.edit();
				// Choosing automatic login also sets remember to true; manual login only clears
				// loginMyself and leaves remember as it was.
				if(selfLogin.isChecked()){
					statusEditor.putBoolean("remember", true);
					statusEditor.putBoolean("loginMyself", true);
				}
				else {
					statusEditor.putBoolean("loginMyself", false);
				}
				// commit() writes synchronously before the screen closes.
				statusEditor.commit();	
				finish();
			}
		});
		
	}
}
