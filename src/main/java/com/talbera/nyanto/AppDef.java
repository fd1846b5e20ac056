package com.talbera.nyanto;

public class AppDef {

	/**
	 * Returns 0 for every tag and finished state.
	 */
	public static int get_tag_color( int tag, boolean finished )
	{
		return 0;
	}
	
}
