/*
 * Holds the current skin's colours, dimensions and plain drawables in static fields so views can
 * read them without a theme lookup, and builds panel and frame backgrounds from them.
 * on_apply_theme fills every field and is called from SkinPreference.apply_style after setTheme.
 * Until it runs, the fields keep their zero or null defaults, so the factory methods depend on
 * that order.
 */
package com.talbera.nyanto.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.talbera.fkandroid.view.FkDrawableUtil;
import com.talbera.nyanto.R;

public class SkinResources
{
	public static int COLOR_BG_A;
	public static int COLOR_BG_B;
	public static int COLOR_TEXT_A;
	public static int COLOR_TEXT_A2;
	public static int COLOR_LINE;
	
	public static Drawable DRAWABLE_TRANSLUCENT;
	public static Drawable DRAWABLE_COLOR_BG_A;
	public static Drawable DRAWABLE_COLOR_BG_B;
	
	public static float DIMEN_FRAME_CORNER_RADIUS;
	public static int   DIMEN_LINE_WIDTH;
	
	
	static void on_apply_theme( Context context, int theme )
	{
		// obtainStyledAttributes reads from the context's current theme, not from the theme
		// argument, which is why setTheme must come first; the array is recycled at the end.
		TypedArray ta = context.obtainStyledAttributes( R.styleable.AppSkin );
		DIMEN_LINE_WIDTH			 = context.getResources().getDimensionPixelSize( R.dimen.line_width );
		DIMEN_FRAME_CORNER_RADIUS	 = context.getResources().getDimensionPixelSize( R.dimen.frame_corner_radius );
		// A colour missing from the theme falls back to 0, which is fully transparent.
		COLOR_BG_A					 = ta.getColor( R.styleable.AppSkin_skinBgColorA,  0 );
		COLOR_BG_B					 = ta.getColor( R.styleable.AppSkin_skinBgColorB,  0 );
		COLOR_TEXT_A				 = ta.getColor( R.styleable.AppSkin_skinTextColorA,  0 );
		COLOR_TEXT_A2				 = ta.getColor( R.styleable.AppSkin_skinTextColorA2,  0 );
		COLOR_LINE					 = ta.getColor( R.styleable.AppSkin_skinLineColor,  0 );
		
		DRAWABLE_TRANSLUCENT =		FkDrawableUtil.create_drawable_from_color( 0x00 );
		DRAWABLE_COLOR_BG_A  =		FkDrawableUtil.create_drawable_from_color( COLOR_BG_A );
		DRAWABLE_COLOR_BG_B  =		FkDrawableUtil.create_drawable_from_color( COLOR_BG_B );
		
		ta.recycle();
	}
	
	
	//////////////////////////////////////
	// utility
	//////////////////////////////////////
	
	public static Drawable create_panel_background_selector()
	{
		return FkDrawableUtil.create_selector_2states_button( DRAWABLE_COLOR_BG_A, DRAWABLE_COLOR_BG_B );
	}
	
	public static Drawable create_check_frame_background()
	{
		return create_rounded_corner_frame( COLOR_BG_B );
	}
	
	public static  Drawable create_rounded_corner_frame( int bgColor )
	{
		return FkDrawableUtil.create_round_corner_rect(bgColor, DIMEN_FRAME_CORNER_RADIUS, COLOR_LINE, DIMEN_LINE_WIDTH);
	}
	
}
