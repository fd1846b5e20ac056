/*
 * Overlay view that dims a task list while keeping up to three rows highlighted, with every color
 * change animated by faders. A base fader holds the dim color for the whole view. Each highlighted
 * row is a TaskListHiliteItem in a pool-backed intrusive list, with the most recent at the front.
 * The public calls change fader targets and post an animation tick. Each tick updates the faders,
 * drops disused items, posts itself again every 16 until all fades finish, and invalidates. onDraw
 * paints the base color everywhere except the highlighted rows, using clipping in software or
 * horizontal bands on a hardware-accelerated canvas.
 */
package com.talbera.nyanto.tasklist;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.talbera.fkandroid.anim.ColorFader;
import com.talbera.fkandroid.misc.WeakRefHandler;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.FkListItemView;
import com.talbera.fkcommon.FkIntrusiveList;
import com.talbera.fkcommon.FkPool;

public class TaskListItemHiliteCanvasView	extends View implements WeakRefHandler.MessageHandler{
    static protected final int DEFAULT_COLOR				= 0x00b0b0b0; //	0b[alpha:8][Red:8][Green:8][Blue:8]
    static protected final int NON_HILITE_ITEM_COLOR		= 0xa0b0b0b0;
    static protected final int HILITE_ITEM_COLOR			= 0x00b0b0b0;
    static protected final int DRAG_AND_DROP_TARGET_COLOR	= 0xff606060;
    /**
     * Also used by TaskListHiliteItem, so rows and the base fade in step.
     */
    static protected final long ANIMATION_DURATION			= 160L;
    private static final int HILITE_POOL_SIZE	= 3;
    private static final int RECT_LIST_POOL_SIZE= 4;

    private static final int MSG_ANIM_TICK=1;
    private static final long ANIMATION_INTERVAL=16L;

    /**
     * Delay used by exit_hilite_mode() before the fades back to DEFAULT_COLOR begin.
     */
    private static final long ANIMATION_EXIT_DELAY = 100;
    private WeakRefHandler	m_animationTrigger;

    private ColorFader		m_baseFader;
    private boolean 		m_onHiliteMode;

    private FkIntrusiveList<TaskListHiliteItem,Object> m_itemList;
    private	FkIntrusiveList<RectListNode,Object> m_rectList;
    private Rect			m_workRect=new Rect();
    private int				m_globalPositionLeft;
    private int				m_globalPositionTop;
    private boolean 		m_dimAllItem;

    public TaskListItemHiliteCanvasView(Context context,AttributeSet attrs,int style){
        super(context,attrs,style);
        init();
    }
    public TaskListItemHiliteCanvasView(Context context){
        this(context,null);
    }
    public TaskListItemHiliteCanvasView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    private void init(){
        m_baseFader=new ColorFader();
        m_animationTrigger=new WeakRefHandler(this);
        m_onHiliteMode=false;

        m_baseFader.reset(DEFAULT_COLOR);
        // The pool size of 3 caps the number of highlighted rows; when it is full,
        // swap_hilite_item evicts the back entry, which is the least recently highlighted.
        m_itemList=new FkIntrusiveList<TaskListHiliteItem,Object>( new FkPool<TaskListHiliteItem>(HILITE_POOL_SIZE,new FkPool.ObjectGenerator<TaskListHiliteItem>(){
                    public TaskListHiliteItem generate() {
                        return new TaskListHiliteItem();
                    }
                }));
        // Each highlighted row splits at most one band in on_draw_hardware, so one full-view band
        // plus 3 rows needs at most 4 nodes.
        m_rectList=new FkIntrusiveList<RectListNode,Object>( new FkPool<RectListNode>(RECT_LIST_POOL_SIZE,new FkPool.ObjectGenerator<RectListNode>(){
                    public RectListNode generate() {
                        return new RectListNode();
                    }
                }));
    }

    public void reset(){
        // Cancels any pending tick first so a stale tick cannot act on the cleared state.
        m_animationTrigger.remove_messages(MSG_ANIM_TICK);
        m_baseFader.reset( DEFAULT_COLOR);
        m_onHiliteMode=false;
        m_itemList.clear();
        m_dimAllItem=false;
        invalidate();
    }
    public void set_dim_all( boolean dim ){
        m_dimAllItem=dim;
        invoke_animation();
    }

