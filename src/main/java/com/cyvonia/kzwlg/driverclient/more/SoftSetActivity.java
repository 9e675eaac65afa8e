/*
 * Edits a driver's voice-broadcast and push-notification settings and saves them both locally and
 * through SettingTask. onCreate first fills the widgets from the "voiceset" SharedPreferences,
 * then asks SettingTask to load the settings, whose reply reaches the handler and overwrites the
 * push, voice and silent-period fields before updateUI redraws them. Widget listeners only change
 * fields in memory; nothing is stored until the submit button's SettingTask.set call returns
 * success, when saveSetting writes every field to the preferences and starts or stops push. The
 * handler tells replies apart by msg.what (0 is success) and msg.arg1 (2 for load, 1 for save).
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.android.pushservice.PushManager;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.tasks.SettingTask;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;
import com.cyvonia.kzwlg.push.MyPushMessageReceiver;

import java.util.ArrayList;

/**
 * 设置
 */
public class SoftSetActivity extends Activity {

	private ImageView img_titleback;
	/**
	 * Preferences file "voiceset", opened in initParam and both read and written by this screen.
	 */
	private SharedPreferences Voice;
	/**
	 * Assigned only in saveSetting, just before the values are written.
	 */
	private SharedPreferences.Editor edit;

	// 输出
	private SeekBar sk1;
	private SeekBar sk2;
	private SeekBar sk3;
	private TextView tvVoiceValue1;
	private TextView tvVoiceValue2;
	private TextView tvVoiceValue3;
	private ArrayAdapter<String> adapterName;
	/**
	 * Display labels for the TTS voice spinner; index i matches Nvalues[i], the string that is
	 * stored as "name".
	 */
	private String[] Nentries;
	private String[] Nvalues;
	private Spinner sp1;

	private String name;
	private String speed;
	private String volume;
	private String pitch;

	private RelativeLayout silentFromItem;
	private RelativeLayout silentToItem;
	private LinearLayout silentToItemLayout;
	private LinearLayout silentFromItemLayout;
	private LinearLayout silentLayout;

	private LinearLayout voiceSetLayout;
	private LinearLayout voiceLayout;
	private SlipButton slipBtn_isReceivePush;
	private SlipButton slipBtn_isVoicePush;
	private SlipButton slipBtn_isSilent;

	private boolean isAcceptpush = true;
	private boolean isSetSilentTime = false;
	private boolean isVoiceAnnouncements = true;

	/**
	 * "yes"/"no" string mirror of isVoiceAnnouncements, kept because the preferences store it as a
	 * string.
	 */
	private String isVoiceShow;
	/**
	 * "yes"/"no" string mirror of isAcceptpush; saveSetting uses it to decide between startPush
	 * and stopPush.
	 */
	private String isReceive;

	/**
	 * Silent period start as "HH:mm", the form that showTimeDialog parses and that the time
	 * listeners build.
	 */
	private String silentFrom;
	private String silentTo;

	private TextView tv_silentFrom;
	private TextView tv_silentTo;

	private LayoutProportion layoutProportion;
	private SJYZApp mApp;
	private RelativeLayout rl_title;

	private TextView tv_submit;

	private final int TYPE_SILENTFROM = 1;
	private final int TYPE_SILENTTO = 2;

