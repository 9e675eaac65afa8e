/*
 * Collects the vehicle-licence details a driver submits for review: front and back licence photos,
 * a vehicle photo, plate number, vehicle type, length and load. Tapping a photo slot sets the
 * shared requestCode and opens either the choose panel or the operation panel. The result is
 * routed back into activityForResult, which either starts a CompressTask for the captured file or
 * copies text values from the returned Intent. Compressed results arrive on compressHandler, which
 * decodes a preview bitmap, hides the slot's progress bar and stores the file path. doUploadPic
 * checks every path and value, then hands parallel key and value arrays to AuthFragmentActivity.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.ChooseCarTypeListActivity;
import com.cyvonia.kzwlg.driverclient.more.SetCarSizeActivity;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthFillinCarLoadActivity;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthFillinCarNumActivity;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthFragmentActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

/**
 * 车辆行驶证认证
 */
public class CarlicenseAuthFragment extends BaseAuthFragment {

    /**
     * Both are taken from the application in onCreateView; layoutProportion supplies the pixel
     * size used for the vehicle photo slot and its image.
     */
    private SJYZApp app;
    private LayoutProportion layoutProportion;
    private RelativeLayout clAuthLayout = null;
    private RelativeLayout carlicenseLayout = null;
    private RelativeLayout deputypageLayout = null;
    private ImageView img_Carlicense;
    private ImageView img_deputypage;
    private ImageView img_carphoto;
    private Button btn_submit;
    private ProgressBar pb_carlicense = null;
    private ProgressBar pb_deputypage = null;
    private ProgressBar pb_carphoto = null;
    private TextView tv_tips = null;
    private RelativeLayout carPicLayout;
    private RelativeLayout carNumLayout;
    private RelativeLayout carLoadLayout;// 载重
    private RelativeLayout carLengthLayout;// 空间大小
    private RelativeLayout carTypeLayout;// 车辆类型
    /**
     * Paths of the compressed photos for request codes 1006, 1007 and 1008. Null or empty means
     * the slot has no photo yet, which decides both the panel shown on tap and whether submission
     * may go ahead.
     */
    private String carPicPath = null;
    private String carlicenseFrontPicPath = null;
    private String carlicenseBackPicPath = null;

    private TextView tv_carNum, tv_carType, tv_carLength, tv_carLoad;

    /**
     * The province is kept apart from carNum so the plate editor can be reopened with both parts;
     * the two are joined only for display and upload.
     */
    private String sNameStr;// 车牌省份
    private String carNum;// 车牌号（不包括省份）
    private String carTypeStr;// 车辆类型名字
    private String carTypeId;// 车辆类型id
    /**
     * Length and load are kept as bare number strings; units are added only to the displayed text,
     * and the load is parsed to a double when it is sent back to its editor.
     */
    private String carLength;// 空间大小
    private String carLoad;// 载重

    /**
     * Decoded previews are held on the fragment, not on the views, so onCreateView can put them
     * back when the view is rebuilt; they are recycled in onDestroy.
     */
    private Bitmap carPhotoBitmap = null;
    private Bitmap clFrontBitmap = null;
    private Bitmap clBackBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() must be non-null here, and the cast requires the application object to be
        // an SJYZApp.
        this.app = (SJYZApp) getActivity().getApplication();
        this.layoutProportion = app.getProportion();
        View view = inflater.inflate(R.layout.fragment_carlicense_auth, container, false);
        carPicLayout = (RelativeLayout) view.findViewById(R.id.carPicLayout);
        clAuthLayout = (RelativeLayout) view.findViewById(R.id.clauthLayout);
        carlicenseLayout = (RelativeLayout) view.findViewById(R.id.carlicenseLayout);
        deputypageLayout = (RelativeLayout) view.findViewById(R.id.deputypageLayout);

        img_Carlicense = (ImageView) view.findViewById(R.id.img_Carlicense);
        img_deputypage = (ImageView) view.findViewById(R.id.img_deputypage);
        img_carphoto = (ImageView) view.findViewById(R.id.img_carPhoto);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        pb_carlicense = (ProgressBar) view.findViewById(R.id.pb_Carlicense);
        pb_deputypage = (ProgressBar) view.findViewById(R.id.pb_deputypage);
        pb_carphoto = (ProgressBar) view.findViewById(R.id.pb_carPhoto);

