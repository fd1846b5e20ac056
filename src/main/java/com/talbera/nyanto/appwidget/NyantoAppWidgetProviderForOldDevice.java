/*
 * Draws each widget for builds before Honeycomb without a remote adapter. One query fetches active
 * tasks in order, and each widget instance shows its own slice of up to four rows in the fixed
 * slots of a skinned layout. Slots are shown or hidden one by one, and the empty text appears when
 * a widget's slice has no row. With no collection view, data and skin changes both redraw through
 * a full widget update.
 */
package com.talbera.nyanto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.R;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

/**
 * ver 2.3.x以前に対応するためにRemoteViewsServiceを使用したウィジェットではなく自前でレイアウトを組むスタイルを使用します。
 */
class NyantoAppWidgetProviderForOldDevice {
	
	private static int[] m_layouts = new int[6];
	
	/**
	 * Holds one entry per fixed row slot; its length of 4 sets both the rows per widget and the
	 * query limit.
	 */
	private static TaskViewId[] m_taskViewIds;
	
	static {
		
		m_layouts[0] = R.layout.appwidget_old_layout_skin00;
		m_layouts[1] = R.layout.appwidget_old_layout_skin01;
		m_layouts[2] = R.layout.appwidget_old_layout_skin02;
		m_layouts[3] = R.layout.appwidget_old_layout_skin03;
		m_layouts[4] = R.layout.appwidget_old_layout_skin04;
		m_layouts[5] = R.layout.appwidget_old_layout_skin05;
		
		m_taskViewIds = new TaskViewId[4];
		m_taskViewIds[0] = new TaskViewId(R.id.appwidget_old_task_layout_00, R.id.appwidget_old_task_text_00, R.id.appwidget_old_tag_image_00);
		m_taskViewIds[1] = new TaskViewId(R.id.appwidget_old_task_layout_01, R.id.appwidget_old_task_text_01, R.id.appwidget_old_tag_image_01);
		m_taskViewIds[2] = new TaskViewId(R.id.appwidget_old_task_layout_02, R.id.appwidget_old_task_text_02, R.id.appwidget_old_tag_image_02);
		m_taskViewIds[3] = new TaskViewId(R.id.appwidget_old_task_layout_03, R.id.appwidget_old_task_text_03, R.id.appwidget_old_tag_image_03);
		
	}
	
	static void on_update(Context context, AppWidgetManager app_widget_manager, int[] widget_ids, int skin_id){
		
		FkCursorLoaderBuilder builder = new FkCursorLoaderBuilder(context, TaskMainTableTDL.URI);
		
		builder.projection(
				TaskMainTableTDL.ID,
				TaskMainTableTDL.STATE,
				TaskMainTableTDL.ORDERINDEX,
				TaskMainTableTDL.COLORTAG);
		builder.select_columns(TaskBodyTableTDL.TABLE_NAME, TaskBodyTableTDL.TEXT_DATA);
		builder.where(FkSqlUtil.Pred.equal(TaskMainTableTDL.STATE, TaskMainTableTDL.STATE_ACTIVE));
		// Fetches just enough rows for every widget, so for example 3 widgets give a limit of 12.
		builder.limit(m_taskViewIds.length * widget_ids.length);
		// The where clause keeps only active tasks, so the STATE sort is constant and ORDERINDEX
		// decides the order.
		builder.sort_order_asc(TaskMainTableTDL.STATE).sort_order_asc(TaskMainTableTDL.ORDERINDEX);
		
		Cursor cursor = builder.query();
		FkLog.verbose("cursor-count = %d", cursor.getCount());
		
		// skin_id must lie from 0 to 5 to index m_layouts.
		int layout_id = m_layouts[skin_id];
		
		
		for (int loop = 0; loop < widget_ids.length; ++loop) {
			
			int widget_id = widget_ids[loop];
			
			// Widget n takes rows n*4 to n*4+3. With 6 active tasks and 2 widgets, widget 0 shows
			// rows 0-3 and widget 1 shows rows 4-5, with its last two slots hidden.
			int cursor_pos = loop * m_taskViewIds.length;
			
			RemoteViews rv = new RemoteViews(context.getPackageName(), layout_id);
			rv.setOnClickPendingIntent(R.id.appwidget_old_root_layout, NyantoAppWidgetProvider.create_app_launch_intent(context));
			
			// A widget whose first row lies beyond the cursor shows only the empty text, for
			// example a third widget (start 8) when there are 6 tasks.
			if (cursor.getCount() > cursor_pos) {
				rv.setViewVisibility(R.id.appwidget_old_empty_text, View.INVISIBLE);
				rv.setViewVisibility(R.id.appwidget_old_task_root_layout, View.VISIBLE);
				
				for (int inner_loop = 0; inner_loop < m_taskViewIds.length; ++inner_loop) {
					TaskViewId task_view_id = m_taskViewIds[inner_loop];
					
					// moveToPosition returns false past the last row, which hides the remaining
					// slots.
					if (cursor.moveToPosition(inner_loop + cursor_pos)) {
						rv.setViewVisibility(task_view_id.TASK_LAYOUT, View.VISIBLE);
						rv.setImageViewResource(task_view_id.TASK_TAG_IMAGE, NyantoAppWidgetProvider.get_tag_image_id(cursor));
						rv.setTextViewText(task_view_id.TASK_TEXT, TaskBodyTableTDL.get_text(cursor));
					} else {
						rv.setViewVisibility(task_view_id.TASK_LAYOUT, View.INVISIBLE);
					}
				}
			} else {
				rv.setViewVisibility(R.id.appwidget_old_empty_text, View.VISIBLE);
				rv.setViewVisibility(R.id.appwidget_old_task_root_layout, View.INVISIBLE);
			}
			
			app_widget_manager.updateAppWidget(widget_id, rv);
			
		}
		
		cursor.close();
	}
	
	public static void notify_skin_changed (Context context) {
		NyantoAppWidgetProvider.send_appwidget_update(context);
	}
	
	public static void notify_dataset_changed (Context context) {
		NyantoAppWidgetProvider.send_appwidget_update(context);
	}
	
	/**
	 * Holds the view ids of one row slot: its container, its text and its colour-tag image.
	 */
	private static class TaskViewId {
		
		final int TASK_LAYOUT;
		final int TASK_TEXT;
		final int TASK_TAG_IMAGE;
		
		TaskViewId (int task_layout, int task_text, int task_tag_image) {
			TASK_LAYOUT = task_layout;
			TASK_TEXT = task_text;
			TASK_TAG_IMAGE = task_tag_image;
		}
	}
	
}