	private ProgressDialog progressDialog;
	/**
	 * Receives SettingTask replies for both loading and saving; it dismisses the progress dialog
	 * first, so the dialog closes whatever the reply is.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// Exceptions from dismissing the dialog are ignored so the reply is still handled.
				progressDialog.dismiss();
			} catch (Exception e) {}
			if (msg.what == 0) {
				// 2: 读取设置返回
				if (msg.arg1 == 2) {
					Bundle bundle = msg.getData();
					isAcceptpush = bundle.getBoolean("acceptpush");
					isVoiceAnnouncements = bundle.getBoolean("usevoice");
					isSetSilentTime = bundle.getBoolean("silent");
					silentFrom = bundle.getString("silentfrom");
					// A four-character time from the load reply gets a leading zero so that
					// showTimeDialog can read the hour from its first two characters, e.g. "7:05"
					// becomes "07:05", hour "07" and minutes "05".
					if (silentFrom.length() == 4) {
						silentFrom = "0" + silentFrom;
					}
					silentTo = bundle.getString("silentto");
					if (silentTo.length() == 4) {
						silentTo = "0" + silentTo;
					}
					// Only the push, voice and silent fields change here; name, speed, volume and
					// pitch keep their local values.
					updateUI();
				} else if (msg.arg1 == 1) {
					// 1: 保存设置返回
					saveSetting();// 将设置的值保存到本地
					T.showShort(SoftSetActivity.this, "保存设置成功");
					finish();
				}
			} else {
				String obj = (String) msg.obj;
				// Both a null and an empty error text fall back to the generic failure message.
				if (TextUtils.isEmpty(obj)) {
					obj = "数据请求失败";
				}
				T.showShort(SoftSetActivity.this, obj);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInit(savedInstanceState);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();

		// The dialog has to exist before SettingTask.load starts, because the handler dismisses it
		// when the reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据...");
		try {
			// If showing the dialog throws, loading still goes on.
			progressDialog.show();
		} catch (Exception e) {}

		// Order matters: initParam fills Nvalues and name, which initView needs to pick the
		// spinner item, and initView finds the widgets that initValue then fills.
		initParam();
		initView();
		initValue();

		SettingTask settingTask = new SettingTask(this, handler, null);
		settingTask.load();
	}

	private void onCreateInit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_soft_set);
	}

	/**
	 * 初始化变量
	 */
	private void initParam() {
		Nentries = getResources().getStringArray(R.array.preference_entries_tts_role);
		Nvalues = getResources().getStringArray(R.array.preference_values_tts_role);

		// Each key has a default, so a first launch with an empty file shows mid values (50),
		// voice "xiaoyan", voice and push "yes", and "00:00" times.
		Voice = getSharedPreferences("voiceset", Activity.MODE_PRIVATE);
		name = Voice.getString("name", "xiaoyan");
		speed = Voice.getString("speed", "50");
		volume = Voice.getString("volume", "50");
		pitch = Voice.getString("pitch", "50");
		isVoiceShow = Voice.getString("isVoiceShow", "yes");
		isReceive = Voice.getString("isReceive", "yes");
		isSetSilentTime = Voice.getBoolean("silent", false);
		silentFrom = Voice.getString("silentfrom", "00:00");
		silentTo = Voice.getString("silentto", "00:00");

	}

	/**
	 * 初始化界面数字
	 */
	private void initValue() {
		// 输出值设置
		sk1.setMax(100);
		sk2.setMax(100);
		sk3.setMax(100);

		// The stored strings come from seek-bar progress in saveSetting, so they normally hold 0
		// to 100 and parse within the bar's range.
		sk1.setProgress(Integer.parseInt(volume));
		sk2.setProgress(Integer.parseInt(speed));
		sk3.setProgress(Integer.parseInt(pitch));

		tvVoiceValue1.setText(volume);
		tvVoiceValue2.setText(speed);
		tvVoiceValue3.setText(pitch);

		// Only the exact string "yes" counts as on; any other stored value turns the switch off.
		if ((isVoiceShow).equals("yes")) {
			isVoiceAnnouncements = true;
			slipBtn_isVoicePush.setStatus(isVoiceAnnouncements);
		} else {
			isVoiceAnnouncements = false;
			slipBtn_isVoicePush.setStatus(isVoiceAnnouncements);
		}

		if ((isReceive).equals("yes")) {
			isAcceptpush = true;
			slipBtn_isReceivePush.setStatus(isAcceptpush);
		} else {
			isAcceptpush = false;
			slipBtn_isReceivePush.setStatus(isAcceptpush);
		}

		slipBtn_isSilent.setStatus(isSetSilentTime);

		// An empty time is shown as "00:00", but the field itself stays empty.
		if (TextUtils.isEmpty(silentFrom)) {
			tv_silentFrom.setText("00:00");
		} else {
			tv_silentFrom.setText(silentFrom);
		}
		if (TextUtils.isEmpty(silentTo)) {
			tv_silentTo.setText("00:00");
		} else {
			tv_silentTo.setText(silentTo);
		}
	}

	private void initView() {
		// 返回按钮
		img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());

		// 顶部布局
		rl_title = (RelativeLayout) this.findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		tv_submit = (TextView) this.findViewById(R.id.tv_submit);
		// 输出
		sp1 = (Spinner) this.findViewById(R.id.voicename);

		sk1 = (SeekBar) this.findViewById(R.id.voiceseekBar1);
		sk2 = (SeekBar) this.findViewById(R.id.VoiceseekBar2);
		sk3 = (SeekBar) this.findViewById(R.id.VoiceseekBar3);

		slipBtn_isReceivePush = (SlipButton) this.findViewById(R.id.slipBtn_isReceivePush);
		slipBtn_isSilent = (SlipButton) this.findViewById(R.id.slipBtn_isSilent);
		slipBtn_isVoicePush = (SlipButton) this.findViewById(R.id.slipBtn_isVoicePush);
		slipBtn_isReceivePush.setOnChangedListener(new OnSlipReceivePushChangedListener());
		slipBtn_isSilent.setOnChangedListener(new OnSlipSilentChangedListener());
		slipBtn_isVoicePush.setOnChangedListener(new OnSlipVoicePushChangedListener());

