/*
 * The driver's main screen. It lays out the title bar, the side menu and the bottom bar from the
 * app's stored proportions, starts push, location, version checks and several delayed background
 * jobs, and loads a summary list of supplies once the first location result arrives.
 * GetSupplyTotalListTask reports back through mHandler, which creates or refreshes the adapter;
 * the requestRunning flag stops a second request while one is running. mHandler is also registered
 * with the application and given to the adapter, so other code drives this screen through the
 * message codes below. The avatar comes from a cached file or a download, and avatarHandler and
 * getUrlHandler finish that chain.
 */
package com.cyvonia.kzwlg.driverclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.app.SystemInfo;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.GoodsNeedInfo;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.activity.ChatMainActivity;
import com.cyvonia.kzwlg.driverclient.chat.applib.utils.HXPreferenceUtils;
import com.cyvonia.kzwlg.driverclient.findsupply.FindSupplyActivity;
import com.cyvonia.kzwlg.driverclient.findsupply.QuoteListActivity;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyDetailsActivity;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyListActivity;
import com.cyvonia.kzwlg.driverclient.findsupply.adapter.SupplyTotalListAdapter;
import com.cyvonia.kzwlg.driverclient.findsupply.task.GetSupplyTotalListTask;
import com.cyvonia.kzwlg.driverclient.more.AboutActivity;
import com.cyvonia.kzwlg.driverclient.more.FAQActivity;
import com.cyvonia.kzwlg.driverclient.more.ModifyInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.NoticeActivity;
import com.cyvonia.kzwlg.driverclient.more.SharedAwardActivity;
import com.cyvonia.kzwlg.driverclient.more.SoftSetActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.IllegalQueryActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.MyWalletActivity;
import com.cyvonia.kzwlg.driverclient.myrecommend.MyRecommondActivity;
import com.cyvonia.kzwlg.driverclient.nearbygarden.NearbyGardenActivity;
import com.cyvonia.kzwlg.driverclient.partners.PartnersActivity;
import com.cyvonia.kzwlg.driverclient.tasks.DoCheckVersionTask;
import com.cyvonia.kzwlg.driverclient.tasks.GetStartImageTask;
import com.cyvonia.kzwlg.driverclient.tasks.UpLogTask;
import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;
import com.cyvonia.kzwlg.driverclient.uploadlocation.manager.ScreenService;
import com.cyvonia.kzwlg.driverclient.uploadlocation.service.UpLocationService;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetDownFileUrlTask;
import com.cyvonia.kzwlg.driverclient.util.CheckOldVersionClient;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageTools;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.SlideMenu;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleProgressDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl;
import com.cyvonia.kzwlg.driverclient.waybill.activity.WaybillFragmentActivity;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;
import com.cyvonia.kzwlg.push.MyPushMessageReceiver;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机主界面
 * 
 * @ClassName: SJYZActivity
 */
public class SJYZActivity extends Activity {
	/**
	 * Message codes for mHandler. They are public because the handler is shared through the
	 * application and the adapter, so every value must stay distinct from the others in its
	 * switch.
	 */
	public static final int FINISH_MYSELF = 100;
	public static final int DISPLAY_TOAST = 13715;
	public static final int CLOSE_SLIDE_MENU = 8;// 关闭侧滑菜单
	public static final int MSG_STOP_PROGRESS = 1;// 网络请求结束，关闭进度条
	public static final int REQUEST_LIST_DATA = 2; // 请求数据
	public static final int REQUEST_DATA_SUCCESS = 3;// 请求数据成功
	public static final int REQUEST_DATA_FAILED = 4;// 请求数据失败
	public static final int REFRESH_AFTER_DELETE = 5;// 删除订单后刷新列表
	public static final int INTENT_SUPPLY_DETAILS = 6; // 进入货源详情
	/**
	 * Request codes for startActivityForResult. Only FORRESULT_QUOTE_LIST has a case in
	 * onActivityResult, and that case reloads the list.
	 */
	private static final int FORRESULT_INTENT_SUPPLY_DETAILS = 1;
	private static final int FORRESULT_QUOTE_LIST = 2;
	public static final int HAS_NEW_VERSION_CLIENT = 7;

	private RelativeLayout rl_title;
	private RelativeLayout rl_userinfo;

	private ImageView img_slide_menu;
	private ImageView img_nearbyGarden;
	private RelativeLayout nearbyGardenLayout;
	private ImageView img_slidemenu_tag;
	private ImageView img_ava_tag;
	private TextView tv_loginName;
	private TextView tv_telephone;
	private RelativeLayout rl_mywallet;
	private RelativeLayout rl_illegalQuery;
	private RelativeLayout rl_partners;
	private RelativeLayout rl_notice;
	private RelativeLayout rl_softset;
	private RelativeLayout rl_sharedaward;
	private RelativeLayout rl_aboutus;
	private LinearLayout lin_bottom;
	private RelativeLayout rl_tomyquote;
	private RelativeLayout rl_myrecommend;
	private RelativeLayout rl_chat;
	private XListView mListView;
	private SupplyTotalListAdapter mAdapter;

