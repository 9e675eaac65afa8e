/*
 * Stand-in for the Easemob chat SDK's message (com.easemob.chat.EMMessage): type, direction, sender,
 * body and extra attributes of one chat message.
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

	public Direct direct;
	private final Type mType;
	private final String mFrom;
	private final MessageBody mBody;
	private final Map<String, Object> mAttributes = new HashMap<String, Object>();

	public EMMessage(Type type, Direct direct, String from, MessageBody body) {
		mType = type;
		this.direct = direct;
		mFrom = from;
		mBody = body;
	}

	public Type getType() {
		return mType;
	}

	public String getFrom() {
		return mFrom;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setAttribute(String name, boolean value) {
		mAttributes.put(name, value);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = mAttributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}
}
