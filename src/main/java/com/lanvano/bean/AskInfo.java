/*
 * An immutable record of one purchase question with its answer, time and asker, filled through the
 * constructor. AskAdapter hides the answer when it is null or empty.
 */
package com.lanvano.bean;

import java.io.Serializable;

/**
 * 购买咨询
 */
public class AskInfo implements Serializable {
	private String question;
	private String answer;
	private String time;
	private String userName;

	public AskInfo(String question, String answer, String time, String userName) {
		this.question = question;
		this.answer = answer;
		this.time = time;
		this.userName = userName;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getTime() {
		return time;
	}

	public String getUserName() {
		return userName;
	}
}
