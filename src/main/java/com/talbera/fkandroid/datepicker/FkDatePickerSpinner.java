/*
 * Turns a ListView into a circular number wheel. A CircularAdapterIntRange supplies min to max,
 * the list is scrolled so the starting value sits in the middle, and a ListItemSnapper in centre
 * mode settles each scroll on an item. The current value is whichever item covers the list's
 * vertical middle. Subclasses supply the drawables applied to the frame view and the overlay view,
 * which are looked up by id in the dialog.
 */
package com.talbera.fkandroid.datepicker;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.CircularAdapterIntRange;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;
import com.talbera.fkandroid.view.list.ListItemSnapper;

public abstract class FkDatePickerSpinner {
    private ListView                 m_listView;
    private CircularAdapterIntRange  m_adapter;
    private int                      m_itemOffset;
    private ListItemSnapper          m_snapper;
    
    /**
     * All the ids are looked up in dialog. listHeight and itemHeight must be in the same units,
     * since they set the centring offset.
     */
    public FkDatePickerSpinner(View dialog,
            int listViewID, int frameViewID, int overlayViewID,
            int listHeight, int itemHeight,
            int min, int max, int value, 
            ListAdapterItemViewGenerator itemGenerator) {
        m_listView = (ListView) dialog.findViewById(listViewID);
        FkViewUtil.disable_overscroll_edge_effect(m_listView);
        
        m_adapter = new CircularAdapterIntRange(min, max, itemGenerator);
        m_listView.setAdapter(m_adapter);
        
        // Top offset that centres one row. Example: listHeight 300 and itemHeight 60 give
        // (300-60)/2 = 120.
        m_itemOffset = (listHeight - itemHeight) / 2;
        m_listView.setSelectionFromTop(
                m_adapter.get_item_position_from_value(value),
                m_itemOffset);
        
        m_snapper = new ListItemSnapper();
        m_snapper.set_snap_mode(ListItemSnapper.SNAP_MODE_CENTER);
        m_snapper.bind_list_view(m_listView);
        // Runs right after binding, so the list starts settled on an item.
        m_snapper.snap_immediately();
        
        View frame = dialog.findViewById(frameViewID);
        FkViewUtil.set_background_drawable(frame, create_frame_drawable());
        
        View overlay = dialog.findViewById(overlayViewID);
        FkViewUtil.set_background_drawable(overlay, create_overlay_drawable());
    }
    
    protected abstract Drawable create_frame_drawable();
    protected abstract Drawable create_overlay_drawable();
    
    public void set_on_snap_listener(ListItemSnapper.OnSnapListener listener) {
        m_snapper.set_on_snap_listener(listener);
    }
    
    /**
     * Samples the item under x 0 at half the list's height. Before layout the height is 0, so the
     * point falls on the top edge.
     */
    public int get_value() {
        int pos = FkViewUtil.get_list_view_item_position_at_point(
                m_listView, 0.0f, m_listView.getHeight()*0.5f);
        
        return m_adapter.get_item(pos);
    }
    
    /**
     * Returns the current value, kept within min and max only when the adapter reports that the
     * range changed.
     */
    public int set_range(int min, int max) {
        int cur = get_value();
        if(m_adapter.set_range(min, max)) {
            // Example: cur 31 with range 1 to 29 gives 29. The list is then re-centred on that
            // value with the same offset used at construction.
            cur = Math.max(min, Math.min(cur, max));
            m_listView.setSelectionFromTop(
                    m_adapter.get_item_position_from_value(cur),
                    m_itemOffset);
        }
        return cur;
    }
}
