/*
 * Shows the driver's quotes as a paged, pull-to-refresh list with swipe-to-cancel rows, and opens
 * a quote's detail screen when a row is tapped. onCreate builds the views and calls
 * requestList(0), which shows the progress dialog and runs GetQuoteListTask. That task's
 * onPostExecute parses the reply, stores hasmore and serverTime, and then replaces or extends
 * quoteList, depending on isListRefresh, before handing it to the adapter. Cancelling a quote goes
 * through a confirm dialog to CancelQuoteTask, whose result reaches cancelQuoteHandler and then
 * deleteItem. quoteList, serverTime, hasmore and isListRefresh are shared by the list callbacks,
 * the list task and the adapter's row binding.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.bean.QuoteInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.findsupply.task.CancelQuoteTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl;
import com.cyvonia.ui.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的报价列表
 */
public class QuoteListActivity extends Activity {
    /** 界面上的一些layout */
    private XListView xListView;
    /**
     * Shown in place of the list when there is nothing to show or a request fails; wherever it is
     * toggled, xListView gets the opposite visibility.
     */
    private LinearLayout layout_error;

    /** 用于界面比例的计算 */
    private SJYZApp mApp;
    /**
     * Only titleH is read from it, to size the title bar in initView.
     */
    private LayoutProportion layoutProportion;

    /** listview的适配器 */
    private XListViewAdapter adapter;

    /** hasmore判断是否listview有更多可加载的 */
    private boolean hasmore = false;

    /**
     * Rebuilt on each showDeleteDialog call and kept in a field so both button listeners can
     * dismiss it.
     */
    private MaterialDialog deleteDialog;
    /**
     * Created in onCreate before the first requestList, which shows it; it is hidden again when
     * GetQuoteListTask finishes.
     */
    private ProgressDialog dialog;

    /** list数据源 */
    private List<QuoteInfo> quoteList;

    /** 判断是否刷新list（true）或者加载更多（false） */
    public boolean isListRefresh = true;

    /** 记录服务器时间 */
    private long serverTime;

