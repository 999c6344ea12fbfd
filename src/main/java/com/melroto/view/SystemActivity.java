/*
 * Sets up a settings screen with two pages: a left page of two login checkboxes and a right page
 * listing five settings. Only the left page is attached to the bottom layout during onCreate. The
 * right page is inflated and wired to a MenuItemClickListener but kept in secondView. Checkbox
 * state lives in the "status" preferences: setLoginInfo copies it into the boxes when the screen
 * opens and again after each save. Fields are package-private, so same-package listeners given
 * this activity can read them.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.MyParams;
import com.melroto.model.UserInfo;

/**
 * 个人设置和系统设置界面:左页是登录设置(记住密码、自动登录),右页是设置列表
 * (评论、私信、推荐、同步信息、参数设置)。各个事件由同包的侦听器和异步线程处理。
 */
public class SystemActivity extends Activity {
	AlertDialog.Builder builder;
	AlertDialog alertDialog;
	String urlConnection;
	UserInfo currentUserInfo;
	MyParams myParams;
	/** 当前选中的页:0左页,1右页 */
	int flag;
	/** 评论设置、私信设置:0或1 */
	int flag1, flag2;
	/** 四种推荐类型:0不推荐,其他推荐 */
	int flag30, flag31, flag32, flag33;
	int myWidth;
	LinearLayout bottomLayout;
	View firstView;
	View secondView;
	View saveInfo;
	View bottomLeft;
	View bottomRight;
	private CheckBox remember;
	private CheckBox loginMyself;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system);
		urlConnection = getString(R.string.urlConnection);
		//从内存中取得用户信息
		currentUserInfo = LoginMessage.getCurrentUserInfo(this);
		myWidth = getWindowManager().getDefaultDisplay().getWidth();
		findViewById(R.id.search_back).setOnClickListener(new CloseClickListener(this));
		findViewById(R.id.my_system_view).setOnTouchListener(new TabTouchListener(this));
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_system);
		saveInfo = findViewById(R.id.save_info);
		bottomLeft = findViewById(R.id.bottom_left);
		bottomRight = findViewById(R.id.bottom_right);
		// 左下角打开帮助界面,右下角关闭
		bottomLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posting runs the help-screen opener after the current click has been dispatched.
				v.post(new OpenMyViewRunnable(SystemActivity.this));
			}
		});
		bottomRight.setOnClickListener(new CloseClickListener(this));
		firstView = getLayoutInflater().inflate(R.layout.frame_self_view, null);
		// The boxes belong to the inflated left page, so they are found through firstView rather
		// than the activity layout.
		remember = (CheckBox) firstView.findViewById(R.id.first_content);
		loginMyself = (CheckBox) firstView.findViewById(R.id.second_content);
		saveInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 自动登录时也记住密码,与登录界面的规则相同
				getSharedPreferences("status", MODE_PRIVATE).edit()
						.putBoolean("remember", remember.isChecked() || loginMyself.isChecked())
						.putBoolean("loginMyself", loginMyself.isChecked()).commit();
				// commit writes synchronously, so reloading shows what was stored: with auto-login
				// checked and remember unchecked, both boxes end up checked.
				setLoginInfo();
				Toast.makeText(SystemActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			}
		});
		secondView = getLayoutInflater().inflate(R.layout.self_set, null);
		ListView listView = (ListView) secondView.findViewById(R.id.second_list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { "评论设置", "私信设置", "推荐设置", "同步信息", "参数设置" }));
		// The click listener receives positions 0 to 4 in the order of these titles.
		listView.setOnItemClickListener(new MenuItemClickListener(this));
		bottomLayout.addView(firstView);
		// Must run after remember and loginMyself are assigned above, or it would hit null.
		setLoginInfo();
		new LoadParamsTask(this).execute(0);
	}

	/**
	 * 把保存的登录设置显示到左页
	 */
	void setLoginInfo() {
		SharedPreferences status = getSharedPreferences("status", MODE_PRIVATE);
		// Both keys default to false, so on a first run neither box is checked.
		remember.setChecked(status.getBoolean("remember", false));
		loginMyself.setChecked(status.getBoolean("loginMyself", false));
	}
}
