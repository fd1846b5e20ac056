/*
 * Hooks a ListView into the capture logic of GestureHandler, choosing the row under the touch
 * point as the capture target. Touches are ignored and any capture broken while the list's own
 * scroll offset is non-zero. A capture also ends when the list starts a touch scroll or a fling,
 * as reported through on_scroll_state_changed.
 */
package com.talbera.fkandroid.view.list;

import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.GestureHandler;

/**
 * リストビュークラスでジェスチャーイベントを処理するクラス
 *
 */
public class ListGestureHandler<T extends FkListItemView> extends GestureHandler<T> {

	/**
	 * Reused buffer for the list's screen location, so each lookup allocates nothing.
	 */
	private int[] m_pointWork = new int[2];
	private ListView m_listView;

	public ListGestureHandler(ListView listView) {
		super();
		m_listView = listView;
	}

	@Override
	public boolean on_touch_event(MotionEvent ev) {
		boolean keep_event = false;

		// A non-zero scrollY means the list view itself is offset, so the event is not passed on
		// and false is returned.
		if (m_listView.getScrollY() != 0) {
			// キャプチャ中でなければ何もしない
			if (m_state != STATE_STANDBY) {
				break_capture();
			}
		} else {
			keep_event = super.on_touch_event(ev);
		}

		return keep_event;
	}

	@Override
	protected T try_capture(MotionEvent ev, int point_index) {

		T capture_view = null;

		float x = ev.getX(point_index);
		float y = ev.getY(point_index);

		if(FkViewUtil.is_point_in_view(m_listView, x, y)) {
			// capture_view stays null when the point is outside the list.
			capture_view = get_list_item_at_point(x, y);
		}

		return capture_view;
	}

	private T get_list_item_at_point(float x, float y) {

		m_listView.getLocationOnScreen(m_pointWork);
		// Subtracting the list's screen origin turns the coordinates into list-local ones for the
		// row lookup.
		x -= m_pointWork[0];
		y -= m_pointWork[1];

		T item_view = (T)FkViewUtil.get_list_view_item_at_point(m_listView, x, y);

		return item_view;
	}

	/**
	 * The caller must forward scroll states here from the list's scroll listener; nothing in this
	 * class registers it.
	 */
	public void on_scroll_state_changed(int scrollState) {
		// キャプチャ中にスクロールが始まったらキャプチャを解除する
		if (m_state == STATE_CAPTURED) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				break_capture();
			}
		}
	}
}
