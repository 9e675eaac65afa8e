/*
 * Shows a driving route between a start point and an end point on a Baidu map, lets the user step
 * through its turns, switch among up to three alternative routes, and hand the two points to an
 * external navigator. getData reads the endpoints from intent extras. When Helper.isLocFailed
 * rejects the start coordinates, a background thread asks LocationUtils for a fix, and
 * LocResultListener fills the start fields and posts MSG_LOC_FINISH so that searchRoute runs
 * through the main-thread handler. searchRoute builds a PlanNode for each end from coordinates or
 * from the city name, and SearchResultListener draws the first route and fills the route panels.
 * Marker taps and the navigation button set destination, which the Gaode branch and the geocoder
 * listener compare with the city names to pick which point to resolve.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.util.DrivingRouteOverlay;
import com.cyvonia.kzwlg.driverclient.findsupply.util.TrackingUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;

import java.util.List;

/**
 * 找货-在途管理-进入地图查看详情
 */
public class TrackActivity extends Activity {

	/**
	 * Route now on the map, set by drawMap and cleared by searchRoute; nodeClick reads its steps,
	 * so node browsing does nothing while it is null.
	 */
	private DrivingRouteLine nowRoute = null;

	/**
	 * Both search objects are created in initView and destroyed in onDestroy.
	 */
	private RoutePlanSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private GeoCoder mSearchGeoCoder = null;// 地址编码，坐标反编码

	/**
	 * Marker icons scaled in initView; MyOnMarkerClickListener tells the start marker from the end
	 * marker by comparing a marker's icon with these two objects.
	 */
	private BitmapDescriptor st_BitmapDescriptor;
	private BitmapDescriptor en_BitmapDescriptor;

	private BaiduMap mBaiduMap;

	private ImageButton img_zoomin;
	private ImageButton img_zoomout;

	private LinearLayout nnextstepsLayout;
	private LinearLayout noDrivingLayout;
	private RelativeLayout rl_title;

	private Button btn_navi;

	private ImageView img_titleback;
	private ImageView mBtnPre;// 上一个节点
	private ImageView mBtnNext;// 下一个节点
	/**
	 * drawMap sets this to -1, meaning no step shown yet, so the first "next" tap lands on step 0.
	 */
	private int nodeIndex;// 节点索引,供浏览节点时使用
	/**
	 * Endpoints of the last search, possibly replaced later by the geocoder listener; callBaiDu
	 * and callGaoDe read them, so they need searchRoute to have run first.
	 */
	private PlanNode startPoint;
	private PlanNode endPoint;
	/**
	 * Location helper whose results reach LocResultListener; getData calls it off the main thread.
	 */
	private LocationUtils locutil;

	/**
	 * Popup view, inflated again by each nodeClick and showPopup call.
	 */
	private View viewCache;

	private SJYZApp mApp;

	private RelativeLayout all_Relative;
	private RelativeLayout picChooseBackLayout;
	private RelativeLayout baiduLayout;
	private RelativeLayout gaodeLayout;
	private RelativeLayout cancelLayout;
	private ProgressDialog mProgressDlg;

	private BaiduLocation.ILocRetListener locRetListener;
	private TextureMapView mMapView;

	/**
	 * City names from the intent; startCityName may be replaced by the located full address,
	 * serves as the place name when coordinates fail, and is compared with destination.
	 */
	private String startCityName;
	private String endCityName;
	/**
	 * Holds startCityName or endCityName, chosen by a marker tap or a navigation button; the Gaode
	 * branch and geocoder listener use equals on it to choose which point to resolve.
	 */
	private String destination;
	/**
	 * Zero is what getDoubleExtra returns for a missing extra; the Gaode branch treats a zero
	 * latitude or longitude as an unknown coordinate.
	 */
	private double startLon = 0;
	private double startLat = 0;
	private double endLon = 0;
	private double endLat = 0;

	/**
	 * Set in onPause and cleared in onResume; the delayed runnable in onPause reads it to decide
	 * whether to hide the map.
	 */
	private boolean mPaused = false;

