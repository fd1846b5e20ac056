/*
 * Builds the floating copy of a task row that is drawn over the list while it is dragged. It
 * copies the title, text color, paint flags, color tag and tag image from the source row view.
 * Positioning takes two steps: set_location stores an offset and requests a parent layout, and
 * on_layout shifts the view's current bounds by that offset.
 */
package com.talbera.nyanto.tasklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.fkandroid.view.FkDrawableUtil;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.ListItemLinearLayout;
import com.talbera.nyanto.AppDef;
import com.talbera.nyanto.AppResources;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;

/**
 * ドラッグされているアイテム項目です(タッチ位置に追従するオーバーレイのやつです)
 *
 */
public class TaskListItemDragImage	extends ListItemLinearLayout<TaskListItemDragImage>{

    private TextView					m_mainTextView;
    private View						m_colorTagView;
    private ImageView					m_tagImage;
    private int				 			m_locationX;
    private int				 			m_locationY;

    public TaskListItemDragImage(Context context) {
        this(context, null);
    }

    public TaskListItemDragImage(Context context, AttributeSet attrs) {
        super(context, attrs );
        inflate( R.layout.view_task_list_item_dragimage,  attrs);
    }

    @Override
    public View get_item_clickable_view(){
        return null;
    }
    @Override
    public void on_init_view(AttributeSet attrs) {
        m_mainTextView=(TextView)find_view_by_id(R.id.task_listitem_dragimage_text);
        m_colorTagView=find_view_by_id(R.id.task_listitem_dragimage_colortag_left);
        m_tagImage = (ImageView)find_view_by_id(R.id.task_listitem_tag_image);

        // Square-cornered (radius 0) background in the skin background color, with a border in the
        // line color whose width comes from the line_width dimension.
        FkViewUtil.set_background_drawable(this, FkDrawableUtil.create_round_corner_rect(SkinResources.COLOR_BG_A,0.0f,SkinResources.COLOR_LINE,this.getResources().getDimensionPixelSize(R.dimen.line_width)));

    }

    public void set_visible( boolean visible ){
        this.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
    }

    /**
     * A null source blanks the copy: empty text, the tag color for id 0 unchecked, and no tag
     * image.
     */
    public void set_drag_image_source_view( TaskListItemViewTDL view ){
        if(view!=null){
            m_mainTextView.setText( view.get_title() );
            // アルファ値は自分で決めるっす
            m_mainTextView.setTextColor( 0xf0000000 | ( view.get_text_color() & 0xffffff ) );

            m_mainTextView.setPaintFlags( view.get_paint_flags() );
            // The color and image for the tag both depend on the checked state, so they match the
            // source row's look.
            m_colorTagView.setBackgroundColor( view.get_color_tag_color(view.is_checked()) );

            m_tagImage.setImageDrawable( AppResources.get_instance().get_tag_drawable(view.get_color_tag_id(), view.is_checked()) );
        }
        else{
            m_mainTextView.setText( "" );
            m_colorTagView.setBackgroundColor( AppDef.get_tag_color( 0 ,false) );
            m_tagImage.setImageDrawable( null );
        }
    }

    public void set_location(int x, int y) {
        m_locationX=x;
        m_locationY=y;
        // The offset is applied only when the parent lays out again and on_layout runs.
        getParent().requestLayout();
    }
    public void on_layout(){
        // The offset is added to the bounds as they currently stand, so it is relative to where
        // the last layout placed this view.
        this.layout(getLeft()+m_locationX,getTop()+m_locationY,getRight()+m_locationX,getBottom()+m_locationY);
    }
}
