/*
 * Receives Baidu push callbacks. It records the push user id on bind and turns incoming pushes
 * into either a status-bar notification or a direct activity launch. Pass-through messages
 * (onMessage) and notification clicks (onNotificationClicked) both build a title/description JSON
 * plus a custom-content JSON. They then hand these to updateMessage2Notification, which maps the
 * push type to a target activity and intent extras. Pass-through messages are posted via
 * sendNotification, which can also read the text aloud. Clicks start the activity at once. Both
 * paths do nothing unless the app has a device id. The tag, unbind and arrival callbacks only log.
 */
package com.cyvonia.kzwlg.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyDetailsActivity;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.NoticeDetailActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.BillDetailActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.uploadlocation.service.UpLocationService;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.TextToSpeechUtil;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCancelActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCompleteActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 推送消息的广播
 * 
 * 
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    /** TAG to Log */
    public static final String TAG = "kzwlg.driverclient";

    /**
     * Re-read from the context in each callback that needs it, since the SDK calls each method
     * with its own context.
     */
    private SJYZApp            mApp;

    /**
     * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。
     * 绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel id和user id上传到应用server中，
     * 再调用server接口用channel id和user id给单个手机或者用户推送。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     * @return none
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        // Only a non-empty user id is stored. A failed bind, whose ids are null, leaves any
        // earlier push id in place.
        if (userId != null && !"".equals(userId)) {// 百度推送服务返回的userid
            mApp = (SJYZApp) context.getApplicationContext();
            if (mApp != null) {
                mApp.setPushID(userId);
            }
        }
    }


    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.i(TAG, messageString);
        mApp = (SJYZApp) context.getApplicationContext();

        // Without a device id the message is logged and dropped.
        if (!TextUtils.isEmpty(mApp.getDeviceId_2())) {
            try {
                // The message body must itself be JSON. A parse error is caught below, and no
                // notification is shown.
                JSONObject messageJSON = new JSONObject(message);
                JSONObject customContentJson = null;
                // custom_content may be absent, in which case null is passed on to the type
                // parser.
                customContentJson = messageJSON
                        .optJSONObject("custom_content");
                // 接受到推送通知的类型来进行相应的跳转
                updateMessage2Notification(context, messageJSON,
                        customContentJson, true);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 接收通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知到达 title=" + title
                + " description=" + description + " customContent="
                + customContentString;
        SJYZLog.v("Notification", notifyString);

    }


    /**
     * 查看自定义通知的内容的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {

        String notifyString = "通知点击 title=\"" + title + "\" description=\"" +
                description +
                "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
        mApp = (SJYZApp) context.getApplicationContext();
        if (!TextUtils.isEmpty(mApp.getDeviceId_2())) {
            try {
                // A click carries no message JSON, so one is built from the title and description,
                // using the same keys the switch reads.
                JSONObject messageJSON = new JSONObject();
                messageJSON.put("title", title);
                messageJSON.put("description", description);
                // A null or non-JSON custom content string throws here and is caught, so nothing
                // is opened.
                JSONObject customContentJson = new JSONObject(
                        customContentString);
                // 接受到推送通知的类型来进行相应的跳转
                updateMessage2Notification(context, messageJSON,
                        customContentJson, false);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

    }


    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

    }


    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode +
                " tags=" + tags;
        Log.d(TAG, responseString);

    }


    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
    }


    /**
     * 功能：通知栏信息构建
     * 
     * @param content
     * @return void
     */
    private void updateMessage2Notification(Context context,
            JSONObject content, JSONObject customContentString,
            boolean needSendNotify) {
        String msgTit = "";
        String msgCont = "";
        Intent intent = null;

        // The push type read from the custom content selects the switch case below. A type that
        // matches no case falls to default and opens the home screen.
        PushStr2Msg pushMsg = new PushStr2Msg();
        PushEntity msg = pushMsg.transform2Msg(customContentString);
        switch (msg.getType()) {
        case 99: {// 首页
            msgTit = content.optString("title");
            msgCont = content.optString("description");

            intent = new Intent(context.getApplicationContext(),
                    SJYZActivity.class);
            intent.putExtra("data", msg);
        }
            break;
        case 100: {// 公告推送
            msgTit = content.optString("title");
            msgCont = content.optString("description");

            intent = new Intent(context.getApplicationContext(),
                    NoticeDetailActivity.class);
            intent.putExtra("data", msg);
            intent.putExtra("isPush", true);
        }
            break;
        case 101: {// 个人信息详情
            msgTit = content.optString("title");
            msgCont = content.optString("description");

            intent = new Intent(context.getApplicationContext(),
                    EnterpriseInfoDetailActivity.class);
            intent.putExtra("data", msg);
            intent.putExtra("isPush", true);
        }
            break;
        case 200: {// 供货详情
            msgTit = content.optString("title");
            msgCont = content.optString("description");

            intent = new Intent(context.getApplicationContext(),
                    SupplyDetailsActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        // Besides opening the untransported-waybill page, a positive interval also sets the
        // location upload period and starts UpLocationService. This happens even if the
        // notification is later skipped for an empty title or description.
        case 204: {// 跳转到待运输页面，并按需启动上传位置服务
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    DetailUnTransportActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
            if (msg.getIntervalTime() > 0) {
                SharedPrefsUtils shareFile = new SharedPrefsUtils(
                        context.getApplicationContext());
                // 推送的间隔单位为秒，保存为毫秒
                String intervalStr = (msg.getIntervalTime() * 1000) + "";
                // Example: an intervalTime of 30 seconds is saved as the string "30000" under
                // uploadLocIntervalTime.
                shareFile.saveValues("uploadLocIntervalTime", intervalStr);
                /** 启动上传位置服务 */
                Intent service = new Intent(context.getApplicationContext(),
                        UpLocationService.class);
                context.getApplicationContext().startService(service);
            }
        }
            break;
        case 206: { // 取消运单
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    DetailCancelActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        case 209:
        case 210: { // 跳转到确认完成页面
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    DetailCompleteActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        case 214: { // 跳转到运单中的在途页面
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    DetailInTransportActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        case 216: { // 跳转到运单中的待运输页面
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    DetailUnTransportActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        case 217:
        case 218: { // 跳转到供货详情页面
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    SupplyDetailsActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        case 701:
        case 702: { // 首页
            msgTit = content.optString("title");
            // Unlike the other cases, 701 and 702 add neither "data" nor "isPush", so the home
            // screen receives only the "type" extra.
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    SJYZActivity.class);
        }
            break;
        case 802:
        case 803:
        case 804: {// 账单详情
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    BillDetailActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;

        default: {
            msgTit = content.optString("title");
            msgCont = content.optString("description");
            intent = new Intent(context.getApplicationContext(),
                    SJYZActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("data", msg);
        }
            break;
        }
        // Every case assigns an intent, so it is non-null here. If either the title or the
        // description is empty, the method returns without showing or starting anything.
        intent.putExtra("type", msg.getType());
        // 发送通知栏消息
        if (TextUtils.isEmpty(msgTit) || TextUtils.isEmpty(msgCont)) {
            return;
        }
        if (needSendNotify) {
            sendNotification(context, intent, msgTit, msgCont,
                    msg.getType());
        }
        else {
            // 在线用户的处理逻辑
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK, added just above.
            context.getApplicationContext().startActivity(intent);
        }
    }


    /**
     * 功能：发送通知
     * 
     * @param context
     * @param content
     * @return void
     */
    private void sendNotification(Context context, Intent intent,
            String title, String content, int requestCode) {
        // Needed because the PendingIntent launches from outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Folds the type plus the current time into 0..1999. For example, type 204 with a time
        // ending in ...1796 gives 2000, which is 0 modulo 2000. The result is both the
        // PendingIntent request code and the notification id, so a later push landing on the same
        // value replaces the earlier notification.
        requestCode = (int) ((requestCode + System.currentTimeMillis()) % 2000);
        SJYZLog.v("Notification", "requestCode:  " + requestCode);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.kglogo).setContentTitle(title)
                .setContentText(content);
        mBuilder.setTicker(content);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // -1 sets every default flag bit, so lights are requested along with sound and vibration.
        mBuilder.setDefaults(-1); // 设置通知声音和震动
        // System.currentTimeMillis()这个的值如果一样的话，通知可能会不在出现。
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestCode, mBuilder.build());
        // Speech follows posting. With no saved preference, getIsRead returns "yes", so text is
        // spoken by default.
        String isread = getIsRead(context);
        if ("yes".equals(isread)) {
            speechInfo(context, content);
        }
    }


    /**
     * @Description:获取是否选择语音播放
     * @param context
     * @return
     */
    private String getIsRead(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "voiceset", Context.MODE_PRIVATE);
        // Reads the "voiceset" preferences file, defaulting to "yes" when the key has never been
        // saved.
        String isVoiceShow = preferences.getString("isVoiceShow", "yes");
        return isVoiceShow;
    }

    private void speechInfo(Context context, String msg) {
        // A new TextToSpeechUtil is created for each spoken notification.
        TextToSpeechUtil ttsUtil = new TextToSpeechUtil(context);
        ttsUtil.textToSpeech(msg);
    }


    /**
     * Looks up a string from the application's manifest meta-data. It returns null for a null
     * context or key, an unknown package, absent meta-data or a missing key.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiKey;
    }

}
