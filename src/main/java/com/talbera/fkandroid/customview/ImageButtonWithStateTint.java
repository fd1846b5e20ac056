/*
 * Tints an ImageButton's image through a color filter picked from a ColorStateList, refreshing it
 * whenever the list is set or the view's drawable state (pressed, focused and so on) changes.
 */
package com.talbera.fkandroid.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ColorStateListによってドローアブル状態に応じた着色を行うImageButton
 *
 */
public class ImageButtonWithStateTint extends ImageButton {

    private ColorStateList m_colorStateList;
    
    public ImageButtonWithStateTint(Context context) {
        super(context);
    }

    public ImageButtonWithStateTint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButtonWithStateTint(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        update_tint_color();
    }
    
    public void set_color_state_list(ColorStateList colorStateList)
    {
        m_colorStateList = colorStateList;
        update_tint_color();
    }
    
    private void update_tint_color()
    {
        if (m_colorStateList != null)
        {
            // A list that is not stateful is never applied, so a single plain color does not tint
            // the button; -1, opaque white as an ARGB int, is the fallback when no state matches.
            if (m_colorStateList.isStateful())
            {
                setColorFilter(m_colorStateList.getColorForState(getDrawableState(), -1));
            }
        }
    }
}
