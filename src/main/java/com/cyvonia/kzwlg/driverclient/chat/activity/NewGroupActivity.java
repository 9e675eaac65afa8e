/*
 * Builds a private group chat: the user types a group name, picks members through
 * GroupPickContactsActivity, and saves. The picked usernames come back in onActivityResult, which
 * stores them in members and the matching User records in listMembers. It then rebuilds
 * GridAdapter so the grid shows up to four avatars plus a trailing add tile. The add tile and the
 * member row both relaunch the picker, passing the current usernames under "tempMembers" when
 * there are any. save checks the name and listMembers, then creates the group on a worker thread
 * and reports back on the UI thread.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.chat.utils.UserUtils;
import com.cyvonia.kzwlg.driverclient.chat.widget.ExpandGridView;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建群组(群聊)
 */
public class NewGroupActivity extends BaseActivity {
	// 选中了的群组成员
	private String[] members;
	
	private EditText groupNameEditText;
	
	private ExpandGridView userGridView;
	
	/**
	 * Replaced, not updated, each time the selection changes; see onActivityResult.
	 */
	private GridAdapter adapter;
	
	/**
	 * Created on each valid save call; the worker thread's UI callbacks dismiss it on both success
	 * and failure.
	 */
	private ProgressDialog progressDialog;
	
	private static final String TAG="NewGroupActivity";
	
	/**
	 * Same value as the literal 0 used by every picker launch; onActivityResult does not check the
	 * request code.
	 */
	private static final int REQUEST_CODE_ADD_USER=0;
	
	private List<User> listMembers;//群成员列表
	
	private TextView tv_member_num;//群成员数目
	
	private Button btn_crt_grp;//创建群组
	
	private RelativeLayout memberLayout;//群成员所在的相对布局
	
    /**
     * Assigned in every GridAdapter constructor, so a fresh loader replaces the old one whenever
     * the adapter is rebuilt.
     */
    private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		//群组名字
		groupNameEditText=(EditText)findViewById(R.id.edit_group_name);
		//群成员
		userGridView=(ExpandGridView)findViewById(R.id.gridview);
		//创建群组
		btn_crt_grp=(Button)findViewById(R.id.btn_crt_grp);
		
		tv_member_num=(TextView)findViewById(R.id.tv_member_num);
		
		memberLayout=(RelativeLayout)findViewById(R.id.rl_groupmember);
		
