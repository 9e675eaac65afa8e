/*
 * Shows a read-only list of question and answer pairs passed in the Intent, with an optional
 * title. onCreate reads "title" and the serialized "data" list. If the list is missing it uses an
 * empty one, so QnaAdapter reports zero rows instead of failing. QnaAdapter draws each item's
 * question and answer into a reused row view.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.QnaItem;

import java.util.ArrayList;

/**
 * 问答说明：标题为"title"，问答列表为"data"
 */
public class QnaActivity extends Activity {

	private ArrayList<QnaItem> qnaList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna);
		SJYZApp app = (SJYZApp) getApplication();

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		// Without a "title" extra, the title set in the layout stays.
		if (title != null) {
			tv_title.setText(title);
		}

		qnaList = (ArrayList<QnaItem>) getIntent().getSerializableExtra("data");
		// A missing "data" extra gives an empty list, so getCount returns 0.
		if (qnaList == null) {
			qnaList = new ArrayList<QnaItem>();
		}
		ListView ls_qna = (ListView) findViewById(R.id.ls_qna);
		ls_qna.setAdapter(new QnaAdapter());
	}

	private class QnaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qnaList.size();
		}

		@Override
		public QnaItem getItem(int position) {
			return qnaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered; otherwise both text fields
			// are simply overwritten.
			if (convertView == null) {
				convertView = View.inflate(QnaActivity.this, R.layout.wallet_qna_listitem, null);
			}
			QnaItem item = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_question)).setText(item.getQuestion());
			((TextView) convertView.findViewById(R.id.tv_answer)).setText(item.getAnswer());
			return convertView;
		}
	}
}
