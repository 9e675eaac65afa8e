/*
 * Shows a pageable list of waybills that the title popup switches between all waybills and
 * completed ones (isTraded). requestData starts a GetDebtsWaybillListTask that is given mHandler;
 * a HDMSG_REFRESH_LIST_DATA result reaches updataView, which replaces the rows (startIndex 0) or
 * appends a page, then onFinishLoad closes the progress dialog and list spinners. runRequest is
 * set by each request and cleared only by onFinishLoad, so pull-to-refresh and load-more are
 * ignored while a request is in flight.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.adapter.DebtsWaybillAdapter;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetDebtsWaybillListTask;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.ui.widget.XListView.IXListViewListener;

import java.util.ArrayList;

/**
 * 运单列表，可在全部与已完成之间切换
 */
public class DebtsWaybillActivity extends Activity {	
	//返回
	private View img_titleback;
	private RelativeLayout titleLayout;//标题栏		
	private TextView tv_title;
	private RelativeLayout rl_title_center;
	private ImageView img_arrow;
	private LinearLayout llyt_oprate;	
	
	private XListView lv_debts;
	
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private DebtsWaybillAdapter debtsWaybillAdapter;
	
	private PopupWindow popupWindow;
	private RelativeLayout rl_state_all,rl_state_complete;
	private LayoutInflater inflater;
	
	private ProgressDialog progressDlg;
	
	//状态 
	public static int mode = 0;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SELECT = 1;
	
	/**
	 * Rows shown; after a first-page result this is the very list object carried by the message,
	 * and later pages are appended into it in place.
	 */
	private ArrayList<WaybillInfo> waybillList ;
	/**
	 * Offset of the latest request; 0 makes updataView replace the rows, any other value makes it
	 * append and scroll there.
	 */
	protected int startIndex = 0;
	/**
	 * Starts as the device clock and is replaced by the "time" value of each result; it labels the
	 * refresh time and reaches the adapter only when the adapter is first built.
	 */
	protected long serverTime = System.currentTimeMillis();
	
	protected boolean runRequest = false;
	
	/**
	 * False lists all waybills, true only completed ones; sent with every request.
	 */
	private boolean isTraded = false;
	
	public static final int HDMSG_REFRESH_SELECTED = 100;
	public static final int HDMSG_REFRESH_LIST_DATA = 101;
	
	private Handler mHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch(msg.what){
			case HDMSG_REFRESH_SELECTED:
				break;
			case HDMSG_REFRESH_LIST_DATA:{
				Bundle bundle = msg.getData();
				// A missing "time" falls back to the device clock, and a missing "hasmore" to
				// false, which turns load-more off.
				serverTime = bundle.getLong("time",System.currentTimeMillis());
				ArrayList<WaybillInfo> tempWaybillList = (ArrayList<WaybillInfo>)msg.obj;
				boolean hasMoreListData = bundle.getBoolean("hasmore",false);
				updataView(tempWaybillList, hasMoreListData);
				break;
			}
			// Ends loading without new rows, closing the dialog and spinners.
			case 111:
				onFinishLoad();
				break;
			// A null obj shows nothing.
			case 13715:
				if(msg.obj==null) break;
				T.showShort(DebtsWaybillActivity.this, msg.obj.toString());
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debts_waybill);
		
		// The proportion object must be ready before initView and initPopWindow, which size the
		// title bar and popup from it.
		app = (SJYZApp)getApplication();
		layoutProportion = app.getProportion();
		inflater = LayoutInflater.from(this);
		
		initView();
		initPopWindow();
		
