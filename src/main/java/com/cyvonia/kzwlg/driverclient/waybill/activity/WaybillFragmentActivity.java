/*
 * Hosts three waybill list fragments in a ViewPager, in the order transporting, complete, cancel.
 * Radio-button tabs stay matched to the pages both ways: a tab click selects its page, and a page
 * change checks its tab. onActivityResult routes results by request code; for 1006 it passes the
 * returned "intent_action" code to updateByResult. Each branch does one of three things: removes a
 * waybill from the transporting list, updates an entry in one fragment, or sets a fragment class's
 * static isNeedRefreshList flag.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.waybill.fragment.CancelWaybillFragment;
import com.cyvonia.kzwlg.driverclient.waybill.fragment.CompleteWaybillFragment;
import com.cyvonia.kzwlg.driverclient.waybill.fragment.TransportingWaybillFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 运单服务列表
 * 
 */
public class WaybillFragmentActivity extends FragmentActivity {

	private LayoutProportion layoutProportion;

	// 表头布局
	private RadioButton tab_rb_cancel;
	private RadioButton tab_rb_transporting;
	private RadioButton tab_rb_complete;

	private ViewPager mPager;
	/**
	 * Pages by position. getItem, onPageSelected and TabsOnClick all rely on index 0 being
	 * transporting, 1 complete and 2 cancel.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TransportingWaybillFragment transportingWaybillFragment;
	private CompleteWaybillFragment completeWaybillFragment;
	private CancelWaybillFragment cancelWaybillFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_fragment);

		SJYZApp app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		initUI();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. waybillId falls back to "" so that later calls
		// receive a non-null id.
		if (resultCode == RESULT_OK) {
			String waybillId = data.getStringExtra("waybill_id");
			if(waybillId == null) {
				waybillId = "";
			}
			switch (requestCode) {
			// Codes 1009 and 1010 only set a refresh flag, on the transporting and complete lists
			// respectively.
			case 1009:
				TransportingWaybillFragment.isNeedRefreshList = true;
				break;
			case 1010:
				CompleteWaybillFragment.isNeedRefreshList = true;
				break;
			// Removes the waybill from the transporting list and flags the complete list. 1001
			// below does the same but flags the cancel list.
			case 1002:
				// 已接单运单移除
				transportingWaybillFragment.removeById(waybillId);
				CompleteWaybillFragment.isNeedRefreshList = true;
				break;
			case 1001:
				// 已接单运单移除
				transportingWaybillFragment.removeById(waybillId);
				CancelWaybillFragment.isNeedRefreshList = true;
				break;
			// Only a non-null "waybill" extra updates the complete list in place.
			case 1005:
				WaybillInfo wInfo = (WaybillInfo) data.getSerializableExtra("waybill");
				if (wInfo != null) {
					completeWaybillFragment.updataWaybill(wInfo);
				}
				break;
			case 1006:
				// Defaults to -1 when the extra is missing. No case in updateByResult matches -1,
				// so nothing changes.
				int actionResult = data.getIntExtra("intent_action", -1);
				updateByResult(actionResult, waybillId, data);
				break;
			}
		}
	}
	
	/**
	 * Applies the same actions as the request-code switch, keyed by the action code the started
	 * screen returned, plus 1007 for complaints.
	 */
	private void updateByResult(int actionResult, String waybillId, Intent data) {
		switch (actionResult) {
		case 1002:
			// 已接单运单移除
			transportingWaybillFragment.removeById(waybillId);
			CompleteWaybillFragment.isNeedRefreshList = true;
			break;
		case 1001:
			// 已接单运单移除
			transportingWaybillFragment.removeById(waybillId);
			CancelWaybillFragment.isNeedRefreshList = true;
			break;
		case 1007:
			// 已投诉运单
			ComplainBean data1 = (ComplainBean) data.getSerializableExtra("data");
			// The complaint is applied to both the cancel and transporting lists, and only when an
			// id came back; an empty id skips both updates.
			if(!TextUtils.isEmpty(waybillId)) {
				cancelWaybillFragment.updataComplaint(waybillId, data1);
				transportingWaybillFragment.updateComplaint(waybillId, data1);
			}
			break;
		case 1005:
			WaybillInfo wInfo = (WaybillInfo) data.getSerializableExtra("waybill");
			if (wInfo != null) {
				completeWaybillFragment.updataWaybill(wInfo);
			}
			break;
		case 1009:
			TransportingWaybillFragment.isNeedRefreshList = true;
			break;
		case 1010:
			CompleteWaybillFragment.isNeedRefreshList = true;
			break;
		}
	}
	
	private void initUI() {
		// 标题栏
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		tab_rb_cancel = (RadioButton) findViewById(R.id.tab_rb_cancel);
		tab_rb_transporting = (RadioButton) findViewById(R.id.tab_rb_transporting);
		tab_rb_complete = (RadioButton) findViewById(R.id.tab_rb_complete);
		// mPager has to be assigned before findPagerFragment runs, because the tag it looks up
		// includes the pager's id.
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setOffscreenPageLimit(0);
		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());

		// Taken from the fragment manager when restored, else created here, and kept in fields so
		// onActivityResult can call these instances directly. getItem hands out the same objects.
		transportingWaybillFragment = (TransportingWaybillFragment) findPagerFragment(0);
		if (transportingWaybillFragment == null) {
			transportingWaybillFragment = new TransportingWaybillFragment();
		}
		completeWaybillFragment = (CompleteWaybillFragment) findPagerFragment(1);
		if (completeWaybillFragment == null) {
			completeWaybillFragment = new CompleteWaybillFragment();
		}
		cancelWaybillFragment = (CancelWaybillFragment) findPagerFragment(2);
		if (cancelWaybillFragment == null) {
			cancelWaybillFragment = new CancelWaybillFragment();
		}

		fragments.add(transportingWaybillFragment);
		fragments.add(completeWaybillFragment);
		fragments.add(cancelWaybillFragment);
		tab_rb_cancel.setOnClickListener(new TabsOnClick());
		tab_rb_transporting.setOnClickListener(new TabsOnClick());
		tab_rb_complete.setOnClickListener(new TabsOnClick());
		// FragmentPagerAdapter keeps its fragments in the fragment manager under position tags,
		// which findPagerFragment reads back after a restore.
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}
			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
			
		});
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checks the tab for the page reached by swiping or by setCurrentItem, so the tab
				// and the page stay matched.
				switch (position) {
				case 0:
					tab_rb_transporting.setChecked(true);
					break;
				case 1:
					tab_rb_complete.setChecked(true);
					break;
				case 2:
					tab_rb_cancel.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}			
		});
	}

	private Fragment findPagerFragment(int position) {
		// Builds the tag that FragmentPagerAdapter gives its fragments: "android:switcher:", then
		// the pager id, a colon and the position. It returns null on a first start, and initUI
		// then creates new instances.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mPager.getId() + ":" + position);
	}

	// 标题栏返回键事件
	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class TabsOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Maps each tab id to its page index in fragments. Any other id does nothing.
			switch (v.getId()) {
			case R.id.tab_rb_transporting:
				mPager.setCurrentItem(0);
				break;
			case R.id.tab_rb_complete:
				mPager.setCurrentItem(1);
				break;
			case R.id.tab_rb_cancel:
				mPager.setCurrentItem(2);
				break;
			}
		}
	}
	
}
