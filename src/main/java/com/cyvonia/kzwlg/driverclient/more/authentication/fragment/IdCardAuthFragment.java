/*
 * Collects a name and three photos (ID card front, ID card back, avatar) for identity
 * authentication and passes them to the host activity for upload. Tapping a photo slot stores its
 * request code, 1001, 1002 or 1003, in the inherited requestCode and shows either the inherited
 * picChooseLayout or picOperationLayout. After a photo is taken, activityForResult starts a
 * CompressTask on the inherited mCurrentPhotoFile and shows that slot's progress bar.
 * compressHandler then receives the compressed file, decodes a preview bitmap, hides the bar and
 * stores the path in the slot's field. Submission goes on only once the name and all three paths
 * are set, and the previews outlive view recreation until onDestroy recycles them.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthFragmentActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

public class IdCardAuthFragment extends BaseAuthFragment {

    private RelativeLayout nameLayout = null;
    private RelativeLayout idFrontLayout = null;
    private RelativeLayout idBackLayout = null;
    private RelativeLayout avatarLayout = null;

    private EditText edt_name = null;
    private ImageView img_idFront = null;
    private ImageView img_idBack = null;
    private ImageView img_avatar = null;
    private Button btn_submit = null;
    private ProgressBar pb_idcardFront = null;
    private ProgressBar pb_idcardBack = null;
    private ProgressBar pb_avatar = null;
    private TextView tv_tips = null;

    /**
     * Paths of the compressed files. Each stays null until compressHandler reports success for its
     * slot. A non-empty path is what marks a slot as filled, both for doUploadPic and for the slot
     * click listeners.
     */
    private String idFrontPicPath = null;
    private String idBackPicPath = null;
    private String avatarPicPath = null;

    /**
     * Previews are kept in fields so that onCreateView can redraw them when the view is rebuilt.
     * They are recycled in onDestroy.
     */
    private Bitmap avatarBitmap = null;
    private Bitmap idFrontBitmap = null;
    private Bitmap idBackBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_id_auth, container, false);
        nameLayout = (RelativeLayout) view.findViewById(R.id.namelayout);
        idFrontLayout = (RelativeLayout) view.findViewById(R.id.idFrontPicLayout);
        idBackLayout = (RelativeLayout) view.findViewById(R.id.idBackPiclayout);
        avatarLayout = (RelativeLayout) view.findViewById(R.id.avastarPicLayout);

        edt_name = (EditText) view.findViewById(R.id.edt_name);
        img_idFront = (ImageView) view.findViewById(R.id.img_idcardFront);
        img_idBack = (ImageView) view.findViewById(R.id.img_idcardBack);
        img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        pb_idcardFront = (ProgressBar) view.findViewById(R.id.pb_idcardFront);
        pb_idcardBack = (ProgressBar) view.findViewById(R.id.pb_idcardBack);
        pb_avatar = (ProgressBar) view.findViewById(R.id.pb_avatar);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        // The root layout is handed to the inherited addChooseOperaView before the listeners are
        // set. Nothing else in this class uses it.
        RelativeLayout idAuthLayout = (RelativeLayout) view.findViewById(R.id.idAuthLayout);
        addChooseOperaView(idAuthLayout);

        edt_name.setOnFocusChangeListener(new NameLayoutBgListener());
        idFrontLayout.setOnClickListener(new IdFrontLayoutListener());
        idBackLayout.setOnClickListener(new IdBackLayoutListener());
        avatarLayout.setOnClickListener(new AvatarLayoutListener());

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUploadPic();
            }
        });

        // On a rebuilt view, for example after onDestroyView while the fragment instance lives on,
        // previews decoded earlier are still in the fields and are redrawn here. On first creation
        // all three are null, so the layout's own images stay.
        if (idFrontBitmap != null) {
            img_idFront.setScaleType(ImageView.ScaleType.CENTER);
            img_idFront.setImageBitmap(idFrontBitmap);
        }
        if (idBackBitmap != null) {
            img_idBack.setScaleType(ImageView.ScaleType.CENTER);
            img_idBack.setImageBitmap(idBackBitmap);
        }
        if (avatarBitmap != null) {
            img_avatar.setScaleType(ImageView.ScaleType.CENTER);
            img_avatar.setImageBitmap(avatarBitmap);
        }

        return view;
    }

    /**
     * Starts compressing the captured photo, then shows the progress bar of the slot. The compress
     * handler hides the bar again. When mCurrentPhotoFile is null nothing is compressed and no
     * bar is shown.
     */
    public void activityForResult(int requestCode, Intent data) {
        // The request code goes along with the task and comes back as msg.arg1, which
        // compressHandler uses to pick the slot.
        if (mCurrentPhotoFile != null) {
            String path = mCurrentPhotoFile.getPath();
            new CompressTask(compressHandler, true, requestCode).execute(path);
        } else {
            return;
        }
        // An unknown request code still starts compression but shows no bar, and the default
        // branch of compressHandler then ignores the result.
        switch (requestCode) {
            case 1001:
                pb_idcardFront.setVisibility(View.VISIBLE);
                break;
            case 1002:
                pb_idcardBack.setVisibility(View.VISIBLE);
                break;
            case 1003:
                pb_avatar.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * Checks run in a fixed order (name, front path, back path, avatar path) and stop at the first
     * failure with a toast. A name needs at least two characters, so "A" is rejected and "AB"
     * passes. The host must be an AuthFragmentActivity, because it is reached by a cast. The keys
     * and values are parallel arrays, and the three path keys end in "pic", the suffix
     * DouploadAuthPicTask.exe uses to read a value as a file to Base64-encode.
     */
    private void doUploadPic() {
        String name = edt_name.getText().toString();// 姓名
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            T.showShort(getActivity(), "请输入姓名且不能少于两位字符");
        } else if (TextUtils.isEmpty(idFrontPicPath)) {
            T.showShort(getActivity(), "请选择身份证正面照片");
        } else if (TextUtils.isEmpty(idBackPicPath)) {
            T.showShort(getActivity(), "请选择身份证反面照片");
        } else if (TextUtils.isEmpty(avatarPicPath)) {
            T.showShort(getActivity(), "请选择头像照片");
        } else {
            ((AuthFragmentActivity) getActivity()).doUploadPic(
                    new String[] { "name", "idcardfrontpic", "idcardbackpic", "avatarpic" },
                    new String[] { name, idFrontPicPath, idBackPicPath, avatarPicPath });
        }
    }

    @Override
    protected String getPicPathByCode(int requestCode) {
        // Maps a slot's request code to its stored path; for example, 1002 gives idBackPicPath.
        // Any other code, or a slot not yet filled, gives null.
        String picPath = null;
        switch (requestCode) {
            case 1001:
                picPath = idFrontPicPath;
                break;
            case 1002:
                picPath = idBackPicPath;
                break;
            case 1003:
                picPath = avatarPicPath;
                break;
            default:
                break;
        }
        return picPath;
    }

    /**
     * Switches the name row between a focused and an unfocused background drawable as the EditText
     * gains or loses focus.
     */
    private class NameLayoutBgListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                nameLayout.setBackgroundResource(R.drawable.edt_bg_a);
            } else {
                nameLayout.setBackgroundResource(R.drawable.edt_bg_n);
            }
        }

    }

    private class IdFrontLayoutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The slot code is stored before any layout is shown, so what follows is tied to the
            // ID card front. An empty path offers choosing a photo; a filled one shows the
            // operation layout instead.
            requestCode = 1001;
            if (TextUtils.isEmpty(idFrontPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class IdBackLayoutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Works like the front slot, with code 1002 for the ID card back.
            requestCode = 1002;
            if (TextUtils.isEmpty(idBackPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class AvatarLayoutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Works like the front slot, with code 1003 for the avatar.
            requestCode = 1003;
            if (TextUtils.isEmpty(avatarPicPath)) {
                picChooseLayout.setVisibility(View.VISIBLE);
            } else {
                picOperationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compression results arrive here. what 0 carries the slot code in arg1 and the compressed
     * file path in obj; what 1 reports a failure.
     */
    private Handler compressHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 图片压缩成功
                    int type = msg.arg1;
                    String file_path = (String) msg.obj;
                    File file = new File(file_path);
                    switch (type) {
                        case 1001:
                            idFrontBitmap = FileUtils.decodeFile(file, 1.4333333f);
                            pb_idcardFront.setVisibility(View.GONE);
                            img_idFront.setScaleType(ImageView.ScaleType.CENTER);
                            // If decodeFile returns null, the old preview stays on screen, but the
                            // path is still stored below, so the slot counts as filled for
                            // submission.
                            if (idFrontBitmap != null) {
                                img_idFront.setImageBitmap(idFrontBitmap);
                            }
                            // The path is set only here, after compression succeeds. While a
                            // compression is still running, the slot stays empty for doUploadPic.
                            idFrontPicPath = file_path;
                            break;

                        case 1002:
                            idBackBitmap = FileUtils.decodeFile(file, 1.4333333f);
                            pb_idcardBack.setVisibility(View.GONE);
                            img_idBack.setScaleType(ImageView.ScaleType.CENTER);
                            if (idBackBitmap != null) {
                                img_idBack.setImageBitmap(idBackBitmap);
                            }
                            idBackPicPath = file_path;
                            break;

                        case 1003:
                            avatarBitmap = FileUtils.decodeFile(file, 1.4333333f);
                            pb_avatar.setVisibility(View.GONE);
                            img_avatar.setScaleType(ImageView.ScaleType.CENTER);
                            if (avatarBitmap != null) {
                                img_avatar.setImageBitmap(avatarBitmap);
                            }
                            avatarPicPath = file_path;
                            break;

                        default:
                            break;
                    }
                    break;
                case 1:// 图片压缩失败
                    // A failure message carries no slot code, so all three bars are hidden,
                    // including any that are still running for another slot.
                    pb_idcardBack.setVisibility(View.GONE);
                    pb_idcardFront.setVisibility(View.GONE);
                    pb_avatar.setVisibility(View.GONE);
                    // getActivity is checked because the message can arrive after the fragment has
                    // detached, when there is no context for the toast.
                    if (getActivity() != null) {
                        T.showShort(getActivity(), "图片存储失败，请检查存储空间是否正常");
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Apart from the bitmap cleanup in onDestroy, the lifecycle overrides only call super and log
     * their name under the "MyDebug" tag.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SJYZLog.d("MyDebug", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SJYZLog.d("MyDebug", "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SJYZLog.d("MyDebug", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        SJYZLog.d("MyDebug", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        SJYZLog.d("MyDebug", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        SJYZLog.d("MyDebug", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        SJYZLog.d("MyDebug", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SJYZLog.d("MyDebug", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling frees each preview's pixel memory. The fields still point at the recycled
        // bitmaps, so they must not be drawn after this.
        if (idBackBitmap != null) {
            idBackBitmap.recycle();
        }
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
        }
        if (idFrontBitmap != null) {
            idFrontBitmap.recycle();
        }
        SJYZLog.d("MyDebug", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SJYZLog.d("MyDebug", "onDetach");
    }

}
