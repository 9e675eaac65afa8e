/*
 * Hosts three waybill tabs (unfinished, finished and canceled) in a ViewPager driven by radio
 * buttons. Page changes check the matching button and button clicks move the pager, so the two
 * stay in step. Detail screens opened from the lists return through onActivityResult. It reads the
 * result Intent's flags to switch tabs, open the next detail screen, mark affected fragments for
 * reload, or push updated enterprise and evaluation data into the lists. onNewIntent picks the tab
 * from an index extra.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.util.ActivityUtil;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.Optsharepre_interface;

import java.util.ArrayList;
import java.util.List;

/* 司机端任务tab界面 */
public class WaybillActivity extends FragmentActivity {
	/**
	 * Request code for detail screens. It matches the 1 used by the list rows and by the chained
	 * detail launches in onActivityResult.
	 */
	public static final int FORRESULT_DETAIL = 1;
	/**
	 * These values arrive in the result Intent's flags field, not as result codes.
	 */
	public static final int MSG_FINISH_WAYBILL_SUCCESS = 101;// 完成运单成功
	public static final int MSG_CANCEL_WAYBILL_SUCCESS = 102;// 取消运单成功
	public static final int MSG_REFRESH_LIST_ENINFO = 1001; // 更新列表中的企业信息

	private Optsharepre_interface sharepre;

	private SJYZApp mApp;
	private int width;

	private RelativeLayout rl_title;
	private ImageView img_titleback;// 标题界面返回

	private RadioGroup rgs;
	private RadioButton tab_rb_a;
	private RadioButton tab_rb_b;
	private RadioButton tab_rb_c;

