/*
 * Shows one enterprise's detail page. onCreate gets a record id from a push payload, a passed-in
 * EnterpriseInfo or a "recid" extra, shows a progress dialog and asks GetEninfoByIdTask for the
 * full record. That result, and the results of the collect, uncollect and has-collected tasks,
 * arrive as messages at updataHandler. The handler hides the dialog and then either fills the
 * views through initData or updates the shared enterpriseInfo and the collect icon. The
 * isRequestSuccess flag, shared by the handler, initData, the collect click and finishActivity,
 * blocks collect clicks while the collect state is being fetched and decides whether the entity is
 * handed back to the caller on exit.
 */
package com.cyvonia.kzwlg.driverclient.partners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.partners.task.DoCollectEnTask;
import com.cyvonia.kzwlg.driverclient.partners.task.DoRemoveCollectEnTask;
import com.cyvonia.kzwlg.driverclient.partners.task.GetEninfoByIdTask;
import com.cyvonia.kzwlg.driverclient.partners.task.GetHasCollectedEnTask;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.ShareMethod;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.push.PushEntity;

import java.text.DecimalFormat;

/**
 * 伙伴展示
 * 企业信息界面
 */
public class EnterpriseInfoDetailActivity extends Activity
{

    /**
     * Message codes for collect results. updataHandler handles them next to the plain codes 0
     * (record loaded) and 2 (error text). They are public, so code outside this class can use them
     * as message codes.
     */
    public static final int MSG_COLLECT_SUCCESS = 101;
    public static final int MSG_CANCEL_COLLECT_SUCCESS = 102;
    public static final int MSG_REFRESH_COLLECT_STATE = 103;

    /**
     * intent中的标识，用来说明是来自supply界面打开的
     */
    public static final String INTENT_FROMSUPPLY = "intent_fromsupply";

    /**
     * 标题条布局
     */
    private RelativeLayout titleLayout = null;

    /**
     * 返回图标按钮
     */
    private ImageView img_titleback = null;

    /**
     * 企业信息中的图标
     */
    private ImageView img_logo = null;

    /**
     * 信用评价图标
     */
    private ImageView img_rateReliable = null;

    /**
     * 服务态度图标
     */
    private ImageView img_rateAttitude = null;

    /**
     * 打电话图标
     */
    private ImageView img_phone = null;

    /**
     * 收藏图标
     */
    private ImageView img_collect = null;

    /**
     * 分享图标
     */
    private ImageView img_share = null;

    /**
     * 公司名称
     */
    private TextView tv_name = null;

    /**
     * 地址
     */
    private TextView tv_address = null;

    /**
     * 手机号
     */
    private TextView tv_phonenum = null;

    /**
     * 信用评价具体分数
     */
    private TextView tv_rateReliable_value = null;

    /**
     * 服务态度具体分数
     */
    private TextView tv_rateAttitude_value = null;

    /**
     * 位置信息
     */
    private TextView tv_loc = null;

    /**
     * 星级布局
     */
    private LinearLayout rateValueLayout = null;

    /**
     * 数据实体
     */
    private EnterpriseInfo enterpriseInfo = null;

    /**
     * 应用程序
     */
    private SJYZApp app = null;

    /**
     * 分辨率适配
     */
    private LayoutProportion proportion = null;

    /**
     * 请求是否成功
     */
    private boolean isRequestSuccess = true;

    /**
     * 实名认证图标
     */
    private ImageView img_idicon;

    /**
     * 营业执照
     */
    private ImageView img_bizicon;

    /**
     * 机构代号认证
     */
    private ImageView img_orgicon;

    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 认领标签
     */
    private ImageView img_fkp;

    /**
     * 合作过的标签
     */
    private ImageView img_hzg;

    /**
     * 小数位数格式
     */
    private DecimalFormat formatter = new DecimalFormat("#.#");