    /**
     * 取消报价请求的handler
     */
    private Handler cancelQuoteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means the cancel succeeded and obj carries the record id to remove; any other
            // what carries a message string, which is shown as a toast.
            if (msg.what == 0) {

                String recid = (String) msg.obj;
                deleteItem(recid);
            } else {
                T.showShort(QuoteListActivity.this, (String) msg.obj);

            }
            // Returning true marks the message as handled, so Handler's own handleMessage is not
            // called.
            return true;
        }
    });

    /**
     * The order matters: views and adapter are set up first, then the progress dialog, and only
     * then requestList(0), which needs that dialog. isListRefresh starts true, so the first reply
     * fills an empty list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotelist);
        mApp = (SJYZApp) getApplication();
        layoutProportion = mApp.getProportion();
        initView();
        dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        requestList(0);
    }

    /**
     * 初始化layout的一些控件和参数
     */
    private void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
        // The title bar height comes from the app-wide proportion rather than from the layout
        // file.
        titleLayout.getLayoutParams().height = layoutProportion.titleH;

        xListView = (XListView) findViewById(R.id.xListview);
        // Needs xListView assigned on the line above.
        initListView();

        ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
        img_titleback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        // The listener turns a pull-down into requestList(0) and a pull-up into requestList with
        // the count already loaded.
        xListView.setXListViewListener(new ListViewRefresh());
        // Load-more stays off until a reply reports hasmore; setFootHintText applies hasmore,
        // which is still false at this point.
        xListView.setPullLoadEnable(false);
        setFootHintText();
        adapter = new XListViewAdapter(this);
        xListView.setAdapter(adapter);
        // Single mode lets only one row be swiped open at a time.
        adapter.setMode(SwipeItemMangerImpl.Mode.Single);
        xListView.setOnItemClickListener(new SupplyListItemOnClick());
        // Called once at setup so the header already carries a refresh time before the first
        // reply.
        onLoad();
    }

    /**
     * Ends any running pull-to-refresh or load-more animation and stamps the header with the
     * device's current time to the minute.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm",
                Locale.getDefault());
        xListView.setRefreshTime(sDateFormat.format(new Date()));
    }

    /**
     * Despite its name, it only switches pull-to-load on or off from hasmore, so it must be called
     * after every change to hasmore.
     */
    public void setFootHintText() {
        xListView.setPullLoadEnable(hasmore);

    }

    private class ListViewRefresh implements XListView.IXListViewListener {

        /*
         * 下拉刷新
         */
        @Override
        public void onRefresh() {
            // Set before the request so onPostExecute discards the old rows instead of appending
            // to them.
            isListRefresh = true;
            requestList(0);
        }

        /*
         * 继续加载更多
         */
        @Override
        public void onLoadMore() {
            isListRefresh = false;
            // The offset is the number of rows already held; with 20 per page, after two full
            // pages this asks from offset 40.
            requestList(quoteList.size());
        }

    }

    /**
     * 根据listview的list的条数请求服务器，如果是刷新则为0，如果是加载更多则执行服务器的offset
     */
    private void requestList(int offset) {
        dialog.show();
        // A new task is made for each request; the reply is handled in its onPostExecute.
        new GetQuoteListTask(this, null, null).doRequest(offset);
    }

    /**
     * 弹出取消报价的确认框，确认后取消对该货源的报价
     * 
     * @param startCity
     * @param endCity
     * @param recid
     */
    private void showDeleteDialog(String startCity, String endCity, final String recid){
        // A new dialog on each call, so the recid captured by the confirm listener belongs to the
        // row whose delete button was tapped.
        deleteDialog=new MaterialDialog(this,false);
        deleteDialog.setTitle("提示信息");
        deleteDialog.setMessage("您确定取消对"+startCity+"-"+endCity+"这条货源的报价？");
        deleteDialog.setConfirmBtnText("是");
        deleteDialog.setCancelBtnText("否");
        deleteDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelQuoteHandler treats a what-0 message with the record id as success and
                // passes that id to deleteItem.
                new CancelQuoteTask(QuoteListActivity.this, cancelQuoteHandler, null).doRequest(recid);
                // The dialog closes at once and does not wait for the cancel request.
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.showDialog();
    }

    /**
     * 取消报价之后，自己刷新页面，删除该报价对应的货源
     * 
     * @param recid
     */
    private void deleteItem(String recid) {
        // Ignores empty ids and calls made before any list has loaded.
        if(TextUtils.isEmpty(recid)||quoteList==null){
            return;
        }
        // Linear scan for the first row whose goods record id matches; only that row is removed.
        for(int i=0;i<quoteList.size();i++){
            if(recid.equals(quoteList.get(i).getGoods().getRecId())){
                // The row is closed before removal so no swiped-open state stays on index i once
                // the next row shifts into it.
                adapter.closeItem(i);
                quoteList.remove(i);
                // quoteList is the adapter's own list object, so this mainly triggers
                // notifyDataSetChanged.
                adapter.updateList(quoteList);
                // Removing the last quote switches to the empty view.
                if(quoteList.size()==0){
                    layout_error.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                }
                // Returns right after the first match, so the loop never continues over shifted
                // indexes.
                return;
            }
        }
    }

    /**
     * 点击某条listview的item之后的跳转监听
     */
    private class SupplyListItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 判断是否是真实数据，第0条是列表头
            if (position > 0 && (position - 1) < quoteList.size()) {
                Intent intent = new Intent(QuoteListActivity.this,
                        SupplyDetailsActivity.class);
                // The quote is sent as a Serializable extra, along with its index and the
                // serverTime used for this list's time labels.
                intent.putExtra("quote", (Serializable) quoteList.get(position - 1));
                intent.putExtra("position", position - 1);
                intent.putExtra("servertime", serverTime);
                // The result comes back in onActivityResult under FORRESULT_DETAIL.
                startActivityForResult(intent, FORRESULT_DETAIL);
            }
        }
    }

    /**
     * listview的适配器
     *
     */
    private class XListViewAdapter extends BaseSwipeAdapter {

        /**
         * Starts empty so getCount is 0 before the first reply; after updateList it is the same
         * object as quoteList, not a copy.
         */
        private List<QuoteInfo> list = new ArrayList<>();

        /**
         * The context is not kept; rows are inflated with the activity itself.
         */
        public XListViewAdapter(Context context) {
        }

        public void updateList(List<QuoteInfo> l) {
            list = l;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        /**
         * Every row uses the same swipe container id from quote_listitem.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            // 滑动删除
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Passing null makes getQuoteInfoView inflate a new row and bind it in the same call.
            View convertView = getQuoteInfoView(position, null);
            return convertView;
        }

        @Override
        public void fillValues(int position, View convertView) {
            // Rebinds an existing row; its ViewHolder is read back from the view's tag.
            getQuoteInfoView(position, convertView);
        }

        /**
         * Both creates and binds: with a null view it inflates and caches the children in a
         * ViewHolder stored as the tag, otherwise it reuses that holder.
         */
        private View getQuoteInfoView(int position, View convertView) {
            final QuoteInfo bean = list.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QuoteListActivity.this,
                        R.layout.quote_listitem, null);

                holder.deleteLayout = (LinearLayout) convertView
                        .findViewById(R.id.deleteLayout);
                holder.tv_src = (TextView) convertView.findViewById(R.id.tv_src);
                holder.tv_dest = (TextView) convertView
                        .findViewById(R.id.tv_dest);
                holder.tv_loadingtime = (TextView) convertView
                        .findViewById(R.id.tv_loadingtime);
                holder.tv_supply_type = (TextView) convertView
                        .findViewById(R.id.tv_supply_type);
                holder.tv_des_weight = (TextView) convertView
                        .findViewById(R.id.tv_des_weight);
                holder.tv_cartype = (TextView) convertView
                        .findViewById(R.id.tv_cartype);
                holder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                holder.tv_quanlity = (TextView) convertView
                        .findViewById(R.id.tv_quantity);
                holder.tv_fkp = (TextView) convertView.findViewById(R.id.tv_fkp);
                holder.tv_enterprise = (TextView) convertView
                        .findViewById(R.id.tv_enterprise);
                holder.tv_publishtime = (TextView) convertView
                        .findViewById(R.id.tv_publishtime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            QuoteInfo quoteInfo = list.get(position);
            final SupplyInfo supply = quoteInfo.getGoods();
            holder.tv_src.setText(supply.getStartPlace().getCity());
            holder.tv_dest.setText(supply.getEndPlace().getCity());
            // State 0 shows the planned loading time relative to serverTime; states 3, 1 and 2
            // show fixed status text. States 1 and 3 share one grey, while states 0 and 2 share
            // the other color.
            if(quoteInfo.getState()==0){
                holder.tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(
                        supply.getLoadingTime(),serverTime,true)+"装车");
                holder.tv_loadingtime.setTextColor(Color.parseColor("#F58332"));
            }else if(quoteInfo.getState()==3){
                holder.tv_loadingtime.setText("货源已失效");
                holder.tv_loadingtime.setTextColor(Color.parseColor("#999999"));
            }else if(quoteInfo.getState()==1){
                holder.tv_loadingtime.setText("货源已成交");
                holder.tv_loadingtime.setTextColor(Color.parseColor("#999999"));
            }else if (quoteInfo.getState()==2){
                holder.tv_loadingtime.setText("货源已更新");
                holder.tv_loadingtime.setTextColor(Color.parseColor("#F58332"));
            }
            // The trailing space separates the description from any amount; if no amount applies,
            // the text is the description plus a space.
            String goodsDes = supply.getGoodsDes() + " ";
            // priceType 0 appends weight and volume, each if present, with no separator. For
            // example, weight1=10, weight2=0, volume1=30, volume2=0 gives the description, a
            // space, formatted 10 plus 吨, then formatted 30 plus 方.
            if (supply.getPriceType() == 0) {
                // 有吨就显示吨的
                if (supply.getWeight1() > 0) {
                    goodsDes = goodsDes + Helper.formatDouble(supply.getWeight1());
                    // A positive second bound turns the single value into a range, as in 10-15.
                    if (supply.getWeight2() > 0) {
                        goodsDes = goodsDes + "-";
                        goodsDes = goodsDes + Helper.formatDouble(supply.getWeight2());
                    }
                    goodsDes = goodsDes + "吨";
                }
                // 有方就显示方的
                if (supply.getVolume1() > 0) {
                    goodsDes = goodsDes + Helper.formatDouble(supply.getVolume1());
                    if (supply.getVolume2() > 0) {
                        goodsDes = goodsDes + "-";
                        goodsDes = goodsDes + Helper.formatDouble(supply.getVolume2());
                    }
                    goodsDes = goodsDes + "方";
                }
                // 按Unit显示方或吨
            } else if (supply.getPriceType() == 1) {
                // For priceType 1, unit 2 selects the volume range and unit 1 the weight range;
                // either one needs a positive first bound, and any other unit adds nothing.
                if ((supply.getUnit() == 2) && supply.getVolume1() > 0) {
                    goodsDes = goodsDes + Helper.formatDouble(supply.getVolume1());
                    if (supply.getVolume2() > 0) {
                        goodsDes = goodsDes + "-";
                        goodsDes = goodsDes + Helper.formatDouble(supply.getVolume2());
                    }
                    goodsDes = goodsDes + "方";
                } else if ((supply.getUnit() == 1) && supply.getWeight1() > 0) {
                    goodsDes = goodsDes + Helper.formatDouble(supply.getWeight1());
                    if (supply.getWeight2() > 0) {
                        goodsDes = goodsDes + "-";
                        goodsDes = goodsDes + Helper.formatDouble(supply.getWeight2());
                    }
                    goodsDes = goodsDes + "吨";
                }
            } else if (supply.getPriceType() == 3) {
                // 有方就显示方的
                if (supply.getVolume1() > 0) {
                    // For priceType 3 only the volume range is shown.
                    goodsDes = goodsDes + Helper.formatDouble(supply.getVolume1());
                    if (supply.getVolume2() > 0) {
                        goodsDes = goodsDes + "-";
                        goodsDes = goodsDes + Helper.formatDouble(supply.getVolume2());
                    }
                    goodsDes = goodsDes + "方";
                }
            } else if (supply.getPriceType() == 2) {
                // 有吨就显示吨的
                if (supply.getWeight1() > 0) {
                    // For priceType 2 only the weight range is shown.
                    goodsDes = goodsDes + Helper.formatDouble(supply.getWeight1());
                    if (supply.getWeight2() > 0) {
                        goodsDes = goodsDes + "-";
                        goodsDes = goodsDes + Helper.formatDouble(supply.getWeight2());
                    }
                    goodsDes = goodsDes + "吨";
                }
            }
            // Any priceType outside 0 to 3 leaves just the description.
            holder.tv_des_weight.setText(goodsDes);
            // goodstype 1 and 2 get a label; any other type hides the tag.
            if (supply.getGoodstype() == 1) {
                holder.tv_supply_type.setText("整车");
                holder.tv_supply_type.setVisibility(View.VISIBLE);
            } else if (supply.getGoodstype() == 2) {
                holder.tv_supply_type.setText("大宗");
                holder.tv_supply_type.setVisibility(View.VISIBLE);
            } else {
                holder.tv_supply_type.setVisibility(View.GONE);
            }
            // The car type comes first, followed by the length when Helper.isZero says it is not
            // zero. With no type, only "车长" plus the length is shown; with neither, the view is
            // hidden.
            String cartype = "";
            if (!TextUtils.isEmpty(supply.getCarType())) {
                // 优先看车型
                cartype = cartype + supply.getCarType();
                if(!Helper.isZero(supply.getCarLength())){
                    // 看车长
                    cartype = cartype
                            + Helper.formatDouble(supply.getCarLength()) + "米";
                }
            } else if (!Helper.isZero(supply.getCarLength())) {
                // 看车长
                cartype = cartype + "车长"
                        + Helper.formatDouble(supply.getCarLength()) + "米";
            }
            // 都没有就不显示
            if (TextUtils.isEmpty(cartype)) {
                holder.tv_cartype.setVisibility(View.GONE);
            } else {
                holder.tv_cartype.setText(cartype);
                holder.tv_cartype.setVisibility(View.VISIBLE);
            }
            // The quote's own price, followed by the unit label SupplyUtil derives from the quote
            // type and the goods unit.
            holder.tv_price.setText(Helper.formatDouble(quoteInfo.getPrice()) + SupplyUtil
                    .getPriceTypeStr(quoteInfo.getQuoteType(), supply.getUnit()));
            // The carried amount is shown only for goodstype 2 with a positive quantity. For
            // example, quantity 30 with unit 1 shows "(承运" plus formatted 30 plus "吨)"; units
            // other than 1 or 2 get no unit text.
            if (supply.getGoodstype() == 2) {
                // 大宗才显示
                if (quoteInfo.getQuantity() > 0) {
                    String quantityType = "";
                    if (supply.getUnit() == 1) {
                        quantityType = "吨";
                    } else if (supply.getUnit() == 2) {
                        quantityType = "方";
                    }
                    holder.tv_quanlity.setText("(承运"+Helper.formatDouble(quoteInfo.getQuantity())
                            +quantityType+")");
                    holder.tv_quanlity.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_quanlity.setVisibility(View.GONE);
                }
            } else {
                holder.tv_quanlity.setVisibility(View.GONE);
            }
            holder.tv_enterprise.setText(supply.getEnterprise().getName());
            // The claim badge row is visible only when the enterprise has a claim.
            if (supply.getEnterprise().isHasClaim()) {
                holder.tv_fkp.setVisibility(View.VISIBLE);
            } else {
                holder.tv_fkp.setVisibility(View.GONE);
            }
            // The quote time is shown relative to serverTime from the latest reply.
            holder.tv_publishtime.setText(Helper.getSupplyQuoteTimeStr(
                    quoteInfo.getTime(), serverTime));

            // The listener is set on every bind, so a reused row's delete button acts on the quote
            // now shown there.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeleteDialog(bean.getGoods().getStartPlace().getCity(),
                            bean.getGoods().getEndPlace().getCity(),
                            bean.getGoods().getRecId());

                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views; getQuoteInfoView stores it in the row's tag.
     */
    private class ViewHolder {

        public LinearLayout deleteLayout;// 删除
        public TextView tv_src;// 发货地
        public TextView tv_dest;// 收货地
        public TextView tv_loadingtime;// 计划装车时间
        public TextView tv_supply_type;// 整车or大宗
        public TextView tv_des_weight;// 货物说明，吨/方
        public TextView tv_cartype;// 车长or车型
        public TextView tv_price;// 运费价格
        public TextView tv_quanlity;// 承运吨方
        public TextView tv_fkp;// 放空牌
        public TextView tv_enterprise;// 发布方
        public TextView tv_publishtime;// 发布时间

    }

    /**
     * 获取我的报价列表
     * 
     */
    private class GetQuoteListTask extends BaseAsyncTask {

        /**
         * Used for the device identity sent with each request.
         */
        private SJYZApp app;
        /**
         * Resolves the servlet path to the request address.
         */
        private RequestURL requestURL;

        public GetQuoteListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashMap) {
            super(context, handler, hashMap);
            app = (SJYZApp) context.getApplicationContext();
            requestURL = new RequestURL(context);

        }

        /**
         * Sends {"identity": device id, "reqdata": {"offset": offset, "limit": 20}}; if building
         * the JSON fails, it returns without sending.
         */
        @SuppressWarnings("deprecation")
        public void doRequest(int offset) {
            JSONObject submit = new JSONObject();
            try {
                submit.put("identity",app.getDeviceId_2());
                JSONObject reqData = new JSONObject();
                reqData.put("offset",offset);
                reqData.put("limit",20);
                submit.put("reqdata",reqData);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            SJYZLog.d("MyQuote", submit.toString());
            StringEntity entity = null;
            try {
                entity = new StringEntity(submit.toString(), "UTF-8");
            } catch (Exception e) {

                e.printStackTrace();
            }
            HttpPost post = new HttpPost(
                    requestURL.req("/servlets/dr/goods/quote/myrecords"));
            post.setEntity(entity);
            // The JSON reply is handed to onPostExecute below.
            execute(new HttpJson(post));
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Stops the pull animations and hides the progress dialog before anything else,
            // whatever the outcome.
            onLoad();
            Helper.hideProgress(dialog, QuoteListActivity.this);
            // Helper.check decides success; on failure the empty view and the reason from
            // Helper.getErrReason are shown.
            if (Helper.check(result)) {
                JSONObject respData = result.optJSONObject("respdata");
                if (respData != null) {
                    List<QuoteInfo> tempList = resolveJson(respData);
                    // A missing hasmore reads as false, which turns load-more off.
                    hasmore = respData.optBoolean("hasmore");
                    // The top-level time falls back to the device clock. It affects every row,
                    // since the adapter reads serverTime each time it binds a row.
                    serverTime = result.optLong("time", System.currentTimeMillis());// 获取服务器时间
                    setFootHintText();
                    //判断是否刷新
                    if(isListRefresh){
                        // A refresh swaps in an empty list, so the branch below replaces it with
                        // the reply instead of appending.
                        quoteList = new ArrayList<>();
                    }
                    //查看localList
                    if (quoteList == null
                            || quoteList.size() == 0) {
                        //本地没有
                        if (tempList != null && tempList.size() != 0) {
                            //有接口list，那就用这个作为localList
                            quoteList = tempList;
                            //put进去
                            adapter.updateList(quoteList);
                            //界面更新
                            layout_error.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                        }else{
                            //接口啥都没有
                            layout_error.setVisibility(View.VISIBLE);
                            // An empty first page or empty refresh shows the empty view.
                            xListView.setVisibility(View.GONE);
                        }
                    }else{
                        //本地已有list
                        if (tempList != null && tempList.size() != 0) {
                            //往本地list集合塞list
                            quoteList.addAll(tempList);
                            //更新之后的list
                            adapter.updateList(quoteList);
                            //更新界面
                            layout_error.setVisibility(View.GONE);
                            // A further page is appended to the same list object that the adapter
                            // already holds.
                            xListView.setVisibility(View.VISIBLE);
                        }else{
                            //接口list没有，那就不更新
                            hasmore=false;
                            // An empty further page ends paging even if the server said hasmore,
                            // so pull-to-load is switched off.
                            setFootHintText();
                        }
                    }
                } else {
                    // A successful reply without respdata is treated as an error and shows the
                    // empty view.
                    layout_error.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                    T.showShort(QuoteListActivity.this, "服务器返回数据异常");
                }
            } else {
                layout_error.setVisibility(View.VISIBLE);
                xListView.setVisibility(View.GONE);
                T.showShort(QuoteListActivity.this, Helper.getErrReason(result));
            }
        }

        /**
         * 获取服务器json数据中的list
         * 
         * @param respData
         * @return
         */
        private List<QuoteInfo> resolveJson(JSONObject respData) {
            // A reply without a "list" array yields an empty list, which onPostExecute treats as
            // no data.
            JSONArray array = respData.optJSONArray("list");
            List<QuoteInfo> list = new ArrayList<>();
            JSONObject object;
            JSONObject goodsObj;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    QuoteInfo quoteInfo = new QuoteInfo();
                    object = array.optJSONObject(i);
                    quoteInfo.setPrice(object.optDouble("price",0));
                    quoteInfo.setQuoteType(object.optInt("quotetype"));
                    // A missing quantity becomes NaN under optDouble, and NaN > 0 is false, so the
                    // adapter hides the carried-amount label.
                    quoteInfo.setQuantity(object.optDouble("quantity"));
                    quoteInfo.setTime(object.optLong("time"));
                    // A missing state defaults to 0, which renders the loading-time form.
                    quoteInfo.setState(object.optInt("state",0));
                    goodsObj = object.optJSONObject("goods");
                    // A record without "goods" gets goods with empty fields, so its row and its
                    // cancel still work and it still counts toward the next page's offset.
                    if (goodsObj == null) {
                        goodsObj = new JSONObject();
                    }
                    SupplyInfo supply = new SupplyInfo();
                    supply.setRecId(goodsObj.optString("recid"));
                    LocationInfo startPlace = new LocationInfo();
                    startPlace.setCity(goodsObj.optString("startcity"));
                    supply.setStartPlace(startPlace);
                    LocationInfo endPlace = new LocationInfo();
                    endPlace.setCity(goodsObj.optString("endcity"));
                    supply.setEndPlace(endPlace);
                    supply.setGoodsDes(goodsObj.optString("goodsdes"));
                    supply.setWeight1(goodsObj.optDouble("weight1",0));
                    supply.setWeight2(goodsObj.optDouble("weight2",0));
                    supply.setVolume1(goodsObj.optDouble("volume1",0));
                    supply.setVolume2(goodsObj.optDouble("volume2",0));
                    // A missing unit defaults to 1, which selects the weight branch for priceType
                    // 1 and 吨 in the quantity label.
                    supply.setUnit(goodsObj.optInt("unit",1));
                    supply.setPrice(goodsObj.optDouble("price",0));
                    supply.setPriceType(goodsObj.optInt("pricetype"));
                    supply.setQuantity(goodsObj.optDouble("quantity"));
                    supply.setLoadingTime(goodsObj.optLong("loadingtime"));
                    supply.setCarTypeCode(goodsObj.optString("cartypecode"));
                    supply.setCarType(goodsObj.optString("cartype"));
                    supply.setCarLength(goodsObj.optDouble("carlength",0));
                    supply.setMemo(goodsObj.optString("memo"));
                    supply.setOnlyVehicle(goodsObj.optBoolean("onlyvehicle"));
                    supply.setPayOffline(goodsObj.optBoolean("payoffline"));
                    supply.setState(goodsObj.optInt("state"));
                    supply.setGoodstype(goodsObj.optInt("goodstype"));
                    EnterpriseInfo enterprise = new EnterpriseInfo();
                    enterprise.setName(goodsObj.optString("enname"));
                    enterprise.setHasClaim(goodsObj.optBoolean("hasclaim"));
                    supply.setEnterprise(enterprise);
                    supply.setDistance(goodsObj.optInt("distance"));
                    supply.setRecver(goodsObj.optLong("version"));
                    supply.setPublishTime(goodsObj.optLong("publishtime"));
                    quoteInfo.setGoods(supply);
                    list.add(quoteInfo);

                }
            }
            // Rows keep the server's order.
            return list;
        }
    }

    /**
     * Request code used when starting the detail screen and matched in onActivityResult.
     */
    private final int FORRESULT_DETAIL = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and only a "SUPPLY_MODIFIED" action triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FORRESULT_DETAIL:
                    /**
                     * 获取从详情回来返回的带来的信息
                     */
                    if ("SUPPLY_MODIFIED".equals(data.getAction())) {
                        //这里需要重新获取list的数据，在requestList中，默认的是0
                        isListRefresh = true;
                        // Reloads from offset 0 and replaces the whole list, since the flag was
                        // just set to true.
                        requestList(0);
                    }
                    break;
            }
        }
    }

    /**
     * 返回
     */
    private void goBack(){
        // The caller always gets RESULT_OK, whether leaving by the title arrow or the back key.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is caught on ACTION_DOWN and consumed, so goBack runs instead of the
        // default back handling; every other key event passes through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