	private ViewPager mPager;// 页卡内容
	private int currIndex;
	private float offset;
	/** 布局处理工具 */
	private LayoutProportion layoutProportion;
	private UnfinishedBillFragment unfinishedBillFragment;
	private FinishedBillFragment finishedBillFragment;
	private CanceledBillFragment canceledBillFragment;
	/**
	 * Pager pages in tab order: 0 unfinished, 1 finished, 2 canceled. These positions must match
	 * the radio buttons and setCurrentTab.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waybill);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		sharepre = new Optsharepre_interface(this);

		// 获取屏幕宽度
		width = getResources().getDisplayMetrics().widthPixels;
		// initUi needs layoutProportion for the title height. setWidgetSize runs after it because
		// it sizes the radio buttons initUi finds, using width.
		initUi();
		setWidgetSize();
		
	}

	private void initUi() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
		
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setOffscreenPageLimit(0);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);

		// The title height comes from the app-wide layoutProportion, in pixels.
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		// After recreation, the FragmentManager restores the pager's fragments under their tags,
		// and the adapter reuses those instead of calling getItem. Looking them up keeps these
		// fields pointing at the live instances, so onActivityResult updates the fragments
		// actually shown.
		Fragment restored = findPagerFragment(0);
		unfinishedBillFragment = restored != null ? (UnfinishedBillFragment) restored : new UnfinishedBillFragment();
		restored = findPagerFragment(1);
		finishedBillFragment = restored != null ? (FinishedBillFragment) restored : new FinishedBillFragment();
		restored = findPagerFragment(2);
		canceledBillFragment = restored != null ? (CanceledBillFragment) restored : new CanceledBillFragment();

		fragments.add(unfinishedBillFragment);
		fragments.add(finishedBillFragment);
		fragments.add(canceledBillFragment);

		// FragmentPagerAdapter keeps each fragment it creates in the FragmentManager and calls
		// getItem only when no fragment with that position's tag exists.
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
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
				Fragment fragment = fragments.get(position);
			}
		});

		// 设置选项卡监听
		tab_rb_a.setOnClickListener(new TabOneOnClick());
		tab_rb_b.setOnClickListener(new TabSecondOnClick());
		tab_rb_c.setOnClickListener(new TabThirdOnClick());

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				Animation animation = new TranslateAnimation(currIndex * offset,
						position * offset, 0, 0);
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(200);
				// Checking the button from code keeps the RadioGroup's single selection in step
				// with swipes. setChecked does not fire the buttons' click listeners, so the pager
				// is not moved again.
				switch (position) {
				case 0:
					tab_rb_a.setChecked(true);
					break;
				case 1:
					tab_rb_b.setChecked(true);
					break;
				case 2:
					tab_rb_c.setChecked(true);
					break;
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	/** 设置字体大小，不能修改大小的就不设置了 */
	private void setWidgetSize() {
		float RADIO_TEXTSIZE = Constants.TITLE_TEXTSIZE;
		// The size is width times Constants.TITLE_TEXTSIZE in raw pixels, truncated to int. For
		// example, 720 px with a 0.05 factor gives 36 px.
		tab_rb_a.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * RADIO_TEXTSIZE));
		tab_rb_b.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * RADIO_TEXTSIZE));
		tab_rb_c.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * RADIO_TEXTSIZE));
	}

	/** Returns the fragment the pager adapter restored for this position, or null. */
	private Fragment findPagerFragment(int position) {
		// This is the tag format FragmentPagerAdapter uses, android:switcher:<pager id>:<item id>.
		// The item id equals the position because getItemId is not overridden.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager + ":" + position);
	}

	/** 获取窗口宽度 */
	public int getWindowWidth() {
		return ActivityUtil.getWindowWidth(this);
	}

	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Switching on the id ties the action to the back image only.
			switch (v.getId()) {
			case R.id.img_titleback:
				WaybillActivity.this.finish();
				break;
			}
		}
	}

	private class TabOneOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(0);
		}
	}

	private class TabSecondOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(1);
		}
	}

	private class TabThirdOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 根据Intent的参数，选择默认的Tab */
	private void setCurrentTab(int index) {
		// An index outside 0 to 2 leaves the current tab unchanged.
		switch (index) {
		case 0:
			mPager.setCurrentItem(0);
			break;
		case 1:
			mPager.setCurrentItem(1);
			break;
		case 2:
			mPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing index extra selects tab 0.
		int index = intent.getIntExtra("index", 0);
		setCurrentTab(index);
		SJYZLog.e("selectWaybillTab", "" + index);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with RESULT_OK and request code FORRESULT_DETAIL are handled, and data must
		// be non-null then.
		if (resultCode == RESULT_OK) {
			if (requestCode == FORRESULT_DETAIL) {
				String waybillId = data.getStringExtra("waybill");
				// The outcome travels in the Intent's flags field and is compared with the MSG_
				// constants.
				int flag = data.getFlags();
				SJYZLog.d("MyDebug", "WaybillActivity onActivityResult"
						+ "requestCode:" + requestCode + "resultCode:"
						+ resultCode + "  flag:" + flag);
				Intent intentwaybill;
				// Finishing a waybill moves to the finished tab and opens its detail screen. The
				// unfinished and finished lists then reload on their next onResume.
				if (flag == MSG_FINISH_WAYBILL_SUCCESS) {
					// 完成订单
					mPager.setCurrentItem(1);
					intentwaybill = new Intent(WaybillActivity.this,
							FinishedWaybillDetailsActivity.class);
					intentwaybill.putExtra("waybill", waybillId);
					// The chained detail screen uses request code 1, so its own result comes back
					// through this method again.
					this.startActivityForResult(intentwaybill, 1);
					// 未完成订单、已完成订单需要重新到服务器上请求数据
					unfinishedBillFragment.setNeedRequest(true);
					finishedBillFragment.setNeedRequest(true);

				} else if (flag == MSG_CANCEL_WAYBILL_SUCCESS) {
					// 取消订单
					mPager.setCurrentItem(2);
					intentwaybill = new Intent(WaybillActivity.this,
							CanceledWaybillDetailsActivity.class);
					intentwaybill.putExtra("waybill", waybillId);
					this.startActivityForResult(intentwaybill, 1);
					// 未完成订单、已取消订单需要重新到服务器上请求数据
					unfinishedBillFragment.setNeedRequest(true);
					canceledBillFragment.setNeedRequest(true);

				} else if (flag == MSG_REFRESH_LIST_ENINFO) {
					// 更新企业信息
					EnterpriseInfo tenmp_enInfo = (EnterpriseInfo) data
							.getSerializableExtra("data");
					EvaluateInfo evaInfo = (EvaluateInfo) data
							.getSerializableExtra("evaluate");
					String id = data.getStringExtra("recid");
					boolean isFromCancelWaybill = data.getBooleanExtra(
							"isFromCancelWaybill", false);

					// Enterprise changes go to all three lists, and each list replaces matching
					// rows by recid.
					if (tenmp_enInfo != null) {
						unfinishedBillFragment.updataWaybill_EnInfo(tenmp_enInfo);
						finishedBillFragment.updataWaybill_EnInfo(tenmp_enInfo);
						canceledBillFragment.updataWaybill_EnInfo(tenmp_enInfo);
					}

					if (evaInfo != null) {
						boolean isCanEva = data.getBooleanExtra(
								"canevaluate", false);
						// Evaluation updates need a non-empty recid and only touch the finished
						// list.
						if (!TextUtils.isEmpty(id)) {
							finishedBillFragment.updataWaybill_evaInfo(evaInfo,
									id, isCanEva);
						}
					}

					if (isFromCancelWaybill) {
						// 取消订单中调转，需要设置这个变量到取消中，否则不同步
						canceledBillFragment.setNeedRequest(true);
					}
				}
			}
		}
	}

}
