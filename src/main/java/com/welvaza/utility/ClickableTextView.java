package com.welvaza.utility;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A TextView whose given words are clickable.
 */
public class ClickableTextView extends TextView {

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the text with the first place each word occurs made clickable through that word's
	 * span (a span object marks one range only). A word that does not occur is left plain.
	 */
	public void setTextWithClickableWords(String text, List<ClickableWord> clickableWords) {
		SpannableString spannableString = new SpannableString(text);
		for (ClickableWord clickableWord : clickableWords) {
			// The search is case-sensitive and finds only the first occurrence.
			int start = text.indexOf(clickableWord.getWord());
			// For example, "Terms" in "Read the Terms" starts at 9, so the span covers 9 to 14.
			if (start >= 0)
				spannableString.setSpan(clickableWord.getClickableSpan(), start, start + clickableWord.getWord().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannableString);
		// Without this movement method the spans receive no taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
