/*
 * Runs a two-step region picker on a single ListView. The province list comes in as a serializable
 * ArrayList in the intent extra "data". Tapping a province posts SELECT_PROVINCE to mHandler,
 * which swaps in the city adapter for that province. Tapping a city posts SELECT_CITY, which
 * returns the city in the result extra "data" with RESULT_OK and finishes. Which adapter is
 * attached at the moment is the only record of the current level, and the title back button and
 * the hardware back key both use it to step back to provinces before they close the screen.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryCity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryProvince;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.util.ArrayList;

public class SelectXzqhActivity extends Activity {
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	private TextView tv_title;
	private ListView listView;

	private LayoutProportion layoutProportion;
	private SJYZApp app;

	// ListView 的Adapter
	private SelectXzqhProvinceAdapter provinceAdapter;
	private SelectXzqhCityAdapter cityAdapter;

	// 接收intent 的数据
	private ArrayList<IllegalQueryProvince> xzqhList;

	/**
	 * Message "what" codes sent by the two adapters; they must differ from each other and from
	 * 13715, which this handler also switches on.
	 */
	public static final int SELECT_PROVINCE = 1;
	public static final int SELECT_CITY = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegalquery_select_xzqh);

		app = ((SJYZApp) this.getApplication());
		layoutProportion = app.getProportion();

		xzqhList = (ArrayList<IllegalQueryProvince>) getIntent().getSerializableExtra("data");

		if (xzqhList == null) {
			// 数据为空时暂不处理
		}

		initView();

	}

	private void initView() {
		img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) this.findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("选择地区");

		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listView is assigned further down in initView, but this listener only runs on a
				// later click, by which time it is set.
				if (listView.getAdapter() != null && listView.getAdapter() instanceof SelectXzqhCityAdapter) {
					// 当前是在城市列表， 跳回到省份列表
					if (provinceAdapter == null) {
						provinceAdapter = new SelectXzqhProvinceAdapter(SelectXzqhActivity.this, xzqhList, mHandler);
					}
					listView.setAdapter(provinceAdapter);
				} else {
					// 当前在省份列表，当前界面finish
					SelectXzqhActivity.this.finish();
				}
			}
		});

		listView = (ListView) this.findViewById(R.id.listview);
		// 初始化adapter： 默认加载省份列表
		if (provinceAdapter == null) {
			provinceAdapter = new SelectXzqhProvinceAdapter(this, xzqhList, mHandler);
		}
		listView.setAdapter(provinceAdapter);

	}

	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 13715: // 显示错误提示
				Object obj2 = msg.obj;
				if (obj2 != null) {
					displayToast(obj2.toString());
				}
				break;
			// msg.obj is the IllegalQueryProvince bound to the tapped row. One city adapter is
			// reused after the first tap, and updateList just swaps in the new province's cities.
			case SELECT_PROVINCE: // 省listview 的item click
				IllegalQueryProvince p = (IllegalQueryProvince) msg.obj;
				if (cityAdapter == null) {
					cityAdapter = new SelectXzqhCityAdapter(SelectXzqhActivity.this, p.getCitys(), mHandler);
				} else {
					cityAdapter.updateList(p.getCitys());
				}
				listView.setAdapter(cityAdapter);
				break;
			case SELECT_CITY: // 市 listview 的item click
				// The city goes into the result intent as an extra, so IllegalQueryCity must be
				// Serializable or Parcelable for putExtra to accept it.
				IllegalQueryCity c = (IllegalQueryCity) msg.obj;
				if (c != null) {
					Intent intent = new Intent();
					intent.putExtra("data", c);

					setResult(RESULT_OK, intent);
					SelectXzqhActivity.this.finish();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void displayToast(String msg) {
		if (this != null && !TextUtils.isEmpty(msg)) {
			T.showShort(this, msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the title back button: from the city list it returns to provinces and consumes
		// the key; from the province list it finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listView.getAdapter() != null && listView.getAdapter() instanceof SelectXzqhCityAdapter) {
				// 当前是在城市列表， 跳回到省份列表
				if (provinceAdapter == null) {
					provinceAdapter = new SelectXzqhProvinceAdapter(SelectXzqhActivity.this, xzqhList, mHandler);
				}
				listView.setAdapter(provinceAdapter);
			} else {
				// 当前在省份列表，当前界面finish
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
