/*
 * Header container that uses the activity_header layout and a tiled background taken from the
 * skin's header attribute.
 */
package com.talbera.nyanto.mainactivity;

import android.content.Context;
import android.util.AttributeSet;

import com.talbera.nyanto.R;

public class ActivityHeader extends TiledBgContainer
{
    public ActivityHeader(Context context)
    {
        this(context, null);
    }

    public ActivityHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // <@Override>
    @Override
    protected int get_layout_id() { return R.layout.activity_header; }

    @Override
    protected int get_bg_id() { return R.styleable.AppSkin_skinHeaderBg; }
    // </@Override>
}
