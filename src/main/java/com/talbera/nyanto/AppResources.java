/*
 * Singleton cache of the six colour-tag icons in three sets (normal, finished and small), each
 * indexed by tag 0..5. init_instance builds it once during app setup, and get_instance returns
 * null before that.
 */
package com.talbera.nyanto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class AppResources {

	private static AppResources m_instance;
	
	public static void init_instance( Context context )
	{
		// Later calls keep the first instance, even with a different context.
		if( m_instance == null ){
			m_instance = new AppResources( context );
		}
	}
	
	public static AppResources get_instance(){ return m_instance; }

	/**
	 * Each array below holds one drawable per tag, so an index outside 0..5 throws.
	 */
	private static final int NUM_OF_COLOR_TAGS = 6;
	
	private Drawable[] m_tagDrawables, m_tagFinishedDrawables, m_smallTagDrawables;

	private AppResources( Context context )
	{
		// get 'tag color' icon drawables.
		Resources res = context.getResources();
		m_tagDrawables = new Drawable[ NUM_OF_COLOR_TAGS ];
		m_tagDrawables[ 0 ] = res.getDrawable( R.drawable.ic_tag_00 );
		m_tagDrawables[ 1 ] = res.getDrawable( R.drawable.ic_tag_01 );
		m_tagDrawables[ 2 ] = res.getDrawable( R.drawable.ic_tag_02 );
		m_tagDrawables[ 3 ] = res.getDrawable( R.drawable.ic_tag_03 );
		m_tagDrawables[ 4 ] = res.getDrawable( R.drawable.ic_tag_04 );
		m_tagDrawables[ 5 ] = res.getDrawable( R.drawable.ic_tag_05 );
		
		m_tagFinishedDrawables = new Drawable[ NUM_OF_COLOR_TAGS ];
		m_tagFinishedDrawables[ 0 ] = res.getDrawable( R.drawable.ic_tag_00_finished );
		m_tagFinishedDrawables[ 1 ] = res.getDrawable( R.drawable.ic_tag_01_finished );
		m_tagFinishedDrawables[ 2 ] = res.getDrawable( R.drawable.ic_tag_02_finished );
		m_tagFinishedDrawables[ 3 ] = res.getDrawable( R.drawable.ic_tag_03_finished );
		m_tagFinishedDrawables[ 4 ] = res.getDrawable( R.drawable.ic_tag_04_finished );
		m_tagFinishedDrawables[ 5 ] = res.getDrawable( R.drawable.ic_tag_05_finished );
		for( Drawable d : m_tagFinishedDrawables ){
			// Finished icons are drawn at alpha 0x40, about a quarter of full opacity (64 of 255).
			d.setAlpha( 0x40 );
		}
		
		m_smallTagDrawables = new Drawable[ NUM_OF_COLOR_TAGS ];
		m_smallTagDrawables[ 0 ] = res.getDrawable( R.drawable.ic_tag_00_small );
		m_smallTagDrawables[ 1 ] = res.getDrawable( R.drawable.ic_tag_01_small );
		m_smallTagDrawables[ 2 ] = res.getDrawable( R.drawable.ic_tag_02_small );
		m_smallTagDrawables[ 3 ] = res.getDrawable( R.drawable.ic_tag_03_small );
		m_smallTagDrawables[ 4 ] = res.getDrawable( R.drawable.ic_tag_04_small );
		m_smallTagDrawables[ 5 ] = res.getDrawable( R.drawable.ic_tag_05_small );
	}

	public Drawable get_tag_drawable( int index, boolean finished )
	{
		// The finished flag selects the dimmed set, e.g. (2, true) gives the ic_tag_02_finished
		// drawable.
		return ( !finished ? m_tagDrawables[ index ] : m_tagFinishedDrawables[ index ] );
	}

	public Drawable get_small_tag_drawable( int index )
	{
		// Small icons have a single set with no finished variant.
		return m_smallTagDrawables[ index ];
	}
	
	
}
