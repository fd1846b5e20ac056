/*
 * Draws a one-month grid of day cells and reports which day the user taps. set_year_and_month
 * fixes the month layout (weekday of the 1st, number of days) and redraws; set_current_date picks
 * the highlighted day and must come after it, since it only matches the stored year and month.
 * Drawing and hit-testing share the same mapping: the grid is always 7 columns by 6 rows of equal
 * size, and day d sits at cell index (d - 1) + (weekday of the 1st - 1), counting from Sunday. On
 * touch-up the tapped cell is turned back into a day number and passed to the listener.
 */
package com.talbera.nyanto.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkcommon.FkMisc;
import com.talbera.nyanto.skin.SkinResources;

import java.util.Calendar;

public class FkCalendarView extends View
{
    public FkCalendarView(Context context)
    {
        this(context, null);
    }

    public FkCalendarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FkCalendarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // In the layout editor the constructor stops here, so the paint is never created;
        // m_daysInMonth stays 0, which keeps onDraw from drawing any cell.
        if (isInEditMode()) {
            return;
        }

        init_view(context, attrs);
    }

    private int m_year;
    /**
     * Month uses java.util.Calendar's convention, because it is passed straight to Calendar.set (0
     * is January).
     */
    private int m_month;
    /**
     * Day to highlight, or -1 (0 before any call) when the shown month is not the current one; no
     * drawn day matches those values.
     */
    private int m_currentDay;

    /**
     * Calendar.DAY_OF_WEEK of the 1st of the month, 1 (Sunday) to 7 (Saturday); subtracting 1
     * gives the number of empty cells before day 1.
     */
    private int m_firstDayOfWeek;
    private int m_daysInMonth;

    private float m_dayMargin;

    private Paint m_paint;
    /**
     * Shared by every get_day_rect call, so each returned rectangle is valid only until the next
     * call.
     */
    private RectF m_rectWork;

    private void init_view(Context context, AttributeSet attrs)
    {
        m_paint = new Paint();
        m_paint.setTextSize(FkDisplayUtil.dip_to_pixel(14));
        m_paint.setAntiAlias(true);
        m_paint.setTypeface(Typeface.DEFAULT_BOLD);

        m_dayMargin = FkDisplayUtil.dip_to_pixel(2);

        // keep reference of the temporary instance
        m_rectWork = new RectF();

        // Sunday (1) means no leading empty cells until a month is set.
        m_firstDayOfWeek = Calendar.SUNDAY;
        m_daysInMonth = 0;
    }

    public void set_year_and_month(int year, int month)
    {
        m_year = year;
        m_month = month;

        Calendar cl = Calendar.getInstance();
        cl.set(year, month, 1);

        m_firstDayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
        // Actual length of the month, e.g. 29 for February in a leap year; every later loop and
        // bound uses it.
        m_daysInMonth = cl.getActualMaximum(Calendar.DAY_OF_MONTH);

        invalidate();
    }

    public void set_current_date(int year, int month, int day)
    {
        // Only a date inside the month currently shown gets highlighted; anything else clears the
        // highlight.
        if (m_year == year && m_month == month) {
            m_currentDay = day;
        } else {
            m_currentDay = -1;
        }

        invalidate();
    }

    private CalendarDayClickListener m_listener;

    public void set_day_click_listener(CalendarDayClickListener cl)
    {
        m_listener = cl;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = true;

        switch (event.getActionMasked()) {
            // Returning true for ACTION_DOWN keeps this view receiving the gesture, so the
            // matching ACTION_UP arrives here.
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_UP:

                on_click(event.getX(), event.getY());
                break;

            // Moves, cancels and other actions are reported as unhandled.
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void on_click(float x, float y)
    {
        if (m_listener != null) {
            int day = get_day_at(x, y);
            // Cells before the 1st give zero or a negative day, and cells after the last day give
            // -1; both are dropped here.
            if (day > 0) {
                m_listener.on_click_day(m_year, m_month, day);
            }
        }
    }

    private int get_day_at(float x, float y)
    {
        // FIXME: it's better to cache view size and recalculate with onSizeChanged()

        float rh = this.getHeight() / 6.0f; // always 6 rows
        float rw = this.getWidth() / 7.0f; // always 7 columns

        int col = FkMisc.clamp((int)(x / rw), 0, 6);
        int row = FkMisc.clamp((int)(y / rh), 0, 5);

        // Inverse of get_day_rect's mapping. Example: if the 1st is a Wednesday (4), the cell at
        // row 0, col 3 gives (0*7 + 3 + 1) - 3 = 1, while row 0, col 0 gives -2.
        int day = (row * 7 + col + 1) - (m_firstDayOfWeek - 1 /* originally from Sunday */);
        if (day > m_daysInMonth) {
            day = -1;
        }

        return day;
    }

    private RectF get_day_rect(int day)
    {
        // Example: a 31-day month starting on Saturday (7) puts day 31 at index 30 + 6 = 36, row
        // 5, col 1; the largest possible index is 36, so six rows always fit.
        int index = (day - 1 /* convert to 0-base */) + (m_firstDayOfWeek - 1 /* originally from Sunday */);

        int row = index / 7;
        int col = index % 7;

        // FIXME: it's better to cache view size and recalculate with onSizeChanged()

        float rh = this.getHeight() / 6.0f; // always 6 rows
        float rw = this.getWidth() / 7.0f; // always 7 columns

        float l = rw * col;
        float t = rh * row;

        // The margin is removed on every side, leaving a small gap between neighbouring cells.
        m_rectWork.set(
            m_dayMargin + l,
            m_dayMargin + t,
            l + rw - m_dayMargin,
            t + rh - m_dayMargin
        );

        return m_rectWork;
    }

    // <@Override>
    @Override
    protected void onDraw(Canvas canvas)
    {
        // clear background with transparent
        canvas.drawColor(Color.TRANSPARENT);

        // Corner radius of the cell outlines and of the highlight fill.
        float radius = FkDisplayUtil.dip_to_pixel(2);

        // The digit's baseline sits 16 dip below the cell top (text size 14 dip plus 2), and it is
        // right-aligned 3 dip inside the cell's right edge.
        float textY = FkDisplayUtil.dip_to_pixel(14) + FkDisplayUtil.dip_to_pixel(2);
        float textX = FkDisplayUtil.dip_to_pixel(-3);

        for (int day = 1; day <= m_daysInMonth; ++day) {
            // get day-cell rect
            RectF rc = get_day_rect(day);

            // Ordinary days get an outline only; the current day gets a filled background instead.
            if (day != m_currentDay) {
                m_paint.setAntiAlias(false);
                m_paint.setStyle(Paint.Style.STROKE);
                m_paint.setStrokeWidth(SkinResources.DIMEN_LINE_WIDTH);
                m_paint.setColor(SkinResources.COLOR_LINE);
                canvas.drawRoundRect(rc, radius, radius, m_paint);
            } else {
                m_paint.setAntiAlias(true);
                m_paint.setStyle(Paint.Style.FILL);
                m_paint.setColor(SkinResources.COLOR_BG_B);
                canvas.drawRoundRect(rc, radius, radius, m_paint);
            }

            // draw day digit
            {
                // Style, color, alignment and anti-aliasing are all set again because the outline
                // branch switched the shared paint to stroke with anti-aliasing off.
                m_paint.setStyle(Paint.Style.FILL);
                m_paint.setColor(SkinResources.COLOR_TEXT_A);
                m_paint.setTextAlign(Paint.Align.RIGHT);
                m_paint.setAntiAlias(true);
                canvas.drawText(
                    String.valueOf(day),
                    rc.right + textX,
                    rc.top + textY,
                    m_paint
                );
            }
        }
    }

    // </@Override>
}
