/*
 * Shows a page without a title bar that loads a fixed web page of common questions into a
 * ProgressWebView. The title bar's height comes from the app's layout proportions, and the back
 * image closes the activity.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.view.ProgressWebView;

public class FAQActivity extends Activity{
	private ProgressWebView webView;
	private ImageView img_titleback;
	private RelativeLayout titleLayout;
	private TextView tv_title;
	private SJYZApp app;
	private LayoutProportion layoutProportion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_register_law);		

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		webView = (ProgressWebView) findViewById(R.id.webView);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title bar height is set from the shared proportion object, not from the layout file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView.loadUrl("http://www.driver-service.example/m/questions.html");
		tv_title.setText("常见问题");
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FAQActivity.this.finish();
			}
		});
	}
}
