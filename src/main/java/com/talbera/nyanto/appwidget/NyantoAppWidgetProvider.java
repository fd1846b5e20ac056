/*
 * Serves as the entry point for the home-screen widget. On each update it reads the current skin
 * index and passes the widget ids to one of two helpers chosen by SDK level: a collection-backed
 * list from Honeycomb on, or hand-filled fixed rows before it. It also holds what both helpers
 * share: tag icons by colour index, the PendingIntent that opens the main screen, and a broadcast
 * that forces every widget instance to redraw.
 */
package com.talbera.nyanto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.R;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.skin.SkinPreference;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class NyantoAppWidgetProvider extends AppWidgetProvider {

	/**
	 * This table is indexed by the task's colour tag, so get_tag_image_id needs a tag from 0 to 5;
	 * any other value throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] m_tagImageIds = new int[6];

	static {
		m_tagImageIds[0] = R.drawable.ic_tag_00;
		m_tagImageIds[1] = R.drawable.ic_tag_01;
		m_tagImageIds[2] = R.drawable.ic_tag_02;
		m_tagImageIds[3] = R.drawable.ic_tag_03;
		m_tagImageIds[4] = R.drawable.ic_tag_04;
		m_tagImageIds[5] = R.drawable.ic_tag_05;
	}

	static int get_tag_image_id (Cursor cursor) {
		int color_tag = TaskMainTableTDL.get_color_tag(cursor);
		return m_tagImageIds[color_tag];
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager app_widget_manager, int[] widget_ids) {
		super.onUpdate(context, app_widget_manager, widget_ids);

		SkinPreference preference = SkinPreference.get_instance(context);
		int skin_id = preference.get_current_skin_index();
		FkLog.verbose("skin-id = %d", skin_id);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			NyantoAppWidgetProviderForApi11OrLater.on_update(context, app_widget_manager, widget_ids, skin_id);
		} else {
			NyantoAppWidgetProviderForOldDevice.on_update(context, app_widget_manager, widget_ids, skin_id);
		}
	}

	public static void notify_dataset_changed (Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			NyantoAppWidgetProviderForApi11OrLater.notify_dataset_changed(context);
		} else {
			NyantoAppWidgetProviderForOldDevice.notify_dataset_changed(context);
		}
	}

	public static void notify_skin_changed (Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			NyantoAppWidgetProviderForApi11OrLater.notify_skin_changed(context);
		} else {
			NyantoAppWidgetProviderForOldDevice.notify_skin_changed(context);
		}
	}

	/**
	 * Request code 0 and no flags mean every call gets back the one matching PendingIntent rather
	 * than a new one.
	 */
	static PendingIntent create_app_launch_intent (Context context) {

		Intent	intent = new Intent(context, MainActivityTDL.class);
        
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);

		PendingIntent	pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		return pendingIntent;

	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to this provider with the ids of all its placed widgets, so
	 * the system calls onUpdate for each of them; the helpers use this when a full redraw is
	 * needed, such as after a skin change.
	 */
	static void send_appwidget_update (Context context) {
		Intent intent = new Intent(context, NyantoAppWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
		int[] widget_ids = app_widget_manager.getAppWidgetIds(new ComponentName(context, NyantoAppWidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget_ids);

		context.sendBroadcast(intent);
	}

}
