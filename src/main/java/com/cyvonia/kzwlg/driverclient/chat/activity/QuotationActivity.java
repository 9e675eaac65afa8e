/*
 * Collects a cargo description and a freight price and hands them back to the calling screen as an
 * activity result, then closes. The send button's listener builds a new result intent.
 * sendQuotation is a separate path that returns the launching intent instead.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;

/***
 * 报价页面
 * */
public class QuotationActivity extends BaseActivity {
    private Button sendButton = null;
    private EditText indexText = null;
    private EditText cargoInfo, freightInfo;
    RelativeLayout viewContent;
    private ImageView logoQuotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
        sendButton = (Button) findViewById(R.id.btn_quotation_send);
        cargoInfo = (EditText) findViewById(R.id.cargo_info);
        freightInfo = (EditText) findViewById(R.id.freight_info);
        // Text that does not parse as a number, including an empty field, leaves the price at 0
        // and does not block the send, so the caller always gets a double under "price".
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cInfo = cargoInfo.getText().toString();
                double cFreight = 0;
                try {
                    cFreight = Double.parseDouble(freightInfo.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra("Information", cInfo);
                intent.putExtra("price", cFreight);
                intent.setClass(QuotationActivity.this, ChatActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Returns the intent this activity was started with, with "content" set to 0, as an OK result,
     * and closes the screen.
     */
    public void sendQuotation(View view) {
        Intent intent = getIntent();
        intent.putExtra("content", 0);
        setResult(RESULT_OK, intent);
        finish();
    }
}
