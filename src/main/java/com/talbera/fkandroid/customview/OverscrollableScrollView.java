/*
 * A ScrollView that substitutes its own dp overscroll limits, can pin the Y overscroll position,
 * and reports touch overscrolls that reach the Y limit to a listener. When enabled, it also
 * replaces the scroll delta computed for a focused EditText. That delta keeps a few text lines of
 * margin above and below the field inside a margin-inset visible band. It remembers the smallest
 * band height seen and the height at the last scroll, and uses them to spot a sharp shrink of the
 * band and recentre the field then.
 */
package com.talbera.fkandroid.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkcommon.FkLog;

/**
 * オーバースクロール上限到達イベントと、
 * フォーカス中のEditTextに合わせたスクロール調整を提供するScrollView
 */
public class OverscrollableScrollView extends ScrollView
{
    /**
     * Overscroll limits are in dp and are converted to pixels on every overScrollBy call; a limit
     * of 0 allows no overscroll on that axis.
     */
    private int m_overscrollLimitX = 0;
    private int m_overscrollLimitY = 160;

    /**
     * Records whether the latest overScrollBy came from touch, because onOverScrolled, which reads
     * it, has no such flag.
     */
    private boolean m_lastOverscrollIsTouchEvent = false;

    /**
     * Once lock_overscroll sets this, every later overScrollBy pins the Y position to
     * m_overscrollLockY.
     */
    private boolean m_overscrollLock = false;
    private int m_overscrollLockY = 0;

    // scroll adjust
    private boolean m_enableEditTextScrollAdjust;
    private int m_scrollAdjustTopMargin;
    private int m_scrollAdjustBottomMargin;

    private OverscrollEventListener m_listener;

    
    public OverscrollableScrollView(Context context)
    {
        super(context);
        // This assignment runs after the field initializer of 0, so the band height starts at the
        // screen height and the first smaller positive height measured replaces it.
        m_minDrawHeight = FkDisplayUtil.get_screen_height();
    }

    public OverscrollableScrollView(Context context, AttributeSet attr)
    {
        super(context, attr);
        m_minDrawHeight = FkDisplayUtil.get_screen_height();
    }

