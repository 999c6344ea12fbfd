/*
 * Shows six fixed services as list rows, each with a button that binds or unbinds it, and
 * completes an authorization when launched with a redirect URL. On creation, a URL extra is parsed
 * for a verifier, exchanged for an access token through the shared OAuth instance, and stored with
 * the current service key from ConfigUtil. initSync then turns the stored underscore-joined key
 * list into a position-to-bound map that the adapter reads. Tapping an unbound button sets the
 * current service key and starts AuthorizationAct, so that key must be set before authorization
 * because onCreate reads it when the URL comes back.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroto.model.OAuth;
import com.melroto.util.ConfigUtil;
import com.melroto.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncBlogList extends Activity {
	
	private ConfigUtil conf;
	private OAuth oAuth;
	private SharedPreferencesUtil sharePreference;
	private ListView listView;
	/**
	 * Maps list position 0 to 5 to whether that service is bound. getView unboxes the entry for
	 * its position, so every position must have an entry before the list is drawn.
	 */
	private Map<Integer, Boolean> isSync;
	private MyAdapter myAdapter;
	/**
	 * Bound state keyed by the button view itself, so a click handler can look it up from the
	 * clicked view. getView overwrites the entry on each bind, so a recycled button reflects its
	 * current position.
	 */
	private Map<ImageView, Boolean> isBond;
	/**
	 * Labels and icons are parallel arrays indexed by list position, and their order must match
	 * the key-to-position mapping in initSync and the cases in the click handler.
	 */
	private String []contents={"新浪","腾讯","网易","搜狐","开心","人人"};
	private int []drawables={R.drawable.sina,R.drawable.tengxun,R.drawable.wangyi,R.drawable.sohu,
			R.drawable.kaixin,R.drawable.renren};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_blog);
		Log.i("jzf", "the se");
		conf=ConfigUtil.getInstance();
		oAuth=OAuth.getInstance();
		sharePreference=SharedPreferencesUtil.getInstance();
		// Absent on a normal launch, in which case no token exchange happens and only the stored
		// state is shown.
		String url=getIntent().getStringExtra("oauth_verifier_url");
		if (null!=url&&url.trim().length()>0) {
			Uri uri=Uri.parse(url);
			String vericode=uri.getQueryParameter("oauth_verifier");
			// For the service whose key is tested here, the verifier comes from the code parameter
			// instead of oauth_verifier.
			if(conf.getCurWeibo().equals("renren")){
				vericode=uri.getQueryParameter("code");
			}
			// Stored on the shared OAuth instance before either token request below.
			oAuth.setOauthVerifier(vericode);
			String accessToken="";
			if(conf.getCurWeibo().equals("renren"))
			{
				accessToken=oAuth.getRenrenAccessToken();
			}
			else
			{
				accessToken=oAuth.getAccessToken();
			}
			// A null or blank token leaves storage untouched, so the service stays unbound in the
			// list.
			if (null!=accessToken&&accessToken.trim().length()>0) {
				oAuth.setAccessTokenStr(accessToken);
				oAuth.storeAccessToken(SyncBlogList.this,conf.getCurWeibo());
				// Records the current key in the same stored value that initSync parses next.
				sharePreference.setUseredWeibo(this,conf.getCurWeibo());
			}
			
		}
		// Runs after the token is stored so a service bound just now already shows as bound.
		initSync();
		listView=(ListView)findViewById(R.id.mysynclist);
		myAdapter=new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setScrollingCacheEnabled(false);
	}
	/**
	 * Rebuilds both maps. For example, a stored value with the keys for positions 0 and 1 joined
	 * by an underscore marks those two true and positions 2 to 5 false; unknown keys are ignored.
	 */
	private void initSync() {
		isSync=new HashMap<Integer, Boolean>();
		isBond=new HashMap<ImageView, Boolean>();
		String sync=SharedPreferencesUtil.getInstance().getUserdWeibo(this);
		Log.i("Log", sync);
		if (null==sync||"".equals(sync)) {
			isSync.put(0, false);
			isSync.put(1, false);
			isSync.put(2, false);
			isSync.put(3, false);
			isSync.put(4, false);
			isSync.put(5, false);
			
		}else {
			String[]arr=sync.split("_");
			// split never returns null, but a value made only of underscores splits to an empty
			// array and lands here.
			if (null==arr||arr.length<=0) {
				isSync.put(0, false);
				isSync.put(1, false);
				isSync.put(2, false);
				isSync.put(3, false);
				isSync.put(4, false);
				isSync.put(5, false);
			}else {
				// Collects the positions set to true so the loop below can fill every other
				// position with false.
				List<Integer> index=new ArrayList<Integer>(); 
				for (int i = 0; i < arr.length; i++) {
					if ("sina".equals(arr[i])) {
						isSync.put(0, true);
						index.add(0);
					}
					if ("renren".equals(arr[i])) {
						isSync.put(5, true);
						index.add(5);
					}
					if ("qq".equals(arr[i])) {
						isSync.put(1, true);
						index.add(1);
					}
					if ("sohu".equals(arr[i])) {
						isSync.put(3, true);
						index.add(3);
					}
					if ("wangyi".equals(arr[i])) {
						isSync.put(2, true);
						index.add(2);
					}
					if ("kaixin".equals(arr[i])) {
						isSync.put(4, true);
						index.add(4);
					}
				}
				for (int i = 0; i < 6; i++) {
					if (!index.contains(i)) {
						isSync.put(i, false);
					}
				}
			}
		}
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode, not requestCode, so any launched activity that returns 1 closes this
		// screen.
		switch (resultCode) {
		case 1:
			finish();
			break;

		default:
			break;
		}
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// One row per icon, so the row count is six.
			return drawables.length;
		}

		@Override
		public Object getItem(int position) {
			
			// The item is the icon resource id for that row.
			return drawables[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=convertView;
			ViewCache viewCache;
			// A new row is inflated only when none is recycled; the ViewCache tag lets recycled
			// rows skip view lookups.
			if (null==view) {
				LayoutInflater inflater=(LayoutInflater)SyncBlogList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view=inflater.inflate(R.layout.sync_list_item, null);
				viewCache=new ViewCache(view);
				view.setTag(viewCache);
			}else {
				viewCache=(ViewCache)view.getTag();
			}
			ImageView syncImage=viewCache.getSyncImage();
			syncImage.setImageResource(drawables[position]);
			final ImageView syncBlog=viewCache.getSyncButton();
			if (isSync.get(position)) {
				syncBlog.setImageResource(R.drawable.cancel_bond_blog);
				isBond.put(syncBlog, true);
			}else {
				syncBlog.setImageResource(R.drawable.bond_blog);
				isBond.put(syncBlog, false);
			}
			// The listener is replaced on each bind so it captures the current position and not
			// the one the recycled row last showed.
			syncBlog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ImageView myView=(ImageView)v;
					// The bound state is read at click time, so an unbind done earlier in a dialog
					// is seen here.
					final boolean isBondBlog=isBond.get(myView).booleanValue();
					switch (position) {
					case 0:
						Log.i("name", "新浪"+"   1");
						// When the row is bound, a confirmation is shown; the positive action
						// removes the stored token and the used mark for this key, then resets the
						// icon and both maps, and the negative action does nothing.
						if (isBondBlog) {
							MessageBox.show(SyncBlogList.this, "是否解除对微博的绑定?",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Log.d("---------", SharedPreferencesUtil.getInstance().getUserdWeibo(SyncBlogList.this));
									
									sharePreference.removeTokenAndSecret(SyncBlogList.this,"sina");
									myView.setImageResource(R.drawable.bond_blog);
									sharePreference.removeUseredWeibo(SyncBlogList.this,"sina");
									Log.d("---------", SharedPreferencesUtil.getInstance().getUserdWeibo(SyncBlogList.this));
									isBond.put(myView, false);
									isSync.put(position, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							});
						}else {
							// The key is set before authorization starts because onCreate reads it
							// when the redirect URL returns.
							conf.setCurWeibo("sina");
							conf.initSinaData();
						}
						break;
					case 1:
						Log.i("name", "腾讯"+"    0");
						if (isBondBlog) {
							MessageBox.show(SyncBlogList.this, "是否解除对微博的绑定?",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
									sharePreference.removeTokenAndSecret(SyncBlogList.this, "qq");
									myView.setImageResource(R.drawable.bond_blog);
									sharePreference.removeUseredWeibo(SyncBlogList.this,"qq");
									isBond.put(myView, false);
									isSync.put(position, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							});
						}else {
							conf.setCurWeibo("qq");
							conf.initQqData();
						}
						break;
					case 2:
						if (isBondBlog) {
							MessageBox.show(SyncBlogList.this, "是否解除对微博的绑定?",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									sharePreference.removeTokenAndSecret(SyncBlogList.this, "wangyi");
									myView.setImageResource(R.drawable.bond_blog);
									sharePreference.removeUseredWeibo(SyncBlogList.this,"wangyi");
									isBond.put(myView, false);
									isSync.put(position, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							});
						}else {
							conf.setCurWeibo("wangyi");
							conf.initWangyiData();
						}
						break;
					case 3:
						if (isBondBlog) {
							MessageBox.show(SyncBlogList.this, "是否解除对微博的绑定?",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									sharePreference.removeTokenAndSecret(SyncBlogList.this, "sohu");
									myView.setImageResource(R.drawable.bond_blog);
									sharePreference.removeUseredWeibo(SyncBlogList.this,"sohu");
									isBond.put(myView, false);
									isSync.put(position, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							});
						}else {
							conf.setCurWeibo("sohu");
							conf.initSohuData();
						}
						break;
					case 4:
						Log.i("name", "开心"+"    3");
						if (isBondBlog) {
							MessageBox.show(SyncBlogList.this, "是否解除对微博的绑定?",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									sharePreference.removeTokenAndSecret(SyncBlogList.this, "kaixin");
									myView.setImageResource(R.drawable.bond_blog);
									sharePreference.removeUseredWeibo(SyncBlogList.this,"kaixin");
									isBond.put(myView, false);
									isSync.put(position, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							});
						}else {
							conf.setCurWeibo("kaixin");
							conf.initKaixinData();
						}
						break;
					case 5:
						Log.i("name", "人人"+"    2");
						if (isBondBlog) {
							MessageBox.show(SyncBlogList.this, "是否解除对微博的绑定?",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									sharePreference.removeTokenAndSecret(SyncBlogList.this, "renren");
									myView.setImageResource(R.drawable.bond_blog);
									sharePreference.removeUseredWeibo(SyncBlogList.this,"renren");
									isBond.put(myView, false);
									isSync.put(position, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
								}
							});
						}else {
							conf.setCurWeibo("renren");
							conf.initRenrenData();
						}
						break;

					default:
						break;
					}
					// Only unbound rows launch authorization, with request code 1. This runs after
					// the switch, so the current key and its data are already set.
					if (!isBondBlog) {
						Intent intent = new Intent(SyncBlogList.this,
								AuthorizationAct.class);
						startActivityForResult(intent, 1);
					}
				}
			});
			TextView syncContent=viewCache.getSyncName();
			syncContent.setText(contents[position]);
			return view;
		}
	}
	
	/**
	 * 通过ViewCache来将父View进行缓存，这样就可以直接访问父View中的控件，减少了流程
	 *
	 */
	public class ViewCache{
		/**
		 * Root of one inflated row; each child view is looked up from it once and then kept.
		 */
		private View baseView;
		private TextView syncName;
		private ImageView syncImage;
		private ImageView syncButton;
		
		public ViewCache(View baseView) {
			this.baseView=baseView;
		}
		
		/**
		 * 获得SyncName
		 * @return
		 */
		public TextView getSyncName() {
			// The lookup happens on first access only, and later calls for the same row return the
			// kept view.
			if (syncName==null) {
				syncName=(TextView)baseView.findViewById(R.id.sync_content);
			}
			return syncName;
		}
		
		
		/**
		 * 获得SyncImage
		 * @return
		 */
		public ImageView getSyncImage() {
			if (syncImage==null) {
				syncImage=(ImageView)baseView.findViewById(R.id.sync_image);
			}
			return syncImage;
		}
		
		
		/**
		 * 获得SyncBotton
		 * @return
		 */
		public ImageView getSyncButton() {
			if (syncButton==null) {
				syncButton=(ImageView)baseView.findViewById(R.id.sync_blog);
			}
			return syncButton;
		}
		
	}
}