		tvVoiceValue1 = (TextView) this.findViewById(R.id.voiceBar1);
		tvVoiceValue2 = (TextView) this.findViewById(R.id.voiceBar2);
		tvVoiceValue3 = (TextView) this.findViewById(R.id.voiceBar3);

		voiceLayout = (LinearLayout) this.findViewById(R.id.voiceLayout);
		voiceSetLayout = (LinearLayout) this.findViewById(R.id.voiceSetLayout);
		silentLayout = (LinearLayout) this.findViewById(R.id.silentLayout);

		silentFromItem = (RelativeLayout) this.findViewById(R.id.silentFromItem);
		silentToItem = (RelativeLayout) this.findViewById(R.id.silentToItem);

		silentToItemLayout = (LinearLayout) this.findViewById(R.id.silentToItemLayout);
		silentFromItemLayout = (LinearLayout) this.findViewById(R.id.silentFromItemLayout);

		tv_silentFrom = (TextView) this.findViewById(R.id.tv_silentFrom);
		tv_silentTo = (TextView) this.findViewById(R.id.tv_silentTo);

		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(SoftSetActivity.this);
				}
				progressDialog.setMessage("正在保存数据...");
				try {
					progressDialog.show();
				} catch (Exception e) {}
				SettingTask settingTask = new SettingTask(SoftSetActivity.this, handler, null);
				// Only the push, silent and voice flags and the two times go to SettingTask; name,
				// speed, volume and pitch are stored only locally, by saveSetting.
				settingTask.set(isAcceptpush, isSetSilentTime, isVoiceAnnouncements, silentFrom, silentTo);
			}
		});

		silentFromItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTimeDialog(TYPE_SILENTFROM);
			}
		});
		silentToItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTimeDialog(TYPE_SILENTTO);
			}
		});

		// 初始化讯飞语言 下拉框
		ArrayList<String> dataList1 = new ArrayList<String>();
		for (int i = 0; i < Nentries.length; i++) {
			dataList1.add(Nentries[i]);
		}
		System.out.println(dataList1.toString());
		// Labels are added in the same order as Nentries, so spinner position i maps to
		// Nvalues[i].
		adapterName = new ArrayAdapter<String>(this, R.layout.spinner_item, dataList1);
		adapterName.setDropDownViewResource(R.layout.spinner_dropdown); // 下拉框布局
		sp1.setAdapter(adapterName);
		// 查找是否有枚举匹配
		for (int i = 0; i < Nvalues.length; i++) {
			if (Nvalues[i].equals(name)) {
				sp1.setSelection(i);
			}
		}

		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Assumes Nentries and Nvalues have the same length and order.
				name = Nvalues[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		sk1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The field changes only when the drag ends, while onProgressChanged updates the
				// label on every step; e.g. dragging to 72 sets volume to "72".
				volume = "" + seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvVoiceValue1.setText("" + progress);
			}
		});
		sk2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				speed = "" + seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvVoiceValue2.setText("" + progress);
			}
		});
		sk3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				pitch = "" + seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvVoiceValue3.setText("" + progress);
			}
		});
	}

	/**
	 * Opens a 24-hour time picker preset from the current "HH:mm" value; substring(3) reads the
	 * minutes after the colon.
	 */
	private void showTimeDialog(int type) {
		int hourOfDay;
		int minute;
		switch (type) {
			case TYPE_SILENTFROM:
				hourOfDay = 0;
				minute = 0;
				try {
					hourOfDay = Integer.parseInt(silentFrom.substring(0, 2));
					minute = Integer.parseInt(silentFrom.substring(3));
				} catch (Exception e) {
					hourOfDay = 0;
				}
				TimePickerDialog d1 = new TimePickerDialog(this, onStartTimeSetListener, hourOfDay, minute, true);
				d1.show();
				break;
			case TYPE_SILENTTO:
				hourOfDay = 0;
				minute = 0;
				try {
					hourOfDay = Integer.parseInt(silentTo.substring(0, 2));
					minute = Integer.parseInt(silentTo.substring(3));
				} catch (Exception e) {
					hourOfDay = 0;
				}
				TimePickerDialog d2 = new TimePickerDialog(this, onEndTimeSetListener, hourOfDay, minute, true);
				d2.show();
				break;
		}
	}

	private android.app.TimePickerDialog.OnTimeSetListener onStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads each part to two digits, e.g. 7 and 5 give "07:05", so the handler and
			// showTimeDialog can read the value back.
			silentFrom = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
			tv_silentFrom.setText(silentFrom);
			// Choosing a time sets the silent flag that gets submitted, but this listener does not
			// change slipBtn_isSilent.
			isSetSilentTime = true;
		}
	};

	private android.app.TimePickerDialog.OnTimeSetListener onEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			silentTo = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
			tv_silentTo.setText(silentTo);
			isSetSilentTime = true;
		}
	};

	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			finish();
		}
	}

	/**
	 * 控制按钮事件
	 */
	private class OnSlipVoicePushChangedListener implements SlipButton.OnChangedListener {

		@Override
		public void OnChanged(boolean isChecked) {
			// Also shows or hides the voice detail block (voice, volume, speed and pitch).
			isVoiceAnnouncements = isChecked;
			if (isChecked) {
				isVoiceShow = "yes";
				voiceSetLayout.setVisibility(View.VISIBLE);
			} else {
				isVoiceShow = "no";
				voiceSetLayout.setVisibility(View.GONE);
			}
		}
	}

	private class OnSlipSilentChangedListener implements SlipButton.OnChangedListener {

		@Override
		public void OnChanged(boolean isChecked) {
			// Shows or hides both time rows; the times themselves are kept and still submitted.
			isSetSilentTime = isChecked;
			if (isChecked) {
				silentToItemLayout.setVisibility(View.VISIBLE);
				silentFromItemLayout.setVisibility(View.VISIBLE);
			} else {
				silentToItemLayout.setVisibility(View.GONE);
				silentFromItemLayout.setVisibility(View.GONE);
			}
		}
	}

	private class OnSlipReceivePushChangedListener implements SlipButton.OnChangedListener {

		@Override
		public void OnChanged(boolean isChecked) {
			// Turning push off hides both the voice and silent sections, though their flags keep
			// their values.
			isAcceptpush = isChecked;
			if (isChecked) {
				isReceive = "yes";
				voiceLayout.setVisibility(View.VISIBLE);
				silentLayout.setVisibility(View.VISIBLE);
			} else {
				isReceive = "no";
				voiceLayout.setVisibility(View.GONE);
				silentLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 开始推送
	 */
	private void startPush() {
		// 0: 以 api_key 方式登录推送服务
		PushManager.startWork(getApplicationContext(), 0,
				MyPushMessageReceiver.getMetaValue(this, "api_key"));
	}

	/**
	 * 停止推送
	 */
	private void stopPush() {
		// Called from saveSetting when the saved push choice is "no".
		PushManager.stopWork(this);
	}

	/**
	 * 更新界面
	 */
	private void updateUI() {
		// Mirrors what the three switch listeners do, so that values from the load reply update
		// the switches, the "yes"/"no" strings and section visibility together.
		slipBtn_isReceivePush.setStatus(isAcceptpush);
		slipBtn_isVoicePush.setStatus(isVoiceAnnouncements);
		slipBtn_isSilent.setStatus(isSetSilentTime);

		if (TextUtils.isEmpty(silentFrom)) {
			tv_silentFrom.setText("00:00");
		} else {
			tv_silentFrom.setText(silentFrom);
		}
		if (TextUtils.isEmpty(silentTo)) {
			tv_silentTo.setText("00:00");
		} else {
			tv_silentTo.setText(silentTo);
		}

		if (isAcceptpush) {
			isReceive = "yes";
			voiceLayout.setVisibility(View.VISIBLE);
			silentLayout.setVisibility(View.VISIBLE);
		} else {
			isReceive = "no";
			voiceLayout.setVisibility(View.GONE);
			silentLayout.setVisibility(View.GONE);
		}

		if (isVoiceAnnouncements) {
			isVoiceShow = "yes";
			voiceSetLayout.setVisibility(View.VISIBLE);
		} else {
			isVoiceShow = "no";
			voiceSetLayout.setVisibility(View.GONE);
		}

		if (isSetSilentTime) {
			silentToItemLayout.setVisibility(View.VISIBLE);
			silentFromItemLayout.setVisibility(View.VISIBLE);
		} else {
			silentToItemLayout.setVisibility(View.GONE);
			silentFromItemLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 将设置保存到本地
	 */
	private void saveSetting() {
		// 获取editor
		edit = Voice.edit();

		edit.putString("isVoiceShow", isVoiceShow);
		edit.putString("isReceive", isReceive);
		edit.putString("name", name);
		edit.putString("speed", speed);
		edit.putString("volume", volume);
		edit.putString("pitch", pitch);
		edit.putBoolean("silent", isSetSilentTime);
		// Empty times are not written, so an earlier stored time is kept in that case.
		if (!TextUtils.isEmpty(silentFrom)) {
			edit.putString("silentfrom", silentFrom);
		}
		if (!TextUtils.isEmpty(silentTo)) {
			edit.putString("silentto", silentTo);
		}
		// 写回数据
		edit.commit();
		// isReceive is set only to "yes" or "no" by the listener and updateUI; any other stored
		// string would neither start nor stop push.
		if ("yes".equals(isReceive)) {
			startPush();
		} else if ("no".equals(isReceive)) {
			stopPush();
		}
	}
}
