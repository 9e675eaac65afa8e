/*
 * Shows the driver's account screen with avatar, name, phone, email and residence. The data comes
 * from the driver info cached on the application object. If none is cached, it posts the device
 * identity to the getinfo endpoint, builds a DriverInfo from the reply's respdata.driver object,
 * stores it on the app and then fills the views. Each row opens an editor with
 * startActivityForResult, and onActivityResult copies the returned value into both the driverInfo
 * field and the matching view. Leaving by the back key or the title back button always reports
 * RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 * 
 */
public class ModifyInfoActivity extends Activity {
	/**
	 * Shown when the reply passes Helper.check but has no respdata or no driver object inside it.
	 */
	private static final String TOAST_SERVER_ERROR = "服务器返回数据异常";

	/**
	 * Request codes that onActivityResult switches on to tell which editor returned.
	 */
	private static final int FORRESULT_MODIFY_AVATAR = 1001;
	private static final int FORRESULT_MODIFY_NAME = 1002;
	private static final int FORRESULT_MODIFY_PHONE = 1003;
	private static final int FORRESULT_MODIFY_EMAIL = 1004;
	private static final int FORRESULT_LIVE_CITY = 1005;

	private ImageView img_avatar;

	private ImageView img_rightarrow2;

	private ImageView img_titleBack;

	private TextView tv_title;

	private TextView tv_name;

	private TextView tv_telephone;

	private TextView tv_email;

	private RelativeLayout titleLayout;

	private RelativeLayout nameLayout;

	private RelativeLayout telephoneLayout;

	private RelativeLayout emailLayout;

	private RelativeLayout liveCityLayout;

	private TextView tv_liveCity;

	private DriverInfo driverInfo;

	private RequestURL requestUrl;

	private ProgressDialog progressDialog;

	private ImageLoader mImageLoader;

	private SJYZApp app;

	private LayoutProportion layoutProportion;

	/**
	 * Created in the instance initializer so the field is non-null before any city result arrives;
	 * a FORRESULT_LIVE_CITY result replaces it.
	 */
	private CityData liveCityData;

	{
		liveCityData = new CityData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modifyinfo);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		requestUrl = new RequestURL(ModifyInfoActivity.this);
		progressDialog = new ProgressDialog(ModifyInfoActivity.this);
		progressDialog.setMessage("请求中..");

		// initUI must run first because initUI4Bean and the request callback both write into the
		// views it looks up.
		initUI();

		driverInfo = app.getDriverInfo();

