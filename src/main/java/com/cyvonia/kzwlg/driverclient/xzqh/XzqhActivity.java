/*
 * Lets the user pick a province, city or district from region data cached on the application
 * object, then either returns the pick to the caller as a CityData extra or submits its code to
 * the server. Codes are handled as six-character strings: the first two characters name the
 * province, the middle two the city and the last two the district, and tests on "00" or "0000"
 * suffixes decide each level. onCreate reads the intent flags, builds the views, loads or copies
 * the region database, and fills the province list. List adapters post SELECT_* messages to
 * mHandler, which updates selectedXzqh, the top tabs and the list's adapter. The province lists
 * live on the application object, so they persist from one opening of this screen to the next and
 * are edited in place.
 */
package com.cyvonia.kzwlg.driverclient.xzqh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.tasks.ModifyInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.xzqh.adapter.XzqhCityListViewAdapter;
import com.cyvonia.kzwlg.driverclient.xzqh.adapter.XzqhDistricListViewAdapter;
import com.cyvonia.kzwlg.driverclient.xzqh.adapter.XzqhProvinceListViewAdapter;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfo;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfoSet;
import com.cyvonia.kzwlg.driverclient.xzqh.db.DBXzqhHelper;
import com.cyvonia.kzwlg.driverclient.xzqh.db.DBXzqhSQLExecute;
import com.cyvonia.kzwlg.driverclient.xzqh.task.GetXzqhDataByAssetDbTask;
import com.cyvonia.kzwlg.driverclient.xzqh.task.GetXzqhDataByIncrementTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行政区划选择界面
 * 
 */
public class XzqhActivity extends Activity {

    // 返回所选城市的intent参数名
    public static final String INTENT_DATA_CITY = "city_data";

    // 传入是否需要能选择全国的参数名
    public static final String NEED_NATIONWIDE = "needNationwide";

    // 传入是否可以选择省全省的的参数
    public static final String CAN_SELECT_PROVINCE = "canSelectProvince";

    // 传入是否需要修改公司所在城市参数名
    public static final String MODIFY_CITY = "hasModifyCity";

    // 顶部tab 选中的背景颜色
    public static final String BG_COLOR_SELECTED = "#DDDDDD";

    // 顶部tab 未选中时的背景颜色
    public static final String BG_COLOR_UNSELECTED = "#F5F5F5";

    // 顶部tab 选中时的文字颜色
    public static final String TXT_COLOR_SELECTED = "#000000";

    // 顶部tab 未选中时的文字颜色
    public static final String TXT_COLOR_UNSELECTED = "#8F8F8F";

    // 需要是否选择全国
    private boolean needNationwide = false;

    // 是否可以选择省
    private boolean canSelectProvince = true;

    // true, 修改公司所在城市，点击后提交到服务器修改, false 只是通过intent返回城市到调用activity
    private boolean hasModifyCity = false;

    /**
     * Shared holder for the flat region list, the province lists, the code-to-region map and the
     * database executor.
     */
    private SJYZApp app;
    /**
     * Supplies titleH, which sizes both the title bar and the tab bar in initView.
     */
    private LayoutProportion layoutProportion;
    // 显示省份和市集合列表
    private ListView listView;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_distric;
    /**
     * Shared by the first-run database load and the server update; each handler hides it when its
     * result arrives.
     */
    private ProgressDialog progressDialog;
    // 省份listView adapter
    private XzqhProvinceListViewAdapter mProvinceListAdapter;
    // 城市listView adapter
    private XzqhCityListViewAdapter mCityListAdapter;
    // 地区listView adapter
    private XzqhDistricListViewAdapter mDistricListAdapter;
    // mHandler 消息类型：选择省、市、地区
    public static final int SELECT_PROVINCE = 1;
    /**
     * These values also equal the cases of setTopTabSelected (1 province, 2 city, 3 district), so
     * they are passed there directly.
     */
    public static final int SELECT_CITY = 2;
    public static final int SELECT_DISTRIC = 3;