    /**
     * If the front item already has this id, it fades again from the dim color to the drop-target
     * color in 3/4 of the normal duration (120 of 160). Otherwise the visible row with that id
     * becomes the new target. Nothing happens if that row is not on screen.
     */
    public void re_hilite(long wipe_item_id,ListView list_view){

        if(!m_itemList.empty() && m_itemList.get_head_object().get_list_item_id()==wipe_item_id){
            m_itemList.get_head_object().restart_hilite(NON_HILITE_ITEM_COLOR,DRAG_AND_DROP_TARGET_COLOR, ANIMATION_DURATION*3/4 );
            invoke_animation();
        }
        else{
            FkListItemView list_item_view=FkViewUtil.find_list_item_by_id(list_view, wipe_item_id);
            if(list_item_view!=null){
                swap_hilite_item( list_item_view ,DRAG_AND_DROP_TARGET_COLOR);
            }
        }

    }

    public void clear_hilite_item_immediately(){
        m_itemList.clear();
    }

    public void set_wiped_item( FkListItemView list_item_view ){
        swap_hilite_item(list_item_view, DEFAULT_COLOR);
    }

    // ドラッグアンドドロップのドロップ先アイテム用です
    public void set_drag_item( TaskListItemViewTDL list_item_view ) {
        swap_hilite_item(list_item_view, DRAG_AND_DROP_TARGET_COLOR );
    }


    /**
     * Every other item fades to dim. A matching item is recolored and moved to the front;
     * otherwise a new item is pushed at the front. The first call after idle also starts dimming
     * the base.
     */
    private void swap_hilite_item( FkListItemView list_item_view,int hilite_color ){
        if(list_item_view!=null){

            TaskListHiliteItem same_item=null;
            TaskListHiliteItem item=m_itemList.get_head_object();
            for(;item!=null;item=item.get_next_object() ){
                if( item.item_view_is(list_item_view) ){
                    same_item=item;
                }
                else{
                    item.start_non_hilite();
                }
            }

            if(same_item==null ){
                if(m_itemList.has_space() ==false ){
                    // スペースなかったら remove する
                    m_itemList.pop_back();
                }
                // 追加する
                TaskListHiliteItem hilite_item=m_itemList.push_front();
                // The new row starts from the base's current color, so it blends out of the
                // surrounding dim.
                hilite_item.start_hilite( list_item_view, m_baseFader.get_current_color(), hilite_color );

            }
            else{
                same_item.restart_hilite( hilite_color);
                m_itemList.node_remove(same_item);
                m_itemList.node_push_front( same_item );
            }
            // Only entering hilite mode starts the base fade; later swaps leave the base fading as
            // it is.
            if( m_onHiliteMode==false){
                m_baseFader.start_from_current_color(NON_HILITE_ITEM_COLOR,ANIMATION_DURATION );
                m_onHiliteMode=true;
            }
            invoke_animation();
        }
    }

    // 先頭アイテムの色をすぐにリセットする
    public void clear_drag_item_color(){
        if( m_itemList.empty()==false ){
            m_itemList.get_front().set_color_immediately( DEFAULT_COLOR );
        }
    }


    // 全項目にwiped itemからもどってきたフラグをセットして色を戻させる
    public void exit_hilite_mode(){
        exit_hilite_mode(ANIMATION_EXIT_DELAY );
    }

    public void exit_hilite_mode_without_delay(){
        exit_hilite_mode(0);
    }

    /**
     * A no-op unless in hilite mode. Items and the base all fade back to DEFAULT_COLOR after the
     * same delay, so they clear together.
     */
    private void exit_hilite_mode(long delay){
        if(m_onHiliteMode==true){
            TaskListHiliteItem item=m_itemList.get_head_object();
            for(;item!=null;item=item.get_next_object() ){
                item.exit_hilite(delay );
            }
            m_onHiliteMode=false;
            m_baseFader.start_from_current_color( DEFAULT_COLOR, ANIMATION_DURATION, delay );
            invoke_animation();
        }
    }

    /**
     * Returns false for messages it does not handle.
     */
    public boolean on_handler_message(Message msg){
        boolean b=true;
        switch(msg.what){
        case MSG_ANIM_TICK:
            on_animation_tick();
            break;
        default:
            b=false;
        }
        return b;
    }
    private void invoke_animation(){
        m_animationTrigger.send_message(MSG_ANIM_TICK);
    }


    private void on_animation_tick(){
        m_baseFader.update();
        // While everything is dimmed, the row faders are frozen and onDraw paints the whole view
        // with the base color.
        if(!m_dimAllItem){
            TaskListHiliteItem item=m_itemList.get_head_object();
            for(;item!=null;item=item.get_next_object() ){
                item.update();
            }
        }

        TaskListHiliteItem item=m_itemList.get_head_object();
        while(item!=null){
            if(item.is_disused()){
                // remove returns the next node, so iteration continues past the removed item.
                item=m_itemList.remove(item);
            }
            else{
                item=item.get_next_object();
            }
        }
        // Reschedules only while something is still fading; the invalidate below still draws the
        // final colors on the last tick.
        if(is_animation_finished()==false){
            m_animationTrigger.send_message_delayed(MSG_ANIM_TICK,ANIMATION_INTERVAL);
        }
        invalidate();
    }

