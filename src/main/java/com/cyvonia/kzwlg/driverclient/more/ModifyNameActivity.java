/*
 * Edits the driver's name. The "name" extra pre-fills the field and serves as the baseline. A
 * TextWatcher enables submit only when the text is non-empty and differs from the baseline, and
 * shows the clear button whenever there is text. Submitting runs ModifyInfoTask with the trimmed
 * name. The task replies through mHandler: a what of 0 returns the field's name as the result and
 * finishes, and any other value shows an error.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.tasks.ModifyInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

/**
 * 修改姓名
 *
 */
public class ModifyNameActivity extends Activity {

    private ImageView img_titleback;

    private RelativeLayout rl_delete;

    private EditText edt_name;

    private Button btn_submit;

    /**
     * Baseline for change detection; it becomes null if the extra is absent, and then any
     * non-empty text counts as changed.
     */
    private String name = "";

    private ProgressDialog progressDialog;

    private MaterialDialog abandonDialog;

    private final String TOAST_EMPTY_NAME = "请填写姓名";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_name);

        initUI();
        progressDialog = new ProgressDialog(this);

        name = getIntent().getStringExtra("name");
        // setText fires the watcher, so a pre-filled name starts with submit disabled and the
        // clear button shown; with no name the watcher never runs and the button keeps its layout
        // state.
        if (!TextUtils.isEmpty(name)) {
            edt_name.setText(name);
        }
    }

    private void initUI() {
        img_titleback = (ImageView) findViewById(R.id.img_titleback);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        edt_name = (EditText) findViewById(R.id.edt_name);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        rl_delete.setOnClickListener(new ImgDeleteOnClick());
        img_titleback.setOnClickListener(new ImgTitleBackOnClick());
        btn_submit.setOnClickListener(new CompleteBtnClickListener());

        edt_name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // With baseline "Li", typing "Lia" enables submit, returning to "Li" disables it,
                // and clearing disables it and hides the clear button.
                setBtnSubmitEnabled(isEdtChanged(s.toString()));
            }
        });
    }

    private class ImgDeleteOnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            edt_name.setText("");
        }
    }

    private class ImgTitleBackOnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * The dialog is built once and reused; confirm dismisses it and closes the screen, cancel only
     * dismisses it.
     */
    public void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = new MaterialDialog(this, false);
            abandonDialog.setMessage("是否放弃信息修改？");
            abandonDialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    abandonDialog.dismiss();
                    finish();
                }
            });
            abandonDialog.setCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    abandonDialog.dismiss();
                }
            });
        }
        abandonDialog.showDialog();
    }

    private void setBtnSubmitEnabled(boolean enabled) {
        btn_submit.setEnabled(enabled);
        if (enabled) {
            btn_submit.setBackgroundResource(R.drawable.btn_orange_x);
        } else {
            btn_submit.setBackgroundResource(R.drawable.btn_gray_a);
        }
    }

    /**
     * Besides returning the result, it toggles the clear button's visibility. It compares
     * untrimmed text, so "Li " counts as changed from "Li" even though the submitted value trims
     * back to "Li".
     */
    private boolean isEdtChanged(String str) {
        if (TextUtils.isEmpty(str)) {
            rl_delete.setVisibility(View.GONE);
            return false;
        } else {
            rl_delete.setVisibility(View.VISIBLE);
            if (str.equals(name)) {
                return false;
            }
            return true;
        }
    }

    private class CompleteBtnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String edt_modify = edt_name.getText().toString().trim();

            // Whitespace-only input can enable the button but is rejected here after trimming.
            if (TextUtils.isEmpty(edt_modify)) {
                T.showShort(ModifyNameActivity.this, TOAST_EMPTY_NAME);
            } else {
                progressDialog.show();
                ModifyInfoTask task = new ModifyInfoTask(
                        ModifyNameActivity.this, mHandler, null);
                // The trimmed name is the first of five task parameters; the other four are null.
                task.execute(edt_modify, null, null, null, null);
            }
        }
    }

    /**
     * Runs on the thread that created the activity, so the dialog and finish calls touch the UI
     * safely from task replies.
     */
    private Handler mHandler = new Handler(new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Helper.hideProgress(progressDialog, ModifyNameActivity.this);

                Intent intent = new Intent(ModifyNameActivity.this,
                        ModifyInfoActivity.class);
                // The field is read and trimmed again here; ModifyInfoActivity reads this value
                // under the "name" key.
                intent.putExtra("name", edt_name.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Helper.hideProgress(progressDialog, ModifyNameActivity.this);
                // msg.obj is cast to String; a null or empty message falls back to a generic
                // failure text.
                String errmsg = (String) msg.obj;
                if (TextUtils.isEmpty(errmsg)) {
                    errmsg = "修改失败！";
                }
                T.showShort(ModifyNameActivity.this, errmsg);
            }
            return true;
        }
    });
}
