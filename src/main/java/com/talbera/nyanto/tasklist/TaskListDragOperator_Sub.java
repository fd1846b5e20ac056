/*
 * Handles the geometry of a drag. It keeps two auto-scroll bounds and turns the image's overshoot
 * into a scroll step. It also decides which row the floating image covers; when that changes, it
 * moves the adapter's insert position, rebinds the visible rows and slides the displaced row with
 * an animation. TaskListDragOperator calls begin_drag, then update_auto_scroll_bound,
 * calc_auto_scroll and test_reorder_hit while dragging, and end_drag at the end. Only the last
 * started reorder animation is tracked, so only its end restores the hilite and lifts the dimming.
 */
package com.talbera.nyanto.tasklist;

import android.database.Cursor;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ListView;

import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.table.TaskMainTableTDL;

class TaskListDragOperator_Sub
implements Animation.AnimationListener
{
	private ListView m_listView;

	private TaskListItemHiliteCanvasView m_highLightCanvasView;

	private long m_targetItemId;

	private int m_autoScrollUpperBound;
	private int m_autoScrollLowerBound;

	private Animation m_lastReoderAnim;

	public TaskListDragOperator_Sub(
			ListView listView,
			TaskListItemHiliteCanvasView highLightCanvas)
	{
		m_listView = listView;
		m_highLightCanvasView = highLightCanvas;
	}

	public void begin_drag(long targetItemId)
	{
		m_targetItemId = targetItemId;
		m_lastReoderAnim = null;
	}

	public void end_drag()
	{
		m_targetItemId = -1L;
		m_lastReoderAnim = null;
	}

	public void update_auto_scroll_bound(boolean isInit, int dragImageTop, int dragImageBottom)
	{
		int touchSlop = ViewConfiguration.get(m_listView.getContext()).getScaledTouchSlop();

		// The upper bound starts at the smaller of height/4 and the image top less the touch slop,
		// then only rises toward height/4 as the image moves down. For example, height 800, slop
		// 16 and image top 100 give 84; top 150 then gives 134 and top 300 gives 200, and moving
		// back up leaves it at 200. A drag started near the edge therefore does not scroll at
		// once. The lower bound mirrors this with 3/4 of the height.
		int defBound = m_listView.getHeight() / 4;
		int dragImageBound = dragImageTop - touchSlop;
		if (isInit || m_autoScrollUpperBound < defBound &&
				m_autoScrollUpperBound < dragImageBound) {
			m_autoScrollUpperBound = Math.min(dragImageBound, defBound);
		}

		defBound = m_listView.getHeight() * 3 / 4;
		dragImageBound = dragImageBottom + touchSlop;
		if (isInit || m_autoScrollLowerBound > defBound &&
				m_autoScrollLowerBound > dragImageBound) {
			m_autoScrollLowerBound = Math.max(dragImageBound, defBound);
		}
	}

	public int calc_auto_scroll(int dragImageTop, int dragImageBottom)
	{
		int autoScrollSpeedScale = 6;
		int autoScroll = 0;
		// Speed is the overshoot past a bound divided by 6, negative when upward. For example,
		// image top 80 with bound 200 gives -20, and integer division gives 0 for an overshoot
		// under 6 px.
		if (dragImageTop < m_autoScrollUpperBound) {
			autoScroll = (dragImageTop - m_autoScrollUpperBound) / autoScrollSpeedScale;
		} else if (dragImageBottom > m_autoScrollLowerBound) {
			autoScroll = (dragImageBottom - m_autoScrollLowerBound) / autoScrollSpeedScale;
		}
		return autoScroll;
	}

	public void test_reorder_hit(
			ReorderableCursorAdapter<?> cursorAdapter,
			int pointerCurrentLocalY,
			int dragImageTop,
			int dragImageBottom,
			boolean targetItemTaskIsFinished)
	{
		int dragDir = calc_drag_direction(cursorAdapter, pointerCurrentLocalY, dragImageTop);

		if (dragDir != 0) {
			int insertPos = calc_insert_position(
					m_listView, cursorAdapter, dragImageTop, dragImageBottom, dragDir > 0);

			// A new insert position is accepted only if it is not negative and its row has the
			// same finished flag as the dragged one.
			if (insertPos != cursorAdapter.get_insert_position() && insertPos >= 0) {
				Cursor cursor = cursorAdapter.getCursor();
				cursor.moveToPosition(insertPos);
				if (TaskMainTableTDL.is_finished(cursor) == targetItemTaskIsFinished)
				{
					// Fetched before set_insert_position, so this is the row being displaced from
					// the insert slot.
					TaskListItemViewTDL viewAtInsertPos =
							(TaskListItemViewTDL)FkViewUtil.get_list_view_item_at_position(m_listView, insertPos);

					// 便宜上ここで
					m_highLightCanvasView.set_dim_all(true);

					cursorAdapter.set_insert_position(insertPos);
					update_item_view_bind(cursorAdapter, viewAtInsertPos.get_item_id(), dragDir);
				}
			}
		}
	}

	private void update_item_view_bind(
			ReorderableCursorAdapter<?> cursorAdapter,
			long insertPositionPrevItemId,
			int dragDir)
	{
		int targetHeight = 0;
		int fromY = 0;
		TaskListItemViewTDL animView = null;

		Cursor cursor = cursorAdapter.getCursor();

		int posBase = m_listView.getFirstVisiblePosition();
		int itemCount = m_listView.getChildCount();

		// 画面上に見えている部分に対しては即時反映する
		for (int n = 0; n < itemCount; ++n) {
			TaskListItemViewTDL view = (TaskListItemViewTDL)m_listView.getChildAt(n);

			// Maps each visible slot through the new mapping to find the cursor row it should now
			// show.
			cursor.moveToPosition(cursorAdapter.get_cursor_position(n + posBase));
			long id = TaskMainTableTDL.get_id(cursor);

			// These checks run before any rebind, so they read the row each view showed before the
			// insert change.
			if (view.get_item_id() == m_targetItemId) {
				targetHeight = view.getHeight();
			}

			if (view.get_item_id() == insertPositionPrevItemId) {
				fromY = view.getTop();
			}

			if (view.get_item_id() != id) {
				// 一旦別のアイテムに変わっているはずなので再バインド
				// 別のアイテムの時のみのときのみ再バインドするようにする
				view.bind_cursor_item(cursor);
			}

			if (view.get_item_id() == m_targetItemId) {
				// 追従するイメージと重なってしまうので残像は消す
				// 消したアニメが直近の並び替えアニメなら参照も外す
				if (view.getAnimation() == m_lastReoderAnim) {
					m_lastReoderAnim = null;
				}

				view.clearAnimation();
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			// This check runs after the rebind, so animView is the view now showing the displaced
			// row in its new slot.
			if (view.get_item_id() == insertPositionPrevItemId) {
				animView = view;
			}
		}

		// 並び替えアニメ実行
		int toY = fromY
				- (m_listView.getDividerHeight() + targetHeight) * dragDir;

		if (animView != null) {
			m_lastReoderAnim = animView.start_anim_reorder(fromY - toY, 0, this);
		}
	}

	private int calc_drag_direction(
			ReorderableCursorAdapter<?> cursorAdapter,
			int pointerCurrentLocalY,
			int dragImageTop)
	{
		int dragDirection = 0;
		int targetCurrentPos = cursorAdapter.get_insert_position();
		boolean onLowerDrag;

		// The direction is down when the image top is at or below the top of the row at the insert
		// position. If that row is off screen, the row under the pointer is compared with the
		// insert position instead, and no row there means no hit test.
		View itemAtInsert = FkViewUtil.get_list_view_item_at_position(m_listView, targetCurrentPos);
		if (itemAtInsert != null) {
			int targetTop = FkViewUtil.get_list_view_item_at_position(m_listView, targetCurrentPos).getTop();
			onLowerDrag = dragImageTop >= targetTop;
		} else {
			// 現在位置のアイテムが無い場合は、ドラッグ座標のIndexを調べて上／下判定
			int pos = FkViewUtil.get_list_view_item_position_at_point(m_listView, 0, pointerCurrentLocalY);
			if (pos < 0)
			{
				// どちらでもないので無視
				return dragDirection;
			}

			onLowerDrag = pos > targetCurrentPos;
		}

		dragDirection = onLowerDrag ? 1 : -1;

		return dragDirection;
	}

	protected int calc_insert_position(
			ListView listView,
			ReorderableCursorAdapter<?> cursorAdapter,
			int dragImageTop,
			int dragImageBottom,
			boolean onDownwardDrag)
	{
		int targetCurrentPos = cursorAdapter.get_insert_position();

		// Downward, the row under the image bottom (the last row if none) becomes the insert
		// position once the bottom reaches its lower 2/5; for a row from 200 to 300, that means an
		// image bottom of 260 or more. Upward mirrors this with the image top and the row's upper
		// 2/5. The result can skip several rows, and it stays unchanged when already at the end in
		// that direction.
		if (onDownwardDrag) {
			int lastItemPosition = listView.getCount() - 1;
			if (lastItemPosition > targetCurrentPos) {
				int overlappedItemPos =
						FkViewUtil.get_list_view_item_position_at_point(listView, 0, dragImageBottom);

				if (overlappedItemPos < 0) {
					// もう下しかない
					overlappedItemPos = lastItemPosition;
				}

				if (overlappedItemPos != targetCurrentPos) {
					View view = FkViewUtil.get_list_view_item_at_position(listView, overlappedItemPos);
					if (view != null &&
							dragImageBottom >= view.getBottom() - (view.getHeight() * 2 / 5)) {
						targetCurrentPos = overlappedItemPos;
					}
				}
			}
		} else {
			if (targetCurrentPos != 0) { // Position0は下の影響しか受けない
				int overlappedItemPos =
						FkViewUtil.get_list_view_item_position_at_point(listView, 0, dragImageTop);

				if (overlappedItemPos < 0) {
					// もう上しかない
					overlappedItemPos = 0;
				}

				if (overlappedItemPos != targetCurrentPos) {
					View view = FkViewUtil.get_list_view_item_at_position(listView, overlappedItemPos);
					if (view != null &&
							dragImageTop <= view.getTop() + (view.getHeight() * 2 / 5)) {
						targetCurrentPos = overlappedItemPos;
					}
				}
			}
		}

		return targetCurrentPos;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// noop
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// noop
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Ends of superseded animations are ignored. Only the latest one re-hilites the dragged
		// row and lifts the dim set in test_reorder_hit.
		if (animation == m_lastReoderAnim) {
			m_highLightCanvasView.re_hilite(m_targetItemId, m_listView);
			m_highLightCanvasView.set_dim_all(false);

			// 手動で消す
			m_lastReoderAnim = null;
		}
	}
}
