/*
 * Fetches the authorize address off the UI thread, shows it in a WebView, and lets the page run
 * until it navigates to the callback address, where the activity hands that address on and closes.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melroto.model.OAuth;
import com.melroto.util.ConfigUtil;

/**
 * 外部微博(ConfigUtil.getCurWeibo())的授权登录页。页面转到回调地址时,把完整的回调地址
 * 以oauth_verifier_url交给SyncBlogList换取令牌,并以结果码1关闭,原来的SyncBlogList随之关闭。
 */
public class AuthorizationAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.authorization_ui);
		final WebView webView = (WebView) findViewById(R.id.authorizationView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address, including the service's own login pages, loads in the WebView
				// as usual.
				if (!url.startsWith(ConfigUtil.callBackUrl)) {
					return false;
				}
				Intent intent = new Intent(AuthorizationAct.this, SyncBlogList.class);
				intent.putExtra("oauth_verifier_url", url);
				startActivity(intent);
				// Result code 1 is set before finish so the caller receives it.
				setResult(1);
				finish();
				return true;
			}
		});
		// 取得请求令牌和授权页地址要访问网络,在后台进行
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Network work; onPostExecute treats a null result as a failed connection.
				return OAuth.getInstance().getAuthorizeUrl();
			}

			@Override
			protected void onPostExecute(String url) {
				if (url == null) {
					Toast.makeText(AuthorizationAct.this, R.string.connect_error, Toast.LENGTH_LONG).show();
					finish();
				} else {
					webView.loadUrl(url);
				}
			}
		}.execute();
	}
}
