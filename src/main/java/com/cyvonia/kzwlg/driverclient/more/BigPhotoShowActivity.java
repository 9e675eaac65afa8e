/*
 * Shows one local image file full screen. Its path comes in the intent_filepath extra, and an
 * optional title extra is shown above it. PhotoViewAttacher adds tap handling, so a tap on the
 * photo closes the screen. A load error, including running out of memory, shows a message and
 * closes the activity instead of crashing.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.photoview.PhotoViewAttacher;

import java.io.File;

public class BigPhotoShowActivity extends Activity{

	public static final String INTENT_FILEPATH = "intent_filepath";
	private ImageView img_photo = null;
	private PhotoViewAttacher mAttacher;
	private Uri uri = null;
	private TextView tv_indicator;
	//传递过来的信息标题
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_big_photo);
		String filePath = getIntent().getStringExtra(INTENT_FILEPATH);
		File file = new File(filePath);
		uri = Uri.fromFile(file);
		title = getIntent().getStringExtra("title");
		initUI();
	}
	
	private void initUI(){
		img_photo = (ImageView)this.findViewById(R.id.img_bigphoto);
		tv_indicator = (TextView)this.findViewById(R.id.tv_indicator);
		mAttacher = new PhotoViewAttacher(img_photo);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});
		// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be handled
		// here.
		try {
			img_photo.setImageURI(uri);
		} catch (Exception e) {
			T.showShort(this, "未找到图片");
			finish();
		} catch (OutOfMemoryError e) {
			T.showShort(this, "空间不足无法查看大图");
			finish();
		}
		// An absent or empty title leaves the indicator's layout text unchanged.
		if(!TextUtils.isEmpty(title)){
			tv_indicator.setText(title);
		}
	}
}
