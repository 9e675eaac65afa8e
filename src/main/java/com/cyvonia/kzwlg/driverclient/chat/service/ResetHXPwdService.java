/*
 * Background service that resets the chat password for a user and then logs that user into the
 * chat server. onStartCommand takes the user id from the recid extra and starts DoResetHXPwdTask,
 * whose reply reaches the handler. On a non-empty password the handler saves it in the application
 * and calls initHXChat. The service stops itself on a failed or empty reset, on a login error, and
 * after a successful login has loaded local data and updated the nick.
 */
package com.cyvonia.kzwlg.driverclient.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.tasks.DoResetHXPwdTask;

import java.util.HashMap;
import java.util.Map;

public class ResetHXPwdService extends Service {

	/**
	 * Set in onCreate, which Android runs before onStartCommand, so the handler and the reset task
	 * see it set.
	 */
	private SJYZApp mApp = null;

	/**
	 * Written on each start command and read only when the reset reply arrives; a second start
	 * before that reply replaces it.
	 */
	private String userid;
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Code 0 means the reset succeeded and carries the new password; 13715 means it
			// failed. Any other code is ignored and leaves the service running.
			switch (msg.what) {
			case 0:
				String hxpwd = (String) msg.obj;
				SJYZLog.v("ResetHXPwdService", "环信密码重置成功");
				// An empty password stops the service instead of attempting a login with nothing.
				if(TextUtils.isEmpty(hxpwd)){
					stopSelf();
					break;
				}
				mApp.setHXPwd(hxpwd);
				initHXChat(userid,hxpwd);
				break;
			case 13715:
				SJYZLog.v("ResetHXPwdService", "环信密码重置失败");
				stopSelf();
				break;
			}

			return true;
		}
	});

	public void onCreate() {
		super.onCreate();
		mApp = (SJYZApp) getApplication();
	};

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the service after killing it; with no
		// user id to work with, the service stops.
		if(intent != null){
			userid = intent.getStringExtra("recid");
			// The reset runs asynchronously, and its outcome comes back through the handler above.
			new DoResetHXPwdTask(mApp, handler,null).doReset();
		}else{
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	};

	private void initHXChat(String userId, String hxpwd) {

		// 调用sdk登陆方法登陆聊天服务器
		if(InstHXSDKHelper.getInstance().isLogined()){
			EMGroupManager.getInstance().loadAllGroups();
	        EMChatManager.getInstance().loadAllConversations();
		}else{
			// Without both a user id and a password, no login is attempted.
			if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(hxpwd)){
				return;
			}
		
			Log.i("huanxin", "3  "+userId);
			EMChatManager.getInstance().login(userId, hxpwd, new EMCallBack() { // 回调
					
				@Override
					public void onSuccess() {
						// Saved through setPassword here, in addition to the setHXPwd call made
						// before login.
						SJYZApp.getInstance().setPassword(hxpwd);
						// ** 第一次登录或者之前logout后，加载所有本地群和回话
	                    // ** manually load all local groups and
	                    // conversations in case we are auto login
	                    try {
	                        EMGroupManager.getInstance().loadAllGroups();
	                        EMChatManager.getInstance().loadAllConversations();
	                        // The contact list is replaced by a single friend-request entry whose
	                        // map key matches its username.
	                        Map<String,User> userlist = new HashMap<String, User>();
	                        // 添加user"好友申请"
	                        User newFriends = new User();
	                        newFriends.setUsername("item_new_friends");
	                        String strChat = "好友申请";
	                        newFriends.setNick(strChat);
	                        newFriends.setName(strChat);
	                        userlist.put("item_new_friends", newFriends);
	                        ((InstHXSDKHelper)InstHXSDKHelper.getInstance()).setContactList(userlist);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                        // 取好友或者群聊失败，结束服务
	                        
	                        Runnable crashTask = new Runnable() {
	                                
	                                @Override
	                                public void run() {
	                                    InstHXSDKHelper.getInstance().logout(true,null);
	                                    SJYZLog.d("ResetHXPwdService", "2131296627");
	                                }
	                            };
	                        // If loading local data fails, the service stops and skips the nick
	                        // update.
	                        stopSelf();
	                        return;
	                    }
	                    // 环信更新自己的nick
	                    boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SJYZApp.currentUserNick.trim());
	                    if (!updatenick) {
	                        Log.e("LoginActivity", "update current user nick fail");
	                    }
	                    stopSelf();
					}

					@Override
					public void onProgress(int progress, String status) {
						
					}

					@Override
					public void onError(int code, String message) {
						// A login error is logged and ends the service.
						SJYZLog.d("LoginActivity", "环信登录失败 code:" + code);
						stopSelf();
					}
				});
		}

		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound, only started.
		return null;
	}
}
