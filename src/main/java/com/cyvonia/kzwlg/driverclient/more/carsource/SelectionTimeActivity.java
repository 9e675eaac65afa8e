/*
 * Shows a one-week list of departure days for publishing a car source and returns the chosen day
 * to the caller. onCreate reads the preselected day from the intent and fixes a base time,
 * preferring the app's server time over the device clock. The inner adapter builds each row from
 * that base time plus whole days, showing a relative label, the date, the weekday and a lunar
 * date. Tapping a row returns its label, index and timestamp with RESULT_OK, and the back icon
 * finishes with no result set.
 */
package com.cyvonia.kzwlg.driverclient.more.carsource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择发布车源时间
 */
public class SelectionTimeActivity extends Activity{

	public static final String INTENT_TIME = "time";
	public static final String INTENT_DAY = "day";
	public static final String INTENT_FORMATTIME = "formattime";
	
	/**
	 * Number of rows in the list, so rows run from today (0) to six days later (6).
	 */
	private final int count = 7;
	/**
	 * Row index to mark as selected. It comes from the INTENT_DAY extra and defaults to 0 (today).
	 */
	private int day;
	/**
	 * Base instant for every row, and for the time returned on click, so the rows and the result
	 * agree.
	 */
	private long currentTime;
	private final long DAY_MILLLIS = 24*60*60*1000;
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	
	private LvAdapter adapter;
	private ListView lv; 
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selection_time);
		
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		
		day = getIntent().getIntExtra(INTENT_DAY, 0);
		currentTime = app.getServerTime();
		// A non-positive server time is treated as unknown and replaced by the device clock.
		if(currentTime<=0){
			currentTime = System.currentTimeMillis();
		}
			
		initView();
	};
	
	private void initView(){
		lv = (ListView) findViewById(R.id.lv);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		
		adapter = new LvAdapter(count,this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				// Adds whole days of milliseconds to the base time, so it keeps the base time of
				// day. For example, position 2 gives currentTime + 172800000.
				long time = currentTime+DAY_MILLLIS*position;
				Intent intent = new Intent();
				// Returns the row's relative label, e.g. "后天", as read back from the clicked view.
				intent.putExtra(INTENT_FORMATTIME, tv_time.getText());
				intent.putExtra(INTENT_DAY, position);
				intent.putExtra(INTENT_TIME, time);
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
		
		// The title bar height comes from the app's layout proportions instead of the XML value.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
	}
	
	private class LvAdapter extends BaseAdapter{

		private int count;
		private LayoutInflater inflater;
		public LvAdapter(int count,Context context) {
			this.count = count;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.selection_time_item, parent,false);
				ViewHolder vh = new ViewHolder();
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_lunar = (TextView) convertView.findViewById(R.id.tv_lunar);
				vh.img_selection = (ImageView) convertView.findViewById(R.id.img_selection);
				convertView.setTag(vh);
			}
			// Both new and recycled rows get their holder from the tag, so every field is reset on
			// each bind.
			ViewHolder vh = (ViewHolder) convertView.getTag();
			setTime(position, vh);
			switch (position) {
			case 0:
				vh.tv_time.setText("今天");
				break;
			case 1:
				vh.tv_time.setText("明天");
				break;
			case 2:
				vh.tv_time.setText("后天");
				break;
			case 3:
				vh.tv_time.setText("三天后");
				break;
			case 4:
				vh.tv_time.setText("四天后");
				break;
			case 5:
				vh.tv_time.setText("五天后");
				break;
			case 6:
				vh.tv_time.setText("六天后");
				break;
			case 7:
				vh.tv_time.setText("七天后");
				break;

			default:
				break;
			}
			// Only the row equal to the preselected index shows the tick. Recycled rows must hide
			// it explicitly.
			if(position==day)
				vh.img_selection.setVisibility(View.VISIBLE);
			else
				vh.img_selection.setVisibility(View.GONE);
			return convertView;
		}
		
		/**
		 * Fills the date, weekday and lunar text for the row dayNum days after currentTime. Both
		 * formatters use the device locale.
		 */
		@SuppressLint("SimpleDateFormat") private void setTime(int dayNum,ViewHolder vh){
			SimpleDateFormat sDateFormat=new SimpleDateFormat("MM-dd",Locale.getDefault());    
			SimpleDateFormat weekDateFormat=new SimpleDateFormat("EEEE",Locale.getDefault());     
			long millis = currentTime+DAY_MILLLIS*dayNum;
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(millis);
			vh.tv_date.setText(sDateFormat.format(calendar.getTime()));
			
			vh.tv_week.setText(weekDateFormat.format(calendar.getTime()));
			
			LunarCalendar lc = new LunarCalendar(calendar);
			// Formats the lunar date as MM-dd and splits it, to get numeric month and day for the
			// Chinese-name helpers.
			String ss[] = sDateFormat.format(lc.getDate()).split("-");
			int mon = Integer.parseInt(ss[0]);
			// This local day shadows the field that marks the selected row.
			int day = Integer.parseInt(ss[1]);
			String days = LunarCalendar.getChinaDayString(day);
			String mons = LunarCalendar.getChinaMonString(mon);
			vh.tv_lunar.setText("农历"+mons+"月"+days);
			
		}
	}
	
	private class ViewHolder{
		TextView tv_time;
		TextView tv_week;
		TextView tv_date;
		TextView tv_lunar;
		ImageView img_selection;
	}
}
