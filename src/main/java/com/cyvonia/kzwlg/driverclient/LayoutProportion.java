package com.cyvonia.kzwlg.driverclient;

/**
 * Holds pixel sizes for views, all computed once in the constructor from the screen size. Most of
 * them scale with a 2:3 portrait layout box rather than the raw screen, so their proportions stay
 * the same on taller or wider displays.
 */
public class LayoutProportion {
	/**
	 * 币种item宽度所占的比率
	 */
	private final float itemW_rate = 0.9444f;
	/**
	 * 币种item高宽比（高/宽）的比率
	 */
	private final float itemHW_rate = 0.1471f;

	/**
	 * 主界面-标题高度所占高度比率
	 */
	private final float titleH_rate = 0.08950617f;
	/**
	 * 主界面-置顶高度所占总高度的比率
	 */
	private final float topH_rate = 0.33529413f;
	/**
	 * 主界面底部
	 * 
	 * @标签 LayoutProportion_mainBottomHRate
	 */
	private final float mainBottomHRate = 0.11141305f;
	/**
	 * 主界面底部文字
	 * 
	 * @标签 LayoutProportion_mainBottomTextHRate
	 */
	private final float mainBottomTextHRate = 0.34146342f;

	/**
	 * 主界面-饼图扇区文字大小所占高度比率
	 */
	private final float pieviewTextsizeHRatr = 0.032608695f;

	/**
	 * 我的-->认证页面-头像所占宽度比率
	 */
	private final float authCarPicWRate = 0.29814816f;
	/**
	 * 我的-->认证页面-头像高/宽比率
	 */
	private final float authCarPicWHRate = 1.0204082f;
	/**
	 * 我的-->地址页面-tag图标所占宽度比率
	 */
	private final float addrMapTagWRate = 0.08293839f;
	/**
	 * 我的-->地址页面-tag图标高/宽比例
	 */
	private final float addrMapTagHWRate = 1.5869565f;
	/**
	 * 滑动按钮所占宽度比率
	 */
	private final float sliptButtonW_rate = 0.1444f;
	/**
	 * 滑动按钮高/宽比率
	 */
	private final float sliptButtonHW_rate = 0.5562f;

	/**
	 * 主界网络推荐中-标题按钮所占的高度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_recommondTitleBtnRate
	 */
	private final float recommondTitleBtnRate = 0.0584042f;
	/**
	 * 主界网络推荐中-标题按钮宽/高所占的比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_recommondTitleBtnWHRate
	 */
	private final float recommondTitleBtnWHRate = 4.25f;
	/**
	 * 推荐饼图扇区所占的宽度比率
	 * 
	 * @标签 LayoutProportion_recommondPieviewWidthRate
	 */
	private final float recommondPieviewWidthRate = 0.4375f;

	/**
	 * 推荐饼图扇区间隔所占的宽度比率
	 * 
	 * @标签 LayoutProportion_recommondPieviewDistanceRate
	 */
	private final float recommondPieviewDistanceRate = 0.014285714f;

	/**
	 * 推荐信息分行显示-分隔线上边距所占的高度比率
	 * 
	 * @标签 LayoutProportion_recommondLinePaddingTopRate
	 */
	private final float recommondLinePaddingTopRate = 0.008802817f;

	/**
	 * 推荐信息分行显示-分隔线左边距所占的高度比率
	 * 
	 * @标签 LayoutProportion_recommondLinePaddingLeftRate
	 */
	private final float recommondLinePaddingLeftRate = 0.017605634f;

	/**
	 * 推荐饼图内文字大小所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_recommondTextSizeRate
	 */
	private final float recommondTextSizeRate = 0.05f;
	/**
	 * 推荐饼图内数字大小所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_recommondTextNumSizeRate
	 */
	private final float recommondTextNumSizeRate = 0.08f;

	/**
	 * 地图显示界面-定位按钮所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_mapLocBtnWRate
	 */
	private final float mapLocBtnWRate = 0.109375f;
	/**
	 * 地图显示界面-定位按钮距离左端距离所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_mapLocBtnMarginLeftRate
	 */
	private final float mapLocBtnMarginLeftRate = 0.046875f;
	/**
	 * 地图显示界面-缩放按钮所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_mapZoomBtnWRate
	 */
	private final float mapZoomBtnWRate = 0.109375f;
	/**
	 * 地图显示界面-滑动菜单入口按钮左边距离所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_slideMenuEntryMarginLeftRate
	 */
	private final float slideMenuEntryMarginLeftRate = 0.03125f;
	/**
	 * 地图显示界面-入口按钮所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_slideMenuEntryWRate
	 */
	private final float slideMenuEntryWRate = 0.0703125f;