    /**
     * 数据更新
     */
    private Handler updataHandler = new Handler(new Handler.Callback()
    {

        // Every message first hides the progress dialog, whatever its code, so a has-collected
        // refresh also clears it. Returning true marks the message as consumed.
        @Override
        public boolean handleMessage(Message msg)
        {
            Helper.hideProgress(progressDialog, EnterpriseInfoDetailActivity.this);
            switch (msg.what)
            {
            case 0:
                // 获得细节数据
                enterpriseInfo = ((EnterpriseInfo)msg.obj);
                // Replaces the placeholder or passed-in entity with the loaded one before initData
                // reads it, so every view shows the fetched copy.
                initData();
                break;
            case 2:
                // 获得数据失败
                String str = ((String)msg.obj);
                // msg.obj carries the text to show here, and the views are left as they were.
                T.showShort(EnterpriseInfoDetailActivity.this, str);
                break;
            case MSG_COLLECT_SUCCESS:
                // 收藏成功
                isRequestSuccess = true;
                String msg_collect = (String)msg.obj;
                enterpriseInfo.setHasCollected(true);
                img_collect.setImageResource(R.drawable.shoucang);
                T.showShort(EnterpriseInfoDetailActivity.this, msg_collect);
                break;
            case MSG_CANCEL_COLLECT_SUCCESS:
                // 取消收藏成功
                isRequestSuccess = true;
                String msg_cancel = (String)msg.obj;
                enterpriseInfo.setHasCollected(false);
                img_collect.setImageResource(R.drawable.shoucang_cancel);
                T.showShort(EnterpriseInfoDetailActivity.this, msg_cancel);
                break;
            case MSG_REFRESH_COLLECT_STATE:
                // 刷新收藏状态
                isRequestSuccess = true;
                // msg.obj must be a Boolean for this code, because unboxing a null would throw
                // before the icon is set.
                boolean isCollect = (Boolean)msg.obj;
                enterpriseInfo.setHasCollected(isCollect);
                if (isCollect)
                {
                    img_collect.setImageResource(R.drawable.shoucang);
                }
                else
                {
                    img_collect.setImageResource(R.drawable.shoucang_cancel);
                }
                break;
            }

            return true;
        }
    });

    /**
     * True when the intent carries the "isPush" extra. In that case the record id is read from a
     * PushEntity instead of an EnterpriseInfo.
     */
    private boolean isPush;

