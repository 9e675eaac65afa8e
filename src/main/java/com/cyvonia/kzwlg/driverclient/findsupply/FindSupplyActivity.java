/*
 * Lets a driver pick a day, a start and a destination, then searches for cargo and opens the
 * result list. onCreate builds the views and, when online, fills the start field from the app's
 * cached position or starts a location lookup whose listener fills it later. Each picker screen is
 * started for a result, and onActivityResult stores the choice in day, startCity or endCity.
 * submitData checks the input, shows a blocking dialog and posts a JSON search through
 * SubmitDataAsyncTask. That task's onPostExecute forwards success or failure to mHandler, which
 * closes the dialog and either opens SupplyListActivity or shows the error.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.util.CheckStateDetector;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 我要找货
 *
 */
public class FindSupplyActivity extends Activity {
    private RelativeLayout timeLayout,srcLayout,destLayout,buttomlayout,titleLayout;
    private TextView tv_src,tv_dest,tv_time,tv_title;
    private Button btn_addbankcard;
    private ImageView img_titleback;

    /**
     * Passed to the time picker so it can mark the current row, and sent with the search.
     * onActivityResult replaces it with the list position the picker returns.
     */
    private int day = 0;// 0是今天，1是明天......

    /**
     * Null means the start is the located address shown in tv_src. After a successful search,
     * mHandler fills this with the start city code the server reports.
     */
    private CityData startCity;//我要找货的起始城市
    private CityData endCity;//我要找货的目的地城市

    /**
     * Values that mHandler switches on. The task sends SUCCEED with the response JSON and FAIL
     * with an error description string.
     */
    private static final int SUCCEED = 0;
    private static final int FAIL = 1;
    private static final int GET_SOURCE_FAIL = 3;
    private ProgressDialog dialog;

    /**
     * Request codes that keep the three picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_TIME = 1003;//时间选择的requestCode
    private static final int REQUEST_CODE_START = 1004;//起始地选择的requestCode
    private static final int REQUEST_CODE_END = 1005;//目的地选择的requestCode

    /**
     * Last cached location read from the app. It becomes the search's position object, which is
     * sent empty when this is null.
     */
    private LocationInfo position;
    /**
     * Taken from the response's "servertime", or from the device clock if that is missing, and
     * forwarded to the list screen.
     */
    private long serverTime;

    private SJYZApp app;

    private LayoutProportion layoutProportion;

    private BaiduLocation.ILocRetListener locRetListener ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置 无标题栏
        setContentView(R.layout.activity_findsupply);

        app=(SJYZApp) getApplication();
        layoutProportion=app.getProportion();

        initView();

        // Callback for a fresh location lookup. Only when locRet is 1 is the app's cached position
        // read, and it is shown unless a start city was already chosen. For any other value the
        // start field stays empty and shows a hint.
        locRetListener = new BaiduLocation.ILocRetListener(){


            @Override
            public void doSthAfterLoc(int locRet) {
                if(locRet == 1){
                    position=app.getMyLocPosition();
                    if (startCity==null && position!=null && position.getFullAddr()!=null) {
                        tv_src.setText(Helper.getFormatCityName(position));
                        tv_src.setTextColor(Color.BLACK);
                    }
                }else{
                    tv_src.setHint("选择出发地");
                }
            }

        };

