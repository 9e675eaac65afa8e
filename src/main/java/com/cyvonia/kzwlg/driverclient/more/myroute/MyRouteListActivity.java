/*
 * Shows the user's subscribed routes together with a switch for the istts setting. onCreate sets
 * up the views, then GetMyRouteTask fetches the list. Its reply, what 0, carries the list and
 * istts in a Bundle. mHandler also handles REFRESH_AFTER_DELETE with a recid, and SET_TTS_SUCCESS
 * or SET_TTS_FAIL from SetTtsTask. New routes come back from AddRouteActivity and are put at the
 * top of the local list without a new fetch. doSetTtsTask keeps the code's own switch updates from
 * sending a request.
 */
package com.cyvonia.kzwlg.driverclient.more.myroute;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.myroute.adapter.MyRouteAdapter;
import com.cyvonia.kzwlg.driverclient.more.myroute.task.GetMyRouteTask;
import com.cyvonia.kzwlg.driverclient.more.myroute.task.SetTtsTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyRouteListActivity extends Activity{
	
	/**
	 * These are kept apart from 0, which mHandler treats as the list reply. 101 also appears as
	 * AddRouteActivity.ADD_SUCCESS, but the two activities use separate handlers.
	 */
	public static final int REFRESH_AFTER_DELETE = 101;
	public static final int SET_TTS_SUCCESS = 102;
	public static final int SET_TTS_FAIL = 103;
	public static final int FORRESULT_ADD_ROUTE = 1001;
	
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	
	private RelativeLayout rl_title;
	private SlipButton slipButton;
	private ListView lv_myroute;
	private MyRouteAdapter adapter;
	/**
	 * Each entry uses the keys "recid", "place1" and "place2". A fetched non-empty list replaces
	 * this one as a whole.
	 */
	private ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
	private RelativeLayout rl_addroute;
	private ImageView titleBack;
	private TextView tv_no_data;
	
	/**
	 * Last state confirmed by the server. The switch is reset to it on load and on SET_TTS_FAIL.
	 */
	private Boolean istts = true;
	private ProgressDialog progressdlg;
	private Boolean doSetTtsTask = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myroute);
		app = (SJYZApp)getApplication();
		layoutProportion = app.getProportion();	
		initView();
		requstRouteList();
	}
	
	public void initView(){
		rl_title = (RelativeLayout)findViewById(R.id.titleLayout);
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		slipButton = (SlipButton)findViewById(R.id.slipButton);
		lv_myroute = (ListView)findViewById(R.id.rl_myroute);
		tv_no_data = (TextView)findViewById(R.id.tv_no_route);
		rl_addroute = (RelativeLayout)findViewById(R.id.rl_add_route);
		titleBack = (ImageView)findViewById(R.id.img_titleback);
		slipButton.setOnChangedListener(new SwitchOnClick());
		// Sets the switch to the default true before the list arrives, without sending a request.
		openSlipButtonNoTask();
		rl_addroute.setOnClickListener(new AddRouteOnClick());
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	public class SwitchOnClick implements SlipButton.OnChangedListener{
		@Override
		public void OnChanged(boolean CheckState) {
			// Both branches send the new state. A failed request sets the switch back through
			// SET_TTS_FAIL.
			if(doSetTtsTask){
				if(CheckState){
					new SetTtsTask(MyRouteListActivity.this,mHandler,null).doRequest(CheckState);
				}else{
					new SetTtsTask(MyRouteListActivity.this,mHandler,null).doRequest(CheckState);
				}
			}
		}	
	}
	public class AddRouteOnClick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			Intent it = new Intent(MyRouteListActivity.this,AddRouteActivity.class);
			startActivityForResult(it, FORRESULT_ADD_ROUTE);
		}
	}
	
	public class RouteListItemOnClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Both places must be present for the long message. The row's swipe is then closed.
			if(position>=0&&position<dataList.size()){
				String city1 = dataList.get(position).get("place1");
				String city2 = dataList.get(position).get("place2");
				if(!TextUtils.isEmpty(city1)&&!TextUtils.isEmpty(city2)){
					T.showLong(MyRouteListActivity.this,city1+" ↔ "+city2);
					if(adapter!=null)adapter.closeItem(position);
				}
			}
		}
	}


	public void requstRouteList(){
		// The existing dialog is passed in so Helper.showProgress can work with it, not only a new
		// one.
		progressdlg = Helper.showProgress(MyRouteListActivity.this,progressdlg, "获取数据中，请稍候...",true);
		new GetMyRouteTask(MyRouteListActivity.this,mHandler,null).doQuery();
	}
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Helper.hideProgress(progressdlg,MyRouteListActivity.this);
				Bundle bundle = msg.getData();
				@SuppressWarnings("unchecked")
				ArrayList<Map<String,String>> tempList = (ArrayList<Map<String,String>>)bundle.getSerializable("list");
				istts = bundle.getBoolean("istts");
				openSlipButtonNoTask();
				// A null or empty list only shows the empty view. dataList and the adapter are
				// left as they were.
				if(tempList!=null&&tempList.size()>0){
					dataList = tempList;
					refreshListData();
				}else{
					setNoDataLayoutVisible(true);
				}
				break;
			case REFRESH_AFTER_DELETE:
				String recid = (String)msg.obj;
				deleteItem(recid);
				
				break;
			case SET_TTS_SUCCESS:
				// On success the switch's current position, which the user chose, becomes the
				// confirmed istts.
				istts = slipButton.getStatus();
				if(slipButton.getStatus()){
					T.showShort(MyRouteListActivity.this, "已开启听单");
				}else{
					T.showShort(MyRouteListActivity.this, "已关闭听单");
				}
				break;
			case SET_TTS_FAIL:
				T.showShort(MyRouteListActivity.this, (String)msg.obj);
				// Sets the switch back to the last confirmed state without firing another request.
				openSlipButtonNoTask();
				break;
			default:
				// Unknown replies, such as a failed list fetch, clear the progress dialog and show
				// msg.obj if it is present.
				Helper.hideProgress(progressdlg,MyRouteListActivity.this);
				if(msg.obj!=null){
					T.showShort(MyRouteListActivity.this, (String)msg.obj);
				}
				break;
			}
			return false;
		}
	});
	public void deleteItem(String recid){
		// Each entry whose "recid" equals the given one is removed, its swipe item at that index
		// is closed, and the list is pushed to the adapter. Reaching zero entries shows the empty
		// view.
		for(int i=0;i<dataList.size();i++){
			if(dataList.get(i).get("recid").equals(recid)){
				dataList.remove(i);
				adapter.closeItem(i);
				adapter.updateList(dataList);
				if(dataList.size()==0){
					setNoDataLayoutVisible(true);
				}
			}
		}
	}
	//因为开启听单类型请求任务，swtichOnState有可能粗发任务
	public void openSlipButtonNoTask(){
		// The flag is false only around setStatus, so an OnChanged call made during it sends no
		// request.
		doSetTtsTask = false;
		slipButton.setStatus(istts);
		doSetTtsTask = true;
	}
	/**
	 * true hides the list and shows tv_no_data; false does the opposite.
	 */
	public void setNoDataLayoutVisible(Boolean hasData){
		if(hasData){
			lv_myroute.setVisibility(View.GONE);
			tv_no_data.setVisibility(View.VISIBLE);
		}else{
			lv_myroute.setVisibility(View.VISIBLE);
			tv_no_data.setVisibility(View.GONE);
		}
	}
	public void refreshListData(){
		if(dataList.size()==0){
			setNoDataLayoutVisible(true);
		}else{
			setNoDataLayoutVisible(false);
			// The adapter is made on the first non-empty refresh. It gets mHandler and single-open
			// swipe mode; later refreshes only update its list.
			if(adapter==null){
				adapter = new MyRouteAdapter(MyRouteListActivity.this,dataList,mHandler);
				adapter.setMode(SwipeItemMangerImpl.Mode.Single);
				lv_myroute.setAdapter(adapter);
				lv_myroute.setOnItemClickListener(new RouteListItemOnClick());
			}else{				
				adapter.updateList(dataList);
			}
		}	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case FORRESULT_ADD_ROUTE:
				if(data!=null){
					// Builds an entry with the same keys as fetched entries and puts it at index
					// 0. With no data it returns before the superclass call.
					Map<String,String> addRouteMap = new HashMap<String, String>();
					addRouteMap.put("recid", data.getStringExtra("recid"));
					addRouteMap.put("place1", data.getStringExtra("place1"));
					addRouteMap.put("place2", data.getStringExtra("place2"));
					dataList.add(0,addRouteMap);
					refreshListData();
					break;
				}
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
