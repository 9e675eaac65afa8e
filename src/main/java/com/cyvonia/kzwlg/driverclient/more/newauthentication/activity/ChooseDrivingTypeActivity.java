/*
 * Lets the user tick one or more driving type codes (A1, A2, A3, B1, B2) and returns them to the
 * caller as a single space-separated string. The incoming "drivingtype" extra pre-ticks rows, each
 * row click toggles its check image, and submit rebuilds the string from the ticked images. The
 * visibility of the five check images is the only selection state: nothing else records which
 * codes are chosen.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.T;

public class ChooseDrivingTypeActivity extends Activity{
	
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	
	private RelativeLayout 
	titleLayout,
	A1Layout,
	A2Layout, 
	A3Layout, 
	B1Layout, 
	B2Layout;
	private ImageView 
	img_titleback,
	img_A1, 
	img_A2, 
	img_A3, 
	img_B1, 
	img_B2;
	
	private TextView tv_submit;
	
	private String drivlingType=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_drcartype);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		// May be null or empty when the caller has no earlier choice; the empty check below then
		// leaves every check image in its layout default.
		drivlingType = getIntent().getStringExtra("drivingtype");
		initView();
		
	}
	
	private void initView(){
		
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title bar height comes from the app-wide proportion object rather than from the
		// layout file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		A1Layout = (RelativeLayout) findViewById(R.id.a1Layout);
		A2Layout = (RelativeLayout) findViewById(R.id.a2Layout);
		A3Layout = (RelativeLayout) findViewById(R.id.a3Layout);
		B1Layout = (RelativeLayout) findViewById(R.id.b1Layout);
		B2Layout = (RelativeLayout) findViewById(R.id.b2Layout);
		
		img_A1 = (ImageView) findViewById(R.id.img_a1);
		img_A2 = (ImageView) findViewById(R.id.img_a2);
		img_A3 = (ImageView) findViewById(R.id.img_a3);
		img_B1 = (ImageView) findViewById(R.id.img_b1);
		img_B2 = (ImageView) findViewById(R.id.img_b2);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		tv_submit.setOnClickListener(new SubmitListener());
		A1Layout.setOnClickListener(new ChooseTypeListener());
		A2Layout.setOnClickListener(new ChooseTypeListener());
		A3Layout.setOnClickListener(new ChooseTypeListener());
		B1Layout.setOnClickListener(new ChooseTypeListener());
		B2Layout.setOnClickListener(new ChooseTypeListener());
		
		// Uses substring matching, so an extra of "A1 B2" ticks A1 and B2, and the order or
		// separators in the extra do not matter.
		if(!TextUtils.isEmpty(drivlingType)){
			if(drivlingType.contains(CarType.A1)){
				img_A1.setVisibility(View.VISIBLE);
			}
			if(drivlingType.contains(CarType.A2)){
				img_A2.setVisibility(View.VISIBLE);
			}
			if(drivlingType.contains(CarType.A3)){
				img_A3.setVisibility(View.VISIBLE);
			}
			if(drivlingType.contains(CarType.B1)){
				img_B1.setVisibility(View.VISIBLE);
			}
			if(drivlingType.contains(CarType.B2)){
				img_B2.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * One shared handler for all five rows; it dispatches on the clicked view's id, so a new row
	 * needs both a case here and a click registration in initView.
	 */
	private class ChooseTypeListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.a1Layout:
				// isShown is true only when the image and all of its ancestors are visible, so the
				// toggle reads the on-screen state.
				if(img_A1.isShown()){
					img_A1.setVisibility(View.GONE);
				}else{
					img_A1.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.a2Layout:
				if(img_A2.isShown()){
					img_A2.setVisibility(View.GONE);
				}else{
					img_A2.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.a3Layout:
				if(img_A3.isShown()){
					img_A3.setVisibility(View.GONE);
				}else{
					img_A3.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.b1Layout:
				if(img_B1.isShown()){
					img_B1.setVisibility(View.GONE);
				}else{
					img_B1.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.b2Layout:
				if(img_B2.isShown()){
					img_B2.setVisibility(View.GONE);
				}else{
					img_B2.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
	
	private class SubmitListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Reset first so the result reflects only the current ticks, not the value passed in
			// at start.
			drivlingType = "";
			if(img_A1.isShown()){
				drivlingType = CarType.A1;
			}
			if(img_A2.isShown()){
				// The empty check keeps the separator out of the front: ticking B2 then A1 still
				// yields "A1 B2", because codes are always appended in the fixed order A1, A2, A3,
				// B1, B2.
				if(TextUtils.isEmpty(drivlingType)){
					drivlingType = CarType.A2;
				}else{
					drivlingType = new StringBuilder().append(drivlingType).append(" ").append(CarType.A2).toString();
				}
			}
			if(img_A3.isShown()){
				if(TextUtils.isEmpty(drivlingType)){
					drivlingType = CarType.A3;
				}else{
					drivlingType = new StringBuilder().append(drivlingType).append(" ").append(CarType.A3).toString();
				}
			}
			if(img_B1.isShown()){
				if(TextUtils.isEmpty(drivlingType)){
					drivlingType = CarType.B1;
				}else{
					drivlingType = new StringBuilder().append(drivlingType).append(" ").append(CarType.B1).toString();
				}
			}
			if(img_B2.isShown()){
				if(TextUtils.isEmpty(drivlingType)){
					drivlingType = CarType.B2;
				}else{
					drivlingType = new StringBuilder().append(drivlingType).append(" ").append(CarType.B2).toString();
				}
			}
			// With nothing ticked the screen stays open and shows a prompt instead of returning an
			// empty result.
			if(TextUtils.isEmpty(drivlingType)){
				T.showShort(ChooseDrivingTypeActivity.this, "请选择准驾车型");
			}else{
				Intent intent = new Intent();
				intent.putExtra("drivingtype", drivlingType);
				// The result must be set before finish so the caller receives RESULT_OK with the
				// "drivingtype" extra.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * These codes are both matched against the incoming extra and written into the result, so
	 * changing one changes parsing and output together.
	 */
	public interface CarType{
		String A1 = "A1";
		String A2 = "A2";
		String A3 = "A3";
		String B1 = "B1";
		String B2 = "B2";
	}
}
