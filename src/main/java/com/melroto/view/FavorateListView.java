/*
 * Shows a three-row menu whose labels come from a string array resource and whose icons are fixed
 * drawables; tapping a row opens one of three screens. Rows are built by an anonymous BaseAdapter
 * that reuses inflated row views through a ViewCache stored as the view's tag. Screens opened for
 * a result can close this one by returning result code 1.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FavorateListView extends Activity{

	private ListView listView;
	private List<String> contentList;
	private List<Integer> contentImage;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritelist);
		initComponent();
		initData();
	}	
	private void initData() {
	
	}

	private void initComponent() {
		
		listView=(ListView)findViewById(R.id.fovorList);
		Resources res=getResources();	
		// favorArray must hold no more entries than the three drawables in contentImage, because
		// getView reads both lists with the same position.
		String[] str=res.getStringArray(R.array.favorArray);		
		ImageView imgButton = (ImageView) findViewById(R.id.backBtn);
		imgButton.setOnClickListener(new View.OnClickListener() {
	

			public void onClick(View v) {
				FavorateListView.this.finish();
			}
		});
		contentImage = new ArrayList<Integer>();
		contentImage.add(R.drawable.mypersonal);
		contentImage.add(R.drawable.myfavorite);
		contentImage.add(R.drawable.myfans);
		contentList = new ArrayList<String>();
		for (String st : str) {
			contentList.add(st);
			Log.i("applog","str="+st);
		}
		listView.setAdapter(new BaseAdapter() 
		{
			// Row views are recycled. A new view is inflated only when convertView is null, and
			// its ViewCache is kept as the view's tag so later binds skip the lookups.
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewCache viewCache;
				View view=convertView;
				if (view == null) {
					view = LayoutInflater.from(FavorateListView.this).inflate(R.layout.favorlistitem, null);
					viewCache = new ViewCache(view);
					view.setTag(viewCache);
				} else {
					viewCache = (ViewCache) view.getTag();
				}
				TextView favorContent = viewCache.getfavorContent();
				favorContent.setText(contentList.get(position));
				ImageView favorImage = viewCache.getfavorImage();
				favorImage.setImageResource(contentImage.get(position));
				viewCache.getfavorLeft();
				// The listener is set again on every bind, so a recycled view always opens the
				// screen for its current position. Only rows 1 and 2 are started for a result,
				// both with request code 1.
				view.setOnClickListener(new View.OnClickListener() {
				
						public void onClick(View v) {
							
							switch (position) {
					case 0:
						FavorateListView.this.startActivity(new Intent(
								FavorateListView.this, MyFavoriteBlogView.class));
						
						break;

					case 1:
						FavorateListView.this.startActivityForResult(new Intent(FavorateListView.this,
				        MyTrackView.class), 1);
						
						break;

					case 2:
						FavorateListView.this.startActivityForResult(new Intent(
								FavorateListView.this, FriendTrackView.class), 1);
						
						break;

				}
						}
			});
				return view;
			}
			
				public long getItemId(int position) {
				return position;
			}

	
			public Object getItem(int position) {
				return contentList.get(position);
			}

		
			public int getCount() {
				return contentList.size();
				
			}

		
		});
	}
	

	/**
	 * A child returning result code 1 closes this screen as well. Any child started with request
	 * code 1 sets this screen's result to 1.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode ==1){
			finish();
		} 
		if  (requestCode == 1) {
			this.setResult(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds one row view and looks up each child view only on its first request, then caches it
	 * for that row's later binds.
	 */
	class ViewCache{
		
		private View baseView;
		private TextView favorContent;
		private ImageView favorImage;
		private ImageView favorLeft;
		
		public ViewCache(View baseView){
			
			this.baseView=baseView;
		}
		public TextView getfavorContent(){
			if(favorContent==null){
				
				favorContent=(TextView)baseView.findViewById(R.id.frame_more_content);
			}
			
			return favorContent;
		}
		public ImageView getfavorLeft(){
			if(favorLeft==null){
				favorLeft=(ImageView)baseView.findViewById(R.id.frame_more_left);
			}
			return favorLeft;
		}
		public ImageView getfavorImage(){
			if(favorImage==null){
				favorImage=(ImageView)baseView.findViewById(R.id.frame_more_image);
			}
			return favorImage;
		}
		
	}
}
