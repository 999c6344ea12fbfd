/*
 * Hosts a Google MapView that shows blog points for the visible area as markers, and lets the user
 * drag a pin onto the map to start a new post at that spot. init() must run first: it inflates the
 * layout, wires the buttons and overlays, then initData picks the first view from shared
 * ApplicationContext attributes (a jump target or the device location). initPointData turns the
 * screen corners into geo bounds, fetches points in an AsyncTask and rebuilds the marker overlay.
 * Tapping a marker runs loadLastBlogInfo, which fills and positions the pinSnippet popup. The
 * MapView's overlay list is shared state: clearPoi empties it and each loader adds its overlay
 * back.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import cn.ncg.ac.util.LogUtil;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.melroto.common.ApplicationContext;
import com.melroto.model.BlogPoint;
import com.melroto.model.BlogPointManager;
import com.melroto.model.LastBlog;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线地图
 */
public class OnlineMapView extends RelativeLayout{
	/**
	 * Popup added as a child of mapView; loadLastBlogInfo anchors it to the tapped marker, and
	 * clearPoi or any touch on the point overlay hides it.
	 */
	private View pinSnippet;
	private View reLayoutParent;
	private Button btnMicroBlog;
	private Button btnList;
	private Button btnLocation;
	private Button btnPoint;
	/**
	 * Draggable pin made by initeButton and placed on mapView at (mapBtnX, mapBtnY); it starts
	 * GONE and is shown when btnPoint is dropped low enough.
	 */
	private Button mapButton;
	private MapView mapView;// 地图对象
	private MapController mapController;// 地图显示控制对象
	private Context context;// 上下文对象

	/**
	 * The MapView's own overlay list from getOverlays(), so adding to or clearing it changes what
	 * the map draws.
	 */
	private List<Overlay> overlayLst;
	private PoiItemizedOverlay poiOverlay;
	private Drawable personPin;
	private Drawable busPin;
	private Drawable barSnippet;
	/**
	 * Taken once in initComponent and used for every pixel-to-geo conversion except the drag
	 * listener, which asks mapView again.
	 */
	private Projection projection; // 地图投影参数
	private List<BlogPoint> pointLst = new ArrayList<BlogPoint>();
	private DisplayMetrics dMetrics;
	private Button btnmapState;// 卫星图按钮

	/**
	 * 0 for street view, 1 for satellite; MapModelOnclickListener flips it on each click.
	 */
	int mapModel = 0;// 地图切换0代表地图/1卫星

	/**
	 * Replaced by the map_point bitmap's size in initComponent; used for mapButton's layout and
	 * the bottom-of-pin offset when a post is started.
	 */
	int width = 30;// 定位按钮的宽度，没读取到默认30
	int height = 30;// 定位按钮的长度，没读取到默认30
	private ViewGroup.LayoutParams pointParams;
	
	/**
	 * Read from ApplicationContext in initData to choose between jumping to the device location
	 * and asking first.
	 */
	boolean isLocation = false;// 是否定位，默认false,不定位
	private GeoPoint currentPoint;// 当前点的定位
	/**
	 * Updated on every drag move and recomputed from mapBtnX/mapBtnY when btnMicroBlog is clicked.
	 */
	private GeoPoint pointLast;// 拖拽到地图上的点
	int screenWidth;
	int screenHeight;
	/**
	 * Start at 180 and 250 in initComponent and then follow the finger's raw position while
	 * mapButton is dragged.
	 */
	private int mapBtnX;// 地图上的按钮X坐标
	private int mapBtnY;// 地图上的按钮Y坐标
	private boolean hasInit;// 初始化标志
	Bitmap mBitmap;// 当前图片
	private static final int MAP_GRADE = 13;// 地图级别
	private BlogPointManager blogPointManager;
	
	private static final int CURRENT_MAP_ZOOM = 14;
	Drawable pinDrawable;
	
	private PinItemOverlay pinOverlay;
	int initFlag = 0;// 初使化标志，默认没初使化
	public int move = 0;
	public int down = 0;
	public int up = 0;
	/**
	 * Set by initPointData right before its task starts and read by that task's doInBackground as
	 * the query bounds.
	 */
	private GeoPoint leftBottomGeoPoint;
	private GeoPoint rightTopGeoPoint;

	/**
	 * Keeps btnPoint visible only while mapButton is hidden, so just one of the two pins is
	 * offered at a time.
	 */
	public void showMapTag(){
		if (mapButton.getVisibility() == View.GONE) {
			btnPoint.setVisibility(View.VISIBLE);
		} else {
			btnPoint.setVisibility(View.GONE);
		}
	}
	