	private RelativeLayout rl_report_car_src;
	private RelativeLayout rl_waybill;

	/**
	 * Holds the latest non-empty result from REQUEST_DATA_SUCCESS. The adapter gets this same list
	 * when it is created, and deleteItem removes entries from it in place.
	 */
	private ArrayList<GoodsNeedInfo> carStatusList;

	private WhiteTitleDialog updateDialog;
	private WhiteTitleProgressDialog forceupdateDialog; // 强制更新
	private WhiteTitleDialog whiteDialog;

	private LinearLayout layout_error;

	private SlideMenu slideMenu;
	private ImageView img_avatar;

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint, because any current time minus 0 is more than 2000.
	 */
	private long mExitTime;
	private int windowWidth;

	public SJYZApp app;

	private RelativeLayout rl_FAQ;

	/**
	 * Server clock value from the last successful response. It is passed to the adapter and to the
	 * supply details screen.
	 */
	private long serverTime;

	private ProgressDialog progressDialog;

	private BaiduLocation.ILocRetListener locRetListener;
	private LocationUtils locutil;

	/**
	 * Delay in milliseconds before the splash image check, measured from the location result.
	 */
	private final int START_TIME = 30000;// 启动图检测延时

	/**
	 * Delay in milliseconds before the log upload, measured from onCreate.
	 */
	private final int START_UPLOG_TIME = 60000;// 上传日志延时

	/**
	 * Set by requestListData and cleared by onLoad on success or by REQUEST_DATA_FAILED. While it
	 * is true, further refresh requests are ignored.
	 */
	private boolean requestRunning = false;

	// 窗口尺、控件比例
	private LayoutProportion layoutProportion;
	
	// 主界面消息处理
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false after each case lets Handler also run its own handleMessage.
			switch (msg.what) {
			case REQUEST_LIST_DATA:
				requestListData();
				break;
			case REQUEST_DATA_SUCCESS:
				Bundle bundle = msg.getData();
				// Reads the server time from the bundle before the list, so the adapter gets the
				// new time before its rows are set.
				serverTime = bundle.getLong("servertime");

				carStatusList = (ArrayList<GoodsNeedInfo>) msg.obj;
				// A null list and an empty list are both treated as no data.
				if (carStatusList != null && carStatusList.size() > 0) {

					rl_tomyquote.setVisibility(View.VISIBLE);

					setNoDataLayoutVisible(false);
					// The adapter and the item click listener are set up once, on the first
					// non-empty result. Later results only pass the new time and list to the
					// existing adapter.
					if (mAdapter == null) {
						mAdapter = new SupplyTotalListAdapter(
								SJYZActivity.this, carStatusList, mHandler);

						mAdapter.updateServerTime(serverTime);
						mListView.setAdapter(mAdapter);
						mAdapter.setMode(SwipeItemMangerImpl.Mode.Single);
						mListView
								.setOnItemClickListener(new SupplyListItemOnClick());
					} else {
						mAdapter.updateServerTime(serverTime);
						mAdapter.updateList(carStatusList);
					}
				} else {
					// With no data, the quote entry is hidden and the error layout is shown;
					// tapping that layout retries the request.
					rl_tomyquote.setVisibility(View.GONE);
					setNoDataLayoutVisible(true);
				}
				// Called on both branches so that the pull-refresh header stops and requestRunning
				// is cleared.
				onLoad();
				break;
			case REQUEST_DATA_FAILED:
				// onLoad is not called on this path, so the flag is cleared directly below and a
				// retry can start.
				setNoDataLayoutVisible(true);
				if (msg.obj != null) {
					showToast(msg.obj + "");
				}
				requestRunning = false;
				break;
			case REFRESH_AFTER_DELETE:
				// The adapter posts the record id of the removed order as msg.obj.
				String recid = (String) msg.obj;
				deleteItem(recid);
				break;
			case INTENT_SUPPLY_DETAILS:
				Bundle _bundle = msg.getData();
				// msg.obj is one group and "position" indexes its goods list. For example,
				// position 2 opens the third goods entry of that group.
				int position = _bundle.getInt("position");
				GoodsNeedInfo item = (GoodsNeedInfo) msg.obj;
				Intent intent = new Intent(SJYZActivity.this, SupplyDetailsActivity.class);
				intent.putExtra("data", (Serializable) item.getGoodsList().get(position));
				intent.putExtra("servertime", serverTime);
				intent.putExtra("intent_isFromList", true);
				intent.putExtra("intent_from", 1);
				intent.putExtra("position", position);
				SJYZActivity.this.startActivityForResult(intent, FORRESULT_INTENT_SUPPLY_DETAILS);
				break;
			case FINISH_MYSELF:
				finish();
				break;
			case MSG_STOP_PROGRESS:
				// requestListData shows progressDialog, and this is the only case here that hides
				// it.
				Helper.hideProgress(progressDialog, SJYZActivity.this);
				break;
			case CLOSE_SLIDE_MENU:
				closeSlideMenu();
				break;
			case DISPLAY_TOAST:
				if (msg.obj != null) {
					showToast(msg.obj + "");
				}
				break;
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first. It assigns app and progressDialog, which every later line here
		// uses.
		super.onCreate(savedInstanceState);
		// 初始化控件
		initView();
		// 开启推送服务
		initPushService();
		// Lets other components post FINISH_MYSELF, CLOSE_SLIDE_MENU and the list codes to this
		// screen.
		app.setSJYZActivityHandler(mHandler);
		// 开启百度定位
		locRetListener = new LocFinishedListener();
		locutil = new LocationUtils(this);
		locutil.setLocRetListener(locRetListener);
		// The location result calls LocFinishedListener, which changes the dialog text and starts
		// the list request. The dialog shown below therefore covers both the location step and the
		// loading step.
		locutil.getBaiduLocationData();
		progressDialog.setMessage("正在获取您的位置，请稍候...");
		progressDialog.show();
		// 检测是否存在旧版本客户端
		CheckOldVersionClient.checkOlderApp(this);
		// 上传司机定位信息
		startUpLocService();
		// upLog and detectionUpLoadFile only schedule work: one after 60 s, the other after 10 s.
		upLog();
		detectionUpLoadFile();
	}

