/*
 * Shows a paged list of oil cards for the waybill id given in the launching intent.
 * requestListData starts a GetOilCardListTask whose reply arrives on oilcardListHandler, which
 * hides the progress dialog and passes the page to updateList. updateList replaces or extends
 * oilcardList depending on isListRefresh, and it chooses the adapter from the intent flags.
 * Pull-to-refresh and load-more set isListRefresh before each request, so the flag must be set
 * first. The search bar hands the current cards to SearchListActivity.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.oilcard.adapter.CheckOilListAdapter;
import com.cyvonia.kzwlg.driverclient.more.oilcard.adapter.ChooseOilCardAdapter;
import com.cyvonia.kzwlg.driverclient.more.oilcard.adapter.OilCardListAdapter;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.more.oilcard.task.GetOilCardListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

/**
 * 
 * 类描述：油卡列表
 */
public class OilCardListActivity extends Activity {
    public static final String OIL_CARD_DATA = "oilcard_data";
    
    public SJYZApp app;
    private boolean isFromWaybill; // 是否从运单页面进来的
    private boolean isFromPaymentType; // 是否从选择付款方式页面进来的
    /**
     * Read from the "maxamount" extra, 0 when absent, and only passed on to ChooseOilCardAdapter.
     */
    private double dpamount; // 油费
    /**
     * May be null when the intent carries no "waybillid"; it is sent with every page request.
     */
    private String waybillId; // 运单ID

    private ImageView img_titleback;
    private LinearLayout searchLayout;
    private RelativeLayout rl_title; // 标题
    private TextView tv_title;
    private XListView listView = null;
    private OilCardListAdapter adapter = null;
    private ChooseOilCardAdapter chooseAdapter = null;
    private CheckOilListAdapter checkAdapter = null;
    private RelativeLayout nodataLayout;
    private RelativeLayout bottomlayout;
    private ProgressDialog progressDialog;
    /**
     * Starts true so the first load asks from offset 0 and replaces the list; the XListView
     * listener flips it for refresh or load-more.
     */
    private boolean isListRefresh = true;
    private LayoutProportion layoutProportion;

