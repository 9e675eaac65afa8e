/*
 * Shows a list of car types for the user to pick, and hands the picked name and code back to the
 * calling activity as its result. The list is held in two static fields shared by every instance
 * of this activity, so once filled it is shown at once with no request. Otherwise the JSON list
 * saved in shared preferences is shown, and an incremental update is requested using the saved
 * version number. The server's reply carries a new version, changed entries and deleted record
 * ids. These are merged into the saved list, written back to preferences and shown.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.CarTypeBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCarTypeListActivity extends Activity {
	private ImageView img_titleBack;
	private ListView listView;
	private MyAdapter adapter;
	private SJYZApp app;
	private SharedPrefsUtils sharedPrefs;
	private RequestURL requestUrl;
	/**
	 * Maps each car type code to its display name. It is rebuilt only in initCartype and read by
	 * the adapter when each row is bound.
	 */
	private static HashMap<String, String> maplist;
	/**
	 * Codes in display order, the same codes as the keys of maplist.
	 */
	private static List<String> codeList;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartype_list);
		app = (SJYZApp) getApplication();
		requestUrl = new RequestURL(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		img_titleBack = (ImageView) findViewById(R.id.img_titleback);
		img_titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseCarTypeListActivity.this.finish();
			}
		});
		sharedPrefs = new SharedPrefsUtils(this);
		// A list already built by an earlier instance is shown as is, and no update request is
		// made.
		if (codeList != null && codeList.size() > 0) {
			adapter = new MyAdapter(ChooseCarTypeListActivity.this, codeList);
			listView.setAdapter(adapter);
		} else {
			String cartypelistStr = sharedPrefs.getValuesByKey("cartypelist");
			// With nothing saved there is nothing to show yet. The dialog stays up until
			// DoGetList.onPostExecute hides it.
			if (TextUtils.isEmpty(cartypelistStr)) {
				progressDialog.show();
			} else {
				ArrayList<CarTypeBean> beans = parseData(cartypelistStr);
				initCartype(beans);
			}
			String cartypeversion = sharedPrefs
					.getValuesByKey("cartypeversion");
			// A missing or non-numeric saved version stays 0, so the request then asks from
			// version 0. For example, an empty string makes parseLong throw and version stays 0.
			long version = 0L;
			try {
				version = Long.parseLong(cartypeversion);
			} catch (NumberFormatException e) {
			}
			// The request is sent even when a saved list was just shown, so that list is refreshed
			// when the reply arrives.
			doRequestCarTypeInfo(version);
		}

	}

	/**
	 * 去请求车型
	 * 
	 * @param version
	 */
	private void doRequestCarTypeInfo(long version) {
		DoGetList task = new DoGetList(this, null, null);

		// The body is {"identity": device id, "reqdata": {"version": n}}.
		JSONObject submit = new JSONObject();
		StringEntity se = null;
		try {
			submit.put("identity", app.getDeviceId_2());

			JSONObject rewData = new JSONObject();
			rewData.put("version", version);

			submit.put("reqdata", rewData);
			se = new StringEntity(submit.toString(), "UTF-8");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("CartupeListIncrement", submit.toString());

		String url = requestUrl.req("/servlets/basedata/cartype/increment");
		HttpPost request = new HttpPost(url);
		request.setEntity(se);
		task.execute(new HttpJson(request));
	}

	/**
	 * 初始化车型列表
	 * 
	 * @param beans
	 */
	private void initCartype(ArrayList<CarTypeBean> beans) {
		// Both caches are replaced, not appended to. If a code repeats, the map keeps the last
		// name while codeList keeps every copy, so each of those rows shows the last name.
		maplist = new HashMap<String, String>();
		codeList = new ArrayList<String>();
		for (int i = 0; i < beans.size(); i++) {
			String code = beans.get(i).getCode();
			String name = beans.get(i).getName();
			maplist.put(code, name);
			codeList.add(code);
		}
		adapter = new MyAdapter(ChooseCarTypeListActivity.this, codeList);
		listView.setAdapter(adapter);
	}

	/**
	 * Merges the server's changes into the list saved in preferences. First it removes entries
	 * whose recid is in dlist, then it updates or appends entries from ulist. Example: saved [A
	 * r1, B r2], dlist [r1], ulist [B' r2, C r3] gives [B' r2, C r3].
	 */
	private ArrayList<CarTypeBean> getCartypeList(List<CarTypeBean> ulist,
			List<CarTypeBean> dlist) {
		String cartypeliststr = sharedPrefs.getValuesByKey("cartypelist");
		ArrayList<CarTypeBean> shareli = parseData(cartypeliststr);
		// The delete pass is skipped when either list is empty.
		if (shareli.size() > 0 && dlist.size() > 0) {// 删除
			for (int i = 0; i < dlist.size(); i++) {
				for (int j = 0; j < shareli.size(); j++) {
					if (dlist.get(i).getRecid()
							.equals(shareli.get(j).getRecid())) {
						shareli.remove(j);
						// Only the first saved entry with a matching recid is removed for each
						// deleted id. Leaving the inner loop at once also keeps j from running
						// past the shrunken list.
						break;
					}
				}
			}
		}

		// An entry with a known recid has its name and code overwritten in place and keeps its
		// position. An unknown recid is appended at the end.
		for (int i = 0; i < ulist.size(); i++) {
			boolean isexists = false;
			for (int j = 0; j < shareli.size(); j++) {
				if (ulist.get(i).getRecid().equals(shareli.get(j).getRecid())) {
					shareli.get(j).setName(ulist.get(i).getName());
					shareli.get(j).setCode(ulist.get(i).getCode());
					isexists = true;
					break;
				}
			}
			if (!isexists) {
				shareli.add(ulist.get(i));
			}
		}
		return shareli;

	}

	private void saveCarType(long version, List<CarTypeBean> beans) {
		// The version is saved every time. The list is written only when it is non-empty, so an
		// empty merge result leaves the previous saved list in preferences.
		sharedPrefs.saveValues("cartypeversion", String.valueOf(version));
		if (beans.size() > 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < beans.size(); i++) {
				// Each entry uses the same code, name and recid keys that parseData reads back.
				JSONObject object = new JSONObject();
				try {
					object.put("code", beans.get(i).getCode());
					object.put("name", beans.get(i).getName());
					object.put("recid", beans.get(i).getRecid());
					array.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sharedPrefs.saveValues("cartypelist", array.toString());
		}
	}

	/**
	 * Binds one row per code. The name is looked up in the static maplist when the row is drawn,
	 * not when the adapter is built.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<String> adaptercode_list;

		public MyAdapter(Context context, List<String> code_list) {
			this.adaptercode_list = code_list;
		}

		@Override
		public int getCount() {
			return adaptercode_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the code at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			return getProvinceView(position, converView, parent);
		}

		private View getProvinceView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final String code = adaptercode_list.get(position);
			// The name is null if the code has no entry in maplist.
			final String name = maplist.get(code);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ChooseCarTypeListActivity.this,
						R.layout.district_province_item, null);
				holder.rlt_bg = (RelativeLayout) convertView
						.findViewById(R.id.rlt_bg);
				holder.tv_distric = (TextView) convertView
						.findViewById(R.id.tv_distric);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.titleLetters);
				holder.diverlayout = (LinearLayout) convertView
						.findViewById(R.id.diverlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_distric.setText(name);
			// The title letters view is always hidden here. The divider is hidden only above the
			// first row.
			holder.tv_title.setVisibility(View.GONE);
			if (position == 0) {
				holder.diverlayout.setVisibility(View.GONE);
			} else {
				holder.diverlayout.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every bind, so a recycled row returns the code and name
			// of its current position.
			holder.rlt_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("cartype", name);
					intent.putExtra("code", code);
					// -1 is Activity.RESULT_OK. The caller reads the extras "cartype" (the name)
					// and "code".
					ChooseCarTypeListActivity.this.setResult(-1, intent);
					finish();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout rlt_bg;
			public TextView tv_title;
			public TextView tv_distric;
			public LinearLayout diverlayout;
		}
	}

	private class DoGetList extends BaseAsyncTask {

		public DoGetList(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
			super(context, handler, asyncTaskMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The progress dialog is hidden whatever the outcome, including when the task was
			// cancelled.
			Helper.hideProgress(progressDialog, ChooseCarTypeListActivity.this);
			if (!isCancelled()) {
				boolean check = Helper.check(result);
				if (check) {
					try {
						JSONObject jo = result.getJSONObject("respdata");
						// optLong yields 0 when the reply has no version.
						long version = jo.optLong("version");
						JSONArray uarry = jo.optJSONArray("ulist");
						ArrayList<CarTypeBean> ulist = new ArrayList<CarTypeBean>();
						// A missing ulist or dlist is treated as empty, so the saved list passes
						// through the merge unchanged.
						if (uarry != null) {
							ulist = parseData(uarry.toString());
						}
						JSONArray darry = jo.optJSONArray("dlist");
						ArrayList<CarTypeBean> dlist = new ArrayList<CarTypeBean>();
						if (darry != null) {
							dlist = parseDeleteData(darry.toString());
						}
						ArrayList<CarTypeBean> typeList = getCartypeList(ulist,
								dlist);
						// The merged list is saved before it is shown, so the next cold start
						// reads the same list and version.
						saveCarType(version, typeList);
						initCartype(typeList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String str = Helper.getErrReason(result);
					T.showShort(ChooseCarTypeListActivity.this, str);

				}
			}
		}

	}

	/**
	 * Parses a JSON array of objects with code, name and recid. Missing fields become empty
	 * strings. Text that is not a JSON array, such as an empty preference value, yields an empty
	 * list.
	 */
	private ArrayList<CarTypeBean> parseData(String string) {
		ArrayList<CarTypeBean> li = new ArrayList<CarTypeBean>();
		try {
			JSONArray array = new JSONArray(string);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				CarTypeBean bean = new CarTypeBean();
				bean.setCode(object.optString("code"));
				bean.setName(object.optString("name"));
				bean.setRecid(object.optString("recid"));
				li.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return li;
	}

	/**
	 * Deletions arrive as a JSON array of bare recid strings, so only recid is set on each bean.
	 * If getString fails partway, the beans parsed so far are kept.
	 */
	private ArrayList<CarTypeBean> parseDeleteData(String string) {
		ArrayList<CarTypeBean> li = new ArrayList<CarTypeBean>();
		try {
			JSONArray array = new JSONArray(string);
			for (int i = 0; i < array.length(); i++) {
				CarTypeBean bean = new CarTypeBean();
				bean.setRecid(array.getString(i));
				li.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return li;
	}
}
