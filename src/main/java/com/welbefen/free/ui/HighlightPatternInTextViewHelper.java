/*
 * Underlines every case-insensitive occurrence of a pattern in a TextView's current text,
 * replacing that text with a spannable copy; an empty pattern leaves the view unchanged.
 */
package com.welbefen.free.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.welbefen.free.model.StringHelper;

public class HighlightPatternInTextViewHelper
{
	public void highlightPattern(TextView textView, String pattern)
	{
		if(StringHelper.isNotEmpty(pattern))
		{
			String lowerPattern = pattern.toLowerCase();
			int patternLength = pattern.length();

			String plainText = textView.getText().toString();

			SpannableString spannable = new SpannableString(plainText);

			int index = 0;
			while(true)
			{
				index = plainText.toLowerCase().indexOf(lowerPattern, index);
				if(index < 0)
				{
					break;
				}
				UnderlineSpan span = new UnderlineSpan();
				int endIndex = index + patternLength;
				spannable.setSpan(span, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after each match, so matches never overlap: "aa" in "aaaa"
				// underlines 0-2 and 2-4.
				index = endIndex;
			}

			textView.setText(spannable);
		}
	}
}
