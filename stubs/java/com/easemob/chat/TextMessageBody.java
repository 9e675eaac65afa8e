/*
 * Stand-in for the Easemob chat SDK's text body (com.easemob.chat.TextMessageBody).
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
