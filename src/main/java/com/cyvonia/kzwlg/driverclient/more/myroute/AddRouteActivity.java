/*
 * Lets the user pick a start place and an end place with XzqhActivity, which is opened for a
 * result with province selection allowed, and keeps each returned CityData. When add is pressed it
 * checks the two codes and, if they pass, shows pd and runs AddRouteTask with mHandler. mHandler
 * hides pd for every reply. On ADD_SUCCESS it hands the new recid and both formatted places back
 * to the caller with RESULT_OK and closes. Both places must be picked before add gets past its
 * checks.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.more.myroute.task.AddRouteTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;

public class AddRouteActivity extends Activity{
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private ProgressDialog pd;

	private RelativeLayout titleLayout,rl_start_place,rl_end_placeLayout;
	private TextView tv_startCity,tv_endCity;
	private ImageView titleBack;
	private Button addBtn;
	public static final int FORRESULT_START_CITY = 1;
	public static final int FORRESULT_END_CITY = 2;
	
	/**
	 * Starts as a fresh CityData so the add check can call getCode() before any pick; an empty
	 * code there counts as not chosen.
	 */
	private CityData startCity = new CityData();
	private CityData endCity = new CityData();
	/**
	 * mHandler matches a reply's what against this value; any other what is treated as failure,
	 * and its msg.obj text is shown.
	 */
	public static final int ADD_SUCCESS  = 101;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_route);
		app = (SJYZApp)getApplication();
		layoutProportion = app.getProportion();	
		initView();
	}
	public void initView(){
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		rl_start_place = (RelativeLayout)findViewById(R.id.rl_place1);
		rl_end_placeLayout = (RelativeLayout)findViewById(R.id.rl_place2);
		tv_startCity = (TextView)findViewById(R.id.tv_place1);
		tv_endCity = (TextView)findViewById(R.id.tv_place2);
		titleBack = (ImageView)findViewById(R.id.img_titleback);
		addBtn = (Button)findViewById(R.id.btn_add);
		
		// The title bar height comes from the app-wide LayoutProportion rather than the layout
		// file.
		titleLayout.getLayoutParams().height=layoutProportion.titleH;
		rl_start_place.setOnClickListener(new startPlaceOnClick());
		rl_end_placeLayout.setOnClickListener(new endPlaceOnClick());
		addBtn.setOnClickListener(new addOnClick());
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	public class startPlaceOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent it = new Intent(AddRouteActivity.this,XzqhActivity.class);
			it.putExtra("canSelectProvince",true);
			// The two pickers differ only in request code, which onActivityResult uses to decide
			// whether the start or the end field is filled.
			startActivityForResult(it, FORRESULT_START_CITY);
			
		}
	}
	public class endPlaceOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent it = new Intent(AddRouteActivity.this,XzqhActivity.class);
			it.putExtra("canSelectProvince",true);
			startActivityForResult(it, FORRESULT_END_CITY);
		}
	}
	
	public class addOnClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			String startCityCode = startCity.getCode();
			String endCityCode = endCity.getCode();
			// The checks run in order: both codes must be non-empty, then not equal, then
			// Helper.isXzqhSame must be false. For example, start "A" and end "A" stops at the
			// equality message and sends no request.
			if(!TextUtils.isEmpty(startCityCode)&&!TextUtils.isEmpty(endCityCode)){
				if(startCityCode.equals(endCityCode)){
					T.showShort(AddRouteActivity.this, "出发地和目的地不能相同");
				}else{
					if(Helper.isXzqhSame(startCityCode, endCityCode)){
						T.showShort(AddRouteActivity.this, "出发地和目的地不能是包含关系");
					}else{
						// A new dialog is made for each accepted press and is hidden in mHandler
						// when the task replies.
						pd = new ProgressDialog(AddRouteActivity.this);
						pd.setMessage("正在添加订阅路线...");
						pd.show();
						 new AddRouteTask(AddRouteActivity.this,mHandler,null).doRequest(startCityCode, endCityCode);
						
					}
				}
			}else{
				T.showShort(AddRouteActivity.this, "请选择完整的路线");
			}
		}

	}
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The progress dialog is hidden first, whatever the reply, so a failure reply also
			// clears it.
			Helper.hideProgress(pd,AddRouteActivity.this);
			switch(msg.what){
			case ADD_SUCCESS:
				String recid = (String)msg.obj;
				// If either name or the recid is null, the screen stays open and nothing is shown.
				if(startCity.getName()!=null&&endCity.getName()!=null&&recid!=null){
					Intent in = new Intent(AddRouteActivity.this,MyRouteListActivity.class);
					in.putExtra("recid", recid);
					// The places sent back are formatted from the codes, not the picked names.
					in.putExtra("place1", Helper.showFormatXzqh(AddRouteActivity.this, startCity.getCode()));
					in.putExtra("place2", Helper.showFormatXzqh(AddRouteActivity.this, endCity.getCode()));
					setResult(RESULT_OK, in);
					finish();
				}
				break;
			default:
				if(msg.obj!=null)
					T.showShort(AddRouteActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker keeps the earlier selection, because only RESULT_OK replaces the
		// stored CityData.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case FORRESULT_START_CITY:
				startCity = (CityData)data.getSerializableExtra("city_data");
				tv_startCity.setText(startCity.getName());
				break;
			case FORRESULT_END_CITY:
				endCity = (CityData)data.getSerializableExtra("city_data");
				tv_endCity.setText(endCity.getName());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