        // With no connection, only a toast is shown and no location is requested, so the start
        // field stays empty until the driver picks a city.
        if(!new CheckStateDetector(FindSupplyActivity.this).checkConnection()){
            T.showShort(FindSupplyActivity.this,"请检查网络是否可用");
        }else{
            getLocation(true);
        }



    }

    private void initView() {
        titleLayout=(RelativeLayout) findViewById(R.id.titleLayout);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        srcLayout = (RelativeLayout) findViewById(R.id.srcLayout);
        destLayout = (RelativeLayout) findViewById(R.id.destLayout);
        buttomlayout=(RelativeLayout) findViewById(R.id.bottomlayout);
        btn_addbankcard = (Button) findViewById(R.id.btn_addbankcard);
        img_titleback=(ImageView) findViewById(R.id.img_titleback);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_src=(TextView) findViewById(R.id.tv_src);
        tv_dest=(TextView) findViewById(R.id.tv_dest);
        tv_title=(TextView)findViewById(R.id.tv_title);

        dialog=new ProgressDialog(this);

        timeLayout.setOnClickListener(new TimeLayoutOnClick());
        srcLayout.setOnClickListener(new SrcLayoutOnClick());
        destLayout.setOnClickListener(new DestLayoutOnClick());
        btn_addbankcard.setOnClickListener(new BtnAddBankcardOnClick());
        img_titleback.setOnClickListener(new BtnTitleBackOnClick());

        // The title bar height comes from the app's shared layout proportions, not from the layout
        // file.
        titleLayout.getLayoutParams().height=layoutProportion.titleH;
    }


    /**
     * 得到定位的地址
     */
    private void getLocation(boolean isUpdataUI) {
        // 设置 定位
        position=app.getMyLocPosition();
        // A cached address is shown at once. Otherwise a new LocationUtils lookup reports back
        // through locRetListener, which reads the cache again when locRet is 1.
        if (position!=null && position.getFullAddr()!=null) {
            tv_src.setText(Helper.getFormatCityName(position));
            tv_src.setTextColor(Color.BLACK);
        }else{
            LocationUtils locationUtils = new LocationUtils(FindSupplyActivity.this);
            locationUtils.setLocRetListener(locRetListener);
            locationUtils.getBaiduLocationData();
        }


    }

    /**
     * 前台bundle传数据，startActivityForResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, because data is only read for RESULT_OK.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case REQUEST_CODE_TIME://选择时间回调
                    String time=data.getStringExtra("time");
                    day=data.getIntExtra("day", 0);
                    tv_time.setText(time);
                    // Choosing today (day 0) drops any picked start city and puts the located
                    // address back. A later day keeps a picked city but clears the field to a hint
                    // when none was picked. For example, day 2 with no city picked leaves tv_src
                    // empty, so submitData stops until a start city is chosen.
                    if(day==0){
                        startCity = null;
                        tv_src.setText("");
                        getLocation(false);
                    }else{
                        if(startCity == null){
                            tv_src.setText("");
                            tv_src.setHint("选择出发地");
                        }
                    }
                    break;
                case REQUEST_CODE_START://选择起始地回调
                    // Each picker returns its choice as the serialized "city_data" extra. The
                    // start and destination only differ by request code.
                    startCity=(CityData) data.getSerializableExtra("city_data");
                    tv_src.setText(startCity.getName());
                    tv_src.setTextColor(Color.BLACK);
                    break;
                case REQUEST_CODE_END://选择目的地回调
                    endCity=(CityData) data.getSerializableExtra("city_data");
                    tv_dest.setText(endCity.getName());
                    tv_dest.setTextColor(Color.BLACK);
                    break;
            }
        }
    }

    /**
     * 选择时间
     *
     */
    private class TimeLayoutOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FindSupplyActivity.this,SelectionTimeActivity.class);
            intent.putExtra("day",day);
            startActivityForResult(intent, REQUEST_CODE_TIME);
        }

    }

    /**
     * 出发地
     */
    private class SrcLayoutOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FindSupplyActivity.this, XzqhActivity.class);
            startActivityForResult(intent, REQUEST_CODE_START);
        }
    }
    /**
     * 目的地
     */
    private class DestLayoutOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FindSupplyActivity.this, XzqhActivity.class);
            // Only the destination picker is asked to offer a nationwide choice.
            intent.putExtra("needNationwide", true);
            startActivityForResult(intent, REQUEST_CODE_END);
        }
    }

    /**
     * 搜索
     *
     */
    private class BtnAddBankcardOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            submitData();
        }
    }

    /**
     * 返回按钮
     *
     */
    private class BtnTitleBackOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            finish();
        }
    }


    /**
     * 验证数据
     */
    private void submitData(){
        // The start check passes when a city was picked or tv_src holds the located address. A
        // destination must always be picked, because doRequest reads endCity without a null check.
        if(startCity==null && TextUtils.isEmpty(tv_src.getText().toString())){
            T.showShort(FindSupplyActivity.this, "起始地不能为空");
            return;
        }
        if(endCity==null){
            T.showShort(FindSupplyActivity.this, "目的地不能为空");
            return;
        }

        dialog.setMessage("小驿正快马加鞭地为您找货，请稍后...");
        // The dialog cannot be dismissed by the user and stays up until mHandler cancels it when
        // the reply arrives.
        dialog.setCancelable(false);
        dialog.show();
        new SubmitDataAsyncTask(FindSupplyActivity.this,mHandler,null).doRequest(day,startCity,endCity,position);
    }

    /**
     * 提交数据的异步任务Task
     */
    private class SubmitDataAsyncTask extends BaseAsyncTask{
        private SJYZApp app;
        private RequestURL requestURL;

        public SubmitDataAsyncTask(Context mContext, Handler mHandler,
                                   HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(mContext, mHandler, map);
            app=(SJYZApp) mContext.getApplicationContext();
            requestURL = new RequestURL(mContext);
        }

        /**
         * The body carries the device id and the destination code. It includes startcity only when
         * a city was picked. It also carries isfuzzy false, issearch true, a limit of 20 and the
         * position object. With no picked start, the server has only the position to work from.
         */
        public void doRequest(int day,CityData startCity, CityData endCity, LocationInfo position){
            JSONObject json=new JSONObject();
            StringEntity stringentity = null;
            try {
                JSONObject jsonPosition = new JSONObject();
                if(position != null){
                    jsonPosition.put("province", position.getProvince());
                    jsonPosition.put("city", position.getCity());
                    jsonPosition.put("county", position.getDistric());
                    jsonPosition.put("lat", position.getLat());
                    jsonPosition.put("lng", position.getLng());
                    jsonPosition.put("address", position.getFullAddr());
                }

                json.put("device",app.getDeviceId_2());
                if(startCity != null){//选择了出发地
                    json.put("startcity", startCity.getCode());
                }
                json.put("endcity", endCity.getCode());
                json.put("isfuzzy", false);
                json.put("issearch", true);
                json.put("limit", 20);
                json.put("position", jsonPosition);
                stringentity = new StringEntity(json.toString(),"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            SJYZLog.d("FindSupply", json.toString());
            HttpPost httpPost = new HttpPost(requestURL.req("/servlets/dr/goods/searchbyneeds"));
            httpPost.setEntity(stringentity);
            execute(new HttpJson(httpPost));
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Helper.check decides success. On success, the handler the app keeps for the main
            // screen, if one is registered, is sent message 2 before this screen's handler gets
            // the JSON. On failure, Helper's error reason goes to this screen's handler as a FAIL
            // string.
            if(Helper.check(jsonObject)){
                Handler sjyzActHandler = app.getSJYZActivityHandler();
                if(sjyzActHandler!=null){
                    sjyzActHandler.sendEmptyMessage(2);//通知主界面更新
                }
                Message msg = Message.obtain();
                msg.what = SUCCEED;
                msg.obj = jsonObject;
                mHandler.sendMessage(msg);
            }else{
                String errDescription=Helper.getErrReason(jsonObject);
                Message msg = Message.obtain();
                msg.what = FAIL;
                msg.obj = errDescription;
                mHandler.sendMessage(msg);
            }
        }
    }



    /**
     * handler处理异步线程发送过来的消息，刷新UI界面
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cancelling is wrapped so that an exception while closing the dialog does not stop
            // the message from being handled.
            try{
                dialog.cancel();
            }catch(Exception e){
                e.printStackTrace();
            }
            String description;
            switch (msg.what) {
                case SUCCEED:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    description = jsonObject.optString("description");
                    serverTime=jsonObject.optLong("servertime",System.currentTimeMillis());
                    jsonObject.optJSONArray("list");
                    // For a search started from the located address, the start city code reported
                    // by the server becomes startCity. If the server sends no "startcitycode",
                    // optString gives an empty string and the startcitycode extra is left out
                    // below.
                    if(startCity==null||TextUtils.isEmpty(startCity.getCode())){
                        startCity=new CityData();
                        startCity.setCode(jsonObject.optString("startcitycode"));
                    }
                    T.showLong(FindSupplyActivity.this,description);

                    // This screen finishes after opening the list, so going back from the list
                    // skips the search form.
                    Intent intent=new Intent(FindSupplyActivity.this,SupplyListActivity.class);
                    intent.putExtra("servertime",serverTime);
                    if(!TextUtils.isEmpty(startCity.getCode())){
                        intent.putExtra("startcitycode", startCity.getCode());
                    }
                    intent.putExtra("endcitycode", endCity.getCode());
                    intent.putExtra("hasmore", jsonObject.optBoolean("hasmore",false));
                    startActivity(intent);
                    finish();
                    break;
                case FAIL:
                    description=(String) msg.obj;
                    T.showLong(FindSupplyActivity.this,description);
                    break;
                case GET_SOURCE_FAIL:
                    description=(String) msg.obj;
                    T.showLong(FindSupplyActivity.this,description);
                    break;
            }
        }
    };


    /**
     * The back key finishes the screen and still passes the event on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
