package com.welvaza.utility;

import android.text.style.ClickableSpan;

/**
 * A word of a ClickableTextView's text and the span run when it is tapped.
 */
public class ClickableWord {

	/**
	 * Must match the text exactly, case included, to become clickable.
	 */
	private String word;
	private ClickableSpan clickableSpan;

	public ClickableWord(String word, ClickableSpan clickableSpan) {
		this.word = word;
		this.clickableSpan = clickableSpan;
	}

	public String getWord() {
		return word;
	}

	public ClickableSpan getClickableSpan() {
		return clickableSpan;
	}
}
