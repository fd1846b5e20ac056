/*
 * Sizes a grid of images to the screen width.
 */
package com.talbera.fkandroid.imageload;

import com.talbera.fkandroid.view.FkDisplayUtil;

public class ImageGridUtil
{

    /**
     * Example: a screen 360 dip wide gives 360 / 150 + 0.5 = 2.9, truncated to 2 and then raised
     * to the portrait minimum of 3.
     */
    public static int calc_grid_cols()
    {
        float screen_width = FkDisplayUtil.get_screen_width();
        float screen_width_dip = FkDisplayUtil.pixel_to_dip(screen_width);
        
        // １枚あたりの画像がおよそ150dipになるようにカラム数を算出する。ただし縦向きは3列以上、横向きは5列以上にする。
        int grid_cols = Math.max( (int)(screen_width_dip / 150f + 0.5f), FkDisplayUtil.is_portrait() ? 3 : 5 );
        
        return grid_cols;
    }
    
    
    /**
     * Example: 1080 px, 3 columns, 4 px layout padding and 8 px parent padding take off 16 + 24 =
     * 40 px, leaving 1040 / 3 = 346 px.
     */
    public static int calc_grid_image_width(int grid_cols, int layout_padding_px, int parent_padding_px)
    {
        float screen_width = FkDisplayUtil.get_screen_width();

        int padding = parent_padding_px * 2 + layout_padding_px*2 * grid_cols; 
        
        float image_width = (screen_width - padding) / grid_cols;
        
        return (int) image_width;
    }


    /**
     * Example: a width of 346 gives a height of 276.
     */
    public static int calc_grid_image_height(int grid_item_width)
    {
        return (int) (grid_item_width * 4f / 5f);
    }
}
