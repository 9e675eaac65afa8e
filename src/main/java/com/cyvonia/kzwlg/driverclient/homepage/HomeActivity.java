/*
 * Drives the driver's home screen, which shows the wallet balance, the current waybill card and an
 * image banner. onResume starts two flows, each gated by a static flag: a personal-info request
 * answered in getInfoHandler, and a banner rebuild in updateLoopPlayPic. The banner list is first
 * loaded from a properties file and drawn at once, then refreshed from the server through
 * mHandler. Entries whose image is not cached get a download URL through getDownloadUrlHandler, or
 * go straight to the shared download queue. Finished downloads come back through DownFileListener
 * and showPicHandler, which swap in the local file and refresh the adapter.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.FindSupplyListActivity;
import com.cyvonia.kzwlg.driverclient.findsupply.QuoteListActivity;
import com.cyvonia.kzwlg.driverclient.homepage.adapter.ImagePagerAdapter;
import com.cyvonia.kzwlg.driverclient.homepage.task.GetHomeInfoTask;
import com.cyvonia.kzwlg.driverclient.homepage.task.GetLoopPlayPicTask;
import com.cyvonia.kzwlg.driverclient.more.LoginValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetDownFileUrlTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.bannerview.ViewFlow;
import com.cyvonia.kzwlg.driverclient.waybill.activity.CompleteWaybillActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ShipmentActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.WaybillFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 司机首页<br>
 */
public class HomeActivity extends Activity {
	// 首页按钮
	private RelativeLayout rlyt_findsupply,rlyt_myquote,rlyt_waybill,rlyt_mywallet;
	// 运单信息
	private RelativeLayout rl_waybill;
	private TextView tv_from,tv_to,tv_freight,tv_info,
					 tv_time,tv_company,
		             tv_wallet_memo;
	private Button btn_sunmit;
	/**
	 * Last waybill delivered by getInfoHandler; read at click time by the card listeners and
	 * changed in place by the 1009 result in onActivityResult.
	 */
	private WaybillInfo waybillInfo;
	
	private LinearLayout dotLayout;
	/**
	 * One dot view per entry of loopPlayPicList, rebuilt by initPhoto, so a dot's index matches a
	 * banner position.
	 */
	private List<View> dotViewsList = new ArrayList<View>();
	
	// 标记是否需要刷新获取个人信息
	public static boolean needGetInfo = true;
	// 标记是否需要刷新首页轮播
	public static boolean needUpdataBanner = true;
	/**
	 * Cached banner files are named PHOTO_PATH + this prefix + fid + ".txt", built the same way in
	 * initPhoto and getDownloadUrlHandler so both resolve the same file.
	 */
	private static final String PREFIX_LOOP_PLAY_PIC = "loopplaypic_";
	/** 轮播标记：需验证身份 */
	public static final String NEEDAUTH_URL = "needauth_url";
	public static final int FORRESULT_DETAIL = 1007;
	public static final int FORRESULT_SHIPNOW = 1006;
	/**
	 * Passed as the second argument to every FileUtils.decodeFile call for banner images.
	 */
	private static final float LP_WHRATE = 1.9329897F;
	private MaterialDialog whiteDialog;
	private PropertiesConfig pConfig;
	/**
	 * Source of the device id, driver info, screen proportions and the shared download controller.
	 */
	private SJYZApp app;
	
	// 图片缓存文件夹
    private File PHOTO_DIR;
    // 图片缓存路径
    private String PHOTO_PATH;
    
    // BannerView
    private ViewFlow mViewFlow;
	/**
	 * Set by initBanner from the list size; switchDots reads it to decide whether positions wrap.
	 */
	private boolean isInfiniteLoop = true;
	/**
	 * Current banner entries; each assignment in this class puts a built-in drawable entry at
	 * index 0.
	 */
	private ArrayList<FileBean> loopPlayPicList;
	/**
	 * Recreated by every initBanner call; showPicHandler refreshes it when a downloaded image
	 * arrives.
	 */
	private ImagePagerAdapter bannerAdapter;
	
	// 常量
	private final String WALLET_MEMO = "赚的钱都在这";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		app = SJYZApp.getInstance();
		
