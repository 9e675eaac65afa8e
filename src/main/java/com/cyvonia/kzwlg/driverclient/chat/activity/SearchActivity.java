/*
 * Builds an in-memory search index of chat groups and contacts once in onCreate, then filters it
 * live as the user types. initData turns each named EMGroup from EMGroupManager and each named
 * User from ChatsActivity.ContactInfoList into a SearchBean holding the name, a head-letter key, a
 * type tag and the source object, with groups added before contacts. SearchEdtWatcher reruns
 * getListBySearch on every edit and either installs a fresh SearchAdapter or shows the no-data
 * layout. Tapping a result opens ChatActivity, and the cancel button and the back key both finish
 * with RESULT_OK and a fade transition.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.homepage.ChatsActivity;
import com.cyvonia.kzwlg.driverclient.util.Pinyin4jUtil;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
*功能说明:	本地全文索引（群才在这里增加）
*/
public class SearchActivity extends Activity {

	private Button btn_cacel;
	private EditText edt_search;
	private ImageButton img_clean;
	// 数据列表
	private List<SearchBean> dataList;
	private ListView listView;
	private SearchAdapter adapter;
	private RelativeLayout nodataLayout;//当没有此人时

	// 每条数据的类型
	private final int TYPE_USER = 1;
	/**
	 * Only TYPE_GROUP is ever tested; the click handler and the adapter treat any other type as a
	 * contact.
	 */
	private final int TYPE_GROUP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Views are bound first, and dataList is filled right after, before any text-change
		// callback can reach getListBySearch.
		initUI();
		// 初始化数据
		initData(EMGroupManager.getInstance().getAllGroups(),
				ChatsActivity.ContactInfoList);
	}

	/**
	 * 第一步，初始化数据
	 */
	private void initData(List<EMGroup> grouplist, List<User> contactList) {
		// A new list is built on each call, groups first and then contacts, so group rows always
		// come before contact rows in any filtered result, which the adapter's header and divider
		// logic relies on.
		dataList = new ArrayList<SearchBean>();
		if (grouplist != null && grouplist.size() > 0) {
			for (int i = 0; i < grouplist.size(); i++) {
				EMGroup emGroup = grouplist.get(i);
				// Groups with a null or empty name are skipped, so every SearchBean has a
				// non-empty name for the contains check in getListBySearch.
				if (emGroup != null && !TextUtils.isEmpty(emGroup.getName())) {
					SearchBean sBean = new SearchBean();
					sBean.setType(TYPE_GROUP);
					sBean.setName(emGroup.getName());
					sBean.setGroup(emGroup);
					String charStr = new String();
					// Builds the search key by passing each single character of the name to
					// Pinyin4jUtil.getPinYinHeadChar and joining the results in order; a
					// three-character name gives the three returned strings concatenated.
					for (int namestart = 0; namestart < emGroup.getName()
							.length(); namestart++) {
						String temp_name = emGroup.getName().substring(
								namestart, namestart + 1);
						String headChar = Pinyin4jUtil
								.getPinYinHeadChar(temp_name);
						charStr = charStr + headChar;
					}
					sBean.setSortLetters_4_search(charStr);

					dataList.add(sBean);
				}
			}
		}
		// A null or empty contact list just adds no contact entries, the same as for groups.
		if (contactList != null && contactList.size() > 0) {
			for (int i = 0; i < contactList.size(); i++) {
				User user = contactList.get(i);
				if (user != null && !TextUtils.isEmpty(user.getName())) {
					SearchBean sBean = new SearchBean();
					sBean.setType(TYPE_USER);
					sBean.setName(user.getName());
					sBean.setUser(user);
					// 先不管是不是好友，添加到列表

					// 设置好友的搜索字符串
					String charStr = new String();
					// Uses the same per-character key as groups, so a search by initials matches
					// contacts and groups alike.
					for (int namestart = 0; namestart < user.getName()
							.length(); namestart++) {
						String temp_name = user.getName().substring(namestart,
								namestart + 1);
						String headChar = Pinyin4jUtil
								.getPinYinHeadChar(temp_name);
						charStr = charStr + headChar;
					}
					sBean.setSortLetters_4_search(charStr);
					dataList.add(sBean);
				}
			}
		}
	}

	private void initUI() {
		btn_cacel = (Button) findViewById(R.id.btn_cancel);
		edt_search = (EditText) findViewById(R.id.edt_search);
		img_clean = (ImageButton) findViewById(R.id.search_clear);
		listView = (ListView) findViewById(R.id.listview);
		nodataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		
		// Cancel ends the screen with RESULT_OK, the same result the back key returns in
		// onKeyDown, so the caller gets identical results for both.
		btn_cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 结束自己
				SearchActivity.this.setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		// 清空输入框
		img_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which hides the
				// clear button, the list and the no-data layout.
				edt_search.setText("");
			}
		});
		listView.setDividerHeight(0);
		// Every edit, including setText from the clear button, reruns the search through this
		// watcher.
		edt_search.addTextChangedListener(new SearchEdtWatcher());
		
		// 弹出键盘　
		final Timer timer = new Timer(); // 获取定时器对象
		TimerTask task = new TimerTask() {
		    @Override
		    public void run () {		        
		        // The task cancels its own Timer first, so the timer thread ends after this single
		        // run.
		        timer.cancel();
		        InputMethodManager inputManager = (InputMethodManager) edt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		         inputManager.showSoftInput(edt_search,0); 
		    }
		};
		// One-shot delay in milliseconds before the soft keyboard is requested for the search
		// field.
		timer.schedule(task, 598);
	}

	
	/**
	 * Only afterTextChanged does work, and it reads the EditText directly rather than using the
	 * Editable argument.
	 */
	private class SearchEdtWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 先输入
			String searchStr = edt_search.getText().toString();
			// Empty input hides all results instead of listing the whole index.
			if (TextUtils.isEmpty(searchStr)) {
				img_clean.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.GONE);
			} else {
				img_clean.setVisibility(View.VISIBLE);

				List<SearchBean> searchList = getListBySearch(searchStr);
				if (searchList.size() == 0) {
					nodataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					nodataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// A new adapter and click listener are installed on each non-empty edit; the
					// listener reads the adapter field, so positions resolve against the latest
					// result list.
					adapter = new SearchAdapter(SearchActivity.this, searchList);
					listView.setAdapter(adapter);
					// 条目点击事件
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									SearchBean searchBean = adapter
											.getItem(position);
									Intent intent = new Intent(
											SearchActivity.this,
											ChatActivity.class);
									// Groups open ChatActivity with chatType 2 and the group id;
									// contacts get userName and userId extras and no chatType.
									if (searchBean.getType() == TYPE_GROUP) {// 群
										EMGroup group = searchBean.getGroup();
										intent.putExtra("chatType", 2);
										intent.putExtra("groupId",
												group.getGroupId());
										SearchActivity.this
												.startActivity(intent);
									} else {// 人
										User user = searchBean.getUser();
										intent.putExtra("userName",
												user.getName());
										intent.putExtra("userId",
												user.getUsername());
										SearchActivity.this
												.startActivity(intent);
									}

								}
							});
				}
			}
		}
	}

	/**
	 * 本地搜索
	 * 
	 */
	private List<SearchBean> getListBySearch(String str) {
		// Only the query and the head-letter key are upper-cased, and the name is compared as
		// stored; for example "zs" becomes "ZS", which matches a key "zs" after upper-casing,
		// while a name must contain "ZS" exactly.
		String s = str.toUpperCase(Locale.US);
		List<SearchBean> list = new ArrayList<SearchBean>();
		// With an empty index the result is an empty list, and the watcher then shows the no-data
		// layout.
		if (dataList != null && dataList.size() > 0) {
			for (SearchBean d : dataList) {
				// 判断名称、拼音首字母
				if (d.getName().contains(s)
						|| d.getSortLetters_4_search().toUpperCase(Locale.US)
								.contains(s)) {
					list.add(d);
				}
			}
		}
		return list;
	}

	/**
	 * 每条数据显示
	 * 
	 */
	private  class SearchAdapter extends BaseSwipeAdapter {
		private List<SearchBean> searchBeans;
		private LayoutInflater layoutInflater;

		public SearchAdapter(Context context, List<SearchBean> searchBeans) {
			this.searchBeans = searchBeans;
			this.layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * 第二步 getCount,getItem,getItemId ,
		 */

		@Override
		public int getCount() {
			return searchBeans.size();
		}

		@Override
		public SearchBean getItem(int position) {
			return searchBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// Tells BaseSwipeAdapter which child id is the SwipeLayout, although getInfoView turns
			// swiping off on every row.
			return R.id.swipe_route;
		}

		/**
		 * 第三步：生成每条数据的视图
		 */

		public View getInfoView(int position, View convertView) {

			// Called with null from generateView to inflate a row, and with an existing row from
			// fillValues to rebind it; the ViewHolder in the view's tag avoids repeated
			// findViewById calls.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				int iResourceId = R.layout.row_contact_item;
				convertView = this.layoutInflater.inflate(iResourceId, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.nameTextview = (TextView) convertView
						.findViewById(R.id.name);

				holder.tvHeader = (TextView) convertView
						.findViewById(R.id.header);
				
				holder.swipe_route = (SwipeLayout) convertView
						.findViewById(R.id.swipe_route);
				holder.lineEnd = (TextView) convertView.findViewById(R.id.lineend);
				holder.lineStart = (TextView) convertView.findViewById(R.id.lineStart);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchBean searchBean = getItem(position);

			holder.nameTextview.setText(searchBean.getName());

			// 判断是不是群
			if (searchBean.getType() == TYPE_GROUP) {
				holder.tvHeader.setVisibility(View.GONE);
				int res = R.drawable.group_icon;
				holder.avatar.setImageResource(res);
				if(position == 0){
					holder.lineStart.setVisibility(View.GONE);						
				}else{
					holder.lineStart.setVisibility(View.VISIBLE);
				}
			} else {
				// 不是群
				holder.avatar.setImageResource(R.drawable.default_chat_avatar);
				// 判断前一个
				if (position >= 1
						&& getItem(position - 1).getType() == TYPE_GROUP) {
					holder.tvHeader.setText("");
					holder.tvHeader.setVisibility(View.VISIBLE);
					holder.lineStart.setVisibility(View.GONE);
				} else {
					holder.lineStart.setVisibility(View.VISIBLE);
				}
			}
			
			// The bottom line shows on the last row only.
			if (position == searchBeans.size() -1 ) {
				holder.lineEnd.setVisibility(View.VISIBLE);
			} else {
				holder.lineEnd.setVisibility(View.GONE);
			}
			
			holder.swipe_route.setSwipeEnabled(false);
			
			return convertView;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			View retview = getInfoView(position, null);
			return retview;
		}

		@Override
		public void fillValues(int position, View convertView) {
			getInfoView(position, convertView);
		}

		private class ViewHolder {
			public ImageView avatar;
			public TextView nameTextview;
			public TextView tvHeader;
			public SwipeLayout swipe_route;
			public TextView lineStart;
			public TextView lineEnd;

		}
	}

	/**
	 * 单条数据的封装类 1.群的名称、好友名称 2.拼音简写，只取首字，用于搜索
	 * 3：类型，2：群，1：人 4：为了方便都保存着用户或者组
	 * 
	 */
	private class SearchBean {
		private String name;
		/**
		 * Concatenated head letters built in initData, upper-cased before comparison in
		 * getListBySearch.
		 */
		private String sortLetters_4_search;
		private int type;
		/**
		 * Only one of user and group is set for each bean, matching its type; the click handler
		 * reads the one the type selects.
		 */
		private User user;
		private EMGroup group;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSortLetters_4_search() {
			return sortLetters_4_search;
		}

		public void setSortLetters_4_search(String sortLetters_4_search) {
			this.sortLetters_4_search = sortLetters_4_search;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public EMGroup getGroup() {
			return group;
		}

		public void setGroup(EMGroup group) {
			this.group = group;
		}
	}

	
	
	// Activity的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reacts only to the first back press and not to held-key repeats, which fall through to
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			SearchActivity.this.setResult(RESULT_OK);
			this.finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
