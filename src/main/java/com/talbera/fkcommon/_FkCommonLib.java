/*
 * Sets up the shared common-library state in one fixed order and tears it down in the reverse
 * order.
 */
package com.talbera.fkcommon;

public class _FkCommonLib {

	public static void init()
	{
		FileHeader.init();
		GlobalFloatRefPool.init( 32 );
		GlobalStringBuilderPool.init( 32, 512 );
		FkMisc.init();
	}
	
	public static void dispose()
	{
		FkMisc.dispose();
		GlobalStringBuilderPool.dispose();
		GlobalFloatRefPool.dispose();
		FileHeader.dispose();
	}
}
