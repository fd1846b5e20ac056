/*
 * A checkable list item whose content comes from the checkable_text layout, inflated with the same
 * attributes passed to the base constructor.
 */
package com.talbera.nyanto.wallpaper;

import android.content.Context;
import android.util.AttributeSet;

import com.talbera.nyanto.CheckableItemBase;
import com.talbera.nyanto.R;

public class DialogCheckableText extends CheckableItemBase{

	public DialogCheckableText(Context context) {
		this(context, null);
	}

	public DialogCheckableText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(R.layout.checkable_text, attrs);
	}

}
