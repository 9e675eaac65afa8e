/*
 * Shows one image file full screen: newInstance stores the file path in the fragment arguments,
 * and onCreate reads it back. onCreateView inflates the layout and makes a tap on the photo close
 * the host activity. onActivityCreated then loads the file into the image view. Load failures are
 * reported as short toast messages through T instead of being thrown.
 */
package com.cyvonia.kzwlg.driverclient.view.photoview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

public class ImageDetailFragment extends Fragment {

	private String mImagePath;
	private ImageView mImageView;
	private Context context;

	private PhotoViewAttacher mAttacher;
	private ProgressBar progressBar;

	/**
	 * Argument key under which newInstance stores the path and onCreate reads it back, so both
	 * sides must use this same key.
	 */
	public static final String PIC_INFO = "picPath";

	public static ImageDetailFragment newInstance(String imagePath) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// The path goes in the arguments bundle rather than a field because the framework restores
		// arguments when it recreates the fragment.
		args.putString(PIC_INFO, imagePath);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept so the tap listener can cast it to Activity and finish it, and so the load step can
		// show toasts; both uses skip their work while it is null.
		this.context = context;
	}
    /**
     * 对fragment执行"加载"操作
     * @param savedInstanceState 保留在中止状态下的fragment,重建它时放置你的类似onSaveInstanceState数据
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getArguments() != null ? getArguments().getString(PIC_INFO) : null;
	}
    /**
     * 在fragment执行查看时初始化你的fragment的视图布局
     * @param inflater 通过它想要fragment的UI
     * @param container 如果不为null，这是父视图的fragment的UI应该被附加到该
     * @param savedInstanceState 如果不为null,这个fragment是重建,它保存状态供应
     * @return 当前fragment的根视图
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(
				R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) mView.findViewById(R.id.image);
		mAttacher = new PhotoViewAttacher(mImageView);
        progressBar =  (ProgressBar) mView.findViewById(R.id.loading);
		// Any tap on the photo closes the whole host activity, not just this fragment.
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				if (context!=null){
					((Activity)context).finish();
				}
			}
		});
 
		return mView;
	}
    /**
     * 当activity的onCreate()方法返回时调用
     * @param savedInstanceState 如果不为null,则fragment被重建，此bundle状态是之前提供
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar.setVisibility(View.VISIBLE);
        File file=new File(mImagePath);
        Uri uri = Uri.fromFile(file); //返回的uri是file://格式的
        // A missing or unreadable file and running out of memory while decoding each get their own
        // message, and the progress bar is hidden afterwards in both cases.
        try {
            mImageView.setImageURI(uri);
        }catch(Exception ne){
            if(context!=null) {
                T.showShort(context, "找不到图片");
            }
        }catch(OutOfMemoryError ou){
            if(context!=null){
                T.showShort(context,"空间不足，加载图片失败");
            }
        }
		progressBar.setVisibility(View.GONE);
	}
}
