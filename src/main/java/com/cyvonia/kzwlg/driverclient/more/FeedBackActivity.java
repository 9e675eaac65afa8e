/*
 * Lets the user type feedback and submit it. Clicking submit trims the text and rejects empty
 * input. Otherwise it starts a new SubmitInfoAsyncTask, which posts the device identity and the
 * content as JSON. When the reply arrives, the progress dialog is hidden and the reply's
 * description is shown. The activity closes only when Helper.check accepts the reply.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends Activity {
	
	private SJYZApp app;
	/**
	 * 提交
	 */
	private TextView tv_submit;
	/**
	 * 返回
	 */
	private ImageView img_titleback;
	
	private EditText editTextContent;

	private LayoutProportion layoutProportion;
	private RelativeLayout rl_title;

	/**
	 * 初始化页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_feedback);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		initUI();
	}

	/**
	 * 查找控件
	 */
	private void initUI() {
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new SubmitClickListener());
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		editTextContent = (EditText) findViewById(R.id.editTextContent);
		editTextContent.setHint(getResources().getString(R.string.feedbackinfo));
		rl_title = (RelativeLayout) findViewById(R.id.title);
		// The title height comes from the application's LayoutProportion, matching other screens
		// that use it.
		rl_title.getLayoutParams().height = layoutProportion.titleH;
	}

	/**
	 * 点击事件
	 */
	private class SubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// The text is trimmed first, so input made only of whitespace counts as empty and
			// nothing is sent.
			String content = editTextContent.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				// A new task is created for each click, since doRequest calls execute on that
				// instance.
				new SubmitInfoAsyncTask(FeedBackActivity.this, null, null)
						.doRequest(content);
			} else {
				T.showShort(FeedBackActivity.this, "请先填写内容后再提交");
			}
		}
	}

	/**
	 * 
	 * @description 发起请求
	 * 
	 */
	private class SubmitInfoAsyncTask extends BaseAsyncTask {

		/**
		 * Null until onPreExecute, which stores whatever Helper.showProgress returns, so
		 * onPostExecute hides that same dialog.
		 */
		private ProgressDialog pd;

		/**
		 * These are separate from the activity's own fields and are taken from the context passed
		 * in.
		 */
		private SJYZApp app;
		private RequestURL requestURL;

		private SubmitInfoAsyncTask(final Context context,
				final Handler handler,
				final HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
			super(context, handler, asyncTaskMap);
			app = (SJYZApp) context.getApplicationContext();
			requestURL = new RequestURL(context);
		}

		@Override
		protected void onPreExecute() {
			// Runs when execute is called at the end of doRequest, so the dialog is up before the
			// request starts.
			pd = Helper.showProgress(FeedBackActivity.this, pd, 2);
		}

		public void doRequest(String content) {
			// The body is {"identity": device id, "reqdata": {"content": text}}.
			JSONObject submit = new JSONObject();
			StringEntity se = null;

			try {
				submit.put("identity", app.getDeviceId_2());

				JSONObject rewData = new JSONObject();
				rewData.put("content", content);

				submit.put("reqdata", rewData);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// If encoding fails, se stays null and that null entity is what gets set on the
				// request.
				se = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String url = requestURL.req("/servlets/dr/sys/feedback");

			HttpPost request = new HttpPost(url);
			request.setEntity(se);
			execute(new HttpJson(request));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(pd, FeedBackActivity.this);
			// The server's description is shown in both branches. On failure the activity stays
			// open, so the typed text remains for another try.
			String description = result.optString("description");
			if (Helper.check(result)) {
				T.showShort(FeedBackActivity.this, description);
				FeedBackActivity.this.finish();
			} else {
				T.showShort(FeedBackActivity.this, description);
			}
		}
	}
}
