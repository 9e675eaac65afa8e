/*
 * Shows supply listings matched to a start and end city code, requested page by page through
 * GetSupplyByNeedsTask and rendered by SupplyListAdapter in an XListView. Requests come from
 * initData, pull-to-refresh, load-more and a fuzzy-match step, and their replies arrive as
 * messages on mHandler, which extends itemsList and hands it to the adapter. The runRequest flag
 * lets only one request run at a time and is cleared in onLoad. When an exact search has no more
 * pages, a fuzzy search is queued and its rows are appended below a separator item. An
 * INTENT_SUPPLY_DETAILS message opens SupplyDetailsActivity, whose result deletes, replaces or
 * reloads entries.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyListItem;
import com.cyvonia.kzwlg.driverclient.findsupply.adapter.SupplyListAdapter;
import com.cyvonia.kzwlg.driverclient.findsupply.task.GetSupplyByNeedsTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 匹配的货源列表界面
 */
public class SupplyListActivity extends Activity {
    
    /**
     * Supplies the layout proportions and, in onActivityResult, a handler held by the application.
     */
    private SJYZApp app;
    /**
     * Its titleH value sets the title bar height in initView.
     */
    private LayoutProportion layoutProportion;
    
    private ImageView img_titleback;
    private RelativeLayout titleLayout;
    
    private XListView mListView;
    /**
     * Created on the first data that reaches the screen; afterwards it only receives new lists
     * through updateList, and every path here uses this create-or-update pattern.
     */
    private SupplyListAdapter mAdapter;
    /**
     * Shown for the first load and for fuzzy requests, and hidden in onLoad.
     */
    private ProgressDialog progressDialog;
    
    /** 匹配的货源列表 */
    private ArrayList<SupplyInfo> supplyList;
    /** 匹配的货源items */
    private ArrayList<SupplyListItem> itemsList;
    
    /**
     * Latest server time from a reply; it is passed to the adapter and forwarded to the details
     * screen.
     */
    private long serverTime;
    private String startCityCode;
    private String endCityCode;
    private int limit = 20;
    /**
     * Paging start sent with each request: it is reset to 0 on refresh and at the start of fuzzy
     * mode, grows by the page size only while more pages exist, and drops by one per deleted row.
     * Two full pages of 20 with more remaining give 40.
     */
    private int offset = 0;
    /** 请求标志 */
    private boolean runRequest = false;
    
    /**
     * Mode of the current listing; onLoadMore pages in this mode. It is set by REQUEST_FUZZY and
     * cleared by a refresh reply.
     */
    private boolean isFuzzy = false;
    
    /**
     * Tell onLoad which list indicator to stop; isRefresh also makes the next reply start a new
     * itemsList.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    
    /** 是否是“去全国”的List */
    private boolean isToNationwide = false;
    
    /**
     * Request code that onActivityResult matches for replies from the details screen.
     */
    private static final int FORRESULT_INTENT_SUPPLY_DETAILS = 1;
    
    /** 刷新数据 */
    public static final int REFRESH_DATA = 0x65;
    /** 请求数据失败 */
    public static final int REQUEST_SUPPLY_FAILED = 0xC8;
    
    public static final int INTENT_SUPPLY_DETAILS = 0x68;// 跳转到详情接口回调
                                                     
    public static final int STOP_PROGRESS = 0x66;
    
