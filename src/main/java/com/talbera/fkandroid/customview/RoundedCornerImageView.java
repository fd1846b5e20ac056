/*
 * Draws a bitmap as the fill of a rounded rectangle through a BitmapShader, with an optional
 * background fill beneath and a border stroke on top. It supports a multiply tint, five scale
 * modes, rotation and a cubic fade-in. Attributes set the initial style and image. set_bitmap
 * replaces the image and notes whether the view owns the bitmap and must recycle it;
 * release_bitmap, also run on detach, drops it. Each change goes through invalidate_image, which
 * redraws the view and notifies an optional listener, such as RedrawListener, so that a container
 * can repaint too.
 */
package com.talbera.fkandroid.customview;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talbera.fkandroid.R;
import com.talbera.fkcommon.FkTimer;

/**
 * 角丸ImageView
 */
public class RoundedCornerImageView extends View {

    public interface ViewInvalidateListener
    {
        public void on_invalidate_view();
    }
    
    /**
     * Throttles container redraws: however many notifications arrive, at most one container
     * invalidate is pending, posted 30 ms after the first. run clears the flag, so the next
     * notification posts again.
     */
    public static class RedrawListener implements ViewInvalidateListener, Runnable
    {
        private View m_containerView;
        private boolean m_invalidated = false;
        public RedrawListener(View containerView)
        {
            this.m_containerView = containerView;
        }

        @Override
        public void run()
        {
            m_containerView.invalidate();
            m_invalidated = false;
        }
        
        @Override
        public void on_invalidate_view()
        {
            if (!m_invalidated)
            {
                // かなり粗 要調整
                m_containerView.postDelayed(this, 30);
                m_invalidated = true;
            }
        }
    }
    
    /**
     * These are the values of the rcivScaleType attribute, with CENTER as the default;
     * calc_image_matrix turns each one into a scale rule.
     */
    private static final int SCALE_TYPE_CENTER = 0;
    private static final int SCALE_TYPE_CENTER_INSIDE = 1;
    private static final int SCALE_TYPE_CENTER_CROP = 2;
    private static final int SCALE_TYPE_FIT_INSIDE = 3;
    private static final int SCALE_TYPE_FIT_CROP = 4;

    private ViewInvalidateListener m_invalidateListener;
    private float m_borderWidth;
    private float m_cornerRadius;
    private int m_backgroundColor;
    private int m_borderColor;
    private Bitmap m_bitmap;
    private BitmapShader m_bitmapShader;
    /**
     * True when set_bitmap was told that the view owns the bitmap, in which case release_bitmap
     * recycles it.
     */
    private boolean m_recycle;
    /**
     * Holds the image size after rotation: width and height are swapped for 90 and 270 degrees.
     */
    private float m_imageWidth;
    private float m_imageHeight;
    private Paint m_paint;
    private Matrix m_matrix;
    private ColorFilter m_imageColorFilter;
    private int m_scaleType;
    private RectF m_viewRect;
    private float m_imageRot;
    /**
     * Translation that moves the center of the unrotated image to the origin before rotating.
     */
    private float m_imageRotOffsetX;
    private float m_imageRotOffsetY;
    /**
     * Fade-in length; a value of 0 or less draws at full alpha. onDraw multiplies elapsed_time()
     * by 1000 before dividing by this value.
     */
    private float m_fadeInTime = 0;
    /**
     * Created only on the first set_fade_in with a nonzero time; both set_fade_in and set_bitmap
     * restart it.
     */
    private FkTimer m_alphaTimer;

