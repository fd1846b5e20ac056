/*
 * Clips the pages a ViewPager draws to a rounded rectangle. dispatchDraw opens an offscreen layer
 * over the visible area and paints an opaque white rounded shape into it. The children are then
 * drawn into a second layer that is merged with MULTIPLY, so they survive only where that shape
 * was painted. The corner radius comes from a styled attribute and is read once, in the
 * constructor.
 */
package com.talbera.fkandroid.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.talbera.fkandroid.R;
import com.talbera.fkandroid.view.FkDisplayUtil;

public class RoundedCornerViewPager extends ViewPager {
    /**
     * Radius in pixels. In edit mode the attribute is not read, so it stays 0 and layout previews
     * show square corners.
     */
    private float      m_cornerRadius;
    
    /**
     * Float copy of m_rectWork, because the canvas layer and round-rect calls take a RectF; both
     * rectangles are reused on every draw.
     */
    private RectF      m_rect;
    private Rect       m_rectWork;
    
    private Paint      m_paint;
    private Paint      m_maskPaint;
    
    public RoundedCornerViewPager(Context context) {
        this(context, null);
        
    }
    
    public RoundedCornerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The drawing fields are set up in every mode, the radius only outside edit mode. If the
        // attribute is absent, the radius defaults to 8dp.
        m_rect      = new RectF();
        m_rectWork   = new Rect();
        
        m_paint     = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setColor(0xffffffff);
        
        m_maskPaint = new Paint();
        m_maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        
        if(isInEditMode()==false) {
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.FkRoundedCornerViewPager, 0, 0);
            try { 
                m_cornerRadius = ta.getDimension(R.styleable.FkRoundedCornerViewPager_rcvpCornerRadius, 
                        FkDisplayUtil.dip_to_pixel(8.0f));
            } finally {
                ta.recycle();
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the visible part of the view is masked, so a pager partly off screen is rounded
        // along its visible edges.
        getLocalVisibleRect(m_rectWork);
        
        m_rect.set(m_rectWork);
        // saveCount is the level before both layers, so the single restoreToCount below unwinds
        // both.
        int saveCount = canvas.saveLayerAlpha(
                m_rect, 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
        // This white shape is the mask; outside it the layer stays fully transparent.
        canvas.drawRoundRect(m_rect, m_cornerRadius, m_cornerRadius, m_paint);

        // On restore, this layer is merged through m_maskPaint with MULTIPLY. Colour times white
        // leaves the children unchanged inside the shape, and alpha times 0 removes them outside
        // it.
        canvas.saveLayer(m_rect, m_maskPaint, 0);
        super.dispatchDraw(canvas);

        // Layers unwind innermost first: the children are multiplied onto the mask, then the
        // result is drawn onto the real canvas.
        canvas.restoreToCount(saveCount);
    }
}
