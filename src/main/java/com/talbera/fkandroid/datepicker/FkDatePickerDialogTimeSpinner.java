/*
 * Adds hour and minute spinners on top of the stored date and time. After the base class loads
 * m_hour and m_minute, a subclass hook builds the spinners. This dialog then registers itself for
 * their snap callbacks and copies both wheel values into the fields on every snap. It also
 * supplies row-view generators for the wheels, including one that zero-pads single-digit labels.
 */
package com.talbera.fkandroid.datepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.list.ListAdapterItemViewGenerator;
import com.talbera.fkandroid.view.list.ListItemSnapper;

public abstract class FkDatePickerDialogTimeSpinner<T extends FkRootForm> 
        extends FkDatePickerDialogBase<T>
        implements ListItemSnapper.OnSnapListener {
    protected FkDatePickerSpinner m_hourSpinner;
    protected FkDatePickerSpinner m_minuteSpinner;
    
    @Override
    protected void on_create_view(View dialog_view, Bundle savedInstanceState) {
        super.on_create_view(dialog_view, savedInstanceState);
        
        // Must run after super so m_hour and m_minute already hold the loaded values. The hook
        // must assign both spinner fields before the listeners are set below.
        create_time_spinners(dialog_view, m_hour, m_minute);
        
        m_hourSpinner.set_on_snap_listener(this);
        m_minuteSpinner.set_on_snap_listener(this);
    }
    
    protected abstract void create_time_spinners(
            View dialogView, int hour, int minute);
    
    @Override
    public void on_snap(ListView list_view, View snapped_view) {
    	m_hour = m_hourSpinner.get_value();
        m_minute = m_minuteSpinner.get_value();
    }
    
    public static class SpinnerItemViewGenerator implements ListAdapterItemViewGenerator {
        private ListItemGenerator m_generator;
        
        public SpinnerItemViewGenerator(ListItemGenerator gen) {
            m_generator = gen;
        }

        @Override
        public View get_item_view(String item_label, int position, View convertView, ViewGroup parent) {
            FkDatePickerSpinnerListItem item_view;
            // A new row comes from the supplied factory. A recycled row is reused and must be an
            // FkDatePickerSpinnerListItem for the cast to succeed.
            if(convertView==null) {
                item_view = m_generator.create_item_view(parent.getContext());
            } else {
                item_view = (FkDatePickerSpinnerListItem)convertView;
            }
            
            item_view.set_item_label(item_label);
            // The adapter position is stored on the row, so it can be read back later through
            // get_position.
            item_view.set_position(position);
                    
            return item_view;
        }
    }
    
    public static class SpinnerItemViewGenerator0Pad extends SpinnerItemViewGenerator {
        public SpinnerItemViewGenerator0Pad(ListItemGenerator gen) {
            super(gen);
        }
        
        @Override
        public View get_item_view(String item_label, int position, View convertView, ViewGroup parent) {
            // Only one-character labels are padded: "5" becomes "05", while "12" is left
            // unchanged.
            if(item_label.length()==1) {
                item_label = "0" + item_label;
            }
            
            return super.get_item_view(item_label, position, convertView, parent);
        }
    }
    
    /**
     * Factory for spinner rows, so each dialog subclass chooses its own row layout.
     */
    public static interface ListItemGenerator {
        public FkDatePickerSpinnerListItem create_item_view(Context context);
    }
}