	/**
	 * 我的-》认证界面-车辆照片宽/高比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_authPhotoviewWRate
	 */
	private final float authPhotoviewWRate = 1.569378f;

	/**
	 * 我的-》认证界面-车辆照片所占的高度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_authPhotoviewHRate
	 */
	private final float authPhotoviewHRate = 0.18397887f;
	/**
	 * 我的-》认证界面-新车辆照片高/宽比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_newAuthPhotoviewHRate
	 */
	private final float newAuthPhotoviewHRate = 0.71794873f;

	/**
	 * 我的-》认证界面-新车辆照片所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_newAuthPhotoviewWRate
	 */
	private final float newAuthPhotoviewWRate = 0.37037036f;

	/**
	 * 车辆认证背面-两照片之间间隔距离所占的宽度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_midSpaceWidthRate
	 */
	private final float midSpaceWidthRate = 0.074074075f;

	/**
	 * 我的-》认证界面-车辆照片文字区域所占的高度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_authPhotoviewTextHRate
	 */
	private final float authPhotoviewTextHRate = 0.15350877f;
	/**
	 * 我的-》认证界面-失败图标所占的高度比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_authIconHRate
	 */
	private final float authIconHRate = 0.15926641f;
	/**
	 * 我的-》认证界面-失败图标所占的高宽比率
	 * 
	 * @type float
	 * @标签 LayoutProportion_authIconHWRate
	 */
	private final float authIconHWRate = 0.85714287f;
	/**
	 * 车源详情-对方账期所占宽度百分比
	 * 
	 * @type float
	 * @标签 LayoutProportion_debtsWaybillPopupBgWRate
	 */
	private final float debtsWaybillPopupBgWRate = 0.375f;
	/**
	 * 主界面下方操作按钮部分所占高度百分比
	 * 
	 * @type float
	 * @标签 LayoutProportion_bottomHRate
	 */
	private final float bottomHRate = 0.11469265f;
	/**
	 * 主界面下方操作按钮部分下方横线距离底部边缘所占高度百分比
	 * 
	 * @type float
	 * @标签 LayoutProportion_bottomLowLineHRate
	 */
	private final float bottomLowLineHRate = 0.07496252f;
	/**
	 * 首页滑动视图所占高度百分比
	 * 
	 * @type float
	 * @标签 LayoutProportion_homePageSlideViewHRate
	 */
	private final float homePageSlideViewHRate = 0.29085457f;
	/**
	 * 聊天图片在聊天对话框中所占宽度百分比
	 * 
	 * @type float
	 * @标签 LayoutProportion_chatpopWRate
	 */
	private float chatpopWRate = 0.34666666f;

	/**
	 * 屏幕高度
	 */
	public final int screenH;
	/**
	 * 屏幕宽度
	 */
	public final int screenW;
	/**
	 * 界面宽度
	 */
	public final int layoutW;
	/**
	 * 界面高度
	 */
	public final int layoutH;
	/**
	 * 币种项目高度（cy_item）
	 */
	public final int itemH;

	/**
	 * 主界面-标题高度
	 */
	public final int titleH;

	/**
	 * 主界面-置顶高度
	 */
	public final int topH;
	/**
	 * 主界面-底部高度
	 */
	public final int mainBottomH;
	/**
	 * 主界面-底部文字高度
	 * 
	 * @标签 LayoutProportionMainBottmTextH
	 */
	public final int mainBottmTextH;

	/**
	 * 主界面-饼图扇区文字大小
	 */
	public final int pieviewTextSize;

	/**
	 * 认证界面-头像的宽度
	 */
	public final int authCarPicW;
	/**
	 * 认证界面-头像的高度
	 */
	public final int authCarPicH;

	/**
	 * 地址界面-map图标的宽度
	 */
	public final int addrMapTagW;
	/**
	 * 地址界面-map图标的高度
	 */
	public final int addrMapTagH;

	/**
	 * 滑动按钮的宽度
	 */
	public final int sliptButtonW;
	/**
	 * 滑动按钮的高度
	 */
	public final int sliptButtonH;

