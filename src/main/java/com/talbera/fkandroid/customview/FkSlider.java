/*
 * Restyles a SeekBar entirely in code. It reads bar thickness, thumb size and two colors from the
 * FkSlider styleable attributes, then builds a progress drawable of two stacked lines and a
 * circular thumb from them. The constructor chain leads into the three-argument constructor, which
 * must read the attributes before building the drawables that use them.
 */
package com.talbera.fkandroid.customview;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import com.talbera.fkandroid.R;
import com.talbera.fkandroid.view.FkDrawableUtil;

/**
 * 低機能バージョンのSeekBar
 */
public class FkSlider extends SeekBar
{
    private int m_barThickness;
    private int m_thumbSize;
    private int m_baseColor;
    private int m_primaryColor;
    
    public FkSlider(Context context)
    {
        this(context, null);
    }
    
    public FkSlider(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public FkSlider(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The layout editor preview skips attribute reading and drawable building, so it shows the
        // stock SeekBar look.
        if (isInEditMode())
        {
            return;
        }

        read_styleable_attrs(attrs);

        {
            GradientDrawable d0 = new GradientDrawable();
            d0.setShape(GradientDrawable.LINE);
            d0.setStroke(m_barThickness, m_baseColor);
            GradientDrawable d1 = new GradientDrawable();
            d1.setShape(GradientDrawable.LINE);
            d1.setStroke(m_barThickness, m_primaryColor);
            // SeekBar sets its progress as the drawable level, which the LayerDrawable passes on
            // to each layer. The base line ignores the level, while this ScaleDrawable, scaling
            // only horizontally from the left, shows the primary line over the progressed
            // fraction.
            ScaleDrawable sd1 = new ScaleDrawable(d1, Gravity.LEFT, 1, 0);
            LayerDrawable ld = new LayerDrawable(
                new Drawable[] {
                    d0, sd1                     
                }
            );
            setProgressDrawable(ld);
            Drawable thumbDrawable = FkDrawableUtil.create_circle_drawable(m_primaryColor, m_thumbSize);
            setThumb(thumbDrawable);
            setThumbOffset(m_thumbSize);
        }
    }
    
    private void read_styleable_attrs(AttributeSet attrs)
    {
        Theme theme = this.getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.FkSlider, 0, 0);
        
        try
        {
            // When an attribute is absent the defaults are a 1 px bar, an 8 px thumb, an opaque
            // grey base and an opaque white primary color; sizes come back rounded to whole
            // pixels.
            m_barThickness = a.getDimensionPixelSize(R.styleable.FkSlider_fksliderBarThickness, 1);
            m_thumbSize = a.getDimensionPixelSize(R.styleable.FkSlider_fksliderThumbSize, 8);
            m_baseColor = a.getColor(R.styleable.FkSlider_fksliderBaseColor, 0xff808080);
            m_primaryColor = a.getColor(R.styleable.FkSlider_fksliderPrimaryColor, 0xffffffff);
        }
        finally
        {
            a.recycle();
        }
    }
}
