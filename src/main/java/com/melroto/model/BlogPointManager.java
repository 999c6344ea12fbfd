/*
 * Fetches map and blog data from the server as raw response text. Each method joins the
 * urlConnection string resource with an action-path resource, puts its arguments in a parameter
 * map and calls an HTTP helper. Parsing is left to callers; AttentionWeiboListAdapter, for
 * example, parses the result with JSONUtil. Exceptions are caught and printed, so a failed request
 * returns null from the geo and last-blog lookups, and the initial value from the blog-site
 * lookup.
 */
package com.melroto.model;

import android.content.Context;

import cn.ncg.ac.util.HttpClientUtil;
import cn.ncg.ac.util.LogUtil;

import com.melroto.util.MyHttpUtil;
import com.melroto.view.R;

import java.util.HashMap;
import java.util.Map;

public class BlogPointManager {
	
	/**
	 * 根据地理位置 经纬度获取 微博点-- 经度 纬度 （横竖向）
	 * 向 服务器端 请求json 
	 * */
	public String getBlogPointByGeo(String boundsSouthWestLat, 
			String boundsSouthWestLng, String boundsNorthEastLat, 
			String boundsNorthEastLng, int mapZoom, Context context, String userCount, 
			String shopCount){
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("boundsSouthWestLat", boundsSouthWestLat);
		paramsMap.put("boundsSouthWestLng", boundsSouthWestLng);
		paramsMap.put("boundsNorthEastLat", boundsNorthEastLat);
		paramsMap.put("boundsNorthEastLng", boundsNorthEastLng);
		
		paramsMap.put("userCount", userCount);
		paramsMap.put("shopCount", shopCount);
		
		// The zoom level is sent as decimal text, alongside the four bound coordinates and the two
		// counts.
		paramsMap.put("mapZoom", String.valueOf(mapZoom));
		
		String blogPoiUrl =new StringBuilder(context.getResources().getString(R.string.urlConnection))
		.append(context.getResources().getString(R.string.blogPointListAction)).toString();
		
		LogUtil.debug("GeoPoint--- "+boundsSouthWestLat+"--"+boundsSouthWestLng+"---"
				+boundsNorthEastLat+"--"+boundsNorthEastLng+"--"+mapZoom);
		LogUtil.debug("getBlogPointByGeo Url  = =="+blogPoiUrl);
		
		String resultString = null;
		try {
			// Uses the GET helper with a timeout argument of 20000; on failure resultString stays
			// null.
			resultString = MyHttpUtil.getStringByGet(blogPoiUrl, paramsMap, 20000);
			LogUtil.debug("getBlogPointByGeo resultString  = =="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return resultString;
	}
	
	/**
	 * 获取微博存在的点
	 * 根据微博ID获取点的经纬度
	 * */
	public String getBlogSiteByMicroBlogID(String blogID,Context mContext){
		Map<String, String> httpParamsMap = new HashMap<String, String>();
		httpParamsMap.put("blogId", blogID);
		String actionUrl = mContext.getString(R.string.getpointblog);
		actionUrl =  new StringBuilder(mContext.getString(R.string.urlConnection)).append(actionUrl).toString();
		LogUtil.debug("ActionUrl====================================="+actionUrl);
		String jsonString = "";
		try {
			// The blog id is the only query parameter, sent with GET.
			jsonString = HttpClientUtil.getStringByGet(actionUrl,httpParamsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString; 
	}
	

    /**
    * 根据点ID获取点下最新日志
    * @param pointId 点ID
    * @param lenght  日志长度
    * @return 日志JSON数组
    */
   public String getLastBlogByPoint(String pointId,String lenght,Context context){
       Map<String,String> httpParamsMap = new HashMap<String,String>();
       httpParamsMap.put("pointId",pointId);
       // The argument is sent under the key length.
       httpParamsMap.put("length",lenght);
       
       String requestUrl = new StringBuilder(context.getResources().getString(R.string.urlConnection))
       .append(context.getResources().getString(R.string.lastBlogAction)).toString();
       
       String resultString = null;
       try{
           // Unlike the other two lookups, this one posts its parameters.
           resultString = HttpClientUtil.getStringByPost(requestUrl, httpParamsMap);
       }catch (Exception e){
    	   resultString = null;
           e.printStackTrace();
       }
       return resultString;
   }

}
