/*
 * Runs drag-to-reorder on a task ListView as a state machine driven by touch events.
 * on_touch_event feeds a SinglePointerEventDispatcher, which calls back the on_pointer_* methods.
 * A pointer down moves IDLE to CAPTURED, an outside call to begin_drag moves CAPTURED to DRAGGING,
 * and a pointer up writes the new order through apply_reorder. While dragging, a self-rescheduling
 * handler message drives auto-scroll, TaskListDragOperator_Sub hit-tests the floating image
 * against rows, and the ReorderableCursorAdapter shows the interim order. After a successful
 * write, the state stays REORDERING until on_loader_load_finished resets it.
 */
package com.talbera.nyanto.tasklist;

import android.database.Cursor;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talbera.fkandroid.misc.WeakRefHandler;
import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.SinglePointerEventDispatcher;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.appwidget.NyantoAppWidgetProvider;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class TaskListDragOperator
implements WeakRefHandler.MessageHandler, SinglePointerEventDispatcher.SinglePointerEventHandler
{
	/**
	 * Extra shift, in dp, of the floating image right of and below the row it copies.
	 */
	private static final float BASE_OFFSET_X_DP = 4.0f;
	private static final float BASE_OFFSET_Y_DP = 4.0f;

	/**
	 * Delay passed to send_message_delayed between auto-scroll ticks.
	 */
	private static final int AUTOSCROLL_INTERVAL = 8;
	private static final int MSG_AUTOSCROLL_TICK = 1;

	/**
	 * CAPTURED means a pointer down was seen but no drag has started. REORDERING means the order
	 * was written and a reload is awaited. CANCELED means the pointer left the list mid-drag and a
	 * pointer up is awaited.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_CAPTURED = 1;
	private static final int STATE_DRAGGING = 2;
	private static final int STATE_REORDERING = 3;
	private static final int STATE_CANCELED = 4;

	private ListView m_listView;

	private ReorderableCursorAdapter<?> m_cursorAdapter;

	private TaskListDragOperator_Sub m_subOperation;

	private WeakRefHandler m_autoScrollTickHandler;
	private TaskListItemDragImage m_dragImage;
	private TaskListItemHiliteCanvasView m_hiliteCanvas;

	private SinglePointerEventDispatcher m_pointerEventDispatcher;
	/**
	 * Reused buffer for getLocationInWindow, so capture updates allocate nothing.
	 */
	private int[] m_pointWork = new int[2];

	private int m_dragState = STATE_IDLE;
	/**
	 * Pointer coordinates at the last capture update, as the touch events report them.
	 */
	private float m_captureScreenX;
	private float m_captureScreenY;
	/**
	 * The list's location in its window, subtracted from pointer coordinates to get list-local
	 * ones.
	 */
	private int m_listViewLeftFromScreen;
	private int m_listViewTopFromScreen;
	/**
	 * Added to a pointer coordinate to get the floating image's position; see begin_drag.
	 */
	private int m_dragViewOffsetX;
	private int m_dragViewOffsetY;

	private int m_pointerCurrentLocalX;
	private int m_pointerCurrentLocalY;

	/**
	 * Rows whose finished flag differs from this are never accepted as insert positions, so a drag
	 * stays within its finished or unfinished group.
	 */
	private boolean m_targetItemTaskIsFinished;

	/**
	 * Identifies the dragged row across view recycling; see on_bind_view.
	 */
	private long m_targetItemId;

	public TaskListDragOperator(
			ListView listView,
			CursorAdapter cursorAdapter,
			TaskListItemDragImage dragImage,
			TaskListItemHiliteCanvasView hiliteCanvasView)
	{
		m_listView = listView;

		// The adapter must be a ReorderableCursorAdapter, or this cast throws ClassCastException.
		m_cursorAdapter = (ReorderableCursorAdapter<?>)cursorAdapter;

		m_subOperation = new TaskListDragOperator_Sub(m_listView, hiliteCanvasView);

		m_autoScrollTickHandler = new WeakRefHandler(this);

		m_dragImage = dragImage;
		// The image starts detached and hidden until begin_drag.
		m_dragImage.set_drag_image_source_view(null);
		m_dragImage.set_visible(false);

		m_hiliteCanvas = hiliteCanvasView;

		m_pointerEventDispatcher = new SinglePointerEventDispatcher();
	}

	public void begin_drag(TaskListItemViewTDL targetItemView)
	{
		if (targetItemView == null) {
			return;
		}

		// Takes effect only in CAPTURED state, with the capture point over a row and the list not
		// scrolled; otherwise the call is ignored.
		if (m_dragState == STATE_CAPTURED) {
			int dragItemPosition = FkViewUtil.get_list_view_item_position_at_point_in_screen(
					m_listView, m_captureScreenX, m_captureScreenY);
			if (dragItemPosition >= 0 && m_listView.getScrollY() == 0) {
				// The real row is hidden while the floating image stands in for it. The adapter
				// mapping starts as identity because target and insert are equal.
				targetItemView.setVisibility(View.INVISIBLE);

				m_cursorAdapter.begin_reorder(dragItemPosition);
				m_dragState = STATE_DRAGGING;

				targetItemView.to_initial_position();
				m_dragImage.set_drag_image_source_view(targetItemView);

				// The offsets put the image at the row's own place plus the dp shift at the
				// capture point. For example, row top 300, list top 100, capture Y 350 and a 4 px
				// shift give an offset of 54, and locate_dragimage then places the image at 54 +
				// 350 - 100 = 304.
				m_dragViewOffsetX = targetItemView.getLeft() - (int)m_captureScreenX + (int)FkDisplayUtil.dip_to_pixel(BASE_OFFSET_X_DP);
				m_dragViewOffsetY = targetItemView.getTop() + m_listViewTopFromScreen - (int)m_captureScreenY + (int)FkDisplayUtil.dip_to_pixel(BASE_OFFSET_Y_DP);
				m_dragImage.set_visible(true);

				m_targetItemTaskIsFinished = targetItemView.is_checked();

				m_targetItemId = targetItemView.get_item_id();

				m_subOperation.begin_drag(m_targetItemId);

				locate_dragimage(m_captureScreenX, m_captureScreenY);

				// Passing true resets both auto-scroll bounds from the image's starting place.
				update_auto_scroll_bound(true);

				m_hiliteCanvas.set_drag_item(targetItemView);
				// Starts the tick loop, which on_handler_message keeps rescheduling while the
				// state stays DRAGGING.
				m_autoScrollTickHandler.send_message(MSG_AUTOSCROLL_TICK);
			}
		}
	}

	private void update_auto_scroll_bound(boolean isInit)
	{
		m_subOperation.update_auto_scroll_bound(isInit, get_drag_image_top(), get_drag_image_bottom());
	}

	private void locate_dragimage(float pointerX, float pointerY)
	{
		// The result is in list-local coordinates, the same as get_drag_image_top.
		int x = m_dragViewOffsetX + (int)pointerX;
		int y = m_dragViewOffsetY + (int)pointerY - m_listViewTopFromScreen;

		m_dragImage.set_location(x, y);
	}

	/**
	 * Called on pointer down and on every move while CAPTURED, so begin_drag uses the latest
	 * pointer place and list location.
	 */
	private void init_drag_origin(float x, float y)
	{
		m_captureScreenX = x;
		m_captureScreenY = y;

		m_listView.getLocationInWindow(m_pointWork);
		m_listViewLeftFromScreen = m_pointWork[0];
		m_listViewTopFromScreen = m_pointWork[1];

		update_drag_position(x, y);
	}

	private int get_drag_image_top() {
		return m_pointerCurrentLocalY + m_dragViewOffsetY;
	}

	private int get_drag_image_bottom() {
		return get_drag_image_top() + m_dragImage.getHeight();
	}

	private void update_drag_position(float x, float y)
	{
		m_pointerCurrentLocalX = (int)x - m_listViewLeftFromScreen;
		m_pointerCurrentLocalY = (int)y - m_listViewTopFromScreen;
	}

	private void cancel_drag_operation()
	{
		// Also used for pointer cancel and for a reload mid-drag. Callers that should not stay
		// CANCELED overwrite the state right after.
		m_dragState = STATE_CANCELED;

		m_hiliteCanvas.clear_hilite_item_immediately();
		m_hiliteCanvas.exit_hilite_mode();
		m_subOperation.end_drag();

		m_dragImage.set_visible(false);

		// Drops the display mapping so the list returns to cursor order.
		m_cursorAdapter.clear_reorder();

		m_autoScrollTickHandler.remove_messages(MSG_AUTOSCROLL_TICK);
	}

	public boolean on_touch_event(MotionEvent ev)
	{
		// A drag in progress reports true even when the dispatcher does not.
		return m_pointerEventDispatcher.on_touch_event(ev, this)
				|| m_dragState == STATE_DRAGGING;
	}

	@Override
	public int on_pointer_down(MotionEvent ev, int idx)
	{
		// Pointer downs in any other state, including REORDERING, are ignored, so a new drag
		// cannot start before the reload.
		if (m_dragState == STATE_IDLE) {
			m_dragState = STATE_CAPTURED;

			init_drag_origin(ev.getX(idx), ev.getY(idx));
		}

		return 0;
	}

	@Override
	public int on_pointer_move(MotionEvent ev, int idx)
	{
		int result = 1;
		float x = ev.getX(idx);
		float y = ev.getY(idx);
		if (m_dragState == STATE_CANCELED) {
			// 操作中断中状態のとき
		} else if (m_dragState == STATE_DRAGGING) {
			// ドラッグ中
			locate_dragimage(x, y);
			// The local position must be refreshed before the bound update and the hit test, which
			// both read it.
			update_drag_position(x, y);
			update_auto_scroll_bound(false);

			final int OFFSET_DP = 16;

			// The drag goes on only while the local Y is positive and below getBottom() plus 16
			// dp, and the local X lies more than 16 dp inside getLeft() and getRight(). Anything
			// else cancels it.
			if (0 < m_pointerCurrentLocalY
					&& !(m_pointerCurrentLocalY >= m_listView.getBottom() + FkDisplayUtil.dip_to_pixel(OFFSET_DP))
					&& !(m_pointerCurrentLocalX <= m_listView.getLeft() + FkDisplayUtil.dip_to_pixel(OFFSET_DP))
					&& !(m_pointerCurrentLocalX >= m_listView.getRight() - FkDisplayUtil.dip_to_pixel(OFFSET_DP))) {
				test_reorder_hit();
			} else {
				// リストから離れすぎたのでドラッグ中断
				cancel_drag_operation();
			}
		} else {
			// ドラッグ開始準備中のときはこちらの方にくるはず
			if (m_dragState == STATE_CAPTURED) {
				// ドラッグ起点座標を更新する
				init_drag_origin(x, y);
			}

			// 処理していない
			result = 0;
		}

		return result;
	}

	@Override
	public int on_pointer_up(MotionEvent ev, int idx)
	{
		int result = 0;
		if (m_dragState == STATE_DRAGGING || m_dragState == STATE_CANCELED) {
			boolean reordering = false;
			if (m_dragState == STATE_DRAGGING) {
				// The adapter mapping draws the dragged row at the insert position, so the view
				// there is the hidden one, and it is shown again.
				View insertItemView = FkViewUtil.get_list_view_item_at_position(
						m_listView, m_cursorAdapter.get_insert_position());
				if (insertItemView != null) {
					insertItemView.setVisibility(View.VISIBLE);
				}

				m_dragImage.set_visible(false);

				reordering = apply_reorder();

				m_hiliteCanvas.clear_drag_item_color();
				m_hiliteCanvas.exit_hilite_mode();
				m_subOperation.end_drag();
			}

			m_autoScrollTickHandler.remove_messages(MSG_AUTOSCROLL_TICK);
			// After a write, the mapping is kept so the list still shows the new order until
			// on_loader_load_finished clears it; otherwise it is cleared now.
			if (reordering) {
				m_dragState = STATE_REORDERING;
			} else {
				m_cursorAdapter.clear_reorder();
				m_dragState = STATE_IDLE;
			}
			result = 1;
		} else if (m_dragState == STATE_CAPTURED) {
			// A touch that never became a drag just returns to IDLE.
			m_dragState = STATE_IDLE;
		}

		return result;
	}

	@Override
	public int on_pointer_cancel(MotionEvent ev, int idx)
	{
		// Runs the full cancel even from IDLE, then lands in IDLE rather than CANCELED.
		cancel_drag_operation();
		m_dragState = STATE_IDLE;
		return 0;
	}

	/**
	 * The reloaded cursor already reflects the new order, so the display mapping is dropped. A drag
	 * still under way is cancelled, which ends its hilite mode and sub operation.
	 */
	public void on_loader_load_finished()
	{
		if (m_dragState == STATE_DRAGGING) {
			cancel_drag_operation();
		}
		m_cursorAdapter.clear_reorder();
		m_dragImage.set_visible(false);
		// This also ends the REORDERING wait, so the next pointer down can start a drag.
		m_dragState = STATE_IDLE;
	}

	private boolean apply_reorder()
	{
		boolean applied = false;

		// Positions are read on the unmapped cursor. The dragged row's id comes from the target
		// position, and the new order index comes from the row now at the insert position.
		int targetPos = m_cursorAdapter.get_target_position();
		int insertPos = m_cursorAdapter.get_insert_position();

		// Returns true only when a write was issued; equal positions, such as a drop back in
		// place, write nothing.
		if (targetPos != insertPos) {
			Cursor cursor = m_cursorAdapter.getCursor();
			int count = cursor.getCount();

			if (targetPos >= 0 && insertPos >= 0
					&& targetPos < count && insertPos < count) {
				cursor.moveToPosition(targetPos);
				long id = TaskMainTableTDL.get_id(cursor);

				cursor.moveToPosition(insertPos);
				long newOrder = TaskMainTableTDL.get_order_index(cursor);

				TaskMainTableTDL.Editor.reorder(m_listView.getContext().getContentResolver(), id, newOrder);
				NyantoAppWidgetProvider.notify_dataset_changed(m_listView.getContext());

				applied = true;
			} else {
				FkLog.error("invalid-reorder-request, %d to %d, count = %d", targetPos, insertPos, count);
			}
		}

		return applied;
	}

	void test_reorder_hit()
	{
		m_subOperation.test_reorder_hit(m_cursorAdapter, m_pointerCurrentLocalY,
				get_drag_image_top(), get_drag_image_bottom(), m_targetItemTaskIsFinished);
	}

	@Override
	public boolean on_handler_message(Message msg)
	{
		boolean handled = true;

		if (msg.what == MSG_AUTOSCROLL_TICK) {
			// Outside DRAGGING the tick is not rescheduled, so the loop stops by itself. Cancel
			// and pointer up also remove any pending tick.
			if (m_dragState == STATE_DRAGGING) {
				int autoScroll = m_subOperation.calc_auto_scroll(get_drag_image_top(), get_drag_image_bottom());
				if (autoScroll != 0) {
					// Scrolling moves rows under a still pointer, so hit testing is repeated here
					// as well as on moves.
					m_listView.smoothScrollBy(limit_auto_scroll(autoScroll), 0);

					test_reorder_hit();
				}
				m_autoScrollTickHandler.send_message_delayed(MSG_AUTOSCROLL_TICK, AUTOSCROLL_INTERVAL);
			}
		} else {
			handled = false;
		}

		return handled;
	}

	private int limit_auto_scroll (int scroll)
	{
		// With the first row showing, an upward scroll is capped at that row's top (for example
		// -20 with top -8 becomes -8), so the list is not pushed past its start. With the last row
		// showing, a downward scroll is capped at how far that row's bottom extends past the
		// list's bottom, never below 0 (15 with 6 becomes 6).
		if (scroll < 0) {
			if (m_listView.getFirstVisiblePosition() == 0) {
				scroll = Math.max(scroll, m_listView.getChildAt(0).getTop());
			}
		} else {
			if (m_listView.getLastVisiblePosition() == m_listView.getCount() - 1) {
				scroll = Math.min(scroll,
						Math.max(0, m_listView.getChildAt(m_listView.getChildCount() - 1).getBottom() - m_listView.getBottom()));
			}
		}
		return scroll;
	}

	public void on_bind_view(TaskListItemViewTDL itemView)
	{
		// Recycled views may be rebound to the dragged row mid-drag, so its visibility is set on
		// every bind and any leftover reorder animation is cleared.
		itemView.setVisibility((m_dragState == STATE_DRAGGING && itemView.get_item_id() == m_targetItemId) ? View.INVISIBLE : View.VISIBLE);
		itemView.clearAnimation();
	}
}
