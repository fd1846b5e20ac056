/*
 * Full-view overlay that fills with the skin background colour, adjusted by an AlphaFader, to fade
 * screen transitions in and out. A fade start sends a tick message; each tick advances the fader,
 * redraws, and reschedules itself every 16 ms until the fader finishes. Messages go through a
 * WeakRefHandler that calls back on_handler_message.
 */
package com.talbera.nyanto;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.talbera.fkandroid.anim.AlphaFader;
import com.talbera.fkandroid.anim.FkDecelateInterpolator;
import com.talbera.fkandroid.misc.WeakRefHandler;
import com.talbera.nyanto.skin.SkinResources;

public class ActivityFadeView extends View implements WeakRefHandler.MessageHandler {

	public ActivityFadeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public ActivityFadeView(Context context, AttributeSet attrs) {
		this( context, attrs, 0 );
	}

	public ActivityFadeView(Context context) {
		this( context, null );
	}
	
	private int m_fillColor;
	private int m_duration;
	private AlphaFader m_fader;
	private WeakRefHandler m_animHandler; 

	private void init()
	{
		m_fillColor = SkinResources.COLOR_BG_A;
		m_duration = getResources().getInteger( R.integer.activity_transition_duration );
		
		m_fader = new AlphaFader();
		m_fader.set_interpolator( new FkDecelateInterpolator( 2.0f ) );
		m_animHandler = new WeakRefHandler( this );
		
		// Starts at fader value 0.0, the value a fade-out begins from.
		reset( 0.0f );
	}
	
	public void reset( float c )
	{
		m_fader.reset( c );
		invalidate();
	}
	
	public void start_fade_out()
	{
		// Runs from 0 to 1 over the duration read from resources; fade-in runs the same range in
		// reverse.
		m_fader.start( 0.0f, 1.0f, m_duration );
		m_animHandler.send_message( MSG_ANIM_TICK );
	}
	
	public void start_fade_in()
	{
		m_fader.start( 1.0f, 0.0f, m_duration );
		m_animHandler.send_message( MSG_ANIM_TICK );
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		canvas.drawColor( m_fader.get_multiplied_color( m_fillColor ) );
	}
	
	@Override
	public boolean on_handler_message( Message msg )
	{
		boolean handled = true;
		
		if( msg.what == MSG_ANIM_TICK ){
			on_animation_tick();
		}
		else {
			// Unknown messages return false so they are not reported as handled.
			handled = false;
		}
		
		return handled;
	}
	
	private void on_animation_tick()
	{
		m_fader.update();
		// Rescheduling stops once the fader finishes, but the invalidate below still draws the
		// final value.
		if( !m_fader.is_finished() ){
			m_animHandler.send_message_delayed( MSG_ANIM_TICK, ANIMATION_INTERVAL );
		}
		
		invalidate();
	}


	private static final int MSG_ANIM_TICK = 1;
	private static final long ANIMATION_INTERVAL = 16L;

}
