/*
 * Serializable question-and-answer text pair with plain getters and setters.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

import java.io.Serializable;

public class QnaItem implements Serializable {

	/**
	 * Keep this fixed so previously serialized items still deserialize.
	 */
	private static final long serialVersionUID = -714458537976473014L;

	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
