/*
 * Shows a fixed company-introduction screen. onCreate sizes the title bar from the app's
 * LayoutProportion and wires the back icon to finish. It then fills the text view with built-in
 * HTML paragraphs converted to plain text and scales that view's text size to the window width.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.ActivityUtil;
import com.cyvonia.kzwlg.driverclient.util.Constants;

/**
 * 设置界面 --> 公司介绍
 * 
 */
public class ShowDetailActivity extends Activity {

	private LayoutProportion layoutProportion;
	private SJYZApp mApp;
	private ImageView img_titleback;
	private RelativeLayout rl_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail_activity);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();

		ImageView view = (ImageView) findViewById(R.id.ivLogo);
		TextView ivInfo = (TextView) findViewById(R.id.tvInfo);

		rl_title = (RelativeLayout) this.findViewById(R.id.title);
		// The title height comes from the proportion object held by the application, so it matches
		// other screens that use titleH.
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		StringBuffer Info = new StringBuffer();
		Info.append("<p>　　示例云科技有限公司（以下简称\"示例云科\"）是示例软件股份有限公司为适应云计算产业全面开发而成立的全资子公司。</p>");
		Info.append("<p>　　公司依托公司在管理软件研发推广等方面的巨大优势，专注于智能终端、物联网、云计算科技产品与服务，致力于做国内最大的物流信息化服务提供商。</p>");
		Info.append("<p>　　目前主要产品项目有：中小企业云、位置云服务、智慧\"物流港\",致力于成为海南最大的云计算和物联网应用商。</p>");

		// Html.fromHtml followed by toString keeps only the text, with the paragraph tags turned
		// into line breaks and any styling dropped.
		ivInfo.setText(Html.fromHtml(Info.toString()).toString());

		// The size passed is TITLE_TEXTSIZE multiplied by the window width, so the text grows on
		// wider screens.
		Constants.setSize(new TextView[] { ivInfo },
				Constants.TITLE_TEXTSIZE * ActivityUtil.getWindowWidth(this));

	}
}
