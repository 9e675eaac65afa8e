/*
 * Lets the user pick a vehicle length, either by tapping one of a fixed set of common lengths
 * shown in a grid or by typing a value. The choice goes back to the caller as a string extra under
 * "sizelength" with RESULT_OK. onCreate fills the length list before it builds the views, because
 * the grid adapter is built from that list. Typed text is reformatted by a watcher as it changes
 * and is checked only on submit. A tap on a grid cell returns its value at once and skips that
 * check.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.util.ArrayList;

/**
 * 车长选择
 * 
 */
public class SelectCarLengthActivity extends Activity {

	/**
	 * Filled once in initData and handed by reference to the adapter, so it must be set before
	 * initView runs.
	 */
	private ArrayList<Double> commonCarLength;//常用车长数据
	private GridView mGridView;//显示常用车长
	private EditText edt_carLength;//输入车长
	private Button btn_submit;//提交
	private RelativeLayout titleLayout;
	private LayoutProportion layoutProportion;
	private SJYZApp mApp;
	private ImageView img_titleback;
	
	private CommonCarLengthAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_car_length);
		mApp = (SJYZApp)getApplication();
		layoutProportion = mApp.getProportion();
		initData();
		initView();
	}

	/**
	 * The order added here is the order the grid shows, laid out row by row.
	 */
	private void initData() {
		commonCarLength = new ArrayList<Double>();
		commonCarLength.add(4.2);
		commonCarLength.add(5.0);
		commonCarLength.add(6.2);
		commonCarLength.add(6.8);
		commonCarLength.add(7.2);
		commonCarLength.add(7.7);
		commonCarLength.add(7.8);
		commonCarLength.add(8.2);
		commonCarLength.add(8.7);
		commonCarLength.add(9.6);
		commonCarLength.add(12.5);
		commonCarLength.add(13.0);
		commonCarLength.add(16.0);
		commonCarLength.add(17.5);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		edt_carLength = (EditText) findViewById(R.id.edt_carlength);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		adapter = new CommonCarLengthAdapter(this, commonCarLength);
		mGridView.setAdapter(adapter);
		//车长输入内容小数位限制
		edt_carLength.addTextChangedListener(new EdtTextWatcher());
		//返回
		img_titleback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//确定
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String carLength = edt_carLength.getText().toString();
				//非空
				if(carLength == null || "".equals(carLength)) {
					T.showShort(SelectCarLengthActivity.this, "\u8bf7\u8f93\u5165\u8f66\u8f86\u957f\u5ea6");
				}else {
					double carLengthNum = 0.0;
					try{
						// Accepts anything Double.parseDouble takes, so "7.5" gives 7.5. Text that
						// is not a number, such as ".", throws and lands in the catch, which shows
						// the error message and leaves the screen open.
						carLengthNum = Double.parseDouble(carLength);
					}catch(NumberFormatException e) {
						e.printStackTrace();
						T.showShort(SelectCarLengthActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u8f66\u957f");
						return;
					}
					//只接受高于2米的车长
					if(carLengthNum > 2) {
						Helper.hideKeyboard(SelectCarLengthActivity.this, edt_carLength);
						Intent intent = new Intent();
						// Returns the field's text as it stands, not the parsed number, so "7.50"
						// goes back as "7.50".
						intent.putExtra("sizelength", carLength);
						setResult(RESULT_OK, intent);
						finish();
					}else {
						T.showShort(SelectCarLengthActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u8f66\u957f");
					}
				}
			}
		});
		
		// The title bar height comes from the app-wide LayoutProportion and replaces whatever
		// height the layout file gives.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
	}
	
	//输入车长小数位限制
	private class EdtTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The setText below fires this watcher again with the formatted text. That second pass
			// stops only if formatDecimalNum gives back its input unchanged, so the equals check
			// is what ends the loop.
			String inputStr = s.toString();
			if(!TextUtils.isEmpty(inputStr)) {
				String str = Helper.formatDecimalNum(inputStr);
				if(!inputStr.equals(str)) {
					edt_carLength.setText(str);
					edt_carLength.setSelection(str.length());//将光标移到最后一位
				}
			}
		}
		
	}
	
	//适配器
	@SuppressWarnings("deprecation")
	private class CommonCarLengthAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<Double> data_list;
		
		public CommonCarLengthAdapter(Context context, ArrayList<Double> data_list) {
			inflater = LayoutInflater.from(context);
			this.data_list = data_list;
		}
		
		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the length. The click handling in getView reads data_list
			// directly and does not call this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates the cell and builds its holder only when there is no view to reuse. A
			// recycled cell reuses the holder stored as its tag.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.carlength_item, parent, false);
				vh = new ViewHolder();
				vh.grid_item = (RelativeLayout) convertView.findViewById(R.id.grid_item);
				vh.grid_item.setBackgroundResource(R.drawable.btn_white_x);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.grid_item.setGravity(Gravity.CENTER);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the listener below returns this cell's value. The listener is
			// set on every call because a recycled cell may now show a different position.
			final double data = data_list.get(position);
			vh.tv_name.setText(Helper.formatDouble(data_list.get(position)) + "\u7c73");
			vh.grid_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// String.valueOf gives Java's form of the double, so 5.0 returns "5.0" and
					// 12.5 returns "12.5". This may differ from the label text built by
					// Helper.formatDouble.
					intent.putExtra("sizelength", String.valueOf(data));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Holds the two views of one grid cell so that getView can skip findViewById on recycled
	 * cells.
	 */
	private class ViewHolder{
		RelativeLayout grid_item;
		TextView tv_name;
	}
}