    public RoundedCornerImageView(Context context)
    {
        this(context, null);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        m_viewRect = new RectF();
        m_matrix = new Matrix();
        m_paint = new Paint();
        m_paint.setAntiAlias(true);

        if (isInEditMode())
        {
            // In edit mode no attribute is read, so onDraw draws nothing but a plain view.
            return;
        }

        Theme theme = this.getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, 0, 0);
        try
        {
            m_borderWidth = a.getDimension(R.styleable.RoundedCornerImageView_rcivBorderWidth, 0.0f);
            m_cornerRadius = a.getDimension(R.styleable.RoundedCornerImageView_rcivCornerRadius, 0.0f);

            m_backgroundColor = a.getColor(R.styleable.RoundedCornerImageView_rcivBackgroundColor, 0);
            m_borderColor = a.getColor(R.styleable.RoundedCornerImageView_rcivBorderColor, 0);
            
            // Multiplying by opaque white leaves colors unchanged, so a filter is created only for
            // any other tint.
            int imageTintColor = a.getColor(R.styleable.RoundedCornerImageView_rcivTintColor, 0xffffffff);
            if (imageTintColor != 0xffffffff)
            {
                m_imageColorFilter = new PorterDuffColorFilter(imageTintColor, PorterDuff.Mode.MULTIPLY);
            }
            m_scaleType = a.getInt(R.styleable.RoundedCornerImageView_rcivScaleType, SCALE_TYPE_CENTER);

            // Only a BitmapDrawable source is used, and its bitmap is passed with recycle false,
            // so the view does not recycle it.
            Drawable imageSrcDrawable = a.getDrawable(R.styleable.RoundedCornerImageView_rcivImageSrc);
            if (imageSrcDrawable != null)
            {
                if (imageSrcDrawable instanceof BitmapDrawable)
                {
                    set_bitmap(((BitmapDrawable)imageSrcDrawable).getBitmap(), 0, false);
                }
            }
        }
        finally
        {
            a.recycle();
        }
    }
    
    public void set_invalidate_listener(ViewInvalidateListener listener)
    {
        m_invalidateListener = listener;
    }
    
    /**
     * Every state change comes through here, so a container listening through m_invalidateListener
     * repaints along with the view.
     */
    public void invalidate_image()
    {
        invalidate();
        if (m_invalidateListener != null)
        {
            m_invalidateListener.on_invalidate_view();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Drops the shader, and recycles the bitmap only if the view owns it; a bitmap the view
        // does not own is kept for reattachment.
        release_bitmap();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A bitmap that is not owned stays through a detach, so a reattached view draws it again.
        if (m_bitmap != null && m_bitmapShader == null)
        {
            m_bitmapShader = new BitmapShader(m_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }
    
    public void release_bitmap()
    {
        m_bitmapShader = null;
        if (m_recycle)
        {
            if (m_bitmap != null)
            {
                m_bitmap.recycle();
                m_bitmap = null;
            }
        }
        invalidate_image();
    }
    
    public void set_background_color(int color)
    {
        m_backgroundColor = color;
        invalidate_image();
    }

    public void set_bitmap(Bitmap bitmap, float rot, boolean recycle)
    {
        // Releasing first recycles a previously owned bitmap before the reference is replaced.
        release_bitmap();
        m_bitmap = bitmap;
        m_recycle = recycle;
        
        if (m_bitmap != null)
        {
            m_bitmapShader = new BitmapShader(m_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            m_imageWidth = bitmap.getWidth();
            m_imageHeight = bitmap.getHeight();
            // A new image restarts the fade-in.
            if (m_alphaTimer != null)
            {
                m_alphaTimer.reset();
            }
            m_imageRotOffsetX = - m_imageWidth * 0.5f;
            m_imageRotOffsetY = - m_imageHeight * 0.5f;
            m_imageRot = rot;
            // Only exact right angles swap the size, while calc_image_matrix applies the rotation
            // itself for any angle.
            if (m_imageRot == 90 || m_imageRot == 270)
            {
                float tmp = m_imageWidth;
                m_imageWidth = m_imageHeight;
                m_imageHeight = tmp;
            }
        }
        else
        {
            m_bitmapShader = null;
        }

        invalidate_image();
    }
    
    public Bitmap get_bitmap()
    {
        return m_bitmap;
    }

    public void set_fade_in(float time)
    {
        if (m_alphaTimer == null)
        {
            // フェードインを使う場合のみタイマーを生成する
            if (time != 0)
            {
                m_alphaTimer = new FkTimer();
            }
        }
        if (m_alphaTimer != null)
        {
            m_alphaTimer.reset();
        }
        m_fadeInTime = time;
        invalidate_image();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float width = getWidth();
        float height = getHeight();
        float bw = m_borderWidth * 0.5f;

        // Insetting by half the border width keeps the stroke, which is centered on the
        // rectangle's edge, inside the view: a 4 px border on a 100 px square gives a rectangle
        // from 2 to 98.
        m_viewRect.set(bw, bw, width - bw, height - bw);

        if (m_backgroundColor != 0)
        {
            m_paint.setColor(m_backgroundColor);
            m_paint.setStyle(Style.FILL);
            canvas.drawRoundRect(m_viewRect, m_cornerRadius, m_cornerRadius, m_paint);
        }
        
        // a stays 1 when there is no bitmap or no fade, so no extra redraw is requested below.
        float a = 1.0f;
        if (m_bitmapShader != null)
        {
            m_bitmapShader.setLocalMatrix(calc_image_matrix(width, height));
            m_paint.setShader(m_bitmapShader);
            m_paint.setColorFilter(m_imageColorFilter);
            m_paint.setFilterBitmap(true);
            m_paint.setStyle(Style.FILL);
            if (m_fadeInTime > 0.0f)
            {
                // The elapsed fraction of the fade is capped at 1 and cubed for a slow start. For
                // example, a fade time of 300 and elapsed_time() 0.15 give 150 / 300 = 0.5, cubed
                // 0.125, and alpha (int)(31.875 + 0.5) = 32.
                a = Math.min((m_alphaTimer.elapsed_time() * 1000.0f / m_fadeInTime), 1.0f);
                a = a * a * a;
            }
            m_paint.setAlpha((int)(a * 255.0f + 0.5f));
            canvas.drawRoundRect(m_viewRect, m_cornerRadius, m_cornerRadius, m_paint);
            // Clearing the shader and filter makes the border, and the next frame's background,
            // paint a plain color; setColor there also replaces the alpha set for the image.
            m_paint.setShader(null);
            m_paint.setColorFilter(null);
        }
        if (m_borderWidth > 0)
        {
            m_paint.setColor(m_borderColor);
            m_paint.setStyle(Style.STROKE);
            m_paint.setStrokeWidth(m_borderWidth);
            canvas.drawRoundRect(m_viewRect, m_cornerRadius, m_cornerRadius, m_paint);
        }
        // While the fade is incomplete, each frame requests the next one.
        if (a != 1.0f)
        {
            invalidate_image();
        }
    }
    
    private Matrix calc_image_matrix(float viewWidth, float viewHeight)
    {
        m_matrix.reset();
        // Rotates about the image center, then shifts the result so the rotated image starts at
        // the origin. For example, a 100x50 image at 90 degrees spans x -25 to 25 and y -50 to 50
        // after rotating. The shift by half the swapped size, 25 and 50, then moves it to 0 to 50
        // by 0 to 100.
        m_matrix.postTranslate(m_imageRotOffsetX, m_imageRotOffsetY);
        m_matrix.postRotate(m_imageRot);
        m_matrix.postTranslate(m_imageWidth * 0.5f, m_imageHeight * 0.5f);
        float scaleX = viewWidth / m_imageWidth;
        float scaleY = viewHeight / m_imageHeight;

        // CENTER draws at 1:1. The CENTER modes take the larger (crop) or smaller (inside) axis
        // scale but never enlarge, and the FIT modes do the same without that cap. Any other value
        // keeps the separate axis scales and stretches the image to fill.
        switch (m_scaleType) {
            case SCALE_TYPE_CENTER :
                scaleX = 1.0f;
                scaleY = 1.0f;
                break;
            case SCALE_TYPE_CENTER_CROP:
            case SCALE_TYPE_CENTER_INSIDE: {
                float scale;
                if (m_scaleType == SCALE_TYPE_CENTER_CROP)
                {
                    scale = Math.max(scaleX, scaleY);
                }
                else
                {
                    scale = Math.min(scaleX, scaleY);
                }
                
                if (scale > 1.0f)
                {
                    scale = 1.0f;
                }
                scaleX = scale;
                scaleY = scale;
                break;
            }
            case SCALE_TYPE_FIT_CROP:
            case SCALE_TYPE_FIT_INSIDE: {
                if (m_scaleType == SCALE_TYPE_FIT_CROP)
                {
                    scaleX = Math.max(scaleX, scaleY);
                }
                else
                {
                    scaleX = Math.min(scaleX, scaleY);
                }
                scaleY = scaleX;
                break;
            }
            
        }
        m_matrix.postScale(scaleX, scaleY);

        float sx = m_imageWidth * scaleX;
        float sy = m_imageHeight * scaleY;
        // Centers the scaled image: a 400x400 image in a 200x100 view with FIT_INSIDE scales by
        // 0.25 to 100x100 and shifts by 50 and 0.
        m_matrix.postTranslate((viewWidth - sx) * 0.5f, (viewHeight - sy) * 0.5f);

        return m_matrix;
    }
}