    /**
     * Payload read from the "data" extra in the push case. Only its enterprise id is used.
     */
    private PushEntity pushEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterpriseinfo_detail);

        // proportion must be set before initView, because initView sizes the title bar from
        // proportion.titleH.
        app = (SJYZApp)getApplication();
        proportion = app.getProportion();
        initView();

        // 进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请求中..");

        isPush = getIntent().getBooleanExtra("isPush", false);
        if(isPush){
        	enterpriseInfo = new EnterpriseInfo();
        	pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
        	// Only the id is set on this placeholder. The other fields keep their defaults until
        	// message 0 replaces the whole object.
        	enterpriseInfo.setRecid(pushEntity.getEnterpriseId());
        	progressDialog.show();
            new GetEninfoByIdTask(EnterpriseInfoDetailActivity.this, updataHandler, null).requestData(pushEntity.getEnterpriseId());
        }else{
            // Even when a full entity is passed in, it is fetched again by its recid in the else
            // branch below, so the page shows the loaded data rather than the caller's copy.
            enterpriseInfo = (EnterpriseInfo)getIntent().getSerializableExtra("data");
            if (enterpriseInfo == null)
            {
                // 没有传过来实体，按recid请求
                enterpriseInfo = new EnterpriseInfo();
                // The "recid" extra is passed to the task unchanged, null included, when the
                // intent has no such extra.
                String recid = getIntent().getStringExtra("recid");
                enterpriseInfo.setRecid(recid);
                // 发送请求
                progressDialog.show();
                new GetEninfoByIdTask(EnterpriseInfoDetailActivity.this, updataHandler, null).requestData(recid);
            }
            else
            {
                progressDialog.show();
                new GetEninfoByIdTask(EnterpriseInfoDetailActivity.this, updataHandler, null).requestData(enterpriseInfo.getRecid());
            }
        }
        
    }

    /**
     * 初始化布局
     */
    private void initView()
    {
        titleLayout = (RelativeLayout)findViewById(R.id.title);

        tv_rateReliable_value = (TextView)findViewById(R.id.tv_rateReliable_value);
        tv_rateAttitude_value = (TextView)findViewById(R.id.tv_rateAttitude_value);
        tv_name = (TextView)findViewById(R.id.tv_enterprise_name);
        tv_phonenum = (TextView)findViewById(R.id.tv_enterprise_phonenum);
        img_fkp = (ImageView)findViewById(R.id.img_fkp);
        img_hzg = (ImageView)findViewById(R.id.img_hzg);

        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_loc = (TextView)findViewById(R.id.tv_loc);
        img_idicon = (ImageView)findViewById(R.id.img_director_sample);
        img_bizicon = (ImageView)findViewById(R.id.img_bizlic_sample);
        img_orgicon = (ImageView)findViewById(R.id.img_ceroforgcode_sample);
        img_phone = (ImageView)findViewById(R.id.img_phone);
        img_rateReliable = (ImageView)findViewById(R.id.img_rateReliable);
        img_rateAttitude = (ImageView)findViewById(R.id.img_rateAttitude);
        img_titleback = (ImageView)findViewById(R.id.img_titleback);
        img_logo = (ImageView)findViewById(R.id.img_logo);
        img_collect = (ImageView)findViewById(R.id.img_collect);
        img_share = (ImageView)findViewById(R.id.img_share);
        rateValueLayout = (LinearLayout)findViewById(R.id.rateValueLayout);

        // 标题布局高度适配
        titleLayout.getLayoutParams().height = proportion.titleH;

        // 返回按钮
        img_titleback.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The back arrow takes the same exit path as the hardware back key, so both hand
                // the collect state back to the caller.
                finishActivity();
            }
        });

        // 名称显示最大宽度
        int enterpriseNameWidth = DensityUtil.dip2px(this, DensityUtil.px2dip(this, proportion.screenW) - 140);
        // The limit is the screen width minus 140dp. For example, a 1080px screen at density 3 is
        // 360dp, minus 140 gives 220dp, or about 660px, which leaves room for the other items in
        // that row.
        tv_name.setMaxWidth(enterpriseNameWidth);
    }

    /**
     * 数据填充
     */
    private void initData()
    {
        // 获取企业logo
        if (!TextUtils.isEmpty(enterpriseInfo.getAvatarFid()))
        {
            // The logo is loaded only when an avatar id is present. Otherwise img_logo keeps
            // whatever the layout gives it.
            ImageLoader mImageLoader = new ImageLoader(this);
            mImageLoader.loadImage(enterpriseInfo.getAvatarFid(), img_logo);
        }

        // 网络获取是否收藏数据
        if (!enterpriseInfo.isHasCollected())
        {
            // Clearing the flag makes CollectOnClick refuse clicks until MSG_REFRESH_COLLECT_STATE
            // sets it back. When the entity already says it is collected, no check is sent and
            // clicks stay open.
            isRequestSuccess = false;
            new GetHasCollectedEnTask(EnterpriseInfoDetailActivity.this, updataHandler, null).doRequest(app.getDeviceId_2(), enterpriseInfo.getRecid());
        }
        else
        {
            isRequestSuccess = true;
        }

        tv_name.setText(enterpriseInfo.getName());
        tv_phonenum.setText(enterpriseInfo.getTelephone());

        // The claimed and cooperated tags are shown or removed from layout (GONE) according to the
        // loaded flags.
        if (enterpriseInfo.isHasClaim())
        {
            // 已认领
            img_fkp.setVisibility(View.VISIBLE);
        }
        else
        {
            img_fkp.setVisibility(View.GONE);
        }
        if (enterpriseInfo.isCooperated())
        {
            // 合作过的
            img_hzg.setVisibility(View.VISIBLE);
        }
        else
        {
            img_hzg.setVisibility(View.GONE);
        }

        tv_address.setText(enterpriseInfo.getAddress());
        tv_loc.setText(enterpriseInfo.getLocation());

        // 是否已提交法人身份证照片
        if (enterpriseInfo.isHascorporation())
        {
            // Each of the three certification icons gets a certified or uncertified drawable. The
            // click listeners set just below repeat the same state as a toast.
            img_idicon.setImageResource(R.drawable.sfz_yrz);
        }
        else
        {
            img_idicon.setImageResource(R.drawable.sfz_wtj);
        }

        // 是否已提交营业执照
        if (enterpriseInfo.isHasbizlic())
        {
            img_bizicon.setImageResource(R.drawable.yyzz_yrz);
        }
        else
        {
            img_bizicon.setImageResource(R.drawable.yyzz_wrz);
        }

        // 是否已提交组织机构代码证照片
        if (enterpriseInfo.isHasorgcode())
        {
            img_orgicon.setImageResource(R.drawable.zzjg_yrz);
        }
        else
        {
            img_orgicon.setImageResource(R.drawable.zzjg_wrz);
        }

        // 添加标识点击事件
        img_idicon.setOnClickListener(new IdClickListener());
        img_bizicon.setOnClickListener(new BizClickListener());
        img_orgicon.setOnClickListener(new OrgClickListener());

        // 星级，评价分数
        if (Helper.isZero(enterpriseInfo.getCredit()))
        {
            // A score that Helper.isZero accepts shows the placeholder text in a muted colour
            // instead of a number. The star strip below is still drawn, cropped to its minimum
            // width.
            tv_rateReliable_value.setTextColor(Color.parseColor("#8f8f8f"));
            tv_rateReliable_value.setText("暂无");
        }
        else
        {
            // "#.#" keeps at most one decimal and drops a trailing zero. For example, 4.0 shows as
            // "4" and 3.46 shows as "3.5".
            tv_rateReliable_value.setText(formatter.format(enterpriseInfo.getCredit()));
        }
        if (Helper.isZero(enterpriseInfo.getAttitude()))
        {
            tv_rateAttitude_value.setTextColor(Color.parseColor("#8f8f8f"));
            tv_rateAttitude_value.setText("暂无");
        }
        else
        {
            tv_rateAttitude_value.setText(formatter.format(enterpriseInfo.getAttitude()));
        }
        // 图标显示
        setRatingbarValue(img_rateReliable, enterpriseInfo.getCredit());
        setRatingbarValue(img_rateAttitude, enterpriseInfo.getAttitude());

        // 是否已收藏
        if (enterpriseInfo.isHasCollected())
        {
            // The collect icon is set from the loaded flag here. MSG_REFRESH_COLLECT_STATE may
            // change it later once the has-collected request answers.
            img_collect.setImageResource(R.drawable.shoucang);
        }
        else
        {
            img_collect.setImageResource(R.drawable.shoucang_cancel);
        }

        // 打电话按钮
        img_phone.setOnClickListener(new BtnPhoneOnClick());

        // 收藏点击事件
        img_collect.setOnClickListener(new CollectOnClick());

        // 分享点击事件
        img_share.setOnClickListener(new ShareOnClick());

        // 查看评价详情
        // 如果有分数才添加点击事件
        if (enterpriseInfo.getAttitude() > 0 || enterpriseInfo.getCredit() > 0)
            rateValueLayout.setOnClickListener(new RatingLayoutClickListener());
    }

    /**
     * 打电话点击事件
     */
    private class BtnPhoneOnClick implements View.OnClickListener
    {
		@Override
        public void onClick(View v)
        {
            // The call always uses the number from the currently held entity, so it reflects the
            // loaded record once message 0 has arrived.
            Helper.callPhone(EnterpriseInfoDetailActivity.this, enterpriseInfo.getTelephone());
        }
    }

    /**
     * 星级点击监听
     */
    private class RatingLayoutClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(EnterpriseInfoDetailActivity.this, EnterpriseRatingListActivity.class);
            // The ratings list receives only the record id and loads its own data from it.
            intent.putExtra("recid", enterpriseInfo.getRecid());
            startActivity(intent);
        }

    }

    /**
     * 组织机构代码证
     */
    private class OrgClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The listener reads the entity at click time, so it always matches the icon drawn by
            // initData.
            if (enterpriseInfo.isHasorgcode())
            {
                T.showShort(EnterpriseInfoDetailActivity.this, "组织机构已认证");
            }
            else
            {
                T.showShort(EnterpriseInfoDetailActivity.this, "组织机构未认证");
            }
        }

    }

    /**
     * 营业执照
     */
    private class BizClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (enterpriseInfo.isHasbizlic())
            {
                T.showShort(EnterpriseInfoDetailActivity.this, "营业执照已认证");
            }
            else
            {
                T.showShort(EnterpriseInfoDetailActivity.this, "营业执照未认证");
            }
        }
    }

    /**
     * 身份证
     */
    private class IdClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (enterpriseInfo.isHascorporation())
            {
                T.showShort(EnterpriseInfoDetailActivity.this, "法人身份证已认证");
            }
            else
            {
                T.showShort(EnterpriseInfoDetailActivity.this, "法人身份证未认证");
            }
        }
    }

    /**
     * 星级评价内容显示
     * 
     * @param rating 显示星级的图片控件
     * @param value 评价分数（满分5分）
     */
    private void setRatingbarValue(ImageView rating, double value)
    {
        // 评价
        float rate = (float)value / 5.0f;

        // 原始图片
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.five_star_orange);
        // 根据评价设置截取图片的宽
        int bitmapWidth = (int)(rate * bitmap1.getWidth());

        // The crop width is the score's share of the full five-star image. For example, a score of
        // 3.5 gives rate 0.7, and a 200px-wide image is cut to 140px. A score of 0 would give
        // width 0, which Bitmap.createBitmap rejects, so it is raised to 1.
        if (bitmapWidth <= 0)
            bitmapWidth = 1;
        // A score above 5 would ask for more pixels than the image has, so the width is capped at
        // the full image.
        if (bitmapWidth > bitmap1.getWidth())
            bitmapWidth = bitmap1.getWidth();

        // 获取指定区域的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmapWidth, bitmap1.getHeight());
        // 设置Bitmap
        rating.setImageBitmap(bitmap);

        // 设置区域
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70.0f * rate),
                DensityUtil.dip2px(this, 14.0f));
        // The view is sized to 70dp times rate by 14dp, so it shows only the cropped part. For
        // example, a score of 3.5 gives 49dp. This width is not capped, so a score above 5 gives
        // more than 70dp.
        rating.setLayoutParams(params);
    }

    /**
     * 按钮按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first key-down event counts, so holding back does not run finishActivity again
        // on auto-repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity()
    {
        // While a collect-state request is pending, no result is set and the caller gets the
        // default cancelled result.
        if (isRequestSuccess)
        {
            // 携带数据返回，主要是收藏状态
            Intent intent = new Intent();
            // The entity goes back under "data", the same key onCreate reads, so the caller can
            // take the updated collect state from it.
            intent.putExtra("data", enterpriseInfo);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 收藏相关点击事件
     */
    private class CollectOnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // 如果当前没有正在访问网络
            if (isRequestSuccess)
            {
                // The handler hides this dialog whatever code the task answers with.
                progressDialog.show();
                // 是否已收藏
                if (enterpriseInfo.isHasCollected())
                {
                    // The current flag picks the request: an uncollect when already collected, a
                    // collect otherwise. The handler then flips the flag and the icon.
                    new DoRemoveCollectEnTask(EnterpriseInfoDetailActivity.this, updataHandler, null).exe(app
                            .getDeviceId_2(), enterpriseInfo.getRecid());
                }
                else
                {
                    new DoCollectEnTask(EnterpriseInfoDetailActivity.this, updataHandler, null).exe(app.getDeviceId_2(),
                            enterpriseInfo.getRecid());
                }
            }
            else
            {
                // Shown while the has-collected request started by initData has not yet answered.
                T.showShort(EnterpriseInfoDetailActivity.this, "正在获取收藏状态，请稍候");
            }
        }
    }
    /**
     * Sharing does not read the entity and works before any data has loaded.
     */
    private class ShareOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// A new ShareMethod is built on every click, bound to this activity.
			ShareMethod shareMethod = new ShareMethod(EnterpriseInfoDetailActivity.this);
			shareMethod.shareMethod();
		}
	}
}
