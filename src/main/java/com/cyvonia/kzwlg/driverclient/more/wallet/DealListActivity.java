/*
 * Shows the wallet balance, a withdraw button and a paged list of transaction records grouped
 * under month headers. onResume calls initData, which runs GetDealListTask, and the reply comes
 * back through mHandler as REFRESH_DATA. That handler merges each page into dealList through
 * parseDealData and addDealItem, then refreshViews pushes the list to DealListAdapter. When the
 * screen is opened from a push, the withdraw flags are left to the handler and GetMyWalletTask;
 * otherwise they come from intent extras. A broadcast clears the wallet-password-unset flag so the
 * withdraw button can go straight to the bank card list.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.LoginValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.tasks.GetDealListTask;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetMyWalletTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.MarqueeTextView;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 交易明细
 * 
 */
public class DealListActivity extends Activity {
	
	private RelativeLayout titleLayout;
	private Button btn_withDraw;//提现按钮
	private ImageView img_titleback;
	
	private XListView mListView;

	
	/**
	 * Flattened rows for the adapter: record items with itemType 0 or 1, plus header rows with
	 * itemType 2 that carry only a month string.
	 */
	private ArrayList<DealRecordItem> dealList = new ArrayList<DealRecordItem>();
	private DealListAdapter mAdapter;
	
	private TextView tv_balance;
	private MarqueeTextView tv_extrades;//不可提现 的提示消息
	private ProgressDialog progressDialog;//加载提示

	private WhiteTitleDialog dialog;
	
	/**
	 * Only overwritten by the REFRESH_DATA handler; BtnWithdrawOnClick compares it against 0.1 and
	 * passes it to BankCardListActivity.
	 */
	private double balance;//账户余额
	
	public static final int START4_WITHDRAW = 5;
	
	/**
	 * Offset of the next page to fetch; reset to 0 for a full reload and advanced by the number of
	 * records kept from each page.
	 */
	private int startIndex = 0;
	
	private SJYZApp mApp;
	
	/**
	 * Guards onResume so a resume while a request is still running does not start a second load;
	 * onLoad sets it back to false once a reply or stop arrives.
	 */
	public boolean isDoResume = false;
	
	/**
	 * Starts true, so on the push path withdrawing asks for a password until an IS_WALLETPWD_UNSET
	 * message or the set-password broadcast says otherwise.
	 */
	private boolean isWalletpwd_unset = true;//标识钱包密码是否设置
	
	private boolean canWithdraw = true;//是否能提现
	private String withdrawExtrades;//不可提现 的提示消息
	