		// 初始化图片缓存文件夹
        String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathLoopPlayImageDir);
        // When no cache directory is available, PHOTO_DIR and PHOTO_PATH remain null and only a
        // toast is shown.
        if (TextUtils.isEmpty(photo_dir)) {
        	T.showShort(HomeActivity.this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
			// Trailing slash lets file names be appended directly when building cache paths.
			PHOTO_PATH = PHOTO_DIR.getPath() + "/";
		}
		// 初始化页面
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The info request is skipped when there is no device id, so the wallet memo and waybill
		// card keep their layout defaults.
		if(needGetInfo && !TextUtils.isEmpty(app.getDeviceId_2())) {
			new GetHomeInfoTask(this, getInfoHandler, null).doRequest();
		}
		// The flag is cleared by updateLoopPlayPic and set again in onDestroy, so the banner is
		// normally rebuilt once per activity instance rather than on every resume.
		if(needUpdataBanner) {
			updateLoopPlayPic();
		}
	}
	
	// 获取个人信息（含运单信息）
	Handler getInfoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what == 0 is success; the bundle carries the balance under "cash" and an optional
			// waybill under "waybill".
			if(msg.what == 0) {
				Bundle bundle = msg.getData();
				double cash = bundle.getDouble("cash", 0);
				WaybillInfo wInfo = (WaybillInfo) bundle.getSerializable("waybill");
				
				// A positive balance shows the formatted amount; zero or negative shows the fixed
				// WALLET_MEMO text.
				if(cash > 0) {
					tv_wallet_memo.setText("余额" + Helper.formatFreight(cash, true));
				} else {
					tv_wallet_memo.setText(WALLET_MEMO);
				}
				
				// A missing waybill hides the card; a present one is kept in the field so the
				// click listeners and onActivityResult can use it.
				if(wInfo != null) {
					waybillInfo = wInfo;
					initWaybill(wInfo);
				} else {
					rl_waybill.setVisibility(View.GONE);
				}
			} else {
				// Any non-zero result also hides the card, so a failed request never leaves a
				// stale waybill shown.
				rl_waybill.setVisibility(View.GONE);
			}
			return false;
		}
	});
	
	// 获取轮播图回调
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// On success msg.obj is the server's list of FileBean entries; otherwise it is an
			// error string shown as a toast.
			if(msg.what == 0) {
				ArrayList<FileBean> list = (ArrayList<FileBean>)msg.obj;
				// saveLoopPlayPic persists the list and returns the same reference, which is null
				// when the server sent none.
				loopPlayPicList = saveLoopPlayPic(list);
				if(loopPlayPicList == null) {
					loopPlayPicList = new ArrayList<FileBean>();
				}
				
				// 加入默认图片
				FileBean defaultBean = new FileBean();
				defaultBean.setLocalUri(Uri.parse("android.resource://" +
                        getPackageName() + "/" + R.drawable.homepage_defaultbanner));
				// The default banner goes in at index 0 before initPhoto runs. initPhoto gives each
				// entry with a fid its cached file path, and showPicHandler picks the entries to
				// update by that path.
				loopPlayPicList.add(0, defaultBean);
				
				// 更新小圆点及图片
				initPhoto(loopPlayPicList);
				// 更新轮播条
				initBanner(loopPlayPicList);
			} else {
				T.showShort(HomeActivity.this, (String)msg.obj);
			}
			return true;
		}
	});
	
	// 获取下载链接回调
	private Handler getDownloadUrlHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// 101 carries the files with download URLs filled in; 13715 carries a message to show.
			if (msg.what == 101) {
				ArrayList<FileBean> files = (ArrayList<FileBean>) msg.obj;
				if(files != null && files.size() > 0) {
					// 开始下载图片
					for(int i = 0;i < files.size();i++) {
						// 存入下载队列
						FileBean file = files.get(i);
						// 拼接路径
						String pic_path = PHOTO_PATH + PREFIX_LOOP_PLAY_PIC + file.getFid() +".txt";
						// The same cache path as initPhoto, so showPicHandler can match the
						// finished download back to its list entry.
						file.setPath(pic_path);
						// Files still lacking a URL are skipped and keep showing whatever local
						// URI they already have.
						if(!TextUtils.isEmpty(file.getDownloadUrl())) {
							// 获得该图片在loopPlayPicList中的index
							int indexOfPicList = 0;
							// Keeps the last entry whose fid matches, and 0 when none does;
							// showPicHandler ignores this index and matches by path.
							for(int j = 0;j < loopPlayPicList.size();j++) {
								if(file.getFid().equals(loopPlayPicList.get(j).getFid())) {
									indexOfPicList = j;
								}
							}
							DownFileRunnable downFileRunnable = new DownFileRunnable(file.getDownloadUrl(), 
									new DownFileListener(indexOfPicList),file.getPath());
							// The download URL serves as the task's id, and start is called with
							// that same key.
							downFileRunnable.setThreadID(file.getDownloadUrl());
							SJYZApp.getInstance().getDownFileRunnableControlInst().addTask(downFileRunnable);
							SJYZApp.getInstance().getDownFileRunnableControlInst().start(file.getDownloadUrl());
						}
					}
				}
			} else if(msg.what == 13715) {
				if(msg.obj != null)
					T.showShort(HomeActivity.this, msg.obj.toString());
			}
			return true;
		}
	});
	
	// 下载图片监听
	private class DownFileListener implements FileListener {
		/**
		 * Sent as msg.what; showPicHandler locates entries by the file path instead.
		 */
		private int index;
		public DownFileListener(int index) {
			this.index = index;
		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			// Posting through showPicHandler moves the list and adapter update onto the thread
			// whose looper created the handler, the one that built the activity's fields.
			Message msg = new Message();
			msg.what = index;
			msg.obj = filepath;
			showPicHandler.sendMessage(msg);
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {}

		/**
		 * Failures are dropped, so the entry keeps its previous image or the adapter's default.
		 */
		@Override
		public void onFailure(Exception ossException, String fail,
			String filepath) {}
	}
	
	// 显示图片
	private Handler showPicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String picPath = (String) msg.obj;
			File file = new File(picPath);
			// Decoding doubles as a check that the file is a readable image; a null bitmap leaves
			// the list untouched.
			Bitmap picBitmap = FileUtils.decodeFile(file,LP_WHRATE);
			if(picBitmap != null) {
				// Matches by path, so every entry with the same fid gets the new local URI.
				for (FileBean bean : loopPlayPicList) {
					if (picPath.equals(bean.getPath())) {
						bean.setLocalUri(Uri.fromFile(file));
					}
				}
				
				// The adapter is null until initBanner has run once.
				if (bannerAdapter != null)
					bannerAdapter.updateListData(loopPlayPicList);
			}
			return true;
		}
	});
	
	/**
	 * Fills and shows the waybill card only for states 11 and 12; any other state hides it.
	 */
	private void initWaybill(WaybillInfo wInfo) {
		// 只显示状态为11或12的运单
		if(wInfo.getState() == 11 || wInfo.getState() == 12) {
			tv_from.setText(wInfo.getStartCity());
			tv_to.setText(wInfo.getEndCity());
			
			tv_info.setText(wInfo.getGoodsDes());
			tv_time.setText(wInfo.getTimeTitle() + ":" + Helper.formatTimeMMddHHmm(wInfo.getTime()));
			tv_freight.setText(Helper.formatFreight(wInfo.getFreight(), true));
			
			// Without enterprise info the company text keeps whatever it held before.
			if(wInfo.getEnterpriseInfo() != null) {
				tv_company.setText(wInfo.getEnterpriseInfo().getName());
			}
			
			// The listeners read the waybillInfo field when clicked, not this parameter.
			rl_waybill.setOnClickListener(new WaybillDetailOnClick());
			btn_sunmit.setOnClickListener(new WaybillBtnOnClick());
			
			// The button label follows the state, matching WaybillBtnOnClick, which opens
			// ShipmentActivity for 11 and CompleteWaybillActivity for 12.
			if(wInfo.getState() == 11) {
				btn_sunmit.setText("起运");
			} else if(wInfo.getState() == 12) {
				btn_sunmit.setText("运达");
			} else {
				btn_sunmit.setVisibility(View.GONE);
			}
			
			rl_waybill.setVisibility(View.VISIBLE);
		} else {
			rl_waybill.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		LinearLayout rl_root = (LinearLayout) findViewById(R.id.rootLayout);
		// Bottom padding comes from the app's proportion values.
		rl_root.setPadding(0, 0, 0, app.getProportion().bottomH);
		
		rlyt_findsupply = (RelativeLayout) findViewById(R.id.rlyt_findsupply);
		rlyt_waybill = (RelativeLayout) findViewById(R.id.rlyt_waybill);
		rlyt_mywallet = (RelativeLayout) findViewById(R.id.rlyt_mywallet);
		
		rl_waybill = (RelativeLayout) findViewById(R.id.rl_waybill);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_to = (TextView) findViewById(R.id.tv_to);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_wallet_memo = ((TextView) findViewById(R.id.tv_wallet_memo));
		btn_sunmit = (Button) findViewById(R.id.btn_submit);
		
		rlyt_myquote = (RelativeLayout) findViewById(R.id.rlyt_myquote);
		rlyt_findsupply.setOnClickListener(new FindSupplyOnClick());
		rlyt_waybill.setOnClickListener(new WaybillOnClick());
		rlyt_mywallet.setOnClickListener(new MyWalletOnClick());
		rlyt_myquote.setOnClickListener(new QuoteListOnClick());
		
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// Banner height is set from the app's proportion values before any adapter is attached.
		mViewFlow.getLayoutParams().height = app.getProportion().homePageSlideViewH;
		dotLayout = (LinearLayout)findViewById(R.id.dotLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results change the card; cancelled screens leave it as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1002 comes from CompleteWaybillActivity: the waybill is finished, so
			// the card is hidden.
			case 1002:
				rl_waybill.setVisibility(View.GONE);
				break;
			// Request code 1009 comes from ShipmentActivity, which is only launched when
			// waybillInfo is non-null; the state moves to 12 locally and redrawing relabels the
			// button.
			case 1009:
				waybillInfo.setState(12);
				initWaybill(waybillInfo);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds a new dialog on each call; confirming opens LoginValidatePhoneActivity, and both
	 * buttons dismiss it.
	 */
	private void showLoginDialog() {
		whiteDialog = new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage("使用此功能需验证身份，是否验证？");
		whiteDialog.setConfirmBtnText("是");
		whiteDialog.setCancelBtnText("否");
		whiteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent4Login = new Intent();
				intent4Login.setClass(HomeActivity.this, LoginValidatePhoneActivity.class);
				startActivity(intent4Login);
				whiteDialog.dismiss();
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				whiteDialog.dismiss();
			}
		});
		
		whiteDialog.showDialog();
	}
	
	/**
	 * 更新轮播图
	 */
	private void updateLoopPlayPic() {
		// The auth banner replaces the normal one when a device id and driver info exist and
		// either the identity state or the vehicle licence state is 0 or -1; for example,
		// identityState 1 with vehiclelicState -1 still shows it.
		if(!TextUtils.isEmpty(app.getDeviceId_2()) && app.getDriverInfo() != null && 
				(app.getDriverInfo().getIdentityState() == 0 || app.getDriverInfo().getIdentityState() == -1 ||
				app.getDriverInfo().getVehiclelicState() == 0 || app.getDriverInfo().getVehiclelicState() == -1)) {
			// 显示验证banner
			ArrayList<FileBean> picList = new ArrayList<FileBean>();
			FileBean defaultBean = new FileBean();
			defaultBean.setLocalUri(Uri.parse("android.resource://" +
                    getPackageName() + "/" + R.drawable.homepage_needauthbanner));
			// The NEEDAUTH_URL marker is stored as the link URL of this entry.
			defaultBean.setLinkUrl(NEEDAUTH_URL);
			picList.add(0, defaultBean);
			
			// This branch neither rebuilds the dots nor contacts the server; it shows only the
			// single auth image.
			loopPlayPicList = picList;
			// 更新轮播条
			initBanner(loopPlayPicList);
		} else {
			ArrayList<FileBean> picList = null;
			// Created lazily and shared with saveLoopPlayPic, so both use the same properties
			// file.
			if(pConfig == null) {
				pConfig = new PropertiesConfig(this, "JQSJYZ_loopPlayPic.properties");
			}
			// The "list" key holds the JSON array written by saveLoopPlayPic, with recid, fid and
			// linkurl per entry.
			String listStr = pConfig.getProperty("list");
			if(!TextUtils.isEmpty(listStr)) {
				try {
					JSONArray list = new JSONArray(listStr);
					if(list != null) {
						picList = new ArrayList<FileBean>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject picture = list.getJSONObject(i);
							FileBean pic = new FileBean();
							pic.setRecid(picture.optString("recid"));
							pic.setFid(picture.optString("fid"));
							pic.setLinkUrl(picture.optString("linkurl"));
							
							picList.add(pic);
						}
					}
				} catch (Exception e) {
					// picList is assigned before the loop, so a parse failure keeps the entries
					// read before the bad one.
					e.printStackTrace();
				}
			}
			if(picList == null) {
					picList = new ArrayList<FileBean>();
			}
			// 加入默认图片
			FileBean defaultBean = new FileBean();
			defaultBean.setLocalUri(Uri.parse("android.resource://" +
                    getPackageName() + "/" + R.drawable.homepage_defaultbanner));
			// The default banner goes in at index 0 whether or not a cached list existed, so the
			// banner is never empty.
			picList.add(0, defaultBean);
			
			loopPlayPicList = picList;
			// 更新小圆点及图片
			initPhoto(loopPlayPicList);
			// 更新轮播条
			initBanner(loopPlayPicList);
			// 获取轮播图
			new GetLoopPlayPicTask(this, mHandler, null).doRequest(picList);
			dotLayout.setVisibility(View.VISIBLE);
		}
		// Cleared in both branches, so a later resume skips the rebuild until onDestroy resets the
		// flag.
		needUpdataBanner = false;
	}
	
	/**
	 * 保存轮播图配置
	 */
	private ArrayList<FileBean> saveLoopPlayPic(ArrayList<FileBean> picList) {
		// The same lazy creation as in updateLoopPlayPic; whichever runs first creates the config.
		if(pConfig == null) {
			pConfig = new PropertiesConfig(this, "JQSJYZ_loopPlayPic.properties");
		}
		JSONArray list = new JSONArray();
		// A null list saves an empty array, so the next cached load yields only the default
		// banner.
		if (picList != null) {
			try {
				for (int i = 0; i < picList.size(); i++) {
					FileBean pic = picList.get(i);
					JSONObject pictrue = new JSONObject();
					pictrue.put("recid", pic.getRecid());
					pictrue.put("fid", pic.getFid());
					pictrue.put("linkurl", pic.getLinkUrl());
					list.put(pictrue);
				}
			} catch (Exception e) {
				// An exception while building keeps the entries added so far; they are still
				// saved.
				e.printStackTrace();
			}
		}
		if (list != null) {
			String listStr = list.toString();
			pConfig.saveProperty("list", listStr);
		}
		// Returns the input reference unchanged, null included.
		return picList;
	}
	
	/**
	 * Rebuilds one dot per entry, entries without a fid included. For each entry with a fid it
	 * sets the cache path and then either uses the cached file or fetches the image. A missing
	 * download URL triggers a lookup, and an entry that has one goes straight to the download
	 * queue.
	 */
	private void initPhoto(ArrayList<FileBean> fileBeans){
		if(fileBeans != null){
			dotLayout.removeAllViews();
			dotViewsList.clear();
			for(int i = 0;i<fileBeans.size();i++){
				//添加小黑点
	    		ImageView dotView = new ImageView(this);
	    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		// Margins are raw pixel values, not dp.
	    		params.leftMargin = 4;
	    		params.rightMargin = 4;
	    		dotLayout.addView(dotView, params); 
	    		dotViewsList.add(dotView);
				
				FileBean fileBean = fileBeans.get(i);
				// Entries without a fid, such as the built-in default, get only a dot.
				if(!TextUtils.isEmpty(fileBean.getFid())){
					// 拼接路径
					String pic_path = PHOTO_PATH + PREFIX_LOOP_PLAY_PIC + fileBean.getFid() +".txt";
					fileBean.setPath(pic_path);
					// A non-null bitmap means a valid cached copy exists, so no download is
					// needed.
					Bitmap picBitmap = FileUtils.decodeFile(new File(pic_path),LP_WHRATE);
					if(picBitmap != null) {
						// 直接显示图片
						fileBean.setLocalUri(Uri.fromFile(new File(pic_path)));
					} else {	// 去链接，下载图片
						String url = fileBean.getDownloadUrl();
						// The URL lookup is sent one file at a time; getDownloadUrlHandler queues
						// the download when it answers.
						if(TextUtils.isEmpty(url)) {	// 未获取到下载链接
							// 获取下载路径
							ArrayList<FileBean> files = new ArrayList<FileBean>();
							files.add(fileBean);
							new GetDownFileUrlTask(this, getDownloadUrlHandler, null).doGet(files);
						} else {		// 存入下载队列
							// The listener receives the entry's list index i.
							DownFileRunnable downFileRunnable = new DownFileRunnable(url, new DownFileListener(i),pic_path);
							downFileRunnable.setThreadID(fileBean.getDownloadUrl());
							SJYZApp.getInstance().getDownFileRunnableControlInst().addTask(downFileRunnable);
							SJYZApp.getInstance().getDownFileRunnableControlInst().start(fileBean.getDownloadUrl());
						}
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Installs a new adapter and starts auto-play. For example, 3 entries turn looping on, set the
	 * side buffer to 3 and start at position 3000, and switchDots(3000) focuses dot 3000 % 3 = 0.
	 * With 1 entry looping is off, the start is 1000 and no dot index equals 1000, so every dot
	 * shows as blurred.
	 */
	private void initBanner(ArrayList<FileBean> imageUrlList) {
		// 假如首页轮播图数量大于1的时候才设置成无限滚动 
		if (imageUrlList.size() > 1) {
			isInfiniteLoop = true;
		} else {
			isInfiniteLoop = false;
		}
		// The adapter gets the list reference itself, so later changes to entries are visible
		// after updateListData.
		bannerAdapter = new ImagePagerAdapter(HomeActivity.this, imageUrlList);
		bannerAdapter.setInfiniteLoop(isInfiniteLoop);
		// 设置滚动监听器
		mViewFlow.setOnViewSwitchListener(new BannerSwitchListener());
		mViewFlow.setAdapter(bannerAdapter);
		mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数
		mViewFlow.setTimeSpan(4500); // 切换时间（毫秒数）
		// A start far from zero leaves room to scroll backwards when looping.
		mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
		switchDots(imageUrlList.size() * 1000);
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	
	/**
	 * Maps a ViewFlow position to a dot index and focuses only that dot.
	 */
	private void switchDots(int position) {
		int realPosition = position;
		if(isInfiniteLoop) {
			// When looping, the position wraps by the list size; for example, position 3001 with 3
			// entries gives dot 1.
			realPosition = position % (loopPlayPicList.size());
		}
		for(int i = 0;i < dotViewsList.size();i++){
        	if(i == realPosition){
        		dotViewsList.get(realPosition).setBackgroundResource(R.drawable.dot_focus);
        	}else{
        		dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);
        	}
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flags are static, so resetting them makes the next instance fetch info and rebuild
		// the banner again.
		needGetInfo = true;
		needUpdataBanner = true;
	}
	
	/**
	 * Opens the waybill list, or offers the identity dialog when there is no device id.
	 */
	private class WaybillOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(app.getDeviceId_2())) {
				showLoginDialog();
			} else {
				Intent intent = new Intent(HomeActivity.this, WaybillFragmentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Opens the wallet, or offers the identity dialog when there is no device id.
	 */
	private class MyWalletOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(app.getDeviceId_2())) {
				showLoginDialog();
			} else {
				Intent intent = new Intent(HomeActivity.this,WalletActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Opens the supply list without any device id check.
	 */
	private class FindSupplyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, FindSupplyListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the quote list, or offers the identity dialog when there is no device id.
	 */
	private class QuoteListOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(app.getDeviceId_2())) {
				showLoginDialog();
			} else {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, QuoteListActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Opens the detail screen for state 11 or 12 without waiting for a result; other states do
	 * nothing.
	 */
	private class WaybillDetailOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(waybillInfo != null) {
				if(waybillInfo.getState() == 11) {
					Intent intent = new Intent(HomeActivity.this, DetailUnTransportActivity.class);
					intent.putExtra("waybill", waybillInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if(waybillInfo.getState() == 12) {
					Intent intent = new Intent(HomeActivity.this, DetailInTransportActivity.class);
					intent.putExtra("waybill", waybillInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	/**
	 * Acts only when the waybill has a non-empty recid; request codes 1009 and 1002 are the ones
	 * onActivityResult handles.
	 */
	private class WaybillBtnOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(waybillInfo != null && !TextUtils.isEmpty(waybillInfo.getRecid())) {
				if(waybillInfo.getState() == 11) {
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, ShipmentActivity.class);
					intent.putExtra("waybill", waybillInfo);
					startActivityForResult(intent, 1009);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if(waybillInfo.getState() == 12) {
					Intent intent = new Intent(HomeActivity.this, CompleteWaybillActivity.class);
					intent.putExtra("waybill", waybillInfo);
					startActivityForResult(intent, 1002);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	/**
	 * 滚动切换时执行
	 *
	 */
	private class BannerSwitchListener implements ViewFlow.ViewSwitchListener {
		/**
		 * 翻页监听,翻页后触发
		 * @param view 当前页面View
		 * @param position 当前页面索引
		 */
		@Override
		public void onSwitched(View view, int position) {
		}
		
		/**
		 * 翻页监听，翻页前触发
		 * @param position
		 */
		@Override
		public void startScroll(int position) {
			// Dots are switched before the scroll, using the target position.
			switchDots(position);
		}
	}
}
