/*
 * Shows a bottom-anchored grid dialog for picking a vehicle type or a vehicle length, each list
 * starting with an "any" entry. showDialog fills the parallel mNames and mValues lists, either
 * from the stored "cartypelist" JSON or from a fixed table of lengths. A tap sends the chosen
 * value and label to the caller's handler, with what set to the type, and then dismisses. When no
 * stored type list is usable, GetCarTypeTask fetches the full list, saves it and its version in
 * shared preferences, and fills the open grid if it still holds only "any".
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部弹出的选择框：1 车型，2 车长。第一项为“不限”。
 * 选中后发消息给handler：车型 what 1，"cartype"为车型编码（不限为空），"data"为车型名称；
 * 车长 what 2，"carlength"为车长（不限为0），"data"为显示文字。
 * 车型取自本地保存的车型列表（"cartypelist"，与选择车型页面相同），本地没有时向服务器请求。
 */
public class BottomGridDialog extends Dialog {

	/**
	 * These values also serve as the message's what in onChoose.
	 */
	public static final int TYPE_CARTYPE = 1;
	public static final int TYPE_CARLENGTH = 2;

	// 常用车长
	private static final double[] CAR_LENGTHS = { 4.2, 5.0, 6.2, 6.8, 7.2, 7.7, 7.8, 8.2, 8.7,
			9.6, 12.5, 13.0, 16.0, 17.5 };

	private Context mContext;
	private Handler mHandler;
	private int mType;
	private TextView mTitleView;
	private GridView mGridView;
	private GridAdapter mAdapter;
	// 每项的显示文字，与mValues一一对应
	private ArrayList<String> mNames = new ArrayList<String>();
	// 车型编码(String)或车长(Double)
	private ArrayList<Object> mValues = new ArrayList<Object>();

	public BottomGridDialog(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		// requestWindowFeature must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bottomgridview);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Anchors the dialog to the bottom edge at full screen width.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		mTitleView = (TextView) findViewById(R.id.title);
		mGridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new GridAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onChoose(position);
			}
		});
		findViewById(R.id.dialog_btncancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * @param type 1 车型，2 车长
	 */
	public void showDialog(int type) {
		mType = type;
		// Both lists are rebuilt on every call so items from the previous type do not remain.
		mNames.clear();
		mValues.clear();
		if (type == TYPE_CARTYPE) {
			mTitleView.setText(R.string.widget_bottomgrid_cartype);
			mNames.add(mContext.getString(R.string.widget_bottomgrid_any));
			// An empty code stands for "any" vehicle type.
			mValues.add("");
			String cartypelist = new SharedPrefsUtils(mContext).getValuesByKey("cartypelist");
			// When the stored list is empty or unreadable, the grid shows only "any" until the
			// request fills it.
			if (!addCarTypes(cartypelist)) {
				new GetCarTypeTask(mContext).doRequest();
			}
		} else {
			mTitleView.setText(R.string.widget_bottomgrid_carlength);
			mNames.add(mContext.getString(R.string.widget_bottomgrid_any));
			// Length 0 stands for "any" length.
			mValues.add(Double.valueOf(0));
			for (int i = 0; i < CAR_LENGTHS.length; i++) {
				// The label uses Java's double formatting, so 5.0 is shown as "5.0" followed by
				// the meter suffix.
				mNames.add(CAR_LENGTHS[i] + mContext.getString(R.string.widget_bottomgrid_meter));
				mValues.add(Double.valueOf(CAR_LENGTHS[i]));
			}
		}
		mAdapter.notifyDataSetChanged();
		show();
	}

	/** 加入车型列表(JSON数组，项含code、name)，列表为空或无法解析返回false */
	private boolean addCarTypes(String cartypelist) {
		if (cartypelist == null || cartypelist.length() == 0) {
			return false;
		}
		try {
			JSONArray array = new JSONArray(cartypelist);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					mNames.add(object.optString("name"));
					mValues.add(object.optString("code"));
				}
			}
			// A parseable but empty array returns false and triggers a server fetch; elements that
			// are not objects are skipped but still counted in length().
			return array.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void onChoose(int position) {
		Message msg = new Message();
		// what is 1 for a vehicle type and 2 for a length.
		msg.what = mType;
		Bundle bundle = new Bundle();
		if (mType == TYPE_CARTYPE) {
			// The casts match what showDialog stored: String codes for types and Double for
			// lengths.
			bundle.putString("cartype", (String) mValues.get(position));
		} else {
			bundle.putDouble("carlength", (Double) mValues.get(position));
		}
		bundle.putString("data", mNames.get(position));
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// The message is sent before dismissing, and any cancel path sends nothing.
		dismiss();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView is reused and only its text is replaced.
				convertView = View.inflate(mContext, R.layout.gridview_item, null);
			}
			((TextView) convertView.findViewById(R.id.grid_item)).setText(mNames.get(position));
			return convertView;
		}
	}

	/**
	 * 本地没有车型列表时，从版本0请求全部车型，保存后显示
	 */
	private class GetCarTypeTask extends BaseAsyncTask {

		public GetCarTypeTask(Context context) {
			// There is no handler and no waiting list; results are handled entirely in
			// onPostExecute.
			super(context, null, null);
		}

		public void doRequest() {
			SJYZApp app = (SJYZApp) mContext.getApplicationContext();
			StringEntity se = null;
			try {
				JSONObject submit = new JSONObject();
				submit.put("identity", app.getDeviceId_2());
				JSONObject reqData = new JSONObject();
				reqData.put("version", 0);
				submit.put("reqdata", reqData);
				se = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The endpoint URL comes from the application's RequestURL.
			HttpPost post = new HttpPost(app.getRequestURL().req(RequestURL.Basedata.CartypeListIncrement));
			post.setEntity(se);
			execute(new HttpJson(post));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// super keeps the base class's waiting-list bookkeeping, which is a no-op here because
			// no list was passed.
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (Helper.check(result)) {
				JSONObject respdata = result.optJSONObject("respdata");
				// A missing respdata or ulist skips saving, and nothing is shown to the user.
				JSONArray ulist = respdata == null ? null : respdata.optJSONArray("ulist");
				if (ulist != null && ulist.length() > 0) {
					// 与选择车型页面保存的格式相同
					JSONArray array = new JSONArray();
					try {
						for (int i = 0; i < ulist.length(); i++) {
							JSONObject item = ulist.optJSONObject(i);
							if (item == null) {
								continue;
							}
							JSONObject object = new JSONObject();
							object.put("code", item.optString("code"));
							object.put("name", item.optString("name"));
							// recid is kept as well, so the stored entries have the same shape as
							// those written by the vehicle-type page.
							object.put("recid", item.optString("recid"));
							array.put(object);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					SharedPrefsUtils sharedPrefs = new SharedPrefsUtils(mContext);
					// optLong gives 0 when the version is missing, and that 0 is stored.
					sharedPrefs.saveValues("cartypeversion", String.valueOf(respdata.optLong("version")));
					sharedPrefs.saveValues("cartypelist", array.toString());
					// The grid is filled only if the dialog still shows vehicle types and holds
					// just "any", so a switch to lengths or an already filled list is left alone.
					if (mType == TYPE_CARTYPE && mValues.size() == 1) {
						addCarTypes(array.toString());
						mAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// A failed check shows the server's error reason as a toast.
				T.showShort(mContext, Helper.getErrReason(result));
			}
		}
	}
}
