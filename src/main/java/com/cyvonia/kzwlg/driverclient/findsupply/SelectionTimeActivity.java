/*
 * Shows an eight-row list of days starting today, each with a relative label, date, weekday and
 * lunar date, and returns the tapped row to the caller. The incoming "day" extra only decides
 * which row shows the checkmark. The result carries the row position as "day" and the row's label
 * as "time", which FindSupplyActivity shows and stores.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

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

public class SelectionTimeActivity extends Activity {

    private ListView lv;
    private LvAdapter adapter;
    private RelativeLayout titleLayout;
    private ImageView img_titleback;

    /**
     * Number of rows, positions 0 to 7. It matches the eight labels set in getView, so a larger
     * count would leave labels unset.
     */
    private final int count=8;

    private int day;//选择几天后，0就是今天

    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000. setTime adds it once for each row
     * position.
     */
    private final long day_millis=24*60*60*1000;

    private LayoutProportion layoutProportion;

    private SJYZApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置 无标题栏
        setContentView(R.layout.activity_selection_time);

        app=(SJYZApp) getApplication();
        layoutProportion=app.getProportion();

        // Defaults to 0, today, when the caller passes no day.
        day = getIntent().getIntExtra("day", 0);
        initView();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv);
        titleLayout=(RelativeLayout) findViewById(R.id.titleLayout);
        img_titleback=(ImageView) findViewById(R.id.img_titleback);

        adapter = new LvAdapter(count, SelectionTimeActivity.this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The label is read back from the tapped row's view. For example, position 1
                // returns "明天" together with day 1.
                TextView tv_time=(TextView)view.findViewById(R.id.tv_time);
                Intent intent=new Intent();
                intent.putExtra("time", tv_time.getText());
                intent.putExtra("day", position);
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

        titleLayout.getLayoutParams().height=layoutProportion.titleH;
    }


    /**
     * Items and ids are just positions, and all row content is computed from the position plus the
     * current time.
     */
    private class LvAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private int count;

        public LvAdapter(int count,Context mContext){
            super();
            this.count=count;
            this.inflater=LayoutInflater.from(mContext);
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
            ViewHolder vh;
            // A new row is inflated and its views are looked up once. A recycled row gets its
            // cached ViewHolder back from the tag.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.selection_time_item, parent,false);
                vh=new ViewHolder();

                vh.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
                vh.tv_week=(TextView)convertView.findViewById(R.id.tv_week);
                vh.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
                vh.tv_lunar=(TextView)convertView.findViewById(R.id.tv_lunar);

                vh.img_selection=(ImageView)convertView.findViewById(R.id.img_selection);

                convertView.setTag(vh);
            }else{
                vh=(ViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each bind, because a recycled row still holds the
            // previous row's text.
            setTime(position,vh);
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
            }
            // Both branches are needed: a recycled row may still show the mark from the row it was
            // used for before.
            if(position==day){//设置被选中的对号
                vh.img_selection.setVisibility(View.VISIBLE);
            }else{
                vh.img_selection.setVisibility(View.GONE);
            }

            return convertView;
        }
        /**
         * 设置时间
         */
        private void setTime(int day,ViewHolder vh){
            SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
            SimpleDateFormat weekDateFormat = new SimpleDateFormat("EEEE");

            // A row's date is now plus day times 86,400,000 ms. For example, row 3 is now plus
            // 259,200,000 ms, three days ahead at the same clock time.
            long m=System.currentTimeMillis()+day_millis*day;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m);

            vh.tv_date.setText(sDateFormat.format(calendar.getTime()));
            vh.tv_week.setText(weekDateFormat.format(calendar.getTime()));

            // The lunar date is built from the same calendar, formatted as MM-dd and split into
            // numbers. For example, "04-15" gives mon 4 and day1 15. LunarCalendar's helpers turn
            // these into the month and day text shown after "农历".
            LunarCalendar lc = new LunarCalendar(calendar);
            String[] ss=sDateFormat.format(lc.getDate()).split("-");
            int mon=Integer.parseInt(ss[0]);
            int day1=Integer.parseInt(ss[1]);
            String days=LunarCalendar.getChinaDayString(day1);
            String mons=LunarCalendar.getChinaMonString(mon);
            vh.tv_lunar.setText("农历"+mons+"月"+days);
        }
    }

    /**
     * Cache of one row's views, stored in that row's tag by getView.
     */
    private class ViewHolder{
        TextView tv_time;
        TextView tv_week;
        TextView tv_date;
        TextView tv_lunar;
        ImageView img_selection;
    }

}
