/*
 * Shows a titled list of choices passed in the intent and returns the one the user taps. The
 * caller puts a title under INTENT_TITLE and a String array under INTENT_ITEMS and starts this for
 * a result. A tap sets RESULT_OK with that item's text under INTENT_ITEM_CONTENT and finishes. The
 * back arrow finishes without setting a result.
 */
package com.cyvonia.kzwlg.driverclient.insurance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;

/**
 * 填写保单时的选项列表(货物类别、包装方式、装卸方式)。传入"title"和选项"items"，
 * 选中一项后以"itemContent"返回该项文字。
 */
public class InsuranceNormalListActivity extends Activity {
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_ITEMS = "items";
	public static final String INTENT_ITEM_CONTENT = "itemContent";

	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private RelativeLayout rl_title;
	private ImageView img_titleback;
	private TextView tv_title;
	private ListView listView;
	/**
	 * Kept as a field so the click listener can turn a position back into its text.
	 */
	private String[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_normallist);
		app = SJYZApp.getInstance();
		layoutProportion = app.getProportion();

		items = getIntent().getStringArrayExtra(INTENT_ITEMS);
		// A missing array shows an empty list instead of failing in the adapter.
		if (items == null) {
			items = new String[0];
		}
		rl_title = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the app-wide layout proportions, the same as on the
		// other insurance screens.
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra(INTENT_TITLE));
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes items directly because the ArrayAdapter is built on this
				// same array with no header rows.
				intent.putExtra(INTENT_ITEM_CONTENT, items[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
