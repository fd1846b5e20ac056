package com.talbera.nyanto;

public class AppDef {

	/**
	 * The colours of the tag icons ic_tag_00 .. ic_tag_05, indexed by tag.
	 */
	private static final int[] TAG_COLORS = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00 };

	/**
	 * A finished task's colour keeps its RGB at alpha 0x40, as AppResources dims the finished icons.
	 * Valid tags are 0..5.
	 */
	public static int get_tag_color( int tag, boolean finished )
	{
		return finished ? ( ( TAG_COLORS[ tag ] & 0x00FFFFFF ) | 0x40000000 ) : TAG_COLORS[ tag ];
	}
	
}