	/**
	 * Message codes for the handler below; MSG_LOC_FINISH is sent by LocResultListener.
	 */
	private static final int MSG_STOP_PROGRESS = 100;
	private static final int MSG_LOC_FINISH = 101;

	private TextView popupText;
	private TextView popupTitle;

	/**
	 * Navigation chooser overlay added to all_Relative; its visibility decides whether back hides
	 * it or finishes the screen.
	 */
	private RelativeLayout navChooseLayout = null;

	/**
	 * Replaced by mApp.getMyLocPosition() in LocResultListener, which may leave it null.
	 */
	private LocationInfo position = new LocationInfo();

	private LayoutProportion layoutProportion;

	private TextView tv_route;
	private TextView tv_route_single;

	private TextView tv_route1_title;
	private TextView tv_route1_time;
	private TextView tv_route1_distance;
	private TextView tv_route2_title;
	private TextView tv_route2_time;
	private TextView tv_route2_distance;
	private TextView tv_route3_title;
	private TextView tv_route3_time;
	private TextView tv_route3_distance;

	private RelativeLayout rl_route1;
	private RelativeLayout rl_route2;
	private RelativeLayout rl_route3;

	private RelativeLayout divider_route2;

	private LinearLayout llyt_routes;

	/**
	 * Routes of the last successful search; RouteSwitchOnClick indexes it with a 1-based panel
	 * number minus one.
	 */
	private List<DrivingRouteLine> routeLines = null;

	/**
	 * 1-based number of the highlighted route panel; 1 matches the first route, which the result
	 * listener draws at index 0.
	 */
	private int nowRouteIndex = 1;// 线路索引

