/*
 * Serves as the base for HTTP JSON tasks: doInBackground runs the first HttpJson parameter with a
 * 20-second timeout. An optional shared map tracks live tasks under a random UUID. The constructor
 * inserts the task, and both onPostExecute and onCancelled remove it, so subclasses that override
 * either one should call super. createLogicErrorMsg builds the message that subclasses send to
 * their handler for server-side errors.
 */
package com.cyvonia.kzwlg.driverclient.util.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 网络请求任务基类：后台执行HttpJson请求，结果在主线程交给onPostExecute。
 * 传入任务列表时，任务执行期间以UUID登记在列表中，结束或取消后移除。
 */
public class BaseAsyncTask extends AsyncTask<HttpJson, Integer, JSONObject> {

	/** 请求超时(毫秒) */
	private static final int TIMEOUT = 20000;

	/** 逻辑错误消息的what */
	private static final int MSG_LOGIC_ERROR = 2;

	protected Handler mHandler;
	protected Context mContext;
	private HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mWaitingList;
	private UUID mUuid;

	public BaseAsyncTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> waitingList) {
		mContext = context;
		mHandler = handler;
		mWaitingList = waitingList;
		if (mWaitingList != null) {
			mUuid = UUID.randomUUID();
			// Registration happens at construction, not at execute, so a task that is built but
			// never executed stays in the map.
			mWaitingList.put(mUuid, this);
		}
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		// Only params[0] is used; execute must be passed at least one HttpJson.
		return params[0].con(TIMEOUT);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		removeFromWaitingList();
	}

	@Override
	protected void onCancelled() {
		removeFromWaitingList();
	}

	/**
	 * 服务器返回逻辑错误时发给handler的消息：what为2，obj为错误描述
	 */
	protected Message createLogicErrorMsg(JSONObject result) {
		Message msg = new Message();
		msg.what = MSG_LOGIC_ERROR;
		// obj holds the reason text that Helper derives from the result and its error code.
		msg.obj = Helper.getErrReason(result, Helper.getErrCode(result));
		return msg;
	}

	private void removeFromWaitingList() {
		if (mWaitingList != null && mUuid != null) {
			// mUuid is set only when a list was supplied, so without one this does nothing.
			mWaitingList.remove(mUuid);
		}
	}
}
