/*
 * Static helpers for the chat screens. One checks that an active network is available, one checks
 * that external storage is mounted, one turns a chat message into a short text preview based on
 * its type, and one reads the class name of the top activity. They share no state. The preview
 * helper reads localized strings through getString and, for received location messages, reads a
 * display name from UserDao.
 */
package com.cyvonia.kzwlg.driverclient.chat.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;

import java.util.List;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 检测网络是否可用
     */
    public static boolean isNetWorkConnected(Context context) {
    	// A null context gives false instead of failing. So does having no active network, since
    	// getActiveNetworkInfo then returns null.
    	if (context != null) {
    		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
    				.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    		if (mNetworkInfo != null) {
    			return mNetworkInfo.isAvailable();
    		}
    	}
    	return false;
    }
    
    /**
     * 检测sdcard是否可用
     */
    public static boolean isExitsSdcard() {
        // Only the fully mounted state counts; read-only or unmounted media report false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Builds a one-line text for a message. Example: a received location from user a takes the
     * location_recv pattern and fills its placeholder with a's real name, while a sent one gets
     * just the location_prefix text. Unknown types are logged and produce an empty string.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
    	String digest = "";
        switch (message.getType()) {
        case LOCATION: // 位置消息
            // Only received location messages name the sender, and they return at once, skipping
            // the shared return below.
            if (message.direct == EMMessage.Direct.RECEIVE) {
                digest = getString(context, R.string.location_recv);
                digest = String.format(digest, new UserDao(context).getRealName(message.getFrom()));
                return digest;
            } else {
            	digest = getString(context, R.string.location_prefix);
            }
            break;
        case IMAGE: // 图片消息
        	digest = getString(context, R.string.picture);
        	break;
        case VOICE:// 语音消息
        	digest = getString(context, R.string.voice);
            break;
        case VIDEO: // 视频消息
        	digest = getString(context, R.string.video);
        	break;
        case FILE: // 一般文件消息
        	digest = getString(context, R.string.file);
        	break;
        case TXT: // 文本消息
        	// Text messages marked with the is_voice_call attribute get the voice_call label in
        	// front of their body text.
        	if(!message.getBooleanAttribute("is_voice_call", false)){
        		TextMessageBody txtBody = (TextMessageBody) message.getBody();
            	digest = txtBody.getMessage();
        	}else{
        		TextMessageBody txtBody = (TextMessageBody) message.getBody();
        		digest = getString(context, R.string.voice_call) + txtBody.getMessage();
        	}
            break;
        default:
            EMLog.e(TAG, "error, unknow type");
            return "";
        }
        return digest;
    }
    
    static String getString(Context context, int resId){
        return context.getResources().getString(resId);
    }
    
    public static String getTopActivity(Context context){
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one running task, the most recent; a null or empty list gives an empty
        // string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty())
           return (runningTaskInfos.get(0).topActivity).getClassName();
        else
           return "";
    }
}
