/*
 * Tracks the fading highlight color of one list row, identified by its item id, for the overlay
 * canvas view that dims the list. Instances sit in a pooled intrusive list owned by that canvas
 * view. start_hilite binds a row view and begins a fade; the later calls fade the row toward the
 * highlight color, the dim color or transparent. The canvas view calls update on each animation
 * tick and drops the item once is_disused is true. List rows are recycled, so has_valid_item looks
 * the row up again by id whenever the bound view now shows another item.
 */
package com.talbera.nyanto.tasklist;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.widget.ListView;

import com.talbera.fkandroid.anim.ColorFader;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.FkListItemView;
import com.talbera.fkcommon.FkIntrusiveListNode;

class TaskListHiliteItem	extends FkIntrusiveListNode<TaskListHiliteItem,Object>{
    /**
     * Zero alpha, so fading to this color leaves the row undimmed. NON_HILITE_COLOR keeps the same
     * RGB with alpha 0xa0 (160 of 255).
     */
    private static final int DEFAULT_COLOR		= 0x00b0b0b0; //	0b[alpha:8][Red:8][Green:8][Blue:8]
    private static final int NON_HILITE_COLOR	= 0xa0b0b0b0;
    private static final long ANIMATION_DURATION	= TaskListItemHiliteCanvasView.ANIMATION_DURATION;

    private FkListItemView	m_listItem;
    private ListView		m_listView;
    private Rect			m_workRect=new Rect();
    private long			m_listItemId;

    private ColorFader		m_fader=new ColorFader();
    private boolean			m_hilited=false;
    /**
     * True after reset or exit_hilite. It lets start_non_hilite run again and stops exit_hilite
     * from restarting its own fade.
     */
    private boolean			m_exited;

    public TaskListHiliteItem(){
    }

    /**
     * Returns the item to an unbound, exited state that is transparent and not highlighted.
     */
    public void reset(){
        m_hilited=false;
        m_fader.reset( DEFAULT_COLOR );
        m_listItem=null;
        m_listItemId=0;
        m_exited=true;
    }

    public void set_color_immediately( int color ){
        m_fader.reset( color );
    }

    /**
     * With a null view only the list view is cleared. The fader and flags stay as they are, and
     * the item counts as disused because it has no row.
     */
    public void start_hilite( FkListItemView list_item_view, int start_color, int color ){
        m_listItem=list_item_view;
        if(list_item_view!=null){
            m_exited=false;
            m_listItemId=list_item_view.get_item_id();
            m_hilited=true;
            m_listView=list_item_view.get_list_view();
            m_fader.start( start_color, color , ANIMATION_DURATION);
        }
        else{
            m_listView=null;
        }
    }

    /**
     * Continues from the color currently shown, so an interrupted fade does not jump.
     */
    public void restart_hilite( int color ){
        restart_hilite(m_fader.get_current_color(), color );
    }

    public void restart_hilite( int start_color, int color ){
        restart_hilite( start_color , color, ANIMATION_DURATION);
    }

    public void restart_hilite( int start_color, int color, long duration ){
        // Does nothing until a row has been bound by start_hilite.
        if(m_listItem!=null){
            m_exited=false;
            m_hilited=true;
            m_fader.start( start_color, color , duration);
        }
    }

    public void start_non_hilite(){
        // An item that is already fading to the dim color fails both flags and is skipped, so its
        // fade is not restarted.
        if(m_listItem!=null && (m_hilited==true || m_exited==true) ){
            m_exited=false;
            m_hilited=false;
            m_fader.start_from_current_color( NON_HILITE_COLOR, ANIMATION_DURATION );
        }
    }

    public void exit_hilite( long delay ){
        // The delay goes to the fader so the fade to transparent starts later; m_exited makes
        // repeated calls no-ops.
        if(m_listItem!=null && m_exited==false ){
            m_exited=true;
            m_fader.start_from_current_color( DEFAULT_COLOR, ANIMATION_DURATION , delay);
        }
    }

    public void update(){
        if(!is_disused()){
            m_fader.update();
        }
    }

    /**
     * Valid only while the row's root view is attached. If the bound view has been recycled to
     * another id, for example it was bound for id 42 but now shows 57, the ListView is searched
     * for the view showing 42 and the item rebinds to it. If none is found the result is false.
     */
    private boolean has_valid_item(){
        boolean b=false;
        if(m_listItem!=null && m_listItem.get_list_item_root_view().getParent()!=null ){
            if(m_listItem.get_item_id()==m_listItemId){
                b=true;
            }
            else if(m_listView!=null){
                FkListItemView v=FkViewUtil.find_list_item_by_id(m_listView,m_listItemId );
                if(v!=null){
                    m_listItem=v;
                    b=true;
                }
            }
        }
        return b;
    }

    public boolean item_view_is( FkListItemView list_item_view ){
        return has_valid_item() && list_item_view==m_listItem && list_item_view.get_item_id()==m_listItemId;
    }

    public boolean is_animation_finished(){
        return (!has_valid_item() || m_fader.is_finished() );
    }

    public boolean is_disused(){
        // An item still marked as highlighted is kept even after its fade has ended. A dimmed item
        // is dropped once its fade completes, because the base color then covers the row.
        return (!has_valid_item() ||(m_hilited==false && is_animation_finished()) );
    }

    public void clip_canvas(Canvas canvas,TaskListItemHiliteCanvasView v){
        if(!is_disused()){
            // DIFFERENCE cuts this row out of the clip, so the base color the canvas view draws
            // next skips it.
            canvas.clipRect( v.get_item_rect( m_listItem.get_list_item_root_view(), m_workRect), Region.Op.DIFFERENCE );
        }
    }
    public void draw_canvas(Canvas canvas,TaskListItemHiliteCanvasView v){
        if(!is_disused()){
            // save/restore keeps this row's clip from affecting the items drawn after it.
            canvas.save();
            canvas.clipRect( v.get_item_rect( m_listItem.get_list_item_root_view(), m_workRect ));
            canvas.drawColor( m_fader.get_current_color() );
            canvas.restore();
        }
    }
    public Rect get_item_rect(Rect rc,TaskListItemHiliteCanvasView v){
        // null tells the caller there is no rect to exclude.
        if(is_disused()){
            rc=null;
        }
        else{
            v.get_item_rect( m_listItem.get_list_item_root_view(), rc);
        }
        return rc;
    }
    public int get_current_color(){
        return m_fader.get_current_color();
    }
    public long get_list_item_id(){
        return m_listItemId;
    }

}
