/*
 * Hosts three tab pages (home, discover, me) inside one ActivityGroup; each page is run by the
 * group's LocalActivityManager and shown by placing its window's decor view into a container that
 * the subclass supplies. Subclasses implement initBottom and getContainer, and onCreate loads the
 * tab icons before calling initBottom. A tab click checks app.getDeviceId_2(): when it is empty, a
 * dialog offers to open LoginValidatePhoneActivity; otherwise switchTabs swaps the icons and calls
 * switchContainerView, which picks the immediate or the delayed setContainerView. Child code can
 * register AsyncTasks in the shared map so that onDestroy cancels them.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.LoginValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public abstract class AbstractActivityGroup extends ActivityGroup {
	public static final int FINISH_MYSELF = 100;
	/**
	 * Shared with children through getTaskMap; onDestroy cancels every task still held here.
	 */
	protected HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map = new HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>();
	private ImageView img_homepage, img_discover, img_me;
	/**
	 * Static, so the bar last found by any instance's initBottomBtn is shared by all instances;
	 * showBottom guards against it still being null.
	 */
	public static LinearLayout bottom;
	private static final int size = 3;
	private int[] images = new int[size];
	private int[] pressedTabImages = new int[size];
	private ImageView[] tabIvs = new ImageView[size];
	/**
	 * Fully transparent; used to clear the background of the tab being left.
	 */
	private static int lucency = Color.argb(0, 0, 0, 0);
	/**
	 * Index of the tab currently shown as pressed; it starts at 2, so the first switchTabs
	 * restores tab 2's normal icon.
	 */
	private int lastDisplay = 2;
	private LocalActivityManager localActivityManager;
	private ViewGroup container;
	private static final String CONTENT_ACTIVITY_NAME_0 = "ChatsActivity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "DiscoverActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "HomeActivity";
	private static final String CONTENT_ACTIVITY_NAME_4 = "MeActivity";
	private Handler delayAddViewHandler;
	private Handler delayPauseHandler;
	private SJYZApp app = null;
	private LayoutProportion proportion = null;
	protected int currentView = 2;
	private MaterialDialog whiteDialog;
	/**
	 * Non-zero only between setPushType and the next initIntent, which resets it to 0; while it is
	 * 0, leaving tab 0 takes the delayed switch path.
	 */
	private int pushType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) getApplication();
		proportion = app.getProportion();
		initImg();
		initBottom();
	}

	protected abstract void initBottom();
	
	/**
	 * Fixes the tab order as 0 home, 1 discover, 2 me, matching images, pressedTabImages and
	 * switchContainerView. It must run after a layout holding these ids is set, or findViewById
	 * returns null and the listener loop throws.
	 */
	protected void initBottomBtn(int bottomID){
		bottom = (LinearLayout) findViewById(R.id.llyt_bottom_lowline);
		bottom.getLayoutParams().height = proportion.bottomLowLineH;
		img_homepage = (ImageView) findViewById(R.id.img_homepage);
		img_discover = (ImageView) findViewById(R.id.img_discover);
		img_me = (ImageView) findViewById(R.id.img_me);
		tabIvs[0] = img_homepage;
		tabIvs[1] = img_discover;
		tabIvs[2] = img_me;

		for (int i = 0; i < tabIvs.length; i++) {
			tabIvs[i].setOnClickListener(new ButtonOnclick(i));
		}
	}

	/**
	 * Each listener carries its own tab index.
	 */
	class ButtonOnclick implements View.OnClickListener {
		int type;

		public ButtonOnclick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View paramView) {
			// TextUtils.isEmpty treats null and "" alike, so either one blocks the switch and
			// shows the dialog.
			if (TextUtils.isEmpty(app.getDeviceId_2())) {
				
				whiteDialog = new MaterialDialog(AbstractActivityGroup.this, false);
				whiteDialog.setTitle("提示信息");
				whiteDialog.setMessage("使用此功能需验证身份，是否验证？");
				whiteDialog.setConfirmBtnText("是");
				whiteDialog.setCancelBtnText("否");
				whiteDialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent4Login = new Intent();
						intent4Login.setClass(AbstractActivityGroup.this, LoginValidatePhoneActivity.class);
						AbstractActivityGroup.this.startActivity(intent4Login);
						whiteDialog.dismiss();
					}
				});

				whiteDialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						whiteDialog.dismiss();
					}
				});
				whiteDialog.showDialog();
			}else{
				switchTabs(type);
			}
		}
	};			

	protected void showBottom(boolean isShow){
		if(bottom != null){
			if(isShow){
				bottom.setVisibility(View.VISIBLE);
			}else{
				bottom.setVisibility(View.GONE);
			}
		}
	}
	
	private void initImg() {
		images[0] = R.drawable.bottom_sy_icon;
		images[1] = R.drawable.bottom_fx_icon;
		images[2] = R.drawable.bottom_my_icon;
		pressedTabImages[0] = R.drawable.bottom_sy_h_icon;
		pressedTabImages[1] = R.drawable.bottom_fx_h_icon;
		pressedTabImages[2] = R.drawable.bottom_my_h_icon;
	}

	/**
	 * With FLAG_ACTIVITY_SINGLE_TOP, LocalActivityManager hands the intent to an already running
	 * page with the same id instead of recreating it.
	 */
	private Intent initIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Every intent build resets pushType, so a value set through setPushType affects only the
		// next tab switch.
		pushType = 0;
		return intent;
	}

	public void switchContainerView(int type) {
		switch (type) {
		case 0:
			setContainerView(CONTENT_ACTIVITY_NAME_2, HomeActivity.class);
			break;
		case 1:
			setContainerView(CONTENT_ACTIVITY_NAME_1, DiscoverActivity.class);
			break;
		case 2:
			setContainerView(CONTENT_ACTIVITY_NAME_4, MeActivity.class);
			break;
		}
	}

	public void switchContainerView(int type, boolean isNeedDelay) {
		switch (type) {
		case 0:
			setContainerView(CONTENT_ACTIVITY_NAME_2, HomeActivity.class, isNeedDelay);
			break;
		case 1:
			setContainerView(CONTENT_ACTIVITY_NAME_1, DiscoverActivity.class, isNeedDelay);
			break;
		case 2:
			setContainerView(CONTENT_ACTIVITY_NAME_4, MeActivity.class, isNeedDelay);
			break;
		}
	}

	/**
	 * i must be 0 to 2. For example, with lastDisplay 0 and pushType 0, tapping tab 2 restores tab
	 * 0's normal icon, shows tab 2 pressed and disabled, and takes the delayed path; a later tap
	 * from tab 2 back to tab 0 uses the immediate path.
	 */
	public void switchTabs(int i) {
		tabIvs[lastDisplay].setBackgroundColor(lucency);
		tabIvs[lastDisplay].setImageResource(images[lastDisplay]);

		tabIvs[i].setImageResource(pressedTabImages[i]);

		// When i equals lastDisplay, the disable lines come afterwards and win, so the selected
		// tab stays unclickable.
		tabIvs[lastDisplay].setEnabled(true);
		tabIvs[lastDisplay].setClickable(true);
		tabIvs[i].setEnabled(false);
		tabIvs[i].setClickable(false);
		currentView = i;
		
		if(lastDisplay == 0 && pushType == 0){
			switchContainerView(i, true);
		}else{
			switchContainerView(i);
		}
		lastDisplay = i;
	}

	/**
	 * Immediate swap: starts or reuses the page, cancels any pending delayed removal so it cannot
	 * strip the view added here, then replaces all container children with the page's decor view.
	 */
	protected void setContainerView(String activityName, Class<?> activityClassTye) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}
		localActivityManager.startActivity(activityName, initIntent(activityClassTye));
		// A null handler means the delayed variant never ran, so no removal can be pending.
		if (delayPauseHandler != null) {
			delayPauseHandler.removeCallbacks(delayRemoveViewsRunnable);
		}
		container.removeAllViews();
		SJYZLog.d("respone abstract", "remove all views 0");
		View view = localActivityManager.getActivity(activityName).getWindow().getDecorView();
		container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		SJYZLog.d("respone abstract", "add view 0");
	}

	/**
	 * Delayed swap: old views are removed 100 ms later instead of at once. With the old view at
	 * index 0 and the new one at index 1, the removal loop removes index 0, the child count drops
	 * to 1 and the loop ends, so the newly added view survives.
	 */
	protected void setContainerView(String activityName, Class<?> activityClassTye, boolean isNeedDelay) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}
		localActivityManager.startActivity(activityName, initIntent(activityClassTye));
		// Only the page named CONTENT_ACTIVITY_NAME_0 clears the container right away.
		if (!activityName.equals(CONTENT_ACTIVITY_NAME_0)) {
			getDelayHandlerInstance().postDelayed(delayRemoveViewsRunnable, 100);
		} else {
			container.removeAllViews();
			SJYZLog.d("respone abstract", "remove all views 1");
		}
		final View view = localActivityManager.getActivity(activityName).getWindow().getDecorView();
		// A view that is already a child is added again at 200 ms, after the 100 ms removal has
		// run.
		if (!isExist(container, view)) {
			// addView throws IllegalStateException when the view still has a parent; the failure
			// is only printed.
			try {
				container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				SJYZLog.d("respone abstract", "add view");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			getDelayAddViewHandlerInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
						SJYZLog.d("respone abstract", "delay add view");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 200);
		}
	}

	protected abstract ViewGroup getContainer();

	/**
	 * Compares by reference and scans direct children only; returns false for a null container.
	 */
	private boolean isExist(ViewGroup container, View view) {
		boolean isExist = false;
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) == view) {
					return true;
				}
			}
		}
		return isExist;
	}

	@Override
	protected void onDestroy() {
		// Cancels with interruption allowed and empties the map before the activity is torn down.
		Collection<? extends AsyncTask<?, ?, ?>> taskList = map.values();
		Iterator<? extends AsyncTask<?, ?, ?>> i = taskList.iterator();
		while (i.hasNext()) {
			i.next().cancel(true);
		}
		map.clear();
		super.onDestroy();
	}

	/**
	 * Returns the live map rather than a copy, so tasks that callers add are the ones onDestroy
	 * cancels.
	 */
	public HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> getTaskMap() {
		return map;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	/**
	 * i must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public View getShowBadgeView(int i) {
		return tabIvs[i];
	}

	/**
	 * Lazily creates the handler used for the delayed view removal.
	 */
	private Handler getDelayHandlerInstance() {
		if (delayPauseHandler == null) {
			delayPauseHandler = new Handler();
		}
		return delayPauseHandler;
	}

	private Handler getDelayAddViewHandlerInstance() {
		if (delayAddViewHandler == null) {
			delayAddViewHandler = new Handler();
		}
		return delayAddViewHandler;
	}

	/**
	 * Removes the container's child views after a delay.
	 */
	private Runnable delayRemoveViewsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				for (int i = 0; i < container.getChildCount(); i++) {
					container.removeViewAt(i);
				}
				SJYZLog.d("respone abstract", "delay remove all views");
			} catch (Exception e) {
			}
		}
	};
}
