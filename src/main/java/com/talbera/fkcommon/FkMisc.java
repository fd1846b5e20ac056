/*
 * Static math and utility helpers: float and int range checks, clamping, interpolation, angle
 * wrapping, hex dumps, array copies and asset listing. The shared Random exists only between init
 * and dispose, which _FkCommonLib calls, so get_random returns null outside that window.
 */
package com.talbera.fkcommon;

import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

public final class FkMisc
{
	// static
	static void init()
	{
		// A second init keeps the existing generator instead of replacing it.
		if( m_globalRandom == null ){
			m_globalRandom = new Random();
		}
	}
	
	static void dispose()
	{
		m_globalRandom = null;
	}
	
	private static Random m_globalRandom;
	public static Random get_random(){ return m_globalRandom; }

	
	public static boolean near_zero( float x ){ return ( Math.abs( x ) < 1e-5f ); }
	public static boolean same_sign( float xa, float xb ){
		// Zero counts as non-negative, so (0, 5) share a sign and (0, -5) do not.
		return ( ( xa >= 0.0f ) && ( xb >= 0.0f ) )
		    || ( ( xa < 0.0f ) && ( xb < 0.0f ) );
	}
	public static boolean in_range( float v, float min, float max ){ 
		return  (min <= v ) && ( v <= max ); 
	}
	public static boolean in_range( int v, int min, int max ) {
		return  (min <= v ) && ( v <= max );
	}
	
	/**
	 * The mask trick needs x to be a power of two, e.g. round_up(13, 8) = (13 + 7) & ~7 = 20 & ~7
	 * = 16.
	 */
	public static int round_up( int a, int x ){ return ( a + (x-1) ) & ~(x-1); }
	
	public static float clamp( float x, float min, float max )
	{
		return ( (x < min ) ? min : ( x > max ) ? max : x );
	}
	public static int clamp( int x, int min, int max )
	{
		return ( (x < min ) ? min : ( x > max ) ? max : x );
	}
	
	
    public static float lerp(float a, float b, float t ){ return a + t * (b-a); }

    
    public static float round_degree( float deg )
    {
    	// Java's % keeps the sign, so after the fold below the result lies in [-180, 180]: 270
    	// becomes -90, -200 becomes 160, and 540 becomes 180.
    	deg %= 360.0f;
    	if( Math.abs( deg ) > 180.0f ){ 
    		if( deg > 0.0f ){ deg -= 360.0f; }
    		else { deg += 360.0f; }
    	}
    	return deg;
    }
	
	
    public static void dump_byte_array( byte[] b, int maxLen )
    {
    	// Never reads past the array; a row ends after every 16th byte, so a partial last row gets
    	// no newline.
    	maxLen = ( b.length < maxLen ) ? b.length : maxLen;
	
		int col = 0;
		
		for( int i = 0; i < 16; ++i ){ System.out.printf( "%02X ", i ); } System.out.print( "\n" );
		for( int i = 0; i < 16; ++i ){ System.out.print( "---" ); } System.out.print( "\n" );
		
		for( int i = 0; i < maxLen; ++i ){
			System.out.printf( "%02X", b[i] );
			if( ++col < 16 ){
				System.out.print( " " );
			}
			else {
				col = 0;
				System.out.print( "\n" );
			}
		}	
    }
    
    
    public static void copy_array( int[] dst, int[] src, int len )
    {
    	// Copies indices [0, len); len must fit both arrays, or an index exception is thrown after
    	// the earlier elements were already written.
    	for( int i = 0; i < len; ++i ) dst[i] = src[i];
    }

    public static void copy_array( float[] dst, float[] src, int len )
    {
    	for( int i = 0; i < len; ++i ) dst[i] = src[i];
    }

    public static void copy_array( byte[] dst, byte[] src, int len )
    {
    	for( int i = 0; i < len; ++i ) dst[i] = src[i];
    }
    
    
    public static String find_file_by_suffix( String suffix, AssetManager am, String dir )
    {
    	String found = null;
		// Returns the first match in listing order, or null; the result is dir plus the bare name,
		// so dir should end with '/' to form a path.
		for( String fn : list_files( am, dir ) ){
			if( fn.endsWith( suffix ) ){
				found = dir + fn;
				break;
			}
		}
    	return found;
    }
    
    public static String[] list_files( AssetManager am, String dir )
    {
    	int l = dir.length();
    	// dir must be non-empty; a trailing '/' is stripped before listing, e.g. "sounds/" is
    	// listed as "sounds".
    	if( dir.charAt(l-1) == '/' ) l--;
    	dir = dir.substring( 0, l );
		
    	// Empty when the listing fails, so callers can loop over it.
    	String[] fn = new String[0]; 
		try {
			 fn = am.list( dir );
		} catch (IOException e) {
		}
		return fn;
    }
    
    public static <T extends Closeable> void close_silently( T closeable )
    {
    	// A null argument is ignored and a close failure is only printed, so callers can use this
    	// in finally blocks without extra handling.
    	if( closeable != null ){
    		try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
}
