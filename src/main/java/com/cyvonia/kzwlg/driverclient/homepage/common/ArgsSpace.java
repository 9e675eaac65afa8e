/*
 * Integer codes 0, 1 and 2 for the driver's home, discover and me pages.
 */
package com.cyvonia.kzwlg.driverclient.homepage.common;

public class ArgsSpace {
	/**
	 * 司机主页
	 */
	public final static int HOME=0x00;
	/**
	 * 发现页面
	 */
	public final static int DISCOVER=0x01;
	/**
	 * 我的页面
	 */
	public final static int ME=0x02;
}