	/**
	 * 主界面网络推荐中按钮的高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_recommondTitleBtnH
	 */
	public final int recommondTitleBtnH;
	/**
	 * 主界面网络推荐中按钮的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_recommondTitleBtnW
	 */
	public final int recommondTitleBtnW;
	/**
	 * 主界面-推荐饼图扇区的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_recommondPieviewW
	 */
	public final int recommondPieviewW;
	/**
	 * 主界面-推荐饼图扇区的间距
	 * 
	 * @type int
	 * @标签 LayoutProportion_recommondPieviewDistance
	 */
	public final int recommondPieviewDistance;
	/**
	 * 主界面-推荐信息分行显示-分隔线的上边距
	 * 
	 * @type int
	 * @标签 LayoutProportion_recommondLinePaddingTop
	 */
	public final int recommondLinePaddingTop;

	/**
	 * 主界面-推荐信息分行显示-分隔线的左边距
	 * 
	 * @type int
	 * @标签 LayoutProportion_recommondLinePaddingLeft
	 */
	public final int recommondLinePaddingLeft;

	/**
	 * 推荐饼图内文字大小
	 * 
	 * @type float
	 * @标签 LayoutProportion_recommondTextSize
	 */
	public final float recommondTextSize;
	/**
	 * 推荐饼图内数字大小
	 * 
	 * @type float
	 * @标签 LayoutProportion_recommondTextNumSize
	 */
	public final float recommondTextNumSize;

	/**
	 * 地图显示界面-定位按钮的宽度
	 * 
	 * @标签 LayoutProportionMapLocBtnW
	 */
	public final int mapLocBtnW;
	/**
	 * 地图显示界面-定位按钮距离左端距离所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_mapLocBtnMarginLeft
	 */
	public final int mapLocBtnMarginLeft;
	/**
	 * 地图显示界面-缩放按钮所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_mapZoomBtnW
	 */
	public final int mapZoomBtnW;

	/**
	 * 地图显示界面-滑动菜单入口按钮左边距离所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_slideMenuEntryMarginLeft
	 */
	public final int slideMenuEntryMarginLeft;
	/**
	 * 地图显示界面-滑动菜单入口按钮所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_slideMenuEntryW
	 */
	public final int slideMenuEntryW;

	/**
	 * 我的-》认证界面-车辆照片所占的高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_authPhotoviewH
	 */
	public final int authPhotoviewH;

	/**
	 * 我的-》认证界面-车辆照片所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_authPhotoviewW
	 */
	public final int authPhotoviewW;

	/**
	 * 我的-》认证界面-车辆照片所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_newAuthPhotoviewW
	 */
	public final int newAuthPhotoviewW;

	/**
	 * 我的-》认证界面-车辆照片所占的高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_newAuthPhotoviewH
	 */
	public final int newAuthPhotoviewH;

	/**
	 * 车辆认证背面两个照片中间宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_midSpaceWidth
	 */
	public final int midSpaceWidth;

	/**
	 * 我的-》认证界面-车辆照片文字部分所占的高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_authTextH
	 */
	public final int authTextH;

	/**
	 * 我的-》认证界面-失败图标所占的高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_authIconH
	 */
	public final int authIconH;

	/**
	 * 我的-》认证界面-失败图标所占的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_authIconW
	 */
	public final int authIconW;
	/**
	 * 车源详情-对方账期宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_debtsWaybillPopupBgW
	 */
	public final int debtsWaybillPopupBgW;
	/**
	 * 主界面下方操作按钮部分高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_bottomH
	 */
	public final int bottomH;
	/**
	 * 主界面下方操作按钮部分横线在下边缘的距离
	 * 
	 * @type int
	 * @标签 LayoutProportion_bottomLowLineH
	 */
	public final int bottomLowLineH;
	/**
	 * 首页滑动视图高度
	 * 
	 * @type int
	 * @标签 LayoutProportion_homePageSlideViewH
	 */
	public final int homePageSlideViewH;
	/**
	 * 聊天图片在聊天对话框中的宽度
	 * 
	 * @type int
	 * @标签 LayoutProportion_chatpopW
	 */
	public final int chatpopW;

