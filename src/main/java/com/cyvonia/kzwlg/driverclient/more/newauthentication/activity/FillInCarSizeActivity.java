/*
 * Lets the user enter a vehicle's length, width and height as whole numbers and hands them back to
 * the launching screen. onCreate reads the "sizelength", "sizewidth" and "sizeheight" extras into
 * fields, and initView shows any positive ones in the input boxes. SubmitListener parses and
 * range-checks the three boxes, then returns the same three keys with RESULT_OK. The back icon
 * finishes without setting a result, so the caller sees a cancel.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

public class FillInCarSizeActivity extends Activity {
	//top view
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	
	private EditText edt_length,edt_width,edt_height;
	private Button btn_submit;
	
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	
	/**
	 * These fields are shared by onCreate, initView and SubmitListener, and each submit overwrites
	 * them even when validation then fails.
	 */
	private int length = 0;//车长
	private int width = 0;//车宽
	private int height = 0;//车高
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillinlwh);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		// A missing extra defaults to 0, which initView treats as "not set".
		length = getIntent().getIntExtra("sizelength", 0);
		width = getIntent().getIntExtra("sizewidth", 0);
		height = getIntent().getIntExtra("sizeheight", 0);
		initView();
	}
	
	private void initView(){
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		// This depends on layoutProportion, which onCreate assigns before calling initView.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView)findViewById(R.id.img_titleback);
        img_titleback.setOnClickListener(new OnClickListener(){
            public void onClick(View paramView){
            	finish();
            }
        });
        edt_length = (EditText)findViewById(R.id.edt_length);
        edt_width = (EditText)findViewById(R.id.edt_width);
        edt_height = (EditText)findViewById(R.id.edt_height);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new SubmitListener());
        
        // Only positive values are shown, so a missing or zero size leaves the box empty.
        if(length > 0){
        	edt_length.setText(length+"");
        }
        if(width > 0){
        	edt_width.setText(width+"");
        }
        if(height > 0){
        	edt_height.setText(height+"");
        }
	}
	
	private class SubmitListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Helper.hideKeyboard(FillInCarSizeActivity.this,edt_length);
			Helper.hideKeyboard(FillInCarSizeActivity.this,edt_height);
			Helper.hideKeyboard(FillInCarSizeActivity.this,edt_width);
			
			String lstr = edt_length.getText().toString();
			String wstr = edt_width.getText().toString();
			String hstr = edt_height.getText().toString();
			
			try {
				// trim lets input like " 12 " parse. Empty text, non-digits or a number beyond int
				// range throws, which resets the value to 0 and clears the box.
				length = Integer.parseInt(lstr.trim());
			}catch (NumberFormatException e){
				length = 0;
				edt_length.setText("");
			}
			
			try {
				width = Integer.parseInt(wstr.trim());
			}catch (NumberFormatException e){
				width = 0;
				edt_width.setText("");
			}
			
			try {
				height = Integer.parseInt(hstr.trim());
			}catch (NumberFormatException e){
				height = 0;
				edt_height.setText("");
			}
			// Checks run in the order length, width, height, and the first failure shows a toast
			// and returns without a result. Input "-5" parses to -5 and fails this check. Length
			// may be up to 100000 but width and height only up to 10000, so 120000 is rejected as
			// a length while 9000 passes as a width.
			if(length <= 0){
	        	T.showShort(FillInCarSizeActivity.this, "请填写车长");
	        	return;
	        }
			if(length > 100000){
	        	T.showShort(FillInCarSizeActivity.this, "请填写真实的车长");
	        	return;
	        }
			if(width <= 0){
	        	T.showShort(FillInCarSizeActivity.this, "请填写车宽");
	        	return;
	        }
			if(width > 10000){
	        	T.showShort(FillInCarSizeActivity.this, "请填写真实的车宽");
	        	return;
	        }
			if(height <= 0){
	        	T.showShort(FillInCarSizeActivity.this, "请填写车高");
	        	return;
	        }
			if(height > 10000){
	        	T.showShort(FillInCarSizeActivity.this, "请填写真实的车高");
	        	return;
	        }
			
			Intent intent = new Intent();
			// These keys match the ones read in onCreate, so the caller can pass the returned
			// sizes back in later.
			intent.putExtra("sizelength", length);
			intent.putExtra("sizewidth", width);
			intent.putExtra("sizeheight", height);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
