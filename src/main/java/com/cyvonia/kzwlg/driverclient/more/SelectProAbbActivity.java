/*
 * Shows the province list held by the application in a ListView and returns the entry the user
 * picks. The adapter is given forResulthandler. A message whose obj is a province code is matched
 * against that same list. The matching ProvinceData goes back to the caller under
 * INTENT_DATA_PROVINCE with RESULT_OK, and then the screen closes.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;

import java.util.List;

public class SelectProAbbActivity extends Activity{

	public static final int LIST_TYPE_PROVINCE = 1;//省份简写类型
	public static final String INTENT_DATA_PROVINCE = "province_data";//省份数据
	public static final String INTENT_SNAME = "intent_sname";
	public static final String INTENT_SCODE = "intent_scode";
	public static final String INTENT_CARNUM_WITH_SNAME = "intent_carNum_with_sname";
	
	public static final int FORRESULT_CAR_NUM = 0x01;
	
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	
	private ListView listView;
	
	//数据源
	private List<ProvinceData> provinceList;
	private ProvinceData provinceData;
	//适配器
	private ProAbbListAdapter adapter;
	
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proabb);
		app = (SJYZApp)SelectProAbbActivity.this.getApplication();
		layoutProportion = app.getProportion();
		// This is the list object the application holds, and the handler searches it, so it must
		// be non-null before this screen opens.
		provinceList = app.getProvinceList();
		initUI();
	}

	private void initUI() {
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		listView = (ListView)findViewById(R.id.listview);
		img_titleback = (ImageView)findViewById(R.id.img_titleback);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		// The handler is a field initializer, so it already exists when initUI passes it to the
		// adapter.
		adapter = new ProAbbListAdapter(this, provinceList, forResulthandler);
		listView.setAdapter(adapter);
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Bound to the looper of the thread that constructs the activity. Field initializers run on
	 * that thread, which here is the main thread.
	 */
	private Handler forResulthandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// obj must be a String code. A null or any other type fails here or at equals.
			String code = (String) msg.obj;
			// The loop has no break. With duplicate codes, each match replaces the result and the
			// last one is returned. With no match, nothing happens and the screen stays open.
			for (int i = 0; i < provinceList.size(); i++) {
				if (code.equals(provinceList.get(i).getCode())) {
					provinceData = provinceList.get(i);
					Intent intent = new Intent();
					intent.putExtra(SelectProAbbActivity.INTENT_DATA_PROVINCE,
							provinceData);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			// Returning true marks the message as handled.
			return true;
		}
	});
}
