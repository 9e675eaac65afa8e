/*
 * Drives the swipeable contact list. It builds row views, fills each with a section letter, name
 * and avatar, and reports delete taps through a Handler. The list is expected to be sorted by
 * header, so that a letter shows only on the first row of each run, and the SectionIndexer methods
 * map between those letters and positions for an index. The new-friends entry gets its unread
 * count in the name, a fixed avatar, no letter and no swipe. remove edits the caller's list
 * directly, and the change shows once the adapter is notified.
 */
package com.cyvonia.kzwlg.driverclient.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.Constant;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.List;

/**
 * 通讯录列表：按首字母分组显示好友，第一行可为"申请与通知"。
 * 有handler时好友行可左滑删除，删除按钮把该User发给handler。
 */
public class NewContactAdapter extends BaseSwipeAdapter implements SectionIndexer {

	private Context context;
	private int res;
	private List<User> userList;
	private Handler handler;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;

	public NewContactAdapter(Context context, int resource, List<User> objects, Handler handler) {
		this.context = context;
		this.res = resource;
		this.userList = objects;
		this.handler = handler;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Only creates the row and its holder; fillValues sets the content each time the row is
		// shown.
		View view = layoutInflater.inflate(res, null);
		ViewHolder holder = new ViewHolder();
		holder.swipe = (SwipeLayout) view.findViewById(R.id.swipe_route);
		holder.deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nameTextview = (TextView) view.findViewById(R.id.name);
		holder.tvHeader = (TextView) view.findViewById(R.id.header);
		holder.lineStart = (TextView) view.findViewById(R.id.lineStart);
		holder.lineEnd = (TextView) view.findViewById(R.id.lineend);
		view.setTag(holder);
		return view;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final User user = getItem(position);
		boolean isNewFriends = Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername());

		// 同一首字母的第一行显示字母
		String header = user.getHeader();
		// Compares with the previous row's header, so a letter appears only where the run changes:
		// headers A, A, B show A on row 0 and B on row 2.
		if (!isNewFriends && !TextUtils.isEmpty(header)
				&& (position == 0 || !header.equals(getItem(position - 1).getHeader()))) {
			holder.tvHeader.setVisibility(View.VISIBLE);
			holder.tvHeader.setText(header);
			holder.lineStart.setVisibility(View.GONE);
		} else {
			holder.tvHeader.setVisibility(View.GONE);
			// Rows without a letter show a top divider, except the first row.
			holder.lineStart.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}
		// Only the last row draws the closing line.
		holder.lineEnd.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		if (isNewFriends) {
			String nick = user.getNick();
			if (user.getUnreadMsgCount() > 0) {
				// With 3 unread the nick shows as nick(3); with zero the nick shows alone.
				nick = nick + "(" + user.getUnreadMsgCount() + ")";
			}
			holder.nameTextview.setText(nick);
			holder.avatar.setImageResource(R.drawable.default_chat_avatar);
		} else {
			// 企业员工在名称后加上员工姓名
			if (user.getType() == Constant.USER_TYPE_EN && !TextUtils.isEmpty(user.getStaffName())) {
				holder.nameTextview.setText(user.getName() + "-" + user.getStaffName());
			} else if (!TextUtils.isEmpty(user.getName())) {
				holder.nameTextview.setText(user.getName());
			} else {
				holder.nameTextview.setText(user.getUsername());
			}
			imageLoader.loadImage(user.getFid(), holder.avatar, user.getType() == Constant.USER_TYPE_EN ? 2 : 1);
		}

		// Swipe is off when no handler was given and on the new-friends row, so the delete button
		// cannot be reached there.
		holder.swipe.setSwipeEnabled(handler != null && !isNewFriends);
		// A new listener on each fill binds the row's current user, since recycled rows change
		// users.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					// The message carries only the User and leaves what at 0; the handler's owner
					// decides what to do with it.
					Message msg = new Message();
					msg.obj = user;
					handler.sendMessage(msg);
				}
			}
		});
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
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_route;
	}

	/**
	 * 从列表中删除
	 */
	public void remove(User user) {
		// Edits the list passed to the constructor, which the caller also holds.
		userList.remove(user);
	}

	/**
	 * 首字母(大写)为section的第一行，没有时为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			// Sections are character codes: section 'B' matches the first row whose header starts
			// with b or B once uppercased, and -1 means no row matches.
			if (!TextUtils.isEmpty(header) && header.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String header = getItem(position).getHeader();
		// Returns the header's first character as is, not uppercased, or 0 for an empty header, so
		// it only mirrors getPositionForSection for uppercase headers.
		return TextUtils.isEmpty(header) ? 0 : header.charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied.
		return null;
	}

	private static class ViewHolder {
		SwipeLayout swipe;
		LinearLayout deleteLayout;
		ImageView avatar;
		TextView nameTextview;
		TextView tvHeader;
		TextView lineStart;
		TextView lineEnd;
	}
}