    /**
     * Shared with the adapters through updateList: a refresh swaps in the returned list object,
     * while a load-more appends to it in place.
     */
    private ArrayList<OilCard> oilcardList = new ArrayList<OilCard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oilcard_list);
        app = SJYZApp.getInstance();
        layoutProportion = app.getProportion();
        // The mode flags and amount are read before requestListData runs, because updateList
        // relies on them when the reply arrives.
        isFromWaybill = this.getIntent().getBooleanExtra("isFromWaybill", false);
        isFromPaymentType = this.getIntent().getBooleanExtra("isFromPaymentType", false);
        dpamount = this.getIntent().getDoubleExtra("maxamount", 0);
        waybillId = this.getIntent().getStringExtra("waybillid");
        initView();
        requestListData();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.title);
        rl_title.getLayoutParams().height = layoutProportion.titleH;
        img_titleback = (ImageView) findViewById(R.id.img_titleback);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        listView = (XListView) findViewById(R.id.listview);
        nodataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        bottomlayout = (RelativeLayout) findViewById(R.id.bottomlayout);
        img_titleback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setDividerHeight(0);
        // Pull-down and pull-up gestures on the list come back through InsuranceListListener.
        listView.setXListViewListener(new InsuranceListListener());
        nodataLayout.setOnClickListener(new NoDataLayoutOnClick());
        tv_title = (TextView) findViewById(R.id.tv_title);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OilCardListActivity.this, SearchListActivity.class);
                // With no cards loaded the search tap does nothing; otherwise the whole list goes
                // along as an extra, which SearchListActivity reads back with
                // getSerializableExtra.
                if (oilcardList.size() > 0) {
                    intent.putExtra(SearchListActivity.INTENT_4_SEARCHLIST, oilcardList);
                    startActivity(intent);
                }
                
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 211 reloads the list; cancelled results and other
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 211:
                    requestListData();
                    break;
                    
                default:
                    break;
            }
        }
    }

    /**
     * 加载列表数据
     */
    private void requestListData() {
        // The dialog returned here is kept in the field so the handler can hide it once the task
        // answers.
        progressDialog = Helper.showProgress(this, progressDialog, 1);
        // The handler given here receives the task's reply message; the task gets this activity as
        // its context.
        GetOilCardListTask getOilCardListTask = new GetOilCardListTask(OilCardListActivity.this, oilcardListHandler, null);
        // 加载更多时从已显示的油卡之后取
        getOilCardListTask.requestData(waybillId, isListRefresh ? 0 : oilcardList.size());
    }

    private Handler oilcardListHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Both the refresh and the load-more indicators are stopped, whichever one started the
            // request, on success and on error alike.
            Helper.hideProgress(progressDialog, OilCardListActivity.this);
            listView.stopRefresh();
            listView.stopLoadMore();
            // A what of 0 is success: obj carries the page of cards, and the data bundle carries
            // "hasmore" plus "servertime", which falls back to the device clock.
            if (msg.what == 0) {
                ArrayList<OilCard> tempList = (ArrayList<OilCard>) msg.obj;
                Bundle bundle = msg.getData();
                boolean hasMore = bundle.getBoolean("hasmore");
                long servertime = bundle.getLong("servertime", System.currentTimeMillis());
                updateList(tempList, servertime, hasMore);
            } else {
                // 错误 如果列表无数据显示无数据界面
                showListDataByList(oilcardList);
                // On error obj is read as a message string; a null or empty one falls back to a
                // generic failure text, and the cards already shown stay visible.
                String msgStr = (String) msg.obj;
                if (TextUtils.isEmpty(msgStr)) {
                    T.showShort(OilCardListActivity.this, "请求失败");
                } else {
                    T.showShort(OilCardListActivity.this, msgStr);
                }

            }
            return true;
        }
    });

    /**
     * 列表刷新
     * 
     * @param list
     * @param servertime
     * @param hasMore
     */
    private void updateList(ArrayList<OilCard> list, long servertime, boolean hasMore) {
        // The refresh label uses the device clock, not the server time passed in.
        listView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
        // A false hasMore switches off pull-up paging until a later reply enables it again.
        listView.setPullLoadEnable(hasMore);

        // Example: 20 cards are shown and a load-more returns 10, so the list grows to 30 and the
        // next load-more asks from offset 30; a refresh instead drops all 30 for the new page.
        if (isListRefresh) {
            oilcardList = list;
            // The default adapter is created once and set on the list; later replies only update
            // its data.
            if (adapter == null) {
                adapter = new OilCardListAdapter(this, (ArrayList<OilCard>) oilcardList, servertime, null);
                listView.setAdapter(adapter);
            } else {
                adapter.updateList(oilcardList);
            }
        } else {
            oilcardList.addAll(list);
            if (adapter == null) {
                adapter = new OilCardListAdapter(this, (ArrayList<OilCard>) oilcardList, servertime, null);
                listView.setAdapter(adapter);
            } else {
                adapter.updateList(oilcardList) ;
            } 
        }       
        // In payment-type mode, ChooseOilCardAdapter, which also gets dpamount, is set after the
        // default adapter and so is the one displayed.
        if (isFromPaymentType) {
            tv_title.setText("选择油卡");
            bottomlayout.setVisibility(View.VISIBLE);
            if (isListRefresh) {
                oilcardList = list;
                if (chooseAdapter == null) {
                    chooseAdapter = new ChooseOilCardAdapter(this, (ArrayList<OilCard>) oilcardList, servertime, dpamount, null);
                    listView.setAdapter(chooseAdapter);
                } else {
                    chooseAdapter.updateList(oilcardList);
                }
            } else {
                if (chooseAdapter == null) {
                    chooseAdapter = new ChooseOilCardAdapter(this, (ArrayList<OilCard>) oilcardList, servertime, dpamount, null);
                    listView.setAdapter(chooseAdapter);
                } else {
                    chooseAdapter.updateList(oilcardList) ;
                } 
            }
        }
        
        // Waybill mode hides search and the bottom bar and sets CheckOilListAdapter last; if both
        // flags are true, this adapter is the one displayed instead of the choose adapter.
        if (isFromWaybill) {
            tv_title.setText("油卡");
            bottomlayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            if (isListRefresh) {
                oilcardList = list;
                if (checkAdapter == null) {
                    checkAdapter = new CheckOilListAdapter(this, (ArrayList<OilCard>) oilcardList, servertime, null);
                    listView.setAdapter(checkAdapter);
                } else {
                    checkAdapter.updateList(oilcardList);
                }
            } else {
                if (checkAdapter == null) {
                    checkAdapter = new CheckOilListAdapter(this, (ArrayList<OilCard>) oilcardList, servertime, null);
                    listView.setAdapter(checkAdapter);
                } else {
                    checkAdapter.updateList(oilcardList) ;
                } 
            }
        }
        
       

        // The no-data view is decided from the final list, after all adapter updates.
        showListDataByList(oilcardList);
    }

    /**
     * Toggles between the no-data layout and the list; the list passed in must not be null.
     */
    private void showListDataByList(ArrayList<OilCard> list) {
        if (list.size() == 0) {
            nodataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            nodataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 
     * @description 无数据界面点击刷新按钮
     * 
     */
    private class NoDataLayoutOnClick implements View.OnClickListener {

        /**
         * Retrying from the no-data view keeps whatever isListRefresh was last set to, so the
         * offset follows the last gesture.
         */
        @Override
        public void onClick(View v) {
            // 显示loading 界面
            requestListData();
        }
    }

    /**
     * Each callback sets isListRefresh before requesting, since requestListData reads it for the
     * offset and updateList reads it to choose between replace and append.
     */
    private class InsuranceListListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            isListRefresh = true;
            requestListData();
        }

        // 加载更多
        @Override
        public void onLoadMore() {
            isListRefresh = false;
            requestListData();
        }
    }

}
