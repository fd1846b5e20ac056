/*
 * Tracks at most one wiped item, which is in one of three states: neutral, check mode (wiped with
 * positive dx) or delete mode. ListGestureHandler reports wipes, captures and broken captures. The
 * operator plays each item's in and out animations and points the highlight canvas at the wiped
 * item. Wiping back the other way, wiping another item, scrolling, or touching an empty area
 * returns to neutral. Pressing the check or delete button on the wiped item disables touch until
 * on_loader_load_finished, which the fragment calls after each load and on pause.
 */
package com.talbera.nyanto.tasklist;

import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.view.FkOnClickListener;
import com.talbera.fkandroid.view.GestureHandler;
import com.talbera.fkandroid.view.list.ListGestureHandler;

/**
 * リストのwipe系などのタッチ操作を扱うクラス。
 */
class TaskListFragmentTDLGestureOperator
{
	/** リストアイテムに対するwipeジェスチャ操作管理。 */
	private ListGestureHandler<TaskListItemViewTDL> m_listGestureHandler;

	/** ハイライト効果 */
	private TaskListItemHiliteCanvasView m_hiliteCanvas;
	/** wipeされているアイテム */
	private TaskListItemViewTDL m_wipedItem;

	// wipe時の状態管理
	/** wipe状態：何もなし  */
	private static final int WIPE_STATE_NEUTRAL = 0;
	/** wipe状態：チェックモード */
	private static final int WIPE_STATE_CHECK_MODE = -1;
	/** wipe状態：削除モード */
	private static final int WIPE_STATE_DELTE_MODE = 1;
	/**
	 * Starts at neutral and is nonzero only while m_wipedItem is set; the two fields are always
	 * set and cleared together.
	 */
	private int m_wipeState;

	// その他状態管理
	private boolean m_enableTouch;



	/**
	 * ジェスチャ操作管理クラスを構築。
	 */
	TaskListFragmentTDLGestureOperator(ListView listView, TaskListItemHiliteCanvasView hiliteCanvas)
	{
		m_hiliteCanvas = hiliteCanvas;

		m_listGestureHandler = new ListGestureHandler<TaskListItemViewTDL>(listView);
		m_listGestureHandler.set_on_wipe_listener(new GestureHandler.OnWipeListener<TaskListItemViewTDL>()
		{
			@Override
			public boolean on_wipe(TaskListItemViewTDL listItem, float dx, GestureHandler<TaskListItemViewTDL> sender)
			{
				// A wipe on the current item is handled by its state; a wipe on a different item
				// first returns the old item to neutral and then starts fresh.
				if(m_wipedItem == listItem)
				{
					switch(m_wipeState)
					{
					case WIPE_STATE_NEUTRAL:
						wipe_on_neutral(dx);
						break;
					case WIPE_STATE_CHECK_MODE:
						wipe_on_check_mode(dx);
						break;
					case WIPE_STATE_DELTE_MODE:
						wipe_on_delete_mode(dx);
						break;
					}
				}
				else
				{
					wipe_state_to_neutral();
					m_wipedItem = listItem;
					wipe_on_neutral(dx);
				}

				// wipe中にアイテムの長押しが発動しないようにする
				listItem.get_item_clickable_view().cancelLongPress();
				return true;
			}

			private void wipe_on_neutral(float dx)
			{
				// A dx of exactly zero counts as a left wipe and enters delete mode.
				if(dx > 0.0f)
				{
					// チェックモードに移行
					m_wipedItem.start_anim_checkbox_wipe_in();
					m_wipeState = WIPE_STATE_CHECK_MODE;
				}
				else
				{
					// 削除モードに移行
					m_wipedItem.start_anim_wipe_delete_in();
					m_wipeState = WIPE_STATE_DELTE_MODE;
				}

				m_hiliteCanvas.set_wiped_item(m_wipedItem);
			}

			private void wipe_on_check_mode(float dx)
			{
				// Only a wipe in the opposite direction leaves a mode; another wipe in the same
				// direction does nothing.
				if(dx < 0.0f)
					wipe_state_to_neutral();
			}

			private void wipe_on_delete_mode(float dx)
			{
				if(dx > 0.0f)
					wipe_state_to_neutral();
			}
		}
		);

		m_listGestureHandler.set_on_capture_listener(new GestureHandler.OnCaptureListener<TaskListItemViewTDL>()
		{
			// A capture on an item is ignored here; only a press on an empty area is handled.
			@Override
			public void on_capture(TaskListItemViewTDL listItem, GestureHandler<TaskListItemViewTDL> sender)
			{
				// アイテム以外の場所が押された場合のみ処理する
				if(listItem != null)
					return;

				// wipe中に何もないところを押した場合は、そのジェスチャを消費する
				if(m_wipedItem != null)
					sender.force_consume_gesture();

				// The gesture is consumed only if something was wiped, and the wipe is then
				// cleared.
				wipe_state_to_neutral();
			}
		}
		);

		m_listGestureHandler.set_on_break_capture_listener(new GestureHandler.OnBreakCaptureListener<TaskListItemViewTDL>()
		{
			@Override
			public void on_break_capture(TaskListItemViewTDL listItem,
					GestureHandler<TaskListItemViewTDL> sender)
			{
				// Also reached after a long press, through break_capture.
				wipe_state_to_neutral();
			}
		}
		);
	}

