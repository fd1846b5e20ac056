/*
 * Turns single-pointer touch events into a capture-and-wipe gesture. A subclass picks the item
 * under the pointer on touch down through try_capture. Mostly horizontal movement past a distance
 * or speed threshold is reported to the wipe listener. If that listener accepts, the gesture is
 * marked ended and the rest of it counts as consumed. m_state moves from standby to captured on
 * down and back on up or cancel. Capture, release and break are each reported through an optional
 * listener.
 */
package com.talbera.fkandroid.view;

import android.view.MotionEvent;

public abstract class GestureHandler<T> implements SinglePointerEventDispatcher.SinglePointerEventHandler {
	public static interface OnWipeListener<T> {
		boolean on_wipe(T capture_item, float distance, GestureHandler<T> sender);
	}

	public static interface OnCaptureListener<T> {
		void on_capture(T capture_item, GestureHandler<T> sender);
	}
	public static interface OnBreakCaptureListener<T> {
		void on_break_capture(T capture_item, GestureHandler<T> sender);
	}
	public static interface OnReleaseCaptureListener<T> {
		void on_release_capture(T capture_item, GestureHandler<T> sender);
	}
	public static interface Listener<T> extends OnWipeListener<T>, OnCaptureListener<T>, OnReleaseCaptureListener<T>, OnBreakCaptureListener<T> { }
	
	protected static final int STATE_STANDBY = 0;
	protected static final int STATE_CAPTURED = 1;
	/**
	 * Set after an accepted wipe or by force_consume_gesture, and cleared only by the next pointer
	 * down, an up, a cancel, reset_capture_state or break_capture.
	 */
	private static final int STATE_GESTURE_END = 2;
	
	protected int m_state;
	protected T m_captureItem;

	private OnWipeListener<T> m_wipeListener;
	private OnCaptureListener<T> m_captureListener;
	private OnReleaseCaptureListener<T> m_releaseCaptureListener;
	private OnBreakCaptureListener<T> m_breakCaptureListener;
	
	private SinglePointerEventDispatcher m_pointerEventDispatcher;
	
	private float m_captureX;
	private float m_captureY;
	private long m_captureEventTime;
	
	
	public GestureHandler()
	{
		m_state = STATE_STANDBY;
		m_pointerEventDispatcher = new SinglePointerEventDispatcher();
	}
	
	public void reset_capture_state()
	{
		m_captureItem = null;
		m_state = STATE_STANDBY;
	}
	public void force_consume_gesture() {
		m_state = STATE_GESTURE_END;
	}
	
	/**
	 * The gesture-end state is checked both before and after dispatch, so events in an
	 * already-ended gesture and the event that ends it are both reported as handled.
	 */
	public boolean on_touch_event(MotionEvent event)
	{
		boolean r = (m_state == STATE_GESTURE_END);
		r |= m_pointerEventDispatcher.on_touch_event(event, this);
		r |= (m_state == STATE_GESTURE_END);
		return r;
	}
	
	@Override
	public int on_pointer_down(MotionEvent event, int pointer_index) {
		m_captureX = event.getX(pointer_index);
		m_captureY = event.getY(pointer_index);
		// The pointer-down position and time are the reference for later distance and speed
		// checks.
		T item = try_capture(event, pointer_index);
		if (item != null)
			m_state = STATE_CAPTURED;
		else
			m_state = STATE_STANDBY;
		m_captureItem = item;
		m_captureEventTime = event.getEventTime();
		// The capture listener is notified even when no item was captured, in which case it
		// receives null.
		raise_on_capture(m_captureItem);
		return 0;
	}

	@Override
	public int on_pointer_move(MotionEvent event, int pointer_index) {
		boolean r = false;
		if (m_state == STATE_CAPTURED) {
			float dx = event.getX(pointer_index) - m_captureX;
			float dy = event.getY(pointer_index) - m_captureY;
			// Only moves where horizontal travel is at least the vertical travel count as a wipe;
			// such moves report handled even below the thresholds.
			if (Math.abs(dx) >= Math.abs(dy)) {
				// wipe gesture
				float dx_threshold = 16.0f;
				float vx_threshold = 0.2f;
				// The test passes on distance above 16 pt or on speed above 0.2 pt per millisecond
				// since touch down: 20 pt of travel within 50 ms gives 0.4 and triggers.
				if (Math.abs(dx) > FkDisplayUtil.pt_to_pixel(dx_threshold)
						|| (Math.abs(dx) / (event.getEventTime() - m_captureEventTime)) > FkDisplayUtil.pt_to_pixel(vx_threshold)) {
					if (raise_on_wipe(m_captureItem, dx)) {
						m_state = STATE_GESTURE_END;

						// Rewriting the action to CANCEL makes whoever handles this event next
						// treat the touch as cancelled.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				r = true;
			}
		}
		
		return r ? 1 : 0;
	}

	@Override
	public int on_pointer_up(MotionEvent event, int pointer_index) {
		m_state = STATE_STANDBY;
		T item = m_captureItem;
		m_captureItem = null;
		// The release listener gets the captured item, or null if nothing was captured.
		raise_on_release_capture(item);
		return 0;
	}

	@Override
	public int on_pointer_cancel(MotionEvent event, int pointer_index) {
		on_pointer_up(event, pointer_index);
		return 0;
	}

	/**
	 * Unlike pointer up, the listener is notified only when an item was actually held.
	 */
	public void break_capture() {
		m_state = STATE_STANDBY;
		if (m_captureItem != null) {
			T item = m_captureItem;
			m_captureItem = null;
			raise_on_break_capture(item);
		}
	}
	public void set_on_wipe_listener(OnWipeListener<T> listener) {
		m_wipeListener = listener;
	}

	public void set_on_capture_listener(OnCaptureListener<T> listener) {
		m_captureListener = listener;
	}
	public void set_on_release_capture_listener(OnReleaseCaptureListener<T> listener) {
		m_releaseCaptureListener = listener;
	}

	public void set_on_break_capture_listener(OnBreakCaptureListener<T> listener) {
		m_breakCaptureListener = listener;
	}

	/**
	 * Returns false without a listener or a captured item, so the gesture continues.
	 */
	protected boolean raise_on_wipe(T listItem, float dx) {
		return (m_wipeListener != null && listItem != null) ? m_wipeListener.on_wipe(listItem, dx, this) : false;
	}

	protected void raise_on_capture(T listItem) {
		if (m_captureListener != null)
			m_captureListener.on_capture(listItem, this);
	}
	protected void raise_on_release_capture(T listItem) {
		if (m_releaseCaptureListener != null)
			m_releaseCaptureListener.on_release_capture(listItem, this);
	}
	protected void raise_on_break_capture(T listItem) {
		if (m_breakCaptureListener != null)
			m_breakCaptureListener.on_break_capture(listItem, this);
	}

	/**
	 * Returns the item under the pointer, or null to stay in standby.
	 */
	protected abstract T try_capture(MotionEvent event, int pointer_index);
	
}
