/*
 * Hosts three partner lists in a swipeable ViewPager with a radio-button tab bar: cooperation at
 * position 0, join-me at 1 and collection at 2. onCreate binds the views, builds or reuses the
 * three fragments, wires the adapter and sizes the tab text from the screen width. Tab clicks move
 * the pager, and page changes check the matching tab, so the two stay in step. When a started
 * activity returns an updated EnterpriseInfo, it is pushed into all three fragments.
 */
package com.cyvonia.kzwlg.driverclient.partners;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 合伙人
 */

public class PartnersActivity extends FragmentActivity {
	
	/**
	 * Request code checked in onActivityResult; only results that carry it are applied to the
	 * tabs.
	 */
	public static final int FORRESULT_REFRESH_SINGLE=1001;
	
	private SJYZApp app;
	/** Tab标签Ui绑定 */
	private RadioButton tab_rb_a, tab_rb_b, tab_rb_c;
	private RelativeLayout rl_title;
	// 导航条
	private ImageView img_titleback;
	private ViewPager mPager;// 页卡内容
	/** 我的收藏 */
	private MyCollectionFragment myCollectionFragment;
	/** 加盟我的 */
	private AddMeFragment addMeFragment;
	/** 我合作的 */
	private CooperationFragment cooperationFragment;

	/**
	 * Page order is index 0 cooperation, 1 join-me, 2 collection; the adapter, the tab click
	 * handlers and findPagerFragment all index by these positions.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();// Tab页面列表
	/** 控件大小控制 */
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_partners);
		app = (SJYZApp) getApplication();
		width = this.getResources().getDisplayMetrics().widthPixels;

		// initUi must run first, because setWidgetSize uses the radio buttons it binds.
		initUi();
		setWidgetSize();
	}

	// 初始化UI
	private void initUi() {
		// 控件绑定

		rl_title = (RelativeLayout) findViewById(R.id.title);
		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		rl_title.getLayoutParams().height = app.getProportion().titleH;

		mPager.setOffscreenPageLimit(0);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());

		// After recreation the fragment manager reattaches the fragments it saved, so those
		// instances are reused; fresh ones would never be shown, and updates sent to them would
		// not reach the screen. The lookup needs mPager already bound, since its id is part of the
		// tag.
		Fragment restored = findPagerFragment(2);
		myCollectionFragment = restored instanceof MyCollectionFragment
				? (MyCollectionFragment) restored : new MyCollectionFragment();
		restored = findPagerFragment(0);
		cooperationFragment = restored instanceof CooperationFragment
				? (CooperationFragment) restored : new CooperationFragment();
		restored = findPagerFragment(1);
		addMeFragment = restored instanceof AddMeFragment
				? (AddMeFragment) restored : new AddMeFragment();
		// Tab内容初始化
		fragments.add(cooperationFragment);
		fragments.add(addMeFragment);
		fragments.add(myCollectionFragment);

		// FragmentPagerAdapter calls getItem only when no fragment with the position's tag exists
		// yet, so the list order must match the positions used with findPagerFragment.
		mPager.setAdapter(new FragmentPagerAdapter(
				this.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int i) {
				Fragment f = fragments.get(i);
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

			}
		});

		// 注册页面左右滑动事件
		tab_rb_a.setOnClickListener(new TabOneOnClick());
		tab_rb_b.setOnClickListener(new TabSecondOnClick());
		tab_rb_c.setOnClickListener(new TabThirdOnClick());
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Keeps the tab bar in step with swipes; setChecked does not fire the click listeners,
			// so this does not call setCurrentItem again.
			@Override
			public void onPageSelected(int position) {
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
				default:
					break;
				}
			}
		});
	}

	/** Fragment that the pager adapter attached at this position before the activity was recreated. */
	private Fragment findPagerFragment(int position) {
		// The tag matches the one FragmentPagerAdapter gives each page, built from the pager's
		// view id and the position; the result is null when no such fragment exists, as on first
		// launch.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mPager.getId() + ":" + position);
	}

	/**
	 * 控件大小控制
	 */
	private void setWidgetSize() {
		final float RADIO_TEXTSIZE = Constants.TITLE_TEXTSIZE;
		// Text size is the screen width times the factor, in pixels, truncated to int: a
		// 1080-pixel width with a factor of 0.04 gives 43.2, so 43 px. All three tabs get the same
		// size.
		tab_rb_a.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (width * RADIO_TEXTSIZE));
		tab_rb_b.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (width * RADIO_TEXTSIZE));
		tab_rb_c.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (width * RADIO_TEXTSIZE));
	}

	// -----------------------回退-------------------------
	private class BtnTitleBackOnClick implements View.OnClickListener {
		public void onClick(View v) {
			PartnersActivity.this.finish();
		}

	}

	// ------------------------标题栏点击跳转---------------------------------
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only successful results with the refresh request code are applied; a "data" extra that
		 // is null leaves every tab unchanged.
		 if (resultCode == RESULT_OK) {
			 switch (requestCode) {
			case FORRESULT_REFRESH_SINGLE:
				EnterpriseInfo enInfo=(EnterpriseInfo) data.getSerializableExtra("data");
				if(enInfo!=null){
					// The same enterprise may appear in any of the three lists, so each fragment
					// gets the update, and the collection tab is also flagged through
					// setNeedRequest(true).
					myCollectionFragment.updataEnterpriseInfo(enInfo);
					addMeFragment.updataEnterpriseInfo(enInfo);
					cooperationFragment.updataEnterpriseInfo(enInfo);
					myCollectionFragment.setNeedRequest(true);
					
				}
				break;

			default:
				break;
			}

		}
	}

}
