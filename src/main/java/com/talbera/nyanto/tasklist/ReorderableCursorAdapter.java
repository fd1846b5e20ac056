/*
 * Shows a cursor in a rearranged order while a row is dragged, without changing the cursor itself.
 * begin_reorder records the dragged row's position as both target and insert position, and
 * set_insert_position moves where that row is shown. get_cursor_position turns each display
 * position into a cursor row, and every position-based override below goes through it.
 * clear_reorder drops the mapping and refreshes the list.
 */
package com.talbera.nyanto.tasklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talbera.fkandroid.loader.FkCursorAdapter;

public abstract class ReorderableCursorAdapter<T extends View> extends FkCursorAdapter<T>
{
	private int m_targetPosition;
	private int m_insertPosition;

	public ReorderableCursorAdapter(Context context)
	{
		super(context);

		// Both fields start at 0, so this call always takes the reset branch, setting them to -1
		// and notifying once.
		clear_reorder();
	}

	public void clear_reorder()
	{
		// Notifies only when a reorder was active, so repeated calls do nothing.
		if (m_targetPosition != -1) {
			m_targetPosition = -1;
			m_insertPosition = -1;

			notifyDataSetChanged();
		}
	}

	public void begin_reorder(int targetPosition)
	{
		m_targetPosition = targetPosition;
		m_insertPosition = targetPosition;
	}

	public boolean set_insert_position(int position)
	{
		boolean changed = false;
		// Unchanged positions and positions outside 0..getCount()-1 are rejected. Nothing is
		// notified here, so visible rows keep their binding until the caller rebinds them.
		if (m_insertPosition != position &&
				position >= 0 && position < getCount()) {
			m_insertPosition = position;
			changed = true;
		}
		return changed;
	}

	public int get_target_position()
	{
		return m_targetPosition;
	}

	public int get_insert_position()
	{
		return m_insertPosition;
	}

	int get_cursor_position(int position)
	{
		// The dragged row's cursor entry shows at the insert position, and the rows in between
		// shift one slot toward its old place. For example, target 5 and insert 2 map display 2→5,
		// 3→2, 4→3, 5→4, while target 2 and insert 5 map 5→2, 2→3, 3→4, 4→5. With target -1, or
		// target equal to insert, positions pass through unchanged.
		if (m_targetPosition >= 0) {
			if (m_targetPosition > m_insertPosition) {
				if (m_insertPosition <= position && position <= m_targetPosition) {
					if (position == m_insertPosition) {
						position = m_targetPosition;
					} else {
						position--;
					}
				}
			} else if (m_targetPosition < m_insertPosition) {
				if (m_targetPosition <= position && position <= m_insertPosition) {
					if (position == m_insertPosition) {
						position = m_targetPosition;
					} else {
						position++;
					}
				}
			}
		}
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return super.getDropDownView(get_cursor_position(position), convertView, parent);
	}

	@Override
	public Object getItem(int position)
	{
		return super.getItem(get_cursor_position(position));
	}

	@Override
	public long getItemId(int position)
	{
		return super.getItemId(get_cursor_position(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(get_cursor_position(position), convertView, parent);
	}

	@Override
	public boolean isEnabled(int position)
	{
		return super.isEnabled(get_cursor_position(position));
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(get_cursor_position(position));
	}
}
