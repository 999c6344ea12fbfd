/*
 * A RelativeLayout that shows a remote image. It inflates a ViewFlipper holding image1 and shows
 * child 0 until a drawable is ready. Each loader runs an AsyncTask that fetches the image off the
 * UI thread through the shared AsyncImageLoader. It falls back to the resource drawID when the
 * address is empty or a placeholder, or when loading throws. The result goes into the drawable
 * field. onPostExecute then sets it on image1 and flips to child 1. The loaders read imageUrl and
 * drawID, so the setters store them before starting a task.
 */
package com.melroto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class WebImageView extends RelativeLayout{

	private LayoutInflater layoutInflater;
	private  ViewFlipper viewFlipper1;
	/**
	 * Static, so every instance uses the same loader.
	 */
	private static AsyncImageLoader  asyncImageLoader =new AsyncImageLoader();
	private String imageUrl;
	private Drawable drawable;
	private ImageView image1;
	private HashMap<String, SoftReference<Drawable>>  imageCache =  new HashMap<String,SoftReference< Drawable>>();
	private int drawID;
	private Context mContext;
	/**
	 * Base address that loadImageByConn compares imageUrl against to spot an address carrying no
	 * image path.
	 */
	private String connurlstr = this.getResources().getString(R.string.imageUrlConnection);
	
	public WebImageView(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initComponent();
	}
	
	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initComponent();
	}
	
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setDrawableImage(Drawable drawable){
		this.image1.setImageDrawable(drawable);
	}

	public void setImageBitmap(Bitmap bitmap){
		this.image1.setImageBitmap(bitmap);
	}
	
	public void setImageResource(int id){
		this.image1.setImageResource(id);
	}
	
	/**
	 * Stores the address and fallback id, then loads with a fixed 50 by 50 size.
	 */
	public void setImageUrl(String imageUrl, int drawID,int width,int height) {
		this.imageUrl = imageUrl;
		this.drawID = drawID;
		loadImage(50, 50);
	}
	public String getImageUrl(){
		return imageUrl;
	}

	/**
	 * True once setDrawable or a loader's background step has assigned drawable, fallbacks
	 * included.
	 */
	public boolean hasImage(){
		if (drawable == null)
			return false;
		else
			return true;
	}

	//加载图片,先从缓存中找，如果没有,&调用AsyncImageLoader
	public void setImageByCache(final String iconUrl,final String connUrl, int drawID)
	{		
		// Kept for the fallback branches. The state codes 1 to 4 record which branch ran and are
		// logged after loading.
		this.drawID=drawID;	
		final HashMap<String, SoftReference<Drawable>>  localCache =  new HashMap<String,SoftReference< Drawable>>();
		new AsyncTask<Integer,Integer,Integer>(){

			int state;
			@Override
			protected Integer doInBackground(Integer... params) {
				String urlstr = null;
				try
				{
					// A null, empty or literal "null" icon address skips the network and uses the
					// fallback.
					if(iconUrl==null||"".equals(iconUrl)||"null".equals(iconUrl))
					{
						state=1;
						drawable=getContext().getResources().getDrawable(drawID); 
					}else{
						urlstr=connUrl+iconUrl.substring(1);
						// Built only so a malformed address throws and takes the fallback path in
						// the catch.
						URL url=new URL(urlstr);
						//示例缓存图片
						if(localCache.containsKey(urlstr)){
							drawable = localCache.get(urlstr).get();
							state=2;
						}else{
							state=3;
							drawable = asyncImageLoader.loadImageFromUrl(urlstr);
							localCache.put(urlstr, new SoftReference<Drawable>(drawable));
						
						}
					}

				}catch(Exception e)
				{
					LogUtil.error(e.toString(), e.getCause());
					// State 4 marks a failed load; the fallback drawable is shown instead.
					state=4;
					drawable=getContext().getResources().getDrawable(drawID); 
					localCache.put(urlstr, new SoftReference<Drawable>(drawable));
					return -1;
				}
				return 0;
			}
            @Override
            protected void onPostExecute(Integer result) { 
            	Log.d("jzf", state+"");
            	image1.setImageDrawable(drawable);
        	    // Child 1 holds the image, replacing the child 0 shown since inflation.
        	    viewFlipper1.setDisplayedChild(1);
            }
			
		}.execute(65465);
	}
	
	/**
	 * 获得网络地址的图片大小和当网络地址图片失效显示的默认icon
	 * @param imageUrl  图片地址
	 * @param drawableId 默认显示的地址
	 */
	public void setImageconnUrl(String imageUrl,int drawableId) {
		this.imageUrl = imageUrl;
		this.drawID = drawableId;
		loadImageByConn();
	}
	
	
	/**
	 * 获得网络地址的图片大小和当网络地址图片失效显示的默认icon
	 * @param imageUrl  图片地址
	 * @param drawableId 默认显示的地址
	 * @param width  显示控件要求图片的长度
	 * @param height 显示控件要求图片的宽度
	 */
	public void setImageconnUrl(String imageUrl,int drawableId,int width,int height) {
		this.imageUrl = imageUrl;
		this.drawID = drawableId;
		// Resizes image1 before the load starts, so the fallback and the fetched image both get
		// this size.
		ViewGroup.LayoutParams lp = image1.getLayoutParams();
		lp.width = width;
	    lp.height = height;
	    image1.setLayoutParams(lp);
		loadImageByConn();
	}
	

	private void loadImageByConn() {
		new AsyncTask<Integer,Integer,Integer>(){

			@Override
			protected Integer doInBackground(Integer... params) {
				try
				{
					URL url=new URL(imageUrl);
					// The base address alone, or with "null" appended, means no image path was
					// supplied, so the fallback is used without a request.
					if(connurlstr .equals(imageUrl)||(connurlstr+"null").equals(imageUrl))
					{
						drawable=getContext().getResources().getDrawable(drawID); 
					}else{
						// Network fetch runs here in doInBackground, off the UI thread.
						drawable = asyncImageLoader.loadImageFromUrl(imageUrl);
					}

				}catch(Exception e)
				{
					e.fillInStackTrace();
					LogUtil.error(e.toString(), e.getCause());
					drawable = getContext().getResources().getDrawable(drawID); 
					return -1;
				}
				return 0;
			}
            @Override
            protected void onPostExecute(Integer result) { 
            	image1.setImageDrawable(drawable);
        	    viewFlipper1.setDisplayedChild(1);
            }	
		}.execute(0);
	}
	
	private void loadImage(final int width,final int height) {		
		try {
			new AsyncTask<Integer,Integer,Integer>(){
				@Override
				protected Integer doInBackground(Integer... params) {
					try
					{
						 LogUtil.info(imageUrl);
						 drawable = asyncImageLoader.loadImageFromUrl(imageUrl);
						 LogUtil.debug("输出图片 :-------------"+drawable+"--"+drawable.isStateful()+drawable.isVisible());
						 // A drawable that reports itself not visible is also replaced by the
						 // fallback.
						 if(drawable==null||!drawable.isVisible())
						 {
							drawable = getContext().getResources().getDrawable(drawID); 
						 }
					}catch(Exception e)
					{
						e.fillInStackTrace();
						drawable = getContext().getResources().getDrawable(drawID); 
						return -1;
					}
					return 0;
				}	
	            @Override
	            protected void onPostExecute(Integer result) { 
	        	    image1.setImageDrawable(drawable);
	        	    // A zero width or height leaves image1's current layout size untouched.
	        	    if(width != 0 && height != 0){
	        	    ViewGroup.LayoutParams lp = image1.getLayoutParams();
	        	     lp.width = width;
	        	     lp.height = height;
	        	     image1.setLayoutParams(lp);
	        	    }
	        	    viewFlipper1.setDisplayedChild(1);
	            }
			}.execute(0);
		} catch (Exception e) {
			// Reached only if creating or starting the task throws. Errors inside doInBackground
			// are caught there and show the fallback instead.
			e.fillInStackTrace();
			Toast.makeText(mContext, "加载数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	public void setViewVabile(){
		// GONE removes the view from layout entirely rather than just hiding it.
		setVisibility(View.GONE);
	}
	
	private void initComponent(){
		layoutInflater = LayoutInflater.from(getContext());
		// Inflates into this layout, so the flipper and image become children of this view.
		layoutInflater.inflate(R.layout.web_image_view, this);		
		viewFlipper1 = (ViewFlipper)findViewById(R.id.viewFlipper1);
		image1 = (ImageView)findViewById(R.id.image1);
		// Guarded because findViewById returns null when the inflated layout lacks that id.
		if (viewFlipper1 != null)
			viewFlipper1.setDisplayedChild(0);
	}		

}
