/*
 * Lets the user tick contacts as group members and returns the ticked usernames. The starting
 * selection comes from the tempMembers extra. The candidates come from the static
 * ChatsActivity.ContactInfoList, minus the new-friends entry. Each click toggles a username in
 * checkedMembers, and the adapter reads that same list to set each checkbox, so one
 * notifyDataSetChanged after a toggle updates the boxes. Confirm returns the selection as a String
 * array under newmembers with RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.Constant;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.homepage.ChatsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员：列出通讯录好友，"tempMembers"为已选中的用户名，确定后以"newmembers"返回选中的用户名
 */
public class GroupPickContactsActivity extends BaseActivity {

	private List<User> contactList;
	/** 选中的用户名 */
	private List<String> checkedMembers;
	private PickContactAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);

		LayoutProportion proportion = ((SJYZApp) getApplication()).getProportion();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		setTitleLayoutH(titleLayout, proportion);

		checkedMembers = new ArrayList<String>();
		// The extra must be a serializable List of strings; if it is missing, nothing starts
		// ticked.
		List<String> tempMembers = (List<String>) getIntent().getSerializableExtra("tempMembers");
		if (tempMembers != null) {
			checkedMembers.addAll(tempMembers);
		}

		// 通讯录好友，不含"申请与通知"
		contactList = new ArrayList<User>();
		for (User user : ChatsActivity.ContactInfoList) {
			// Calling equals on the constant means a null username does not throw.
			if (!Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername())) {
				contactList.add(user);
			}
		}

		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new PickContactAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String username = adapter.getItem(position).getUsername();
				// Clicks toggle: a second click on the same row removes the username again.
				if (checkedMembers.contains(username)) {
					checkedMembers.remove(username);
				} else {
					checkedMembers.add(username);
				}
				adapter.notifyDataSetChanged();
			}
		});

		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The array is in tick order, with preselected names first.
				setResult(RESULT_OK, new Intent().putExtra("newmembers",
						checkedMembers.toArray(new String[checkedMembers.size()])));
				finish();
			}
		});
	}

	/**
	 * Adapter over contactList that takes each row's tick state from checkedMembers.
	 */
	private class PickContactAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public PickContactAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public User getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so both the name and the checkbox are set on every call to
			// clear values left from an earlier contact.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.row_pick_contact, null);
			}
			User user = getItem(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			// Shows the username when no name is set.
			tv_name.setText(TextUtils.isEmpty(user.getName()) ? user.getUsername() : user.getName());
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			checkBox.setChecked(checkedMembers.contains(user.getUsername()));
			return convertView;
		}
	}
}