	private void wipe_state_to_neutral()
	{
		if(m_wipedItem == null)
			return;

		switch(m_wipeState)
		{
		case WIPE_STATE_CHECK_MODE:
			// Plays the out animation before the state is cleared.
			m_wipedItem.start_anim_wipe_checkbox_out(null);
			wipe_state_to_neutral_without_rewind();
			break;
		case WIPE_STATE_DELTE_MODE:
			m_wipedItem.start_anim_wipe_delete_out(null);
			wipe_state_to_neutral_without_rewind();
			break;
		}
	}

	private void wipe_state_to_neutral_without_rewind()
	{
		// Clears the state and the highlight without playing any out animation.
		m_wipeState = WIPE_STATE_NEUTRAL;
		m_wipedItem = null;
		m_hiliteCanvas.exit_hilite_mode();
	}

	boolean on_touch_event(MotionEvent event)
	{
		// m_enableTouch is false until the first on_loader_load_finished, and while it is false
		// every event is reported as consumed.
		if(!m_enableTouch)
			return true;

		// wipe中は2本目以降の指のタッチを無視する
		if(m_wipeState != WIPE_STATE_NEUTRAL &&
				event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
		{
			return true;
		}

		return m_listGestureHandler.on_touch_event(event);
	}

	void on_create_item_view(TaskListItemViewTDL item)
	{
		item.set_on_check_listener(new OnTaskButtonClickListener()
		{
			@Override
			void on_button_clicked(TaskListItemViewTDL listItem)
			{
				listItem.on_state_check_clicked();
			}
		}
		);
		item.set_on_click_delete_button_listener(new OnTaskButtonClickListener()
		{
			@Override
			void on_button_clicked(TaskListItemViewTDL listItem)
			{
				listItem.on_delete_button_clicked();
			}
		}
		);
	}

	void on_loader_load_finished()
	{
		wipe_state_to_neutral();
		// The only place that re-enables touch after a button press.
		m_enableTouch = true;
		m_listGestureHandler.reset_capture_state();
	}

	void on_listitem_clicked(FkRootForm rootForm, TaskListItemViewTDL listItem)
	{
		if(!m_enableTouch)
			return;

		// Clicking the wiped item itself does nothing; clicking another item only ends the wipe.
		if(m_wipedItem != null)
		{
			// 現在wipeされているアイテムをクリックしているのであれば何もしない
			if(m_wipedItem != listItem)
			{
				// wipeされていて別アイテムをクリックしていた場合は、wipeの解除のみ
				wipe_state_to_neutral();
			}
		}
		else
		{
			// wipeされていない場合

			// ハイライトのアニメーションが終わっている場合にのみクリック処理を実行する
			if(m_hiliteCanvas.is_animation_finished())
				listItem.on_listitem_clicked(rootForm);
		}
	}

	void on_list_scroll_state_changed(int scrollState)
	{
		// Any scroll that moves the list ends the wipe; the handler is told about every state
		// change.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
				scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			wipe_state_to_neutral();
		}
		m_listGestureHandler.on_scroll_state_changed(scrollState);
	}

	void on_long_press()
	{
		m_listGestureHandler.break_capture();
	}


	// タスクアイテムのボタンのクリック処理ベースクラス。
	abstract class OnTaskButtonClickListener implements FkOnClickListener<TaskListItemViewTDL>
	{
		abstract void on_button_clicked(TaskListItemViewTDL listItem);

		@Override
		public void on_click(TaskListItemViewTDL listItem)
		{
			// Buttons on any item other than the wiped one are ignored.
			if(listItem != m_wipedItem)
				return;

			wipe_state_to_neutral_without_rewind();

			// ハイライトを遅延なしで終了し、次のロード完了までタッチを無効にする
			m_hiliteCanvas.exit_hilite_mode_without_delay();
			// Touch stays disabled until the next load finishes.
			m_enableTouch = false;
			on_button_clicked(listItem);
		}
	}
}
