/*
 * Drives the swipeable list of friend-request records, pairing each record with the requester's
 * User from a separate list by username. Each row shows the requester's name and avatar when the
 * matching User has a name, otherwise the raw username and a default picture, then the request
 * text and a status word. Tapping a row's delete area sends that InviteMessage to the handler,
 * which decides what to do with it.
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
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.Constant;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage.InviteMesageStatus;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.List;

/**
 * 申请与通知列表：请求人、附加消息和处理状态。左滑删除，删除按钮把该InviteMessage发给handler。
 */
public class NewFriendsMsgAdapter extends BaseSwipeAdapter {

	/**
	 * The records shown, one per row; userList only supplies display data.
	 */
	private List<InviteMessage> msgs;
	private List<User> userList;
	private Handler handler;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;

	/**
	 * @param userList 请求人的资料，与msgs按用户名对应
	 */
	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects,
			Handler handler, List<User> userList) {
		this.msgs = objects;
		this.handler = handler;
		this.userList = userList;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.row_invite_msg, null);
		ViewHolder holder = new ViewHolder();
		holder.deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.reason = (TextView) view.findViewById(R.id.message);
		holder.status = (TextView) view.findViewById(R.id.tv_status);
		view.setTag(holder);
		return view;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final InviteMessage msg = getItem(position);

		User user = null;
		// Linear search on each fill; the first User with a matching username wins, so later
		// duplicates in userList are ignored.
		for (int i = 0; i < userList.size(); i++) {
			if (msg.getFrom().equals(userList.get(i).getUsername())) {
				user = userList.get(i);
				break;
			}
		}
		// A User without a name is treated like a missing one.
		if (user != null && !TextUtils.isEmpty(user.getName())) {
			holder.name.setText(user.getName());
			imageLoader.loadImage(user.getFid(), holder.avatar, user.getType() == Constant.USER_TYPE_EN ? 2 : 1);
		} else {
			holder.name.setText(msg.getFrom());
			holder.avatar.setImageResource(R.drawable.default_chat_avatar);
		}
		holder.reason.setText(msg.getReason());

		InviteMesageStatus status = msg.getStatus();
		// Statuses fall into three groups: incoming requests not yet handled show waiting,
		// agreement by either side shows agreed, and every other status shows refused.
		if (status == InviteMesageStatus.BEINVITEED || status == InviteMesageStatus.BEAPPLYED) {
			holder.status.setText(R.string.invite_status_waiting);
		} else if (status == InviteMesageStatus.AGREED || status == InviteMesageStatus.BEAGREED) {
			holder.status.setText(R.string.invite_status_agreed);
		} else {
			holder.status.setText(R.string.invite_status_refused);
		}

		// Rebinds on each fill, so a recycled row reports its current record.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no handler the tap does nothing.
				if (handler != null) {
					Message message = new Message();
					message.obj = msg;
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public InviteMessage getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// This id must match the swipe layout inside the invite row layout.
		return R.id.swipe;
	}

	private static class ViewHolder {
		LinearLayout deleteLayout;
		ImageView avatar;
		TextView name;
		TextView reason;
		TextView status;
	}
}
