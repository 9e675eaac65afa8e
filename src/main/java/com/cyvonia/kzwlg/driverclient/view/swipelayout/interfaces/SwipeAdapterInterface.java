package com.cyvonia.kzwlg.driverclient.view.swipelayout.interfaces;

/**
 * 该接口用于内部与适配器进行交互，此应用所实现的适配器必须实现该接口
 * @ClassName: SwipeAdapterInterface
 * @Description: 适配器接口
 */
public interface SwipeAdapterInterface {
	/**
	 * 获取不同位置的SwipeLayout资源ID，需要对照ListView相应位置显示情况
	 * @param position
	 * @return 布局资源ID，如：R.layout.standard_swipe_layout
	 */
	public int getSwipeLayoutResourceId(int position);
}
