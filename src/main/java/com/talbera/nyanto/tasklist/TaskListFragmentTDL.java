/*
 * Shows the task list and the banner beneath it. A list loader queries the main task table with
 * each task's body text, sorted by state and then order index, and binds the rows to reorderable
 * item views. A second loader keeps task statistics, which decide whether there are finished tasks
 * to delete. Touches go to the drag operator and then to the gesture operator; both operators and
 * the shared highlight canvas are reset after every load and on pause. After each load the
 * unfinished rows are measured to decide whether the banner still fits, and each resume shows the
 * next banner from a shuffled stack.
 */
package com.talbera.nyanto.tasklist;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbera.fkandroid.customview.OverscrollableListView;
import com.talbera.fkandroid.dialog.AsyncTaskWithWaitDialog;
import com.talbera.fkandroid.fragment.FkFragment;
import com.talbera.fkandroid.loader.ContentObserverRegistry;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.fkandroid.loader.FkListLoader;
import com.talbera.fkandroid.loader.ListLoaderTemplateDefault;
import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.list.ListItemEventListener;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;
import com.talbera.nyanto.dialog.OkDialogTDL;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.wallpaper.WallpaperSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/**
 * タスクリストフラグメント。
 */
public class TaskListFragmentTDL extends FkFragment implements AbsListView.OnScrollListener
{
	// ローダID
	private final static int TASK_LOADER_ID = 0;
	/**
	 * The two ids must differ so the task list loader and the statistics loader are kept apart.
	 */
	private final static int TASK_STATS_LOADER_ID = 1;

	// リスト描画
	private FkListLoader m_listLoader;
	private TaskListDragOperator m_listDragOperator;
	private TaskListFragmentTDLGestureOperator m_listGestureOperator;
	/**
	 * The hosting activity's overlay canvas, shared by the drag operator and the gesture operator.
	 */
	private TaskListItemHiliteCanvasView m_hightLightCanvas;

	// リストビュー関連
	private OverscrollableListView m_listView;
	/** 広告。 */
	private View m_advertisingView;
	/** 広告表示時のリストの高さ。広告が表示できるか判定に使う。 */
	private int m_listHeightWithAdvertising;
	/** リストアイテムの高さ測定用View。 */
	private TaskListItemViewTDL m_listItemMeasureView;

	/**
	 * タスク統計情報。
	 */
	private TaskListStats m_taskListStats;

	// 広告関連
	// 広告情報クラス
	private static class AdvertiseInfo
	{
		private String m_url;
		private int m_bannerId;

		public AdvertiseInfo(String url, int bannerId)
		{
			m_url = url;
			m_bannerId = bannerId;
		}

		public String get_url()
		{
			return m_url;
		}

		public int get_banner_id()
		{
			return m_bannerId;
		}
	}

	/**
	 * Banner button; its tag holds the URL that the click listener opens.
	 */
	private ImageView m_advertisingButtonA;
	/**
	 * Built once from resources, in array order, and never changed afterwards.
	 */
	private ArrayList<AdvertiseInfo> m_advertiseInfosSrc;
	/**
	 * Refilled from the source list only when empty, so every banner is shown once before any
	 * banner repeats.
	 */
	private Stack<AdvertiseInfo> m_shuffledAdvertiseInfos;


	@Override
	protected int get_fragment_layout_id()
	{
		return R.layout.fragment_task_list;
	}

	/**
	 * Rows include the body text, so changes to the body table must also reload the list, not only
	 * changes to the main table.
	 */
	@Override
	protected void on_register_content_observers(ContentObserverRegistry registry)
	{
		// タスク本文が変更されたら、更新されるようにする
		m_listLoader.register_additional_content_observer(registry, TaskBodyTableTDL.URI);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Created before super.onCreate so they already exist when the base fragment's creation
		// code runs.
		m_listLoader = new FkListLoader(TASK_LOADER_ID);
		m_taskListStats = new TaskListStats();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must run before the loader is set up: it assigns m_listView, m_hightLightCanvas and
		// m_listGestureOperator, which the adapter callbacks use.
		init_view();
		init_task_loader();
		m_taskListStats.init_loader(this, TASK_STATS_LOADER_ID);

		// ドラッグ操作のために必要ないろいろ
		TaskListItemDragImage dragImage;
		dragImage = (TaskListItemDragImage)find_view_by_id(R.id.task_listitem_dragimage);
		// Built last because it needs the list view and cursor adapter that init_task_loader
		// creates.
		m_listDragOperator = new TaskListDragOperator(
				m_listLoader.get_list_view(), m_listLoader.get_cursor_adapter(), dragImage, m_hightLightCanvas);

	}

