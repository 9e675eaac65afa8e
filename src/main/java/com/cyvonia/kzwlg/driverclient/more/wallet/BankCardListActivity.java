/*
 * Lists the user's bank cards in one of two modes read from INTENT_MODE. In normal mode, tapping a
 * card opens BankCardDetailActivity and the adapter gets a delete handler. In select-for-withdraw
 * mode, tapping returns the chosen card as the result. Cards come from the INTENT_CARD_LIST extra
 * or from GetBankCardListTask via mHandler, and refreshData builds or updates the adapter. When
 * every auth check passes and the first load is empty, AddBankCardActivity is opened, and
 * onActivityResult reloads after adds and unbinds.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.auth.AuthUtil;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.BankCardListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBankCardListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BankCardListActivity extends Activity {

	/**
	 * Optional extra with a ready card list; when present, no network request is made on create.
	 */
	public static final String INTENT_CARD_LIST = "intent_card_list";

	public static final String INTENT_MODE = "intent_mode";

	/**
	 * Message code for a fetched card list, with the ArrayList of BankCardItem in obj.
	 */
	public static final int REFRESH_DATA = 13;

	/**
	 * Message code for a tapped card; obj is the card's index in cardList.
	 */
	public static final int SELECTED_ITEM = 2;

	/**
	 * Request codes used with startActivityForResult and matched in onActivityResult.
	 */
	public static final int START4_ADD_CARD = 7;

	public static final int START4_CARD_DETAIL = 8;

	public static final int START4_FIRST_ADD_CARD = 6;

	public static final int START4_WITHDRAW = 5;

	// 普通模式，可以查看银行卡详情
	public static final int MODE_NORMAL = 0;

	// 提现选择模式，选定银行卡后返回
	public static final int MODE_SELECT_FOR_WITHDRAW = 1;

	private RelativeLayout rl_title;

	private ImageView img_titleback;

	private LinearLayout linear_add;

	private XListView mListView;

	private BankCardListAdapter mAdapter;

	private LayoutProportion layoutProportion;

	private SJYZApp mApp;

	private TextView tv_title;

	private HashMap<String, Integer> bankLogoMap;

	private ArrayList<BankCardItem> cardList;

	private ProgressDialog progressDialog;
	
	/**
	 * Only the first REFRESH_DATA result may open the first-add screen; later empty refreshes do
	 * not.
	 */
	private boolean isFirstLoad = true;

	private int mode = MODE_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_list);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		mode = getIntent().getIntExtra(INTENT_MODE, MODE_NORMAL);
		initView();
		// Read before initData because refreshData passes this map to the adapter.
		bankLogoMap = mApp.getBankLogoMap();
		initData();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		mListView = (XListView) findViewById(R.id.listview);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		linear_add = (LinearLayout) findViewById(R.id.linear_add);

		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		tv_title = (TextView) findViewById(R.id.tv_title);

		img_titleback.setOnClickListener(new ImgTitleBackOnClick());
		linear_add.setOnClickListener(new AddBankCardOnClick());
		mListView.setDividerHeight(0);
		mListView.setXListViewListener(new BankCardListListener());
		mListView.setPullLoadEnable(false);// 设置底部自动加载功能

		// In select mode the title keeps its layout text.
		if (mode == MODE_NORMAL) {
			tv_title.setText("我的银行卡");
		}

	}

	@SuppressWarnings("unchecked")
	private void initData() {
		cardList = (ArrayList<BankCardItem>) getIntent().getSerializableExtra(INTENT_CARD_LIST);
		if (cardList == null) {
			requestData();
		} else {
			// A passed-in empty list, with all auth passed, sends the user straight to add a card;
			// isFirstLoad is not consulted on this path.
			if (AuthUtil.hasAllAuthPass(this) && (cardList == null || cardList.size() == 0)) {
				Intent intent = new Intent();
				intent.setClass(BankCardListActivity.this, AddBankCardActivity.class);
				intent.setAction("START4_FIRST_ADD_CARD");
				startActivityForResult(intent, START4_FIRST_ADD_CARD);
			}
			refreshData();
			onLoad();
		}
	}

	private class AddBankCardOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Adding a card requires every auth check to pass; otherwise only a toast is shown.
			if (AuthUtil.hasAllAuthPass(BankCardListActivity.this)) {
				Intent intent = new Intent();
				intent.setClass(BankCardListActivity.this, AddBankCardActivity.class);
				startActivityForResult(intent, START4_ADD_CARD);
			} else {
				T.showShort(BankCardListActivity.this, "请您先通过全部认证再重试操作");
			}
		}
	}

	private class ImgTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private void requestData() {
		progressDialog.show();

		new GetBankCardListTask(BankCardListActivity.this, mHandler, null).execute(mApp.getDeviceId_2());
	}

	private class BankCardListListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Refresh reissues the full-list request; onLoadMore does nothing because load-more is
			// disabled in initView.
			requestData();

		}

		@Override
		public void onLoadMore() {

		}

	}

	public Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Shows msg.obj as a toast if present and stops the indicators.
			case 13715:
				if (msg.obj != null) {
					displayToast(msg.obj.toString());
				}
				onLoad();
				break;
			case REFRESH_DATA:
				cardList = (ArrayList<BankCardItem>) msg.obj;
				// The auth check runs before isFirstLoad is cleared, so without full auth a later
				// result can still trigger the first-add screen.
				if (AuthUtil.hasAllAuthPass(BankCardListActivity.this) && isFirstLoad) {
					if (cardList == null || cardList.size() == 0) {
						Intent intent = new Intent();
						intent.setClass(BankCardListActivity.this, AddBankCardActivity.class);
						intent.setAction("START4_FIRST_ADD_CARD");
						startActivityForResult(intent, START4_FIRST_ADD_CARD);
					}
					isFirstLoad = false;
				}
				refreshData();
				onLoad();
				break;
			case SELECTED_ITEM:
				int position = (Integer) msg.obj;
				// Rejects indexes outside cardList, for example 3 in a three-card list after a
				// shrinking refresh, or -1 from tapping the header row, with a toast asking for a
				// pull-to-refresh.
				if (position >= 0 && position <= cardList.size() - 1) {
					if (mode == MODE_SELECT_FOR_WITHDRAW) {// 已选定银行卡，return
						Intent intent = new Intent();
						intent.putExtra("bankcard", (Serializable) cardList.get(position));
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {// 普通模式，查看详情
						if(mAdapter!=null){
							// Closes any opened item rows before leaving for the detail screen.
							mAdapter.closeAllItem();
						}
						Intent intent = new Intent();
						intent.setClass(BankCardListActivity.this, BankCardDetailActivity.class);
						intent.putExtra("bankcard", (Serializable) cardList.get(position));
						startActivityForResult(intent, START4_CARD_DETAIL);
					}
				} else {
					T.showShort(BankCardListActivity.this, "数据已过期，请下拉刷新后重试");
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Builds the adapter once and later only swaps its data. The mode picks the adapter's boolean
	 * flag and whether the delete handler and an item click listener are attached. In select mode
	 * no click listener is set here; the adapter gets mHandler in both modes.
	 */
	private void refreshData() {
		if (cardList != null) {
			if (mAdapter == null) {
				if (mode == MODE_NORMAL) {
					mAdapter = new BankCardListAdapter(this, cardList, mHandler, true);
					mAdapter.setDeleteBankcardHandler(deleteHandler);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Message msg = new Message();
							msg.what = SELECTED_ITEM;
							// 减去列表头部占用的位置
							msg.obj = position - 1;
							mHandler.sendMessage(msg);
						}
					});
				} else {
					mAdapter = new BankCardListAdapter(this, cardList, mHandler, false);
				}
				mAdapter.setLogoMap(bankLogoMap);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(cardList);
			}
		}
	}

	/**
	 * Given to the adapter in normal mode. On success it closes open rows and reloads the list; in
	 * both branches it hides the progress dialog.
	 */
	private Handler deleteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Helper.hideProgress(progressDialog, BankCardListActivity.this);
				T.showShort(BankCardListActivity.this, "该银行卡取消绑定成功");
				mAdapter.closeAllItem();
				requestData();
			} else {
				Helper.hideProgress(progressDialog, BankCardListActivity.this);
				T.showShort(BankCardListActivity.this, (String) msg.obj);
			}
			return false;
		}
	});

	private void displayToast(String msg) {
		if (msg != null) {
			T.showShort(BankCardListActivity.this, msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A RESULT_OK from withdrawal is passed on to this screen's caller, and the screen closes.
		case START4_WITHDRAW:// 提现界面返回
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;

		case START4_FIRST_ADD_CARD:// 第一次，必须添加银行卡
			// Cancelling the first add closes the screen in select mode, returning to withdrawal;
			// in normal mode the screen stays with its empty list.
			if (resultCode != Activity.RESULT_OK) {
				if (mode == MODE_SELECT_FOR_WITHDRAW) {// 提现时提前添加银行卡的情况，直接关闭返回提现界面
					finish();
				}
			}else{
				requestData();
			}
			break;

		case START4_ADD_CARD: // 添加银行卡成功，刷新列表
			if (resultCode == Activity.RESULT_OK) {
				requestData();
			}
			break;

		case START4_CARD_DETAIL: // 查看银行卡详情
			// Detail returns RESULT_OK after a successful unbind, so the list is fetched again.
			if (resultCode == Activity.RESULT_OK) {
				requestData();
			}
			break;
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Helper.hideProgress(progressDialog, this);
		// Stamps the refresh time as yyyy-MM-dd HH:mm in the default locale, with a new formatter
		// each call.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		mListView.setRefreshTime(date);

	}

}
