package com.cyvonia.kzwlg.driverclient.homepage;

import com.cyvonia.kzwlg.driverclient.chat.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通：聊天页面共用的状态。本版本主界面没有沟通标签页，这里只保留各聊天页面读写的静态数据。
 */
public class ChatsActivity {

	/** 通讯录页面最近一次显示的好友(含"申请与通知"条目) */
	public static List<User> ContactInfoList = new ArrayList<User>();

	/** 账号在别处登录 */
	public static boolean isConflict = false;

	/** 当前账号已被移除 */
	public static boolean isCurrentAccountRemoved = false;
}
