/*
 * Hosts a three-page policy form in a pager and returns the finished policy to its caller. Startup
 * either loads an existing policy by id through a background task and builds the pages when its
 * handler replies, or prefills a fresh InsuranceInfo from the waybill and the cached driver
 * profile and builds them at once. The pages report progress through the onXStepFinish callbacks,
 * which move the pager, recolor the step header and set the canGoStep flags that TabsOnClick
 * checks before letting a tab open a later page. Picker results arriving in onActivityResult are
 * forwarded to the page that holds that field, and the confirmation screen's result is relayed to
 * the caller.
 */
package com.cyvonia.kzwlg.driverclient.insurance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.insurance.fragment.FillinPolicyOneFragment;
import com.cyvonia.kzwlg.driverclient.insurance.fragment.FillinPolicyThreeFragment;
import com.cyvonia.kzwlg.driverclient.insurance.fragment.FillinPolicyTwoFragment;
import com.cyvonia.kzwlg.driverclient.insurance.pager.NoScrollViewPager;
import com.cyvonia.kzwlg.driverclient.insurance.task.GetPolicyByIdTask;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写保单
 */
public class FillInPolicyFragmentActivity extends FragmentActivity {
	// 标记启动FragmentActivity后,会获得结果的Intent的ACTION
	public static final int FORRESULT_GOODSTYPE = 1001;// 获取货物类型
	public static final int FORRESULT_PACKINGTYPE = 1002;// 获取包装类型
	public static final int FORRESULT_ASSEMBLYTYPE = 1003;// 获取装卸方式
	public static final int FORRESULT_STARTCITY = 1004;// 获取起运城市
	public static final int FORRESULT_ENDCITY = 1005;// 获取目的地城市
	// 放弃填写并返回时结果Intent的ACTION
	public static final String ACTION_FINISH = "finish";
	public static final String INTENT_POLICY = "intent_policy";

	private SJYZApp app;
	// 获取线程弹框
	private ProgressDialog progressDlg;

	/**
	 * Optional; when present it prefills a new form and is forwarded to the confirmation screen.
	 */
	private WaybillInfo waybillInfo;
	/**
	 * Non-empty means an existing policy is loaded instead of one built from the waybill.
	 */
	private String insuranceId;

	private NoScrollViewPager mPager;
	private RelativeLayout titleLayout;// 标题背景
	private ImageView img_titleback;
	// 标题上的步骤显示
	private ImageView img_icon2;
	private ImageView img_icon3;
	private TextView tv_step2;
	private TextView tv_step3;
	private LinearLayout line2;
	private LinearLayout line3;

	private RelativeLayout tab_one;
	private RelativeLayout tab_two;
	private RelativeLayout tab_three;

	private FillinPolicyOneFragment oneFragment;
	private FillinPolicyTwoFragment twoFragment;
	private FillinPolicyThreeFragment threeFragment;
	/**
	 * List order is pager order, so indexes 0, 1 and 2 match the step numbers 1, 2 and 3 that
	 * refreshStepByIndex takes.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private LayoutProportion layoutProportion;

	/**
	 * Starts empty and is replaced wholesale when a loaded policy arrives or setInsuranceInfo is
	 * called, so a reference taken earlier then points to the old object.
	 */
	private InsuranceInfo insuranceInfo = new InsuranceInfo();

	private MaterialDialog whiteDialog;

