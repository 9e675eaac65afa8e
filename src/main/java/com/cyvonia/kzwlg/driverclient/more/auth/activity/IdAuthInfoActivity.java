/*
 * Shows the user's identity authentication result and lets them start a new upload of identity
 * pictures. The data comes from the "identityinfo" intent extra or, when that extra is absent,
 * from GetIdAuthInfoTask, whose reply reaches the handler. Both paths end in initViewByData, which
 * picks the icon, tips, button and visible panel from the identity state. The submit button opens
 * UploadIdPicActivity for a result. A successful upload, the title back icon and the back key all
 * close this screen with RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.auth.task.GetIdAuthInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.util.UIUtil;

public class IdAuthInfoActivity extends Activity {

    private RelativeLayout titleLayout;

    private ImageView img_titleback, img_idicon;

    private RelativeLayout rejectLayout, idinfoLayout;

    private TextView tv_rejetPhone, tv_tips, tv_name, tv_idno, tv_drno, tv_drtype , tv_validity, tv_rejectreason;
    
    private ProgressDialog progressDialog;
    
    /**
     * Request codes checked in onActivityResult; SubmitListener starts the upload screen with
     * FORREULT_SUBMIT.
     */
    private static final int FORREULT_ADDBANK = 10001, FORREULT_SUBMIT = 10002;

    private Button btn_submit;
    private SJYZApp app;
    
    /**
     * Replaced in onResume by the intent extra and in the handler by the fetched bean; the submit
     * listener passes whichever bean is current to the upload screen.
     */
    private IdInfoBean idInfoBean = new IdInfoBean();
    
    private LayoutProportion layoutProportion;
    
    protected final float DRLIC_WHRATE = 1.4333333f;

    /**
     * HTML fragments rendered through Helper.getSpannedFromHtml for the passed and expired states
     * and for the underlined hotline text on the rejection panel.
     */
    private final String AUTH_PASS = "认证状态：<font color=\"#F58332\">已认证</font>";
    private final String AUTH_OVERDUE = "认证状态：<font color=\"#B9B9B9\">已过期</font>";
    
    private final String AUTH_PHONE = "<u><font color=\"#F58332\">400-000-0000</font></u>";
    
    /**
     * Static, so the server time from the last fetch stays readable by other classes after this
     * activity is gone; it is written only when a fetch reply arrives, not when the bean comes
     * from the intent.
     */
    public static long serverTime;
   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (SJYZApp) getApplication();
        // layoutProportion must be set before initView, which uses it to size the title bar and
        // the identity icon.
        this.layoutProportion = app.getProportion();
        setContentView(R.layout.activity_auth_idresult);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        idInfoBean = (IdInfoBean)getIntent().getSerializableExtra("identityinfo");
        if (idInfoBean == null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请求中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new GetIdAuthInfoTask(this, handler, null).exe();
        } else {
            // A bean from the intent is shown as passed (2) or, for any other state such as
            // rejected, not authenticated or expired, as under review (1).
            if (idInfoBean.getIdentitystate() != 2) {
                idInfoBean.setIdentitystate(1);
            }
            initViewByData(idInfoBean);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is hidden for every message before its type is checked, so an error reply
            // also clears it.
            Helper.hideProgress(progressDialog, IdAuthInfoActivity.this);
            switch (msg.what) {
                // Message 110 carries a bundle with the bean under "identityinfo" and the server
                // time under "time". Message 13715 carries a String in obj that is shown as a
                // short toast. Any other what value only hides the dialog.
                case 110:
                    Bundle bundle = msg.getData();
                    idInfoBean = (IdInfoBean) bundle.getSerializable("identityinfo");
                    serverTime = bundle.getLong("time");
                    initViewByData(idInfoBean);
                    break;

                case 13715:
                    T.showShort(IdAuthInfoActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Sends type "firstupload" and the current bean to UploadIdPicActivity; the request code
     * FORREULT_SUBMIT makes a successful upload close this screen as well.
     */
    private class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(IdAuthInfoActivity.this, UploadIdPicActivity.class);
            intent.putExtra("type", "firstupload");
            intent.putExtra("identityinfo", idInfoBean);
            startActivityForResult(intent, FORREULT_SUBMIT);
        }
    }

    /**
     * Each state sets the tips text and icon and decides whether the submit button shows and which
     * panel is visible; the rejection panel with its reason and hotline replaces the info panel
     * only for -1. States -1, 0 and 1 always show the submit button, while 2 and 3 show it only
     * when isCanReauth() is true. An unknown state changes none of these views, though the detail
     * fields below are still filled.
     */
    private void initViewByData(IdInfoBean idBean) {
        switch (idBean.getIdentitystate()) {
            case -1: // 认证未通过
                img_idicon.setBackgroundResource(R.drawable.sfz_wtg);
                tv_tips.setText("抱歉您的身份认证未通过！");
                btn_submit.setVisibility(View.VISIBLE);
                btn_submit.setOnClickListener(new SubmitListener());
                tv_rejectreason.setText(idBean.getInstruction());
                rejectLayout.setVisibility(View.VISIBLE);
                idinfoLayout.setVisibility(View.GONE);
                // Tapping dials the number from R.string.hotlineNumber through UIUtil.dial, not
                // the text shown in this view.
                tv_rejetPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.dial(IdAuthInfoActivity.this, getResources().getString(R.string.hotlineNumber));
                    }
                });
                tv_rejetPhone.setText(Helper.getSpannedFromHtml(AUTH_PHONE));
                break;
            case 0: // 未认证
                tv_tips.setText("身份认证未认证");
                img_idicon.setBackgroundResource(R.drawable.sfz_wrz);
                btn_submit.setVisibility(View.VISIBLE);
                btn_submit.setOnClickListener(new SubmitListener());
                rejectLayout.setVisibility(View.GONE);
                idinfoLayout.setVisibility(View.VISIBLE);
                break;
            case 1: // 审核中
                tv_tips.setText("身份认证正在审核中");
                img_idicon.setBackgroundResource(R.drawable.sfz_shz);
                btn_submit.setVisibility(View.VISIBLE);
                btn_submit.setOnClickListener(new SubmitListener());
                rejectLayout.setVisibility(View.GONE);
                idinfoLayout.setVisibility(View.VISIBLE);
                break;
            case 2: // 已通过
                tv_tips.setText(Helper.getSpannedFromHtml(AUTH_PASS));
                rejectLayout.setVisibility(View.GONE);
                idinfoLayout.setVisibility(View.VISIBLE);
                
                // With an avatar fid the picture is loaded into the icon view; otherwise the
                // passed-state drawable is set as the image, while the other states set a
                // background resource.
                if (idBean.getAvatarpic() != null && !TextUtils.isEmpty(idBean.getAvatarpic().getFid())) {
                    ImageLoader mImageLoader = new ImageLoader(IdAuthInfoActivity.this);
                    mImageLoader.loadImage(idBean.getAvatarpic().getFid(), img_idicon,
                            5);
                } else {
                    img_idicon.setImageResource(R.drawable.sfz_tgsh);
                }
                if (idBean.isCanReauth()) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_submit.setOnClickListener(new SubmitListener());
                } else {
                    btn_submit.setVisibility(View.GONE);
                }
                

                break;
            case 3: // 已过期
                tv_tips.setText(Helper.getSpannedFromHtml(AUTH_OVERDUE));
                img_idicon.setBackgroundResource(R.drawable.sfz_wrz);
                if (idBean.isCanReauth()) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_submit.setOnClickListener(new SubmitListener());
                } else {
                    btn_submit.setVisibility(View.GONE);
                }
                rejectLayout.setVisibility(View.GONE);
                idinfoLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // The name is always set; each other field changes only when the bean has a non-empty
        // value, or a positive expiry time, so missing values leave whatever text the view already
        // held.
        tv_name.setText(idBean.getName());
        if (!TextUtils.isEmpty(idBean.getDrivingtype())) {
            tv_drtype.setText(idBean.getDrivingtype());
        }
        if (!TextUtils.isEmpty(idBean.getNum())) {
            tv_idno.setText(idBean.getNum());
        }
        if (!TextUtils.isEmpty(idBean.getDrNum())) {
            tv_drno.setText(idBean.getDrNum());
        }
        if (idBean.getDrLicexpirationdate() > 0) {
            tv_validity.setText(Helper.formatTime(idBean.getDrLicexpirationdate(), "yyyy-MM-dd"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; onResume runs afterwards and rebuilds the view
        // in either case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FORREULT_ADDBANK:
                    // Marks the bean as passed and redraws from it without a new fetch.
                    idInfoBean.setIdentitystate(2);
                    initViewByData(idInfoBean);
                    break;
                case FORREULT_SUBMIT:
                    // A successful upload ends this screen too and passes RESULT_OK on to the
                    // caller.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // Title height and the square icon size come from the app's LayoutProportion instead of
        // the layout file.
        titleLayout.getLayoutParams().height = layoutProportion.titleH;

        img_titleback = (ImageView) findViewById(R.id.img_titleback);
        img_titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        img_idicon = (ImageView) findViewById(R.id.img_idicon);

        rejectLayout = (RelativeLayout) findViewById(R.id.rejectLayout);
        idinfoLayout = (RelativeLayout) findViewById(R.id.idinfoLayout);

        tv_rejetPhone = (TextView) findViewById(R.id.tv_rejetPhone);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_rejectreason = (TextView) findViewById(R.id.tv_rejectreason);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_idno = (TextView) findViewById(R.id.tv_idno);
        tv_drno = (TextView) findViewById(R.id.tv_drno);
        tv_drtype = (TextView) findViewById(R.id.tv_drtype);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_validity = (TextView) findViewById(R.id.tv_validity);

        img_idicon.getLayoutParams().height = layoutProportion.authIconH;
        img_idicon.getLayoutParams().width = layoutProportion.authIconH;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean tag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK);
            finish();
        } else {
            tag = super.dispatchKeyEvent(event);
        }
        return tag;
    }

}
