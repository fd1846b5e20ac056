/*
 * A clickable vertical layout that shows a color tag sample, with a check mark to show it is
 * selected. The constructors inflate the button layout. on_init_view stores the check mark and
 * sets the backgrounds of the check frame and the button. The check state exists only as the
 * mark's visibility, so set_check and is_checked read and write the same view. set_tag_id replaces
 * the sample image with the small drawable for the given tag.
 */
package com.talbera.nyanto.taskedit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.FkDrawableUtil;
import com.talbera.fkandroid.view.FkViewContainerLinearLayout;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.AppResources;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;

public class ColorTagButton extends FkViewContainerLinearLayout {
	
	private View m_checkMark;
	
	

	/**
	 * Passes null attributes, so a button built in code is inflated the same way as one declared
	 * in XML.
	 */
	public ColorTagButton(Context context) {
		this(context ,null);
	}
	
	public ColorTagButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		this.inflate(R.layout.fragment_task_property_colortag_button, attrs);
	}
	
	@Override
	protected void on_init_view(AttributeSet attrs) {
		// The layout itself takes presses, so its selector background can respond to them.
		this.setClickable(true);
		
		// チェックマーク
		m_checkMark = find_view_by_id(R.id.colortag_check);
		
		// 選択時のチェック背景
		{
			View checkFrame = find_view_by_id(R.id.check_frame);
			FkViewUtil.set_background_drawable(checkFrame, SkinResources.create_check_frame_background());
		}
		
		// ボタンの背景
		{
			GradientDrawable shape;
			shape = new GradientDrawable();
			// One density-independent pixel is used for both the dash length and the gap of the
			// stroke, which gives a dotted border.
			final float pixel = FkDisplayUtil.dip_to_pixel(1.0f);
			shape.setStroke(SkinResources.DIMEN_LINE_WIDTH, SkinResources.COLOR_LINE, pixel, pixel);
			// Combines the translucent drawable and the dotted shape into a two-state selector for
			// the button.
			FkViewUtil.set_background_drawable(this, FkDrawableUtil.create_selector_2states_button(SkinResources.DRAWABLE_TRANSLUCENT, shape));
		}
	}
	
	/**
	 * 選択状態を設定します
	 */
	public void set_check(boolean check) {
		// INVISIBLE rather than GONE keeps the mark's space, so toggling does not resize the
		// button. is_checked depends on exactly this visibility.
		m_checkMark.setVisibility(check ? View.VISIBLE: View.INVISIBLE);
	}
	
	/**
	 * チェックの取得
	 */
	public boolean is_checked() {
		return m_checkMark.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * タグの設定
	 */
	public void set_tag_id(int tag_id) {
		ImageView imageView = (ImageView) find_view_by_id(R.id.colortag_colorsampleview);
		imageView.setImageDrawable(AppResources.get_instance().get_small_tag_drawable(tag_id));
	}
}
