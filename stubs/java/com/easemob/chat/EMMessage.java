/*
 * Stand-in for the Easemob chat SDK's message (com.easemob.chat.EMMessage): type, direction, sender,
 * receiver (a user or a group id), body and extra attributes of one chat message.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	private final Type mType;
	private String mFrom;
	private String mTo;
	private ChatType mChatType = ChatType.Chat;
	private MessageBody mBody;
	private long mMsgTime = System.currentTimeMillis();
	private final Map<String, Object> mAttributes = new HashMap<String, Object>();

	public EMMessage(Type type, Direct direct, String from, MessageBody body) {
		mType = type;
		this.direct = direct;
		mFrom = from;
		mBody = body;
	}

	/** 新建一条待发送的消息，发送方为当前登录用户 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), null);
	}

	public Type getType() {
		return mType;
	}

	public String getFrom() {
		return mFrom;
	}

	/** 接收方：用户名或群id */
	public String getTo() {
		return mTo;
	}

	public void setReceipt(String to) {
		mTo = to;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	/**
	 * Only boolean attributes can be set here, whereas the SDK's EMMessage also has setAttribute
	 * overloads for string and int values.
	 */
	public void setAttribute(String name, boolean value) {
		mAttributes.put(name, value);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = mAttributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** The copy the receiver gets: same body and attributes, direction RECEIVE. */
	EMMessage copyReceived() {
		EMMessage copy = new EMMessage(mType, Direct.RECEIVE, mFrom, mBody);
		copy.mTo = mTo;
		copy.mChatType = mChatType;
		copy.mMsgTime = mMsgTime;
		copy.mAttributes.putAll(mAttributes);
		return copy;
	}
}
