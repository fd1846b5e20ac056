/*
 * A checkable option row that inflates a subclass layout and finds a label, a check mark and an
 * optional rounded image by ids the subclass supplies. The check mark shows the checked state:
 * visible when checked, and invisible but still taking space when not. When the mark has been
 * hidden with GONE, setChecked changes nothing.
 */
package com.talbera.fkandroid.dialogtpl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.talbera.fkandroid.customview.RoundedCornerImageView;
import com.talbera.fkandroid.view.FkViewContainerLinearLayout;

public abstract class FkDialogOptionListItem extends FkViewContainerLinearLayout implements Checkable{
	private TextView m_label;
	private View m_checkMark;
	private RoundedCornerImageView m_imageView;
	private boolean m_checked;

	protected abstract int get_layout_id();
	protected abstract int get_check_mark_view_id();
	protected abstract int get_label_view_id();
	protected abstract int get_list_item_image_view_id();

	public FkDialogOptionListItem(Context context_) {
		this(context_, null);
	}
	public FkDialogOptionListItem(Context context_, AttributeSet attrs_) {
		super(context_, attrs_);
		// These abstract getters run inside the superclass constructor, before subclass fields are
		// set, so they must not depend on those fields.
		inflate( get_layout_id(), attrs_);
		// An id of zero or less means the layout has no image view.
		if( get_list_item_image_view_id() > 0){
			m_imageView = (RoundedCornerImageView) find_view_by_id( get_list_item_image_view_id());
		}
	}
	protected void on_init_view( AttributeSet attrs_){
		m_checkMark = find_view_by_id( get_check_mark_view_id());
		// A zero label id leaves m_label null, and set_item_label then does nothing.
		if( get_label_view_id() != 0)
			m_label = (TextView) find_view_by_id( get_label_view_id());
		setChecked(false);
	}
	public void set_item_label( CharSequence label_){
		if( m_label != null)
			m_label.setText( label_);
	}
	public void set_check_mark_visible( boolean visible_){
		m_checkMark.setVisibility( visible_ ? View.VISIBLE : View.GONE);
	}
	@Override
	public void setChecked( boolean checked_) {
		if( m_checkMark.getVisibility() != View.GONE){
			m_checked = checked_;
			m_checkMark.setVisibility( (m_checked) ? View.VISIBLE : View.INVISIBLE);
		}
	}
	@Override
	public boolean isChecked() {
		return m_checked;
	}
	@Override
	public void toggle() {
		setChecked( !m_checked);
	}
	boolean has_image_view(){
		return m_imageView != null;
	}
	@SuppressWarnings("deprecation")
	public void set_image_drawable( Drawable d_){
		if( m_imageView != null){
			// The drawable must be a BitmapDrawable, or the cast throws.
			m_imageView.set_bitmap( ((BitmapDrawable)d_).getBitmap(), 0.0f, false);
		}
	}
}