		requestData(0, isTraded);
	}
	
	private void requestData(int offset, boolean isTraded) {
		runRequest = true;
		// Recorded before the task starts so updataView can tell a first page from an appended
		// one.
		startIndex = offset;
		progressDlg = Helper.showProgress(this, progressDlg, "获取信息中，请稍候...", true);
		
		new GetDebtsWaybillListTask(this, mHandler, null).exe(offset, isTraded);
	}

	private void initView() {	
		
		img_titleback=(ImageView)findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
	
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_title_center = (RelativeLayout) findViewById(R.id.rl_title_center);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);		
		llyt_oprate = (LinearLayout) findViewById(R.id.llyt_oprate);		
		
		lv_debts = (XListView) findViewById(R.id.lv_debts);	
		
		img_titleback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl_title_center.setOnClickListener(new TitleSwitchOnClick());
		
		lv_debts.setDividerHeight(0);
		lv_debts.setXListViewListener(new ListViewListener());
		
	}
	
	private void initPopWindow(){
		//加载外层布局		
		View popView  = inflater.inflate(R.layout.debts_waybill_title_popup_bg, null);
		//创建popWindow
		popupWindow = new PopupWindow(popView, layoutProportion.debtsWaybillPopupBgW, LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it on older Android versions; color 0 keeps it invisible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		rl_state_all = (RelativeLayout) popView.findViewById(R.id.rl_all);
		rl_state_complete = (RelativeLayout) popView.findViewById(R.id.rl_complete);
		
		// Both items share one listener class, which tells them apart by view id.
		rl_state_all.setOnClickListener(new PopItemOnClick());
		rl_state_complete.setOnClickListener(new PopItemOnClick());
	}
	
	/**
	 * 显示popWindow
	 * @param parent
	 * @param x
	 * @param y
	 */
	public void showPop(final View parent,int x,int y){		
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y );
		// Focus and outside-touch are set after showing, so update() is needed to apply them to
		// the visible popup.
		popupWindow.setFocusable(true);		
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
		popupWindow.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss() {
				// Restores the down arrow however the popup closes, undoing the up arrow set when
				// it opened.
				img_arrow.setImageResource(R.drawable.top_arrow_x);
			}
		});
	}
	
	/**
	 * 隐藏popWindow
	 */
	public void hidePop(){
		if(popupWindow!=null) popupWindow.dismiss();		
	}
	
	/**
	 * 根据获取的数据更新View并赋以相应的值
	 */
	private void updataView(ArrayList<WaybillInfo> list, boolean hasMore) {		
		// Load-more stays enabled only while the server reports more data.
		this.lv_debts.setPullLoadEnable(hasMore);
		
		// Example: a first page of 20 rows arrives with startIndex 0 and becomes the list;
		// load-more then asks for offset 20, the next rows are appended, and setSelection(20)
		// scrolls to the first new row because setAdapter resets the scroll position.
		if(startIndex==0){
			waybillList = list;
			if(debtsWaybillAdapter==null){
				debtsWaybillAdapter = new DebtsWaybillAdapter(this, mHandler,waybillList, serverTime);
			}else{
				debtsWaybillAdapter.updateList(waybillList);
			}
			
			lv_debts.setAdapter(debtsWaybillAdapter);
		}else{
			waybillList.addAll(list);
			if(debtsWaybillAdapter==null){
				debtsWaybillAdapter = new DebtsWaybillAdapter(this, mHandler, waybillList, serverTime);
			}else{
				debtsWaybillAdapter.updateList(waybillList);
			}
			
			lv_debts.setAdapter(debtsWaybillAdapter);
			lv_debts.setSelection(startIndex);
		}
		
		onFinishLoad();
	}
	
	protected void onFinishLoad() {
		Helper.hideProgress(progressDlg, this);
		lv_debts.stopRefresh();
		lv_debts.stopLoadMore();
		lv_debts.setRefreshTime(Helper.formatTimeMMddHHmm(serverTime));
		// Clearing the flag last reopens refresh and load-more.
		runRequest = false;
	}
	
	private class TitleSwitchOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			int[] location = new int[2];			
			v.getLocationOnScreen(location);
			
			// Centers the popup horizontally: with layoutW 720 and popup width 400, x is
			// (720-400)/2 = 160.
			int x = (layoutProportion.layoutW - layoutProportion.debtsWaybillPopupBgW)/2;
			// The clicked view's screen top plus the title height places the popup just below the
			// title bar.
			int y = location[1] ; 
			y += layoutProportion.titleH;			
			showPop(v, x ,y );			
			
			img_arrow.setImageResource(R.drawable.top_arrowd_up_n);
		}
		
	}

	private class PopItemOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The title text is set on every pick, but the rows are cleared and refetched from
			// offset 0 only when the mode changes; picking the current mode just closes the popup.
			if(v.getId()==R.id.rl_complete){
				tv_title.setText("已完成");
				if(!isTraded){
					rl_state_complete.setBackgroundResource(R.drawable.item_bg_orange_a);
					rl_state_all.setBackgroundResource(R.drawable.item_bg_orange_x);
					
					isTraded = true;
					
					if(waybillList!=null){
						// Emptying the shown rows first keeps the previous mode's waybills off
						// screen while the new request runs.
						waybillList.clear();
						if(debtsWaybillAdapter!=null) debtsWaybillAdapter.notifyDataSetChanged();
					}
					requestData(0, isTraded);
				}
				
			}else{							
				tv_title.setText("全部");
				if(isTraded){
					rl_state_complete.setBackgroundResource(R.drawable.item_bg_orange_x);
					rl_state_all.setBackgroundResource(R.drawable.item_bg_orange_a);

					isTraded = false;
					
					if(waybillList!=null){
						waybillList.clear();
						if(debtsWaybillAdapter!=null) debtsWaybillAdapter.notifyDataSetChanged();
					}
					
					requestData(0, isTraded);
				}

			}
			hidePop();
		}
		
	}

	protected class ListViewListener implements IXListViewListener{

		@Override
		public void onRefresh() {
			// Ignored while a request runs, so one pull cannot start a second fetch.
			if(!runRequest){
				requestData(0, isTraded);
			}
			
		}

		@Override
		public void onLoadMore() {
			if(!runRequest){

				runRequest = true;
				// The next page starts at the number of rows already shown.
				startIndex = waybillList.size();
				requestData(startIndex, isTraded);
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}

	
	private final int FORRESULT_PAY   = 101;
	
}