        tv_carNum = (TextView) view.findViewById(R.id.tv_carNum);
        tv_carType = (TextView) view.findViewById(R.id.tv_cartype);
        tv_carLength = (TextView) view.findViewById(R.id.tv_carlength);
        tv_carLoad = (TextView) view.findViewById(R.id.tv_carload);
        carNumLayout = (RelativeLayout) view.findViewById(R.id.carNumLayout);
        carLoadLayout = (RelativeLayout) view.findViewById(R.id.carLoadLayout);
        carLengthLayout = (RelativeLayout) view.findViewById(R.id.carLengthLayout);
        carTypeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);

        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        // Hands the root layout to the base class before any listener is set; the slot listeners
        // below later toggle picChooseLayout and picOperationLayout, which this fragment never
        // assigns itself.
        addChooseOperaView(clAuthLayout);

        carPicLayout.setOnClickListener(new CarPhotoLayoutListener());
        carlicenseLayout.setOnClickListener(new CLFrontLayoutListener());
        deputypageLayout.setOnClickListener(new CLBackLayoutListener());
        carNumLayout.setOnClickListener(new CarNumLayoutListener());
        carLoadLayout.setOnClickListener(new CarLoadLayoutListener());
        carTypeLayout.setOnClickListener(new CarTypeLayoutListener());
        carLengthLayout.setOnClickListener(new CarLengthLayoutListener());
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doUploadPic();
            }
        });

        // 设置基础布局和图片大小
        carPicLayout.getLayoutParams().height = layoutProportion.authCarPicH;
        carPicLayout.getLayoutParams().width = layoutProportion.authCarPicW;

        // Restores previews kept from an earlier view of this fragment; on first creation all
        // three are null and the slots keep their layout defaults.
        if (this.carPhotoBitmap != null) {
            carPicLayout.setBackgroundColor(Color.parseColor("#e3e3e3"));
            img_carphoto.setScaleType(ScaleType.FIT_CENTER);
            img_carphoto.getLayoutParams().height = layoutProportion.authCarPicH;
            img_carphoto.getLayoutParams().width = layoutProportion.authCarPicW;
            img_carphoto.setImageBitmap(this.carPhotoBitmap);
        }

        if (this.clFrontBitmap != null) {
            img_Carlicense.setScaleType(ScaleType.CENTER);
            img_Carlicense.setImageBitmap(this.clFrontBitmap);
        }

        if (this.clBackBitmap != null) {
            img_deputypage.setScaleType(ScaleType.CENTER);
            img_deputypage.setImageBitmap(this.clBackBitmap);
        }

        return view;
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, so each tap reports only
     * the earliest missing item. The upload is called only when all seven values are present;
     * sNameStr and carTypeStr are not checked.
     */
    private void doUploadPic() {
        if (TextUtils.isEmpty(carlicenseFrontPicPath)) {
            T.showShort(getActivity(), "请选择行驶证主页照片");
        } else if (TextUtils.isEmpty(carlicenseBackPicPath)) {
            T.showShort(getActivity(), "请选择行驶证副页照片");
        } else if (TextUtils.isEmpty(carPicPath)) {
            T.showShort(getActivity(), "请选择车辆照片");
        } else if (TextUtils.isEmpty(carNum)) {
            T.showShort(getActivity(), "请输入车牌号码");
        } else if (TextUtils.isEmpty(carTypeId)) {
            T.showShort(getActivity(), "请选择车辆类型");
        } else if (TextUtils.isEmpty(carLength)) {
            T.showShort(getActivity(), "请输入车长");
        } else if (TextUtils.isEmpty(carLoad)) {
            T.showShort(getActivity(), "请输入车辆载重");
        } else {
            ((AuthFragmentActivity) getActivity()).doUploadPic(
                    new String[] { "plateno", "cartypecode", "cartype", "carlength", "load", "clfrontpic", "clbackpic", "carphotopic" },
                    new String[] { sNameStr + carNum, carTypeId, carTypeStr, carLength, carLoad, carlicenseFrontPicPath,
                            carlicenseBackPicPath, carPicPath });
        }
    }

    /**
     * isPic separates photo results from form results. For a photo with a captured file, it starts
     * compression and then falls through to show that slot's progress bar. For a photo without
     * one, it returns at once. For non-photo codes, data must be non-null because its extras are
     * read directly.
     */
    public void activityForResult(int code, Intent data, boolean isPic) {
        if (mCurrentPhotoFile != null && isPic) {
            String path = mCurrentPhotoFile.getPath();
            // The finished file comes back through compressHandler, which reads this code from
            // arg1, so the switch below only has to show the spinner.
            new CompressTask(compressHandler, true, code).execute(path);
        } else if (isPic) {
            return;
        }
        switch (code) {
            case 1006:// 车辆照片
                pb_carphoto.setVisibility(View.VISIBLE);
                break;
            case 1007:// 行驶证正页
                pb_carlicense.setVisibility(View.VISIBLE);
                break;
            case 1008:// 行驶证副页
                pb_deputypage.setVisibility(View.VISIBLE);
                break;
            case 1009:// 车牌号
                // Both plate parts are stored so that the next tap on carNumLayout can prefill the
                // editor with them.
                carNum = data.getStringExtra("intent_carNum_no_sname");
                sNameStr = data.getStringExtra("intent_sname");
                tv_carNum.setText(sNameStr + carNum);
                break;
            case 1012:// 载重
                carLoad = data.getStringExtra("load");
                tv_carLoad.setText(carLoad + "吨");
                break;
            case 1010:// 车辆类型
                // The code is what validation and upload require; the name is kept for display and
                // is also uploaded as "cartype".
                carTypeId = data.getStringExtra("code");
                carTypeStr = data.getStringExtra("cartype");
                tv_carType.setText("" + carTypeStr);
                break;
            case 1011:// 车长
                carLength = data.getStringExtra("sizelength");
                tv_carLength.setText(carLength + "米");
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
                    switch (type) {
                        case 1007:
                            // 车辆行驶证正页
                            clFrontBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            pb_carlicense.setVisibility(View.GONE);
                            img_Carlicense.setScaleType(ScaleType.CENTER);
                            if (clFrontBitmap != null) {
                                img_Carlicense.setImageBitmap(clFrontBitmap);
                            }
                            carlicenseFrontPicPath = file_path;
                            break;
                        case 1008:
                            clBackBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            pb_deputypage.setVisibility(View.GONE);
                            img_deputypage.setScaleType(ScaleType.CENTER);
                            if (clBackBitmap != null) {
                                img_deputypage.setImageBitmap(clBackBitmap);
                            }
                            carlicenseBackPicPath = file_path;
                            break;
                        // Only the vehicle slot resizes its image to the layoutProportion size and
                        // fills the grey background, and it does so only after a successful
                        // decode.
                        case 1006:
                            carPhotoBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            pb_carphoto.setVisibility(View.GONE);
                            img_carphoto.setScaleType(ScaleType.FIT_CENTER);
                            if (carPhotoBitmap != null) {
                                carPicLayout.setBackgroundColor(Color.parseColor("#e3e3e3"));
                                img_carphoto.getLayoutParams().height = layoutProportion.authCarPicH;
                                img_carphoto.getLayoutParams().width = layoutProportion.authCarPicW;
                                img_carphoto.setImageBitmap(carPhotoBitmap);
                            }
                            carPicPath = file_path;
                            break;
                    }
                    break;
                case 1:
                    // A failure message does not say which slot failed, so all three progress bars
                    // are hidden.
                    pb_carlicense.setVisibility(View.GONE);
                    pb_carphoto.setVisibility(View.GONE);
                    pb_deputypage.setVisibility(View.GONE);
                    // The fragment may already be detached when the message arrives, so
                    // getActivity() is checked before reporting.
                    if (getActivity() != null)
                        T.showShort(getActivity(), "图片存储失败，请检查存储空间是否正常");
                    break;
            }

            return true;
        }
    });

    /**
     * Each photo-slot listener stores its code in the shared requestCode before showing a panel,
     * so the later result is matched to this slot. An empty path shows the choose panel; an
     * existing path shows the operation panel.
     */
    private class CLFrontLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            requestCode = 1007;
            if (TextUtils.isEmpty(carlicenseFrontPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private class CLBackLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            requestCode = 1008;
            if (TextUtils.isEmpty(carlicenseBackPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CarPhotoLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            requestCode = 1006;
            if (TextUtils.isEmpty(carPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CarNumLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), AuthFillinCarNumActivity.class);
            if (!TextUtils.isEmpty(carNum)) {
                intent.putExtra("intent_carNum_no_sname", carNum);
            }
            if (!TextUtils.isEmpty(sNameStr)) {
                intent.putExtra("intent_sname", sNameStr);
            }
            // Started from the activity rather than the fragment, so the result arrives at the
            // activity under request code 1009 instead of at this fragment's onActivityResult.
            getActivity().startActivityForResult(intent, 1009);
        }

    }

    private class CarTypeLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ChooseCarTypeListActivity.class);
            // Nothing is prefilled for the type list; a new choice replaces both carTypeId and
            // carTypeStr.
            getActivity().startActivityForResult(intent, 1010);
        }

    }

    private class CarLengthLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SetCarSizeActivity.class);
            if (!TextUtils.isEmpty(carLength)) {
                intent.putExtra("sizelength", carLength);
            }
            getActivity().startActivityForResult(intent, 1011);
        }

    }

    private class CarLoadLayoutListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AuthFillinCarLoadActivity.class);
            if (!TextUtils.isEmpty(carLoad)) {
                // The editor receives the load as a double parsed from the stored string, while
                // the result comes back as a string extra.
                intent.putExtra("load", Double.parseDouble(carLoad));
            }
            getActivity().startActivityForResult(intent, 1012);
        }

    }

    @Override
    protected String getPicPathByCode(int code) {
        String picPath = null;
        switch (code) {
            case 1006:
                picPath = carPicPath;
                break;
            case 1007:
                picPath = carlicenseFrontPicPath;
                break;
            case 1008:
                picPath = carlicenseBackPicPath;
                break;
            default:
                break;
        }
        return picPath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled only here, after the fragment itself is destroyed, because
        // onCreateView may reuse them across view rebuilds.
        if (this.carPhotoBitmap != null) {
            this.carPhotoBitmap.recycle();
        }
        if (this.clFrontBitmap != null) {
            this.clFrontBitmap.recycle();
        }
        if (this.clBackBitmap != null) {
            this.clBackBitmap.recycle();
        }
    }
}