	/**
	 * Only the step-finish callbacks set these true, and going back through the tabs clears them,
	 * so a later page opens from its tab only after the earlier pages are finished again.
	 */
	private boolean canGoStep2 = false;
	private boolean canGoStep3 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillinpolicy_fragment);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();

		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		insuranceId = getIntent().getStringExtra("insuranceid");
		// With an id, the pages are built only after the loaded policy reaches getPolicyHandler,
		// so the page fields stay null until then.
		if (!TextUtils.isEmpty(insuranceId)) {
			requestInsuranceInfo(insuranceId);
		} else {
			initDataByWaybill();
			initUI();
		}
	}

	/**
	 * Builds the tag FragmentPagerAdapter gives each page it adds, "android:switcher:" plus the
	 * pager view id plus ":" plus the position, so it only finds pages added by an adapter on
	 * R.id.viewpager and returns null on a first start.
	 */
	private Fragment findRestoredPage(int position) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private void initUI() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		tab_one = (RelativeLayout) findViewById(R.id.tab_one);
		tab_two = (RelativeLayout) findViewById(R.id.tab_two);
		tv_step2 = (TextView) findViewById(R.id.tv_step2);
		img_icon2 = (ImageView) findViewById(R.id.img_icon2);
		line2 = (LinearLayout) findViewById(R.id.step2Line);
		tv_step3 = (TextView) findViewById(R.id.tv_step3);
		img_icon3 = (ImageView) findViewById(R.id.img_icon3);
		line3 = (LinearLayout) findViewById(R.id.step3Line);
		tab_three = (RelativeLayout) findViewById(R.id.tab_three);
		mPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		mPager.setOffscreenPageLimit(0);// tab滑动的位数
		img_titleback = (ImageView) findViewById(R.id.img_titleback);

		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());

		// After recreation the pager reuses the restored pages, so the fields must point to them.
		oneFragment = (FillinPolicyOneFragment) findRestoredPage(0);
		if (oneFragment == null) {
			oneFragment = new FillinPolicyOneFragment();
		}
		twoFragment = (FillinPolicyTwoFragment) findRestoredPage(1);
		if (twoFragment == null) {
			twoFragment = new FillinPolicyTwoFragment();
		}
		threeFragment = (FillinPolicyThreeFragment) findRestoredPage(2);
		if (threeFragment == null) {
			threeFragment = new FillinPolicyThreeFragment();
		}
		// Pages are appended, so initUI must run once per activity instance; a second call would
		// add three more pages.
		fragments.add(oneFragment);
		fragments.add(twoFragment);
		fragments.add(threeFragment);

		tab_one.setOnClickListener(new TabsOnClick());
		tab_two.setOnClickListener(new TabsOnClick());
		tab_three.setOnClickListener(new TabsOnClick());

		// The manager asks getItem only for positions it holds no tagged fragment for, which is
		// why the list must contain the restored instances found above.
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				Fragment f = fragments.get(position);
				return f;

			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled. Pickers must return "itemContent" for list choices
		// or "city_data" for cities; goods and packing go to page one, assembly and both cities to
		// page two.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_PACKINGTYPE:// 获取包装类型
				String packingStr = data.getStringExtra("itemContent");
				oneFragment.setPackingType(packingStr);
				break;

			case FORRESULT_GOODSTYPE:// 获取货物类型
				String goodsStr = data.getStringExtra("itemContent");
				oneFragment.setGoodsType(goodsStr);
				break;
			case FORRESULT_ASSEMBLYTYPE:// 获取装卸方式
				String type = data.getStringExtra("itemContent");
				twoFragment.setAssemblyType(type);
				break;
			case FORRESULT_STARTCITY:// 获取起运地的地点
				CityData startCity = (CityData) data.getSerializableExtra("city_data");
				twoFragment.setStartCity(startCity);
				break;
			case FORRESULT_ENDCITY:// 获取目的地的地点

				CityData endCity = (CityData) data.getSerializableExtra("city_data");
				twoFragment.setEndCity(endCity);
				break;
			// 211 is the confirmation screen started by onThirdStepFinish; its insurance extra is
			// passed straight back, so the caller gets RESULT_OK with the completed policy and
			// this form closes with it.
			case 211:// 保单确认完成
				Intent intentForFinish = new Intent();
				intentForFinish.putExtra("insurance", data.getSerializableExtra("insurance"));
				setResult(RESULT_OK, intentForFinish);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens page two and unlocks its tab, and locks tab three again, so page two must be finished
	 * once more before page three can be reopened.
	 */
	public void onFirstStepFinish(InsuranceInfo insuranceInfo) {
		mPager.setCurrentItem(1);
		refreshStepByIndex(2);
		canGoStep2 = true;
		canGoStep3 = false;
	}

	/**
	 * Opens page three and unlocks its tab; canGoStep2 is left unchanged.
	 */
	public void onSecondStepFinish(InsuranceInfo insuranceInfo) {
		mPager.setCurrentItem(2);
		refreshStepByIndex(3);
		canGoStep3 = true;
	}

	/**
	 * Hands the form to PolicyConfirmActivity under request code 211; the waybill extra is added
	 * only when the form was started for one.
	 */
	public void onThirdStepFinish(InsuranceInfo insuranceInfo) {
		Intent intent = new Intent();
		intent.putExtra("insurance", insuranceInfo);
		if (waybillInfo != null) {
			intent.putExtra("waybill", waybillInfo);
		}
		intent.setClass(this, PolicyConfirmActivity.class);
		startActivityForResult(intent, 211);
	}

	public InsuranceInfo getInsuranceInfo() {
		return insuranceInfo;
	}

	public void setInsuranceInfo(InsuranceInfo insuranceInfo) {
		this.insuranceInfo = insuranceInfo;
	}

	/**
	 * Recolors steps two and three of the header; step one is never changed. Index 1 greys both, 2
	 * marks step two orange and keeps three grey, 3 marks both orange, and any other index changes
	 * nothing.
	 */
	private void refreshStepByIndex(int index) {
		switch (index) {
		case 1:
			tv_step2.setTextColor(Color.parseColor("#8f8f8f"));
			tv_step3.setTextColor(Color.parseColor("#8f8f8f"));
			line2.setBackgroundColor(Color.parseColor("#ffffff"));
			line3.setBackgroundColor(Color.parseColor("#ffffff"));
			img_icon2.setBackgroundResource(R.drawable.insurance_step2w_icon);
			img_icon3.setBackgroundResource(R.drawable.insurance_step3w_icon);
			break;
		case 2:
			tv_step2.setTextColor(Color.parseColor("#eb7f35"));
			tv_step3.setTextColor(Color.parseColor("#8f8f8f"));
			line2.setBackgroundColor(Color.parseColor("#eb7f35"));
			line3.setBackgroundColor(Color.parseColor("#ffffff"));
			img_icon2.setBackgroundResource(R.drawable.insurance_step2o_icon);
			img_icon3.setBackgroundResource(R.drawable.insurance_step3w_icon);
			break;
		case 3:
			tv_step2.setTextColor(Color.parseColor("#eb7f35"));
			tv_step3.setTextColor(Color.parseColor("#eb7f35"));
			line2.setBackgroundColor(Color.parseColor("#eb7f35"));
			line3.setBackgroundColor(Color.parseColor("#eb7f35"));
			img_icon2.setBackgroundResource(R.drawable.insurance_step2o_icon);
			img_icon3.setBackgroundResource(R.drawable.insurance_step3o_icon);
			break;
		default:
			break;
		}
	}

	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onFinish();
		}
	}

	/**
	 * 调出对话框,提示用户是否放弃当前的填写,离开此界面
	 */
	private void showFinishDialog() {

		whiteDialog = new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage("是否放弃当前填写的信息?");
		whiteDialog.setConfirmBtnText("是");
		whiteDialog.setCancelBtnText("否");
		whiteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
				Intent intent = new Intent();
				// ACTION_FINISH tells the caller the form was abandoned. A completed policy comes
				// back with RESULT_OK and an "insurance" extra instead.
				intent.setAction(ACTION_FINISH);
				// The confirm button closes the form with RESULT_CANCELED; the cancel button only
				// dismisses the dialog and keeps the input.
				setResult(RESULT_CANCELED, intent);
				FillInPolicyFragmentActivity.this.finish();
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
			}
		});
		whiteDialog.showDialog();
	}

	/**
	 * The three page fields are assigned together in initUI, so testing oneFragment for null alone
	 * is enough to guard the hasInput calls on all three.
	 */
	private void onFinish() {
		// Closes without asking only when none of the three pages holds input, or before a
		// loaded policy has built them.
		if (oneFragment == null || !oneFragment.hasInput() && !twoFragment.hasInput() && !threeFragment.hasInput()) {
			finish();
		} else {
			showFinishDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the same unsaved-input check as the title arrow runs instead of the
		// default close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			onFinish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tab one is always allowed and clears both flags; tab two clears canGoStep3 even when it is
	 * locked and the tap does nothing. Example: after both steps finish both flags are true;
	 * tapping tab two shows page two and clears canGoStep3, so tab three stays locked until
	 * onSecondStepFinish runs again.
	 */
	@SuppressWarnings("deprecation")
	private class TabsOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_one:
				mPager.setCurrentItem(0);
				canGoStep2 = false;
				canGoStep3 = false;
				refreshStepByIndex(1);
				break;
			case R.id.tab_two:
				if (canGoStep2) {
					mPager.setCurrentItem(1);
					refreshStepByIndex(2);
				}
				canGoStep3 = false;
				break;
			case R.id.tab_three:
				if (canGoStep3) {
					mPager.setCurrentItem(2);
					refreshStepByIndex(3);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Used only for a new policy: copies the waybill's route and goods, then plate, vehicle
	 * summary and first-driver details from the driver profile; when either source is null its
	 * fields are left unset.
	 */
	private void initDataByWaybill() {
		if (waybillInfo != null) {
			insuranceInfo.setWaybillId(waybillInfo.getRecid());
			insuranceInfo.setStartCityCode(waybillInfo.getStartCityCode());
			insuranceInfo.setStartCity(waybillInfo.getStartCity());
			insuranceInfo.setEndCityCode(waybillInfo.getEndCityCode());
			insuranceInfo.setEndCity(waybillInfo.getEndCity());

			// 添加货物名称
			insuranceInfo.setGoodsName(waybillInfo.getGoodsDes());
		}
		if (app.getDriverInfo() != null) {
			insuranceInfo.setPlateNo(app.getDriverInfo().getPlateNo());
			if (app.getDriverInfo().getVehicle() != null) {
				// With type "X", length 9.6 and load 30, as formatDouble renders them, the result
				// is "X9.6米 载重30吨". Without a type the length gets the "车长" prefix, a zero length
				// or load drops that part, the space appears only between two parts, and a vehicle
				// with none of them gets an empty string.
				String carInfoStr = "";
				if (!TextUtils.isEmpty(app.getDriverInfo().getVehicle().getCarType())) {
					carInfoStr += app.getDriverInfo().getVehicle().getCarType();
					if (app.getDriverInfo().getVehicle().getCarlength() > 0) {
						carInfoStr += Helper.formatDouble(app.getDriverInfo().getVehicle().getCarlength()) + "米";
					}
				} else {
					if (app.getDriverInfo().getVehicle().getCarlength() > 0) {
						carInfoStr += "车长" + Helper.formatDouble(app.getDriverInfo().getVehicle().getCarlength()) + "米";
					}
				}

				if (app.getDriverInfo().getVehicle().getLoad() > 0) {
					if (!TextUtils.isEmpty(carInfoStr)) {
						carInfoStr += " ";
					}
					carInfoStr += "载重" + Helper.formatDouble(app.getDriverInfo().getVehicle().getLoad()) + "吨";
				}
				insuranceInfo.setCarInfo(carInfoStr);
				// The owner is copied only when non-empty; otherwise any value already held is
				// kept.
				if (!TextUtils.isEmpty(app.getDriverInfo().getVehicle().getCarOwner())) {
					insuranceInfo.setCarOwner(app.getDriverInfo().getVehicle().getCarOwner());
				}
			}
			insuranceInfo.setDriverName1(app.getDriverInfo().getName());
			insuranceInfo.setDriverPhone1(app.getDriverInfo().getTelephone());
			insuranceInfo.setDriverIdNo1(app.getDriverInfo().getIdentity());
			insuranceInfo.setDrivingYears1(app.getDriverInfo().getDrivingYears());
		}
	}

	/**
	 * Created with the activity on the UI thread, so the task's reply is handled there. Every
	 * reply hides the progress dialog and builds the pages; what 120 with a non-null policy
	 * replaces insuranceInfo, and any other reply shows its string or a generic failure toast.
	 * After a failed load the form opens on the empty InsuranceInfo, since initDataByWaybill does
	 * not run on this path.
	 */
	private Handler getPolicyHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDlg, FillInPolicyFragmentActivity.this);

			if (msg.what == 120) {// 获取保单成功
				InsuranceInfo newInfo = (InsuranceInfo) msg.obj;
				if (newInfo != null) {
					insuranceInfo = newInfo;
				}
			} else {
				String msgStr = (String) msg.obj;
				if (TextUtils.isEmpty(msgStr)) {
					T.showShort(FillInPolicyFragmentActivity.this, "请求失败");
				} else {
					T.showShort(FillInPolicyFragmentActivity.this, msgStr);
				}
			}

			initUI();
			return true;
		}
	});

	/**
	 * The dialog is kept in progressDlg so getPolicyHandler can hide it when GetPolicyByIdTask
	 * replies.
	 */
	private void requestInsuranceInfo(String insuranceId) {
		progressDlg = Helper.showProgress(this, progressDlg, "正在获取数据，请稍候", false);

		GetPolicyByIdTask task = new GetPolicyByIdTask(this, getPolicyHandler, null);
		task.exe(insuranceId);
	}
}
