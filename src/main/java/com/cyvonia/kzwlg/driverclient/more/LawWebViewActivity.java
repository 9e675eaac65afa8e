/*
 * Shows one bundled terms page, chosen by the integer intent extra intent_mode, in a
 * ProgressWebView with a matching title. onCreate sizes the title bar from the app's layout
 * proportions and wires the back icon to finish. It then maps the mode to a file name and title
 * and loads the page from the app's assets. An unknown mode shows a short toast and leaves both
 * the page and the title untouched.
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
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.ProgressWebView;

/**
 * 条款、协议页面。"intent_mode"选择显示的页面：1服务协议，2银行卡绑定协议，4货物运输协议，
 * 5运输须知，6人身伤亡须知，7保险条款，8免责条款，9理赔须知。页面随应用放在assets/law下。
 */
public class LawWebViewActivity extends Activity {
	/**
	 * Base URL for pages shipped under assets/law; file names chosen in the switch are appended
	 * directly to it.
	 */
	private static final String LAW_PAGE_DIR = "file:///android_asset/law/";

	private ProgressWebView webView;
	private ImageView img_titleback;
	private RelativeLayout titleLayout;
	private TextView tv_title;
	private SJYZApp app;
	private LayoutProportion layoutProportion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_register_law);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		webView = (ProgressWebView) findViewById(R.id.webView);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title bar height is taken from the app-wide proportion so it matches other screens.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LawWebViewActivity.this.finish();
			}
		});

		String page = null;
		String title = null;
		// A missing extra reads as 0, and mode 3 has no case; both fall through to default and
		// leave page null.
		switch (getIntent().getIntExtra("intent_mode", 0)) {
		case 1:
			page = "service.html";
			title = "服务协议";
			break;
		case 2:
			page = "bankcard.html";
			title = "银行卡绑定协议";
			break;
		case 4:
			page = "transport_agreement.html";
			title = "货物运输协议";
			break;
		case 5:
			page = "transport_info.html";
			title = "运输须知";
			break;
		case 6:
			page = "casualty_info.html";
			title = "人身伤亡须知";
			break;
		case 7:
			page = "insurance_clauses.html";
			title = "保险条款";
			break;
		case 8:
			page = "uninsure_info.html";
			title = "免责条款";
			break;
		case 9:
			page = "claims_info.html";
			title = "理赔须知";
			break;
		default:
			break;
		}
		// 没有对应页面时提示，页面留空
		if (page != null) {
			tv_title.setText(title);
			webView.loadUrl(LAW_PAGE_DIR + page);
		} else {
			T.showShort(this, "网页地址错误，无法加载页面");
		}
	}
}