	public OnlineMapView(Context context) {
		super(context);
		this.context = context;
	}

	public OnlineMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public OnlineMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Also decodes map_point into mBitmap so initComponent can size the button to the image; the
	 * shared touch listener makes it draggable.
	 */
	private Button initeButton() {
		final Button button = new Button(getContext());
		button.setBackgroundResource(R.drawable.map_point);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_point);
		BtnOnTouchListener btnOnTouchListener = new BtnOnTouchListener();
		button.setOnTouchListener(btnOnTouchListener);
		return button;
	}
	
	public void setMapButtonIsShow(){
	}
	
	/** 设置背景颜色 */
	public void setBackGroundWhite() {
		// Puts the three toolbar buttons back to their normal backgrounds; called after leaving
		// for another screen so no pressed look remains.
		btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
		btnList.setBackgroundResource(R.drawable.bt_back_refresh);
		btnLocation.setBackgroundResource(R.drawable.bt_locate);
	}
	
	private void initData() {
		// Picks the first view in four cases: flag on with a jump target goes to the stored point,
		// flag on without one goes to the device location, flag off with a target goes to the
		// point at zoom 16, and flag off without one asks the user through a dialog.
		isLocation = ApplicationContext.getCurrentLocationFlag(context);
		if (isLocation) {
			// String.valueOf of a missing attribute gives the text "null", which is why the check
			// compares with "null" rather than testing for null.
			String isShowMsg = String.valueOf(ApplicationContext
					.getAttribute("isShowMsg"));
			if (isShowMsg != null && !"".equals(isShowMsg)
					&& !"null".equals(isShowMsg)) {
				String latStr = String.valueOf(ApplicationContext
						.getAttribute("latDouble"));
				String lonStr = String.valueOf(ApplicationContext
						.getAttribute("lonDouble"));
				LogUtil.debug("微博详细,经纬度: -" + latStr + "-------" + lonStr);
				// Stays 16 when no mapZoom is stored, because parsing the text "null" throws and
				// the empty catch keeps the default.
				int mapZoom = 16;
				try {
					mapZoom = Integer.parseInt(String.valueOf(ApplicationContext
							.getAttribute("mapZoom")));
				} catch (Exception e) {

				}
				if (latStr == null || "".equals(latStr.trim()) || lonStr == null
						|| "".equals(lonStr.trim())) {
					clearPoi();
					initPointData();
				} else {
					try {
						// Coordinates are parsed as whole microdegrees, as GeoPoint expects:
						// "39908000" becomes 39.908°. A decimal string throws, and both that and a
						// zero value fall back to loading points around the current view.
						int lat = Integer.parseInt(latStr);
						int lon = Integer.parseInt(lonStr);
						if (lat == 0 || lon == 0) {
							clearPoi();
							initPointData();
						} else {
							gotoGeoPoint(lat, lon, mapZoom);
						}
					} catch (Exception e) {
						e.fillInStackTrace();
						clearPoi();
						initPointData();
					}
				}
				LogUtil.debug("图层:  -" + overlayLst.size());
			} else {
				LogUtil.debug("初始化数据......");
				gotoMyLocation();
			}
		} else {
			String isShowMsg = String.valueOf(ApplicationContext
					.getAttribute("isShowMsg"));
			if (isShowMsg != null && !"".equals(isShowMsg)
					&& !"null".equals(isShowMsg)) {
				String latStr = String.valueOf(ApplicationContext
						.getAttribute("latDouble"));
				String lonStr = String.valueOf(ApplicationContext
						.getAttribute("lonDouble"));
				if (latStr == null || "".equals(latStr.trim()) || lonStr == null
						|| "".equals(lonStr.trim())) {
					clearPoi();
					initPointData();
				} else {
					try {
						int lat = Integer.parseInt(latStr);
						int lon = Integer.parseInt(lonStr);
						if (lat == 0 || lon == 0) {
							clearPoi();
							initPointData();
						} else {
							gotoGeoPoint(lat, lon, 16);
						}
					} catch (Exception e) {
						e.fillInStackTrace();
						clearPoi();
						initPointData();
					}
				}
			} else {
				// The first listener turns location on, persists the flag and goes to the device
				// position; the second centres on LocationUtil's default point and loads points
				// there without changing the flag.
				MessageBox.show(context,
						getResources().getString(R.string.locationMsg),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearPoi();
								gotoMyLocation();
								initPointData();
								ApplicationContext
										.setCurrentLocationFlag(context, true);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								GeoPoint defaultGeoPoint = LocationUtil
										.getDefaultGeoPoint(context);
								mapController.animateTo(defaultGeoPoint);
								clearPoi();
								initPointData();
							}
						});
			}
		}
		// 已显示跳转的位置,清除标志,地图不再跳到此处
		ApplicationContext.setAttribute("isShowMsg", null);
	}

	/** 初始化加载资源 */
	public void init() {
		// initComponent must run before initData, which uses mapView, mapController, projection
		// and the overlays it creates; hasInit marks completion for callers.
		initFlag = 1;
		initComponent();
		initData();
		hasInit = true;
	}
	
	/** 根据当前可视区域加载博点数据 */
	public void initPointData() {
		try {
			// Uses the full display size for the corners, so the bounds span from pixel (0,
			// screenHeight) at bottom-left to (screenWidth, 0) at top-right.
			leftBottomGeoPoint = projection.fromPixels(0,screenHeight);
			rightTopGeoPoint = projection.fromPixels(Integer.parseInt(String.valueOf(screenWidth)),0);
			new AsyncTask<Integer, Integer, String>() {
				private ProgressDialog dialog;
				
				protected void onPreExecute() {
					// The progress dialog and disabling btnList keep the user from starting a
					// second load until this one ends.
					dialog = ProgressDialog.show(context, "", "加载数据中,请稍后...");
					btnList.setEnabled(false);
					super.onPreExecute();
				};

				protected void onPostExecute(String result) {
					btnList.setEnabled(true);
					// If dismissing the dialog throws, the method returns before drawing anything
					// and before clearing mBlogPointLst.
					try {
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
						e.fillInStackTrace();
						LogUtil.debug("--------------");
						return;
					}
					if (result != null && !"".equals(result)) {
						try {
							LogUtil.debug("OnlineMap Data String is: " + result);
							// A point list stored under mBlogPointLst takes priority over the
							// server reply, but only when the reply itself is non-empty; the
							// attribute is cleared afterwards, so it is used once.
							List<BlogPoint> mPointLst = (List<BlogPoint>) ApplicationContext
									.getAttribute("mBlogPointLst");
							if (mPointLst != null) {
								LogUtil.debug("加载跳转数据");
								pointLst = mPointLst;
							} else {
								LogUtil.debug("加载服务端数据");
								pointLst = JSONUtil.getBlogPointListByGeo(result);
							}
							LogUtil.debug("Point List Size is " + pointLst.size());
							// Clearing first keeps a reload from drawing the same points twice.
							poiOverlay.clear(); //再次加载时不重复画博点
							if (pointLst != null && pointLst.size() > 0) {
								for (int i = 0; i < pointLst.size(); i++) {
									BlogPoint point = pointLst.get(i);
									LogUtil.debug("博点编号 ======================="
											+ point.getPointId());
									// Y holds latitude and X longitude as decimal strings, scaled
									// by 1E6 and truncated: "31.2304" becomes 31230400.
									double lat = Double.parseDouble(point.getY());
									double lon = Double.parseDouble(point.getX());
									GeoPoint locale = new GeoPoint(
											(int) (lat * 1E6), (int) (lon * 1E6));
									String name = point.getPointName();
									String type = point.getPointType();
									PoiOverlayItem poiItem = new PoiOverlayItem(point,
											locale, name, name);
									LogUtil.debug("Point Type  " + type);
									// Type "1" gets personPin and every other type busPin;
									// centerBottomMarker bounds the drawable so its bottom centre
									// sits on the point.
									if ("1".equals(type)) {
										personPin = poiOverlay.centerBottomMarker(personPin);
										poiItem.setMarker(personPin);
									} else {
										busPin = poiOverlay.centerBottomMarker(busPin);
										poiItem.setMarker(busPin);
									}
									poiItem.setPoi(point);
									poiOverlay.addOverlay(poiItem);
									overlayLst.add(poiOverlay);
									mapView.postInvalidate();
								}
							}
						} catch (Exception e) {
							// Any parse or conversion error shows a message box; the mBlogPointLst
							// attribute is still cleared below.
							LogUtil.error("getBlogPointByGeo  ", e.fillInStackTrace());
							MessageBox.show(context, "解析数据失败,请稍候再试!",
									null);
						}
						ApplicationContext.setAttribute("mBlogPointLst", null);
						super.onPostExecute(result);
					} else {
						MessageBox.show(context, "请求服务端失败,请稍候再试", null);
					}
				};

				protected String doInBackground(Integer... params) {
					LogUtil.debug("Map Zoom     " + mapView.getZoomLevel());
					// Counts come from shared attributes and fall back to string resources when
					// either is missing, empty or the text "null".
					String mUserCount = String.valueOf(ApplicationContext
							.getAttribute("userCount"));
					String mShopCount = String.valueOf(ApplicationContext
							.getAttribute("shopCount"));
					if (mUserCount == null || mShopCount == null
							|| "null".equals(mUserCount)
							|| "null".equals(mShopCount) || "".equals(mUserCount)
							|| "".equals(mShopCount)) {
						mUserCount = getResources().getString(R.string.userCount);
						mShopCount = getResources().getString(R.string.shopCount);
					}
					LogUtil.debug("多少点==" + mUserCount + "--"+ mShopCount);
					// Bounds are sent as decimal degrees, e.g. a corner latitude of 39908000
					// becomes "39.908".
					String blogPoiString = blogPointManager.getBlogPointByGeo(
							leftBottomGeoPoint.getLatitudeE6() / 1E6 + "",
							leftBottomGeoPoint.getLongitudeE6() / 1E6 + "",
							rightTopGeoPoint.getLatitudeE6() / 1E6 + "",
							rightTopGeoPoint.getLongitudeE6() / 1E6 + "",
							mapView.getZoomLevel(), getContext(), mUserCount,
							mShopCount);
					return blogPoiString;
				}
			}.execute(0);
		} catch (Exception e) {
			LogUtil.debug("Init Failed!    ");
			Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/** 放置大头针 */
	public void putSreachPin() {
		// Clears the search pin, then draws one only when the stored search point exists and both
		// coordinates are non-zero, and centres the map on it.
		pinOverlay.clear();
		GeoPoint sreachPoint = ApplicationContext.getSreachPoint();
		if (sreachPoint != null && sreachPoint.getLatitudeE6() != 0
				&& sreachPoint.getLongitudeE6() != 0) {
			OverlayItem item = new OverlayItem(sreachPoint, "当前位置", "当前位置");
			item.setMarker(pinDrawable);
			pinOverlay.addOverlay(item);
			overlayLst.add(pinOverlay);
			mapController.animateTo(sreachPoint);
			mapView.postInvalidate();
		}
	}
	
	/** 打开GPS定位 */
	private boolean openGPSSettings() {
		// Returns true when the GPS provider is enabled; otherwise it shows a toast, opens the
		// location settings with request code 10 and returns false. The cast needs the context to
		// be an Activity.
		boolean isOpenGPSFlag = false;
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return !isOpenGPSFlag;
		} else {
			Toast.makeText(context, "请开启GPS", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			((Activity) context).startActivityForResult(intent, 10);
			setBackGroundWhite();
		}
		return isOpenGPSFlag;
	}
	
	public void onResultForCode(int code) {
		// 删除当前点图层，重新画当前变量值，添加到Overlay
		clearPoi();
		OverlayItem item = new OverlayItem(currentPoint, "当前位置", "当前位置");
		Drawable loacationMarker = getResources().getDrawable(R.drawable.location_marker);
		item.setMarker(loacationMarker);
		PinItemOverlay locationOverlay = new PinItemOverlay(loacationMarker);
		locationOverlay.addOverlay(item);
		overlayLst.add(locationOverlay);
		mapController.setCenter(currentPoint);
		mapController.animateTo(currentPoint);
		mapController.setZoom(CURRENT_MAP_ZOOM);
		mapView.postInvalidate();
		initPointData();
	}
	
	public void gotoGeoPoint(int lat, int lon, int zoom) {
		// Takes microdegrees; when either coordinate is zero nothing moves and no points load.
		GeoPoint geoPoint = new GeoPoint(lat,lon);
		if (lat != 0 && lon != 0) {
			LogUtil.debug("在线地图 跳转:--------" + geoPoint.getLatitudeE6()
					+ "-------------" + geoPoint.getLongitudeE6());
			mapController.animateTo(geoPoint);
			mapController.setCenter(geoPoint);
			mapController.setZoom(zoom);
			clearPoi();
			initPointData();
		}
	}
	
	public void gotoMyLocation() {
		// 获取当前位置
		currentPoint = LocationUtil.getLocationInfo(context);
		// 显示当前点，定义名称
		if (openGPSSettings()) {
			clearPoi();
			OverlayItem item = new OverlayItem(currentPoint, "当前位置", "当前位置");
			Drawable loacationMarker = getResources()
					.getDrawable(R.drawable.location_marker);
			item.setMarker(loacationMarker);
			PinItemOverlay locationOverlay = new PinItemOverlay(loacationMarker);
			locationOverlay.addOverlay(item);
			overlayLst.add(locationOverlay);
			mapController.setCenter(currentPoint);
			mapController.animateTo(currentPoint);
			mapController.setZoom(CURRENT_MAP_ZOOM);
			mapView.postInvalidate();
			initPointData();
		}
	}
	
	private void initComponent() {
		// Must run once before any other method, since it creates mapView, the controller, the
		// projection, the overlays and every button reference used elsewhere.
		mapBtnX = 180;
		mapBtnY = 250;
		dMetrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = dMetrics.widthPixels;// 窗口宽度
		screenHeight = dMetrics.heightPixels;// 窗口高度
		blogPointManager = new BlogPointManager();// 获取数据对象
		// Inflates into this layout, so the findViewById calls below resolve inside the inflated
		// tree.
		LayoutInflater.from(getContext()).inflate(R.layout.online_mapview, this);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setSatellite(false); // 设置卫星view
		mapView.setStreetView(true);// 街道view
		mapModel = 0; // 没卫星模式
		mapView.setBuiltInZoomControls(true);// 显示放大，缩小按钮
		projection = mapView.getProjection();// 初使化投影
		overlayLst = mapView.getOverlays();// 获取所有图层
		mapController = mapView.getController();// 获取当前地图控制权
		LogUtil.debug("CurrentLocation: " + currentPoint);
		btnPoint = (Button) findViewById(R.id.btnPoint);// 添加图标的按钮
		pointParams = btnPoint.getLayoutParams();
		mapButton = initeButton();// 初始化按钮动作
		LogUtil.debug("地图上的图片: --" + mBitmap);
		// Keeps the 30 by 30 default when the bitmap cannot be decoded.
		if (mBitmap != null) {
			width = mBitmap.getWidth();// 获取位图宽
			height = mBitmap.getHeight();// 获取位图高
		}
		LogUtil.debug("地图上的图片: --" + width + "==" + height);
		mapButton.setLayoutParams(new MapView.LayoutParams(width, height,
				mapBtnX, mapBtnY, 1));
		mapButton.setVisibility(View.GONE);
		mapButton.setOnClickListener(new ViewOnClickListener());
		mapView.addView(mapButton);
		btnLocation = (Button) findViewById(R.id.btnLocation);// 定位
		btnLocation.setOnClickListener(new ViewOnClickListener());

		btnLocation.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View view) {
						btnLocation
								.setBackgroundResource(R.drawable.bt_locate_click);
						// Returning false leaves the press unconsumed, so the normal click still
						// fires after the long press.
						return false;
					}
				});
		BtnOnTouchListener btnOnTouchListener = new BtnOnTouchListener();
		mapController.setZoom(MAP_GRADE);
		btnMicroBlog = (Button) findViewById(R.id.btnMicroBlog);// 微博

		btnMicroBlog.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View view) {
						// Comparing constant states tells which of the two backgrounds is shown,
						// so each long press swaps between them.
						if (btnMicroBlog.getBackground().getConstantState() == getResources()
								.getDrawable(R.drawable.bt_newblg_bg_map).getConstantState()) {
							btnMicroBlog
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bt_newblg_bg_click));
						} else {
							btnMicroBlog
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bt_newblg_bg_map));
						}
						return false;
					}
				});

		btnMicroBlog.setOnClickListener(new ViewOnClickListener());
		btnList = (Button) findViewById(R.id.btnList);// 替换其他的当前按钮

		btnList.setOnClickListener(new ViewOnClickListener());

		btnPoint.setOnTouchListener(btnOnTouchListener);
		// Inflated with no parent and added to mapView; the cast to MapView.LayoutParams in
		// loadLastBlogInfo relies on the params mapView gives it here.
		pinSnippet = LayoutInflater.from(getContext()).inflate(
				R.layout.pin_snippet, null);
		mapView.addView(pinSnippet);

		personPin = context.getResources().getDrawable(R.drawable.user_red);
		busPin = context.getResources().getDrawable(R.drawable.shop_green);
		barSnippet = context.getResources().getDrawable(
				R.drawable.placemark_shopping);
		// Point markers default to personPin; the search and location overlays use
		// location_marker.
		poiOverlay = new PoiItemizedOverlay(personPin);

		pinDrawable = context.getResources().getDrawable(
				R.drawable.location_marker);
		pinOverlay = new PinItemOverlay(pinDrawable);
		reLayoutParent = findViewById(R.id.reLayoutParent);
		// 放大，缩小控制按钮
		ZoomButtonsController zc = mapView.getZoomButtonsController();
		// Each zoom button press moves exactly one level through MapOnZoomListener.
		zc.setOnZoomListener(new MapOnZoomListener());

		btnmapState = (Button) findViewById(R.id.btnmapState);// 卫星街道切换地图按钮
		btnmapState.setOnClickListener(new MapModelOnclickListener());
	}
	
	class MapModelOnclickListener implements View.OnClickListener{

		/**
		 * Resets the toolbar backgrounds, then swaps street and satellite; satellite mode also
		 * turns traffic off.
		 */
		public void onClick(View v) {
			btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
			btnList.setBackgroundResource(R.drawable.bt_back_refresh);
			btnLocation.setBackgroundResource(R.drawable.bt_locate);
			if (mapModel == 1) {
				mapView.setSatellite(false);
				mapView.setStreetView(true);
				btnmapState.setBackgroundResource(R.drawable.mapmodel);
				Toast.makeText(context, "正在切换到街道模式",Toast.LENGTH_SHORT).show();
				mapModel = 0;
				mapView.postInvalidate();
			} else if (mapModel == 0) {
				mapView.setSatellite(true);
				mapView.setStreetView(false);
				btnmapState.setBackgroundResource(R.drawable.mapmodel_click);
				Toast.makeText(context, "正在切换到卫星模式",Toast.LENGTH_SHORT).show();
				mapView.setTraffic(false);
				mapModel = 1;
				mapView.postInvalidate();
			}
		}
	}

	public boolean isHasInit() {
		return hasInit;
	}

	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}
	
	/** 清除地图上的博点和图层 */
	private void clearPoi() {
		// Empties the whole overlay list, so the location and search pin overlays go too, not only
		// the points.
		poiOverlay.clear();
		overlayLst.clear();
		pinSnippet.setVisibility(View.GONE);
		mapView.postInvalidate();
	}
	
	private class ViewOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v == btnLocation) {
				// Clears the map, redraws the device location and reloads points around it.
				Toast.makeText(getContext(), "正在定位中...", Toast.LENGTH_SHORT).show();
				
				clearPoi();
				
				gotoMyLocation();

				initPointData();

				btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
				btnList.setBackgroundResource(R.drawable.bt_back_refresh);
				btnLocation.setBackgroundResource(R.drawable.bt_locate);
			}

			if (v == btnList) {
				// Reloads the points and resets the drag pin: btnPoint returns to its saved layout
				// and mapButton hides.
				initPointData();
				btnPoint.setLayoutParams(pointParams);
				btnPoint.setVisibility(View.VISIBLE);
				mapButton.setVisibility(View.GONE);
				btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
				btnList.setBackgroundResource(R.drawable.bt_back_click);
				btnLocation.setBackgroundResource(R.drawable.bt_locate);
			}

			if (v == btnMicroBlog) {
				btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_click);
				btnList.setBackgroundResource(R.drawable.bt_back_refresh);
				btnLocation.setBackgroundResource(R.drawable.bt_locate);
				int isMapBtnShow = mapButton.getVisibility();
				// Without a placed pin a prompt appears; otherwise the pixel at the pin's bottom,
				// e.g. (180, 250 + 30) = (180, 280), becomes the geo point passed in decimal
				// degrees with the zoom to NewPointBlogActivity.
				if(isMapBtnShow==View.GONE){
					MessageBox.show(context,context.getString(R.string.ponitMsg),null);
					btnMicroBlog.setBackgroundResource(R.drawable.bt_newblg_bg_map);
				}else{
					pointLast = projection.fromPixels(mapBtnX, mapBtnY+height);
					Intent intent = new Intent();
					if (pointLast != null) {
						intent.putExtra("lat", pointLast.getLatitudeE6() / 1E6 + "");
						intent.putExtra("lon", pointLast.getLongitudeE6() / 1E6 + "");
						intent.putExtra("zoom", mapView.getZoomLevel());
					}
					intent.setClass(context, NewPointBlogActivity.class);
					context.startActivity(intent);
					setBackGroundWhite();
				}
			}
		}
	}

	/**
	 * List-backed ItemizedOverlay; each change calls populate() so the base class rereads size()
	 * and createItem(), and the focus index is reset to -1 on add.
	 */
	public class PinItemOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public PinItemOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			this.setLastFocusedIndex(-1);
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

		@Override
		protected OverlayItem createItem(int i) {
			// An out-of-range index returns the first item instead.
			return i < mOverlays.size() ? mOverlays.get(i) : mOverlays.get(0);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Always passes shadow false, so the shadow pass draws the plain markers instead of
			// shadows.
			super.draw(canvas, mapView, false);
		}
	}

	/**
	 * Holds the blog point markers; every item added is a PoiOverlayItem, which onTap relies on
	 * when it casts.
	 */
	public class PoiItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		boolean isInit = false;

		public PoiItemizedOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			this.setLastFocusedIndex(-1);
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
			int size = mOverlays.size();
			return i < size ? mOverlays.get(i) : mOverlays.get(0);
		}

		public int size() {
			return mOverlays.size();
		}

		/**
		 * Hides any open popup, then loads the tapped point's latest post unless isInit is set;
		 * returning true consumes the tap.
		 */
		protected boolean onTap(int index) {
			try {
				if (index < size()) {
					pinSnippet.setVisibility(View.GONE);
					if (mOverlays != null && mOverlays.size() > 0
							&& index < mOverlays.size()) {
						PoiOverlayItem item = (PoiOverlayItem) getItem(index);
						BlogPoint blogPoint = item.getPoi();
						if (!isInit) {
							LogUtil.debug("点击.................");
							loadLastBlogInfo(blogPoint, item);
						}
					}
				}
			} catch (Exception e) {
				e.fillInStackTrace();
				Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView map) {
			pinSnippet.setVisibility(View.GONE);
			return false;
		}

	}

	int h = 0;

	public class MapOnZoomListener implements ZoomButtonsController.OnZoomListener {

		@Override
		public void onVisibilityChanged(boolean visible) {
			// nothing
		}

		@Override
		public void onZoom(boolean zoomIn) {
			// Zooms one level from the current one in the chosen direction.
			if (zoomIn) {
				mapController.setZoom(mapView.getZoomLevel() + 1);
			} else {
				mapController.setZoom(mapView.getZoomLevel() - 1);
			}

			LogUtil.debug("Current  is " + mapView.getZoomLevel());
		}
	}

	private class BtnOnTouchListener implements View.OnTouchListener {
		private int[] temp = new int[2];

		/**
		 * Drags the view under the finger. Raw y is shifted up by 45 before use. On down, temp
		 * keeps the finger's offset inside the view; on move, the view is laid out so that offset
		 * holds: down at getX 10, top 200 and adjusted y 215 gives (10, 15), and a move to raw
		 * (100, 345) gives y 300, so left 90 and top 285. Returning false lets other listeners
		 * still see the events.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			LogUtil.debug("图标移动...............");
			Projection pr = mapView.getProjection(); // 地圖投影
			int eventaction = event.getAction(); // 事件動作

			int x = (int) event.getRawX();
			int y = (int) event.getRawY() - 45;

			switch (eventaction) {
			case MotionEvent.ACTION_DOWN: // 按下
				temp[0] = (int) event.getX();
				temp[1] = y - v.getTop();
				break;

			case MotionEvent.ACTION_MOVE: // 移动
				v.layout(x - temp[0], y - temp[1], v.getWidth() + x - temp[0],
						y - temp[1] + v.getHeight());
				v.postInvalidate();
				// Only mapButton's drags update its stored position, and it stores the finger's
				// point rather than the view's corner.
				if (v == mapButton) {
					mapBtnX = x;
					mapBtnY = y;
					LogUtil.debug("MapButton X " + x + "===" + y);
				}
				pointLast = pr.fromPixels(x, y);
				break;

			case MotionEvent.ACTION_UP: // 放开
				// Dropping btnPoint with y at or below reLayoutParent's height minus 8 reveals
				// mapButton; either view's release re-places mapButton at the stored position.
				if(v==btnPoint && y>=reLayoutParent.getHeight()-8){
					mapButton.setVisibility(View.VISIBLE);
				}
				mapButton.setLayoutParams(new MapView.LayoutParams(width,
						height, mapBtnX, mapBtnY, 1));
				break;
			}
			return false;
		}
	}

	int timeCount = 0;
	boolean isMoveFlag = false;

	/**
	 * Keeps the BlogPoint with its marker so a tap can fetch that point's latest post.
	 */
	public class PoiOverlayItem extends OverlayItem {

		private BlogPoint poi;

		public PoiOverlayItem(BlogPoint poi, GeoPoint point, String title,
				String snippet) {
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

	int moveCount = 0;

	/** 加载消息数据 */
	public void loadLastBlogInfo(final BlogPoint blogPoint, final PoiOverlayItem item) {
		// Anchors the popup to the item first, fetches up to 20 latest posts off the UI thread,
		// then fills the popup and makes it open PointListActivity on click.
		try {
			new AsyncTask<Integer, Integer, String>() {
				// Replaced by the parsed reply in doInBackground; onPostExecute reads it only when
				// the result is "1".
				LastBlog lastBlog = new LastBlog();

				@Override
				protected String doInBackground(Integer... params) {
					try {
						String resultString = blogPointManager
								.getLastBlogByPoint(blogPoint.getPointId(),
										String.valueOf(20), context);
						LogUtil.debug("ResultString ====================="
								+ resultString);
						// An empty reply or "0" signals no data and produces the failure toast, as
						// does a request or parse that throws.
						if ("".equals(resultString) || "0".equals(resultString)) {
							return "0";
						} else {
							lastBlog = JSONUtil.getLastBlogInfoByPoint(resultString);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return "0";
					}
					return "1";
				}
		
				protected void onPreExecute() {
					// Anchors the popup bottom-centre on the marker's point and lifts it by the
					// marker's height: a marker 40 pixels tall gives y = -40 and a bottom padding
					// of 40. personPin stands in when the item has no marker of its own.
					GeoPoint selectedPoint = item.getPoint();
					View view = pinSnippet;
					MapView.LayoutParams layoutParams = (MapView.LayoutParams) view.getLayoutParams();
					layoutParams.point = selectedPoint;
					h = layoutParams.y - 10;
					layoutParams.alignment = MapView.LayoutParams.BOTTOM_CENTER;
					Drawable marker = item.getMarker(2);
					if (marker == null) {
						marker = personPin;
					}
					layoutParams.y = -marker.getIntrinsicHeight();
					pinSnippet.setPadding(0, 0, 0, marker.getIntrinsicHeight());
					view.setLayoutParams(layoutParams);
					super.onPreExecute();
				}
		
				protected void onPostExecute(String result) {
					// "0" covers an empty reply, a "0" reply and any exception, all ending in a
					// toast with the popup hidden.
					if ("0".equals(result)) {
						Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
						pinSnippet.setVisibility(View.GONE);
					} else {
						pinSnippet.setVisibility(View.VISIBLE);
						View gView = pinSnippet.findViewById(R.id.lyotSnippetContent);
						
						if (gView == null && "0".equals(result)) {
							Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
						} else {
							gView.setBackgroundDrawable(barSnippet); // 放入圖片
							ViewGroup.LayoutParams lp = gView.getLayoutParams();
							gView.setLayoutParams(lp);
		
							WebImageView iconImage = (WebImageView) pinSnippet.findViewById(R.id.imgIcon);
							LogUtil.debug("Bitmap Result is " + result);
		
							TextView txtDistance = (TextView) pinSnippet.findViewById(R.id.txtDistance);
							TextView txtTitle = (TextView) pinSnippet.findViewById(R.id.txtTitle);
		
							if (blogPoint != null) {
								if (lastBlog != null) {
									String distanceName = lastBlog.getText();
									// The icon URL is the configured prefix followed by the post's
									// icon path, with imgerr shown on failure.
									iconImage.setImageUrl(context.getResources().getString(R.string.imageUrlConnection)+ lastBlog.getIconUrl(), R.drawable.imgerr, 58,55);
									LogUtil.debug("ImageUrl   =========="+ context.getResources().getString(R.string.imageUrlConnection)+ lastBlog.getIconUrl());
									// Text longer than 13 characters is cut to its first 13 plus
									// "...", so a 20-character text shows 13 characters and the
									// ellipsis.
									if(distanceName!=null && distanceName.length()>13){
										distanceName = distanceName.substring(0,13)+"...";
									}
									txtDistance.setText(distanceName);
									txtTitle.setText(lastBlog.getName());
								}
								
								// Opens PointListActivity with request code 1, passing the point's
								// id and its raw latitude and longitude strings, then hides the
								// popup.
								pinSnippet.setOnClickListener(new View.OnClickListener() {
				
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(context,PointListActivity.class);
										intent.putExtra("pointId", blogPoint.getPointId());
										intent.putExtra("lat", blogPoint.getY());
										intent.putExtra("lon", blogPoint.getX());
							
										LogUtil.debug("==============="+ blogPoint.getPointId());
										((Activity)context).startActivityForResult(intent, 1);
										pinSnippet.setVisibility(View.GONE);
										setBackGroundWhite();
									}
								});
							}
							super.onPostExecute(result);
						}
					}
				}
			}.execute(0);
		} catch (Exception e) {
			// Covers failures while creating or starting the task; errors inside the task are
			// handled in doInBackground.
			e.fillInStackTrace();
			LogUtil.debug("LastInfo Error  --- ");
			Toast.makeText(context, "读取数据失败,请稍后再试!", Toast.LENGTH_SHORT).show();
		}
	}
}
