/*
 * Lists the user's bank cards in swipeable rows showing logo, bank name and masked card number.
 * canDelete, fixed at construction, picks one of two modes. In delete mode a swipe reveals the
 * unbind button, which confirms in a dialog and runs DeleteBankcardTask, with its result sent to
 * deleteBankcardHandler. In select mode swiping is off, and tapping a row sends a SELECTED_ITEM
 * message to mHandler with the row position. generateView builds each row and stores its holder in
 * the tag, and fillValues binds data and listeners for that position.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.wallet.BankCardListActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.DeleteBankcardTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 银行卡列表：可解绑时行可左滑露出"解除绑定"，确认后解绑，结果交给deleteBankcardHandler；
 * 不可解绑时（提现选卡）点击行发SELECTED_ITEM消息，obj为位置
 */
public class BankCardListAdapter extends BaseSwipeAdapter {

	private Context context;
	private ArrayList<BankCardItem> cardList;
	private Handler mHandler;
	/**
	 * Fixed for the adapter's life; decides whether rows swipe to delete or are tapped to select.
	 */
	private boolean canDelete;
	/**
	 * Should be set before a delete is confirmed, since it is passed straight to the delete task.
	 */
	private Handler deleteBankcardHandler;
	/**
	 * Optional; while null, every row shows the default logo.
	 */
	private HashMap<String, Integer> logoMap;
	/**
	 * Holds the most recent dialog so its button listeners can dismiss it.
	 */
	private MaterialDialog deleteDialog;

	public BankCardListAdapter(Context context, ArrayList<BankCardItem> cardList, Handler handler,
			boolean canDelete) {
		this.context = context;
		this.cardList = cardList;
		this.mHandler = handler;
		this.canDelete = canDelete;
	}

	public void setDeleteBankcardHandler(Handler deleteBankcardHandler) {
		this.deleteBankcardHandler = deleteBankcardHandler;
	}

	public void setLogoMap(HashMap<String, Integer> logoMap) {
		this.logoMap = logoMap;
	}

	public void updateList(ArrayList<BankCardItem> cardList) {
		this.cardList = cardList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cardList == null ? 0 : cardList.size();
	}

	@Override
	public BankCardItem getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// A new view is inflated every time. The holder is stored in the tag, and fillValues reads
		// it back.
		View convertView = View.inflate(context, R.layout.bankcard_listitem, null);
		ViewHolder holder = new ViewHolder();
		holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
		holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
		holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
		holder.tv_cardno = (TextView) convertView.findViewById(R.id.tv_cardno);
		holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.deleteLayout);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final BankCardItem card = getItem(position);
		BankItem bank = card.getBank();
		int logoresid = R.drawable.bank_logo_default;
		// The logo is looked up by bank recid and falls back to the default drawable when the
		// bank, the map or the id is missing.
		if (bank != null && logoMap != null && logoMap.containsKey(bank.getRecid())) {
			logoresid = logoMap.get(bank.getRecid());
		}
		holder.img_logo.setImageResource(logoresid);
		holder.tv_bankname.setText(bank != null ? bank.getName() : "");
		// Numbers of four or more characters are masked; shorter ones are shown as they are.
		if (card.getCardNo() != null && card.getCardNo().length() >= 4) {
			holder.tv_cardno.setText(Helper.formatStr4BankCardWithStar(card.getCardNo()));
		} else {
			holder.tv_cardno.setText(card.getCardNo());
		}

		// Swiping is enabled only in delete mode, so select mode never shows the unbind button.
		holder.swipe.setSwipeEnabled(canDelete);
		if (canDelete) {
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(card);
				}
			});
			// In delete mode the row itself takes no taps, so a tap cannot send a selection
			// message.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			// 选卡模式：列表未设置行点击，由此通知选中
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = BankCardListActivity.SELECTED_ITEM;
					// The position is boxed as an Integer; the receiver maps it back into its own
					// copy of the list.
					msg.obj = position;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 弹出解除绑定提示框
	 */
	private void showDeleteDialog(final BankCardItem card) {
		// A new dialog is built for each request and replaces the field, which the listeners below
		// dismiss.
		deleteDialog = new MaterialDialog(context, true);
		deleteDialog.setMessage("确定取消绑定该银行卡?");
		deleteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The card is identified to the server only by its card number. The outcome goes
				// to deleteBankcardHandler, not to this adapter.
				new DeleteBankcardTask(context, deleteBankcardHandler, null).deleteBankcard(card.getCardNo());
			}
		});
		deleteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}

	class ViewHolder {
		private SwipeLayout swipe;
		private ImageView img_logo;
		private TextView tv_bankname;
		private TextView tv_cardno;
		private LinearLayout deleteLayout;
	}
}