		// Without cached info, an empty DriverInfo stands in until the reply arrives, so the click
		// listeners and onActivityResult, which all read driverInfo, have an object to use.
		if (driverInfo != null) {
			initUI4Bean();
		} else {
			driverInfo = new DriverInfo();
			doRequestDriverInfo();
		}
	}

	private void doRequestDriverInfo() {
		// DoGetMyDetails.onPostExecute hides this dialog whether the reply succeeded or failed.
		progressDialog.show();

		// Null handler and task map; the reply is handled entirely in the onPostExecute override
		// below.
		DoGetMyDetails task = new DoGetMyDetails(ModifyInfoActivity.this, null, null);

		JSONObject submit = new JSONObject();
		// The body is the JSON object {"identity": deviceId}, sent as UTF-8; if building it fails,
		// the exception is only printed and the post goes out with whatever entity was built.
		try {
			submit.put("identity", app.getDeviceId_2());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetInfo", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), HTTP.UTF_8);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/getinfo"));
		post.setEntity(entity);

		task.execute(new HttpJson(post));
	}

	/**
	 * Loads the avatar from its fid only when the identity state is 2 or 3 and the app's
	 * IdInfoBean has an avatar pic; states other than 2 and 3 show the default avatar. The avatar
	 * is read through app.getDriverInfo() while the text fields come from the driverInfo field,
	 * which is why onPostExecute stores the info on the app before calling this.
	 */
	private void initUI4Bean() {
		/** 初始化ui数据 */
		if (app.getDriverInfo().getIdentityState() == 2 || app.getDriverInfo().getIdentityState() == 3) {
			if (app.getDriverInfo().getIdinfoBean() != null) {
				if (app.getDriverInfo().getIdinfoBean().getAvatarpic() != null) {
					mImageLoader = new ImageLoader(ModifyInfoActivity.this);
					mImageLoader.loadImage(app.getDriverInfo().getIdinfoBean().getAvatarpic().getFid(), img_avatar);
				}
			}
		} else {
			img_avatar.setImageResource(R.drawable.default_avatar_me);
		}
		tv_liveCity.setText(driverInfo.getResident());
		tv_name.setText(driverInfo.getName());
		// In state 2 the name row loses its arrow, matching ToSetNameListener, which ignores
		// clicks in that state.
		if (driverInfo.getIdentityState() == 2) {
			img_rightarrow2.setVisibility(View.INVISIBLE);
		}
		tv_telephone.setText(driverInfo.getTelephone());
		tv_email.setText(driverInfo.getEmail());
		tv_title.setText("我的账户");
	}

	private void initUI() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		LayoutParams lp = titleLayout.getLayoutParams();
		// The title bar height comes from the app-wide LayoutProportion.
		lp.height = layoutProportion.titleH;
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_rightarrow2 = (ImageView) findViewById(R.id.img_rightarrow2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
		telephoneLayout = (RelativeLayout) findViewById(R.id.telephoneLayout);
		emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
		liveCityLayout = (RelativeLayout) findViewById(R.id.liveDistrictLayout);
		tv_liveCity = (TextView) findViewById(R.id.tv_liveDistrict);

		img_titleBack = (ImageView) findViewById(R.id.img_titleback);
		img_titleBack.setOnClickListener(new ImgTitleBackOnClick());
		nameLayout.setOnClickListener(new ToSetNameListener());
		telephoneLayout.setOnClickListener(new ToSetPhoneListener());
		emailLayout.setOnClickListener(new ToSetEmailListener());
		liveCityLayout.setOnClickListener(new liveCityListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied, so cancelled editors leave fields untouched; every
		// case expects a non-null data intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_MODIFY_NAME:
				String new_name = data.getStringExtra("name");
				driverInfo.setName(new_name);
				tv_name.setText(new_name);
				break;
			case FORRESULT_MODIFY_PHONE:
				String new_phone = data.getStringExtra("telephone");
				driverInfo.setTelephone(new_phone);
				tv_telephone.setText(new_phone);
				break;
			case FORRESULT_MODIFY_EMAIL:
				String new_email = data.getStringExtra("email");
				driverInfo.setEmail(new_email);
				tv_email.setText(new_email);
				break;
			case FORRESULT_MODIFY_AVATAR:
				// The avatar's fid is stored even when empty, but the image is reloaded only for a
				// non-empty fid.
				FileBean avatarfiles = (FileBean) data.getSerializableExtra("arrivalfiles");
				String avatarFid = avatarfiles.getFid();
				driverInfo.setAvatarFid(avatarFid);
				if (!TextUtils.isEmpty(avatarFid)) {
					ImageLoader mImageLoader = new ImageLoader(ModifyInfoActivity.this);
					mImageLoader.loadImage(avatarFid, img_avatar);
				}
				break;
			case FORRESULT_LIVE_CITY:
				// Only the region code is stored from the picked city; the displayed residence
				// string is rebuilt from that code by Helper.showFormatXzqh and used for both the
				// model and the label.
				liveCityData = (CityData) data.getSerializableExtra("city_data");
				driverInfo.setResidentCode(liveCityData.getCode());

				String showFormatXzqh = Helper.showFormatXzqh(ModifyInfoActivity.this, liveCityData.getCode());
				driverInfo.setResident(showFormatXzqh);
				tv_liveCity.setText(showFormatXzqh);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets RESULT_OK before finishing, then still passes the key to super.
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class liveCityListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ModifyInfoActivity.this, XzqhActivity.class);
			// The picker is opened with province selection off; its choice comes back under
			// "city_data".
			intent.putExtra("canSelectProvince", false);
			intent.putExtra("hasModifyCity", true);
			startActivityForResult(intent, FORRESULT_LIVE_CITY);
		}
	}

	private class ToSetEmailListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Email and phone share ModifyPhoneActivity, and the "modifyphone" flag selects the
			// mode. The current value goes out under the same key that onActivityResult reads
			// back. The phone is trimmed but the email is not.
			Intent intent = new Intent(ModifyInfoActivity.this, ModifyPhoneActivity.class);
			intent.putExtra("modifyphone", false);
			intent.putExtra("email", tv_email.getText().toString());
			startActivityForResult(intent, FORRESULT_MODIFY_EMAIL);
		}
	}

	private class ToSetPhoneListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ModifyInfoActivity.this, ModifyPhoneActivity.class);
			intent.putExtra("modifyphone", true);
			intent.putExtra("telephone", tv_telephone.getText().toString().trim());
			startActivityForResult(intent, FORRESULT_MODIFY_PHONE);
		}
	}

	private class ToSetNameListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Identity state 2 locks the name, so the click does nothing.
			if (driverInfo.getIdentityState() != 2) {

				Intent intent = new Intent(ModifyInfoActivity.this, ModifyNameActivity.class);
				String name = tv_name.getText().toString();
				intent.putExtra("name", name);
				startActivityForResult(intent, FORRESULT_MODIFY_NAME);
			}
		}
	}

	private class ImgTitleBackOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private class DoGetMyDetails extends BaseAsyncTask {
		public DoGetMyDetails(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, ModifyInfoActivity.this);
			// The progress dialog is hidden before the cancel check, so it closes even for a
			// cancelled task.
			if (!isCancelled()) {
				if (Helper.check(result)) {
					try {
						JSONObject respdata = result.optJSONObject("respdata");
						// 司机信息在 respdata 的 driver 中
						respdata = respdata != null ? respdata.optJSONObject("driver") : null;
						if (respdata != null) {
							driverInfo.setRecid(respdata.optString("recid"));
							// Unlike the other fields, telephone uses getString, so a missing
							// telephone throws JSONException. The catch below only prints it:
							// driverInfo keeps the recid already set, the app is not updated and
							// the UI is not refreshed. The opt* reads default to "", 0 or NaN.
							driverInfo.setTelephone(respdata.getString("telephone"));
							driverInfo.setName(respdata.optString("name"));
							driverInfo.setEmail(respdata.optString("email"));
							driverInfo.setResident(respdata.optString("resident"));
							driverInfo.setIdentityState(respdata.optInt("identitystate"));
							// An IdInfoBean is created or updated only for states 2 and 3, and
							// only its identitystate is copied; avatarfid goes to driverInfo, not
							// into the bean.
							if (driverInfo.getIdentityState() == 2 || driverInfo.getIdentityState() == 3) {
								if (driverInfo.getIdinfoBean() == null) {
									IdInfoBean idInfoBean = new IdInfoBean();
									idInfoBean.setIdentitystate(respdata.optInt("identitystate"));

									driverInfo.setIdinfoBean(idInfoBean);
								} else {
									driverInfo.getIdinfoBean().setIdentitystate(respdata.optInt("identitystate"));
								}
							}
							driverInfo.setAvatarFid(respdata.optString("avatarfid"));
							driverInfo.setHxpwd(respdata.optString("hxpwd"));
							driverInfo.setIdentity(respdata.optString("idnum"));
							driverInfo.setDrivingYears(respdata.optInt("drivingyears"));
							JSONObject vehicleObj = respdata.optJSONObject("vehicle");
							// The vehicle is replaced only when the reply contains one.
							if (vehicleObj != null) {
								VehicleInfo vehicle = new VehicleInfo();
								vehicle.setVehicleState(vehicleObj.optInt("vehiclestate"));
								vehicle.setPlateNo(vehicleObj.optString("plateno"));
								vehicle.setCarType(vehicleObj.optString("cartype"));
								vehicle.setCarlength(vehicleObj.optDouble("carlength"));
								vehicle.setLoad(vehicleObj.optDouble("load"));
								vehicle.setCarOwner(vehicleObj.optString("carowner"));
								driverInfo.setVehicle(vehicle);
							}

							app.setDriverInfo(driverInfo);
							initUI4Bean();
						} else {
							T.showShort(ModifyInfoActivity.this, TOAST_SERVER_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Replies that fail Helper.check show the reason Helper.getErrReason extracts.
					T.showShort(ModifyInfoActivity.this, Helper.getErrReason(result));
				}
			}
		}
	}
}