	// 初始化控件
	private void initView() {
		// app and layoutProportion must be set before setContentView, because the sizing code
		// below depends on them.
		app = (SJYZApp) getApplication();
		// 获取窗口尺寸各个控件比例
		layoutProportion = app.getProportion();
		windowWidth = layoutProportion.screenW;
		setContentView(R.layout.activity_sjyz_main);
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		
		rl_title = (RelativeLayout) findViewById(R.id.title);

		img_slide_menu = (ImageView) findViewById(R.id.img_slide_menu);
		img_nearbyGarden = (ImageView) findViewById(R.id.img_nearbyGarden);
		nearbyGardenLayout = (RelativeLayout) findViewById(R.id.nearbyGardenLayout);
		img_slidemenu_tag = (ImageView) findViewById(R.id.img_slidemenu_tag);
		rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_ava_tag = (ImageView) findViewById(R.id.img_ava_tag);
		tv_loginName = (TextView) findViewById(R.id.tv_loginName);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		rl_mywallet = (RelativeLayout) findViewById(R.id.rl_mywallet);
		rl_illegalQuery = (RelativeLayout) findViewById(R.id.rl_illegalQuery);
		rl_partners = (RelativeLayout) findViewById(R.id.rl_partners);
		rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
		rl_softset = (RelativeLayout) findViewById(R.id.rl_softset);
		rl_sharedaward = (RelativeLayout) findViewById(R.id.rl_sharedaward);
		rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
		lin_bottom = (LinearLayout) findViewById(R.id.lin_bottom);
		rl_myrecommend = (RelativeLayout) findViewById(R.id.rl_myrecommend);
		rl_tomyquote = (RelativeLayout) findViewById(R.id.rl_tomyquote);
		rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
		mListView = (XListView) findViewById(R.id.listview);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		// The no-data layout also works as a retry button. It closes the menu first so the list is
		// visible.
		layout_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSlideMenu();
				requestListData();
			}
		});
		rl_FAQ = (RelativeLayout) findViewById(R.id.rl_FAQ);

		rl_report_car_src = (RelativeLayout) findViewById(R.id.rl_report_car_src);

		rl_waybill = (RelativeLayout) findViewById(R.id.rl_waybill);

		// 检查版本
		new DoCheckVersionTask(this, updateHandler, null).execute(new SystemInfo(this).getVersionInfo());

		// The slide menu keeps the name and phone views so that onResume can reach them through
		// app.getSlideMenu().
		slideMenu.setTvLoginName(tv_loginName);
		slideMenu.setTvTelephone(tv_telephone);

		app.setSlideMenu(slideMenu);

		rl_title.getLayoutParams().height = layoutProportion.titleH;// 通过计算窗口比例，控制title的高度

		// The menu entry icon and the nearby garden icon are both menuW by menuW squares.
		int menuW = layoutProportion.slideMenuEntryW;
		RelativeLayout.LayoutParams slideMenuEntryParams = new RelativeLayout.LayoutParams(menuW, menuW);
		slideMenuEntryParams.setMargins(layoutProportion.slideMenuEntryMarginLeft, 0, 0, 0);
		slideMenuEntryParams.addRule(RelativeLayout.CENTER_VERTICAL);
		img_slide_menu.setLayoutParams(slideMenuEntryParams);// 侧滑入口图标，宽高均为slideMenuEntryW
		RelativeLayout.LayoutParams nearbyGardenParams = new RelativeLayout.LayoutParams(menuW, menuW);
		// -1 is the value of RelativeLayout.TRUE, so these rules turn the alignments on.
		nearbyGardenParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		nearbyGardenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		nearbyGardenParams.setMargins(0, 0, layoutProportion.slideMenuEntryMarginLeft, 0);
		img_nearbyGarden.setLayoutParams(nearbyGardenParams);// 附近园区图标，宽高均为slideMenuEntryW
		// The dot is a menuW/3 square placed on the entry icon's top-right corner. For example,
		// with menuW 90, titleH 150 and a left margin of 20, it is 30 by 30 at left 20+60=80 and
		// top (150-90)/2=30, which covers 80–110 by 30–60 of an icon spanning 20–110 by 30–120.
		RelativeLayout.LayoutParams slideMenuTagEntryParams = new RelativeLayout.LayoutParams(menuW / 3, menuW / 3);
		slideMenuTagEntryParams.setMargins(layoutProportion.slideMenuEntryMarginLeft + menuW * 2 / 3,
				(layoutProportion.titleH - menuW) / 2, 0, 0);
		img_slidemenu_tag.setLayoutParams(slideMenuTagEntryParams);
		img_ava_tag.getLayoutParams().height = menuW / 3;
		img_ava_tag.getLayoutParams().width = menuW / 3;

		RelativeLayout.LayoutParams rlBottomParams = new RelativeLayout.LayoutParams(windowWidth, layoutProportion.mainBottomH);
		rlBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView tv_waybill = (TextView) findViewById(R.id.tv_waybill);
		TextView tv_report_car_src = (TextView) findViewById(R.id.tv_report_car_src);
		// The bottom text height is in pixels, while setTextSize(float) expects sp, so the value
		// is converted before it is applied to both labels.
		int textSize = DensityUtil.px2dip(this, layoutProportion.mainBottmTextH);
		tv_waybill.setTextSize(textSize);
		tv_report_car_src.setTextSize(textSize);
		lin_bottom.setLayoutParams(rlBottomParams);// 底部栏，宽度为窗口宽度

		img_slide_menu.setOnClickListener(new SlideMenuEntry());
		nearbyGardenLayout.setOnClickListener(new ToNearbyGarden());
		rl_userinfo.setOnClickListener(new ToUserInfo());
		rl_mywallet.setOnClickListener(new ToMyWallet());
		rl_illegalQuery.setOnClickListener(new ToIllegalQuery());
		rl_partners.setOnClickListener(new ToPartners());
		rl_notice.setOnClickListener(new ToNotice());
		rl_softset.setOnClickListener(new ToSoftSet());
		rl_aboutus.setOnClickListener(new ToAbout());
		rl_myrecommend.setOnClickListener(new ToMyRecommend());
		rl_FAQ.setOnClickListener(new ToFAQ());
		rl_sharedaward.setOnClickListener(new ToSharedAwardOnClick());
		rl_chat.setOnClickListener(new ToChatOnClick());
		rl_tomyquote.setOnClickListener(new ToMyQuoteOnClick());
		rl_report_car_src.setOnClickListener(new ToFindSupply());
		rl_waybill.setOnClickListener(new ToMyWaybill());
		// Only pull-to-refresh is used; loading more is off, and onLoadMore is empty.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new SupplyListViewListener());
		mListView.setOnScrollListener(new SupplyListViewScrollListener());
		mListView.setDividerHeight(0);
		// Created last, but before onCreate calls setMessage and show on it.
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * 开启推送
	 */
	private void initPushService() {
		// The API key is looked up by MyPushMessageReceiver.getMetaValue under the name "api_key".
		PushManager.startWork(getApplicationContext(), 0, MyPushMessageReceiver.getMetaValue(
								SJYZActivity.this, "api_key"));
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Exit needs two back presses within 2000 ms. For example, a press at 10000 shows the
		// hint; a press at 11500 gives 1500 ≤ 2000 and finishes; a press at 12500 instead gives
		// 2500 > 2000 and shows the hint again. Both down events are consumed, and other keys go
		// to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				T.showShort(this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	

	/**
	 * Null text is skipped, so callers can pass message objects that were not checked.
	 */
	protected void showToast(String text) {
		if (text != null) {
			T.showShort(this, text);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		// 检测用户手机是否开启允许模拟位置选项
		if (isUserMockLocation()) {
			showUserMockLocationDialog();
		}
		SlideMenu slideMenu = app.getSlideMenu();
		SharedPrefsUtils sharePre = new SharedPrefsUtils(this);		

		// The name and phone come from the in-memory driver info when it exists, and otherwise
		// from the "name" and "telephone" saved in shared preferences.
		if (app.getDriverInfo() != null) {
			if (slideMenu.getTvLoginName() != null) {
				slideMenu.getTvLoginName().setText(app.getDriverInfo().getName());
				// If the slide menu has lost its phone view, it is looked up again and reattached
				// before use.
				if (slideMenu.getTvTelephone() == null) {
					tv_telephone = (TextView) findViewById(R.id.tv_telephone);
					slideMenu.setTvTelephone(tv_telephone);
				}
				slideMenu.getTvTelephone().setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(app.getDriverInfo().getTelephone())){
					slideMenu.getTvTelephone().setText("");
				}else{
					slideMenu.getTvTelephone().setText(app.getDriverInfo().getTelephone());	
				}

			}
			// 设置头像
			if (app.getDriverInfo().getIdentityState() == 2 || app.getDriverInfo().getIdentityState() == 3) {
				getAvatarPic();
			} else {
				img_avatar.setImageResource(R.drawable.default_avatar);
			}
		} else {
			if (!TextUtils.isEmpty(sharePre.getValuesByKey("name"))) {
				if (slideMenu.getTvLoginName() != null) {
					slideMenu.getTvLoginName().setText(sharePre.getValuesByKey("name"));
					if (slideMenu.getTvTelephone() == null) {
						tv_telephone = (TextView) findViewById(R.id.tv_telephone);
						slideMenu.setTvTelephone(tv_telephone);
					}
					slideMenu.getTvTelephone().setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(sharePre.getValuesByKey("telephone"))){
						slideMenu.getTvTelephone().setText("");
					}else{
						slideMenu.getTvTelephone().setText(sharePre.getValuesByKey("telephone"));	
					}
				}
			} else {
				// With no driver info and no saved name, the phone line is hidden.
				slideMenu.getTvTelephone().setVisibility(View.GONE);
			}
		}

		// 判断是否显示小点
		showImgTag(app.getDriverInfo(), !slideMenu.isMainScreenHidding());

		super.onResume();
	}

	/**
	 * 开启位置上传服务
	 */
	private void startUpLocService() {
		SJYZLog.v("myapp.isServiceRunning()", app.isServiceRunning() + "");
		// Waits 10 s, then starts the location upload service and the screen listener service. It
		// does this only if the service is not already running and the second device id is not
		// empty.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!app.isServiceRunning()
						&& !TextUtils.isEmpty(app.getDeviceId_2())) {
					Intent mservice = new Intent(app, UpLocationService.class);
					startService(mservice);
					// 开启屏幕开关监听
					Intent screenIntent = new Intent();
					screenIntent.setClass(app, ScreenService.class);
					startService(screenIntent);
				}
			}
		}, 10000);
	}

	/**
	 * 获取头像信息
	 */
	private Handler avatarHandler = new Handler(new Handler.Callback() {
		// Gets the downloaded avatar path from DownFileListener. Decoding failures and
		// out-of-memory errors are caught and leave avatarSrc null, which falls back to the
		// default image.
		@Override
		public boolean handleMessage(Message msg) {
			String path = (String) msg.obj;
			// 添加Bitmap
			Bitmap avatarSrc = null;
			try {
				avatarSrc = FileUtils.decodeFile(new File(path), 1.0f);
			} catch (Exception e) {
			} catch (OutOfMemoryError es) {
			}

			if (avatarSrc != null) {
				Bitmap avatarDest = ImageTools.toRoundBitmap(avatarSrc);
				if (avatarDest != null) {
					img_avatar.setImageBitmap(avatarDest);
					// The path is saved as the chat avatar only after a round bitmap was produced.
					HXPreferenceUtils.getInstance().setCurrentUserAvatar(path);
				} else {
					img_avatar.setImageResource(R.drawable.default_avatar);
				}
			} else {
				img_avatar.setImageResource(R.drawable.default_avatar);
			}
			return true;
		}
	});

	/**
	 * The avatar is cached as "auth_" + fid + ".txt" in the auth image directory; for example, fid
	 * "a1" becomes dir/auth_a1.txt. A cached file is shown directly. Otherwise the file is
	 * downloaded to that path, first fetching a URL through getUrlHandler if the bean has none.
	 * Both download paths name the file the same way, so the next call finds it.
	 */
	private void getAvatarPic() {

		IdInfoBean idInfoBean = app.getDriverInfo().getIdinfoBean();
		if (idInfoBean != null) {
			FileBean avaBean = idInfoBean.getAvatarpic();
			// No id info, no avatar bean or an empty fid leaves the current image unchanged.
			if (avaBean != null && !TextUtils.isEmpty(avaBean.getFid())) {
				String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
				if (!TextUtils.isEmpty(photo_dir)) {
					photo_dir = photo_dir + "/";
					String avatarpic_path = photo_dir + "auth_" + avaBean.getFid()
							+ ".txt";
					Bitmap avatar_bp = Helper.findBestPictureOnLocal(avatarpic_path);
					if (avatar_bp != null) {
						Bitmap avatarDest = ImageTools.toRoundBitmap(avatar_bp);
						if (avatarDest != null) {
							img_avatar.setImageBitmap(avatarDest);
							HXPreferenceUtils.getInstance().setCurrentUserAvatar(avatarpic_path);
						} else {
							img_avatar.setImageResource(R.drawable.default_avatar);
						}
					} else {
						String url = avaBean.getDownloadUrl();
						if (TextUtils.isEmpty(url)) {
							ArrayList<FileBean> fileBeans = new ArrayList<>();
							fileBeans.add(avaBean);
							new GetDownFileUrlTask(this, getUrlHandler, null).doGet(fileBeans);
						} else {
							DownFileRunnable downFileRunnable = new DownFileRunnable(url,
									new DownFileListener(), avatarpic_path);
							// The task id is the target path, so start(avatarpic_path) starts this
							// task.
							downFileRunnable.setThreadID(avatarpic_path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnable);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(avatarpic_path);
						}
					}
				}
			}
		}
	}

	// 到我的报价数目
	private class ToMyQuoteOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this, QuoteListActivity.class);
			// Opened for a result so that returning with RESULT_OK reloads the list.
			SJYZActivity.this.startActivityForResult(intent, FORRESULT_QUOTE_LIST);
		}
	}

	/**
	 * 获取新版本更新
	 */
	private Handler updateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 1 carries the update details; any other value goes on to load the avatar.
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				final boolean isForceupdate = bundle.getBoolean("forceupdate");
				final String url = bundle.getString("uri");
				String instruction = bundle.getString("instruction");
				String versionName = bundle.getString("version");
				// The dialog text starts with "current version → new version" and then the release
				// notes.
				instruction = "版本升级 " + new SystemInfo(SJYZActivity.this).getVersionInfo() + " → "
						+ versionName + "" + "\n" + instruction;
				updateDialog = new WhiteTitleDialog(SJYZActivity.this, false);
				updateDialog.setTitle("更新提示");
				updateDialog.setMessage(instruction);
				updateDialog.setConfirmBtnText("现在更新");
				// For a forced update, the back and search keys are consumed, the cancel button
				// closes this screen, and confirm opens a progress dialog that is given the
				// download URL.
				if (isForceupdate) {
					forceupdateDialog = new WhiteTitleProgressDialog(SJYZActivity.this,
							versionName, url, instruction);
					forceupdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returning true for these keys consumes them, so the dialog cannot be
							// closed with back.
							return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
						}
					});
					updateDialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateDialog.dismiss();
							forceupdateDialog.showDialog();
						}
					});
					updateDialog.setCancelBtnText("退出");
					updateDialog.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateDialog.dismiss();
							finish();
						}
					});
					updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
						}
					});

				} else {
					// For an optional update, confirm starts UpdateService with the APK URL under
					// "apkurl", and cancel only closes the dialog.
					updateDialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent updateIntent = new Intent(SJYZActivity.this, UpdateService.class);
							updateIntent.putExtra("apkurl", url);
							startService(updateIntent);
							updateDialog.dismiss();
						}
					});
					updateDialog.setCancelBtnText("以后再说");
					updateDialog.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateDialog.dismiss();
						}
					});
				}
				updateDialog.showDialog();
			} else {
				// Without driver info, no avatar is loaded here and the current image stays.
				if (app.getDriverInfo() != null) {
					if (app.getDriverInfo().getIdentityState() == 2
							|| app.getDriverInfo().getIdentityState() == 3) {
						getAvatarPic();
					} else {
						img_avatar.setImageResource(R.drawable.default_avatar);
					}
				}
			}
			return true;
		}
	});

	/**
	 * 侧滑栏入口
	 * 
	 */
	private class SlideMenuEntry implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles the menu and updates the red-dot tags to match the new state.
			if (app != null && app.getSlideMenu() != null) {
				SlideMenu slideMenu = app.getSlideMenu();
				if (slideMenu.isMainScreenHidding()) {
					slideMenu.openMenu();
					showImgTag(app.getDriverInfo(), true);
				} else {
					slideMenu.closeMenu();
					showImgTag(app.getDriverInfo(), false);
				}
			}
		}
	}

	/**
	 * Acts only while the menu is open. It is called from list scrolling, item taps, retries and
	 * the CLOSE_SLIDE_MENU message.
	 */
	private void closeSlideMenu() {
		SlideMenu slideMenu = app.getSlideMenu();
		if (!slideMenu.isMainScreenHidding()) {
			slideMenu.closeMenu();
			showImgTag(app.getDriverInfo(), false);
		}
	}

	private void detectionStartImage(final LocationInfo positionBean) {
		// The stored splash version is a JSON string holding a "version" long. A missing property
		// gives "" and therefore 0; a parse error also leaves 0.
		final String sVersion = new PropertiesConfig(SJYZActivity.this,
				"JQSJYZ_splashscreen.properties").getProperty("version", "");
		long version = 0;
		if (sVersion.equals("")) {
			version = 0;
		} else {
			JSONObject json;
			try {
				json = new JSONObject(sVersion);
				version = json.getLong("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final long v = version;

		Timer timer = new Timer();
		// The TimerTask runs on the Timer's own thread after 30 s and sends the location and the
		// stored version to GetStartImageTask.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				new GetStartImageTask(SJYZActivity.this, null, null).doRequest(positionBean, v);
			}
		}, START_TIME);
	}

	private void showImgTag(DriverInfo driverInfo, boolean isSlideMenuOpen) {

		// The avatar dot appears only when the identity, driver licence and vehicle licence states
		// are all 0. The menu entry dot also needs the menu to be closed. Null driver info or any
		// non-zero state hides both dots.
		if (driverInfo != null) {
			if (driverInfo.getIdentityState() == 0 && driverInfo.getDriverlicState() == 0
					&& driverInfo.getVehiclelicState() == 0) {
				img_ava_tag.setVisibility(View.VISIBLE);
				if (isSlideMenuOpen) {
					img_slidemenu_tag.setVisibility(View.GONE);
				} else {
					img_slidemenu_tag.setVisibility(View.VISIBLE);
				}

			} else {
				img_ava_tag.setVisibility(View.GONE);
				img_slidemenu_tag.setVisibility(View.GONE);
			}
		} else {
			img_ava_tag.setVisibility(View.GONE);
			img_slidemenu_tag.setVisibility(View.GONE);
		}
	}

	/**
	 * 进入聊天页面
	 */
	private class ToChatOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 检查聊天是否登录成功
			if (TextUtils.isEmpty(app.getHXPwd()) || !InstHXSDKHelper.getInstance().isLogined()) {
				T.showShort(SJYZActivity.this, "沟通登录失败，请尝试重启程序");
				return;
			}

			// 跳转到聊天主页面
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this, ChatMainActivity.class);
			SJYZActivity.this.startActivity(intent);
			SJYZActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 上传日志
	 */
	private void upLog() {
		// Waits 60 s, then uploads the logs on the UpLogTask.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new UpLogTask(SJYZActivity.this).execute();
			}
		}, START_UPLOG_TIME);
	}

	private class ToMyRecommend implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, MyRecommondActivity.class);
			startActivity(intent);
		}
	}

	private class ToAbout implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, AboutActivity.class);
			startActivity(intent);
		}

	}

	private class ToSoftSet implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, SoftSetActivity.class);
			startActivity(intent);
		}

	}

	private class ToNotice implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, NoticeActivity.class);
			startActivity(intent);
		}

	}

	private class ToIllegalQuery implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, IllegalQueryActivity.class);
			startActivity(intent);
		}

	}

	private class ToPartners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, PartnersActivity.class);
			startActivity(intent);
		}

	}

	private class ToNearbyGarden implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, NearbyGardenActivity.class);
			startActivity(intent);
		}

	}

	private class ToMyWallet implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this, MyWalletActivity.class);
			SJYZActivity.this.startActivity(intent);

		}
	}

	private class ToUserInfo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this, ModifyInfoActivity.class);
			SJYZActivity.this.startActivity(intent);

		}
	}

	private class ToSharedAwardOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this, SharedAwardActivity.class);
			SJYZActivity.this.startActivity(intent);
		}
	}

	private class SupplyListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Pull-to-refresh goes through requestListData, so it is ignored while a request is
			// already running.
			requestListData();
		}

		@Override
		public void onLoadMore() {

		}

	}

	private class SupplyListViewScrollListener implements XListView.OnXScrollListener {

		@Override
		public void onXScrolling(View view) {
			// Any list scroll closes the side menu.
			closeSlideMenu();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			closeSlideMenu();

		}

	}

	/**
	 * The secure setting "mock_location" being "1" counts as enabled. A null value or an exception
	 * while reading counts as disabled.
	 */
	public boolean isUserMockLocation() {
		String mockLoc = null;
		try {
			mockLoc = Settings.Secure.getString(getContentResolver(), "mock_location");
		} catch (Exception e) {
		}
		return "1".equals(mockLoc);
	}

	private void showUserMockLocationDialog() {
		// The dialog cannot be cancelled, so the user must either open the settings or close this
		// screen.
		whiteDialog = new WhiteTitleDialog(SJYZActivity.this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage("为了保证您的正常使用，请关闭允许模拟位置选项");
		whiteDialog.setConfirmBtnText("设置");
		whiteDialog.setCancelBtnText("退出");
		whiteDialog.setCancelable(false);
		whiteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goDeveloperSettings(SJYZActivity.this);
				whiteDialog.dismiss();

			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
				finish();
			}
		});
		whiteDialog.showDialog();

	}

	/**
	 * The Throwable catch covers devices that have no activity for the developer settings action.
	 * In that case a long toast explains the manual route.
	 */
	public static void goDeveloperSettings(Context mContext) {
		Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		try {
			mContext.startActivity(intent);
		} catch (Throwable e) {
			T.showLong(mContext, "请进入手机系统设置->开发者选项" + "\n" + "关闭允许模拟位置选项");
		}
	}

	/**
	 * Shows progress and marks a request as running before the task starts, so repeated triggers
	 * during the request do nothing.
	 */
	private void requestListData() {
		if (!requestRunning) {
			progressDialog.show();
			requestRunning = true;
			new GetSupplyTotalListTask(this, mHandler, null).doRequest();
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Stamps the refresh header with the current time in "MM/dd HH:mm:ss" form and then allows
		// new requests.
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss"));
		requestRunning = false;
	}

	private void deleteItem(String recid) {
		// An empty id or a null list does nothing. Otherwise only the first row with a matching
		// recid is removed.
		if (!TextUtils.isEmpty(recid) && carStatusList != null) {
			for (int i = 0; i < carStatusList.size(); i++) {
				if (recid.equals(carStatusList.get(i).getRecid())) {
					// The swipe state is closed while index i still points at this row. break then
					// ends the loop, so the shifted indexes are never used.
					mAdapter.closeItem(i);
					carStatusList.remove(i);
					mAdapter.updateList(carStatusList);
					if (carStatusList.size() == 0) {
						setNoDataLayoutVisible(true);
					}
					break;
				}
			}
		} else {
			return;
		}
	}

	private void setNoDataLayoutVisible(boolean isVisible) {
		if (isVisible) {
			mListView.setVisibility(View.GONE);
			layout_error.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			layout_error.setVisibility(View.GONE);
		}
	}

	private class SupplyListItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			closeSlideMenu();
			// Position 0 is skipped and later positions are shifted by one, matching a header row
			// placed before the data. For example, position 3 maps to index 2.
			if (position <= 0) {
				return;
			}
			if (position - 1 < carStatusList.size()) {
				Intent intent = new Intent();
				intent.setClass(SJYZActivity.this, SupplyListActivity.class);
				intent.putExtra("startcitycode", carStatusList.get(position - 1).getStartCityCode());
				intent.putExtra("endcitycode", carStatusList.get(position - 1).getEndCityCode());
				// A row with no recid opens the nationwide supply list.
				if(TextUtils.isEmpty(carStatusList.get(position - 1).getRecid())){
					intent.putExtra("ToNationwide", true);
				}
				startActivity(intent);
				mAdapter.closeItem(position - 1);
			}
		}

	}

	// 报价列表返回后刷新数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with RESULT_OK are handled. The quote list reload is posted to mHandler
		// rather than called directly.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case FORRESULT_QUOTE_LIST:
				mHandler.sendEmptyMessage(REQUEST_LIST_DATA);
				break;
			default:
				break;
			}

		}
	}

	private class ToFindSupply implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeSlideMenu();
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this, FindSupplyActivity.class);
			SJYZActivity.this.startActivity(intent);
		}
	}

	private class ToFAQ implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SJYZActivity.this, FAQActivity.class);
			startActivity(intent);
		}
	}
	
	// 检测是否有需要上传的文件，有的话发送到后台服务去上传
	private void detectionUpLoadFile(){
		// After 10 s, gathers the pending upload beans and passes them to FileUpLoadService. The
		// extras ask it not to save them again and to fetch upload URLs first.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if( SJYZActivity.this != null){
					 ArrayList<FileBean> fileBeans = FileUpLoadService.getUpLoadFileBean(SJYZActivity.this);
					 if(fileBeans != null && fileBeans.size() >0){
						 Intent service = new Intent(SJYZActivity.this, FileUpLoadService.class);			
						 service.putExtra("intent_filebean", fileBeans);			
						 service.putExtra("intent_needsave", false);
						 service.putExtra("intent_needgeturl", true);
						 startService(service); 
					 }
				}
			}
		});
		new Handler().postDelayed(thread, 10000);
	}	
	
	private class ToMyWaybill implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SJYZActivity.this,
					WaybillFragmentActivity.class);
			SJYZActivity.this.startActivity(intent);	
		}
		
	}
	
	/**
	 * Only success is handled. The path is passed to avatarHandler, so the image view is updated
	 * on the thread that owns avatarHandler.
	 */
	private class DownFileListener implements FileListener {
		@Override
		public void onProgress(int currentstep, int totalstep) {

		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			Message msg = new Message();
			msg.obj = filepath;
			avatarHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Exception ossException, String fail, String filepath) {

		}
	}
	
	private Handler getUrlHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Code 101 means the URLs were fetched. Only the first bean is used, and it gets the
			// same "auth_" + fid + ".txt" path as in getAvatarPic.
			case 101: // 获取下载地址成功
				@SuppressWarnings("unchecked")
				ArrayList<FileBean> fb = (ArrayList<FileBean>) msg.obj;
				String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
				if (fb != null && fb.size() > 0 && !TextUtils.isEmpty(photo_dir)) {
					photo_dir = photo_dir + "/";
					FileBean file = fb.get(0);
					String pic_path = photo_dir + "auth_" + file.getFid()
							+ ".txt";
					file.setPath(pic_path);
					// A bean that still has no URL is dropped, and the avatar keeps its current
					// image.
					if (!TextUtils.isEmpty(file.getDownloadUrl())) {
						DownFileRunnable downFileRunnable = new DownFileRunnable(
								file.getDownloadUrl(), new DownFileListener(), pic_path);
						downFileRunnable.setThreadID(pic_path);
						SJYZApp.getInstance().getDownFileRunnableControlInst()
								.addTask(downFileRunnable);
						SJYZApp.getInstance().getDownFileRunnableControlInst()
								.start(pic_path);
					}
				}
				break;
			case DISPLAY_TOAST:
				if (msg.obj != null) {
					T.showShort(SJYZActivity.this, msg.obj.toString());
				}
				break;
			}
			return true;
		}
	});
	
	private class LocFinishedListener implements BaiduLocation.ILocRetListener {

		@Override
		public void doSthAfterLoc(int locRet) {
			// Runs for every location result. It changes the progress text, schedules the splash
			// image check with the position the app stored, and starts the first list request.
			progressDialog.setMessage("正在获取货源信息，请稍候...");
			detectionStartImage(app.getMyLocPosition());
			requestListData();
		}
	}
}
