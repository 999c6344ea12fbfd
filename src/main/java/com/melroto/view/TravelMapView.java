/*
 * Runs a map screen that shows blog points for the visible area and lets the user view, start,
 * extend and end a travel track, talking to a server through BlogPointManager and TravelManager on
 * AsyncTasks. onCreate calls init, which builds every view and overlay in initComponent before
 * initData decides where to center the map and calls initPointData for blog points and
 * initTravelData for the track. A track point starts as a draggable flag button with id
 * MAP_BUTTON_TAG. Naming the start calls addNewTravel and recording returns through
 * onActivityResult; both end in mapButtonToMapOverlay, which turns the flag's screen position into
 * a GeoPoint in TravelItemOverlay. Shared fields such as currentTravel, currentTravelType,
 * isBeginFlag, travelPointX/Y and msgTitle carry state between these steps, and initButtonState
 * recomputes the toolbar from them after each change.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import android.widget.ZoomButtonsController.OnZoomListener;

import cn.ncg.ac.util.LogUtil;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.model.BlogPoint;
import com.melroto.model.BlogPointManager;
import com.melroto.model.LastBlog;
import com.melroto.model.TravelBean;
import com.melroto.model.TravelGeoPoint;
import com.melroto.model.TravelManager;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The map overlays are inner classes so their tap and draw callbacks can reach the activity's
 * fields directly, such as the two bubbles, traIconWidth and the track state.
 */
public class TravelMapView extends MapActivity{
	private View travelPointPinSnippet;
	private Context context; 
	/**
	 * Size of the flag_start bitmap, or 30 by 30 when it cannot be decoded; loadTravelPointInfo
	 * uses it to lift the track point bubble half a flag left and one flag up from the tapped
	 * point.
	 */
	public int flagWidth;
	public int flagHeight;
	private MapView mapView;
	/**
	 * Read from btnPoint at startup, so the list button can put the draggable point back where the
	 * layout first placed it.
	 */
	private ViewGroup.LayoutParams pointParams;//btnpoint的参数
	private Button btnMapBlog,btnMicroBlog,btnList,btnLocation,btnPoint,btnCancel;//mapButton 微博按钮 到现在位置的按钮
	private GeoPoint currentPoint;//当前点
	private List<Overlay> overlayLst;//存储点的集合
	private Projection projection; //点与坐标之间的相关
	private boolean hasInit; //是否已经初始化
	private List<BlogPoint> pointLst = new ArrayList<BlogPoint>();//点集合
	/**
	 * Screen position of the draggable blog pin (mapButton), starting at 180, 250 and updated only
	 * while that pin itself is dragged; the blog button converts it back to latitude and
	 * longitude.
	 */
	private int mapBtnX,mapBtnY; //点的坐标，屏幕上
	private GeoPoint pointLast; //获得经纬度坐标
	private PoiItemizedOverlay poiOverlay; 
	private Drawable personPin; 
	private Drawable  busPin; 
	private Drawable  barSnippet;
	private View pinSnippet;
	private DisplayMetrics dMetrics;
	private Button mapButton;
	private MapController mapController;
	/**
	 * 0 means street view and 1 satellite view; initComponent starts at 0 and
	 * MapModelOnclickListener flips between the two.
	 */
	int mapModel = 0;
	private BlogPointManager blogPointManager;
	Drawable pinDrawable; //锚点
	private PinItemOverlay pinOverlay;
	/**
	 * Pixel size used for mapButton's layout; replaced by the map_point bitmap size when that
	 * bitmap decodes, so the pin matches its drawable.
	 */
	int width=30,height =30; //初始化宽度
	/**
	 * Size of the flag_start bitmap, read again at the end of initComponent. It sizes the
	 * draggable flag, and half its width is the horizontal shift used both when GPS flags are
	 * placed and when the track is drawn.
	 */
	private int traIconWidth = 30,traIconHeight = 30; //开始点的旗子宽度和高度
	private GeoPoint leftBottomGeoPoint,rightTopGeoPoint;
	/**
	 * Zoom level set once the map is built; CURRENT_MAP_ZOOM is the level used after locating the
	 * user.
	 */
	private static final int MAP_GRADE = 13; 
	private static final int CURRENT_MAP_ZOOM = 14;
	private LinearLayout btnNewPoint,btnGpsPoint,btnLast,btnBack,btnChoose,btnBeginEnd,btnRecard,btnImport;//图片相关按钮
	private View choosePointView,reLayoutParent; 
	Button travelButton; //旅游button
	private Button btnmapState; //切换状态button
	
	private PopupWindow popupWindow; //弹出的窗口
	private View poputWindowView; //弹出窗口
	
	boolean isLocation = false;//是否定位
	int initFlag = 0;
	private TravelManager travelManager; //旅游点管理器
	
	private boolean isShowChooseFlag = false; //是否显示
	/**
	 * True while the begin/end button would start a track, false once a track is running. The
	 * click handler and showAlertDialog each flip it, so during the name dialog it holds its value
	 * from before the click; the begin/end branch of the click handler traces both ways.
	 */
	private boolean isBeginFlag = true; //是否开始
	public boolean isEnd = false; //是否关闭 
	private boolean isShowAddressName = false; //是否展示地址名称

	private String traPointTitle = ""; //旅游点名称
	private TravelBean currentTravel = new TravelBean();//当前的旅游点
	private EditText travelEdit;
	private GeoPoint lastTravelGeoPoint;
	
	Bitmap mBitmap; //图片
	private boolean isTouchFlag = false; //是否移动
	private String travelName; //旅游名称
	private int travelPointX,travelPointY;
	/**
	 * Kind of track shown: 1 the user's own finished track, 2 another user's track, 3 no
	 * unfinished track (also set when that check fails), 4 the user's own unfinished track.
	 * initButtonState locks the toolbar for 1 and 2.
	 */
	private int currentTravelType = 0;
	private TravelItemOverlay travelOverlay; //旅游点决定的位置，坐标等
	private boolean isInitTravelMap = false;
	/**
	 * Set to 1 once a track's points are loaded and to 0 when the server reports no unfinished
	 * track.
	 */
	public int currentTravelState = 0;
	/**
	 * With GPSPOINT the flag is laid out half an icon width to the right of travelPointX, so
	 * conversions back to a GeoPoint add that half width.
	 */
	public int currentFlag = 0;//当前标志  1  新建一点  2 Gps一点
	private AlertDialog alertDialog;
	public static final int NEWPOINT = 1;
	public static final int GPSPOINT = 2;
	public static final int LASTPOINT = 3;
	/**
	 * View id given to every draggable flag button. Looking it up tells initButtonState whether a
	 * placed but not yet saved point is on the map, and mapButtonToMapOverlay uses it to remove
	 * that button.
	 */
	public static final int MAP_BUTTON_TAG = 1024;
	/**
	 * Site of the last loaded or recorded track point; showAlertDialog puts it into the text box
	 * as the default text.
	 */
	private String endPointString = "";//终点名称
	public int move=0,down=0,up=0;//移动，刚开始按下，放下
	int timeCount =0 ;
	boolean isMoveFlag=false;//与第移动相关的标志
	int moveCount =0;
	
	AlertDialog.Builder builder;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle); 
		// Window features must be requested before setContentView, so this call stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_mapview);  
		context = TravelMapView.this; 
		// init fills context and every view field; nothing else in the activity can run safely
		// before it.
		init();
	} 

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity asks whether a route is shown; the track lines here are drawn by
		// TravelItemOverlay, and false is reported.
		return false;  
	}
