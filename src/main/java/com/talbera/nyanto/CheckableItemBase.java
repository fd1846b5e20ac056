/*
 * Base for a menu row with a checkable label button and a check mark, where the checked state
 * lives in an outside CheckListener. Clicking the button asks the listener for the current state,
 * stores the opposite through it, and re-reads it to show or hide the mark.
 */
package com.talbera.nyanto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talbera.fkandroid.view.FkViewContainerRelativeLayout;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.skin.SkinResources;

public abstract class CheckableItemBase extends FkViewContainerRelativeLayout implements View.OnClickListener {
	public CheckableItemBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckableItemBase(Context context){
		this( context, null );
	}
	
	protected View m_checkMark;
	
	@Override
	protected void on_init_view( AttributeSet attrs )
	{
		View v;
		
		// The layout must contain the checkmark, checkable button and checkframe ids used here.
		m_checkMark = find_view_by_id( R.id.main_menu_checkmark );
		
		// Get attributes from res/values/attrs.xml 
		TypedArray as = getContext().getTheme().obtainStyledAttributes( attrs, 
				R.styleable.MainMenuCheckableItem, 0, 0 );
		
		try {
			String buttonText = as.getString( R.styleable.MainMenuCheckableItem_label );
			TextView tv = set_view_text( R.id.main_menu_checkable_button, buttonText );
			tv.setOnClickListener( this );
			
			v = find_view_by_id( R.id.main_menu_checkframe );
			FkViewUtil.set_background_drawable( 
					v, SkinResources.create_check_frame_background() );
		}
		finally {
			// The typed array is recycled even if reading an attribute throws.
			as.recycle();
		}
	}
	
	
	public interface CheckListener
	{
		boolean is_checked( CheckableItemBase item );
		void set_checked( CheckableItemBase item, boolean checked );
	}
	
	
	protected CheckListener m_checkListener;
	public void set_check_listener( CheckListener listener )
	{
		m_checkListener = listener;
		// Refreshes at once so the mark matches the new listener; a null listener hides it.
		update_check_state();
	}
	
	public void update_check_state()
	{
		// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift.
		m_checkMark.setVisibility( ( m_checkListener != null ) && m_checkListener.is_checked( this ) ?
				View.VISIBLE : View.INVISIBLE );
	}

	
	@Override
	public void onClick( View v )
	{
		// Without a listener, a click does nothing.
		if( m_checkListener != null ){
			boolean checked = !m_checkListener.is_checked( this );
			m_checkListener.set_checked( this, checked );
			
			update_check_state();
		}
	}
}
