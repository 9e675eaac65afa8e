/*
 * Binds a list of group members (User) to swipeable rows with letter section headers and a role
 * badge. BaseSwipeAdapter calls generateView to inflate a new row and fillValues to rebind one,
 * and both go through getGroupView. When delMode is true a row can be swiped open, and tapping its
 * delete area sends a DELUSER message carrying that User to the GroupMemberListActivity.MyHandler
 * passed in. update swaps in a new list and refreshes the view.
 */
package com.cyvonia.kzwlg.driverclient.chat.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.activity.GroupMemberListActivity;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.List;

public class GroupMemberAdapter extends BaseSwipeAdapter implements SectionIndexer {
	/**
	 * Message.what value sent to the handler when a row's delete area is tapped.
	 */
	public static final int DELUSER = 1;//删除群成员
	public static final int TOUSER = 2;

	//usertype
	private final int DRIVERTYPE = 1; 
	/**
	 * User type codes matched in transform; type 2 also enables the name-staffName display.
	 */
	private final int ENTERPRISETYPE = 2;
	//entype
	private final int ENTYPE_SELFEN = 1; 
	/**
	 * Enterprise sub-type codes: 0 gives the enterprise label, 1 the self-employed label and any
	 * other value the limited-company label.
	 */
	private final int ENTYPE_EN = 2;
	private final int DEFAULT_EN = 0;
	
	private final String TAG = "ContactAdapter";
	private final String STR_DRIVER = "司  机";
	private final String STR_EN = "企  业";
	private final String STR_ENTERPRISE = "有限公司";
	private final String STR_SELFEN = "个 体 户";
	private ImageLoader imageLoader;
	List<String> list;
	List<User> userList;
	List<User> copyUserList;
	private LayoutInflater layoutInflater;
	private int res;
	private Context context;
	private GroupMemberListActivity.MyHandler handler;
	/**
	 * Fixed at construction; it decides for every row whether swiping to reveal delete is enabled.
	 */
	private Boolean delMode;//删除的标志
	
	public GroupMemberAdapter(Context context, int resource, List<User> objects,GroupMemberListActivity.MyHandler handler,Boolean delMode) {
		res = resource;
		userList = objects;
		this.context = context;
		this.handler = handler;
		this.delMode = delMode;
		imageLoader = new ImageLoader(context);
		layoutInflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public View generateView(int position, ViewGroup parent) {
		View retview = getGroupView(position, null);
		return retview;
	}


	@Override
	public void fillValues(int position, View convertView) {
		getGroupView(position, convertView);
	}

	public View getGroupView(int position, View convertView) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();			
			
			int iResourceId = res;
			convertView = this.layoutInflater.inflate(iResourceId, null);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.deleteLayout);
			holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.usertypeTextView=(TextView)convertView.findViewById(R.id.user_type);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.name);
			holder.tvHeader = (TextView) convertView.findViewById(R.id.header);
			holder.lineEnd = (TextView) convertView.findViewById(R.id.lineend);

			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		final User user = this.getItem(position);
		
		if(user == null){
			Log.d(TAG, position + "");
		}
		String username = user.getUsername();
		// 获取首字母拼音用于展示
		String header = user.getHeader();
		
			// A header shows when the row is first or its header differs from the previous row's;
			// for example headers A, A, B show at rows 0 and 2. A null or empty header never
			// shows.
			if (position == 0 || header != null&&!header.equals(getItem(position - 1).getHeader())) {
				if (TextUtils.isEmpty(header)) {
					holder.tvHeader.setVisibility(View.GONE);
				} else {
					holder.tvHeader.setVisibility(View.VISIBLE);
					holder.tvHeader.setText(header);
				}
			} else {
				holder.tvHeader.setVisibility(View.GONE);
			}
		// The bottom line shows on the last row of each header run and on the last row overall:
		// with headers A, A, B it is hidden at 0 and shown at 1 and 2.
		if(position < getCount()-1 && !TextUtils.equals(header, getItem(position+1).getHeader())){
			holder.lineEnd.setVisibility(View.GONE);
		}else{
			holder.lineEnd.setVisibility(View.VISIBLE);
		}
		//设置数据 当是内部员工的时候，后面加上所属公司名称
		if(user.getType()==2&&!TextUtils.isEmpty(user.getStaffName())){
			holder.nameTextview.setText(user.getName()+"-"+user.getStaffName());
		}else {
			holder.nameTextview.setText(user.getName());
		}
			
			String userTypeString = transform(user.getType(), user.getEntype());
			// The blue badge is used only for the driver label; every other label, including the
			// empty string, gets orange.
			if(userTypeString.equals("司  机")){
				holder.usertypeTextView.setBackgroundResource(R.drawable.btn_blue_bg_n);
			}else{
				holder.usertypeTextView.setBackgroundResource(R.drawable.btn_orange_n);
			}
			holder.usertypeTextView.setText(userTypeString);
	
			imageLoader.loadImage(user.getFid(), holder.avatar, 3);
			// Final copy so the click listener can close this row's swipe after sending the
			// message.
			final ViewHolder holder1 = holder;

			// The listener is replaced on every bind, so a recycled row always sends its current
			// User.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener(){
			
				@Override
				public void onClick(View arg0) {
					Message msg=new Message();
					msg.obj=user;
					msg.what=DELUSER;
					handler.sendMessage(msg);
					holder1.swipe.close();
				}
				
			});
			
			if(delMode){
				holder.swipe.setSwipeEnabled(true);
			}else{
				holder.swipe.setSwipeEnabled(false);
			}
		return convertView;
	}

	/**
	 * Returns an empty string for unknown user types, which then shows as an empty orange badge.
	 */
	public String transform(int usertype, int entype){
		String str="";
		switch(usertype){
		case DRIVERTYPE:
			str = "司  机";
			break;
		case ENTERPRISETYPE:
			if(entype == DEFAULT_EN){
				str = "企  业";
			}else if(entype == ENTYPE_SELFEN)
				str = "个 体 户";
			else 
				str = "有限公司";
			break;
		default:
			break;
		}
		return str;
		
	}

	@Override
	public int getCount() {
		
		return userList.size();
	}

	@Override
	public User getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the header's first char as the section number without upper-casing it, while
		// getPositionForSection upper-cases before comparing.
		return userList.get(position).getHeader().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {

		// Scans in order for the first row whose upper-cased header starts with the section char,
		// and returns -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = userList.get(i).getHeader();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
	
		return -1;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	private String getAlpha(String str) {
		// Gives the first letter upper-cased if it is A to Z, otherwise "#"; for example " bob"
		// gives "B" and "9x" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}


	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 更新列表
	 * 
	 * @param list
	 */
	public void update(List<User> list) {
		// Replaces the list reference, then asks the list view to rebind every visible row.
		this.userList = list;
		notifyDataSetChanged();
	}

private static class ViewHolder {
	private SwipeLayout swipe;
	ImageView avatar;
	TextView nameTextview;
	TextView tvHeader;
	TextView lineEnd;
	TextView usertypeTextView;
	LinearLayout deleteLayout;

	}


}
