/*
 * A ListView that caps vertical overscroll at a fixed 160 dp, ignoring the limit the framework
 * passes in, and pushes a list resting past its edge into a clamp once per gesture. It can also
 * wrap its layout pass in the begin and end callbacks of a layout listener and turn off the edge
 * glow.
 */
package com.talbera.fkandroid.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.FkOnLayoutListener;
import com.talbera.fkandroid.view.FkViewUtil;

public class OverscrollableListView extends ListView
{
    private static final int OVERSCROLL_LIMIT_DP = 160;

    /**
     * This listener is optional; when set, it gets begin_on_layout before and end_on_layout after
     * the framework lays out the children.
     */
    private FkOnLayoutListener<OverscrollableListView> m_onLayoutListener;
    
    public OverscrollableListView(Context context)
    {
        super(context);
    }

    public OverscrollableListView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public OverscrollableListView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
    }
    
    public void set_on_layout_listener(FkOnLayoutListener<OverscrollableListView> listener)
    {
        m_onLayoutListener = listener;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (m_onLayoutListener != null)
        {
            m_onLayoutListener.begin_on_layout(this);
        }
        super.onLayout(changed, l, t, r, b);
        if (m_onLayoutListener != null)
        {
            m_onLayoutListener.end_on_layout(this);
        }
    }
    
    public void disable_edge_effect()
    {
        FkViewUtil.disable_overscroll_edge_effect(this);
    }
    
    /**
     * Set after the one-time shrink of the limit below, and cleared by the next touch-driven
     * overscroll, so each gesture gets one shrink.
     */
    private boolean m_forceSpringBackKicked = false;

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        if (isTouchEvent)
        {
            m_forceSpringBackKicked = false;
        }
        int maxOverScroll = (int)FkDisplayUtil.dip_to_pixel(OVERSCROLL_LIMIT_DP);
        // This is a non-touch call with no movement while the list sits overscrolled. The first
        // such call sets the limit one pixel inside the current offset, e.g. scrollY -200 gives
        // 199, so the superclass clamps the position and reports the clamp.
        if (!isTouchEvent && deltaY == 0.0f && scrollY != 0)
        {
            // バネバック
            if (!isTouchEvent)
            {
                if (!m_forceSpringBackKicked)
                {
                    maxOverScroll = Math.max(Math.abs(scrollY) - 1, 0);
                    m_forceSpringBackKicked = true;
                }
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