	/**
	 * ビューの初期化。
	 */
	private void init_view()
	{
		m_listView = (OverscrollableListView)find_view_by_id(R.id.task_list_view);
		m_listView.disable_edge_effect();
		// The cast requires the fragment to be hosted by MainActivityTDL.
		m_hightLightCanvas = ((MainActivityTDL)m_listView.getContext()).get_overlay_canvas();
		m_listGestureOperator = new TaskListFragmentTDLGestureOperator(m_listView, m_hightLightCanvas);
		TaskListItemDragImage dragImage = (TaskListItemDragImage)find_view_by_id(R.id.task_listitem_dragimage);
		TaskListDragImageLayout dragContainer = (TaskListDragImageLayout)find_view_by_id(
				R.id.task_list_dragimage_container);
		dragContainer.set_drag_image(dragImage);
		m_listView.setOnScrollListener(this);

		// 広告
		m_advertisingView = find_view_by_id(R.id.advertising_layout);
		// Stand-alone item view used only by calc_items_height to measure rows; it is not part of
		// the list.
		m_listItemMeasureView = new TaskListItemViewTDL(get_activity());

		View.OnClickListener advertisingClickListener;
		advertisingClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Views without a tag are ignored; randomize_advertising sets the tag to the
				// chosen URL.
				if(v.getTag() != null)
				{
					// タグに設定されたURLを開く
					String url;
					url = v.getTag().toString();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					FkLog.verbose("click %s", url);
				}
			}
		};

		m_advertisingButtonA = (ImageView)set_view_on_click_listener(R.id.advertising_button_a,
				advertisingClickListener);
		init_advertise_infos();
	}

	/**
	 * 広告情報の初期化。
	 */
	private void init_advertise_infos()
	{
		// 広告情報をリスト作成
		m_advertiseInfosSrc = new ArrayList<AdvertiseInfo>();
		m_shuffledAdvertiseInfos = new Stack<TaskListFragmentTDL.AdvertiseInfo>();
		String[] advertiseUrls = getResources().getStringArray(R.array.advertise_urls);
		TypedArray advertiseBanners = getResources().obtainTypedArray(R.array.advertise_banners);
		// Entry i pairs the i-th URL with the i-th banner drawable; getResourceId returns -1 when
		// that entry holds no resource.
		for(int i = 0; i < advertiseUrls.length; i++)
		{
			AdvertiseInfo info;
			info = new AdvertiseInfo(advertiseUrls[i], advertiseBanners.getResourceId(i, -1));
			m_advertiseInfosSrc.add(info);
		}
		// A TypedArray must be recycled once it has been read.
		advertiseBanners.recycle();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A different banner is picked on every resume.
		randomize_advertising();
	}


	/**
	 * 広告ボタンに表示する広告を再設定。
	 */
	private void randomize_advertising()
	{
		// カウントがゼロだったら、全広告をシャッフルしてスタックに積む
		if(m_shuffledAdvertiseInfos.size() == 0)
		{
			// With three banners, three resumes show all three in random order, then the next
			// resume reshuffles. At least one entry in advertise_urls is needed, because pop on an
			// empty stack throws EmptyStackException.
			for(AdvertiseInfo info : m_advertiseInfosSrc)
				m_shuffledAdvertiseInfos.push(info);
			Collections.shuffle(m_shuffledAdvertiseInfos);
		}

		// ランダムな広告を表示
		AdvertiseInfo info;
		info = m_shuffledAdvertiseInfos.pop();
		m_advertisingButtonA.setTag(info.get_url());
		m_advertisingButtonA.setImageDrawable(getResources().getDrawable(info.get_banner_id()));
	}

	/**
	 * 広告を表示できるか計算する。
	 */
	private void calc_items_height(Cursor cur)
	{
		// A null cursor means the call is the posted retry, so the loader's current cursor is used
		// instead.
		if(cur == null)
			cur = m_listLoader.get_cursor();

		// 広告表示時のリストの高さ測定
		if(m_listHeightWithAdvertising == 0)
		{
			// Only the first nonzero height is stored, and nothing resets it, so later calls keep
			// comparing against that first measurement even after the banner is hidden.
			m_listHeightWithAdvertising = m_listView.getHeight();
			FkLog.verbose("list-height = %d", m_listHeightWithAdvertising);
		}

		// まだ高さが測定できない場合は、後で計算し直す
		if(m_listHeightWithAdvertising == 0)
		{
			// The height stays 0 until layout, so the check is queued on the view's message queue
			// and repeats until a height is known.
			m_listView.post(new Runnable()
			{
				@Override
				public void run()
				{
					calc_items_height(null);
				}
			});

			return;
		}

		int itemHeightTotal = 0;
		int itemDividerHeight;
		itemDividerHeight = getResources().getDimensionPixelSize(R.dimen.listItem_divider_height);
		// Rewinds to before the first row, so moveToNext starts at row 0 wherever the adapter left
		// the cursor.
		cur.moveToPosition(-1);
		// The query sorts by state, so the loop stops at the first finished row and only the rows
		// before it count.
		while(cur.moveToNext())
		{
			// タスクが完了したらそこで終わり
			if(TaskMainTableTDL.is_finished(cur))
				break;

			m_listItemMeasureView.bind_cursor_item(cur);
			// Exact list width and unspecified height give the row's full wrapped height.
			m_listItemMeasureView.measure(
					FkDisplayUtil.measure_spec_exactly(m_listView.getWidth()),
					FkDisplayUtil.measure_spec_unspec());
			itemHeightTotal += m_listItemMeasureView.getMeasuredHeight();
			itemHeightTotal += itemDividerHeight;
			// Measuring stops as soon as the total passes the limit, because more rows cannot
			// change the outcome.
			if(itemHeightTotal > m_listHeightWithAdvertising)
				break;
		}

		// 広告を表示するかどうかを更新
		int newVisibility;
		// With a list height of 800 and a divider of 2, three rows of 250 total 756, so the banner
		// stays VISIBLE; a fourth row brings the total to 1008, so it becomes GONE.
		newVisibility = (itemHeightTotal > m_listHeightWithAdvertising) ? View.GONE : View.VISIBLE;
		if(newVisibility != m_advertisingView.getVisibility())
			m_advertisingView.setVisibility(newVisibility);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * タスクローダの初期化。
	 */
	private void init_task_loader()
	{
		ListView list_view;
		list_view = (ListView)find_view_by_id(R.id.task_list_view);

		m_listLoader.init_loader(this, list_view, new ListLoaderTemplateDefault()
		{
			@Override
			public Loader<Cursor> on_create_loader(FkListLoader sender, int id, Bundle args)
			{
				FkCursorLoaderBuilder builder;
				// Projects the main-table columns plus the body text column, ordered by state
				// ascending and then order index ascending.
				builder = new FkCursorLoaderBuilder(getActivity(), TaskMainTableTDL.URI);
				builder.projection(TaskMainTableTDL.ID, TaskMainTableTDL.STATE, TaskMainTableTDL.ORDERINDEX, TaskMainTableTDL.COLORTAG);
				builder.select_columns(TaskBodyTableTDL.TABLE_NAME, TaskBodyTableTDL.TEXT_DATA);
				builder.sort_order_asc(TaskMainTableTDL.STATE);
				builder.sort_order_asc(TaskMainTableTDL.ORDERINDEX);
				return builder.build();
			}

			@Override
			public void on_load_finished(FkListLoader sender, Loader<Cursor> loader, Cursor cursor)
			{
				// Clears wipe, drag and highlight state before the default handling of the new
				// cursor and before the banner check.
				reset_gesture_state();
				super.on_load_finished(sender, loader, cursor);
				calc_items_height(cursor);
			}

			@Override
			public CursorAdapter on_create_cursor_adapter(FkListLoader sender)
			{
				ReorderableCursorAdapter<TaskListItemViewTDL> adapter;
				adapter = new ReorderableCursorAdapter<TaskListItemViewTDL>(getActivity()){
					@Override
					protected TaskListItemViewTDL on_create_view(Context context, Cursor cursor, ViewGroup parent)
					{
						TaskListItemViewTDL view = new TaskListItemViewTDL(context);
						view.set_item_click_listener(new ListItemEventListener<TaskListItemViewTDL>()
						{
							@Override
							public void on_list_item_event(TaskListItemViewTDL listItem, long rowid)
							{
								// Item clicks are ignored while the activity's menu is open.
								if(!((MainActivityTDL)get_activity()).is_on_menu())
									m_listGestureOperator.on_listitem_clicked(TaskListFragmentTDL.this, listItem);
							}
						});
						view.set_item_long_click_listener(new ListItemEventListener<TaskListItemViewTDL>()
						{
							@Override
							public void on_list_item_event(TaskListItemViewTDL listItem, long rowid)
							{
								// Breaking the gesture capture ends any wipe, so the drag starts
								// from a neutral state.
								m_listGestureOperator.on_long_press();
								m_listDragOperator.begin_drag(listItem);
							}
						});

						// Attaches the check and delete button listeners that the gesture operator
						// handles.
						m_listGestureOperator.on_create_item_view(view);
						return view;
					}

					@Override
					protected void on_bind_view(TaskListItemViewTDL view, Context context, Cursor cursor)
					{
						view.bind_cursor_item(cursor);
						// Runs on every bind, including for recycled views, so the drag operator
						// sees each view's current row.
						m_listDragOperator.on_bind_view(view);
					}
				};
				return adapter;
			}
		});
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		// Runs before super.onPause so no wipe, drag or highlight survives the pause.
		reset_gesture_state();
		super.onPause();
	}

	/**
	 * タッチイベントなどの、状態を初期化。
	 */
	private void reset_gesture_state()
	{
		m_listDragOperator.on_loader_load_finished();
		m_listGestureOperator.on_loader_load_finished();
		m_hightLightCanvas.reset();
	}

	/**
	 * 完了したタスクをすべて削除する。
	 */
	public void delete_all_finished_tasks()
	{
		// The answer comes from the statistics loader; when there are no finished tasks, a message
		// dialog is shown and nothing is deleted.
		if(m_taskListStats.exists_finished_task() == false)
		{
			OkDialogTDL.builder(this).message(getResources().getString(R.string.message_no_finished_tasks)).show_dialog();
			return;
		}

		// Captured in a final local so the anonymous task's start method can use it.
		final ContentResolver content_resolver = get_content_resolver();
		UtilTDL.confirm_and_do_async_task(
				this,
				getResources().getString(R.string.message_confirm_delete_all_finished_tasks),
				getResources().getString(R.string.message_deleting),
				getResources().getString(R.string.message_delete_done),
				new AsyncTaskWithWaitDialog.FkAsyncTaskObsolete()
				{
					@Override
					public void start()
					{
						TaskMainTableTDL.Editor.delete_all_finished(content_resolver);
					}
				});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// wallpaper
	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * アイテムの背景色を取得。
	 */
	public static int get_task_background_color(WallpaperSettings settings)
	{
		int val;
		// Without wallpaper the background is 0, which is fully transparent.
		if(settings.has_wallpaper() == false)
			val = 0;
		else
		{
			float alpha = settings.get_opacity() / 255.0f;
			// White with an alpha of at most 0x10. Opacity 255 gives (int)(16.5) = 16, so
			// 0x10FFFFFF; opacity 128 gives (int)(8.53) = 8, so 0x08FFFFFF.
			val = (int)(alpha * 0x10 + 0.5f) << 24 | 0x00FFFFFF;
		}

		return val;
	}

	/**
	 * 完了したアイテムの背景色を取得。
	 */
	public static int get_task_background_color_finished(WallpaperSettings settings)
	{
		int val;
		if(settings.has_wallpaper() == false)
			val = 0;
		else
		{
			float alpha = settings.get_opacity() / 255.0f;
			// Black with an alpha of at most 0x40. Opacity 255 gives (int)(64.5) = 64, so
			// 0x40000000.
			val = (int)(alpha * 0x40 + 0.5f) << 24;
		}

		return val;
	}

	/**
	 * 壁紙の設定が変更された時の処理。
	 */
	public void on_modify_wallpaper_settings(WallpaperSettings settings)
	{
		// Before init_view has run there is no list to update.
		if(m_listView == null)
		{
			return;
		}

		// 表示中のアイテムの背景色を更新
		int color = get_task_background_color(settings);
		int color_finished = get_task_background_color_finished(settings);
		// Only the item views currently attached are recolored, and the cast requires every child
		// to be a TaskListItemViewTDL.
		for(int i = 0; i < m_listView.getChildCount(); i++)
		{
			TaskListItemViewTDL item;
			item = (TaskListItemViewTDL)m_listView.getChildAt(i);
			item.set_background_color(color, color_finished);
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// gesture handling
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean on_dispatch_touch_event(MotionEvent event)
	{
		// While the menu is not fully closed, the list does not handle touches, and false is
		// returned.
		if(!((MainActivityTDL)get_activity()).is_menu_closed())
			return false;

		boolean consumed;
		consumed = m_listDragOperator.on_touch_event(event);
		// The gesture operator is called before the || operator is applied, so both operators see
		// every event even when the drag operator has already consumed it.
		consumed = m_listGestureOperator.on_touch_event(event) || consumed;
		return consumed;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		m_listGestureOperator.on_list_scroll_state_changed(scrollState);
	}

	/**
	 * Redraws the highlight so it follows the items as they scroll.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// スクロールに合わせてハイライトを再描画する
		m_hightLightCanvas.invalidate();
	}
}
