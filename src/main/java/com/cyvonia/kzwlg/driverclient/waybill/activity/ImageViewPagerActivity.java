/*
 * Shows a swipeable gallery of the image paths passed in the starting intent, with one
 * ImageDetailFragment per path. The title bar shows a counter built from the viewpager_indicator
 * string, using the one-based page and the page count. A page-change listener keeps
 * currentPicIndex and that counter in step with the visible page. When the caller allows deletion,
 * the delete button sends the current path to the static deletePicListener, removes it from the
 * list and rebuilds the adapter. The screen closes once the list is empty.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.photoview.HackyViewPager;
import com.cyvonia.kzwlg.driverclient.view.photoview.ImageDetailFragment;

import java.util.ArrayList;

/**
 * @description 图片轮播
 */
public class ImageViewPagerActivity extends FragmentActivity {

	public static final String INTENT_IMAGE_LIST = "imgList";
	public static final String INTENT_PHOTO_POSITION = "photo_position";
	public static final String INTENT_TYPE = "type";
	public static final String INTENT_CANDELETE = "isCanDelete";
	private TextView tv_indicator = null;
	private ViewPager mViewPager = null;
	private ArrayList<String> imgList = null;
	private int positionOfPhotos = 0;
	private String title = "";
	private boolean isCanDelete = false;

	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	private TextView tv_title;
	private ImageView img_delete;

	private LayoutProportion layoutProportion;
	private SJYZApp mApp;
	/**
	 * Index of the visible page. onPageSelected keeps it current, and the delete button uses it to
	 * pick the path to remove.
	 */
	private int currentPicIndex = 0;
	/**
	 * Static, so every instance shares it, and it stays set until replaced. It must be set through
	 * setDeletePicListener before the delete button is pressed; while it is null, a delete only
	 * removes the image from this screen.
	 */
	public static DeletePicListener deletePicListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewpager);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		Intent intent = getIntent();
		if (intent != null) {
			imgList = intent.getStringArrayListExtra(INTENT_IMAGE_LIST);
			// A missing list becomes an empty one, so the adapter reports zero pages instead of
			// failing.
			if (imgList == null) {
				imgList = new ArrayList<String>();
			}
			positionOfPhotos = intent.getIntExtra(INTENT_PHOTO_POSITION, 0);
			// Read with the literal key "title". Only a non-empty value replaces the text of
			// tv_indicator.
			title = intent.getStringExtra("title");
			isCanDelete = intent.getBooleanExtra(INTENT_CANDELETE, false);
		}

		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_title = (TextView) findViewById(R.id.title_textview);
		img_delete = (ImageView) findViewById(R.id.img_delete);

		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		if (isCanDelete) {
			img_delete.setVisibility(View.VISIBLE);
			img_delete.setOnClickListener(new DeleteListener());
		} else {
			img_delete.setVisibility(View.GONE);
		}
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgList);
		mViewPager.setAdapter(mAdapter);

		// tv_title gets the counter: with positionOfPhotos 2 and five paths, the format receives 3
		// and 5.
		String text = getString(R.string.viewpager_indicator, positionOfPhotos + 1, mViewPager.getAdapter().getCount());
		tv_title.setText(text);
		if (!TextUtils.isEmpty(title)) {
			tv_indicator.setText(title);
		}
		// Added before setCurrentItem so that jumping to a non-zero start position runs
		// onPageSelected and sets currentPicIndex. A start of 0 keeps the initial value of 0.
		mViewPager.addOnPageChangeListener(new PhotoChangeListener());
		mViewPager.setCurrentItem(positionOfPhotos);
	}

	public static void setDeletePicListener(DeletePicListener listener) {
		deletePicListener = listener;
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Holds the activity's own imgList reference, so removals made through imgList change what
		 * this adapter reports.
		 */
		public ArrayList<String> imagePathList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imagePathList) {
			super(fm);
			this.imagePathList = imagePathList;
		}

		@Override
		public int getCount() {
			return imagePathList == null ? 0 : imagePathList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String picPath = imagePathList.get(position);
			ImageDetailFragment fragment = ImageDetailFragment.newInstance(picPath);
			return fragment;
		}

	}

	private class PhotoChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentPicIndex = position;
			String text = getString(R.string.viewpager_indicator, position + 1, mViewPager.getAdapter().getCount());
			tv_title.setText(text);
		}

	}

	private class DeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The path is read before the removal so that the listener receives the image being
			// deleted.
			String path = imgList.get(currentPicIndex);
			if (deletePicListener != null) {
				deletePicListener.deletePic(path);
			}
			imgList.remove(currentPicIndex);
			if(imgList.size() == 0) {
				finish();
			} else {
				// A fresh adapter is set so the pager builds its pages again from the shortened
				// list.
				ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgList);
				mViewPager.setAdapter(mAdapter);
				// Steps back to the previous image. With three images and index 2 deleted, the
				// index becomes 1 and the counter gets 2 and 2. Deleting index 0 gives -1, which
				// is clamped to 0.
				currentPicIndex = currentPicIndex - 1;
				if(currentPicIndex < 0) {
					currentPicIndex = 0;
				}
				String text = getString(R.string.viewpager_indicator, currentPicIndex + 1, mViewPager.getAdapter().getCount());
				tv_title.setText(text);
				mViewPager.setCurrentItem(currentPicIndex);
				T.showShort(ImageViewPagerActivity.this, "图片删除成功");
			}
		}

	}
	
	/**
	 * Callback for the code that opened this screen, called with the path of each image the user
	 * deletes.
	 */
	public interface DeletePicListener {
		public void deletePic(String path);
	}

}
