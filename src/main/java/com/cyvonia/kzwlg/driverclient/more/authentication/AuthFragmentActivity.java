/*
 * Hosts three authentication pages (ID card, driver's licence, vehicle licence) in a ViewPager
 * under a matching row of radio-button tabs. The tabs and the pager are kept in step both ways: a
 * tab click selects the page, and a page change checks the tab. Screens started for a result come
 * back to this activity, and onActivityResult hands each successful result, chosen by request
 * code, to the fragment that owns it. A page submits through doUploadPic. DouploadAuthPicTask then
 * reports to uploadHandler, which on success shows the message, sets RESULT_OK and closes the
 * screen.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.more.authentication.fragment.CarlicenseAuthFragment;
import com.cyvonia.kzwlg.driverclient.more.authentication.fragment.DriverslicenseAuthFragment;
import com.cyvonia.kzwlg.driverclient.more.authentication.fragment.IdCardAuthFragment;
import com.cyvonia.kzwlg.driverclient.more.authentication.task.DouploadAuthPicTask;
import com.cyvonia.kzwlg.driverclient.util.ActivityUtil;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证
 */
public class AuthFragmentActivity extends FragmentActivity implements View.OnClickListener {
	// 填入表格
	public static final int IDCARD_FRONT_REQUESTCODE = 1001;
	/**
	 * Codes 1001 to 1003 go to the ID-card page, 1004 and 1005 to the driver's-licence page, and
	 * 1006 to 1012 to the vehicle-licence page. Every code must stay distinct and have a case in
	 * onActivityResult, or its result is dropped.
	 */
	public static final int IDCARD_BACK_REQUESTCODE = 1002;
	public static final int AVATAR_REQUESTCODE = 1003; // 头像
	public static final int DRIVERLICENSE_FRONT_REQUESTCODE = 1004;
	public static final int DRIVERLICENSE_BACK_REQUESTCODE = 1005;
	public static final int CARPHOTO_REQUESTCODE = 1006;
	public static final int CARLICENSE_FRONT_REQUESTCODE = 1007;
	public static final int CARLICENSE_BACK_REQUESTCODE = 1008;
	public static final int CARNUM_REQUESTCODE = 1009; // 车牌号码
	public static final int CARTYPE_REQUESTCODE = 1010; // 车辆类型
	public static final int CARLENGTH_REQUESTCODE = 1011; // 车长
	public static final int CARLOAD_REQUESTCODE = 1012; // 载重

	public SJYZApp app;
	private LayoutProportion layoutProportion;

	IdCardAuthFragment idCardAuthFragment;
	DriverslicenseAuthFragment driverslicenseAuthFragment;
	CarlicenseAuthFragment carlicenseAuthFragment;
	/**
	 * List order fixes the page positions 0, 1 and 2 that the tab clicks and onPageSelected rely
	 * on.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * 顶部三个Tab
	 */
	private RadioButton tab_rb_ID, tab_rb_Driverslicense, tab_rb_Carlicense;
	private ImageView img_titleback;
	private ViewPager mPager;

