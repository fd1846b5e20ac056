/*
 * Row view for a spinner wheel. It holds one label TextView, found by an id the subclass supplies
 * during on_init_view, and the adapter position last given to the row.
 */
package com.talbera.fkandroid.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talbera.fkandroid.view.FkViewContainerLinearLayout;

public abstract class FkDatePickerSpinnerListItem extends FkViewContainerLinearLayout {
    private TextView m_label;
    /**
     * Set by the item generator each time the row is bound or reused.
     */
    private int      m_position;
    
    public FkDatePickerSpinnerListItem(Context context) {
        super(context);
    }
    
    public FkDatePickerSpinnerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected abstract int get_label_view_id();
    
    @Override
    protected void on_init_view(AttributeSet attrs) {
        // set_item_label relies on this lookup having run first.
        m_label = (TextView) find_view_by_id(get_label_view_id());
    }
    
    public void set_item_label(CharSequence label) {
        m_label.setText(label);
    }
    
    public void set_position(int position) {
        m_position = position;
    }
    
    public int get_position() {
        return m_position;
    }
}