    public boolean is_animation_finished(){
        TaskListHiliteItem item=m_itemList.get_head_object();
        for(;item!=null;item=item.get_next_object() ){
            if(!item.is_animation_finished()){
                return false;
            }
        }
        // Finished only when every item and the base fader have finished.
        return m_baseFader.is_finished();
    }

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b){
        super.onLayout(changed, l, t, r, b);
        // Stores this view's global offset so get_item_rect can convert rows' global rects into
        // local coordinates.
        this.getGlobalVisibleRect(m_workRect);
        m_globalPositionLeft=m_workRect.left;
        m_globalPositionTop=m_workRect.top;
    }

    /**
     * Example: this view at global (0,100) and a row at global (0,300)-(480,380) gives
     * (0,200)-(480,280). A null view yields an empty rect.
     */
    protected Rect get_item_rect(View view,Rect rect){
        if(view!=null){
            view.getGlobalVisibleRect(rect);
            rect.left-=m_globalPositionLeft;
            rect.top-=m_globalPositionTop;
            rect.right-=m_globalPositionLeft;
            rect.bottom-=m_globalPositionTop;
        }
        else{
            rect.left=0;
            rect.top=0;
            rect.right=0;
            rect.bottom=0;
        }
        return rect;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onDraw(Canvas canvas){
        // Draws nothing when it is not in hilite mode and no fade is running.
        if(m_onHiliteMode || is_animation_finished()==false){
            if(m_dimAllItem){
                canvas.drawColor(m_baseFader.get_current_color());
            }
            else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB
                    && canvas.isHardwareAccelerated() ){
                on_draw_hardware( canvas );
            }
            else{
                on_draw_software( canvas );
            }
        }
    }
    /**
     * Clips out every row, fills the rest with the base color, restores the clip, then paints the
     * rows with their own colors.
     */
    private void on_draw_software(Canvas canvas){
        canvas.save();
        TaskListHiliteItem item=m_itemList.get_head_object();
        for(;item!=null;item=item.get_next_object() ){
            item.clip_canvas(canvas,this);
        }
        canvas.drawColor( m_baseFader.get_current_color() );
        canvas.restore();
        draw_hilited_items( canvas);
    }
    private void draw_hilited_items(Canvas canvas){
        TaskListHiliteItem item=m_itemList.get_head_object();
        for(;item!=null;item=item.get_next_object() ){
            item.draw_canvas(canvas,this );
        }
    }

    private void on_draw_hardware(Canvas canvas){
        m_rectList.clear();
        // Starts from one band that covers the whole view.
        m_rectList.push_front().get_rect().set(0, 0, getWidth(), getHeight());

        TaskListHiliteItem item=m_itemList.get_head_object();
        for(;item!=null;item=item.get_next_object() ){
            // m_workRect is reused for each item; the rect is fully used before the next item
            // overwrites it.
            Rect rc_item=item.get_item_rect(m_workRect,this);
            if(rc_item!=null){
                RectListNode rc_fill=m_rectList.get_head_object();
                for(;rc_fill!=null;rc_fill=rc_fill.get_next_object()){
                    Rect rc=rc_fill.get_rect();
                    // The first band that overlaps the row vertically is split around it at full
                    // width. For example, band 0-800 and row 200-280 become 0-199 and 281-800.
                    // Only one band is split per item.
                    if(rc_item.top<=rc.bottom && rc_item.bottom>=rc.top) {
                        // down half
                        int org_bottom=rc.bottom;
                        rc.bottom=rc_item.top-1;

                        RectListNode rc_new=m_rectList.insert_after(rc_fill);
                        Rect rc_dup=rc_new.get_rect();
                        rc_dup.left=rc.left;
                        rc_dup.right=rc.right;
                        rc_dup.top=rc_item.bottom+1;
                        rc_dup.bottom=org_bottom;
                        break;
                    }
                }
            }
        }

        RectListNode rc_fill=m_rectList.get_head_object();
        for(;rc_fill!=null;rc_fill=rc_fill.get_next_object()){
            fill_rect( canvas, rc_fill.get_rect(),m_baseFader.get_current_color());
        }
        draw_hilited_items( canvas);
    }

    /**
     * The clip makes drawColor fill only this rect; save/restore keeps the canvas state unchanged
     * for the next band.
     */
    private static void fill_rect( Canvas canvas,Rect rect,int color){
        canvas.save();
        canvas.clipRect( rect );
        canvas.drawColor( color );
        canvas.restore();
    }

}
