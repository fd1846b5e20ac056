/*
 * Recycles each non-null bitmap in an array and clears its slot; a null array is ignored.
 */
package com.talbera.fkandroid.misc;

import android.graphics.Bitmap;

//############################################################################
/**
 * Android Utility.
 */
public class FkAndroidUtil {

	public static void recycle_bitmap_array( Bitmap[] bitmap_array ) {
		if ( bitmap_array != null ) {
			for( int n=0; n<bitmap_array.length; ++n ) {
				if ( bitmap_array[n] != null ) {
					bitmap_array[n].recycle();
					// Nulling the slot makes a repeated call skip this entry.
					bitmap_array[n] = null;
				}
			}
		}
	}

}
//############################################################################
