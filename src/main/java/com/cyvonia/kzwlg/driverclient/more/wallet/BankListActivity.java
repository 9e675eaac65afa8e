/*
 * Lets the user pick a bank from a list and returns the chosen BankItem under
 * AddBankCardActivity.BANK with RESULT_OK. onCreate reuses the bank list cached in the
 * application; if there is none, it shows a progress dialog and runs GetBankListTask, which
 * reports back through mHandler. Message 1 stores the list locally and in the application cache,
 * then refreshes the view; 3 hides the progress dialog; 13715 shows the error text. Each row shows
 * a logo looked up by bank recid in the application's logo map, falling back to a default icon.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBankListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择开户银行：选中的银行以"bank"返回给调用者
 */
public class BankListActivity extends Activity {

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private ListView mListView;
	/**
	 * Shared by the adapter and the click handler, and replaced wholesale when the task delivers
	 * data; the adapter therefore reads this field instead of keeping its own copy.
	 */
	private ArrayList<BankItem> bankList;
	private BankAdapter mAdapter;
	/**
	 * Maps a bank recid to a drawable id; when it is null every row gets the default logo.
	 */
	private HashMap<String, Integer> bankLogoMap;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Unlisted codes are ignored but still reported as handled by returning true.
			switch (msg.what) {
			case 3:
				Helper.hideProgress(progressDialog, BankListActivity.this);
				break;
			case 1:
				bankList = (ArrayList<BankItem>) msg.obj;
				// Caching in the application lets later openings of this screen skip the network
				// request.
				app.setBankList(bankList);
				refreshData();
				break;
			case 13715:
				// A null reason shows no toast.
				if (msg.obj != null) {
					T.showShort(BankListActivity.this, msg.obj.toString());
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		app = (SJYZApp) getApplication();
		bankLogoMap = app.getBankLogoMap();

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Position indexes bankList directly, which matches the rows because the adapter's
				// getItem reads the same list.
				intent.putExtra(AddBankCardActivity.BANK, bankList.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// 已缓存银行列表时直接显示
		bankList = app.getBankList();
		// An empty cached list is treated like no cache and triggers a fresh fetch.
		if (bankList == null || bankList.size() == 0) {
			progressDialog.show();
			// The task gets null for its task map; the device identity is its only argument.
			new GetBankListTask(this, mHandler, null).execute(app.getDeviceId_2());
		} else {
			refreshData();
		}
	}

	private void refreshData() {
		// The adapter is created on the first data and reused afterwards, so later refreshes only
		// notify it.
		if (mAdapter == null) {
			mAdapter = new BankAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class BankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bankList == null ? 0 : bankList.size();
		}

		@Override
		public BankItem getItem(int position) {
			return bankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled without a holder, so their views are looked up again on every
			// bind.
			if (convertView == null) {
				convertView = View.inflate(BankListActivity.this, R.layout.banklist_item, null);
			}
			BankItem bank = getItem(position);
			ImageView img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			TextView tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			int logoresid = R.drawable.bank_logo_default;
			// containsKey is checked first because get on a missing key returns null, and unboxing
			// that null into an int would throw.
			if (bankLogoMap != null && bankLogoMap.containsKey(bank.getRecid())) {
				logoresid = bankLogoMap.get(bank.getRecid());
			}
			img_logo.setImageResource(logoresid);
			tv_bankname.setText(bank.getName());
			return convertView;
		}
	}
}