	/**
	 * Both arguments are in pixels. A zero width makes the ratio test Infinity or NaN. Either way
	 * layoutW and layoutH end up 0, and so does every size derived from them.
	 */
	public LayoutProportion(int screenHeight, int screenWidth) {
		this.screenH = screenHeight;
		this.screenW = screenWidth;
		// Fits the largest 2:3 (width:height) box into the screen. On a tall screen such as
		// 1080x1920 (ratio 1.78), layoutW = 1080 and layoutH = 1620. On a screen 800 high by 1280
		// wide, layoutH = 800 and layoutW = (int)(800 * 0.66667) = 533.
		if ((float) screenHeight / screenWidth >= 1.5f) {
			this.layoutW = screenWidth;
			this.layoutH = (int) (layoutW * 1.5f);
		} else {
			this.layoutH = screenHeight;
			this.layoutW = (int) (layoutH * 0.66667f);
		}

		// Every (int) cast truncates toward zero. With a width of 1080: 1080 * 0.9444 * 0.1471 =
		// 150.03, so itemH = 150.
		this.itemH = (int) (layoutW * itemW_rate * itemHW_rate);
		this.titleH = (int) (layoutH * titleH_rate);
		this.topH = (int) (layoutH * topH_rate);
		this.mainBottomH = (int) (layoutH * mainBottomHRate);
		// This is derived from mainBottomH after it was truncated, so rounding losses add up. With
		// layoutH 1620: mainBottomH = 180, and the text height is (int)(180 * 0.3415) = 61.
		this.mainBottmTextH = (int) (mainBottomH * mainBottomTextHRate);
		this.pieviewTextSize = (int) (layoutH * pieviewTextsizeHRatr);

		this.authCarPicW = (int) (layoutW * authCarPicWRate);
		// A size derived from another truncated size keeps its aspect ratio only to within about
		// one pixel. That applies to each such pair below.
		this.authCarPicH = (int) (authCarPicW * authCarPicWHRate);

		this.addrMapTagW = (int) (layoutW * addrMapTagWRate);
		this.addrMapTagH = (int) (addrMapTagW * addrMapTagHWRate);

		this.sliptButtonW = (int) (layoutW * sliptButtonW_rate);
		this.sliptButtonH = (int) (sliptButtonW * sliptButtonHW_rate);

		this.recommondTitleBtnH = (int) (layoutH * recommondTitleBtnRate);
		// The width follows the truncated height. With layoutH 1620 the height is 94 and the width
		// is (int)(94 * 4.25) = 399.
		this.recommondTitleBtnW = (int) (recommondTitleBtnH * recommondTitleBtnWHRate);

		this.recommondPieviewW = (int) (layoutW * recommondPieviewWidthRate);

		this.recommondPieviewDistance = (int) (layoutW * recommondPieviewDistanceRate);

		this.recommondLinePaddingTop = (int) (layoutH * recommondLinePaddingTopRate);
		// The left padding scales with layoutH, not layoutW, just like the top padding.
		this.recommondLinePaddingLeft = (int) (layoutH * recommondLinePaddingLeftRate);

		// Text sizes stay float and are not truncated.
		this.recommondTextSize = (layoutW * recommondTextSizeRate);
		this.recommondTextNumSize = (layoutW * recommondTextNumSizeRate);

		this.mapLocBtnW = (int) (layoutW * mapLocBtnWRate);
		this.mapLocBtnMarginLeft = (int) (layoutW * mapLocBtnMarginLeftRate);
		this.mapZoomBtnW = (int) (layoutW * mapZoomBtnWRate);

		this.slideMenuEntryMarginLeft = (int) (layoutW * slideMenuEntryMarginLeftRate);
		this.slideMenuEntryW = (int) (layoutW * slideMenuEntryWRate);

		this.authPhotoviewH = (int) (layoutH * authPhotoviewHRate);
		// Here the width is derived from the height. In the new photo pair below, the height
		// follows the width.
		this.authPhotoviewW = (int) (authPhotoviewH * authPhotoviewWRate);
		this.newAuthPhotoviewW = (int) (layoutW * newAuthPhotoviewWRate);
		this.newAuthPhotoviewH = (int) (newAuthPhotoviewW * newAuthPhotoviewHRate);
		this.midSpaceWidth = (int) (layoutW * midSpaceWidthRate);

		// This scales with authPhotoviewH, not with the layout height.
		this.authTextH = (int) (authPhotoviewH * authPhotoviewTextHRate);

		this.authIconH = (int) (layoutH * authIconHRate);
		this.authIconW = (int) (authIconH * authIconHWRate);

		this.debtsWaybillPopupBgW = (int) (layoutW * debtsWaybillPopupBgWRate);

		// These four use the full screen size, not the 2:3 box, so they grow on screens taller or
		// wider than 2:3. With a screen height of 1920: bottomH = (int)(1920 * 0.1147) = 220.
		this.bottomH = (int) (this.screenH * bottomHRate);
		this.bottomLowLineH = (int) (this.screenH * bottomLowLineHRate);
		this.homePageSlideViewH = (int) (this.screenH * homePageSlideViewHRate);
		this.chatpopW = (int) (this.screenW * chatpopWRate);
	}

}
