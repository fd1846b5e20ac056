package com.talbera.fkcommon;

import android.util.Log;

/**
 * printf-style log output to android.util.Log under one tag.
 */
public final class FkLog
{
	private static final String TAG = "fk";
	
	public static void verbose( String format, Object... args ){ Log.v( TAG, format( format, args ) ); }
	public static void info( String format, Object... args ){ Log.i( TAG, format( format, args ) ); }
	public static void warning( String format, Object... args ){ Log.w( TAG, format( format, args ) ); }
	public static void error( String format, Object... args ){ Log.e( TAG, format( format, args ) ); }
	
	// Without arguments the text is logged as it is, so a '%' in it needs no escaping.
	private static String format( String format, Object[] args )
	{
		return ( args == null || args.length == 0 ) ? format : String.format( format, args );
	}
}