    /**
     * Evaluates to 0x66 + 3 = 0x69, distinct from 0x65, 0x68 and 0xC8, so each case in
     * handleMessage gets its own code.
     */
    public static final int REQUEST_FUZZY = STOP_PROGRESS + 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_supply_list);
        app = (SJYZApp) getApplication();
        layoutProportion = app.getProportion();
        
        boolean hasMore = getIntent().getBooleanExtra("hasmore", false);
        // 用于区分是否从“去全国”的按钮跳转过来的
        isToNationwide = getIntent().getBooleanExtra("ToNationwide", false);
        
        startCityCode = getIntent().getStringExtra("startcitycode");
        endCityCode = getIntent().getStringExtra("endcitycode");
        
        // Views must exist before data is shown, because refreshViews and parseSupplyData use
        // mListView and the dialog.
        initView();
        // A list already held is shown at once with the server time from the intent, falling back
        // to device time, and a fuzzy search is queued when no exact pages remain; with no list,
        // the first page is requested.
        if(supplyList != null) {
            serverTime = getIntent().getLongExtra("servertime",
                    System.currentTimeMillis());
            refreshViews(supplyList, hasMore, false, serverTime);
            if(!hasMore) {
                mHandler.sendEmptyMessage(REQUEST_FUZZY);
            }
        } else {
            initData();
        }
    }
    
    /**
     * Starts from page 0 as a refresh so the reply replaces itemsList; does nothing while a
     * request is running. Unlike onRefresh it shows the progress dialog.
     */
    private void initData() {
        if(!runRequest) {
            progressDialog.show();
            runRequest = true;
            offset = 0;
            isRefresh = true;
            requestData(false);
        }
    }
    
    /**
     * 请求数据
     * 
     * @param isfuzzy
     *            是否模糊匹配
     */
    private void requestData(boolean isfuzzy) {
        // A new task is made per request; replies come back through mHandler.
        GetSupplyByNeedsTask task = new GetSupplyByNeedsTask(this, mHandler,
                null);
        task.doRequest(startCityCode, endCityCode, isfuzzy, offset);
    }
    
    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请求中..");
        img_titleback = (ImageView) findViewById(R.id.img_titleback);
        mListView = (XListView) findViewById(R.id.listview);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        // Load-more stays off until a reply reports more pages.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new ListViewListener());
        mListView.setDividerHeight(0);
        img_titleback.setOnClickListener(new BtnTitleBackOnClick());
        
    }
    
    /**
     * Records the server time, turns the supplies into list items and creates or updates the
     * adapter; a null list leaves the view unchanged apart from the stored time.
     */
    private void refreshViews(ArrayList<SupplyInfo> supplyList,
            boolean hasmore, boolean isfuzzy, long servertime) {
        serverTime = servertime;
        if(supplyList != null) {
            itemsList = parseSupplyData(supplyList, hasmore, isfuzzy);
            
            if(mAdapter == null) {
                mAdapter = new SupplyListAdapter(this, itemsList, mHandler);
                mAdapter.updateServerTime(servertime);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.updateServerTime(servertime);
                mAdapter.updateList(itemsList);
            }
            
        }
    }
    
    /** 处理匹配的货源数据 */
    protected ArrayList<SupplyListItem> parseSupplyData(
            ArrayList<SupplyInfo> supplyList, boolean hasmore, boolean isfuzzy) {
        // Appends to itemsList rather than replacing it, so a refresh must clear the list first.
        // Type 0 items carry one SupplyInfo each.
        if(itemsList == null)
            itemsList = new ArrayList<SupplyListItem>();
        if(!isfuzzy) {
            for (int i = 0; i < supplyList.size(); i++) {
                SupplyListItem item = new SupplyListItem();
                item.setType(0);
                item.setSupplyInfo(supplyList.get(i));
                itemsList.add(item);
            }
            // On the last page offset stays put and load-more is switched off.
            if(!hasmore) {
                mListView.setPullLoadEnable(false);
            } else {
                offset += supplyList.size();
                mListView.setPullLoadEnable(true);
            }
        } else {
            // Offset 0 marks the first fuzzy page: a trailing type 1 item is dropped, a type 2
            // separator is added, and a type 3 item follows when that page is empty. Five exact
            // rows plus a type 1 item, then an empty fuzzy page, leave five rows, a type 2 and a
            // type 3 item.
            if(offset == 0) {
                // 去除"显示其他货源的条目"
                
                if(itemsList.size() > 0
                        && itemsList.get(itemsList.size() - 1).getType() == 1) {
                    itemsList.remove(itemsList.size() - 1);
                }
                {
                    SupplyListItem item = new SupplyListItem();
                    item.setType(2);
                    itemsList.add(item);
                }
                if(supplyList.size() == 0) {
                    SupplyListItem item = new SupplyListItem();
                    item.setType(3);
                    itemsList.add(item);
                }
            }
            // Fuzzy rows use the same type 0 as exact rows and sit below the separator.
            for (int i = 0; i < supplyList.size(); i++) {
                SupplyListItem item = new SupplyListItem();
                item.setType(0);
                item.setSupplyInfo(supplyList.get(i));
                itemsList.add(item);
            }
            if(!hasmore) {
                mListView.setPullLoadEnable(false);
            } else {
                offset += supplyList.size();
                mListView.setPullLoadEnable(true);
            }
        }
        return itemsList;
    }
    
    /**
     * The back image closes the screen.
     */
    private class BtnTitleBackOnClick implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_titleback:
                    finish();
                    break;
            }
            
        }
    }
    
    private class ListViewListener implements XListView.IXListViewListener {
        
        @Override
        public void onRefresh() {
            // Restarts exact matching from offset 0 without the progress dialog; the reply
            // rebuilds the list because isRefresh is set.
            if(!runRequest) {
                runRequest = true;
                offset = 0;
                isRefresh = true;
                requestData(false);
            }
        }
        
        @Override
        public void onLoadMore() {
            // Keeps the current offset and mode, so the next page of whichever search was last
            // running is fetched.
            if(!runRequest) {
                runRequest = true;
                isLoadMore = true;
                requestData(isFuzzy);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen reports through the intent action: SUPPLY_NOT_EXIST removes the row
        // and SUPPLY_MODIFIED replaces it; in both, a missing SupplyInfo reloads the whole list
        // instead.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case FORRESULT_INTENT_SUPPLY_DETAILS:
                    if("SUPPLY_NOT_EXIST".equals(data.getAction())) {
                        // 请求里面传回的是更旧的supply信息或者表示原信息不存在,就用新的可以刷新机制
                        SupplyInfo supplyInfo = (SupplyInfo) data
                                .getSerializableExtra("data");
                        
                        if(supplyInfo != null) {
                            // Position defaults to 0; both helpers confirm the row by recId before
                            // acting.
                            int position = data.getIntExtra("position", 0);
                            deleteOldVersionSupply(position, supplyInfo);
                        } else {
                            initData();
                        }
                    } else if("SUPPLY_MODIFIED".equals(data.getAction())) {
                        SupplyInfo supplyInfo = (SupplyInfo) data
                                .getSerializableExtra("data");
                        
                        if(supplyInfo != null) {
                            int position = data.getIntExtra("position", 0);
                            replaceOldVersionSupply(position, supplyInfo);
                        } else {
                            initData();
                        }
                    } else if("SUPPLY_REFRESH".equals(data.getAction())) {
                        // Reloads this list and, when the application holds a handler, sends it
                        // message 2.
                        initData();
                        Handler sjyzActHandler = ((SJYZApp) getApplication())
                                .getSJYZActivityHandler();
                        if(sjyzActHandler!=null)
                            sjyzActHandler.sendEmptyMessage(2);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /** 替换条目,更新界面 */
    private void replaceOldVersionSupply(int position, SupplyInfo supplyInfo) {
        // Tries the reported position first and checks that its recId matches; otherwise it scans
        // every item and replaces each one with that recId. Any exception is printed and ignored.
        try {
            if(itemsList != null && itemsList.size() > position) {
                if(itemsList.get(position).getSupplyInfo() != null
                        && supplyInfo.getRecId().equals(
                        itemsList.get(position).getSupplyInfo().getRecId())) {
                    itemsList.get(position).setSupplyInfo(supplyInfo);
                    if(mAdapter == null) {
                        mAdapter = new SupplyListAdapter(this, itemsList,
                                mHandler);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.updateList(itemsList);
                    }
                } else {
                    // 当该条目位置相对从list返回时发生改变了,重新找该条目
                    for (int i = 0; i < itemsList.size(); i++) {
                        if(itemsList.get(i).getSupplyInfo() != null
                                && supplyInfo.getRecId().equals(
                                        itemsList.get(i).getSupplyInfo()
                                                .getRecId())) {
                            itemsList.get(i).setSupplyInfo(supplyInfo);
                            if(mAdapter == null) {
                                mAdapter = new SupplyListAdapter(this,
                                        itemsList, mHandler);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.updateList(itemsList);
                            }
                        }
                    }
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 删除旧货源 */
    private void deleteOldVersionSupply(int position, SupplyInfo supplyInfo) {
        // Uses the same position-then-scan lookup as the replace method; each removal lowers
        // offset so it keeps counting loaded rows, e.g. 40 becomes 39 and the next page starts one
        // earlier.
        if(itemsList != null && itemsList.size() > position) {
            if(itemsList.get(position).getSupplyInfo() != null
                    && supplyInfo.getRecId().equals(
                    itemsList.get(position).getSupplyInfo().getRecId())) {
                itemsList.remove(position);
                offset--;
                if(mAdapter == null) {
                    mAdapter = new SupplyListAdapter(this, itemsList, mHandler);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateList(itemsList);
                }
            } else {
                for (int i = 0; i < itemsList.size(); i++) {
                    if(itemsList.get(i).getSupplyInfo() != null
                            && supplyInfo.getRecId().equals(
                            itemsList.get(i).getSupplyInfo().getRecId())) {
                        itemsList.remove(i);
                        offset--;
                        if(mAdapter == null) {
                            mAdapter = new SupplyListAdapter(this, itemsList,
                                    mHandler);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.updateList(itemsList);
                        }
                    }
                }
                
            }
            
        }
    }
    
    /**
     * Stops the refresh indicator in preference to load-more, stamps the refresh time as month/day
     * and time, hides the dialog and clears runRequest last so the next request can run.
     */
    private void onLoad() {
        if(isRefresh) {
            isRefresh = false;
            mListView.stopRefresh();
        } else if(isLoadMore) {
            isLoadMore = false;
            mListView.stopLoadMore();
        }
        mListView.setRefreshTime(DateUtil.getTimeStamp(
                new Date(System.currentTimeMillis()), "MM/dd HH:mm:ss"));
        Helper.hideProgress(progressDialog, this);
        runRequest = false;
    }
    
    /**
     * Receives task replies, adapter requests and queued fuzzy requests on the thread that built
     * the activity; returning false lets Handler fall through to its default handleMessage.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA: {
                    Bundle data = msg.getData();
                    // The reply's list is also kept in the supplyList field.
                    ArrayList<SupplyInfo> supplyList = (ArrayList<SupplyInfo>) msg.obj;
                    SupplyListActivity.this.supplyList = supplyList;
                    long servertime = data.getLong("servertime");
                    boolean hasmore = data.getBoolean("hasmore", false);
                    boolean isfuzzy = data.getBoolean("isfuzzy", false);
                    // Must run before refreshViews because parseSupplyData appends; a refresh
                    // reply starts a new list in exact mode.
                    if(isRefresh)// 刷新
                    {
                        isFuzzy = false;
                        itemsList = new ArrayList<SupplyListItem>();
                    }
                    // onLoad runs after this, since it clears isRefresh, which is checked just
                    // above.
                    refreshViews(supplyList, hasmore, isfuzzy, servertime);
                    // 停止
                    onLoad();
                    
                    // >>>>>>>>>>>>>>>>>自动刷新模糊匹配
                    if(!hasmore && !isfuzzy && !isToNationwide) {
                        // onLoad has just cleared runRequest, so the queued fuzzy request passes
                        // its guard. Fuzzy replies and nationwide lists do not queue it, so it
                        // runs once per exact search.
                        mHandler.sendEmptyMessage(REQUEST_FUZZY);
                    }
                    // >>>>>>>>>>>>>>>>>自动刷新模糊匹配
                    
                }
                break;
                case STOP_PROGRESS:
                    SupplyListActivity.this.onLoad();
                    break;
                case REQUEST_FUZZY:// 请求模糊匹配
                    // The mode switches even if a running request makes this one skip; any
                    // exception from showing the dialog is ignored.
                    isFuzzy = true;
                    if(!runRequest) {
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                        runRequest = true;
                        offset = 0;// offset从0开始
                        requestData(isFuzzy);
                    }
                    break;
                case INTENT_SUPPLY_DETAILS:
                    // The position goes to the details screen and comes back in its result,
                    // letting the helpers check that row first.
                    int position = msg.getData().getInt("position");
                    SupplyInfo supplyInfo = (SupplyInfo) msg.obj;
                    Intent intent = new Intent(SupplyListActivity.this,
                            SupplyDetailsActivity.class);
                    intent.putExtra("data", supplyInfo);
                    intent.putExtra("servertime", serverTime);
                    intent.putExtra("intent_isFromList", true);
                    intent.putExtra("position", position);
                    intent.putExtra("intent_from", 2);
                    startActivityForResult(intent,
                            FORRESULT_INTENT_SUPPLY_DETAILS);
                    break;
                case REQUEST_SUPPLY_FAILED:
                    String strMsg = (String) msg.obj;
                    // A null or empty message falls back to the default text.
                    if(TextUtils.isEmpty(strMsg))
                        strMsg = "获取周边货源失败，请稍后重试";
                    displayToast(strMsg);
                    if(itemsList == null) {
                        itemsList = new ArrayList<SupplyListItem>();
                    }
                    // 当没有结果时
                    if((itemsList.size() == 0
                            || (itemsList.size() > 0 && itemsList
                                    .get(itemsList.size() - 1).getType() != 1))
                            && !SupplyListActivity.this.isToNationwide) {//本次匹配已经展示过一次了，不重复下标题不显示
                        // 加入显示其他货源的条目信息
                        SupplyListItem item = new SupplyListItem();
                        item.setType(1);
                        itemsList.add(item);
                        if(mAdapter == null) {
                            mAdapter = new SupplyListAdapter(
                                    SupplyListActivity.this, itemsList,
                                    mHandler);
                            mAdapter.updateServerTime(serverTime);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.updateServerTime(serverTime);
                            mAdapter.updateList(itemsList);
                        }
                    }
                    break;
                // Shows the message object as a toast when present.
                case 13715:
                    if(msg.obj != null)
                        displayToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    
    private void displayToast(String msg) {
        // Null messages produce no toast.
        if(msg != null)
            T.showShort(this, msg);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; menu and every other key go to the default
        // handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            case KeyEvent.KEYCODE_MENU:
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