	/**
	 * Created while the activity is constructed on the main thread, so its callback runs there
	 * even when messages come from the location thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(mProgressDlg, TrackActivity.this);
				break;
			// The search still runs after a failed fix; the start then falls back to whatever
			// start fields the intent gave.
			case MSG_LOC_FINISH:
				if (position == null) {
					showToast("无法获取您当前位置");
				}
				searchRoute();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up any view.
		setContentView(R.layout.activity_track);

		mApp = (SJYZApp) getApplicationContext();
		// Size presets read by initView for the title, zoom buttons, markers and chooser rows.
		layoutProportion = mApp.getProportion();

		locRetListener = new LocResultListener();
		locutil = new LocationUtils(this);
		locutil.setLocRetListener(locRetListener);

		// initView must come first: getData uses tv_route and mProgressDlg, and searchRoute uses
		// mSearch, all created there.
		initView();
		initListener();
		getData();

	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());

		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		noDrivingLayout = (LinearLayout) findViewById(R.id.noMatchingLayout);

		mMapView = (TextureMapView) findViewById(R.id.bmapsView);
		img_zoomin = (ImageButton) findViewById(R.id.da);
		img_zoomout = (ImageButton) findViewById(R.id.xiao);
		nnextstepsLayout = (LinearLayout) findViewById(R.id.nextstepsLayout);
		mBtnPre = (ImageView) findViewById(R.id.pre);
		mBtnNext = (ImageView) findViewById(R.id.next);

		tv_route = (TextView) findViewById(R.id.tv_route);
		tv_route_single = (TextView) findViewById(R.id.tv_route_single);

		llyt_routes = (LinearLayout) findViewById(R.id.llyt_routes);
		rl_route1 = (RelativeLayout) findViewById(R.id.rl_route1);
		tv_route1_title = (TextView) findViewById(R.id.tv_route1_title);
		tv_route1_time = (TextView) findViewById(R.id.tv_route1_time);
		tv_route1_distance = (TextView) findViewById(R.id.tv_route1_distance);

		rl_route2 = (RelativeLayout) findViewById(R.id.rl_route2);
		tv_route2_title = (TextView) findViewById(R.id.tv_route2_title);
		tv_route2_time = (TextView) findViewById(R.id.tv_route2_time);
		tv_route2_distance = (TextView) findViewById(R.id.tv_route2_distance);

		rl_route3 = (RelativeLayout) findViewById(R.id.rl_route3);
		tv_route3_title = (TextView) findViewById(R.id.tv_route3_title);
		tv_route3_time = (TextView) findViewById(R.id.tv_route3_time);
		tv_route3_distance = (TextView) findViewById(R.id.tv_route3_distance);

		divider_route2 = (RelativeLayout) findViewById(R.id.divider_route2);

		btn_navi = (Button) findViewById(R.id.btn_navi);

		// One square params object of mapZoomBtnW on each side is shared by both zoom buttons.
		LinearLayout.LayoutParams addrMap_MapZoomBtn = new LinearLayout.LayoutParams(
				layoutProportion.mapZoomBtnW, layoutProportion.mapZoomBtnW);

		img_zoomin.setLayoutParams(addrMap_MapZoomBtn);
		img_zoomout.setLayoutParams(addrMap_MapZoomBtn);

		all_Relative = (RelativeLayout) findViewById(R.id.all_Relative);
		// The chooser reuses a picture chooser layout; its two rows are retitled for Baidu and
		// Gaode navigation below.
		navChooseLayout = (RelativeLayout) View.inflate(this,
				R.layout.pic_choose_way, null);
		picChooseBackLayout = (RelativeLayout) navChooseLayout
				.findViewById(R.id.pic_choose_back_layout);
		baiduLayout = (RelativeLayout) navChooseLayout
				.findViewById(R.id.pic_choose_photograph_layout);
		gaodeLayout = (RelativeLayout) navChooseLayout
				.findViewById(R.id.pic_choose_photoAlbum_layout);
		cancelLayout = (RelativeLayout) navChooseLayout
				.findViewById(R.id.pic_choose_cancel_layout);
		all_Relative.addView(navChooseLayout);

		TextView pic_choose_photograph = (TextView) navChooseLayout
				.findViewById(R.id.pic_choose_photograph);
		TextView pic_choose_photoAlbum = (TextView) navChooseLayout
				.findViewById(R.id.pic_choose_photoAlbum);
		pic_choose_photograph.setText("使用百度地图导航");
		pic_choose_photoAlbum.setText("使用高德地图导航");

		baiduLayout.getLayoutParams().height = layoutProportion.itemH;
		gaodeLayout.getLayoutParams().height = layoutProportion.itemH;
		cancelLayout.getLayoutParams().height = layoutProportion.itemH;

		// One listener class handles the navigation button and every chooser row, branching on the
		// view id.
		btn_navi.setOnClickListener(new BtnNavigationOnClick());
		baiduLayout.setOnClickListener(new BtnNavigationOnClick());
		gaodeLayout.setOnClickListener(new BtnNavigationOnClick());
		cancelLayout.setOnClickListener(new BtnNavigationOnClick());
		picChooseBackLayout.setOnClickListener(new BtnNavigationOnClick());

		// 不显示地图自带的缩放按钮
		mMapView.showZoomControls(false);
		// 一开始我们将这个隐藏了，等绘制路线的时候再显示
		nnextstepsLayout.setVisibility(View.INVISIBLE);

		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMapClickListener(new MapViewListener());

		mSearchGeoCoder = GeoCoder.newInstance();
		mSearchGeoCoder
				.setOnGetGeoCodeResultListener(new GetGeoCoderResultListener());

		// 设置marker标记
		Bitmap stBp = BitmapFactory.decodeResource(getResources(),
				R.drawable.addr_map_tag_start);
		// Scale maps the drawable onto the configured tag size; a 120 px wide source with
		// addrMapTagW of 60 gives scaleWidth 0.5.
		float scaleWidth = (float) layoutProportion.addrMapTagW
				/ stBp.getWidth();
		float scaleHeight = (float) layoutProportion.addrMapTagH
				/ stBp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		st_BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap
				.createBitmap(stBp, 0, 0, stBp.getWidth(), stBp.getHeight(),
						matrix, true));

		Bitmap enBp = BitmapFactory.decodeResource(getResources(),
				R.drawable.addr_map_tag_end);
		// The end tag reuses the start tag's scale factors, so it reaches the configured size only
		// if both drawables have the same dimensions.
		Matrix matrix1 = new Matrix();
		matrix1.postScale(scaleWidth, scaleHeight);

		en_BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap
				.createBitmap(enBp, 0, 0, enBp.getWidth(), enBp.getHeight(),
						matrix1, true));

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Driving results arrive in SearchResultListener.onGetDrivingRouteResult.
		mSearch.setOnGetRoutePlanResultListener(new SearchResultListener());

		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage("正在为您搜索行驶路线...");
		// Touching outside cannot dismiss the dialog; cancelling it with back closes the whole
		// screen.
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
	}

	/**
	 * 获取上层传递的数据
	 */
	private void getData() {

		// Missing coordinate extras read as 0 and missing names as null.
		endLon = getIntent().getDoubleExtra("endLon", 0);
		endLat = getIntent().getDoubleExtra("endLat", 0);
		endCityName = getIntent().getStringExtra("endCityName"); // 目的地
		startLon = getIntent().getDoubleExtra("startLon", 0);
		startLat = getIntent().getDoubleExtra("startLat", 0);
		startCityName = getIntent().getStringExtra("startCityName");// 当前位置

		if (TextUtils.isEmpty(startCityName)) {
			// With no start name the title reads as the current position to the end city.
			tv_route.setText("当前位置" + "-" + endCityName);
		} else {
			tv_route.setText(startCityName + "-" + endCityName);
		}
		// Shown before either path starts; it is hidden by the route result or by a failed search
		// request.
		mProgressDlg.show();

		// 获取百度地图当前位置
		if (Helper.isLocFailed(startLat, startLon)) {

			// Location runs on a plain thread; its listener returns to the main thread through
			// handler.
			new Thread() {
				public void run() {
					locutil.getBaiduLocationData();
				}
			}.start();
		} else {
			searchRoute();
		}
	}

