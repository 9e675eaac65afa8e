/*
 * Shows a bottom-sheet dialog of share targets and sends either a fixed promotional message or
 * caller-supplied title, text, link and image to Sina Weibo, QQ friends, QZone, SMS or the
 * DoWXShare helper. Both public entry points build the same layout, store the dialog in
 * mShareDialog and attach one click listener per target. The QQ, QZone and Weibo paths dismiss
 * that stored dialog when the SDK reports success. The constructor registers the Weibo API before
 * any share can run. The QQ, QZone and Weibo paths cast mContext to Activity, so the context
 * passed in must be an Activity for them to work.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.wxapi.DoWXShare;
import com.cyvonia.util.UIUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareMethod {
	private Context mContext;
	private final String QQ_APPID = "YOUR_QQ_APP_ID";
	private final String SINA_KEY = "YOUR_SINA_APP_KEY";
	public static final String TITLE = "司机驿站司机版";
	/**
	 * Created and registered once in the constructor; shareToSinaWeibo queries it for install
	 * state and API level and sends its request through it.
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	public static AlertDialog dialog;
	/**
	 * Holds the dialog most recently opened by shareMethod or shareCustomContent so success
	 * callbacks can close it; a later call replaces it, so callbacks close the newest dialog.
	 */
	private Dialog mShareDialog;
	private final int SHARE_CLIENT = 1;
	private final int SHARE_ALL_IN_ONE = 2;

	public ShareMethod(Context context) {
		// registerApp runs here, so the API is registered before any shareToSinaWeibo call sends a
		// request through it.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, SINA_KEY);
		mWeiboShareAPI.registerApp();
		mContext = context;
	}

	public void shareMethod() {
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		mShareDialog = dialog;
		final ViewGroup rootView = (ViewGroup) View.inflate(mContext,
				R.layout.share, null);
		// Bottom gravity, MATCH_PARENT width and zero decor padding make the dialog span the
		// screen width at the bottom edge; any exception while setting this up returns before any
		// click listener is attached.
		try {
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogStyle);
			window.getDecorView().setPadding(0, 0, 0, 0);
			LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);
			dialog.setContentView(rootView);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final LinearLayout smsLayout = (LinearLayout) rootView
				.findViewById(R.id.smsLayout);
		final LinearLayout sinaLayout = (LinearLayout) rootView
				.findViewById(R.id.sinaLayout);
		final LinearLayout wechatLayout = (LinearLayout) rootView
				.findViewById(R.id.wechatLayout);
		final LinearLayout wechatFriendLayout = (LinearLayout) rootView
				.findViewById(R.id.wechatFriendsLayout);
		final LinearLayout qqfriendLayout = (LinearLayout) rootView
				.findViewById(R.id.qqfriendLayout);
		final LinearLayout qzoneLayout = (LinearLayout) rootView
				.findViewById(R.id.qzoneLayout);
		RelativeLayout cancelBarStub = (RelativeLayout) rootView
				.findViewById(R.id.cancelBarStub);
		// Cancel only dismisses the dialog and starts no share.
		cancelBarStub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sinaLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// bmp is null here, so shareToSinaWeibo falls back to the kglogo drawable.
				shareToSinaWeibo(
						"优质好货源，尽在司机驿站，点击下载安装http://www.freight-app.example/soft", null);
			}
		});

		qqfriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null image and link make doShareQQ substitute its built-in logo URL and download
				// URL.
				doShareQQ("优质好货源，尽在司机驿站，点击下载安装", "司机驿站", null, null);
			}
		});
		qzoneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShareQZone("优质好货源，尽在司机驿站，点击下载安装", "司机驿站", null, null);
			}
		});

		smsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the same text as the Weibo button, with an empty recipient.
				UIUtil.sendSmsUi(mContext, "", "优质好货源，尽在司机驿站，点击下载安装http://www.freight-app.example/soft");
			}
		});

		wechatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DoWXShare doWXShare = new DoWXShare(mContext);
				doWXShare.doShare(null, "优质好货源，尽在司机驿站，点击下载安装", null, false);
			}
		});

		wechatFriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DoWXShare doWXShare = new DoWXShare(mContext);
				doWXShare.doShare(null, "优质好货源，尽在司机驿站，点击下载安装", null, true);
			}
		});
	}

	/**
	 * Shared by doShareQQ and doShareQZone. Cancel is ignored. Success closes mShareDialog and
	 * shows a toast. An error toasts the SDK's message and leaves the dialog open.
	 */
	private IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			// Any exception from dismiss is swallowed so the success toast still shows.
			try {
				mShareDialog.dismiss();
			} catch (Exception e) {
			}
			T.showShort(mContext, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			T.showShort(mContext, "分享失败:" + e.errorMessage);
		}
	};

	/**
	 * QQ好友分享
	 * 
	 */
	private void doShareQQ(String content, String title, String imgPath,
			String shareUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		// An empty or null shareUrl or imgPath falls back to the fixed download page and logo
		// URLs, so the bundle always carries a target URL and exactly one image URL.
		if (TextUtils.isEmpty(shareUrl)) {
			params.putString("targetUrl",
					"http://www.freight-app.example/soft");
		} else {
			params.putString("targetUrl", shareUrl);
		}
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (TextUtils.isEmpty(imgPath)) {
			imageUrls.add("http://www.freight-app.example/images/logo114.png");
		} else {
			imageUrls.add(imgPath);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", "司机驿站");
		// createInstance is called on every share; both casts throw ClassCastException if mContext
		// is not an Activity.
		Tencent mTencent = Tencent.createInstance(QQ_APPID, (Activity) mContext);
		mTencent.shareToQQ((Activity) mContext, params, qZoneShareListener);
	}

	/**
	 * qq空间分享
	 * 
	 */
	private void doShareQZone(String content, String title, String imgPath,
			String shareUrl) {
		// Builds the same bundle as doShareQQ except that no appName is set, then sends it to
		// QZone with the same listener.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		if (TextUtils.isEmpty(shareUrl)) {
			params.putString("targetUrl",
					"http://www.freight-app.example/soft");
		} else {
			params.putString("targetUrl", shareUrl);
		}

		ArrayList<String> imageUrls = new ArrayList<String>();
		if (TextUtils.isEmpty(imgPath)) {
			imageUrls.add("http://www.freight-app.example/images/logo114.png");
		} else {
			imageUrls.add(imgPath);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		Tencent mTencent = Tencent.createInstance(QQ_APPID, (Activity) mContext);
		mTencent.shareToQzone((Activity) mContext, params, qZoneShareListener);
	}

	/**
	 * 新浪微博分享
	 * 
	 */
	private void shareToSinaWeibo(String text, Bitmap bmp) {
		// 获取微博客户端相关信息，如是否安装、支持SDK的版本
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		// Only an installed client whose support level is not -1 gets SHARE_CLIENT; otherwise the
		// method only shows the not-installed toast and sends nothing.
		int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();

		int mShareType = SHARE_CLIENT;
		if (!(isInstalledWeibo && supportApiLevel != -1)) {
			mShareType = SHARE_ALL_IN_ONE;
		}

		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = text;
		// A null bmp is replaced with the kglogo drawable; if decodeResource still yields null,
		// only the text is attached.
		if (null == bmp) {
			bmp = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.kglogo);
		}
		// Clients at level 10351 or above take text and image together. Older clients take a
		// single mediaObject, so when a bitmap exists the image overwrites the text and the text
		// is not sent.
		if (supportApiLevel >= 10351) {
			// 初始化文字
			weiboMessage.textObject = textObject;

			// 添加图片
			if (null != bmp) {
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bmp);
				weiboMessage.imageObject = imageObject;
			}
		} else {
			// 初始化文字
			weiboMessage.mediaObject = textObject;

			// 添加图片
			if (null != bmp) {
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bmp);
				weiboMessage.mediaObject = imageObject;
			}
		}

		// 发起微博分享请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 1. 发送微博消息
		if (mShareType == SHARE_CLIENT) {
			mWeiboShareAPI.sendRequest((Activity) mContext, request);
			// The handler runs against the hosting Activity's current Intent right after sending.
			// errCode 0 closes mShareDialog and toasts success, 2 toasts the error message, and
			// any other code is ignored.
			mWeiboShareAPI.handleWeiboResponse(
					((Activity) mContext).getIntent(),
					new IWeiboHandler.Response() {
						@Override
						public void onResponse(BaseResponse baseResp) {
							switch (baseResp.errCode) {
							case 0:
								try {
									mShareDialog.dismiss();
								} catch (Exception e) {
								}
								T.showShort(mContext, "分享成功");
								break;
							case 2:
								T.showShort(mContext,
										"分享失败:" + baseResp.errMsg);
								break;
							}
						}
					});
		} else {
			T.showShort(mContext, "您尚未安装新浪微博客户端");
		}
	}

	/**
	 * Uses the same dialog and wiring as shareMethod but with caller data. Weibo and SMS send
	 * content and shareUrl joined by a space, so a null shareUrl appears in the text as null.
	 */
	public void shareCustomContent(final String title, final String content,
			final String shareUrl, final String imgUrl) {

		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		mShareDialog = dialog;
		final ViewGroup rootView = (ViewGroup) View.inflate(mContext,
				R.layout.share, null);
		try {
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogStyle);
			window.getDecorView().setPadding(0, 0, 0, 0);
			LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);
			dialog.setContentView(rootView);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final LinearLayout smsLayout = (LinearLayout) rootView
				.findViewById(R.id.smsLayout);
		final LinearLayout sinaLayout = (LinearLayout) rootView
				.findViewById(R.id.sinaLayout);
		final LinearLayout wechatLayout = (LinearLayout) rootView
				.findViewById(R.id.wechatLayout);
		final LinearLayout wechatFriendLayout = (LinearLayout) rootView
				.findViewById(R.id.wechatFriendsLayout);
		final LinearLayout qqfriendLayout = (LinearLayout) rootView
				.findViewById(R.id.qqfriendLayout);
		final LinearLayout qzoneLayout = (LinearLayout) rootView
				.findViewById(R.id.qzoneLayout);
		RelativeLayout cancelBarStub = (RelativeLayout) rootView
				.findViewById(R.id.cancelBarStub);
		cancelBarStub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sinaLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToSinaWeibo(content + " " + shareUrl, null);
			}
		});

		qqfriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only title and content are passed, so QQ friends get the default logo and
				// download URL rather than imgUrl and shareUrl.
				doShareQQ(content, title, null, null);
			}
		});
		qzoneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QZone receives imgUrl and shareUrl, each falling back to the defaults when
				// empty.
				doShareQZone(content, title, imgUrl, shareUrl);
			}
		});

		smsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.sendSmsUi(mContext, "", content + " " + shareUrl);
			}
		});

		wechatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DoWXShare doWXShare = new DoWXShare(mContext);
				// The last argument is false here and true for the wechatFriendsLayout button; all
				// other arguments match.
				doWXShare.doShareWithImgUrl(title, content, shareUrl, imgUrl,
						false);
			}
		});

		wechatFriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DoWXShare doWXShare = new DoWXShare(mContext);
				doWXShare.doShareWithImgUrl(title, content, shareUrl, imgUrl,
						true);
			}
		});
	}
}