    public OverscrollableScrollView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        m_minDrawHeight = FkDisplayUtil.get_screen_height();
    }
    
    public void set_overscroll_limit(int limitX, int limitY)
    {
        m_overscrollLimitX = limitX;
        m_overscrollLimitY = limitY;
    }
    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        
        // The maxOverScroll arguments from the framework are replaced by these converted limits.
        int limitX = (int)FkDisplayUtil.dip_to_pixel(m_overscrollLimitX);
        int limitY = (int)FkDisplayUtil.dip_to_pixel(m_overscrollLimitY);

        // 直前のオーバースクロールがタッチ操作によるものか
        m_lastOverscrollIsTouchEvent = isTouchEvent;

       
        // With scrollY pinned and deltaY zeroed, the superclass computes the locked position as
        // the new scroll position.
        if (m_overscrollLock)
        {
            scrollY = m_overscrollLockY;
            deltaY = 0;
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                limitX, limitY, isTouchEvent);
    }
    
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        
        if (m_listener != null)
        {
            // Fires only for a touch-driven overscroll that hit the Y limit. Since clampedY is
            // already true here, the inner test passes whenever the Y limit is positive, or when
            // the X limit is positive and X was clamped as well.
            if (m_lastOverscrollIsTouchEvent && clampedY)
            {
                if ((m_overscrollLimitX > 0 && clampedX) || (m_overscrollLimitY > 0 && clampedY))
                {
                    m_listener.on_max_overscrolled(this, scrollY);
                }
            }
        }
    }

    /**
     * オーバースクロール位置を固定する.
     * 以降のoverScrollByではスクロール位置が指定座標に固定される.
     * @param scrollY 固定するスクロール座標
     */
    public void lock_overscroll(int scrollY)
    {
        m_overscrollLock = true;
        m_overscrollLockY = scrollY;
    }

    public void set_overscroll_event_listener(OverscrollEventListener listener)
    {
        m_listener = listener;
    }
    
    /**
     * スクロール調整を行うか否かを設定
     * @param enable true:調整有効/false:調整無効
     * @param marginTop 表示領域の上端マージン(px)
     * @param marginBottom 表示領域の下端マージン(px)
     */
    public void enable_edit_text_scroll_adjust(boolean enable, int marginTop, int marginBottom)
    {
        m_enableEditTextScrollAdjust = enable;
        m_scrollAdjustTopMargin = marginTop;
        m_scrollAdjustBottomMargin = marginBottom;
    }
    
    private Rect m_rectWork = new Rect();
    
    // スクロール調整時に最後に基準とした描画高さ
    private int m_lastDrawHeight = 0;
    
    // 仮想キーボードの出入りなどで変動する描画高さの最小値
    private int m_minDrawHeight = 0;


    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect)
    {
        EditText focused = null;
        // The adjustment applies only when it is enabled and the focused view is an EditText; in
        // every other case ScrollView's default delta is kept.
        if (m_enableEditTextScrollAdjust)
        {
            View v = findFocus();
            if (v instanceof EditText)
            {
                focused = (EditText)v;
            }
        }
        int res;
        
        if (focused != null)
        {
            int lineNum;
            
            int restLines;
            int selfDrawTop, selfDrawBottom;
            
            getDrawingRect(m_rectWork);
            // The visible band is the drawing rect, which includes the current scroll offset,
            // shrunk by the configured top and bottom margins.
            selfDrawTop = m_rectWork.top + m_scrollAdjustTopMargin;
            selfDrawBottom = m_rectWork.bottom - m_scrollAdjustBottomMargin;
            int drawHeight = selfDrawBottom - selfDrawTop;
            // m_minDrawHeight keeps the smallest positive band height seen, such as while a soft
            // keyboard covers part of the view.
            if (drawHeight < m_minDrawHeight && drawHeight > 0)
            {
                m_minDrawHeight = drawHeight;
            }
            
            lineNum = m_minDrawHeight / focused.getLineHeight();
            // Keeps 2 to 6 lines of the EditText free above and below the focused rect: a smallest
            // band of 1200 px with 50 px lines gives 24 lines, 24 / 4 = 6, so 300 px margins.
            restLines = Math.max(Math.min(lineNum / 4, 6), 2);
            
            int restLinesHeight = focused.getLineHeight() * restLines;
            int sanctuaryTop = selfDrawTop + restLinesHeight;
            int sanctuaryBottom = selfDrawBottom - restLinesHeight;
            
            int ctrlCenter = selfDrawTop + drawHeight / 2;

            // A rect lying wholly outside the band is scrolled so that its top lands at the band's
            // center.
            if (rect.top > selfDrawBottom || rect.bottom < selfDrawTop)
            {
                FkLog.verbose("out-of-range, force-scroll-start");
                res = rect.top - ctrlCenter;
            }
            else if (drawHeight < m_lastDrawHeight * 2 / 3)
            {
                // The band has shrunk below two thirds of the height recorded at the last scroll,
                // e.g. when a keyboard appears. The rect is recentred only if it leaves the
                // margin-inset area; otherwise nothing scrolls.
                if (rect.bottom < sanctuaryTop || sanctuaryBottom < rect.top)
                {
                    res = rect.top - ctrlCenter;
                }
                else
                {
                    res = 0;
                }
                
            }
            else
            {
                // Otherwise the view scrolls just enough to bring the rect back inside the
                // margin-inset area: with a band of 0 to 1000 and 300 px margins, a rect top at
                // 850 gives 850 - 700 = 150.
                if (rect.top > sanctuaryBottom)
                {
                    res = rect.top - sanctuaryBottom;
                }
                else if (rect.bottom < sanctuaryTop)
                {
                    res = rect.bottom - sanctuaryTop;
                }
                else
                {
                    res = 0;
                }
            }
            
            // スクロールする場合は現在の描画高さを保存する
            if (res != 0)
            {
                // A scroll records the current height as the reference for the two-thirds test.
                // Without a scroll the reference only rises, so it is the largest height seen
                // since the last scroll.
                m_lastDrawHeight = drawHeight;
            }
            else
            {
                // latch
                if (drawHeight > m_lastDrawHeight)
                {
                    m_lastDrawHeight = drawHeight;
                }
            }
            
            
        }
        else
        {
            res = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }
        return res;
    }

    /**
     * Notified from onOverScrolled when a touch overscroll reaches the limit; it receives the
     * clamped scroll Y.
     */
    public interface OverscrollEventListener
    {
        public void on_max_overscrolled(OverscrollableScrollView scrollview, int maxScrollY);
    }

}
