/*
 * Runs a splash screen: a full-window logo fades in from 20% to full opacity over 3000 ms. When
 * the animation ends it opens LoginActivity and finishes itself, so back does not return to the
 * splash.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 应用启动动画
 */
public class TransitionFace extends Activity {
	ImageView imgLogo;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		// 初始化组建
		initComponent();
	}

	private void initComponent() {
		// 初始化Logo图标
		imgLogo = new ImageView(this);
		imgLogo.setBackgroundResource(R.drawable.melroto_start);
		setContentView(imgLogo);
		// 透明动画效果实现
		AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);// 设置透明度改变
		animation.setDuration(3000); // 设置动画时间
		imgLogo.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// finish removes the splash from the back stack after the login screen is started.
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(TransitionFace.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
