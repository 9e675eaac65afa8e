/*
 * Collects the front and back pages of a driver's licence and hands both file paths to
 * AuthFragmentActivity for upload. Tapping a page sets the shared requestCode to 1004 or 1005 and
 * shows the choose or operation panel. activityForResult then starts a CompressTask for the
 * captured file and shows that page's progress bar. compressHandler decodes a preview, hides the
 * bar and records the path, and doUploadPic requires both paths before submitting.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthFragmentActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

/**
 * 司机驾驶证认证
 */
public class DriverslicenseAuthFragment extends BaseAuthFragment {

    private RelativeLayout driverslicensePicLayout = null;
    private RelativeLayout deputypagePiclayout = null;
    private ImageView img_driverslicense;
    private ImageView img_deputypage;
    private Button btn_submit;
    private ProgressBar pb_driverslicense = null;
    private ProgressBar pb_deputypage = null;
    private TextView tv_tips = null;
    /**
     * An empty path means the page has no photo yet; it decides the panel shown on tap and blocks
     * submission.
     */
    private String dlFrontPicPath = null;
    private String dlBackPicPath = null;
    /**
     * Previews live on the fragment so onCreateView can restore them after a view rebuild; they
     * are recycled in onDestroy.
     */
    private Bitmap dlFrontBitmap = null;
    private Bitmap dlBackBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driverslicense_auth, container, false);
        this.driverslicensePicLayout = (RelativeLayout) view.findViewById(R.id.driverslicensePicLayout);
        this.deputypagePiclayout = (RelativeLayout) view.findViewById(R.id.deputypagePiclayout);

        this.img_driverslicense = (ImageView) view.findViewById(R.id.img_driverslicense);
        this.img_deputypage = (ImageView) view.findViewById(R.id.img_deputypage);
        this.btn_submit = (Button) view.findViewById(R.id.btn_submit);
        this.pb_driverslicense = (ProgressBar) view.findViewById(R.id.pb_driverslicense);
        this.pb_deputypage = (ProgressBar) view.findViewById(R.id.pb_deputypage);
        this.tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        RelativeLayout driverAuthLayout = (RelativeLayout) view.findViewById(R.id.driverAuthLayout);
        // The root layout goes to the base class before the listeners are set; the page listeners
        // later toggle picChooseLayout and picOperationLayout, which this fragment never assigns
        // itself.
        addChooseOperaView(driverAuthLayout);
        driverslicensePicLayout.setOnClickListener(new DlFrontLayoutListener());
        deputypagePiclayout.setOnClickListener(new DlBackLayoutListener());
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                doUploadPic();
            }
        });
        // On first creation both previews are null and the images keep their layout defaults.
        if (this.dlFrontBitmap != null) {
            img_driverslicense.setScaleType(ScaleType.CENTER);
            img_driverslicense.setImageBitmap(dlFrontBitmap);
        }
        if (this.dlBackBitmap != null) {
            img_deputypage.setScaleType(ScaleType.CENTER);
            img_deputypage.setImageBitmap(dlBackBitmap);
        }
        return view;
    }

    /**
     * Requires the front path and then the back path, reporting only the first one missing. The
     * keys and values are parallel arrays matched by index.
     */
    private void doUploadPic() {
        if (TextUtils.isEmpty(dlFrontPicPath)) {
            T.showShort(getActivity(), "请选择驾驶证主页照片");
        } else if (TextUtils.isEmpty(dlBackPicPath)) {
            T.showShort(getActivity(), "请选择驾驶证副页照片");
        } else {
            ((AuthFragmentActivity) getActivity()).doUploadPic(new String[] { "dlfrontpic", "dlbackpic" },
                    new String[] { dlFrontPicPath, dlBackPicPath });
        }
    }

    /**
     * Every call is treated as a photo result, and data is never read. With no captured file, it
     * returns before any progress bar is shown.
     */
    public void activityForResult(int code, Intent data) {
        if (mCurrentPhotoFile != null) {
            String path = mCurrentPhotoFile.getPath();
            // The compressed file comes back through compressHandler with this code in arg1, so
            // the switch below only shows the spinner.
            new CompressTask(compressHandler, true, code).execute(path);
        } else {
            return;
        }
        switch (code) {
            case 1004:// 驾驶证正页
                pb_driverslicense.setVisibility(View.VISIBLE);
                break;
            case 1005:// 驾驶证副页
                pb_deputypage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 压缩
     */
    private Handler compressHandler = new Handler(new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int type = msg.arg1;
                    String file_path = (String) msg.obj;// 文件的路径
                    File file = new File(file_path);
                    // 取大小,修改bitmap
                    if (type == 1004) {
                        dlFrontBitmap = FileUtils.decodeFile(file, 1.4333333F);
                        pb_driverslicense.setVisibility(View.GONE);
                        img_driverslicense.setScaleType(ScaleType.CENTER);
                        if (dlFrontBitmap != null) {
                            img_driverslicense.setImageBitmap(dlFrontBitmap);
                        }
                        dlFrontPicPath = file_path;
                    } else if (type == 1005) {
                        dlBackBitmap = FileUtils.decodeFile(file, 1.4333333F);
                        pb_deputypage.setVisibility(View.GONE);
                        img_deputypage.setScaleType(ScaleType.CENTER);
                        if (dlBackBitmap != null) {
                            img_deputypage.setImageBitmap(dlBackBitmap);
                        }
                        dlBackPicPath = file_path;
                    }
                    break;
                case 1:
                    // The failure message does not identify the page, so both bars are hidden.
                    pb_driverslicense.setVisibility(View.GONE);
                    pb_deputypage.setVisibility(View.GONE);
                    // The fragment may be detached by the time the message arrives, hence the
                    // getActivity() check.
                    if (getActivity() != null)
                        T.showShort(getActivity(), "图片存储失败，请检查存储空间是否正常");
                    break;
            }

            return true;
        }
    });

    private class DlFrontLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // requestCode is set before the panel is shown, so the later result is matched to the
            // front page.
            requestCode = 1004;
            if (TextUtils.isEmpty(dlFrontPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class DlBackLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            requestCode = 1005;
            if (TextUtils.isEmpty(dlBackPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected String getPicPathByCode(int code) {
        String picPath = null;
        switch (code) {
            case 1004:
                picPath = dlFrontPicPath;
                break;
            case 1005:
                picPath = dlBackPicPath;
                break;
            default:
                break;
        }
        return picPath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled only after the fragment is destroyed, because onCreateView may reuse these
        // bitmaps across view rebuilds.
        if (this.dlFrontBitmap != null) {
            this.dlFrontBitmap.recycle();
        }
        if (this.dlBackBitmap != null) {
            this.dlBackBitmap.recycle();
        }
    }
}