		//按屏幕比例调整标题栏
		LayoutProportion proportion=((SJYZApp)getApplication()).getProportion();
		RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.title);
		setTitleLayoutH(titleLayout,proportion);
		//直接进入该页面时没有群成员
		listMembers=new ArrayList<User>();
		// Starts from an empty list, so the grid shows only the add tile (getCount is 0 + 1).
		adapter=new GridAdapter(this, R.layout.grid, listMembers);//对adapter进行更新，将群组成员填充到相应的地方
		userGridView.setAdapter(adapter);
		//群组名字的长度
		InputFilter[] filter={ new InputFilter.LengthFilter(10) };
		// Caps the group name at 10 characters; longer input is cut off as it is typed.
		groupNameEditText.setFilters(filter);
		
		memberLayout.setOnClickListener(new memberOcl());
		
		
	}
	
	private class memberOcl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 已有群成员时才进入选择页面
			if(listMembers.size()!=0){
				//将群组成员用户名封装到list中
				List<String> transList=new ArrayList<String>();
				for(int i=0;i<listMembers.size();i++){
					String userName=listMembers.get(i).getUsername();
					transList.add(userName);
				}
				// Request code 0 routes the picker's result to onActivityResult; with no members
				// yet this click does nothing, and the add tile is the way to pick the first
				// members.
				startActivityForResult(new Intent(NewGroupActivity.this, GroupPickContactsActivity.class)
				.putExtra("tempMembers",(Serializable)transList), 0);
			}
		
			
		}
		
	}
	/**
	 * 创建群组
	 */
	public void save(View v){
		
		final String createGroup=getResources().getString(R.string.Is_to_create_a_group_chat);
		
		final String createFailed=getResources().getString(R.string.Failed_to_create_groups);
		
		final String groupNameNull=getResources().getString(R.string.Group_name_cannot_be_empty);
		
		final String groupMemberNull=getResources().getString(R.string.Group_member_cannot_be_empty);
		
		String st = groupNameNull;
		final String st6=groupMemberNull;
		
		final String st9=createGroup;
		
		final String st10=createFailed;
		
		// An empty name is reported before an empty member list; either failure shows its message
		// in ChatAlertDlgActivity and creates nothing.
		if (TextUtils.isEmpty(groupNameEditText.getText())) {
			startActivity(new Intent(this,ChatAlertDlgActivity.class).putExtra("msg", st));
		} else if(listMembers.size()==0){
			startActivity(new Intent(this,ChatAlertDlgActivity.class).putExtra("msg", st6));
		}else {
			//创建群组
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(st9);
			// Keeps the dialog up until the worker thread dismisses it, so a stray touch cannot
			// hide it while the request runs.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			new Thread(new Runnable() {
				public void run() {
				    // Trimming happens only here, after the emptiness check on the raw text.
				    String st1=groupNameEditText.getText().toString().trim();
					try {
						// Blocking network call, hence the worker thread; it passes an empty
						// description, the members array from the last picker result, true and
						// 2000 as the remaining arguments.
						EMGroupManager.getInstance().createPrivateGroup(st1, "", members, true,2000);
						
						// View and activity calls must return to the main thread; RESULT_OK tells
						// the caller that a group was created.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								// The literal 1 equals Toast.LENGTH_LONG; the exception's message
								// is appended to the failure text.
								Toast.makeText(NewGroupActivity.this, st10 + e.getLocalizedMessage(), 1).show();
							}
						});
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any request code is accepted; a cancelled picker leaves the previous selection
		// untouched.
		if (resultCode == RESULT_OK) {
			members = intent.getStringArrayExtra("newmembers");
			int membersNum=members.length;
			// The count comes from the returned usernames, e.g. 3 names shows 3人.
			tv_member_num.setText(membersNum+"人");
			//对群组成员进行显示
			if(membersNum!=0){
				List<String> tempMembers=Arrays.asList(members);
				List<User> re=new ArrayList<User>();
				UserDao userDao=new UserDao(this);
				// Loads User records for the returned usernames; listMembers then drives save's
				// check and the names sent back to the picker.
				listMembers=userDao.getGroupMemberList(tempMembers);
				// A new adapter is built instead of notifying the old one, because GridAdapter
				// copies its first four users only in its constructor.
				adapter=new GridAdapter(this, R.layout.grid, listMembers);//对adapter进行更新，将群组成员填充到相应的地方
				userGridView.setAdapter(adapter);
			}else{
				// An empty pick resets the grid to just the add tile.
				listMembers=new ArrayList<User>();
				adapter=new GridAdapter(this, R.layout.grid, listMembers);
				userGridView.setAdapter(adapter);
			}
			
		}
	}
	
	@Override
	public void back(View view) {
		finish();
	}
	
	/**
	 * Shows at most four members followed by one add tile; copyObjects is the visible slice, while
	 * objects is consulted only to see whether it is empty.
	 */
	private class GridAdapter extends BaseAdapter{

		private int res;
		public boolean isInDeleteMode;
		//要显示的群组成员
		private List<User> objects;
		//要复制的数据对象
		private List<User> copyObjects;
		private Context context;
		
		public GridAdapter(Context context, int textViewResourceId, List<User> objects){
			//  最多显示4条数据
			this.objects = objects;
			copyObjects=new ArrayList<User>();
			this.context = context;
			res = textViewResourceId;
			isInDeleteMode = false;
			imageLoader=new ImageLoader(context);
			// Example: 6 members give showNumber 4 and getCount 5, so positions 0 to 3 are avatars
			// and 4 is the add tile; 2 members give getCount 3.
			int showNumber=4;
			if(objects.size()>4){
				showNumber=4;
			}else{
				showNumber=objects.size();
			}
			
			for(int i=0;i<showNumber;i++){
				User user=objects.get(i);
				copyObjects.add(user);
			}
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row's cached views; otherwise inflates res and stores the holder
			// as the tag.
			if(convertView == null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(res, null);
				viewHolder.imageView=(ImageView)convertView.findViewById(R.id.iv_avatar);
				viewHolder.textView=(TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
            LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
            
			//设置姓名
			if(objects.size()==0){
				// With no members the name label is hidden, so the lone add tile shows only its
				// icon.
				viewHolder.textView.setVisibility(View.GONE);
			}else{
				viewHolder.textView.setVisibility(View.VISIBLE);
			}
			/**
			 * 添加群组成员按钮
			 */
			if (position == getCount() - 1) {
				// The last position is always the add tile, since getCount adds one past
				// copyObjects.
				viewHolder.textView.setText("");
				viewHolder.imageView.setImageResource(R.drawable.smiley_add_btn);
				//  删除模式下隐藏添加按钮
				if (isInDeleteMode) {
					// Rows are recycled, so this visibility must be set back in the avatar branch
					// below.
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
				final String st = getResources().getString(R.string.Add_a_button_was_clicked);	
				// Sends the current usernames so the picker starts from them; with none the picker
				// opens without that extra.
				button.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// 添加( + )按钮
						EMLog.d(TAG, st);
						//将群组成员封装到list中
						if(listMembers.size()!=0){
							List<String> transList=new ArrayList<String>();
							for(int i=0;i<listMembers.size();i++){
								String userName=listMembers.get(i).getUsername();
								transList.add(userName);
							}
							//进入添加页面
							startActivityForResult(new Intent(NewGroupActivity.this, GroupPickContactsActivity.class)
							.putExtra("tempMembers",(Serializable)transList), 0);
						}else{
							startActivityForResult(new Intent(NewGroupActivity.this, GroupPickContactsActivity.class), 0);
						}
						
					}
				});
				
			}
			/**
			 * 群成员头像
			 */
			else{
				// getName is the label and the value the delete check compares with the current
				// user; getUsername feeds the avatar lookup.
				final String username = getItem(position).getName();
				final String huanxinId=getItem(position).getUsername();
				// Clears an INVISIBLE left on a recycled view that last held the add tile.
				convertView.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(username);
				imageLoader.loadImage(UserUtils.getUserInfo(huanxinId,context).getFid(), viewHolder.imageView);
				final String st2 = getResources().getString(R.string.not_delete_myself);	
				final String st3 = getResources().getString(R.string.Are_removed);	
				final String st4 = getResources().getString(R.string.Delete_failed);	
				final String st5 = getResources().getString(R.string.confirm_the_members);
				//单击按钮
				button.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						// Outside delete mode a tap does nothing, and isInDeleteMode starts false;
						// in delete mode the current user is refused and a missing network stops
						// with a toast before the removal is logged.
						if (isInDeleteMode) {
							// 删除模式下：不能删除自己，无网络时提示
							if (EMChatManager.getInstance().getCurrentUser().equals(username)) {
								startActivity(new Intent(NewGroupActivity.this, ChatAlertDlgActivity.class).putExtra("msg", st2));
								return;
							}
							if (!NetUtils.hasNetwork(getApplicationContext())) {
								Toast.makeText(getApplicationContext(),getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
								return;
							}
							EMLog.d("group", "remove user from group:" + username);
				
							
						}
					}
				});
						
			}
			return convertView;
		}
		@Override
		public int getCount() {
			return copyObjects.size()+1;
		}

		@Override
		public User getItem(int position) {
			// Positions index copyObjects, so this must not be called for the add tile's position,
			// which is one past its end.
			return copyObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	
	/**
	 * Caches a row's views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}
	
}