    // 缓存行政区划map集合
    private HashMap<String, XzqhInfo> xzqhMap;
    // 缓存当前选择的省份/城市/地区
    private XzqhInfo selectedXzqh = null;

    /**
     * Receives what 0 or 1 from initXzqhDB. sendMessage only queues the message, so this runs
     * after onCreate has finished and replaces the province adapter built there.
     */
    private Handler initHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is hidden on both outcomes, so it cannot be left on screen after a failed
            // copy.
            Helper.hideProgress(progressDialog, XzqhActivity.this);
            if (msg.what == 0) {
                // 初始化成功，刷新省份列表
                if (app.getXzqhProvinceTypeList() == null) {
                    ArrayList<Integer> xzqhProvinceTypeList = new ArrayList<Integer>();
                    app.setXzqhProvinceTypeList(xzqhProvinceTypeList);
                }
                // Running this a second time adds no second "全国" entry, because it checks whether
                // index 0 already has type 0.
                parseNationwideData();
                mProvinceListAdapter = new XzqhProvinceListViewAdapter(XzqhActivity.this,
                        app.getXzqhProvinceSetList(), app.getXzqhProvinceTypeList(), mHandler);
                listView.setAdapter(mProvinceListAdapter);
                Helper.setListViewHeightBasedOnChildren(listView);
            } else {
                T.showShort(XzqhActivity.this, "行政区划数据初始化失败");
            }
            return true;
        }
    });

    /**
     * 全国、全省/市/区handler
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_PROVINCE:// 选择省份
                    XzqhInfo province = (XzqhInfo) msg.obj;
                    boolean isReturn = false;
                    // isReturn marks the "全国/全省/全市" style entries that end the selection at once;
                    // it is false when the bundle lacks the key.
                    if (msg.getData() != null) {
                        isReturn = msg.getData().getBoolean("isReturn", false);
                    }
                    if (province != null) {
                        // The city label is reset only when the province changes. With no earlier
                        // selection isFromSameProvince returns false, so the first pick always
                        // resets it.
                        if (!isFromSameProvince(selectedXzqh, province)) {
                            tv_city.setText("市");
                        }
                        // Must come before the refresh below; for example "440000" makes
                        // selectedProvince() true and selectedCity() false, so the city list is
                        // built.
                        selectedXzqh = province;
                        if (isReturn) {// 全国、全省，直接退出
                            selectedOneXzqhAndExit(province);
                        } else {
                            // 显示市列表
                            getSubDistrictDataAndRefreshList(province);
                            setTopTabSelected(SELECT_CITY);
                            tv_province.setText(selectedXzqh.getName());
                            tv_province.setTextColor(Color.parseColor(TXT_COLOR_SELECTED));
                        }
                    }
                    break;
                case SELECT_CITY:// 市
                    // A city such as "110100" makes selectedCity() true, so the refresh below
                    // lists that city's districts.
                    XzqhInfo selectedCity = (XzqhInfo) msg.obj;
                    isReturn = false;
                    if (msg.getData() != null) {
                        isReturn = msg.getData().getBoolean("isReturn", false);
                    }
                    if (selectedCity != null) {
                        selectedXzqh = selectedCity;
                        if (isReturn) {// 全国、全省，直接退出
                            selectedOneXzqhAndExit(selectedCity);
                        } else {
                            // 显示地区列表
                            getSubDistrictDataAndRefreshList(selectedCity);
                            setTopTabSelected(SELECT_DISTRIC);
                            tv_city.setText(selectedXzqh.getName());
                            tv_city.setTextColor(Color.parseColor(TXT_COLOR_SELECTED));
                        }
                    }
                    break;
                // A district is the lowest level, so a tap on one always tries to finish.
                case SELECT_DISTRIC:
                    XzqhInfo district = (XzqhInfo) msg.obj;
                    if (district != null) {
                        selectedXzqh = district;
                        selectedOneXzqhAndExit(district);
                    }
                    break;
                // Messages with this what carry text in obj, which is shown as a toast.
                case 13715:// 显示消息
                    if (msg.obj != null) {
                        showToast(msg.obj + "");
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xzqh);
        app = (SJYZApp) getApplication();
        layoutProportion = app.getProportion();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载..");

        // Defaults when the caller passes no flag: no nationwide entry, whole provinces can be
        // picked, and the result is returned rather than submitted.
        needNationwide = getIntent().getBooleanExtra(NEED_NATIONWIDE, false);
        canSelectProvince = getIntent().getBooleanExtra(CAN_SELECT_PROVINCE, true);
        hasModifyCity = getIntent().getBooleanExtra(MODIFY_CITY, false);
        // initView uses layoutProportion, so it must run after layoutProportion is read above.
        initView();

        // May copy and load the database and fill the application's lists before the adapter below
        // is built.
        initXzqhDB();
        if (app.getXzqhProvinceTypeList() == null) {
            ArrayList<Integer> xzqhProvinceTypeList = new ArrayList<Integer>();
            app.setXzqhProvinceTypeList(xzqhProvinceTypeList);
        }

        // Kept so TopTabOnClick can find a parent region by code; it fetches the map again if this
        // is null.
        xzqhMap = app.getXzqhMap();

        parseNationwideData();
        mProvinceListAdapter = new XzqhProvinceListViewAdapter(this, app.getXzqhProvinceSetList(),
                app.getXzqhProvinceTypeList(), mHandler);
        listView.setAdapter(mProvinceListAdapter);
        Helper.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    protected void onStart() {
        // Adds nothing beyond the default start behaviour.
        super.onStart(); 
    }

    /**
     * 初始化界面
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_distric = (TextView) findViewById(R.id.tv_distric);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // The title bar and the tab bar get the same height.
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        topbar.getLayoutParams().height = layoutProportion.titleH;
        // With no divider, the divider term in setListViewHeightBasedOnChildren adds no height.
        listView.setDividerHeight(0);

        img_titleback.setOnClickListener(new BtnReturnOnClick());
        // All three tabs share one listener class, which tells them apart by view id.
        tv_province.setOnClickListener(new TopTabOnClick());
        tv_city.setOnClickListener(new TopTabOnClick());
        tv_distric.setOnClickListener(new TopTabOnClick());
        tv_confirm.setOnClickListener(new ConfirmOnClick());

        TextView tv_title = (TextView)findViewById(R.id.tv_titletext);
        // An optional "title_text" extra replaces the layout's title; a missing or empty value
        // keeps the default.
        String titleText = getIntent().getStringExtra("title_text");
        if(!TextUtils.isEmpty(titleText)){
        	tv_title.setText(titleText);
        }
    }

    /**
     * 初始化行政区划数据库,如果没有数据则加载数据库并刷新列表
     */
	private void initXzqhDB() {
        // Stored on the application object so other code can use the same executor.
        DBXzqhSQLExecute execute = new DBXzqhSQLExecute(app, new DBXzqhHelper(app));
        app.setDBXzqhSQLExecute(execute);
        // A version of 0 means the region data has never been loaded. The asset database is copied
        // and read on the calling thread, and the outcome is reported to initHandler.
        if (app.getXzqhDataVersion() == 0) {
            // 第一次创建客户端
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                // 如果还没有拷贝则先拷贝
                new GetXzqhDataByAssetDbTask(this, initHandler).copyDataBase();

                // 创建完表结构之后，读取出来，刷新省份列表
               execute.getAllXzqhInfo();

                Message msg = new Message();
                msg.what = 0;
                initHandler.sendMessage(msg);
            } catch (IOException e) {
                // An IOException anywhere in the copy or read sends what 1, which makes
                // initHandler show the failure toast.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                initHandler.sendMessage(msg);
            }
        } else {
            // 内存中没有数据时从数据库读取
            if (app.getXzqhList() == null || app.getXzqhList().size() == 0) {
                execute.getAllXzqhInfo();
                // 开启获取增加数据线程
                new GetXzqhDataByIncrementTask(this, mHandler, null).dorequest();
            }
        }
    }

    /**
     * 如果needNationwide是true，则添加上全国数据选项，否则移除
     */
    private void parseNationwideData() {
        // Keeps two parallel application lists aligned: the type list and the province set list.
        // Index 0 with type 0 and code "000000" is the nationwide entry. Example: types [2,2,1]
        // become [0,2,2,1], and a one-item set for "全国" goes in front of the province sets; a
        // second call sees 0 at index 0 and changes nothing.
        if (needNationwide) {// 显示一级省份列表时，第一项显示全国.
            if (app.getXzqhProvinceTypeList().size() > 0) {
                if (app.getXzqhProvinceTypeList().get(0) != 0) {
                    app.getXzqhProvinceTypeList().add(0, 0);

                    XzqhInfoSet nationwideSet = new XzqhInfoSet();
                    XzqhInfo nationwide = new XzqhInfo();
                    nationwide.setCode("000000");
                    nationwide.setType(0);
                    nationwide.setUnselectable(false);
                    nationwide.setName("全国");
                    nationwideSet.add(nationwide);

                    if (app.getXzqhProvinceSetList() == null) {
                        ArrayList<XzqhInfoSet> xzqhProvinceSetList = new ArrayList<XzqhInfoSet>();
                        app.setXzqhProvinceSetList(xzqhProvinceSetList);
                    }
                    if (app.getXzqhProvinceSetList().size() > 0) {
                        app.getXzqhProvinceSetList().add(0, nationwideSet);
                    } else {
                        app.getXzqhProvinceSetList().add(nationwideSet);
                    }
                }
            } else {
                // An empty type list gets the nationwide entry as its only element.
                app.getXzqhProvinceTypeList().add(0);
                XzqhInfoSet nationwideSet = new XzqhInfoSet();
                XzqhInfo nationwide = new XzqhInfo();
                nationwide.setCode("000000");
                nationwide.setType(0);
                nationwide.setUnselectable(false);
                nationwide.setName("全国");
                nationwideSet.add(nationwide);

                if (app.getXzqhProvinceSetList() == null) {
                    ArrayList<XzqhInfoSet> xzqhProvinceSetList = new ArrayList<XzqhInfoSet>();
                    app.setXzqhProvinceSetList(xzqhProvinceSetList);
                }
                if (app.getXzqhProvinceSetList().size() > 0) {
                    app.getXzqhProvinceSetList().add(0, nationwideSet);
                } else {
                    app.getXzqhProvinceSetList().add(nationwideSet);
                }
            }
        } else {
            // Because the lists outlive this screen, an entry left by an earlier caller that asked
            // for it is removed here. The set is removed only if its first item has code "000000".
            if (app.getXzqhProvinceTypeList().size() > 0 && app.getXzqhProvinceTypeList().get(0) == 0) {
                app.getXzqhProvinceTypeList().remove(0);
                if (app.getXzqhProvinceSetList() != null && app.getXzqhProvinceSetList().size() > 0
                        && "000000".equals(app.getXzqhProvinceSetList().get(0).get(0).getCode())) {
                    app.getXzqhProvinceSetList().remove(0);
                }
            }
        }
    }

    /**
     * 为市或者区赋值，并刷新对应列表
     */
    private void getSubDistrictDataAndRefreshList(XzqhInfo district) {
        // Checks selectedCity() before selectedProvince(), because a city code such as "110100"
        // also passes the province test, which only rejects a "00" prefix. A code starting with
        // "00", such as "000000", matches neither branch and leaves the list unchanged. Nothing
        // happens if the flat list is null.
        XzqhInfoSet xzqhList = app.getXzqhList();
        if (selectedCity()) {// 当前点击的是县或者区
            String tempCode2 = district.getCode().substring(0, 4);
            if (xzqhList != null) {
                ArrayList<XzqhInfoSet> districts = new ArrayList<XzqhInfoSet>();
                XzqhInfoSet citys = new XzqhInfoSet();
                // 如果市可选，加入全市选项
                if (!district.isUnselectable()) {
                    XzqhInfo wholeCity = new XzqhInfo();
                    wholeCity.setCode(district.getCode());
                    wholeCity.setName("全市");
                    wholeCity.setReturn(true);
                    wholeCity.setSname(district.getSname());
                    wholeCity.setUnselectable(district.isUnselectable());
                    citys.add(wholeCity);
                }
                for (int i = 0; i < xzqhList.size(); i++) {
                    // For city "110100" this keeps "110101" and "110102" but not "110100" itself,
                    // since a district needs a last pair other than "00".
                    if (xzqhList.get(i).getCode().substring(0, 4).equals(tempCode2)
                            && !xzqhList.get(i).getCode().substring(4, 6).equals("00")) {
                        citys.add(xzqhList.get(i));
                    }
                }
                districts.add(citys);
                // The adapter is made once and then updated; it is set on the list again because a
                // tab click may have swapped in another adapter.
                if (mDistricListAdapter == null) {
                    mDistricListAdapter = new XzqhDistricListViewAdapter(this, districts, mHandler);
                    listView.setAdapter(mDistricListAdapter);
                    Helper.setListViewHeightBasedOnChildren(listView);
                } else {
                    mDistricListAdapter.updateList(districts);
                    listView.setAdapter(mDistricListAdapter);
                    Helper.setListViewHeightBasedOnChildren(listView);
                }
            }
        } else if (selectedProvince()) {
            String tempCode2 = district.getCode().substring(0, 2);
            if (xzqhList != null) {
                ArrayList<XzqhInfoSet> districts = new ArrayList<XzqhInfoSet>();
                XzqhInfoSet citys = new XzqhInfoSet();
                // 如果省、市、区可选，加入全省选项
                if (!district.isUnselectable()) {
                    // When whole provinces are barred, types 2 and 3 get no whole entry; an
                    // unselectable region never gets one.
                    if (!canSelectProvince && (district.getType() == 2 || district.getType() == 3)) {
                        // 不加入全省选项
                    } else {
                        XzqhInfo wholeProvince = new XzqhInfo();
                        wholeProvince.setCode(district.getCode());
                        // The label depends on the type: 1 gives "全市", 2 gives "全省", 3 and 4 give
                        // "全区". Any other type leaves the name unset.
                        switch (district.getType()) {
                            case 1:// 市
                                wholeProvince.setName("全市");
                                break;
                            case 2:// 省
                                wholeProvince.setName("全省");
                                break;
                            case 3:
                            case 4:// 区
                                wholeProvince.setName("全区");
                                break;

                            default:
                                break;
                        }

                        wholeProvince.setReturn(true);
                        wholeProvince.setSname(district.getSname());
                        wholeProvince.setUnselectable(district.isUnselectable());
                        citys.add(wholeProvince);
                    }
                }
                for (int i = 0; i < xzqhList.size(); i++) {
                    // For province "440000" this keeps "440100" and "440300" but not "440000"
                    // itself or the district "440103".
                    if (xzqhList.get(i).getCode().substring(0, 2).equals(tempCode2)
                            && (!xzqhList.get(i).getCode().substring(2, 6).equals("0000"))
                            && (xzqhList.get(i).getCode().substring(4, 6).equals("00"))) {
                        citys.add(xzqhList.get(i));
                    }
                }
                districts.add(citys);
                if (mCityListAdapter == null) {
                    mCityListAdapter = new XzqhCityListViewAdapter(this, districts, mHandler);
                    listView.setAdapter(mCityListAdapter);
                    Helper.setListViewHeightBasedOnChildren(listView);
                } else {
                    mCityListAdapter.updateList(districts);
                    listView.setAdapter(mCityListAdapter);
                    Helper.setListViewHeightBasedOnChildren(listView);
                }
            }
        }
    }

    /**
     * 判断两个行政区划信息是否来自同一个省
     */
    private boolean isFromSameProvince(XzqhInfo xzqh1, XzqhInfo xzqh2) {
        // Compares the first two characters of the codes; a null region or empty code counts as a
        // different province.
        if (xzqh1 == null || xzqh2 == null || TextUtils.isEmpty(xzqh1.getCode())
                || TextUtils.isEmpty(xzqh2.getCode())) {
            return false;
        }
        return xzqh1.getCode().substring(0, 2).equals(xzqh2.getCode().substring(0, 2));
    }

    private void showToast(String msg) {
        if (msg != null) {
            T.showShort(this, msg);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down finishes without setResult, so the caller gets RESULT_CANCELED. The
        // event is consumed, and the key-up goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            doExit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Measures each row with an unspecified size spec, sums the heights and adds dividers between
     * rows. Example: three 60px rows with divider 0 give 180. The list's adapter must be the city
     * adapter or the cast fails; with no rows and divider 0 the height becomes 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView,
            ArrayList<XzqhInfoSet> districts) {
        XzqhCityListViewAdapter listAdapter = (XzqhCityListViewAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private class BtnReturnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The back arrow acts like the back key: it finishes without a result.
            doExit();
        }
    }

    /**
     * 设置顶部tab选中/未选中对应的样式
     * type 1选中省，2选中市，3选中地区
     */
    private void setTopTabSelected(int type) {
        // Only the backgrounds change here; the text colours are set by the selection and tab
        // handlers. Any other type leaves all three tabs unchanged.
        switch (type) {
            case 1:// 选中省
                tv_province.setBackgroundColor(Color.parseColor(BG_COLOR_SELECTED));
                tv_city.setBackgroundColor(Color.parseColor(BG_COLOR_UNSELECTED));
                tv_distric.setBackgroundColor(Color.parseColor(BG_COLOR_UNSELECTED));
                break;
            case 2:// 选中市
                tv_province.setBackgroundColor(Color.parseColor(BG_COLOR_UNSELECTED));
                tv_city.setBackgroundColor(Color.parseColor(BG_COLOR_SELECTED));
                tv_distric.setBackgroundColor(Color.parseColor(BG_COLOR_UNSELECTED));
                break;
            case 3:// 选中地区
                tv_province.setBackgroundColor(Color.parseColor(BG_COLOR_UNSELECTED));
                tv_city.setBackgroundColor(Color.parseColor(BG_COLOR_UNSELECTED));
                tv_distric.setBackgroundColor(Color.parseColor(BG_COLOR_SELECTED));
                break;

            default:
                break;
        }
    }

    private class TopTabOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_province:
                    // selectedProvince() is true for any code not starting with "00", so a city or
                    // district pick is cleared too. The province list is shown in every case.
                    if (selectedProvince()) {
                        selectedXzqh = null;
                        tv_province.setTextColor(Color.parseColor(TXT_COLOR_UNSELECTED));
                        tv_city.setTextColor(Color.parseColor(TXT_COLOR_UNSELECTED));
                        tv_province.setText("省");
                        tv_city.setText("市");
                    }
                    setTopTabSelected(SELECT_PROVINCE);
                    listView.setAdapter(mProvinceListAdapter);
                    Helper.setListViewHeightBasedOnChildren(listView);
                    break;
                case R.id.tv_city:
                    // The city tab only acts when a city is selected. It moves the selection back
                    // to the parent province, so "110100" becomes "110000". If the map has no such
                    // code, selectedXzqh becomes null.
                    if (selectedCity()) {
                        if (null != selectedXzqh) {
                            tv_city.setTextColor(Color.parseColor(TXT_COLOR_UNSELECTED));
                            String parentCode = selectedXzqh.getCode().substring(0, 2) + "0000";
                            if (null == xzqhMap) {
                                xzqhMap = app.getXzqhMap();
                            }
                            selectedXzqh = xzqhMap.get(parentCode);
                            tv_city.setText("市");
                        }
                        setTopTabSelected(SELECT_CITY);
                        listView.setAdapter(mCityListAdapter);
                        Helper.setListViewHeightBasedOnChildren(listView);
                    }
                // The district tab reaches this case and does nothing.
                default:
                    break;
            }
        }

    }

    private class ConfirmOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Confirm finishes with whatever level is selected, whether province or city; with no
            // selection it only shows a toast.
            if (selectedXzqh == null) {
                showToast("请至少选择一个行政区划");
            } else {
                selectedOneXzqhAndExit(selectedXzqh);
            }
        }
    }

    /**
     * 退出当前Activity
     */
    private void doExit() {
        this.finish();
    }

    /**
     * 判断当前是否选中省
     */
    private boolean selectedProvince() {
        // True for province, city and district codes alike; callers that must tell a city apart
        // test selectedCity() first.
        return selectedXzqh != null && !TextUtils.isEmpty(selectedXzqh.getCode())
                && !"00".equals(selectedXzqh.getCode().substring(0, 2));
    }

    /**
     * 判断当前是否选中市
     */
    private boolean selectedCity() {
        // Examples: "110100" is true, "110000" is false because the middle pair is "0000", and
        // "110101" is false because the last pair is not "00".
        return selectedXzqh != null && !TextUtils.isEmpty(selectedXzqh.getCode())
                && !"0000".equals(selectedXzqh.getCode().substring(2, 6))
                && "00".equals(selectedXzqh.getCode().substring(4, 6));
    }

    private void selectedOneXzqhAndExit(XzqhInfo district) {
        // Unselectable regions are refused with a toast, and the screen stays open.
        if (district.isUnselectable()) {
            showToast(district.getName() + "当前不可选");
            return;
        }

        // When whole provinces are barred, a province-level code of type 2 or 3 is refused,
        // whichever way it was reached.
        if (!canSelectProvince && "0000".equals(district.getCode().substring(2, 6))
                && (district.getType() == 2 || district.getType() == 3)) {
            showToast(district.getName() + "当前不可选");
            return;
        }
        CityData city = new CityData();
        city.setCode(district.getCode());
        city.setName(district.getName());
        // 选中“全省/全市/全区”时，使用原行政区划名称
        if ("全省".equals(district.getName()) || "全市".equals(district.getName())
                || "全区".equals(district.getName())) {
            // Whole entries carry the code of the region they stand for, so a lookup by that code
            // gives the real name for the result.
            XzqhInfo original = app.getXzqhMap().get(district.getCode());
            city.setName(original.getName());
        }

        if (hasModifyCity) {
            // 直接修改城市选择，提交到服务器
            progressDialog.show();

            // The region code is the fourth argument and the rest are null. The result comes back
            // to modifyHandler, which also hides the dialog.
            new ModifyInfoTask(this, modifyHandler, null).execute(null, null, null, city.getCode(),
                    null);
        } else {
            // Without the modify flag, the pick goes back to the caller and the screen finishes at
            // once.
            Intent intent = new Intent();
            intent.putExtra(INTENT_DATA_CITY, city);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Every caller of selectedOneXzqhAndExit passes the current selectedXzqh, so the result is
     * rebuilt from that field. The name is swapped for the real region name the same way as
     * before.
     */
    private Handler modifyHandler = new Handler(new Handler.Callback() {
		@Override
        public boolean handleMessage(Message msg) {
            Helper.hideProgress(progressDialog, XzqhActivity.this);
            // what 0 means success: the new city is returned with RESULT_OK and the screen
            // finishes.
            if (msg.what == 0) {
                CityData newCity = new CityData();
                newCity.setCode(selectedXzqh.getCode());
                newCity.setName(selectedXzqh.getName());
                // 选中“全省/全市/全区”时，使用原行政区划名称
                if ("全省".equals(selectedXzqh.getName()) || "全市".equals(selectedXzqh.getName())
                        || "全区".equals(selectedXzqh.getName())) {
                    XzqhInfo original = app.getXzqhMap().get(selectedXzqh.getCode());
                    newCity.setName(original.getName());
                }
                Intent intent = new Intent();

                intent.putExtra(INTENT_DATA_CITY, newCity);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String errmsg = (String) msg.obj;
                // On failure the server text in obj is shown, or a default message if it is empty.
                // The screen stays open so the user can try again.
                if (TextUtils.isEmpty(errmsg)) {
                    errmsg = "修改失败！";
                }
                T.showShort(XzqhActivity.this, errmsg);
            }

            return true;
        }
    });

}
