/*
 * Shows the discover page, which AbstractActivityGroup runs as tab 1, as a list of four rows that
 * each open a separate screen. onCreate sets a layout without a title bar and sizes it from the
 * app's LayoutProportion. initView then binds each row to its own click listener, and each
 * listener starts its target activity with a plain explicit intent.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.insurance.activity.MyInsuranceListActivity;
import com.cyvonia.kzwlg.driverclient.more.NoticeActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.nearbygarden.NearbyGardenActivity;

/**
 * Discover tab page.
 */
public class DiscoverActivity extends Activity {

	private SJYZApp app;

	private LayoutProportion layoutProportion;

	private RelativeLayout titleLayout;
	private RelativeLayout rl_nearbyGarden;
	private RelativeLayout rl_insurance;
	private RelativeLayout rl_notice;
	//我的油卡
	private RelativeLayout rl_MyOilCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; once content has been added it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discover);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		initView();
	}

	private void initView() {
		RelativeLayout rl_root = (RelativeLayout)findViewById(R.id.rootLayout);
		// Reserves bottomH pixels at the bottom of the root layout, using the shared proportion
		// object.
		rl_root.setPadding(0, 0, 0, app.getProportion().bottomH);
		
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title height comes from the same proportion object, so both sizes follow the app's
		// screen scaling.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		rl_nearbyGarden = (RelativeLayout)this.findViewById(R.id.rl_nearbyGarden);
		rl_insurance = (RelativeLayout)this.findViewById(R.id.rl_insurance);
		rl_notice = (RelativeLayout)this.findViewById(R.id.rl_notice);
		rl_MyOilCard = (RelativeLayout) this.findViewById(R.id.rl_MyOilCard);

		// No listener adds extras, so each target screen gets an intent carrying only its class.
		rl_MyOilCard.setOnClickListener(new OilCardOnClick());
		rl_notice.setOnClickListener(new noticeOcl());
		rl_nearbyGarden.setOnClickListener(new nearbyGardenOcl());
		rl_insurance.setOnClickListener(new InsuranceOnClick());
	}

	private class nearbyGardenOcl implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(DiscoverActivity.this, NearbyGardenActivity.class);
			startActivity(intent);
		}
	}

	private class noticeOcl implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(DiscoverActivity.this, NoticeActivity.class);
			startActivity(intent);
		}
	}

	private class OilCardOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(DiscoverActivity.this, OilCardListActivity.class);
			DiscoverActivity.this.startActivity(intent);
			
		}
		
	}
	
	private class InsuranceOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Builds the same kind of explicit intent as the other rows, through setClass instead
			// of the constructor.
			Intent intent = new Intent();
			intent.setClass(DiscoverActivity.this, MyInsuranceListActivity.class);
			DiscoverActivity.this.startActivity(intent);
		}
	}
}
