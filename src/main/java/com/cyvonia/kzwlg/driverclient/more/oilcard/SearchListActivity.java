/*
 * Filters the oil cards passed in by OilCardListActivity as the user types, and opens a card's
 * detail page when it is tapped. Each text change runs a substring match over the card codes,
 * rebuilds an OilCardListAdapter over the matches and hands it this activity's handler. The
 * adapter reports a tapped card's recid through that handler, which looks it up in searchList. The
 * keyboard is raised by a one-shot timer shortly after start.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.oilcard.adapter.OilCardListAdapter;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 该类作用是 :
 * 搜索页面
 */

public class SearchListActivity extends Activity{
    public static final String ISFROM_PAYMENTTYPE = "isFromPaymentType";
    /**
     * Extra key under which the caller puts its card list.
     */
    public static final String INTENT_4_SEARCHLIST = "intent_4_searchlist";
    private Button btn_cacel;
    private EditText edt_search;
    private ImageView img_clean;
    private ListView listView;
    private OilCardListAdapter adapter;
    private RelativeLayout nodataLayout;
    /**
     * Holds the current matches; the handler looks tapped recids up here, so it must match what
     * the adapter shows.
     */
    private List<OilCard> searchList = new ArrayList<OilCard>();
    private List<OilCard> oilcardList = new ArrayList<OilCard>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_oilcard);
        // Without the extra this is null, which getListBySearch tolerates by returning no matches.
        oilcardList = (ArrayList<OilCard>) this.getIntent().getSerializableExtra(INTENT_4_SEARCHLIST);
        initUI();
    }

    /**
     * 
     * 方法作用 :
     * 初始化控件
     *
     */
    @SuppressWarnings("deprecation")
    private void initUI() {
        btn_cacel = (Button) findViewById(R.id.btn_cancel);
        edt_search = (EditText) findViewById(R.id.edt_search);
        img_clean = (ImageView) findViewById(R.id.tip_close);
        listView = (ListView) findViewById(R.id.listview);
        nodataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        btn_cacel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_clean.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which hides both
                // the list and the no-data view.
                edt_search.setText("");
            }
        });
        listView.setDividerHeight(0);
        edt_search.addTextChangedListener(new SearchEdtWatcher());
       
        // Timer runs its task on its own background thread; cancelling inside run stops the timer
        // after this single run, 598 ms after setup.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = 
                        (InputMethodManager) edt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edt_search, 0);
                
            }
        }, 598);
    }
    
    /**
     * 方法作用 :
     * 模糊检索list集合
     *
     * @param searchStr
     * @return
     */
    private List<OilCard> getListBySearch(String searchStr){
        List<OilCard> list = new ArrayList<OilCard>();
        // A null or empty source list yields an empty result rather than an error.
        if (oilcardList != null && oilcardList.size() > 0) {
            for (OilCard oilCard : oilcardList) {
                // Matching is a case-sensitive substring test on the code: "12" matches "A1234"
                // but not "A1324".
                if (oilCard.getCode().contains(searchStr)) {
                    list.add(oilCard);
                }
            }
        }
        return list;
    }
    
    private class SearchEdtWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           
        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchStr = edt_search.getText().toString();
            // An empty query shows neither results nor the no-data hint.
            if (TextUtils.isEmpty(searchStr)) {
                img_clean.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.GONE);
            } else {
                img_clean.setVisibility(View.VISIBLE);
                searchList = getListBySearch(searchStr);
                if (searchList.size() == 0) {
                    nodataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    nodataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is built on every non-empty change, with server time 0 and
                    // this activity's handler for tap callbacks.
                    adapter = new OilCardListAdapter(SearchListActivity.this, (ArrayList<OilCard>) searchList, 0, handler);
                    listView.setAdapter(adapter);
                }               
            }
        }
        
    }
    
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // obj is taken as the tapped card's recid; the first card with an equal recid opens
            // OilCardDetailActivity under the "data" extra, and no match does nothing.
            String recid = (String)msg.obj;
            for (OilCard oInfo : searchList) {
                if (oInfo.getRecid().equals(recid)) {
                    Intent intent = new Intent(SearchListActivity.this, OilCardDetailActivity.class);
                    intent.putExtra("data", oInfo);
                    startActivity(intent);
                    break;
                }
            }
            
            return true;
        }
    });
}