	private ImageView img_orangeLine_id, img_dot_id, img_orangeLine_dl, img_dot_dl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authfragment);
		// The application object must be an SJYZApp; its proportion sets the title height below.
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		initUI();
		setWidgetSize();
	}

	private void initUI() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		tab_rb_ID = (RadioButton) findViewById(R.id.tab_rb_ID);
		tab_rb_Driverslicense = (RadioButton) findViewById(R.id.tab_rb_Driverslicense);
		tab_rb_Carlicense = (RadioButton) findViewById(R.id.tab_rb_Carlicense);
		img_orangeLine_id = (ImageView) findViewById(R.id.img_orangeLine_id);
		img_dot_id = (ImageView) findViewById(R.id.img_dot_id);
		img_orangeLine_dl = (ImageView) findViewById(R.id.img_orangeLine_dl);
		img_dot_dl = (ImageView) findViewById(R.id.img_dot_dl);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		// ViewPager treats an offscreen limit below 1 as 1, so the pages next to the current one
		// stay created.
		mPager.setOffscreenPageLimit(0);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);

		// Initialize Fragment: the ones the pager restored after a recreation, else new ones
		mPager.setOffscreenPageLimit(0);
		// These lookups need mPager, since the tag contains its id, and must run before
		// setAdapter. After a recreation the fragment manager restores the pages under their tags,
		// and the adapter reuses those instead of calling getItem. Taking the restored instances
		// keeps the fields pointing at the pages on screen, so results routed in onActivityResult
		// reach live fragments.
		Fragment restored = findPagerFragment(0);
		idCardAuthFragment = restored != null ? (IdCardAuthFragment) restored : new IdCardAuthFragment();
		restored = findPagerFragment(1);
		driverslicenseAuthFragment = restored != null ? (DriverslicenseAuthFragment) restored : new DriverslicenseAuthFragment();
		restored = findPagerFragment(2);
		carlicenseAuthFragment = restored != null ? (CarlicenseAuthFragment) restored : new CarlicenseAuthFragment();
		fragments.add(idCardAuthFragment);
		fragments.add(driverslicenseAuthFragment);
		fragments.add(carlicenseAuthFragment);

		// getItem is only reached for a position that has no tagged fragment yet, and it returns
		// the instance held in the list.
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

		tab_rb_ID.setOnClickListener(this);
		tab_rb_Driverslicense.setOnClickListener(this);
		tab_rb_Carlicense.setOnClickListener(this);

		mPager.setOnPageChangeListener(new AuthOnPageChangeListener());

		// The title height comes from the layout proportion computed by the application.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Returns the fragment the pager adapter restored for this position, or null. */
	private Fragment findPagerFragment(int position) {
		// The tag has the form "android:switcher:" + pager id + ":" + position, which is the tag
		// FragmentPagerAdapter gives to the fragments it adds.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mPager.getId() + ":" + position);
	}

	private void setWidgetSize() {
		float RADIO_TEXTSIZE = Constants.TITLE_TEXTSIZE;
		// Tab text size scales with the window width. For example, a factor of 0.04 on a 1080 px
		// window gives 43.2, truncated to 43 px.
		int width = ActivityUtil.getWindowWidth(this);

		tab_rb_ID.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * RADIO_TEXTSIZE));
		tab_rb_Driverslicense.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * RADIO_TEXTSIZE));
		tab_rb_Carlicense.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * RADIO_TEXTSIZE));

	}

	@Override
	public void onClick(View v) {
		// Tab ids map to the same positions as the fragments list.
		switch (v.getId()) {
		case R.id.tab_rb_ID:
			mPager.setCurrentItem(0);
			break;
		case R.id.tab_rb_Driverslicense:
			mPager.setCurrentItem(1);
			break;
		case R.id.tab_rb_Carlicense:
			mPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SJYZLog.d("MyDebug", "AuthFragmentActivity onactivityforresult requestCode：" + requestCode + "  resultCode:" + resultCode);
		// Results other than RESULT_OK are ignored, so backing out of a picker or camera leaves
		// the page unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IDCARD_FRONT_REQUESTCODE:
				idCardAuthFragment.activityForResult(requestCode, data);
				break;
			case IDCARD_BACK_REQUESTCODE:
				idCardAuthFragment.activityForResult(requestCode, data);
				break;
			case AVATAR_REQUESTCODE:
				idCardAuthFragment.activityForResult(requestCode, data);
				break;
			case DRIVERLICENSE_FRONT_REQUESTCODE:
				driverslicenseAuthFragment.activityForResult(requestCode, data);
				break;
			case DRIVERLICENSE_BACK_REQUESTCODE:
				driverslicenseAuthFragment.activityForResult(requestCode, data);
				break;
			case CARPHOTO_REQUESTCODE:
				// The vehicle-licence page takes an extra flag: true for its three photo codes
				// (1006 to 1008), false for the text-entry codes for plate, type, length and load
				// (1009 to 1012).
				carlicenseAuthFragment.activityForResult(requestCode, data, true);
				break;
			case CARLICENSE_FRONT_REQUESTCODE:
				carlicenseAuthFragment.activityForResult(requestCode, data, true);
				break;
			case CARLICENSE_BACK_REQUESTCODE:
				carlicenseAuthFragment.activityForResult(requestCode, data, true);
				break;
			case CARNUM_REQUESTCODE:
				carlicenseAuthFragment.activityForResult(requestCode, data, false);
				break;
			case CARTYPE_REQUESTCODE:
				carlicenseAuthFragment.activityForResult(requestCode, data, false);
				break;
			case CARLENGTH_REQUESTCODE:
				carlicenseAuthFragment.activityForResult(requestCode, data, false);
				break;
			case CARLOAD_REQUESTCODE:
				carlicenseAuthFragment.activityForResult(requestCode, data, false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 三个Tab的提交：keys与values见DouploadAuthPicTask.exe
	 */
	public void doUploadPic(String[] keys, String[] values) {
		// Each submission creates a new task, which reports back through uploadHandler on this
		// activity.
		new DouploadAuthPicTask(this, uploadHandler, null).exe(keys, values);
	}

	// 提交结果
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 0 is success and 2 carries a failure reason; both expect a String in obj. Any
			// other what value is swallowed, and the screen stays open.
			switch (msg.what) {
			case 0:// 提交成功
				T.showLong(AuthFragmentActivity.this, (String) msg.obj);
				// RESULT_OK tells the screen that opened this activity that the submission
				// succeeded.
				setResult(RESULT_OK);
				finish();
				break;
			case 2:// 失败原因
				T.showShort(AuthFragmentActivity.this, (String) msg.obj);
				break;
			}
			return true;
		}
	});

	private class AuthOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checking the tab here keeps the tab row in step when the user swipes instead of
			// tapping.
			switch (position) {
			case 0:
				tab_rb_ID.setChecked(true);
				break;
			case 1:
				tab_rb_Driverslicense.setChecked(true);
				break;
			case 2:
				tab_rb_Carlicense.setChecked(true);
				break;
			}
		}

	}
}
