/*
 * Shows a paged list of supply listings fetched by DoSearchGoodsTask. The list is filtered by
 * start city, destination, vehicle type, vehicle length and a goods type that the two title
 * buttons switch between 1 and 2. Each filter change resets offset to 0, shows the loading layer
 * and calls doRequestSupply; filters change through the city pickers in onActivityResult, the
 * bottom-dialog handler and the tab buttons. Results return on supplyHandler, which also receives
 * item taps from the adapter. The runRequest flag blocks most new searches while one is pending,
 * and filters are restored from shared preferences in onCreate and written back after each
 * successful result.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyListItem;
import com.cyvonia.kzwlg.driverclient.findsupply.adapter.SupplyListAdapter;
import com.cyvonia.kzwlg.driverclient.findsupply.task.DoSearchGoodsTask;
import com.cyvonia.kzwlg.driverclient.more.LoginValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.BottomGridDialog;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.kzwlg.push.PushEntity;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindSupplyListActivity extends Activity {
	/**
	 * Key under which the filter JSON is kept; initConditionFromShare reads it and saveCondition
	 * writes it.
	 */
	private static final String FILTER_SHARE = "filtershare"; // 货源筛选条件
	public static final String TITLE_TEXT = "title_text";

	private RelativeLayout title;
	private ImageView img_titleback;
	private SharedPrefsUtils sharedPrefs;
	// 界面统一坐标
	private LayoutProportion layoutProportion;
	private TextView tv_carLength, tv_carType, tv_startCity, tv_endCity;
	/**
	 * Fraction of layoutProportion.layoutW used as the max width of each filter label; a layoutW
	 * of 720 gives 720 * 0.2 = 144 pixels.
	 */
	private final float TopTextViewWRate = 0.2f;
	// 始发城市布局与名称
	private RelativeLayout startCityLayout;

	/**
	 * Replaced wholesale by the object returned from the city picker; only its name is read back
	 * when saving.
	 */
	private CityData startCity = new CityData();

	// 目的城市布局与名称
	private RelativeLayout endCityLayout;

	private CityData endCity = new CityData();

	// 车长、车型布局及名称
	private RelativeLayout carTypeLayout, carLengthLayout;

	// 始发城市代码、目的城市代码、车型代码
	private String startcitycode = null, endcitycode = null,
			carTypeCode = null;

	private String carTypeName = "";

	/**
	 * A value of 1 or less means no length filter, because both the label and the saved JSON only
	 * use values above 1.
	 */
	private double carLength = 0d;

	private Button btn_bulk, btn_whole;

	private XListView listview;

	private RelativeLayout refreshLayout, titleBtnLayout;

	/**
	 * Tell onListViewFinishRequest which XListView animation to stop; ListViewListener sets them
	 * and a result or the failure message clears them.
	 */
	private boolean isLoadMore = false, isRefresh = false;

	/**
	 * Paging cursor sent to the server; every new search resets it to 0, and refreshListView
	 * advances it only while the server reports more data.
	 */
	private int offset = 0;

	private MaterialDialog whiteDialog;

	public static final String ACTION_SUPPLY_NOT_EXIST = "SUPPLY_NOT_EXIST";

	public static final String ACTION_SUPPLY_MODIFIED = "SUPPLY_MODIFIED";

	/**
	 * btn_whole selects 1 and btn_bulk selects 2; the value is sent as goodstype on every request.
	 */
	private int currentGoodsType = 1; // 初始为整车货运

	public static final int REFRESH_DATA = 101;

	public static final int STOP_PROGRESS = 102;

	public static final int INTENT_SUPPLY_DETAILS = 104;

	public static final int REQUEST_FUZZY = 105; // 重新搜索模糊查询

	public static final int REQUEST_SUPPLY_FAILED = 200;

	private SJYZApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findsupply_list);
		mApp = (SJYZApp) this.getApplication();
		layoutProportion = mApp.getProportion();
		sharedPrefs = new SharedPrefsUtils(this);
		// initView must run before initConditionFromShare, which writes into the label views, and
		// showRefreshView installs an empty adapter before the first request.
		initView();
		initConditionFromShare();
		showRefreshView();
		doRequestSupply(startcitycode, endcitycode, carTypeCode, carLength, 0,
				currentGoodsType);
	}

	/**
	 * 从sharePrefs文件中获取筛选条件
	 */
	private void initConditionFromShare() {
		String filteStr = sharedPrefs.getValuesByKey(FILTER_SHARE);
		String startCityName = "", endCityName = "";
		// The JSONException is swallowed, so a malformed stored value leaves all filters at their
		// defaults; optString gives an empty string for absent keys, so codes may be "" rather
		// than null, and TextUtils.isEmpty treats both alike.
		try {
			JSONObject jObject = new JSONObject(filteStr);
			startcitycode = jObject.optString("startcitycode");
			startCityName = jObject.optString("startcity");
			endcitycode = jObject.optString("endcitycode");
			endCityName = jObject.optString("endcity");
			carTypeCode = jObject.optString("cartypecode");
			carTypeName = jObject.optString("cartypename");
			carLength = jObject.optDouble("carlength", 0d);
		} catch (JSONException e) {
		}

		// A name is only shown when its code is present, matching saveCondition, which writes a
		// name only alongside its code.
		if (!TextUtils.isEmpty(startcitycode)) {
			startCity.setCode(startcitycode);
			startCity.setName(startCityName);
			tv_startCity.setText(startCityName);
		}

		if (!TextUtils.isEmpty(endcitycode)) {
			endCity.setCode(endcitycode);
			endCity.setName(endCityName);
			tv_endCity.setText(endCityName);
		}

		if (!TextUtils.isEmpty(carTypeName)) {
			tv_carType.setText(carTypeName);
		}
		// A stored carlength of 9.6 shows as "9.6米"; a missing value stays 0 and leaves the label
		// blank.
		if (carLength > 1) {
			tv_carLength.setText(carLength + "米");
		}
	}

	/**
	 * 存储筛选条件
	 */
	private void saveCondition() {
		// A fresh object is built each time so cleared filters drop out of storage; with
		// carTypeCode empty, neither cartypecode nor the old carTypeName is written.
		JSONObject jObject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(startcitycode)) {
				jObject.put("startcitycode", startcitycode);
				jObject.put("startcity", startCity.getName());
			}
			if (!TextUtils.isEmpty(endcitycode)) {
				jObject.put("endcitycode", endcitycode);
				jObject.put("endcity", endCity.getName());
			}
			if (!TextUtils.isEmpty(carTypeCode)) {
				jObject.put("cartypecode", carTypeCode);
				jObject.put("cartypename", carTypeName);
			}
			if (carLength > 1) {
				jObject.put("carlength", carLength);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sharedPrefs.saveValues(FILTER_SHARE, jObject.toString());
	}

	/**
	 * 网络请求方法
	 * 
	 * @param startcitycode
	 *            始发城市代码
	 * @param endcitycode
	 *            目的城市代码
	 * @param cartypecode
	 *            车型代码
	 * @param carlength
	 *            车长
	 * @param offset
	 *            偏移量
	 * @param goodstype
	 *            货源类型
	 */
	private void doRequestSupply(String startcitycode, String endcitycode,
			String cartypecode, double carlength, int offset, int goodstype) {
		// Set before the task starts and cleared only in supplyHandler, so the pickers and tab
		// buttons refuse to change filters until a result or the failure message arrives.
		runRequest = true;
		// The task is given supplyHandler, so its outcome is delivered through the cases of that
		// handler.
		DoSearchGoodsTask request = new DoSearchGoodsTask(
				FindSupplyListActivity.this, supplyHandler, null);
		request.doRequest(startcitycode, endcitycode, cartypecode, carlength,
				offset, goodstype);
	}

	private boolean runRequest = false; // 是否正在请求货源列表

	private ArrayList<SupplyListItem> itemsList;
	private SupplyListAdapter mAdapter;

	private long serverTime;
	private final String STR_ISREQUEST = "货源列表正在刷新,请稍后重试";

	private Handler supplyHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Runs for every message, so the loading layer is hidden on success, on failure and on
			// an item tap alike.
			hideRefreshView();

			switch (msg.what) {
			case REFRESH_DATA:
				runRequest = false;
				Bundle data = msg.getData();
				// Falls back to the device clock when servertime is absent; the value feeds the
				// adapter and the pull-to-refresh timestamp.
				serverTime = data.getLong("servertime",
						System.currentTimeMillis());
				boolean hasmore = data.getBoolean("hasmore");

				// Saving here means a filter set is stored only after the server has answered for
				// it.
				saveCondition();

				// 通知listview可以刷新或加载了
				onListViewFinishRequest();

				// 刷新数据
				refreshListView((ArrayList<SupplyInfo>) msg.obj, hasmore);
				break;

			// Message code 13715 clears all three request flags, stops both list animations
			// directly rather than through onListViewFinishRequest, and shows the message text
			// when one is attached.
			case 13715:
				runRequest = false;
				isRefresh = false;
				isLoadMore = false;
				if (msg.obj != null) {
					T.showShort(FindSupplyListActivity.this, msg.obj.toString());
				}
				listview.stopLoadMore();
				listview.stopRefresh();
				break;

			case INTENT_SUPPLY_DETAILS:
				// 先判断用户是否已经登陆
				if (TextUtils.isEmpty(mApp.getDeviceId_2())) {
					// An empty value from getDeviceId_2 leads to the login prompt instead of the
					// details screen.
					showLoginDialog();
					break;
				}
				SupplyInfo supply = (SupplyInfo) msg.obj;
				// The tapped row comes from SupplyListAdapter, which holds this handler; only the
				// record id is passed on, and the screen is started for result so a RESULT_OK
				// reloads the list.
				PushEntity entity = new PushEntity();
				entity.setSupplyId(supply.getRecId());
				Intent intent = new Intent(FindSupplyListActivity.this,
						SupplyDetailsActivity.class);
				intent.putExtra("isPush", true);
				intent.putExtra("data", entity);
				startActivityForResult(intent, FORRESULT_INTENT_SUPPLY_DETAILS);
				break;

			default:
				break;
			}

			// Returning false lets Handler also run its own handleMessage, which this plain
			// Handler leaves empty.
			return false;
		}
	});

	/**
	 * 刷新货源列表数据
	 * 
	 * @param supplys
	 *            货源列表数据
	 */
	private void refreshListView(ArrayList<SupplyInfo> supplys, boolean hasmore) {

		// Checked before offset is advanced below: offset 0 marks a first page, so the list starts
		// over; otherwise new rows are appended.
		if (offset == 0) {
			itemsList = new ArrayList<SupplyListItem>();
		}

		if (itemsList == null) {
			itemsList = new ArrayList<SupplyListItem>();
		}

		// A first page of 20 with hasmore true moves offset from 0 to 20, and the next load-more
		// asks for offset 20; a page with hasmore false leaves offset unchanged and turns
		// pull-to-load off.
		if (hasmore) { // 服务端还有数据时才累加offset
			offset += supplys.size();
		}

		// 设置是否可以加载更多
		listview.setPullLoadEnable(hasmore);

		if (supplys != null) {
			SupplyListItem item = null;
			for (int i = 0; i < supplys.size(); ++i) {
				item = new SupplyListItem();
				// Every fetched supply becomes a type-0 row.
				item.setType(0);
				item.setSupplyInfo(supplys.get(i));
				itemsList.add(item);
			}
			if (mAdapter == null) {
				mAdapter = new SupplyListAdapter(FindSupplyListActivity.this,
						itemsList, supplyHandler);
				mAdapter.updateServerTime(serverTime);
				listview.setAdapter(mAdapter);
			} else {
				// The adapter receives the whole accumulated list, not just the new page.
				mAdapter.updateServerTime(serverTime);
				mAdapter.updateList(itemsList);
			}
		}
	}

	/**
	 * 显示登陆弹出框（询问）
	 */
	private void showLoginDialog() {
		// A new dialog is built per call; confirming opens LoginValidatePhoneActivity with
		// startActivity, so no result comes back here after login.
		whiteDialog = new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage("使用此功能需验证身份，是否验证？");
		whiteDialog.setConfirmBtnText("是");
		whiteDialog.setCancelBtnText("否");
		whiteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 跳转到登陆页面
				Intent intent4Login = new Intent();
				intent4Login.setClass(FindSupplyListActivity.this,
						LoginValidatePhoneActivity.class);
				startActivity(intent4Login);

				whiteDialog.dismiss();
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
			}
		});
		whiteDialog.showDialog();
	}

	private void initView() {
		startCityLayout = (RelativeLayout) findViewById(R.id.startcity);
		endCityLayout = (RelativeLayout) findViewById(R.id.endcity);
		carTypeLayout = (RelativeLayout) findViewById(R.id.cartype);
		carLengthLayout = (RelativeLayout) findViewById(R.id.carlength);
		listview = (XListView) findViewById(R.id.listview);
		refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);

		btn_whole = (Button) findViewById(R.id.btn_whole);
		btn_bulk = (Button) findViewById(R.id.btn_bulk);
		titleBtnLayout = (RelativeLayout) findViewById(R.id.titleBtnLayout);

		tv_startCity = (TextView) findViewById(R.id.tv_startcity);
		tv_carType = (TextView) findViewById(R.id.tv_cartype);
		tv_carLength = (TextView) findViewById(R.id.tv_carlength);
		tv_endCity = (TextView) findViewById(R.id.tv_endcity);

		// 显示属性设置
		int width = (int) (layoutProportion.layoutW * TopTextViewWRate);
		tv_startCity.setMaxWidth(width);
		tv_carType.setMaxWidth(width);
		tv_carLength.setMaxWidth(width);
		tv_endCity.setMaxWidth(width);

		img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		title = (RelativeLayout) this.findViewById(R.id.title);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Title height comes from the app-wide proportions rather than the layout file.
		title.getLayoutParams().height = layoutProportion.titleH;

		// Both pickers report on handler, with what 1 for type and 2 for length.
		carTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 车型
				new BottomGridDialog(FindSupplyListActivity.this, handler)
						.showDialog(1);
			}
		});

		carLengthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 车长
				new BottomGridDialog(FindSupplyListActivity.this, handler)
						.showDialog(2);
			}
		});

		startCityLayout.setOnClickListener(new SrcLayoutOnClick());

		endCityLayout.setOnClickListener(new DestLayoutOnClick());

		// Pull-to-load stays off until a result reports hasmore.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(new ListViewListener());
		listview.setDividerHeight(0);

		btn_whole.setOnClickListener(new WholeOnClick());
		btn_bulk.setOnClickListener(new BulkOnClick());

	}

	/**
	 * Swaps in an empty adapter so old rows vanish during a new search; refreshListView later
	 * fills this adapter through updateList.
	 */
	protected void showRefreshView() {
		refreshLayout.setVisibility(View.VISIBLE);
		mAdapter = new SupplyListAdapter(this,
				new ArrayList<SupplyListItem>(), supplyHandler);
		listview.setPullLoadEnable(false);
		listview.setAdapter(mAdapter);
	}

	protected void hideRefreshView() {
		refreshLayout.setVisibility(View.GONE);
	}

	/**
	 * listview刷新停止
	 */
	private void onListViewFinishRequest() {
		// Only one animation is stopped; refresh takes precedence if both flags are set.
		if (isRefresh) {
			isRefresh = false;
			listview.stopRefresh();
		} else if (isLoadMore) {
			isLoadMore = false;
			listview.stopLoadMore();
		}
		// The timestamp shown is the server time of the last result, not the device time.
		listview.setRefreshTime(DateUtil.getTimeStamp(serverTime,
				"MM/dd HH:mm:ss"));
	}

	/**
	 * 目的地监听
	 * 
	 */
	private class DestLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FindSupplyListActivity.this,
					XzqhActivity.class);
			intent.putExtra(TITLE_TEXT, "选择目的地");
			intent.putExtra("needNationwide", true);
			// The picked city comes back in onActivityResult under REQUEST_CODE_END.
			startActivityForResult(intent, REQUEST_CODE_END);
		}
	}

	/**
	 * 出发地监听
	 * 
	 */
	private class SrcLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FindSupplyListActivity.this,
					XzqhActivity.class);
			intent.putExtra(TITLE_TEXT, "选择出发地");
			intent.putExtra("needNationwide", true);
			// The picked city comes back in onActivityResult under REQUEST_CODE_START.
			startActivityForResult(intent, REQUEST_CODE_START);
		}
	}

	/**
	 * ListView监听
	 * 
	 */
	private class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// 刷新操作
			if (!runRequest) {
				// Ignored while a request is pending; otherwise paging restarts at 0 so the result
				// replaces the list.
				offset = 0;
				isRefresh = true;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
			}
		}

		@Override
		public void onLoadMore() {

			// 加载更多操作
			if (!runRequest) {
				// Reuses the offset that refreshListView advanced after the previous page.
				isLoadMore = true;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
			}
		}
	}

	/**
	 * 整车货运监听
	 * 
	 */
	private class WholeOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing. Like the filter pickers,
			// switching tabs is refused while a request is running; otherwise it resets paging
			// and searches again.
			if (currentGoodsType != 1 && runRequest) {
				T.showShort(FindSupplyListActivity.this, STR_ISREQUEST);
				return;
			}
			if (currentGoodsType != 1) { // 原来不是整车
				currentGoodsType = 1;
				titleBtnLayout
						.setBackgroundResource(R.drawable.title_centerbg_left);
				btn_whole.setTextColor(Color.parseColor("#f58332"));
				btn_bulk.setTextColor(Color.WHITE);
				showRefreshView();
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
			}
		}
	}

	/**
	 * 零担货运监听
	 * 
	 */
	private class BulkOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same steps as WholeOnClick, for goods type 2.
			if (currentGoodsType != 2 && runRequest) {
				T.showShort(FindSupplyListActivity.this, STR_ISREQUEST);
				return;
			}
			if (currentGoodsType != 2) { // 原来不是零担
				currentGoodsType = 2;
				titleBtnLayout
						.setBackgroundResource(R.drawable.title_centerbg_right);
				btn_bulk.setTextColor(Color.parseColor("#f58332"));
				btn_whole.setTextColor(Color.WHITE);
				showRefreshView();
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
			}
		}
	}

	/**
	 * 底部Dialog
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// Any what other than 1 is handled as a length pick; on refusal, true is returned with
			// filters and labels unchanged.
			if (msg.what == 1) { // 车型
				if (runRequest) {
					T.showShort(FindSupplyListActivity.this, STR_ISREQUEST);
					return true;
				}
				showRefreshView();
				carTypeCode = bundle.getString("cartype");
				if (TextUtils.isEmpty(carTypeCode)) {
					tv_carType.setText(null);
				} else {
					// Only a non-empty type code updates carTypeName; on clear the old name stays
					// in the field but saveCondition skips it because the code is empty.
					carTypeName = bundle.getString("data");
					tv_carType.setText(carTypeName);
				}
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);

			} else { // 车长
				if (runRequest) {
					T.showShort(FindSupplyListActivity.this, STR_ISREQUEST);
					return true;
				}
				showRefreshView();
				// getDouble yields 0 when the key is absent, which clears both the label and the
				// length filter.
				carLength = bundle.getDouble("carlength");
				if (carLength > 1) {
					tv_carLength.setText(bundle.getString("data"));
				} else {
					tv_carLength.setText(null);
				}
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
			}
			return true;
		}
	});

	/**
	 * Request codes for the two city pickers and the details screen, matched in onActivityResult.
	 */
	private final int REQUEST_CODE_START = 1004, REQUEST_CODE_END = 1005,
			FORRESULT_INTENT_SUPPLY_DETAILS = 1006;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, such as backing out of a picker, changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_START: // 出发地

				// A pick that arrives while a request runs is dropped after the toast, and the
				// previous start city stays in effect.
				if (runRequest) {
					T.showShort(this, STR_ISREQUEST);
					return;
				}
				showRefreshView();

				startCity = (CityData) data
						.getSerializableExtra("city_data");

				// A picked code of "000000" clears the start filter and its label instead of
				// filtering on it.
				if ("000000".equals(startCity.getCode())) {
					startcitycode = null;
					tv_startCity.setText("");
				} else {
					startcitycode = startCity.getCode();
					tv_startCity.setText(startCity.getName());
				}
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
				break;
			case REQUEST_CODE_END: // 目的地
				if (runRequest) {
					T.showShort(this, STR_ISREQUEST);
					return;
				}
				showRefreshView();

				endCity = (CityData) data
						.getSerializableExtra("city_data");
				// The same "000000" rule clears the destination filter.
				if ("000000".equals(endCity.getCode())) {
					endcitycode = null;
					tv_endCity.setText("");
				} else {
					endcitycode = endCity.getCode();
					tv_endCity.setText(endCity.getName());
				}
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
				break;

			// Reloads from the first page after the details screen returns RESULT_OK; this case
			// does not check runRequest.
			case FORRESULT_INTENT_SUPPLY_DETAILS:
				offset = 0;
				doRequestSupply(startcitycode, endcitycode, carTypeCode,
						carLength, offset, currentGoodsType);
				break;

			default:
				break;
			}
		}
	}
}
