/*
 * Aligns a ListView after scrolling so that a row sits flush with the top or is centred in the
 * list. It registers itself as the list's scroll listener; when scrolling goes idle it posts a
 * snap message to its handler, which computes the pixel offset to the chosen row, smooth-scrolls
 * by it and notifies the snap listener with that row. snap_immediately jumps without animation
 * instead, retrying until rows exist. bind_list_view must come before any call that posts
 * messages.
 */
package com.talbera.fkandroid.view.list;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talbera.fkandroid.misc.WeakRefHandler;
import com.talbera.fkandroid.view.FkViewUtil;

/**
 * リストアイテムのスナップ（位置合わせ）管理クラス
 */
public class ListItemSnapper implements AbsListView.OnScrollListener, WeakRefHandler.MessageHandler {

	public static final int SNAP_MODE_TOP  = 0;
	public static final int SNAP_MODE_CENTER = 1;

	public interface OnSnapListener {
		void on_snap(ListView listView, View itemView);
	}

	private static final int MSG_SCROLL_SNAP = 1;
	private static final int MSG_SCROLL_SNAP_IMMEDIATELY = 2;

	private WeakRefHandler m_messageHandler;
	private ListView m_listView;
	/**
	 * Any mode other than SNAP_MODE_TOP is handled as centre snapping.
	 */
	private int m_snapMode = SNAP_MODE_TOP;
	private OnSnapListener m_onSnapListener;

	/**
	 * Row chosen by the last get_snap_offset call; left unchanged when no row was found.
	 */
	private View m_lastSnapItemView;

	/**
	 * Animation length in milliseconds passed to smoothScrollBy.
	 */
	private static final int SNAP_DURATION = 400;

	/**
	 * スナップリスナーを設定する
	 */
	public void set_on_snap_listener(OnSnapListener listener) {
		m_onSnapListener = listener;
	}

	/**
	 * スナップのモードを設定する
	 *
	 * @param mode
	 *   SNAP_MODE_XXX
	 */
	public void set_snap_mode(int mode) {
		m_snapMode = mode;
	}

	/**
	 * ListViewをアタッチする
	 */
	public void bind_list_view(ListView list_view) {
		m_listView = list_view;
		m_messageHandler = new WeakRefHandler(this);
		// Replaces any scroll listener already set on the list.
		m_listView.setOnScrollListener(this);
	}

	/**
	 * スナップするアイテムに合わせるためのオフセットを取得する
	 */
	private int get_snap_offset() {

		int result = 0;

		if (m_snapMode == SNAP_MODE_TOP) {

			View view = m_listView.getChildAt(0);
			if (view != null) {
				// toTop is how much of the first row is hidden above the list; toBottom is how
				// much of it is still visible.
				int toTop = Math.abs(view.getTop());
				int toBottom = Math.abs(view.getBottom());

				// Mostly hidden rows snap forward to the next one. Example: top -30, bottom 50
				// gives -30, moving the row down to 0; top -60, bottom 20 gives 20, bringing the
				// next row's top to 0.
				if (toTop >= toBottom) {
					// With a single child this is null, so no snap listener call follows.
					m_lastSnapItemView = m_listView.getChildAt(1);
					result = toBottom;
				} else {
					m_lastSnapItemView = view;
					result = -toTop;
				}
			}
		} else {

			int center = m_listView.getHeight() / 2;
			// Looks up the row under the vertical centre, at x 0.
			View centerItemView = FkViewUtil.get_list_view_item_at_point(m_listView, 0, center);
			if (centerItemView != null) {
				int centerOfItem = (centerItemView.getBottom() + centerItemView.getTop()) / 2;
				// Example: height 400 and a row from 180 to 260 give 220 - 200 = 20, which scrolls
				// the row's centre up to 200.
				result = centerOfItem - center;
				m_lastSnapItemView = centerItemView;
			}
		}

		return result;
	}

	/**
	 * 即座にスナップします
	 * @note
	 *  UIレイアウトが完了してから呼び出して下さい
	 */
	public void snap_immediately() {
		final long DELAYED_TIME = 40;
		// Posted with a 40 ms delay instead of running now; the handler retries at the same
		// interval while the list has no rows.
		m_messageHandler.send_message_delayed(MSG_SCROLL_SNAP_IMMEDIATELY, DELAYED_TIME);
	}

	/*----------------*/
	/* メッセージ処理   */
	/*----------------*/

	@Override
	public boolean on_handler_message(Message msg) {
		boolean result = true;

		// スクロールのスナップ
		if (msg.what == MSG_SCROLL_SNAP) {
			int snapOffset = get_snap_offset();
			// The listener is told right away, while the animation is still running.
			m_listView.smoothScrollBy(snapOffset, SNAP_DURATION);
			if (m_onSnapListener != null) {
				if (m_lastSnapItemView != null) {
					m_onSnapListener.on_snap(m_listView, m_lastSnapItemView);
				}
			}
		// 即座にスナップ
		} else if (msg.what == MSG_SCROLL_SNAP_IMMEDIATELY) {
			View view = m_listView.getChildAt(0);
			if (view != null) {
				int snapOffset = get_snap_offset();
				// Moves the items themselves: the first row's top goes up by the offset.
				m_listView.setSelectionFromTop(m_listView.getFirstVisiblePosition(), view.getTop() - snapOffset);
			}
			// 0件（まだ構築されていない）時は、次回のループで処理する
			else {
				final long DELAYED_TIME = 40;
				// Retries every 40 ms until the first row exists; a later non-idle scroll state
				// removes the pending retry.
				m_messageHandler.send_message_delayed(MSG_SCROLL_SNAP_IMMEDIATELY, DELAYED_TIME);
			}
		}else {
			// Codes other than the two snap messages return false, as not handled.
			result = false;
		}
		return result;
	}

	/*---------------------------*/
	/* AbsListView.OnScrollListener */
	/*---------------------------*/

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// nop
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// IDLEへの遷移時にメッセージを送信
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The snap is deferred through the handler instead of running inside the scroll
			// callback.
			m_messageHandler.send_message(MSG_SCROLL_SNAP);
		// その他遷移の場合はメッセージをクリアすることで、再スナップを防止
		} else {
			// Removing both kinds of pending snap lets a new touch or fling cancel a queued snap,
			// including one from snap_immediately.
			m_messageHandler.remove_messages(MSG_SCROLL_SNAP_IMMEDIATELY);
			m_messageHandler.remove_messages(MSG_SCROLL_SNAP);
		}
	}
}
