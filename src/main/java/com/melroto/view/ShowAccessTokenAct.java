/*
 * Shows the OAuth values obtained from a callback URL passed in the "oauth_verifier_url" extra.
 * The verifier comes from the oauth_verifier query parameter, or from code when ConfigUtil's
 * current weibo is renren. It is stored in the shared OAuth instance before any token getter is
 * called, and renren uses its own access-token getter. All four values are then shown in one red
 * text view.
 */
package com.melroto.view;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import cn.ncg.ac.util.LogUtil;

import com.melroto.model.OAuth;
import com.melroto.util.ConfigUtil;

public class ShowAccessTokenAct extends Activity
{
	private final String LOGTAG = "ShowAccessTokenAct";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showaccesstoken_ui);
		String url=this.getIntent().getStringExtra("oauth_verifier_url");
		// Uri.parse throws NullPointerException if the extra is missing.
		Uri uri= Uri.parse(url);
		String oauth_verifier= uri.getQueryParameter("oauth_verifier");
        ConfigUtil con =ConfigUtil.getInstance();
        // getCurWeibo() is compared by calling equals on it, so it must not be null.
        if(con.getCurWeibo().equals("renren"))
        {
        	oauth_verifier=uri.getQueryParameter("code");
        }
		OAuth oAuth= OAuth.getInstance();
		oAuth.setOauthVerifier(oauth_verifier);
		// On renren this getter still runs and its result is then replaced by the renren token.
		String accessToken= oAuth.getAccessToken();
		if(con.getCurWeibo().equals("renren"))
        {
			accessToken=oAuth.getRenrenAccessToken();
        }
		String oauth_token=oAuth.getOauth_token();
		String oauth_token_secret=oAuth.getOauth_token_secret();

		LogUtil.debug("当前微博:  ="+con.getCurWeibo());
		
		TextView textView= (TextView)findViewById(R.id.accessTokenView);
		textView.setTextColor(Color.RED);
		textView.setTextSize(20);
		// Each value is shown on its own line; a null value prints as "null".
		textView.setText("oauth_verifier = " + oauth_verifier
				+ " \noauth_token = " +oauth_token
				+ "\noauth_token_secret = "+oauth_token_secret
				+"\naccessToken = "+ accessToken);


	}
}