	private LayoutProportion layoutProportion;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_list);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
        
		// On the push path canWithdraw keeps its default of true until a REFRESH_DATA reply brings
		// the real value.
		if(getIntent().getBooleanExtra("isPush", false)){
			new GetMyWalletTask(this, mHandler,null).execute(mApp.getDeviceId_2());
		} else {
	        canWithdraw = getIntent().getBooleanExtra("canwithdraw", true);
	        withdrawExtrades = getIntent().getStringExtra("withdraw_extrades");
	        isWalletpwd_unset = getIntent().getBooleanExtra("walletpwd_unset", false);
		}
		
		initView();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
		// activity and not just while it is visible.
		registerReceiver(broadcastReceiver, new IntentFilter("com.cyvonia.kzwlg.driverclient.setpwdsuccess"));
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		titleLayout = (RelativeLayout)findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_balance = (TextView)findViewById(R.id.tv_balance);

		btn_withDraw = (Button)findViewById(R.id.btn_withdraw);
		mListView = (XListView)findViewById(R.id.listview);

		img_titleback = (ImageView)findViewById(R.id.img_titleback);
		tv_extrades = (MarqueeTextView)findViewById(R.id.tv_extrades); 
		
		mListView.setDividerHeight(0);
		// Load-more stays off until a page shows that further records exist.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new ListViewListener());
		
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		btn_withDraw.setOnClickListener(new BtnWithdrawOnClick());
		
        // Same button and hint logic as refreshViews, applied here to the values read from the
        // intent before any reply arrives.
        btn_withDraw.setClickable(canWithdraw);//true可点击 ,false不可点击
        if(canWithdraw){
        	btn_withDraw.setBackgroundResource(R.drawable.btn_orange_x);
        	tv_extrades.setVisibility(View.GONE);
        } else {
        	btn_withDraw.setBackgroundResource(R.drawable.btn_gray_a);
        	if(!TextUtils.isEmpty(withdrawExtrades)){
        		tv_extrades.setText(withdrawExtrades);
        		tv_extrades.setVisibility(View.VISIBLE);
        	} else {
        		tv_extrades.setVisibility(View.GONE);
        	}
        }
	}
	
	/**初始化数据*/
	private void initData(){
		// The progress dialog is closed again by onLoad, through Helper.hideProgress.
		progressDialog.show();
		startIndex = 0;
		requestData();
	}
	
	private void requestData(){
		// Asks for 21 records so that one extra record reveals whether another page exists; a
		// reply of up to 20 means this is the last page.
		new GetDealListTask(this, mHandler, null).execute(mApp.getDeviceId_2(), startIndex, 21);
	}
	
	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;
	public static final int IS_WALLETPWD_UNSET = 3;
	public static final int DEVICE_ERROR = 4;
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				Bundle dataBundle = msg.getData();

				long nowTime = dataBundle.getLong("serverTime");
				
		        canWithdraw = dataBundle.getBoolean("canwithdraw", true);//true可点击 ,false不可点击
		        withdrawExtrades = dataBundle.getString("withdraw_extrades");
				
				// A missing serverTime reads as 0, so any value below 1000 falls back to the
				// device clock for the month and year comparisons.
				if( nowTime < 1000){
					nowTime = System.currentTimeMillis();
				}
				
				ArrayList<DealRecordItem> list = (ArrayList<DealRecordItem>) msg.obj;
				// A request made with offset 0 (first load or pull-to-refresh) replaces the list;
				// any other offset appends to it.
				if(startIndex == 0){
					dealList.clear();
				}
				if(list != null){
					// Example: 21 records come back, so load-more is enabled and the 21st is
					// dropped; 20 are kept and startIndex moves from 0 to 20.
					if(list.size() <= 20) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
						list.remove(list.size() - 1);
					}
					startIndex += list.size();
					parseDealData(list, nowTime);
				}
				
				// getDouble returns 0.0 when the key is absent, so a reply without a balance sets
				// the balance to 0, while a negative value keeps the old one.
				if(dataBundle.getDouble("balance") >= 0) {
					balance = dataBundle.getDouble("balance");
				}
				dataBundle.getBoolean("hasmore", false);
				refreshViews();
				onLoad();
				break;
			case STOP_PROGRESS:
				onLoad();
				break;
			case IS_WALLETPWD_UNSET:
				isWalletpwd_unset = (Boolean) msg.obj;
				break;
			// Clears the stored device id, so later requests go out without it until the user logs
			// in again.
			case DEVICE_ERROR:
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				dialog = new WhiteTitleDialog(DealListActivity.this, false);
				dialog.setMessage("用户验证未通过请重新登录");
				dialog.setConfirmListener(new GoLoginClickListener());
				dialog.setCancelListener(new FinishClickListener());
				dialog.showDialog();
				mApp.setDeviceId(null);
				break;
			// Any text sent with this code is shown as a toast.
			case 13715:
				if (msg.obj != null)
					displayToast(msg.obj.toString());
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * 解析检索数据 
	 */
	private void parseDealData(ArrayList<DealRecordItem> list,long nowTime){
		
		if(dealList == null){
			dealList = new ArrayList<DealRecordItem>();
		}
		
		for(int i=0; i < list.size(); i++){
			DealRecordItem item = list.get(i);
			
			if(i == 0){
				if(dealList.size() == 0){
					if(!isSameMonth(item.getTime(), nowTime)){
						//DealTitleItem
						DealRecordItem titleItem = new DealRecordItem();
						
						if(!isSameYear(item.getTime(),nowTime)){
							Date date = new Date(item.getTime());
							// Date.getYear() counts years from 1900 and getMonth() starts at 0, so
							// a March record gives month 2 and shows as "3月", with the year
							// prefixed only when it differs from the current year.
							titleItem.setMonthStr(date.getYear() + 1900 + "年"
									+ (date.getMonth() + 1) + "月");
						} else {							
							Date date = new Date(item.getTime());
							titleItem.setMonthStr((date.getMonth() + 1) + "月");
						}
						
						titleItem.setItemType(2);
						//add
						dealList.add(titleItem);
						
						addDealItem(i, item, list,nowTime);
					} else {
						addDealItem(i, item, list,nowTime);
					}
				} else {
					// The last row of the existing list is always a record and never a header,
					// because addDealItem adds a header only before a following record in the same
					// page.
					if(!isSameMonth(item.getTime(), dealList.get(dealList.size()-1).getTime())){
						//set dealitem type
						dealList.get(dealList.size()-1).setItemType(1);
						//DealTitleItem
						DealRecordItem titleItem = new DealRecordItem();
						
						if(!isSameYear(item.getTime(),nowTime)){
							Date date = new Date(item.getTime());
							titleItem.setMonthStr(date.getYear() + 1900 + "年"
									+ (date.getMonth() + 1) + "月");
						} else {							
							Date date = new Date(item.getTime());
							titleItem.setMonthStr((date.getMonth() + 1) + "月");
						}
						
						titleItem.setItemType(2);
						//add
						dealList.add(titleItem);
						
						addDealItem(i, item, list,nowTime);
					} else {
						//set dealitem type
						dealList.get(dealList.size()-1).setItemType(0);
						
						addDealItem(i, item, list,nowTime);
					}
				}
			} else {
				addDealItem(i, item, list,nowTime);
			}
		}
	}
	
	/**
	 * 添加不是标题的消息
	 */
	private void addDealItem(int i,  DealRecordItem item,ArrayList<DealRecordItem> list,long nowTime){
		// Type 1 marks the last record of a month group, type 0 a record followed by one from the
		// same month. A month change adds the next record's header right after the current record.
		// The last record of a page is always type 1 until parseDealData revises it on the next
		// page.
		if(i != list.size()-1){
			if(isSameMonth(item.getTime(), list.get(i+1).getTime())){
				//DealListitem
				item.setItemType(0);
				//add
				dealList.add(item);
			} else {
				//DealListitem
				item.setItemType(1);
				//add
				dealList.add(item);
				//DealTitleItem
				DealRecordItem titleItem = new DealRecordItem();
				
				if(!isSameYear(list.get(i+1).getTime(),nowTime)){
					Date date = new Date(list.get(i+1).getTime());
					titleItem.setMonthStr(date.getYear() + 1900 + "年"
							+ (date.getMonth() + 1) + "月");
				} else {							
					Date date = new Date(list.get(i+1).getTime());
					titleItem.setMonthStr((date.getMonth() + 1) + "月");
				}
				
				titleItem.setItemType(2);
				//add
				dealList.add(titleItem);
			}
		} else {
			//DealListitem
			item.setItemType(1);
			//add
			dealList.add(item);
		}
	}
	
	/**
	 * Compares in the device's local time zone, since Date breaks the milliseconds down with the
	 * default zone.
	 */
	private boolean isSameMonth(long time1, long time2){
		Date date1 = new Date(time1);
		Date date2 = new Date(time2);
		return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth();
	}
	
	private boolean isSameYear(long time1, long time2){
		Date date1 = new Date(time1);
		Date date2 = new Date(time2);
		return date1.getYear() == date2.getYear();
	}
	
	/**更新界面*/
	private void refreshViews(){
		
        btn_withDraw.setClickable(canWithdraw);//true可点击 ,false不可点击
        if(canWithdraw){
        	btn_withDraw.setBackgroundResource(R.drawable.btn_orange_x);
        	tv_extrades.setVisibility(View.GONE);
        } else {
        	btn_withDraw.setBackgroundResource(R.drawable.btn_gray_a);
        	if(!TextUtils.isEmpty(withdrawExtrades)){
        		tv_extrades.setText(withdrawExtrades);
        		tv_extrades.setVisibility(View.VISIBLE);
        	} else {
        		tv_extrades.setVisibility(View.GONE);
        	}
        }
        
		// The balance is shown in the DecimalFormatUtil price format followed by "元".
		tv_balance.setText(DecimalFormatUtil.price_Format.format(balance) + "元");

		if (dealList != null) {
			// The adapter is created once with the same dealList instance; later refreshes pass
			// that list to updateList.
			if (mAdapter == null) {
				mAdapter = new DealListAdapter(this, dealList, mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(dealList);
			}
		}
		
	}
	/***
	 * * toast
	 * */
	private void displayToast(String msg) {
		if(msg != null)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 
	 * 停止更新，并刷新时间 */
	private void onLoad() {
		// Reopens onResume to reload, so coming back from the withdraw or password screens fetches
		// fresh data.
		isDoResume = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(),
				"MM/dd HH:mm:ss"));
		Helper.hideProgress(progressDialog, this);
	}

	private BroadcastReceiver broadcastReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.cyvonia.kzwlg.driverclient.setpwdsuccess".equals(action)){
				// Lets the next withdraw tap open the bank card list instead of the set-password
				// prompt.
				isWalletpwd_unset = false;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isDoResume){
			isDoResume = true;
			initData();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Pull-to-refresh restarts from the first page, so the handler clears dealList when
			// the reply arrives.
			startIndex = 0;
			requestData();
		}

		@Override
		public void onLoadMore() {
			// Continues from the offset left by the previous reply.
			requestData();
		}

	}
	
	private class GoLoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			// dialog is shared by the device-error and withdraw prompts, so this dismisses
			// whichever one was created last.
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
			}
			Intent intent = new Intent(DealListActivity.this, LoginValidatePhoneActivity.class);
			startActivity(intent);
		}
	}
	
	private class FinishClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * 返回
	 * */
	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * 提现
	 * */
	private class BtnWithdrawOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Withdrawing needs a balance of at least 0.1, and a wallet password is set before the
			// bank card list opens.
			if(balance >= 0.1){
				if(isWalletpwd_unset){
					dialog = new WhiteTitleDialog(DealListActivity.this, true);
					dialog.setMessage("设置钱包密码才能提现,是否前往设置钱包密码?");
					dialog.setContentPadding(10, 0, 10, 0);
					dialog.setConfirmListener(new GoValidatePhoneClickListener());
					dialog.setCancelListener(new FinishClickListener());
					dialog.setConfirmBtnText("是");
					dialog.setCancelBtnText("否");
					dialog.showDialog();
				} else {
					Intent intent = new Intent();
					intent.setClass(DealListActivity.this, BankCardListActivity.class);
					intent.putExtra("balance", balance);
					// onActivityResult does not act on this request code; the data is reloaded by
					// onResume instead.
					startActivityForResult(intent, START4_WITHDRAW);
				}
			} else {
				displayToast("金额不足，无法提现");
			}
		}
	}
	
	/**
	 * Confirm action of the set-password prompt: closes the dialog and opens
	 * ValidatePhoneActivity.
	 */
	private class GoValidatePhoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
			}
			Intent intent4Pwd = new Intent();
			intent4Pwd.setClass(DealListActivity.this, ValidatePhoneActivity.class);
			startActivity(intent4Pwd);
		}
	}
}
