/*
 * Shows the verification state of the driver's vehicle and lets the driver submit, resubmit or
 * unbind it. On each resume the vehicle comes either from the "vehiclelicinfo" intent extra or,
 * when that is absent, from a GetVehicleTask whose reply reaches handler. Both paths end in
 * initViewByData, which switches on the vehicle state to pick the tip text, icon, buttons and
 * reject panel. Submitting opens UploadCrPicActivity for a result. Unbinding confirms through a
 * dialog, runs DoRemoveTask, and finishes with RESULT_OK once unbindHandler reports success.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.more.auth.task.DoRemoveTask;
import com.cyvonia.kzwlg.driverclient.more.auth.task.GetVehicleTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.util.UIUtil;

public class CrAuthInfoActivity extends Activity {
  private SJYZApp app;

  private ImageView img_titleback;
  private TextView tv_cartype;
  private TextView tv_plateno;
  private TextView tv_load;
  private TextView tv_tips;
  private TextView tv_reason;
  private TextView tv_rejetPhone;
  private ImageView img_idicon;
  private Button btn_submit, btn_unbind;
  private RelativeLayout idinfoLayout;
  private RelativeLayout rejectLayout;
  private RelativeLayout titleLayout;
  private ProgressDialog progressDialog;

  /**
   * Set in onResume from the intent or in handler from the task reply; the submit and unbind
   * actions both read it.
   */
  private VehicleInfo crInfoBean;

  /**
   * Request code for UploadCrPicActivity; onActivityResult closes this screen when that request
   * returns RESULT_OK.
   */
  private static final int FORREULT_SUBMIT = 10002;
  private static final int FORREULT_ADD_CRDETAIL = 10003;
  private LayoutProportion layoutProportion;
  protected final float DRLIC_WHRATE = 1.4333333f;
  
  /**
   * These HTML snippets are rendered through Helper.getSpannedFromHtml so the colored and
   * underlined parts keep their styling.
   */
  private final String AUTH_PASS = "车辆状态：<font color=\"#F58332\">已绑定</font>";
  private final String AUTH_OVERDUE = "认证状态：<font color=\"#B9B9B9\">已过期</font>";
  private final String AUTH_PHONE ="<u><font color=\"#F58332\">400-555-0100</font></u>";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = (SJYZApp) getApplication();
    layoutProportion = this.app.getProportion();
    setContentView(R.layout.activity_auth_crresult);
    this.initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    crInfoBean = (VehicleInfo) this.getIntent().getSerializableExtra("vehiclelicinfo");
    if (crInfoBean == null) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // Any dialog still showing is dismissed before a new one replaces it. The new dialog cannot
      // be cancelled, so the screen stays blocked until the task's message hides it.
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("请求中...");
      progressDialog.setCancelable(false);
      progressDialog.show();
      new GetVehicleTask(this, handler, null).exe();
    } else {
      // For example, a bean passed in with state -1 or 3 is shown as state 1, so the reject panel
      // and resubmit button never appear for intent-supplied data.
      if (crInfoBean.getVehicleState() != 2) { // 已绑定的车辆保持原状态，其余显示为审核中
        crInfoBean.setVehicleState(1);
      }
      this.initViewByData(crInfoBean);
    }
  }
  @Override
  protected void onNewIntent(Intent intent){
    super.onNewIntent(intent);
    this.setIntent(intent);
  }

  private class UnBindListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      showUnbindDialog();
    }
  }

  // 提交认证
  private class SubmitListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(CrAuthInfoActivity.this, UploadCrPicActivity.class);
      intent.putExtra("vehiclelicinfo", crInfoBean);
      intent.putExtra("type", "firstupload");
      CrAuthInfoActivity.this.startActivityForResult(intent, FORREULT_SUBMIT);
    }
  }

  /**
   * Only RESULT_OK replies are handled. A successful upload passes RESULT_OK on to this screen's
   * caller and closes it.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case FORREULT_SUBMIT:
          CrAuthInfoActivity.this.setResult(RESULT_OK);
          CrAuthInfoActivity.this.finish();
          break;
        case FORREULT_ADD_CRDETAIL:
          tv_reason.setVisibility(View.GONE);
          break;
      }
    }
  }

  /**
   * Each case sets its own views. A state outside 2, 1, 0, -1 and 3 leaves them as they were, and
   * only the vehicle type, load and plate fields below are filled.
   */
  private void initViewByData(VehicleInfo crBean) {
    switch (crBean.getVehicleState()) {
      case 2:
        tv_tips.setText(Helper.getSpannedFromHtml(AUTH_PASS));
        if (crBean.getAvatarpic() != null && !TextUtils.isEmpty(crBean.getAvatarpic().getFid())) {
          ImageLoader imageLoader = new ImageLoader(this);
          imageLoader.loadImage(crBean.getAvatarpic().getFid(), img_idicon, 4);
        } else {
          img_idicon.setImageResource(R.drawable.xsz_tgsh);
        }
        btn_submit.setVisibility(View.GONE);
        btn_unbind.setVisibility(View.VISIBLE);
        rejectLayout.setVisibility(View.GONE);
        idinfoLayout.setVisibility(View.VISIBLE);
        break;
      case 1:
        tv_tips.setText("车辆认证正在审核中");
        img_idicon.setBackgroundResource(R.drawable.xsz_shz);
        btn_submit.setVisibility(View.GONE);
        rejectLayout.setVisibility(View.GONE);
        idinfoLayout.setVisibility(View.VISIBLE);
        break;
      case 0:
        tv_tips.setText("车辆认证未认证");
        img_idicon.setBackgroundResource(R.drawable.xsz_wrz);
        btn_submit.setVisibility(View.GONE);
        tv_reason.setVisibility(View.GONE);
        rejectLayout.setVisibility(View.GONE);
        idinfoLayout.setVisibility(View.VISIBLE);
        // The submit button is wired only when the server allows re-adding; otherwise it stays
        // hidden.
        if (crBean.isCanReadd()) {
          btn_submit.setText("提交认证");
          btn_submit.setVisibility(View.VISIBLE);
          btn_submit.setOnClickListener(new SubmitListener());
        } else {
          btn_submit.setVisibility(View.GONE);
        }
        break;
      case -1:
        tv_tips.setText("抱歉您的车辆审核未通过！");
        img_idicon.setBackgroundResource(R.drawable.xsz_wtg);
        if (crBean.isCanReadd()) {
          btn_submit.setText("重新提交");
          btn_submit.setVisibility(View.VISIBLE);
          btn_submit.setOnClickListener(new SubmitListener());
        } else {
          btn_submit.setVisibility(View.GONE);
        }
        tv_reason.setText(crBean.getInstruction());
        idinfoLayout.setVisibility(View.GONE);
        rejectLayout.setVisibility(View.VISIBLE);
        // The tap dials the hotlineNumber string resource; the number shown comes from AUTH_PHONE,
        // a separate value.
        tv_rejetPhone.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            UIUtil.dial(CrAuthInfoActivity.this, CrAuthInfoActivity.this.getResources().getString(R.string.hotlineNumber));
          }
        });
        tv_rejetPhone.setText(Helper.getSpannedFromHtml(AUTH_PHONE));
        break;
      case 3:
        tv_tips.setText(Helper.getSpannedFromHtml(AUTH_OVERDUE));
        img_idicon.setBackgroundResource(R.drawable.xsz_wrz);
        if (crBean.isCanReadd()) {
          btn_submit.setText("重新提交");
          btn_submit.setVisibility(View.VISIBLE);
          btn_submit.setOnClickListener(new SubmitListener());
        } else {
          btn_submit.setVisibility(View.GONE);
        }
        btn_unbind.setVisibility(View.VISIBLE);
        rejectLayout.setVisibility(View.GONE);
        idinfoLayout.setVisibility(View.VISIBLE);
        break;
    }
    tv_cartype.setText(crBean.getCarType());
    // Length and load are shown only when positive and are joined by a full-width comma. A length
    // of 0 with a positive load gives just the load part, and both at 0 leave the text empty.
    String loadText = "";
    if (crBean.getCarlength() > 0) {
      loadText += Helper.formatDouble(crBean.getCarlength()) + "米";
    }
    if (crBean.getLoad() > 0) {
      loadText += (loadText.length() > 0 ? "，" : "") + Helper.formatDouble(crBean.getLoad()) + "吨";
    }
    tv_load.setText(loadText);
    tv_plateno.setText(crBean.getPlateNo());
  }

  // 车辆信息Handler
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      Helper.hideProgress(progressDialog, CrAuthInfoActivity.this);
      switch (msg.what) {
        // The vehicle from this reply is stored but not written back to the intent, so the next
        // resume requests it again.
        case 110: // 请求车辆信息返回
          Bundle bundle = msg.getData();
          crInfoBean = (VehicleInfo) bundle.getSerializable("vehiclelicinfo");
          initViewByData(crInfoBean);
          break;
        // On this code, msg.obj is treated as a String and shown as a short toast.
        case 13715:
          T.showShort(CrAuthInfoActivity.this,(String) msg.obj);
          break;
      }
      return true;
    }
  });

  /**
   * Separate from handler, so the unbind reply closes the screen instead of redrawing it.
   */
  private Handler unbindHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      Helper.hideProgress(progressDialog, CrAuthInfoActivity.this);
      switch (msg.what) {
        // A successful unbind returns RESULT_OK so the caller can refresh its own view.
        case 113:
          setResult(RESULT_OK);
          finish();
          break;
        case 13715:
          T.showShort(CrAuthInfoActivity.this,(String) msg.obj);
          break;
      }
      return true;
    }
  });

  /**
   * The confirm button hides the dialog, shows the progress dialog and starts DoRemoveTask with
   * the current plate number. Cancel only closes the dialog.
   */
  private void showUnbindDialog() {
    final MaterialDialog dialog = new MaterialDialog(this, true);
    dialog.setMessage("是否解绑当前车辆？");
    dialog.setTitle("提示");
    dialog.setConfirmBtnText("是");
    dialog.setCancelBtnText("否");
    dialog.setConfirmListener(new OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
        // The progress dialog is created only when none exists; an instance left by onResume is
        // reused.
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(CrAuthInfoActivity.this);
          progressDialog.setMessage("请求中...");
          progressDialog.setCancelable(false);
        }
        progressDialog.show();
        // Relies on crInfoBean already being loaded, since its plate number identifies the vehicle
        // to remove.
        new DoRemoveTask(CrAuthInfoActivity.this, unbindHandler, null).exe(crInfoBean.getPlateNo());
      }
    });
    dialog.setCancelListener(new OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.showDialog();
  }

  private void initView() {
    // Title and icon sizes come from the app-wide LayoutProportion, not from fixed layout values.
    titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
    this.titleLayout.getLayoutParams().height = this.layoutProportion.titleH;
    img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
    this.img_titleback.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leaving through the title back arrow always reports RESULT_OK, the same as the hardware
        // back key.
        CrAuthInfoActivity.this.setResult(RESULT_OK);
        CrAuthInfoActivity.this.finish();
      }
    });
    img_idicon = (ImageView) this.findViewById(R.id.img_idicon);
    tv_tips = (TextView) this.findViewById(R.id.tv_tips);
    tv_reason = (TextView) this.findViewById(R.id.tv_rejectreason);
    tv_cartype = (TextView) this.findViewById(R.id.tv_cartype);
    tv_plateno = (TextView) this.findViewById(R.id.tv_plateno);
    tv_load = (TextView) this.findViewById(R.id.tv_load);
    btn_submit = (Button) this.findViewById(R.id.btn_submit);
    btn_unbind = (Button) this.findViewById(R.id.btn_unbind);
    tv_rejetPhone = (TextView) this.findViewById(R.id.tv_rejetPhone);
    rejectLayout = (RelativeLayout) this.findViewById(R.id.rejectLayout);
    idinfoLayout = (RelativeLayout) this.findViewById(R.id.infoLayout);
    btn_unbind.setOnClickListener(new UnBindListener());
    this.img_idicon.getLayoutParams().height = this.layoutProportion.authIconH;
    this.img_idicon.getLayoutParams().width = this.layoutProportion.authIconW;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The repeat-count check reacts only to the first press, so holding the key does not run
    // finish twice.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      setResult(RESULT_OK);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