	private void searchRoute() {
		// Cleared so node browsing stays inert until a new route is drawn.
		nowRoute = null;
		mBtnPre.setVisibility(View.INVISIBLE);
		mBtnNext.setVisibility(View.INVISIBLE);

		// Coordinates are preferred; otherwise the city name serves as both city and place name of
		// the node.
		if (!Helper.isLocFailed(startLat, startLon)) {
			startPoint = PlanNode.withLocation(new LatLng(startLat, startLon));
		} else {
			startPoint = PlanNode.withCityNameAndPlaceName(startCityName,
					startCityName);

		}

		if (!Helper.isLocFailed(endLat, endLon)) {
			endPoint = PlanNode.withLocation(new LatLng(endLat, endLon));
		} else {
			endPoint = PlanNode
					.withCityNameAndPlaceName(endCityName, endCityName);
		}

		// When drivingSearch returns false no result callback follows, so the dialog must be
		// hidden here.
		boolean retCode = mSearch
				.drivingSearch((new DrivingRoutePlanOption()).from(startPoint)
						.to(endPoint));
		if (!retCode) {
			Helper.hideProgress(mProgressDlg, this);
			noDrivingLayout.setVisibility(View.VISIBLE);
			showToast("计算路线失败");
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		img_zoomin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 放大
				MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
				mBaiduMap.animateMapStatus(u);
			}
		});
		img_zoomout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 缩小
				MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
				mBaiduMap.animateMapStatus(u);
			}
		});

	}

	/**
	 * 浏览路线节点
	 *
	 * @param v
	 */
	public void nodeClick(View v) {
		// Nothing to browse before a route is drawn.
		if (nowRoute == null || nowRoute.getAllStep() == null) {
			return;
		}
		if (nodeIndex == -1 && v.getId() == R.id.pre) {
			return;
		}
		// 设置节点索引
		if (v.getId() == R.id.next) {
			if (nodeIndex < nowRoute.getAllStep().size() - 1) {
				nodeIndex++;
			} else {
				return;
			}
		} else if (v.getId() == R.id.pre) {
			if (nodeIndex > 0) {
				nodeIndex--;
			} else {
				return;
			}
		}

		LatLng nodeLocation = null;
		String nodeTitle = null;
		// Steps come back untyped, so each step kind is checked for its entrance location and
		// instruction text.
		Object step = nowRoute.getAllStep().get(nodeIndex);
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance()
					.getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance()
					.getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance()
					.getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}

		// A step without a location or instruction text is skipped without moving the map.
		if (nodeLocation == null || nodeTitle == null) {
			return;
		}

		// 移动到指定位置
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));

		viewCache = View.inflate(this, R.layout.map_pup_text, null);
		popupTitle = (TextView) viewCache.findViewById(R.id.title);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popupTitle.setText("提示");
		popupText.setText(nodeTitle);
		// 定义用于显示该InfoWindow的坐标点
		InfoWindow infoWindow = new InfoWindow(viewCache, nodeLocation, 0);
		mBaiduMap.showInfoWindow(infoWindow);

	}

	@Override
	protected void onDestroy() {
		// Search objects and the map view are released here; the marker icons are recycled after
		// the map is gone.
		mSearch.destroy();
		mSearchGeoCoder.destroy();
		mMapView.onDestroy();
		st_BitmapDescriptor.recycle();
		en_BitmapDescriptor.recycle();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// The map becomes invisible 200 ms after pausing, unless the screen has resumed by then.
		// onResume must set it visible again, since nothing else does.
		mPaused = true;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mPaused) {
					mMapView.setVisibility(View.INVISIBLE);
				}
			}
		}, 200);

		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {

		mPaused = false;
		// Undoes the hiding done by the delayed runnable from onPause.
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 显示地址提示框
	 */
	private void showPopup(String title, LatLng latLng) {
		// Popup for a start or end marker; the title is the city name chosen by the marker
		// listener.
		viewCache = View.inflate(this, R.layout.map_pup_track, null);
		popupTitle = (TextView) viewCache.findViewById(R.id.title);
		popupTitle.setText(title);
		// 定义用于显示该InfoWindow的坐标点
		InfoWindow infoWindow = new InfoWindow(viewCache, latLng,
				-layoutProportion.addrMapTagH);
		mBaiduMap.showInfoWindow(infoWindow);

		// 点击地址提示框弹出导航方式选择
		viewCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navChooseLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 弹出提示信息
	 *
	 * @param msg
	 */
	private void showToast(String msg) {

		if (msg != null) {
			T.showShort(this, msg);
		}
	}

	/**
	 * Copies both endpoints into LocationInfo objects; the lat and lng setters run only for nodes
	 * built from coordinates, and the city is always passed.
	 */
	private void callBaiDu() {

		LocationInfo src = new LocationInfo();
		LocationInfo dest = new LocationInfo();

		// A point given by name has no location; only its name is passed on.
		if (startPoint.getLocation() != null) {
			src.setLat(startPoint.getLocation().latitude);
			src.setLng(startPoint.getLocation().longitude);
		}
		src.setCity(startPoint.getCity());

		if (endPoint.getLocation() != null) {
			dest.setLat(endPoint.getLocation().latitude);
			dest.setLng(endPoint.getLocation().longitude);
		}
		dest.setCity(endPoint.getCity());

		TrackingUtil.naviWithBaidu(this, src, dest);
	}

	/**
	 * Same copying as callBaiDu; also called by the geocoder listener once it has turned a named
	 * point into coordinates.
	 */
	private void callGaoDe() {

		LocationInfo src = new LocationInfo();
		LocationInfo dest = new LocationInfo();

		// A point given by name has no location; only its name is passed on.
		if (startPoint.getLocation() != null) {
			src.setLat(startPoint.getLocation().latitude);
			src.setLng(startPoint.getLocation().longitude);
		}
		src.setCity(startPoint.getCity());

		if (endPoint.getLocation() != null) {
			dest.setLat(endPoint.getLocation().latitude);
			dest.setLng(endPoint.getLocation().longitude);
		}
		dest.setCity(endPoint.getCity());

		TrackingUtil.naviWithGaode(this, src, dest);
	}

	/**
	 * 返回到上一界面
	 */
	private void goBack() {

		// Back first closes the chooser if open, and only a second back finishes the screen.
		if (navChooseLayout.getVisibility() == View.VISIBLE) {
			navChooseLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean handled = false;// 是否执行返回操作

		// Only the key-down of back runs goBack and is consumed; every other event goes to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 点击返回键触发
			goBack();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	/**
	 * 在地图上绘制路线
	 *
	 * @param route
	 */
	private void drawMap(DrivingRouteLine route) {
		// Clearing removes the previous overlay and popup, and the index resets so browsing
		// restarts at the first step.
		mBaiduMap.clear();
		nodeIndex = -1;

		nnextstepsLayout.setVisibility(View.VISIBLE);
		mBtnPre.setVisibility(View.VISIBLE);
		mBtnNext.setVisibility(View.VISIBLE);
		 nowRoute = route;

		// The activity's own icon objects are passed in so the marker listener can match markers
		// by icon equality.
		MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap,
				st_BitmapDescriptor, en_BitmapDescriptor);
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());

		overlay.setData(route);
		overlay.addToMap();
		overlay.zoomToSpan();

	}

	/**
	 * 标题栏返回按钮监听器
	 */
	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goBack();
		}
	}

	/**
	 * 线路切换监听器
	 */
	private class RouteSwitchOnClick implements View.OnClickListener {

		/**
		 * 1-based panel number, 1 to 3.
		 */
		private int routeIndex;

		public RouteSwitchOnClick(int routeIndex) {
			this.routeIndex = routeIndex;
		}

		@Override
		public void onClick(View v) {

			// Tapping the panel already shown does nothing; tapping panel 3 while 1 is shown
			// unhighlights 1, highlights 3 and draws routeLines.get(2).
			if (nowRouteIndex != routeIndex) {

				setRouteItemBg(nowRouteIndex, false);
				setRouteItemBg(routeIndex, true);

				nowRouteIndex = routeIndex;
				nowRoute = routeLines.get(routeIndex - 1);// 切换路线
				drawMap(nowRoute);
			}

		}
	}

	/**
	 * 获取定位结果
	 */
	private class LocResultListener implements BaiduLocation.ILocRetListener {

		@Override
		public void doSthAfterLoc(int locRet) {

			// The fix is read from the application object rather than from locRet.
			position = mApp.getMyLocPosition();

			// A null or failed fix leaves the intent's start fields unchanged.
			if (position != null
					&& !Helper.isLocFailed(position.getLat(), position.getLng())) {
				startLat = position.getLat();
				startLon = position.getLng();
				startCityName = position.getFullAddr();// 百度地图定位当前地址/街道
			}
			// searchRoute is not called here directly; the message moves it onto the main thread.
			handler.sendMessage(Message.obtain(handler, MSG_LOC_FINISH));
		}
	}

	/**
	 * 地址编码搜索监听器
	 */
	private class GetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		/**
		 * Resolves the point named by destination: a match with startCityName replaces the start
		 * node, anything else replaces the end node, then Gaode navigation starts; a failed lookup
		 * does nothing.
		 */
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (destination != null && destination.equals(startCityName)) {
					startPoint = PlanNode.withLocation(result.getLocation());
				} else {
					endPoint = PlanNode.withLocation(result.getLocation());
				}
				callGaoDe();
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		}
	}

	/**
	 * 地图点击监听器
	 */
	private class MapViewListener implements BaiduMap.OnMapClickListener {

		@Override
		public void onMapClick(LatLng latLng) {
			// Any tap on the map closes an open popup.
			mBaiduMap.hideInfoWindow();// 隐藏弹出框

		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			// Returning false leaves POI taps unhandled here.
			return false;
		}
	}

	/**
	 * marker点击监听器
	 */
	private class MyOnMarkerClickListener implements
			BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {

			// Both checks run, each comparing the marker's icon with one of the scaled
			// descriptors.
			if (st_BitmapDescriptor.equals(marker.getIcon())) {
				destination = startCityName;
				showPopup(destination, marker.getPosition());
			}
			if (en_BitmapDescriptor.equals(marker.getIcon())) {
				destination = endCityName;
				showPopup(destination, marker.getPosition());
			}

			// Returning false leaves the tap unconsumed by this listener.
			return false;
		}
	}

	/**
	 * 导航按钮及导航方式选择点击监听器
	 */
	private class BtnNavigationOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			
			switch (v.getId()) {

			case R.id.btn_navi:
				navChooseLayout.setVisibility(View.VISIBLE);
				// The bottom navigation button always targets the end point.
				destination = endCityName;
				break;

			case R.id.btn_start:
				navChooseLayout.setVisibility(View.VISIBLE);
				destination = startCityName;
				break;
			case R.id.btn_end:
				navChooseLayout.setVisibility(View.VISIBLE);
				destination = endCityName;
				break;

			// The chooser's backdrop and cancel row both just close it.
			case R.id.pic_choose_back_layout:
				navChooseLayout.setVisibility(View.GONE);
				break;
			case R.id.pic_choose_photograph_layout:
				// The Baidu path uses the current nodes as they are, whatever destination holds.
				callBaiDu();
				break;
			case R.id.pic_choose_photoAlbum_layout:

				// With destination unset nothing happens; it is set by the navigation button or a
				// marker tap.
				if (null != destination) {
					// Known coordinates go straight to Gaode; otherwise the name is geocoded with
					// an empty city, and the geocoder listener finishes with callGaoDe.
					if (destination.equals(startCityName)) {
						if (startLat != 0 && startLon != 0) {
							callGaoDe();
						} else {
							mSearchGeoCoder
									.geocode(new GeoCodeOption().city("")// 为空查询全国
											.address(startCityName));
						}

					}
					// Not an else branch: when start and end names are equal both blocks run.
					if (destination.equals(endCityName)) {
						if (endLat != 0 && endLon != 0) {
							callGaoDe();
						} else {
							mSearchGeoCoder
									.geocode(new GeoCodeOption().city("")// 为空查询全国
											.address(endCityName));
						}
					}
				}

				break;
			case R.id.pic_choose_cancel_layout:
				navChooseLayout.setVisibility(View.GONE);
				break;

			}

		}
	}

	/**
	 * 路线规划结果监听器
	 */
	private class SearchResultListener implements OnGetRoutePlanResultListener {

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {

			Helper.hideProgress(mProgressDlg, TrackActivity.this);

			// The progress dialog is hidden first, so it closes on every outcome. No result or an
			// ambiguous address returns after the toast without drawing anything.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				T.showShort(TrackActivity.this, "抱歉，未找到结果");
			}
			if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有歧义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// result分析
				routeLines = result.getRouteLines();
				
				drawMap(result.getRouteLines().get(0));
				
				
				// Two routes fill panels 1 and 2 and hide panel 3 with its divider; three fill all
				// panels.
				if (result.getRouteLines().size() > 1) {

					llyt_routes.setVisibility(View.VISIBLE);
					tv_route_single.setVisibility(View.GONE);

					tv_route1_distance
							.setText(TrackingUtil
									.formatDistance(result
											.getRouteLines().get(0)
											.getDistance()));
					tv_route1_time
							.setText(TrackingUtil
									.formatTime(result
											.getRouteLines().get(0)
											.getDuration()));

					tv_route2_distance
							.setText(TrackingUtil
									.formatDistance(result
											.getRouteLines().get(1)
											.getDistance()));
					tv_route2_time
							.setText(TrackingUtil
									.formatTime(result
											.getRouteLines().get(1)
											.getDuration()));

					// Panel numbers are 1-based, matching RouteSwitchOnClick's get(routeIndex -
					// 1).
					rl_route1.setOnClickListener(new RouteSwitchOnClick(1));
					rl_route2.setOnClickListener(new RouteSwitchOnClick(2));

					if (result.getRouteLines().size() > 2) {

						tv_route3_distance
								.setText(TrackingUtil
										.formatDistance(result
												.getRouteLines().get(2)
												.getDistance()));
						tv_route3_time
								.setText(TrackingUtil
										.formatTime(result
												.getRouteLines().get(2)
												.getDuration()));

						rl_route3.setVisibility(View.VISIBLE);
						divider_route2.setVisibility(View.VISIBLE);
						rl_route3.setOnClickListener(new RouteSwitchOnClick(3));
					} else {
						rl_route3.setVisibility(View.GONE);
						divider_route2.setVisibility(View.GONE);
					}

				} else {
					// 当只有一条路线时
					llyt_routes.setVisibility(View.GONE);
					tv_route_single.setVisibility(View.VISIBLE);

					tv_route_single.setText(TrackingUtil.formatTime(result
							.getRouteLines().get(0).getDuration())
							+ " "
							+ TrackingUtil.formatDistance(result
									.getRouteLines().get(0).getDistance()));

				}
			}

		}

		/**
		 * Only driving searches are made, so the other result callbacks are left empty.
		 */
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult result) {
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
		}
	}

	/**
	 * Overlay that draws the start and end of a route with the scaled icons instead of the default
	 * ones.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		/**
		 * These fields shadow the activity's fields of the same name and hold the same objects.
		 */
		private BitmapDescriptor st_BitmapDescriptor;
		private BitmapDescriptor en_BitmapDescriptor;

		public MyDrivingRouteOverlay(BaiduMap baiduMap,
				BitmapDescriptor st_BitmapDescriptor,
				BitmapDescriptor en_BitmapDescriptor) {
			super(baiduMap);
			this.st_BitmapDescriptor = st_BitmapDescriptor;
			this.en_BitmapDescriptor = en_BitmapDescriptor;
		}

		@Override
		public BitmapDescriptor getStartMarker() {

			return st_BitmapDescriptor;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return en_BitmapDescriptor;
		}
	}

	/**
	 * Styles panel 1, 2 or 3: selected gets the blue background and white text, unselected gets a
	 * white background, a gray title and black time and distance; other numbers are ignored.
	 */
	private void setRouteItemBg(int routeIndex, boolean isChecked) {

		switch (routeIndex) {

		case 1:
			if (isChecked) {
				rl_route1.setBackgroundResource(R.drawable.route_blue_bg);
				tv_route1_title.setTextColor(Color.WHITE);
				tv_route1_time.setTextColor(Color.WHITE);
				tv_route1_distance.setTextColor(Color.WHITE);
			} else {
				rl_route1.setBackgroundColor(Color.WHITE);
				tv_route1_title.setTextColor(Color.GRAY);
				tv_route1_time.setTextColor(Color.BLACK);
				tv_route1_distance.setTextColor(Color.BLACK);
			}

			break;

		case 2:
			if (isChecked) {
				rl_route2.setBackgroundResource(R.drawable.route_blue_bg);
				tv_route2_title.setTextColor(Color.WHITE);
				tv_route2_time.setTextColor(Color.WHITE);
				tv_route2_distance.setTextColor(Color.WHITE);
			} else {
				rl_route2.setBackgroundColor(Color.WHITE);
				tv_route2_title.setTextColor(Color.GRAY);
				tv_route2_time.setTextColor(Color.BLACK);
				tv_route2_distance.setTextColor(Color.BLACK);
			}

			break;

		case 3:
			if (isChecked) {
				rl_route3.setBackgroundResource(R.drawable.route_blue_bg);
				tv_route3_title.setTextColor(Color.WHITE);
				tv_route3_time.setTextColor(Color.WHITE);
				tv_route3_distance.setTextColor(Color.WHITE);
			} else {
				rl_route3.setBackgroundColor(Color.WHITE);
				tv_route3_title.setTextColor(Color.GRAY);
				tv_route3_time.setTextColor(Color.BLACK);
				tv_route3_distance.setTextColor(Color.BLACK);
			}

			break;

		default:
			break;
		}

	}

}