/**
 * 初始化微博按钮
 * @return
 */
	private Button initMicroBlogButton(){
		// Builds the draggable blog pin; mBitmap is decoded from the same drawable so
		// initComponent can size the pin to the image.
		btnMapBlog = new Button(this);
		btnMapBlog.setBackgroundResource(R.drawable.map_point);
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_point);
		BtnMicroBlogOnTouchListener btnOnTouchListener = new BtnMicroBlogOnTouchListener();
		btnMapBlog.setOnTouchListener(btnOnTouchListener);
		return btnMapBlog;
	}
	
	/**
	 * Drags a view with the finger. It is set on both mapButton and btnPoint: dropping btnPoint at
	 * the bottom of the parent layout reveals mapButton, and dragging mapButton stores its
	 * position in mapBtnX/mapBtnY. Returning false lets click listeners on the same view still
	 * fire.
	 */
	private class BtnMicroBlogOnTouchListener implements OnTouchListener {
		/* 
		 * 创建二既数组，用于保存图片中点击的坐标
		 */
		private int[] temp = new int[2]; //原始二图片中点击的坐标

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Projection pr = mapView.getProjection(); 
			int eventaction = event.getAction(); 
			int x, y; 
			x = (int) event.getRawX();
			// The raw y is shifted up by 45 pixels; the same shifted value feeds both the down
			// offset and the move layout, so the drag stays consistent. Example: raw (200, 345)
			// gives y 300, and with temp (10, 20) the view is laid out at left 190, top 280.
			y = (int) event.getRawY() - 45;  
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				temp[0] = (int) event.getX();//原始X坐标
				temp[1] = y - v.getTop();
				break;
			case MotionEvent.ACTION_MOVE:
				v.layout(x - temp[0], y - temp[1], v.getWidth() + x - temp[0],  //移动图片
						y - temp[1] + v.getHeight());
				v.postInvalidate();
				if(v == mapButton) {
					mapBtnX = x;
					mapBtnY = y;
					LogUtil.debug("MapButton X "+x+"==="+y);
				}
				// Geo position under the finger during a drag; the blog button recomputes it from
				// mapBtnX/mapBtnY before use.
				pointLast = pr.fromPixels(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// Only btnPoint released within 8 pixels of the parent's bottom edge, or below it,
				// shows the blog pin; the pin's layout is reset to its stored position on every
				// release either way.
				if (v == btnPoint && y >= reLayoutParent.getHeight()-8){
					mapButton.setVisibility(View.VISIBLE);    //显示微博按钮
				}
				mapButton.setLayoutParams(new MapView.LayoutParams(width,height,mapBtnX,mapBtnY,MapView.LayoutParams.CENTER_HORIZONTAL));
				break;
			}
			return false;  
		}
		
	}
	
	/**
	 * add drawable	  微博按钮切换
	 */
	public void setBackGroundWhite(){
		btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
		btnList.setBackgroundResource(R.drawable.bt_back_refresh);
		btnLocation.setBackgroundResource(R.drawable.bt_locate);
	}
	
	/**
	 * Handles clicks for most buttons by comparing the clicked view with the button fields; each
	 * branch is a separate if and a view matches at most one. A new instance is made per button,
	 * and it keeps no state of its own.
	 */
	private class ViewOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(v == btnLocation) {
				// clearPoi empties every overlay on the map, including the track overlay, so after
				// locating both the blog points and the track are read again.
				Toast.makeText(TravelMapView.this, "正在定位中...", Toast.LENGTH_SHORT).show();
				clearPoi();
				gotoMyLocation();
				initPointData();//定位的时候才再次读数据
				initTravelData();//加载其余相关的功能
				btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
				btnList.setBackgroundResource(R.drawable.bt_back_refresh);
				btnLocation.setBackgroundResource(R.drawable.bt_locate);
			}
			if(v == btnList) {
				// Reloads blog points, puts btnPoint back at its first layout and hides mapButton,
				// so a new blog position has to be dragged out again.
				initPointData();//定位的时候才再次读数据
				btnPoint.setLayoutParams(pointParams);
				btnPoint.setVisibility(View.VISIBLE);  
				mapButton.setVisibility(View.GONE);
				btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
				btnList.setBackgroundResource(R.drawable.bt_back_click);
				btnLocation.setBackgroundResource(R.drawable.bt_locate);
			}
			if (v == btnMicroBlog) {
				//发表评论
				btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_click);
				btnList.setBackgroundResource(R.drawable.bt_back_refresh);
				btnLocation.setBackgroundResource(R.drawable.bt_locate);
				// The pin must have been dropped first, since it is GONE until btnPoint reaches
				// the bottom; otherwise a message is shown and the button drawable is reset.
				if (mapButton.getVisibility() == View.GONE) {
					MessageBox.show(context, context.getString(R.string.ponitMsg), null);
					btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
					return;
				}  
				// Converts the pin position, moved down by its height, to a GeoPoint. Coordinates
				// go out as decimal-degree strings: 31230400 microdegrees becomes "31.2304".
				pointLast = projection.fromPixels(mapBtnX, mapBtnY + height);
				Intent intent = new Intent();
				if(pointLast!=null){
					intent.putExtra("lat",""+(pointLast.getLatitudeE6()/1E6));
					intent.putExtra("lon",""+(pointLast.getLongitudeE6()/1E6));
					intent.putExtra("zoom",mapView.getZoomLevel());
				}
				intent.putExtra("gotoMicro", "1");
				intent.setClass(context, NewPointBlogActivity.class);
				context.startActivity(intent); 
				setBackGroundWhite();
			}
			if(v==btnBack){ //点返回按钮
				finish();
			}
			if(v==btnChoose){ //选择点
				// Opens or closes the point chooser. When opening, the last-point entry is greyed
				// if the track overlay has no items, because gotoLastGeoPoint would have nowhere
				// to go.
				if(!isShowChooseFlag){
					choosePointView.setVisibility(View.VISIBLE); //大的点
					setShowChooseFlag(true);//标志
					
					int size = travelOverlay.size();
					if (size ==0) { 
						((ImageView) btnLast.findViewById(R.id.img)).setImageResource(R.drawable.tra_button_last_unclick);
					} else {
						((ImageView) btnLast.findViewById(R.id.img)).setImageDrawable(getResources().
								getDrawable(R.drawable.tra_button_last));
					}
					
				} else {
					choosePointView.setVisibility(View.GONE);
					setShowChooseFlag(false);
				}
				
			}
			// The click flips isBeginFlag and showAlertDialog flips it back, so the dialog sees
			// the value from before the click. From true: set false, the dialog flips it to true
			// and asks for a start name, and checkTravelStringLength starts the track with
			// addNewTravel. From false: set true, the dialog flips it to false and asks for an end
			// name, which leads to finishCurrentTravel.
			if(v==btnBeginEnd){ //起点或者终点按钮 
				if(isBeginFlag){//起点 
					isBeginFlag=false;
					writeTraRecard(); //写info
				} else {
					isBeginFlag = true;
					exitTravel(); 
				}
			}
			if(v==btnRecard){ //记录按钮
				// Opens the recording screen for the current track with the flag's position, using
				// request code 1; onActivityResult adds the point when the result code is 3.
				Intent recardIntent = new Intent();
				recardIntent.setClass(TravelMapView.this, RecordTrackActivity.class);
				recardIntent.putExtra("traid", currentTravel.getTrackId());
				// A GPS flag that was not dragged was laid out half an icon to the right of
				// travelPointX, so that half width is added back; after a drag travelPointX/Y
				// already hold the finger position.
				if(!isTouchFlag) {
					if(currentFlag==GPSPOINT) 
						lastTravelGeoPoint = projection.fromPixels(travelPointX+traIconWidth/2, travelPointY);
					else
						lastTravelGeoPoint = projection.fromPixels(travelPointX, travelPointY);
				} else {
					lastTravelGeoPoint = projection.fromPixels(travelPointX,travelPointY);
				}
				LogUtil.debug("经纬度L -----------"+(lastTravelGeoPoint.getLongitudeE6()/1E6)+"---------"+(lastTravelGeoPoint.getLatitudeE6()/1E6));
				recardIntent.putExtra("tralon", ""+(lastTravelGeoPoint.getLongitudeE6()/1E6));
				recardIntent.putExtra("tralat", ""+(lastTravelGeoPoint.getLatitudeE6()/1E6));
				String startName="";
				// The start name is passed only while isBeginFlag is true; otherwise an empty site
				// goes out.
				if(isBeginFlag)
					startName = currentTravel.getStartName();
				LogUtil.debug("传递位置_^^^^^^^^^^^^^^^^^^^^^^^^ "+startName);
				recardIntent.putExtra("traSite", startName);
				startActivityForResult(recardIntent, 1);
			} 
			if(v==btnImport){
				Intent importIntent = new Intent();
				importIntent.setClass(TravelMapView.this, FavorateListView.class);
				// This activity's own result is set to 1 before the favorites list opens with
				// request code 1.
				TravelMapView.this.setResult(1);
				startActivityForResult(importIntent, 1);
			}
			// A new track with no points yet asks for a track name first, and
			// checkTravelStringLength places the flag. Otherwise (also for a resumed track, type 4)
			// the flag is placed at once.
			if(v==btnNewPoint){
				currentFlag = NEWPOINT;
				int size = travelOverlay.size();
				if(size==0&&currentTravelType!=4){
					showAlertDialog("请输入新建的轨迹名称",0);
				} else {
					putMapPoint(NEWPOINT,true);
				}
			}
			// Same rule as the new-point branch, but the flag is placed at the GPS location.
			if(v==btnGpsPoint){
				currentFlag = GPSPOINT;
				int size = travelOverlay.size();
				if(size==0&&currentTravelType!=4){
					showAlertDialog("请输入新建的轨迹名称",0);
				} else {
					putMapPoint(GPSPOINT,true);
				}
			} 
			if(v==btnLast){ 
				// Centers the map on the last track item, if there is one.
				gotoLastGeoPoint();
			}
			if(v==btnCancel){
				popupWindow.dismiss();
			}
		}
	}  
	
	/**
	 * Switches between street and satellite view; mapModel records which is active and the button
	 * drawable shows it. Traffic is switched off on entering satellite view, and the three toolbar
	 * buttons are reset first.
	 */
	class MapModelOnclickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
			btnList.setBackgroundResource(R.drawable.bt_back_refresh);
			btnLocation.setBackgroundResource(R.drawable.bt_locate);
			if(mapModel==1){
				mapView.setSatellite(false);
				mapView.setStreetView(true);
				btnmapState.setBackgroundResource(R.drawable.mapmodel);
				Toast.makeText(context, "正在切换到街道模式",Toast.LENGTH_SHORT).show();
				mapModel=0;
				mapView.postInvalidate();
			} else if(mapModel==0){
				mapView.setSatellite(true);	
				mapView.setStreetView(false);
				btnmapState.setBackgroundResource(R.drawable.mapmodel_click);
				Toast.makeText(context, "正在切换到卫星模式",Toast.LENGTH_SHORT).show();
				mapView.setTraffic(false);
				mapModel=1;
				mapView.postInvalidate(); 
			}
		}
	} 

	/**
	 * Takes over the zoom buttons of the map: each press moves exactly one zoom level, after
	 * hiding the track point bubble.
	 */
	public class MapOnZoomListener implements OnZoomListener{
		public MapOnZoomListener(){}

		@Override
		public void onVisibilityChanged(boolean visible) {  
		} 
		
		public void onZoom(boolean zoomIn) { 
			if(travelPointPinSnippet!=null) {
				travelPointPinSnippet.setVisibility(View.GONE); //点的大小
			}
			if(zoomIn){ 
				mapController.setZoom(mapView.getZoomLevel()+1);
			} else { 
				mapController.setZoom(mapView.getZoomLevel()-1);
			}
			LogUtil.debug( "Current  is "+mapView.getZoomLevel());
		} 
	} 
	
	/**
	 * Poi Overlay
	 *
	 */
	public class PoiItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds the blog points of the visible area. Every change calls populate(), which
		 * ItemizedOverlay needs before it can show the new items; setLastFocusedIndex(-1) first
		 * clears the remembered focus so it cannot refer to a position in the old list.
		 */
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();  
		/**
		 * onTap loads the latest blog only while this is false; it starts false.
		 */
		boolean isInit = false;
		public PoiItemizedOverlay(Drawable defaultMarker) { 
			// Markers are bound so their bottom center sits on the point.
			super(boundCenterBottom(defaultMarker));
		}
		
		
		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);  
			setLastFocusedIndex(-1);
			populate();
		}
		
		public void clear(){
			mOverlays.clear();
			populate();
		}
		
		/**
		 * These expose ItemizedOverlay's protected bound helpers, so initPointData can bind the
		 * markers it sets per item.
		 */
		public Drawable centerBottomMarker(Drawable marker){
			return boundCenterBottom(marker);
		}
		
		public Drawable centerMarker(Drawable marker){
			return boundCenter(marker);
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			int size = mOverlays.size();
			// Returns null for an index past the end instead of throwing.
			return i<size?mOverlays.get(i):null;  
		}
		 
		@Override
		public int size() {  
			return mOverlays.size();
		}
		
		/**
		 * 点点击的方法-2
		 */
		protected boolean onTap(int index) {
			// Hides the blog bubble, then asks for the latest blog of the tapped point; the bubble
			// shows again when loading succeeds. initPointData adds only PoiOverlayItem here, so
			// the cast holds. Errors become a toast, and true is returned so the tap stops here.
			try {
				if(index<size()){
					pinSnippet.setVisibility(View.GONE);
					if(mOverlays!=null&&mOverlays.size()>0&& index < mOverlays.size()) {
						PoiOverlayItem item = (PoiOverlayItem) getItem(index);
						BlogPoint blogPoint = item.getPoi();
						if (!isInit) {
							LogUtil.debug("点击.................");
							loadLastBlogInfo(blogPoint, item);
						}  
					}
				} 
			} catch(Exception e) {
				e.fillInStackTrace(); 
				Toast.makeText(context,"读取数据失败,请稍后再试!",Toast.LENGTH_SHORT).show();
			}
			return true;
		}   
		
		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
			// Passes false for shadow, so markers are drawn without a shadow.
			super.draw(canvas, mapView, false);
		}
		
		public boolean onTouchEvent(MotionEvent event, MapView map) {
			// Any touch on the map hides both bubbles; false lets the map still pan and deliver
			// taps.
			if(pinSnippet!=null){
				pinSnippet.setVisibility(View.GONE);
			}
			if(travelPointPinSnippet!=null) {
				travelPointPinSnippet.setVisibility(View.GONE);
			}
			return false;
		} 
	}
	
	/**
	 * Marker overlay for the user's location and for a searched point, built the same way as the
	 * blog overlay.
	 */
	public class PinItemOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public PinItemOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			setLastFocusedIndex(-1);
			populate();
		}

		public void clear() {
			mOverlays.clear();
			populate();
		}

		public Drawable centerBottomMarker(Drawable marker) {
			return boundCenterBottom(marker);
		}

		public Drawable centerMarker(Drawable marker) {
			return boundCenter(marker);
		}

		protected OverlayItem createItem(int i) {
			// An index past the end returns the first item.
			return (i < mOverlays.size()) ? mOverlays.get(i) : mOverlays.get(0);
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
		}

		public int size() {
			return mOverlays.size();
		}
	}
	
	/**
	 * POI
	 *
	 */
	public class PoiOverlayItem extends OverlayItem {
		/**
		 * OverlayItem that also keeps the BlogPoint it came from, so a tap can ask the server for
		 * that point's latest blog.
		 */
		private BlogPoint poi;
		
		public PoiOverlayItem(BlogPoint poi, GeoPoint point, String title, String snippet) {
			super(point, title, snippet);
			this.poi = poi;
		}
		public BlogPoint getPoi() {
			return poi;
		}

		public void setPoi(BlogPoint poi) {
			this.poi = poi;
		}
	}

	/**
	 * Draws the track: mOverlays holds one item per point for markers, labels and taps, and
	 * linePoints holds the same positions for the red line. Both lists are filled together in
	 * loadTravelPointData and mapButtonToMapOverlay and emptied together in clearData;
	 * showLastPoint swaps only the last item, since its position stays.
	 */
	public class TravelItemOverlay extends ItemizedOverlay<OverlayItem>{
		
		/**
		 * Flags for canvas.save so draw can change the canvas and restore it before the item
		 * markers are drawn.
		 */
		private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG | 
                Canvas.CLIP_SAVE_FLAG | 
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | 
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | 
                Canvas.CLIP_TO_LAYER_SAVE_FLAG; 
		
		private final ArrayList<TravelOverlayItem> mOverlays = new ArrayList<TravelOverlayItem>();
		private final ArrayList<GeoPoint> linePoints = new ArrayList<GeoPoint>();
		
		public void clearData(){
			mOverlays.clear();
			linePoints.clear();
		}
		public void removeLinePoints(int i){
			// An index outside the list is ignored.
			if(linePoints!=null&&linePoints.size()>i)
				linePoints.remove(i);
		}
		public TravelItemOverlay(){
			// The icon drawable is only the default marker; each item sets its own flag marker.
			super(getResources().getDrawable(R.drawable.icon));
		}  
		
		@Override
		protected TravelOverlayItem createItem(int i) {
			// An index past the end, or any index on an empty list, gives null.
			return i<=size()-1?mOverlays.get(i):null;
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
		
		public void addOverlay(TravelOverlayItem overlay){
			mOverlays.add(overlay);  
			populate();
		}
		
		public ArrayList<TravelOverlayItem> getmOverlays(){return mOverlays;}
		
		public void addLinePoint(GeoPoint lp){
			linePoints.add(lp);
		}
		
		public ArrayList<GeoPoint> getLinePoints(){
			return linePoints;
		}
		
		/**
		 * 旅行点的点击方法
		 */
		protected boolean onTap(int index) {
			// Shows the bubble for the tapped point and returns true so the tap is consumed.
			int size = getmOverlays().size();
			if(index<size){ 
				TravelOverlayItem travelPoint = mOverlays.get(index);
				loadTravelPointInfo(travelPoint);
			}  
			
			return true;
		}   

		
		public void removeOverlay(TravelOverlayItem overlay) {  
			mOverlays.remove(overlay);
			populate();
		} 
		
		public void initPoputTraPointData(){
		}
		
		/**
		 * Draws each item as a red dot of radius 8, shifted left by half an icon width, with a red
		 * label 28 pixels below: the first item shows the start name, the last the end name, the
		 * others their title, and with a single item the first-item rule applies. Labels appear
		 * only when the title is non-empty or both names are set.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			canvas.save(LAYER_FLAGS);
			Projection projection = mapView.getProjection();
			int size = mOverlays.size();
			Point point = new Point();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			TravelOverlayItem overLayItem;
			for(int i=0;i<size;i++){
				overLayItem = mOverlays.get(i); 
				Drawable marker = overLayItem.getMarker(0);
				projection.toPixels(overLayItem.getPoint(), point);
				if(marker!=null){
					boundCenterBottom(marker);
				}
				paint.setColor(Color.RED);
				canvas.drawCircle(point.x-traIconWidth/2, point.y, 8,  paint); 
				String title = overLayItem.getTitle();
				overLayItem.getSnippet();
				if((title!=null&&title.length()>0)||(overLayItem.getStartName()!=null&&overLayItem.getEndName()!=null)){
					paint.setColor(Color.RED);
					paint.setTextSize(21);
					if(i==0||i==size-1){
						if(i==0){
							if(overLayItem.getStartName()!=null)
							canvas.drawText(overLayItem.getStartName(), point.x-traIconWidth,point.y+28, paint);
						} else {
							if(overLayItem!=null&& overLayItem.getEndName()!= null)
							canvas.drawText(overLayItem.getEndName(), point.x-traIconWidth,point.y+28, paint);
						}
					} else {
						if(title!=null)	
							canvas.drawText(title, point.x-traIconWidth,point.y+28, paint);
					}
				}
			}
			// Then joins linePoints with a 5-pixel red line. An on-screen point within 2 pixels of
			// the previous drawn point in both x and y is skipped and does not become the new
			// start; off-screen points are always joined. Example: from (100, 100), (101, 102) is
			// skipped, then (104, 100) is joined to (100, 100).
			Point prev = null;
			int mapWidth = mapView.getWidth();
			int mapHeight = mapView.getHeight();
			paint.setColor(Color.RED);
			paint.setStrokeWidth(5);
			GeoPoint geoPoint;
			int count = linePoints.size();
			for(int i=0;i<count;i++){
				geoPoint = linePoints.get(i);
				point = projection.toPixels(geoPoint, null); 
				if (prev != null){
					if((point.x>= 0  && point.x <= mapWidth) && (point.y >= 0 && point.y <= mapHeight)){
						if ((Math.abs(prev.x - point.x) > 2  || Math.abs(prev.y - point.y) > 2)) { 
							canvas.drawLine(prev.x-traIconWidth/2, prev.y, point.x-traIconWidth/2, point.y, paint); 
							prev = point;
						}
					} else {
						canvas.drawLine(prev.x-traIconWidth/2, prev.y, point.x-traIconWidth/2, point.y, paint);
						prev = point;
					}
				} else 
					prev = point;
			} 
			// Restores the canvas, marks the map as drawn, and lets ItemizedOverlay draw the item
			// markers, without shadow, on top of the line.
			canvas.restore();
			isInitTravelMap = true;
			super.draw(canvas, mapView, false);
		} 
	}
	
	public boolean isHasInit() {
		return hasInit;
	}

	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}

	
	/**
	 * Builds all views, overlays and listeners. It must finish before anything touches mapView,
	 * projection, overlayLst or the bubbles, which is why init calls it before initData.
	 */
	private void initComponent() {
		context = TravelMapView.this;
		// Default screen position for both the blog pin and the track flag; putMapPoint resets the
		// flag to the same 180, 250.
		mapBtnX = 180;
		mapBtnY = 250;
		travelPointX = 180;
		travelPointY = 250;
		// Screen size from the display metrics; initPointData uses it as the visible area and the
		// chooser is placed from it.
		dMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dMetrics.widthPixels;
		screenHeight = dMetrics.heightPixels;
		blogPointManager = new BlogPointManager();
		mapView = (MapView)findViewById(R.id.mapView); 
		mapView.setSatellite(false);
		mapView.setStreetView(true);
		mapModel = 0;
		mapView.setBuiltInZoomControls(true);
		projection = mapView.getProjection();
		// The map's own overlay list: adding to it shows an overlay, and clearPoi clears it.
		overlayLst = mapView.getOverlays();
		mapController = mapView.getController();  
		LogUtil.debug("CurrentLocation: "+currentPoint);
		btnPoint = (Button)findViewById(R.id.btnPoint);
		pointParams = btnPoint.getLayoutParams();
		mapButton = initMicroBlogButton(); 
		LogUtil.debug("地图上的图片: --"+mBitmap);
		if (mBitmap != null) {
			width = mBitmap.getWidth();
			height = mBitmap.getHeight(); 
		} 
		LogUtil.debug("地图上的图片: --"+width+"=="+height);
		mapButton.setLayoutParams(new MapView.LayoutParams(width, height, mapBtnX,
				mapBtnY, MapView.LayoutParams.CENTER_HORIZONTAL));  
		// The blog pin stays hidden until btnPoint is dropped at the bottom of the layout.
		mapButton.setVisibility(View.GONE);
		mapButton.setOnClickListener(new ViewOnClickListener()); 
		mapView.addView(mapButton);  
		btnLocation = (Button)findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(new ViewOnClickListener());
		btnLocation.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				btnLocation.setBackgroundResource(R.drawable.bt_locate_click);
				return false;
			}
		});
		mapController.setZoom(MAP_GRADE);  
		btnMicroBlog = (Button)findViewById(R.id.btnMicroBlog);
		btnMicroBlog.setOnLongClickListener(new OnLongClickListener() { 
			@Override
			public boolean onLongClick(View v) {
				// Drawables from the same resource share a ConstantState, so this tells whether
				// the normal image is showing and swaps to the other one.
				if (btnMicroBlog.getBackground().getConstantState() == getResources()
						.getDrawable(R.drawable.bt_newblg_bg_map).getConstantState()) {
					btnMicroBlog.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bt_newblg_bg_click));
				} else {
					btnMicroBlog.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bt_newblg_bg_map));
				}
				return false;
			}
		});
		btnMicroBlog.setOnClickListener(new ViewOnClickListener());
		btnList = (Button)findViewById(R.id.btnList);
		btnList.setOnClickListener(new ViewOnClickListener());
		btnPoint.setOnTouchListener(new BtnMicroBlogOnTouchListener());//点的监听
		// The two bubbles are added to the map once and afterwards only moved, shown and hidden.
		pinSnippet = LayoutInflater.from(this).inflate(R.layout.pin_snippet, null);//弹出视图
		travelPointPinSnippet = LayoutInflater.from(this).inflate(R.layout.travel_snippet, null);
		mapView.addView(travelPointPinSnippet); 
		mapView.addView(pinSnippet);
		personPin = context.getResources().getDrawable(R.drawable.user_red);//个人
		busPin = context.getResources().getDrawable(R.drawable.shop_green);//公司
		barSnippet = context.getResources().getDrawable(R.drawable.placemark_shopping);
		// The blog overlay gets personPin as default; initPointData sets each item's marker by
		// point type.
		poiOverlay = new PoiItemizedOverlay(personPin);
		pinDrawable = context.getResources().getDrawable(R.drawable.location_marker);
		pinOverlay = new PinItemOverlay(pinDrawable);//位置
		reLayoutParent = findViewById(R.id.reLayoutParent);  
		ZoomButtonsController zc = mapView.getZoomButtonsController(); 
		// The built-in zoom buttons report to MapOnZoomListener, which sets the zoom itself.
		zc.setOnZoomListener(new MapOnZoomListener());  //剪头
		btnmapState = (Button)findViewById(R.id.btnmapState);
		btnmapState.setOnClickListener(new MapModelOnclickListener());
		btnBack = (LinearLayout)findViewById(R.id.btnBack);
		btnChoose = (LinearLayout)findViewById(R.id.btnChoose);
		btnBeginEnd = (LinearLayout)findViewById(R.id.btnBeginEnd);
		btnRecard = (LinearLayout)findViewById(R.id.btnRecord);
		btnImport = (LinearLayout)findViewById(R.id.btnImport);
		btnBack.setOnClickListener(new ViewOnClickListener());
		btnChoose.setOnClickListener(new ViewOnClickListener());//旅游点选择，包括新建点等等操作
		btnBeginEnd.setOnClickListener(new ViewOnClickListener());
		btnRecard.setOnClickListener(new ViewOnClickListener());
		btnImport.setOnClickListener(new ViewOnClickListener());
		choosePointView =LayoutInflater.from(this).inflate(R.layout.choose_spinet, null);
		// The chooser sits at a quarter of the screen width and at the screen height divided by
		// 1.6: on a 480 x 800 screen that is x 120, y 500.
		choosePointView.setLayoutParams(new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, screenWidth/4, 
				(int)(screenHeight/1.6), MapView.LayoutParams.CENTER_HORIZONTAL));
		choosePointView.setVisibility(View.GONE);
		btnNewPoint = (LinearLayout)choosePointView.findViewById(R.id.btnNewPoint);
		btnNewPoint.setOnClickListener(new ViewOnClickListener());
		btnGpsPoint = (LinearLayout)choosePointView.findViewById(R.id.btnGpsPoint);
		btnGpsPoint.setOnClickListener(new ViewOnClickListener());
		btnLast = (LinearLayout)choosePointView.findViewById(R.id.btnLastPoint);
		btnLast.setOnClickListener(new ViewOnClickListener());
		mapView.addView(choosePointView);  
		// Made once and kept; reloading calls clearData instead of building a new one, so this
		// same reference is what gets added back to overlayLst after clearPoi.
		travelOverlay= new TravelItemOverlay();
		overlayLst.add(travelOverlay);
		Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag_start);
		if (flagBitmap != null) {
			flagWidth = flagBitmap.getWidth();
			flagHeight = flagBitmap.getHeight(); 
		}  else {
			flagWidth = 30;
			flagHeight = 30;
		}
		travelManager = new TravelManager();
		poputWindowView = LayoutInflater.from(this).inflate(R.layout.popup_travel, null);
		// The popup is focusable and closes on outside touches; btnCancel inside it dismisses it
		// too.
		popupWindow = new PopupWindow(poputWindowView,LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog); //样式
		popupWindow.setOutsideTouchable(true);//外边是否可以触摸
		
		btnCancel = (Button)poputWindowView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new ViewOnClickListener());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag_start);
		traIconWidth = bitmap.getWidth();
		traIconHeight= bitmap.getHeight();
	}

	/**
	 * 加载旅游点的信息,包括开始，结束，中间点,
	 * @param travelBean
	 * @param showCurrentTravelType
	 */
	public void loadTravelPointData(final TravelBean travelBean,final int showCurrentTravelType){
		// Fetches a track's points in the background and rebuilds the track overlay from them. A
		// null, empty or "-1" reply means the request failed and "0" that reading failed; both
		// reset currentTravel. Any other reply is parsed as a point list, and each point goes into
		// currentTravel, the item list and the line.
		final String travelUrl = getResources().getString(R.string.urlConnection)
		+getResources().getString(R.string.getTraPointLst);  //数组轨迹点的路径
		new AsyncTask<Integer, Integer, String>() {
			private ProgressDialog mDialog;
			
			@Override
			protected String doInBackground(Integer... params) {
				LogUtil.debug("轨迹编号:        -     "+travelBean.getTrackId()+"  用户编号: "+travelBean.getUserId()+"--------路径  ----"+travelUrl);
				String travelString = 
				travelManager.getTraPointLstByID(travelBean.getTrackId(), travelBean.getUserId(),
						travelUrl);
				return travelString;
			}
			
			protected void onPostExecute(String result) {
				// mDialog was created in onPreExecute, which runs before the background work, so
				// it is set by now.
				mDialog.dismiss();
				if(result == null || "".equals(result)|| "-1".equals(result)) {
					Toast.makeText(TravelMapView.this, "请求服务端数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					currentTravel = new TravelBean();
				} else if("0".equals(result)) {
					Toast.makeText(TravelMapView.this, "读取旅游攻略数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					currentTravel = new TravelBean();
				} else {
					// Both lists are emptied first so loading the same track again does not draw
					// it twice.
					travelOverlay.clearData(); //再次加载时不重复画轨迹
					GeoPoint mGoe = null;
					List<TravelGeoPoint>  traPointLst = JSONUtil.getTravelByID(result);
					if(traPointLst!=null){
						TravelGeoPoint traGeoPoint;
						for(int i=0;i<traPointLst.size();i++){
							traGeoPoint = traPointLst.get(i);
							currentTravel.getTraPointLst().add(traGeoPoint);
							// Coordinates arrive as decimal-degree strings and are stored in
							// microdegrees: "31.2304" becomes 31230400.
							double lat = Double.parseDouble(traGeoPoint.getY());
							double lon = Double.parseDouble(traGeoPoint.getX());
							GeoPoint geoPoint = new GeoPoint((int)(lat*1E6),(int)(lon*1E6)); //构造一个geopoint
							LogUtil.debug("加载点的时候..............."+travelBean.getStartName()+"-----------"+travelBean.getEndName());
							TravelOverlayItem item = new TravelOverlayItem(geoPoint,
									traGeoPoint.getSite(),travelBean.getStartName(),travelBean.getEndName());
							
							item.setTravelPoint(traGeoPoint); //设置旅游点
							
							// Marker choice: the first point gets the start flag and points in
							// between middle flags. The last point gets an end flag for types 1
							// and 2, but a middle flag on another user's track whose state is "0"
							// (start if it is also the first); for type 4 it gets start when alone
							// and middle otherwise. Example: three points of a finished own track
							// show start, middle, end.
							if(i==0) {
								mGoe = geoPoint;
								item.setMarker(getResources().getDrawable(R.drawable.flag_start));
							} 
							if(i==traPointLst.size()-1){
								endPointString = traGeoPoint.getSite(); 
								if(showCurrentTravelType == 1||showCurrentTravelType==2) {
									LogUtil.debug("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^我的已完成或好友轨迹................"+showCurrentTravelType);
									item.setMarker(getResources().getDrawable(R.drawable.flag_end));
									if(showCurrentTravelType==2){ //如果不是属于自己的轨迹
										String traState = currentTravel.getState();
										LogUtil.debug("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^好友轨迹................ "+traState);
										if(traState !=null && !"".equals(traState)){	
											if("0".equals(traState)){
												item.setMarker(getResources().getDrawable(R.drawable.flag_middle));
												if(i==0)
													item.setMarker(getResources().getDrawable(R.drawable.flag_start));
											}
										}
									}
								}
								if(showCurrentTravelType==4){ //未完成的
									if(i==0) {
										mGoe = geoPoint;
										item.setMarker(getResources().getDrawable(R.drawable.flag_start));
									}  else {
										item.setMarker(getResources().getDrawable(R.drawable.flag_middle));
									} 
								}
							}
							if(i>0&&i<traPointLst.size()-1)
								item.setMarker(getResources().getDrawable(R.drawable.flag_middle));
							travelOverlay.addLinePoint(geoPoint);
							travelOverlay.addOverlay(item);
							overlayLst.add(travelOverlay);
						} 
					}
					currentTravelState = 1;
					if(mGoe!=null) mapController.animateTo(mGoe); // 还没有轨迹点时不移动地图
					mapView.postInvalidate();
					// A resumed track is already running, so the begin/end button must act as end.
					if(currentTravelType==4)
						isBeginFlag = false;
					initButtonState();
					super.onPostExecute(result);
				}
			}; 
			protected void onPreExecute() {
				mDialog = ProgressDialog.show(TravelMapView.this, "", "正在加载轨迹中...");
				super.onPreExecute();
			};
		}.execute(0);
	}
	
	/**
	 * 加载用户是否有未完成的门点
	 */
	public void loadUnFinishTravel(){
		// Asks the server whether the user has a track not yet ended. A failed request, or "0" for
		// no such track, gives a fresh currentTravel with type 3 so a new track can be started.
		// Any other reply describes the open track: after the user confirms the message it becomes
		// type 4, gets the user's icon and nickname, and its points are loaded.
		new AsyncTask<Integer, Integer, String>() {
			private ProgressDialog mDialog;
			
			@Override
			protected void onPreExecute() {
				mDialog = ProgressDialog.show(TravelMapView.this, "", "正在加载轨迹中...");
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				if(result == null || "".equals(result)|| "-1".equals(result)) {
					Toast.makeText(TravelMapView.this, "请求服务端数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					currentTravelType = 3;
					currentTravel = new TravelBean();
					initButtonState();
				} else if("0".equals(result)) {
					currentTravel = new TravelBean();
					View travelView = mapView.findViewById(MAP_BUTTON_TAG);
					mapPointCount = travelOverlay.size();
					LogUtil.debug("××××××××××××××××× -"+travelView+"==********--"+mapPointCount);
					currentTravelState = 0;
					currentTravelType=3;
					initButtonState();
				} else {
					initButtonState();
					MessageBox.show(TravelMapView.this, "请完成上一条轨迹!", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentTravelType =4;
							LogUtil.debug("有未完成的轨迹.....加载.........");
							currentTravel = new TravelBean();
							// When checkTravelFinish gives null, nothing is loaded.
							currentTravel = JSONUtil.checkTravelFinish(result);
							if(currentTravel!=null){
								currentTravel.setFriendIconUrl(LoginMessage.getCurrentUserInfo(TravelMapView.this).getIconUrl());
								currentTravel.setNickname(LoginMessage.getCurrentUserInfo(TravelMapView.this).getNickName());
								LogUtil.debug("未完成 用户编号: -"+currentTravel.getUserId());
								loadTravelPointData(currentTravel,currentTravelType);
							}  
						}
					}); 
					super.onPostExecute(result);
				}
			};
			@Override
			protected String doInBackground(Integer... params) {
				String checkTravelUrl = getResources().getString(R.string.urlConnection)
				+getResources().getString(R.string.checkUnFinishTravel); //检测未完成的轨迹点
				String userid = LoginMessage.getCurrentUserInfo(TravelMapView.this).getId();
				return travelManager.checkUnFinishTravel(userid, checkTravelUrl);
			}
		}.execute(0);
	}
	
	private void initData(){
		// Shows the help screen the first time: any stored value other than "0" opens it and then
		// stores "0", so later visits skip it. The map is set up afterwards.
		String hasLoadTravelHelp = ApplicationContext.checkHasLoadTravelHelp(TravelMapView.this);
		if(!"0".equals(hasLoadTravelHelp)){
			Intent intent = new Intent();
			intent.setClass(TravelMapView.this, TravleHelpActivity.class);
			startActivity(intent);
			ApplicationContext.setLoadTravelHelp(TravelMapView.this, "0");
		}
		initMapData();
	}

	public void initMapData(){
		// Decides the first map position. String.valueOf turns a missing attribute into "null",
		// hence that check. Without isShowMsg the map goes to the user, or when locating is off
		// the user is asked first; otherwise latDouble/lonDouble, parsed as whole microdegrees,
		// give the center. A parse error, empty value or zero coordinate falls back to loading
		// blog points for the current view. The track is loaded on each branch, after the dialog
		// where one is shown.
		isLocation = ApplicationContext.getCurrentLocationFlag(context);
		if(isLocation){	 //定位到当前位置 
			String isShowMsg = String.valueOf(ApplicationContext.getAttribute("isShowMsg"));
			if(isShowMsg==null||"".equals(isShowMsg)||"null".equals(isShowMsg)){
				LogUtil.debug("初始化数据......");
				gotoMyLocation(); 
				initTravelData();
			} else { 
				String latStr = String.valueOf(ApplicationContext.getAttribute("latDouble"));
				String lonStr = String.valueOf(ApplicationContext.getAttribute("lonDouble"));
				LogUtil.debug("微博详细,经纬度: -"+latStr+"-------"+lonStr);
				// Zoom comes from the mapZoom attribute and stays 16 when it is missing or not a
				// number; the branch below for locating turned off always uses 16.
				int mapZoom = 16;
				try{
					mapZoom = Integer.parseInt(String.valueOf(ApplicationContext.getAttribute("mapZoom")));
				} catch(Exception e){}
				if(latStr==null||"".equals(latStr.trim())||lonStr==null||"".equals(lonStr.trim())) {
					clearPoi();
					initPointData();
					initTravelData();
				} else {
					try{
						// For example "31230400" and "121473700" center the map at 31.2304,
						// 121.4737 degrees.
						int lat = Integer.parseInt(latStr);
						int lon = Integer.parseInt(lonStr);
						if(lat ==0 || lon ==0){
							clearPoi();
							initPointData(); 
							initTravelData();
						} else 
						{
							gotoGeoPoint(lat,lon,mapZoom);
							initTravelData();
						}
					} catch(Exception e) {
						e.fillInStackTrace();
						clearPoi();
						initPointData();
						initTravelData();
					}
				}
				LogUtil.debug("图层:  -"+overlayLst.size());
			}
		} else {
			String isShowMsg = String.valueOf(ApplicationContext.getAttribute("isShowMsg"));
			if(isShowMsg==null||"".equals(isShowMsg)||"null".equals(isShowMsg)){
					// Asks whether to locate. The first button locates, loads blog points and
					// remembers the choice; the second centers on LocationUtil's default point and
					// loads blog points there.
					MessageBox.show(context, getResources().getString(R.string.locationMsg), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								clearPoi();
								gotoMyLocation();
								initPointData();
								ApplicationContext.setCurrentLocationFlag(context, true);
								initTravelData();
							}
						},new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface dialog,int which) {
								GeoPoint defaultGeoPoint = LocationUtil.getDefaultGeoPoint(context);
								mapController.animateTo(defaultGeoPoint);
								clearPoi();
								initPointData(); 
								initTravelData();
							}     
						}); 
			} else { 
				String latStr = String.valueOf(ApplicationContext.getAttribute("latDouble"));
				String lonStr = String.valueOf(ApplicationContext.getAttribute("lonDouble"));
				if(latStr==null||"".equals(latStr.trim())||lonStr==null||"".equals(lonStr.trim())) {
					clearPoi();
					initPointData(); 
					initTravelData();
				} else 
				{
					try{
						int lat = Integer.parseInt(latStr);
						int lon = Integer.parseInt(lonStr);
						if(lat ==0 || lon ==0) {
							clearPoi();
							initPointData(); 
							initTravelData();
						} 
						else {
							gotoGeoPoint(lat,lon,16);
							initTravelData();
						}
					} catch(Exception e){
						e.fillInStackTrace();
						clearPoi();
							initPointData();  
							initTravelData();
						}
					}
				}
			}
	}
	
	public void putSreachPin(){
		// Shows the searched point from ApplicationContext as a pin and moves the map there; the
		// pin overlay is cleared first, and a point with a zero latitude or longitude is not
		// shown.
		pinOverlay.clear();
		GeoPoint sreachPoint = ApplicationContext.getSreachPoint();
		if(sreachPoint!=null&&sreachPoint.getLatitudeE6()!=0&&sreachPoint.getLongitudeE6()!=0) {
			OverlayItem item = new OverlayItem(sreachPoint, "当前位置", "当前位置");
			item.setMarker(pinDrawable);
			pinOverlay.addOverlay(item); 
			overlayLst.add(pinOverlay); 
			mapController.animateTo(sreachPoint);
			mapView.postInvalidate(); 
		}
	}
 
	/**
	 * Returns true only when the GPS provider is on. Otherwise it opens the location settings with
	 * request code 10 and returns false; onActivityResult locates on the way back.
	 */
	private boolean openGPSSettings() { 
		LocationManager alm = (LocationManager) context
		.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			Toast.makeText(context, "请开启GPS", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			((Activity) context).startActivityForResult(intent, 10);
			setBackGroundWhite();
			return false;
		}
	}
	/**
	 * 初始化旅行点
	 */
	private Button initTravelButton(){
		// Builds a draggable flag: the start flag while the track has no item, a middle flag after
		// that.
		Button myButton = new Button(this);
		int drawableID;
		ArrayList<TravelOverlayItem> traLst = travelOverlay.getmOverlays();
		if(traLst!=null){
			if(traLst.size()==0)
				drawableID = R.drawable.flag_start;
			else 
				drawableID = R.drawable.flag_middle;
		} else {
			drawableID = R.drawable.flag_start;
		}
		
		myButton.setBackgroundResource(drawableID);
		BtnTravelOnTouchListener btnOnTouchListener = new BtnTravelOnTouchListener();
		myButton.setOnTouchListener(btnOnTouchListener);
		return myButton;
	}
	
	private class BtnTravelOnTouchListener implements OnTouchListener {

		/**
		 * Lets the user drag the track flag. Any touch sets isTouchFlag. On move the raw screen
		 * position goes into travelPointX/Y and the button is anchored to the GeoPoint under it;
		 * on release travelPointY grows by the icon height, so 400 with a 40-pixel flag becomes
		 * 440 for later conversions. Returning false leaves the event to other handlers.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isTouchFlag = true;
			Projection pr = mapView.getProjection(); 
			int eventaction = event.getAction(); 
			int x, y; 
			x = (int) event.getRawX();
			y = (int) event.getRawY();	 
			switch (eventaction) {
			case MotionEvent.ACTION_MOVE: 
				lastTravelGeoPoint = null;
				travelPointX = x;
				travelPointY = y;
				lastTravelGeoPoint = pr.fromPixels(travelPointX, travelPointY);
				v.setLayoutParams(new MapView.LayoutParams(traIconWidth,
						traIconHeight, lastTravelGeoPoint, MapView.LayoutParams.CENTER_HORIZONTAL));
				LogUtil.debug("移动的时候:       "+x+"-----y          "+travelPointX+"---"+travelPointY);
				break;
			case MotionEvent.ACTION_UP: 
				LogUtil.debug("移动的时候:       "+x+"-----y          "+travelPointX+"---"+travelPointY);
				travelPointY += traIconHeight;
				break;
			} 
			return false;  
		}
		
	}
	/**
	 * 将轨迹点按钮放到地图上
	 * @param pointIndex 1 新建点  2 GPS定位点
	 * @param isInitButton 是否刷新按钮状态
	 */
	public void putMapPoint(int pointIndex,boolean isInitButton){
		// Adds a new flag button and hides the chooser. isTouchFlag is cleared and the position
		// reset to 180, 250 since the flag has not been dragged. NEWPOINT lays it out at x 180, y
		// 250 minus the icon height; GPSPOINT centers on the current location and lays it out at
		// that pixel plus half an icon width, minus the icon height in y. isInitButton false
		// leaves the toolbar to the caller.
		isTouchFlag = false;
		travelPointX = 180;
		travelPointY = 250;
		if (pointIndex == NEWPOINT) { //新建点
			travelButton = initTravelButton();
			travelButton.setId(MAP_BUTTON_TAG);

			travelPointX = 180;
			travelPointY = 250;
 
			LogUtil.debug("小旗宽高度:-  "+traIconWidth+" "+traIconHeight+"-------小旗位置--  "+(travelPointX-traIconWidth)+(travelPointY-traIconHeight));
			travelButton.setLayoutParams(
					new MapView.LayoutParams(traIconWidth, traIconHeight,
							travelPointX,travelPointY-traIconHeight,
							MapView.LayoutParams.CENTER_HORIZONTAL));
			LogUtil.debug("新建点屏幕坐标:------------"+travelPointX+"-----"+travelPointX);
			mapView.addView(travelButton);//记录 添加一个button
			choosePointView.setVisibility(View.GONE);
			if(isInitButton)
				initButtonState();
		}
		if(pointIndex == GPSPOINT){//GPS定位
			travelButton = initTravelButton();
			travelButton.setId(MAP_BUTTON_TAG);
			
			LogUtil.debug("------------"+flagWidth+"-----"+flagHeight);
			currentPoint = LocationUtil
			.getLocationInfo(context);
			mapController.animateTo(currentPoint);
			mapController.setCenter(currentPoint);
			Point p = new Point();
			projection.toPixels(currentPoint, p);
			travelPointX = p.x;
			travelPointY = p.y;
 
			LogUtil.debug("小旗宽高度:-  "+traIconWidth+" "+traIconHeight+"-------小旗位置--  "+(travelPointX-traIconWidth)+(travelPointY-traIconHeight));
			travelButton.setLayoutParams(
					new MapView.LayoutParams(traIconWidth, traIconHeight,
							travelPointX+traIconWidth/2,travelPointY-traIconHeight,
							MapView.LayoutParams.CENTER_HORIZONTAL));
			mapView.addView(travelButton);  
			choosePointView.setVisibility(View.GONE);
			if(isInitButton)
				initButtonState();
		}
	}
	
	/**
	 * 定位到经纬度
	 * @param lat
	 * @param lon
	 */
	public void gotoGeoPoint(int lat,int lon,int zoom){
		// lat and lon are microdegrees, and if either is 0 nothing happens. Otherwise the map
		// moves there at the given zoom and the blog points are cleared and loaded again for the
		// new view.
		GeoPoint geoPoint = new GeoPoint(lat,lon);
		if(lat!=0&&lon!=0){
			LogUtil.debug("在线地图 跳转:--------"+geoPoint.getLatitudeE6()+"-------------"+geoPoint.getLongitudeE6());
			mapController.animateTo(geoPoint);
			mapController.setCenter(geoPoint);
			mapController.setZoom(zoom);
			clearPoi();
			initPointData(); 
		}
	}
	
	public void gotoMyLocation(){
		// The location is read first; only when GPS is on are the overlays cleared, a new location
		// pin overlay added, the map centered at zoom 14 and blog points loaded. With GPS off,
		// openGPSSettings opens the settings and onActivityResult calls this again on return.
		currentPoint = LocationUtil.getLocationInfo(context);
		if (openGPSSettings()) {
			clearPoi();
			OverlayItem item = new OverlayItem(currentPoint, "当前位置", "当前位置");
			final Drawable loacationMarker = 
				getResources().getDrawable(R.drawable.location_marker);
			item.setMarker(loacationMarker); 
			PinItemOverlay locationOverlay = new PinItemOverlay(loacationMarker);
			locationOverlay.addOverlay(item);
			overlayLst.add(locationOverlay); 
			
			mapController.setCenter(currentPoint);
			mapController.animateTo(currentPoint);
			mapController.setZoom(TravelMapView.CURRENT_MAP_ZOOM);
			mapView.postInvalidate();
			initPointData();
		}
	}
	
	/**
	 * Number of track items seen by the last initButtonState or loadUnFinishTravel.
	 */
	private int mapPointCount;
	/**
	 * Sets the enabled state and image of the choose, begin/end and record buttons from
	 * currentTravelType, isBeginFlag, isEnd, the track item count and whether a pending flag is on
	 * the map. The checks run in order and later ones override earlier ones, so the isEnd block
	 * and the single-unsaved-point block win.
	 */
	public void initButtonState(){ 
		mapView.findViewById(MAP_BUTTON_TAG);
		// Types 1 and 2 are finished or another user's tracks: all three buttons are disabled in
		// the else branch.
		if(currentTravelType !=1&&currentTravelType!=2){
			View travelView = mapView.findViewById(MAP_BUTTON_TAG);
			mapPointCount = travelOverlay.size();
			// A flag is placed for a new track that has no items and has not started: begin
			// becomes available.
			if(travelView!=null&&mapPointCount ==0&&isBeginFlag&&currentTravelType==3){//新建轨迹 按钮初始状态
				((ImageView) btnBeginEnd.
				findViewById(R.id.img)).
				setImageDrawable(getResources().
				getDrawable(R.drawable.tra_button_begin));
				btnBeginEnd.setEnabled(true);
			}
			LogUtil.debug("新建轨迹:------------  "+travelView+" -------"+mapPointCount+"----"+currentTravelType+"-- "+isBeginFlag);
			// No flag and no items for a new track: begin stays disabled until a point is placed.
			if(travelView==null&&mapPointCount ==0&&currentTravelType==3){ 
				((ImageView) btnBeginEnd.
				findViewById(R.id.img)).
				setImageDrawable(getResources().
				getDrawable(R.drawable.tra_button_begin_unclick));
				btnBeginEnd.setEnabled(false);
			}
			// A running track with a flag still on the map: end is disabled until that point is
			// recorded.
			if((currentTravelType==3||currentTravelType==4)&&!(isBeginFlag)&&travelView!=null){
				btnBeginEnd.setEnabled(false);
				((ImageView) btnBeginEnd.
						findViewById(R.id.img)).
						setImageDrawable(getResources().
						getDrawable(R.drawable.tra_button_end_unclick));
			}
			LogUtil.debug("是否已经结束#########################-- "+isBeginFlag);
			// A running track with at least one item and no pending flag: end is enabled.
			if(mapPointCount>=1&&!isBeginFlag&&travelView==null){
				((ImageView) btnBeginEnd.
				findViewById(R.id.img)).
				setImageDrawable(getResources().
				getDrawable(R.drawable.tra_button_end));
				isBeginFlag = false;
				btnBeginEnd.setEnabled(true);
			}
			
			// The chooser is usable only when no flag is pending, since each choice adds another
			// flag.
			if(travelView==null) { 
				btnChoose.setEnabled(true);
				((ImageView) btnChoose.
				findViewById(R.id.img)).
				setImageDrawable(getResources().
				getDrawable(R.drawable.tra_button_choose)); 
			} else {
				btnChoose.setEnabled(false);
				((ImageView) btnChoose.
						findViewById(R.id.img)).
						setImageDrawable(getResources().
						getDrawable(R.drawable.tra_button_choose_unclick));
			}
			if(travelView!=null||isEnd){
				choosePointView.setVisibility(View.GONE);
				setShowChooseFlag(false);
				
			}
			LogUtil.debug("判断记录时^^^^^^^^^^   "+travelView);
			// Record is enabled only with a pending flag, and even then not for a track with no
			// items unless it is a resumed one (type 4).
			if(travelView!=null){
				btnRecard.setEnabled(true);
				((ImageView) btnRecard.
				findViewById(R.id.img)).
				setImageDrawable(getResources().
				getDrawable(R.drawable.tra_button_record)); 
				LogUtil.debug("判断记录时: -----"+mapPointCount);
				if(mapPointCount==0&&currentTravelType!=4){
					btnRecard.setEnabled(false);
					((ImageView) btnRecard.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_record_unclick));
				}
			} else {
				btnRecard.setEnabled(false);
				((ImageView) btnRecard.
						findViewById(R.id.img)).
						setImageDrawable(getResources().
						getDrawable(R.drawable.tra_button_record_unclick));
			}
			// An ended track disables all three buttons.
			if(isEnd){
				btnChoose.setEnabled(false);
				((ImageView) btnChoose.
						findViewById(R.id.img)).
						setImageDrawable(getResources().
						getDrawable(R.drawable.tra_button_choose_unclick));
				btnBeginEnd.setEnabled(false);
				((ImageView) btnBeginEnd.
						findViewById(R.id.img)).
						setImageDrawable(getResources().
						getDrawable(R.drawable.tra_button_end_unclick));
				btnRecard.setEnabled(false);
				((ImageView) btnRecard.
						findViewById(R.id.img)).
						setImageDrawable(getResources().
						getDrawable(R.drawable.tra_button_record_unclick));
			}
			
			LogUtil.debug("地图攻略点个数:  "+mapPointCount+"----------"+currentTravel+
					"------------"+currentTravel.getTraPointLst());
			// A track whose only point has no track point id, like the start point addNewTravel
			// creates, must record that point next: record on, choose and end off.
			if(mapPointCount==1&&currentTravel!=null&&currentTravel.getTraPointLst()!=null 
					&& currentTravel.getTraPointLst().size()>0){
			LogUtil.debug("^^^^^^^^^^^^^^^^^^^^^^^^^^--"+currentTravel.getTraPointLst().size());
			TravelGeoPoint tempPoint = currentTravel.getTraPointLst().get(0);
			String tempPointId = tempPoint.getTrackPointId();
			LogUtil.debug(">>>>>>>>>>>>>>>>>>>>>>--------  "+tempPointId);
				if(tempPoint!=null&&(tempPointId==null||"".equals(tempPointId)||"null".equals(tempPointId.trim()))) {
					LogUtil.debug("是否执行;l--------------------"+tempPoint.getTrackPointId());
					btnRecard.setEnabled(true);
					((ImageView) btnRecard.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_record));
					btnChoose.setEnabled(false);
					((ImageView) btnChoose.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_choose_unclick));
					btnBeginEnd.setEnabled(false);
					((ImageView) btnBeginEnd.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_end_unclick));
				}
			}
			LogUtil.debug("相关信息:    用户编号- "+currentTravel.getUserId());
			LogUtil.debug("相关信息:    轨迹编号- "+currentTravel.getTrackId());
			LogUtil.debug("相关信息:    轨迹名称- "+currentTravel.getTrackName());
			LogUtil.debug("相关信息:    时间- "+currentTravel.getCreateTime());
			LogUtil.debug("相关信息:    开始地点- "+currentTravel.getStartName());
			LogUtil.debug("相关信息:    结束地点- "+currentTravel.getEndName());
			LogUtil.debug("相关信息:    状态- "+currentTravel.getState());
			LogUtil.debug("相关信息:    好友昵称- "+currentTravel.getNickname());
			LogUtil.debug("相关信息:    好友头像- "+currentTravel.getFriendIconUrl());
		} else { //已完成或好友的轨迹 不能再次新建点
			btnChoose.setEnabled(false);
			((ImageView) btnChoose.
					findViewById(R.id.img)).
					setImageDrawable(getResources().
					getDrawable(R.drawable.tra_button_choose_unclick));
			btnBeginEnd.setEnabled(false);
			((ImageView) btnBeginEnd.
					findViewById(R.id.img)).
					setImageDrawable(getResources().
					getDrawable(R.drawable.tra_button_end_unclick));
			btnRecard.setEnabled(false);
			((ImageView) btnRecard.
					findViewById(R.id.img)).
					setImageDrawable(getResources().
					getDrawable(R.drawable.tra_button_record_unclick));
		}
	}

	/**
	 * 加载旅游点弹出信息
	 * @param item
	 */
	public void loadTravelPointInfo(final TravelOverlayItem item){
		// Shows the bubble for a track point. The point is projected to pixels and moved half a
		// flag left and a flag up before going back to a GeoPoint: with the point at (200, 300)
		// and a 30 x 40 flag the anchor is pixel (185, 260). The text is cut to 10 characters plus
		// "...".
		Point p = new Point();
		p = projection.toPixels(item.getPoint(),p);
		GeoPoint selectedPoint = projection.fromPixels(p.x-flagWidth/2,p.y-flagHeight); //投影到地图上的经纬度
		
		final MapView.LayoutParams layoutParams = (MapView.LayoutParams) 
		travelPointPinSnippet.getLayoutParams();
		layoutParams.point = selectedPoint; 
		h = layoutParams.y;
		layoutParams.alignment = MapView.LayoutParams.BOTTOM_CENTER;
		TextView txtView = (TextView)travelPointPinSnippet.
		findViewById(R.id.txtRecordString);
		String str = item.getTravelPoint().getText();
		// An empty text falls back to a fixed sentence, which the cut below shortens too.
		if(str==null||"".equals(str))
			str = "微软拥抱了ARM，英特尔把Google揽入怀中，凌乱的IT业，凌乱的未来，我们再也不相信爱情了吗？不是这样的";
		if(str.length()>10){
			str=str.substring(0,10)+"...";
		}
		txtView.setText(str);
		travelPointPinSnippet.setPadding(0, 0, 0, 0);
		travelPointPinSnippet.setLayoutParams(layoutParams); 
		travelPointPinSnippet.setVisibility(View.VISIBLE);
		// Opens the detail screen only for a recorded point, one with a track point id; before
		// that the point gets the track id, nickname, icon and user id from currentTravel so the
		// detail screen has them.
		travelPointPinSnippet.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				TravelGeoPoint travelPoint = item.getTravelPoint();
				if(travelPoint!=null&&travelPoint.getTrackPointId()!=null&&!"".equals(travelPoint.getTrackPointId().trim())){
					Intent intent = new Intent();
					item.getTravelPoint().setTraid(currentTravel.getTrackId());
					item.getTravelPoint().setNickName(currentTravel.getNickname());
					item.getTravelPoint().setFriendIconUrl(currentTravel.getFriendIconUrl());
					item.getTravelPoint().setFriendID(currentTravel.getUserId());
					intent.setClass(TravelMapView.this,StrategyDetail.class); 
					LogUtil.debug(item.getTravelPoint().getCreateTime()+"------"+item.getTravelPoint().getFileUrl()+
							"------"+item.getTravelPoint().getTraid()+"------"+item.getTravelPoint().getText()+
							"------"+item.getTravelPoint().getTrackPointId()+"------");
					Log.i("Log",item.getTravelPoint().toString());
					intent.putExtra("strategyDetail", item.getTravelPoint());
					startActivity(intent);
				} else {
					Toast.makeText(TravelMapView.this,"请先记录该轨迹点!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mapView.postInvalidate(); 
	}
	
	/**
	 * 加载Poi最新的攻略,微博信息
	 * @param blogPoint
	 * @param item2
	 */
	public void loadLastBlogInfo(final BlogPoint blogPoint,final PoiOverlayItem item2) {
		// Fetches the newest blog of a blog point and fills the blog bubble. onPreExecute anchors
		// the bubble at the item, doInBackground passes 20 as the second argument and returns "1"
		// or "0", and onPostExecute either hides the bubble with a toast or fills it and makes it
		// open the point's list.
		try {
			new AsyncTask<Integer, Integer, String>() {
				LastBlog lastBlog = new LastBlog();
				@Override
				protected String doInBackground(Integer... params) {
					try {	//从服务器取数据 
						String resultString = blogPointManager.getLastBlogByPoint(
								blogPoint.getPointId(), String.valueOf(20),context);
						LogUtil.debug("ResultString ====================="+resultString);
						// An empty reply, "0" or any exception all become "0"; otherwise the
						// parsed blog is kept in lastBlog for onPostExecute.
						if ("".equals(resultString) || "0".equals(resultString)) {
							return "0";
						}else {
							lastBlog = JSONUtil.getLastBlogInfoByPoint(resultString);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return "0";
					}
					return "1";
				}

				@Override
				protected void onPreExecute() {
					GeoPoint selectedPoint = item2.getPoint();
					final MapView.LayoutParams layoutParams = (MapView.LayoutParams) pinSnippet.getLayoutParams();
					layoutParams.point = selectedPoint;
					h = layoutParams.y; 
					layoutParams.alignment = MapView.LayoutParams.BOTTOM_CENTER;
					// Measures the item's marker for state 2, or personPin when it has none; the
					// bubble is raised by that height and padded by it at the bottom so it sits
					// above the marker.
					Drawable marker = item2.getMarker(2);
					if (marker == null) {
						marker = personPin;
					}
					layoutParams.y = -marker.getIntrinsicHeight();
					pinSnippet.setPadding(0, 0, 0, marker.getIntrinsicHeight());
					pinSnippet.setLayoutParams(layoutParams); 
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					if ("0".equals(result)) { 
						Toast.makeText(context,"读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
						pinSnippet.setVisibility(View.GONE);
					} else {
						pinSnippet.setVisibility(View.VISIBLE); 
						View lyotSnippetContent = pinSnippet.findViewById(R.id.lyotSnippetContent);
						if(lyotSnippetContent == null && "0".equals(result)){
							Toast.makeText(context,"读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
						}else{
							lyotSnippetContent.setBackgroundDrawable(barSnippet);
							ViewGroup.LayoutParams lp = lyotSnippetContent.getLayoutParams();  
							lyotSnippetContent.setLayoutParams(lp);
							WebImageView iconImage = (WebImageView) pinSnippet.findViewById(R.id.imgIcon);
							LogUtil.debug("Bitmap Result is "+ result);
							TextView txtDistance = (TextView) pinSnippet.findViewById(R.id.txtDistance);
							TextView txtTitle = (TextView) pinSnippet.findViewById(R.id.txtTitle); 
							if(blogPoint!=null){
								if(lastBlog!=null){
									String distanceName = lastBlog.getText();
									iconImage.setImageUrl(context.getResources().getString(R.string.imageUrlConnection)+lastBlog.getIconUrl(),R.drawable.imgerr,58,55);
									LogUtil.debug("ImageUrl   =========="+context.getResources().getString(R.string.imageUrlConnection)+lastBlog.getIconUrl());
									// The text is cut to 13 characters plus "...".
									if(distanceName!=null&&distanceName.length()>13)
										distanceName = distanceName.substring(0,13) +"...";
									txtDistance.setText(distanceName);
									txtTitle.setText(lastBlog.getName());
								}
								
								// Tapping the bubble opens the point's list with its id and
								// coordinates under request code 1, then hides the bubble.
								pinSnippet.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(context,PointListActivity.class); 
										intent.putExtra("pointId", blogPoint.getPointId());
										intent.putExtra("lat", blogPoint.getY());
										intent.putExtra("lon", blogPoint.getX());
										LogUtil.debug("==============="+blogPoint.getPointId()); 
										((Activity)context).startActivityForResult(intent, 1);
										pinSnippet.setVisibility(View.GONE);
										setBackGroundWhite();//add drawable
									}
								});
							}
							super.onPostExecute(result);
						}
					}
				};

			}.execute(0); 
		} catch (Exception e) {
			// Catches only failures in creating or starting the task; errors inside it are handled
			// there.
			e.fillInStackTrace();
			LogUtil.debug("LastInfo Error  --- ");
			Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化Poi点坐标
	 */
	public void initPointData(){ 
		// Loads the blog points of the visible area. The corners come from the screen size: pixel
		// (0, screenHeight) as bottom-left and (screenWidth, 0) as top-right, sent as decimal
		// degrees.
		try{
			 leftBottomGeoPoint = projection.fromPixels(0,
					screenHeight);// 经纬度GeoPoint geopoint
			 
			 // Parsing String.valueOf(screenWidth) gives screenWidth back unchanged.
			 rightTopGeoPoint = projection.fromPixels(
					Integer.parseInt(String.valueOf(screenWidth)), 0);
			new AsyncTask<Integer, Integer, String>() {
				private ProgressDialog dialog;
				@Override
				protected void onPreExecute() { 
					dialog = ProgressDialog.show(context, "",
							"加载数据中,请稍后...");
					// The list button stays disabled while loading, so it cannot start a second
					// load on top of this one.
					btnList.setEnabled(false);
					super.onPreExecute();
				} 
				@Override
				protected void onPostExecute(String result) {
					btnList.setEnabled(true);
					try{
						dialog.dismiss(); 
						dialog = null;
					} catch(Exception e){
						e.fillInStackTrace(); 
						LogUtil.debug("--------------");
						return;
					}
					if (result != null&&!"".equals(result)) {
						try { 
							LogUtil.debug("OnlineMap Data String is: "+result);
							// A list left in ApplicationContext under mBlogPointLst is used
							// instead of the reply, and the attribute is cleared afterwards so the
							// next load uses the server.
							List<BlogPoint> mPointLst = (List<BlogPoint>)ApplicationContext.getAttribute("mBlogPointLst");
							if(mPointLst!=null){
								LogUtil.debug("加载跳转数据");
								pointLst = mPointLst;
							} else {
								LogUtil.debug("加载服务端数据");
								
								try{
									pointLst = JSONUtil.getBlogPointListByGeo(result);
								}catch(Exception e){
									pointLst = new ArrayList<BlogPoint>();
									Toast.makeText(TravelMapView.this,"请求服务端失败,请稍候再试!", Toast.LENGTH_SHORT).show();
									return;
								}
								
							}
							LogUtil.debug("Point List Size is "+pointLst.size());
							poiOverlay.clear(); //再次加载时不重复画博点
							if (pointLst != null && pointLst.size() > 0) {
								for (int i = 0; i < pointLst.size(); i++) { // 点个数
									BlogPoint blogPoint = pointLst.get(i);
									LogUtil.debug("博点编号 ======================="+blogPoint.getPointId());
									// Y is latitude and X longitude in decimal degrees, stored as
									// microdegrees.
									double lat = Double.parseDouble(blogPoint.getY());
									double lon = Double.parseDouble(blogPoint.getX());
									GeoPoint locale = new GeoPoint((int)(lat*1E6),(int)(lon*1E6)); //构造一个geopoint
									String name = blogPoint.getPointName();
									String type = blogPoint.getPointType();
									PoiOverlayItem poiItem = new PoiOverlayItem(
											blogPoint, locale, name, name);
									LogUtil.debug("Point Type  "+type);
									// Type "1" points get personPin and all others busPin; each
									// marker is bound at its bottom center before use.
									if ("1".equals(type)) {
										personPin = poiOverlay.centerBottomMarker(personPin);
										poiItem.setMarker(personPin);
									}  else { 
										busPin = poiOverlay.centerBottomMarker(busPin);
										poiItem.setMarker(busPin);
									}
									poiItem.setPoi(blogPoint);
									poiOverlay.addOverlay(poiItem);
									overlayLst.add(poiOverlay);
									mapView.postInvalidate();
								}
							}
						} catch (Exception e) {
							LogUtil.error("getBlogPointByGeo  ",e
											.fillInStackTrace());
							MessageBox.show(context, "解析数据失败,请稍候再试!", null);
						}
						ApplicationContext.setAttribute("mBlogPointLst", null);//清除
						super.onPostExecute(result);
					} else {
						Toast.makeText(TravelMapView.this,"请求服务端失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					}
				};

				@Override
				protected String doInBackground(Integer... params) {
					LogUtil.debug("Map Zoom     "+mapView.getZoomLevel());
					// Counts come from ApplicationContext and default to the string resources when
					// missing; String.valueOf turns a missing value into "null".
					String mUserCount = String.valueOf(ApplicationContext.getAttribute("userCount"));
					String mShopCount = String.valueOf(ApplicationContext.getAttribute("shopCount"));
					if (mUserCount == null || mShopCount == null
							|| "null".equals(mUserCount)
							|| "null".equals(mShopCount)
							|| "".equals(mUserCount) || "".equals(mShopCount)) {
						mUserCount = getResources().getString(
								R.string.userCount);
						mShopCount = getResources().getString(
								R.string.shopCount);
					}
					LogUtil.debug("多少点=="+mUserCount+"--"+mShopCount);
					String blogPoiString = blogPointManager.getBlogPointByGeo(leftBottomGeoPoint.getLatitudeE6()
							/ 1E6 + "", leftBottomGeoPoint.getLongitudeE6()
							/ 1E6 + "", rightTopGeoPoint.getLatitudeE6() / 1E6
							+ "", rightTopGeoPoint.getLongitudeE6() / 1E6 + "",
							mapView.getZoomLevel(),TravelMapView.this,mUserCount,mShopCount);
					return blogPoiString;
				}
			}.execute(0); 
		} catch(Exception e){
			LogUtil.debug("Init Failed!    ");
			Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private void clearPoi(){
		// Clears the blog overlay and the map's whole overlay list, which also removes the track
		// and location overlays; callers that still need the track add travelOverlay again or
		// reload it.
		poiOverlay.clear();
		overlayLst.clear();
		pinSnippet.setVisibility(View.GONE);
		mapView.postInvalidate();
	}
	
	public void initBtnBeginEndState(){
	}
	
	public void clearTravelData(){
		// Starts an empty track bean and empties both track lists; the overlay itself stays in the
		// map's list.
		currentTravel = new TravelBean();
		travelOverlay.clearData();
	}
	
	public void initTravelData(){
		// With a traid extra, the track described by the intent extras is loaded: the user's own
		// track is type 4 for state "0" and type 1 for state "1", another user's track type 2.
		// Other states, or no logged-in user id, load nothing. Without traid the server is asked
		// for an unfinished track.
		String travelId = getIntent().getStringExtra("traid");
		if (travelId!= null && !"".equals(travelId.trim())&&!"null".equals(travelId.trim())) {
			LogUtil.debug("收藏节目跳转.........");
			String userId = getIntent().getStringExtra("userid");
			String currentUserid = LoginMessage.getCurrentUserInfo(TravelMapView.this).getId();
			final String traid = getIntent().getStringExtra("traid");
			final String traname = getIntent().getStringExtra("traname");
			final String time = getIntent().getStringExtra("time");
			final String startname = getIntent().getStringExtra("startname");
			final String endname = getIntent().getStringExtra("endname");
			final String state = getIntent().getStringExtra("state");
			String friendName = getIntent().getStringExtra("friendName");
			// A missing friend name falls back to the current user's nickname.
			if("".equals(friendName)||friendName==null)
				friendName = LoginMessage.getCurrentUserInfo(TravelMapView.this).getNickName(); 
			String friendIconUrl = getIntent().getStringExtra("friendIcon");
			currentTravel = new TravelBean();
			currentTravel.setTrackId(traid);
			currentTravel.setUserId(userId);
			currentTravel.setCreateTime(time); 
			currentTravel.setStartName(startname);
			currentTravel.setEndName(endname);
			currentTravel.setState(state);
			currentTravel.setNickname(friendName);
			currentTravel.setFriendIconUrl(friendIconUrl);
			currentTravel.setTrackName(traname);
			LogUtil.debug("相关信息:    用户编号- "+userId);
			LogUtil.debug("相关信息:    轨迹编号- "+traid);
			LogUtil.debug("相关信息:    轨迹名称- "+traname);
			LogUtil.debug("相关信息:    时间- "+time);
			LogUtil.debug("相关信息:    开始地点- "+startname);
			LogUtil.debug("相关信息:    结束地点- "+endname);
			LogUtil.debug("相关信息:    状态- "+state);
			LogUtil.debug("相关信息:    好友昵称- "+friendName);
			LogUtil.debug("相关信息:    好友头像- "+friendIconUrl);
			if(currentUserid!=null&&!"".equals(currentUserid)){
				if(currentUserid.equals(userId)){
					String traState = currentTravel.getState();
					if(traState !=null && "0".equals(traState)){	
						currentTravelType = 4;
						loadTravelPointData(currentTravel,currentTravelType);
					}
					
					if(traState !=null && "1".equals(traState)){
						currentTravelType = 1;
						loadTravelPointData(currentTravel,currentTravelType);
					} 
				} else {
					currentTravelType = 2;
					loadTravelPointData(currentTravel,currentTravelType);
				}
			} 
		} else {
			LogUtil.debug("主界面跳转...........");
			loadUnFinishTravel();  
		}
	}
	
	/**
	 * Does nothing while the track has no item. Otherwise the last item is replaced by one with
	 * the end flag and msgTitle as title, keeping its TravelGeoPoint; the line is not touched
	 * because the position does not change.
	 */
	public void showLastPoint(){
		if(travelOverlay!=null&&travelOverlay.size()>0){
			int buttonSize = travelOverlay.size();
			TravelOverlayItem item = travelOverlay.createItem(buttonSize-1); //得到overlayitem
			traPointTitle = msgTitle;
			TravelOverlayItem mItem = new TravelOverlayItem(item.getPoint(),traPointTitle,
					currentTravel.getStartName(),currentTravel.getEndName());
			mItem.setMarker(getResources().getDrawable(R.drawable.flag_end));
			mItem.setTravelPoint(item.getTravelPoint());
			// Removing then adding keeps the new item at the end of the list, where draw labels it
			// with the end name.
			travelOverlay.removeOverlay(item);
			travelOverlay.addOverlay(mItem); 
			mapView.postInvalidate();
		}
	}
	
	public void mapButtonToMapOverlay(TravelGeoPoint travelPoint){
		// Turns the pending flag into a track item: the flag button is removed, its screen
		// position converted to lastTravelGeoPoint, and a new item and line point appended. When a
		// point is given it is attached to the item and added to currentTravel's point list.
		TravelOverlayItem item;
		View mView = mapView.findViewById(MAP_BUTTON_TAG);
		if(mView==null)
			LogUtil.debug("没有滑动点..............");
		else
			mapView.removeView(mView); 
		LogUtil.debug("滑动按钮屏为: -------"+travelPointX+"=="+travelPointY);
		// Both branches convert the same way: a GPS flag adds half an icon width to x, matching
		// the x putMapPoint laid it out at.
		if(isTouchFlag) {
			lastTravelGeoPoint = projection.fromPixels(travelPointX,travelPointY);
			if(currentFlag == GPSPOINT)
				lastTravelGeoPoint = projection.fromPixels(travelPointX+traIconWidth/2,travelPointY);
		}  else {
			lastTravelGeoPoint = projection.fromPixels(travelPointX,travelPointY);
			if(currentFlag == GPSPOINT)
				lastTravelGeoPoint = projection.fromPixels(travelPointX+traIconWidth/2,travelPointY);
		}
		LogUtil.debug("当前滑动按钮的坐标   -"+lastTravelGeoPoint);
		traPointTitle = msgTitle;
		int flagSize = travelOverlay.size();//点的个数 
			
		// The first item gets the start flag and msgTitle as title; later ones a middle flag and
		// the point's site as title.
		if(flagSize ==0) {
			item = new TravelOverlayItem(lastTravelGeoPoint,traPointTitle,
					currentTravel.getStartName(),currentTravel.getEndName()); //旅游点实体对象点
			item.setMarker(getResources().getDrawable(R.drawable.flag_start));
		} else {
			traPointTitle = "";
			item = new TravelOverlayItem(lastTravelGeoPoint,
					travelPoint.getSite(),currentTravel.getStartName(),
					currentTravel.getEndName());  
			item.setMarker(getResources().getDrawable(R.drawable.flag_middle));
		} 
		if(travelPoint!=null){
			// If the track holds a single item whose point has no track point id, that unsaved
			// start is replaced: it leaves both lists and the point list restarts, so the recorded
			// point becomes the first item with the start flag. Example: after addNewTravel the
			// start item has no id, and the recorded point returned for it takes its place.
			if(flagSize==1){
				TravelOverlayItem fitem = travelOverlay.createItem(0);
				TravelGeoPoint firstPoint = fitem.getTravelPoint(); 
				LogUtil.debug("若只有一个轨迹点 判断是否有轨迹编号:-- "+firstPoint);
				if(firstPoint!=null){
					String traPointId = firstPoint.getTrackPointId();
					if(traPointId==null||"".equals(traPointId.trim())||"null".equals(traPointId.trim())){
						LogUtil.debug("删除没有轨迹编号的轨迹....................");
						travelOverlay.removeOverlay(travelOverlay.createItem(0));
						travelOverlay.removeLinePoints(0);
						currentTravel.setTraPointLst(new ArrayList<TravelGeoPoint>());
					}
				}
			}
			if(travelOverlay.size()==0)
				item.setMarker(getResources().getDrawable(R.drawable.flag_start));
			else 
				item.setMarker(getResources().getDrawable(R.drawable.flag_middle));
			item.setTravelPoint(travelPoint); //点实体
			ArrayList<TravelGeoPoint> myTraPointLst = currentTravel.getTraPointLst();//旅游攻略点的集合
			if(myTraPointLst==null)
				myTraPointLst = new ArrayList<TravelGeoPoint>();
			LogUtil.debug("是否删除 第一个没有编号的轨迹点 : "+myTraPointLst.size());
			myTraPointLst.add(travelPoint); //攻略
			LogUtil.debug("轨迹点列表大小: ---"+myTraPointLst.size());
			LogUtil.debug("是否有编号: ---"+myTraPointLst.get(0).getTrackPointId());
			currentTravel.setTraPointLst(myTraPointLst);
		}
		if(travelOverlay!=null) { 
			travelOverlay.addOverlay(item); //添加图标
			travelOverlay.addLinePoint(lastTravelGeoPoint); //画线
			overlayLst.add(travelOverlay); //图层集合
		}
		mapView.postInvalidate();
	}
	
	
	public void gotoLastGeoPoint(){
		// Centers on the last track item; nothing moves when the track is empty or when the
		// point's latitude or longitude in microdegrees is not above zero.
		if(travelOverlay!=null){
			int overLaySize = travelOverlay.size();
			if(overLaySize!=0){
				TravelOverlayItem item = travelOverlay.createItem(overLaySize-1);
				if(item!=null){
					GeoPoint lastPoint = item.getPoint(); //点坐标
					if(lastPoint!=null&&lastPoint.getLatitudeE6()>0&&lastPoint.getLongitudeE6()>0){
						mapController.setCenter(lastPoint);
						mapController.animateTo(lastPoint);
					}
				}
			}
		}
	}
	
	public void writeTraRecard(){
		// Asks for a start name; the begin/end branch of the click handler shows how the mode-1
		// dialog picks start or end.
		showAlertDialog("请输入轨迹点名称",1);
	}
	
	/**
	 * currentTravel is replaced once the request returns, with travelName as name and msgTitle as
	 * start. An empty id disables the end button. On success the start point is added, with Y/X
	 * stored as microdegree text, e.g. "31230400".
	 */
	public void addNewTravel(){
		new AsyncTask<Integer, Integer, String>() {
			private ProgressDialog mDialog;
			private TravelBean newTravel;
			@Override
			protected String doInBackground(Integer... params) {
				newTravel = new TravelBean();
				newTravel.setTrackName(travelName);
				newTravel.setStartName(msgTitle);
				String userid = LoginMessage.getCurrentUserInfo(TravelMapView.this).getId();
				final String travelUrl = getResources().getString(R.string.urlConnection)+getResources().getString(R.string.addNewTravel);
				newTravel.setUserId(userid);
				String addNewTravelString = travelManager.addNewTravel(newTravel.getTrackName(),
						userid,newTravel.getStartName(),travelUrl);//起点 终点设置目的地 以后的
				LogUtil.debug("新建轨迹---------------"+addNewTravelString);
				String newTravelID = JSONUtil.addNewTravel(addNewTravelString);
				LogUtil.debug("新建轨迹---------------"+newTravelID);
				return newTravelID;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(mDialog!=null)
					mDialog.dismiss();
				currentTravel = newTravel;
				if(result == null || "".equals(result)) { 
					Toast.makeText(TravelMapView.this, "请求服务器失败,请稍候再试...", Toast.LENGTH_SHORT).show();
					btnBeginEnd.setEnabled(false);
					((ImageView) btnBeginEnd.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_end_unclick));
				} else {
					Toast.makeText(TravelMapView.this, "轨迹创建成功...", Toast.LENGTH_SHORT).show();
					currentTravel.setTrackId(result);
					TravelGeoPoint traPoint = new TravelGeoPoint();
					traPoint.setText(msgTitle);
					traPoint.setTraid(currentTravel.getTrackId());
					// lastTravelGeoPoint was set from the flag's position in
					// checkTravelStringLength just before this task started.
					traPoint.setY(lastTravelGeoPoint.getLatitudeE6()+"");
					traPoint.setX(lastTravelGeoPoint.getLongitudeE6()+"");
					mapButtonToMapOverlay(traPoint);
					initButtonState();
				}
				super.onPostExecute(result);
			};
			protected void onPreExecute() {
				// A dialog is created only when none is showing.
				if(mDialog==null||!mDialog.isShowing())
					mDialog = ProgressDialog.show(TravelMapView.this, "", "正在加载轨迹中...");
				super.onPreExecute();
			};
		}.execute(0);
	}
	
	/**
	 * Checks the dialog text against lengths from string resources. Mode 0 is a track name, and a
	 * valid one places the flag for currentFlag. Mode 1 is an end name when isBeginFlag is false,
	 * which ends the track, or a start name when true, which creates the track. A length of 0 or
	 * above the limit shows a message whose button reopens the dialog with the text selected,
	 * since any button click closes it. Example: with a limit of 10, "abc" passes and "" fails.
	 */
	public void checkTravelStringLength(String travelString,int showExitFlag){
		String checkString ;
		int nameLength = Integer.parseInt(getResources().getString(R.string.travelNameLength));
		int startLength = Integer.parseInt(getResources().getString(R.string.travelStartLength));
		int endLength = Integer.parseInt(getResources().getString(R.string.travelEndLength));
		if(showExitFlag==0){
			if(travelString.length()<1||travelString.length()>nameLength) {
				checkString = "轨迹名称长度应在1-"+nameLength+"位之间";
				MessageBox.show(TravelMapView.this, checkString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.show();
						travelEdit.selectAll();
					}
				});
			} else {
				// false keeps putMapPoint from refreshing the toolbar, which happens here after
				// the dialog closes.
				putMapPoint(currentFlag,false);
				alertDialog.dismiss();
				initButtonState();
			}
		}
		if(1==showExitFlag){
			if(!isBeginFlag){
				if(travelString.length()<1||travelString.length()>endLength) {
					checkString = "轨迹结束点长度应在1-"+endLength+"位之间";
					MessageBox.show(TravelMapView.this, checkString, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.show();
							travelEdit.selectAll();
						}
					});
				} else {
					alertDialog.dismiss();
					finishCurrentTravel();
				}
			} else {
				if(travelString.length()<1||travelString.length()>startLength) {
					checkString = "轨迹起点长度应在1-"+startLength+"位之间";
					MessageBox.show(TravelMapView.this, checkString, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.show();
							travelEdit.selectAll();
						}
					});
				} else {
					alertDialog.dismiss(); 
					((ImageView) btnBeginEnd.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_end));
					// The name is stored and the flag's pixel position converted before
					// addNewTravel, which reads both.
					msgTitle = travelEdit.getText().toString();
					lastTravelGeoPoint = projection.fromPixels(travelPointX,travelPointY);
					addNewTravel(); 
				}
			}
		}
	}
	/**
	 * Text last confirmed in the name dialog, used as the start name, end name or item title
	 * depending on the step.
	 */
	private String msgTitle; 
	
	/**
	 * Builds a fresh name dialog each time and keeps it in alertDialog so validation can show it
	 * again. Mode 0 asks for a track name; mode 1 flips isBeginFlag and asks for an end name when
	 * it was true, a start name when it was false. The box is prefilled with endPointString, and
	 * confirming stores the text in msgTitle (and travelName in mode 0) before
	 * checkTravelStringLength.
	 */
	public void showAlertDialog(String title,final int showExitFlag){
		builder = new AlertDialog.Builder(this); 
		alertDialog = builder.create();
		travelEdit = new EditText(this);
		if(showExitFlag==0)
			alertDialog.setTitle("请输入轨迹名称:");
		if(showExitFlag==1){
			if(isBeginFlag){  
				isBeginFlag=false;
				alertDialog.setTitle("请输入轨迹结束点名称:");
			} else {
				isBeginFlag = true;
				alertDialog.setTitle("请输入轨迹起点名称:");
			}
		}
		travelEdit.setText(endPointString);
		travelEdit.selectAll();
 		alertDialog.setView(travelEdit);
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog,int which) { 
				isShowAddressName = true;
				msgTitle = travelEdit.getText().toString();
				if(showExitFlag==0){
					travelName = msgTitle;
					checkTravelStringLength(travelName,0);
				}
				if(1==showExitFlag){
					if(!isBeginFlag){ 
						checkTravelStringLength(msgTitle, 1);
					} else { 
						checkTravelStringLength(msgTitle, 1);
					}
				} 
			}
		});
		alertDialog.show();
	}
	
	/**
	 * 完成当前旅游的记录
	 */
	public void finishCurrentTravel(){
		// Ends the track on the server. onPreExecute sets the end name to msgTitle, disables the
		// end button and sets isEnd; the reply then leaves isEnd true only for "1". On "1" the
		// last item gets the end flag, the toolbar is refreshed and record is disabled; null or
		// "-1" and "0" give different failure toasts.
		new AsyncTask<Integer, Integer, String>() {
			private ProgressDialog mDialog;
			
			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				isEnd = "1".equals(result);
				if(result==null||"-1".equals(result)) {
					Toast.makeText(TravelMapView.this, "请求服务端失败,请稍候再试...", Toast.LENGTH_SHORT).show();
				}
				if("0".equals(result)){
					Toast.makeText(TravelMapView.this, "结束当前攻略失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				}
				if("1".equals(result)) {
					Toast.makeText(TravelMapView.this, "操作成功!",Toast.LENGTH_SHORT).show();
					showLastPoint(); //地图终点显示 
					initButtonState(); //初始化按钮状态
					btnRecard.setEnabled(false);
					((ImageView) btnRecard.
							findViewById(R.id.img)).
							setImageDrawable(getResources().
							getDrawable(R.drawable.tra_button_record_unclick));
				}
					
				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(Integer... params) {
				String url = getString(R.string.urlConnection)+getString(R.string.endTravel);
				LogUtil.debug("结束轨迹相关信息 ：  --"+currentTravel.getTrackId()+"----------"+currentTravel.getUserId()+
						"--------"+currentTravel.getEndName());
				String finishTraString = travelManager.exitTravel(currentTravel.getTrackId(), currentTravel.getUserId(), currentTravel.getEndName(), url); 
				String resultString = JSONUtil.endTravel(finishTraString);
				LogUtil.debug("返回信息: -------"+resultString);
				return resultString;
			}
			@Override
			protected void onPreExecute() {
				mDialog = ProgressDialog.show(TravelMapView.this, "", "正在加载轨迹中...");
				currentTravel.setEndName(msgTitle);
				btnBeginEnd.setEnabled(false); 
				((ImageView) btnBeginEnd.
				findViewById(R.id.img)).
				setImageDrawable(getResources().
				getDrawable(R.drawable.tra_button_end_unclick)); 
				isEnd = true;
				
				super.onPreExecute();
			};
		}.execute(0);
	}
	
	/**
	 * 结束当前旅游
	 */
	public void exitTravel(){ 
		// Asks for the end name through the mode-1 dialog.
		showAlertDialog("请输入结束轨迹点的名称",1);
	}
	
	/**
	 * Request code 10, the way back from the location settings, locates and draws the track again
	 * (locating clears the overlays). Request code 1 with result code 3 carries a TravelGeoPoint:
	 * the point is added to the map, and its site becomes the default text for the next name dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) { 
		LogUtil.debug("返回编号: " +resultCode);
		if(requestCode == 10){ //从位置设置返回 定位
			gotoMyLocation();
			overlayLst.add(travelOverlay);
		}
		if(requestCode == 1 && resultCode==3 && data!=null){
			Serializable obj = data.getSerializableExtra("mtravelGeoPoint");
			if(obj==null)
				return;
			TravelGeoPoint traPoint = (TravelGeoPoint)obj;
			LogUtil.debug("回调:---------"+traPoint);
			LogUtil.debug("轨迹点编号: --"+traPoint.getTrackPointId());
			LogUtil.debug("轨迹点时间: --"+traPoint.getCreateTime());
			LogUtil.debug("轨迹点文件路径: --"+traPoint.getFileUrl());
			LogUtil.debug("轨迹点地址: --"+traPoint.getSite());
			LogUtil.debug("轨迹点文本: --"+traPoint.getText());
			LogUtil.debug("轨迹点Lat: --"+traPoint.getY());
			LogUtil.debug("轨迹点Lon: --"+traPoint.getX()); 
			// A recorded point means the track is running, so the begin/end button acts as end.
			isBeginFlag = false;
			
			mapButtonToMapOverlay(traPoint);
			endPointString = traPoint.getSite();
			initButtonState();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public boolean isShowChooseFlag() {
		return isShowChooseFlag;
	}
	public void setShowChooseFlag(boolean isShowChooseFlag) {
		this.isShowChooseFlag = isShowChooseFlag;
	}
	int h=0;
	
	/**
	 * Screen size in pixels, set in initComponent.
	 */
	int screenWidth,screenHeight;
	
	/**
	 * Track item that carries the track's start and end names for the labels in draw, and the
	 * TravelGeoPoint behind it. travelPoint starts as an empty TravelGeoPoint, and the snippet
	 * passed to OverlayItem is always empty.
	 */
	public class TravelOverlayItem extends OverlayItem{
		private String startName;
		private String endName;
		private TravelGeoPoint travelPoint = new TravelGeoPoint();
		public TravelOverlayItem(GeoPoint point, String title,String startName,String endName) {
			super(point, title, "");
			setStartName(startName);
			setEndName(endName);
		}
		public TravelGeoPoint getTravelPoint() {
			return travelPoint;
		}
		public void setTravelPoint(TravelGeoPoint travelPoint) {
			this.travelPoint = travelPoint;
		}
		public String getStartName() {
			return startName;
		}
		public void setStartName(String startName) {
			this.startName = startName;
		}
		public String getEndName() {
			return endName;
		}
		public void setEndName(String endName) {
			this.endName = endName;
		}
	}

	public void init() {
		initFlag = 1;
		// initComponent must run before initData, which reads the views and overlays it creates;
		// hasInit turns true only after both return.
		initComponent(); 
		initData();
		hasInit = true;
	}
}
