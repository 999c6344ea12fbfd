/*
 * Loads an icon bitmap from the server and falls back to a bundled drawable. getBitmap drops the
 * first character of iconUrl, appends the rest to the imageUrlConnection string and fetches the
 * result with a POST. An empty remainder, a non-200 response or any exception yields the
 * defaultIcon resource instead.
 */
package com.melroto.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ncg.ac.util.LogUtil;

import com.melroto.view.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeiboHandlerHelper {
	
	public static Bitmap getBitmap(String iconUrl,Resources res,int defaultIcon){
		
		// This runs outside the try, so iconUrl must be non-null and non-empty. Example: "/a.png"
		// becomes "a.png".
		String s=iconUrl.substring(1);
		StringBuilder sb=new StringBuilder();
		sb.append(res.getString(R.string.imageUrlConnection)).append(s);
		Bitmap iconBitmap;
		try {
			
			if (s==null || "".equals(s)) {
				iconBitmap=BitmapFactory.decodeResource(res, defaultIcon);
			} else {
				URL connUrl=new URL(sb.toString());
				HttpURLConnection conn=(HttpURLConnection)connUrl.openConnection();
				try {
				// Five-second connect timeout.
				conn.setConnectTimeout(5*1000);
				conn.setRequestMethod("POST");
				if (conn.getResponseCode()==200) {
					InputStream in = conn.getInputStream();
					try {
						iconBitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}else {
					throw new RuntimeException("请求url失败");
				}
				} finally {
					conn.disconnect();
				}
				
			}
			
		} catch (Exception e) {
			// After logging, any failure falls back to the default icon.
			LogUtil.error(e.getClass().toString(), e.getCause());
			iconBitmap=BitmapFactory.decodeResource(res, defaultIcon);
			
		}
		return iconBitmap;
	}

}
