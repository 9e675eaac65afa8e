/*
 * Reacts to an incoming-call broadcast: it exits early unless the chat SDK helper reports a
 * logged-in user, then reads the caller and call-type extras and writes a debug log line.
 */
package com.cyvonia.kzwlg.driverclient.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;

/**
 * 电话广播接收者
 */
public class CallReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // While logged out, calls are dropped silently, before any logging happens.
        if (!InstHXSDKHelper.getInstance().isLogined()) {
            return;
        }
        
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        if ("video".equals(type)) { // 视频通话
        } else { // 音频通话
        }
        EMLog.d("CallReceiver", "app received a incoming call");
    }

}
