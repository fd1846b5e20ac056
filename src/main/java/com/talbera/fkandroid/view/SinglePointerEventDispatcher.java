/*
 * Reduces multi-touch events to calls on a handler for the pointer with id 0. Its moves are looked
 * up by id, and up events are forwarded only when the action index is 0. The result is true when
 * the handler returns a positive value.
 */
package com.talbera.fkandroid.view;

import android.view.MotionEvent;

public class SinglePointerEventDispatcher {
	public static interface SinglePointerEventHandler {
		// > 0: handled
		public int on_pointer_down(MotionEvent event, int pointer_index) ;
		public int on_pointer_move(MotionEvent event, int pointer_index) ;
		public int on_pointer_up(MotionEvent event, int pointer_index) ;
		public int on_pointer_cancel(MotionEvent event, int pointer_index) ;
	};
	
	/**
	 * Pointer indices can shift as fingers are added or lifted, so the index is looked up by id
	 * each time; -1 means the pointer is absent.
	 */
	private int get_pointer_index_from_id(MotionEvent event, int pointer_id) {
		for (int i = 0; i < event.getPointerCount(); ++i) {
			if (event.getPointerId(i) == pointer_id)
				return i;
		}
		return -1;
	}
	
	public boolean on_touch_event(MotionEvent event, SinglePointerEventHandler handler)
	{
		int handled = 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handled = handler.on_pointer_down(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			int pointer_index = get_pointer_index_from_id(event, 0);
			if (pointer_index >= 0)
				handled = handler.on_pointer_move(event, pointer_index);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Only a lift at action index 0 is forwarded, and the handler always receives index 0.
			if (event.getActionIndex() == 0) {
				handled = handler.on_pointer_up(event, 0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handled = handler.on_pointer_cancel(event, 0);
			break;
		}
		return (handled > 0);
	}

}
