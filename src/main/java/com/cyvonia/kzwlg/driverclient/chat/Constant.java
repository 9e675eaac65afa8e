package com.cyvonia.kzwlg.driverclient.chat;

/**
 * Shared keys, attribute names and numeric codes for the chat module.
 */
public class Constant {
	
    //新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    
    //群聊
    public static final String GROUP_USERNAME = "item_groups";
    
    //聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    //聊天机器人
    public static final String CHAT_ROBOT = "item_robots";

    public static final String ACCOUNT_REMOVED = "account_removed";
    
    public static final String FRIENDS_USERNAME = "item_friends";
    
    /**
     * Keys of boolean flags carried as message attributes.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    public static final String CMD_TOAST_BROADCAST = "easemob.demo.cmd.toast";
    public static final String CMD_FROM = "cmdfrom";
    public static final String CMD_DELETECONTACT_ACTION = "deletecontact_action";
    
    public static final String MESSAGE_ATTR_IS_QUOTATION = "is_quotation";

	/** 请求服务器返回成功 */
	public static final int REQUEST_SUCCESS = 0;

	/** 司机用户 */
	public static final int USER_TYPE_DR = 1;

	/** 企业用户 */
	public static final int USER_TYPE_EN = 2;
	
	/**
	 * Enterprise subtypes, a separate scale from USER_TYPE_*; the numbers 1 and 2 coincide only by
	 * value.
	 */
	public static final int ENTYPE_INDIVIDUAL = 1;
	
	public static final int ENTYPE_COMPANY = 2;
}
