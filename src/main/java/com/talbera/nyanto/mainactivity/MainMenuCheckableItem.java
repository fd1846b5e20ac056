/*
 * A toggle row for the main menu that inflates main_menu_checkable_item and leaves check handling
 * to CheckableItemBase.
 */
package com.talbera.nyanto.mainactivity;

import android.content.Context;
import android.util.AttributeSet;

import com.talbera.nyanto.CheckableItemBase;
import com.talbera.nyanto.R;

public class MainMenuCheckableItem extends CheckableItemBase{

	public MainMenuCheckableItem(Context context) {
		this(context,null);
	}
	
	public MainMenuCheckableItem(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.inflate(R.layout.main_menu_checkable_item, attrs);
	}
}
