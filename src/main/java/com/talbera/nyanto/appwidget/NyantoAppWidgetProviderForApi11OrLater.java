/*
 * Builds each widget on Honeycomb and later as a skinned layout whose list is filled by
 * NyantoRemoteViewsService through a remote adapter. Taps on rows or on the empty text open the
 * app. A data change only asks the list to reload, while a skin change goes through a full update
 * because the layout resource itself differs.
 */
package com.talbera.nyanto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.talbera.nyanto.R;

class NyantoAppWidgetProviderForApi11OrLater {

	protected static int[] m_layouts = new int[6];

	static {
		m_layouts[0] = R.layout.appwidget_layout_skin00;
		m_layouts[1] = R.layout.appwidget_layout_skin01;
		m_layouts[2] = R.layout.appwidget_layout_skin02;
		m_layouts[3] = R.layout.appwidget_layout_skin03;
		m_layouts[4] = R.layout.appwidget_layout_skin04;
		m_layouts[5] = R.layout.appwidget_layout_skin05;
	}

	static void on_update(Context context, AppWidgetManager app_widget_manager, int[] widget_ids, int skin_id){

		// Only indices at or above the table length are reset to 0, so for example skin 7 uses
		// skin00's layout.
		if (skin_id >= m_layouts.length) {
			skin_id = 0;
		}
		int layout_id = m_layouts[skin_id];

		for(int widget_id: widget_ids){

			RemoteViews rv = new RemoteViews(context.getPackageName(), layout_id);

			Intent service_intent = create_remote_views_service_intent(context, widget_id);
			// The two-argument setRemoteAdapter exists only from Ice Cream Sandwich; API 11 to 13
			// use the older overload that also takes the widget id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				rv.setRemoteAdapter(R.id.appwidget_listview, service_intent);
			} else {
				rv.setRemoteAdapter(widget_id, R.id.appwidget_listview, service_intent);
			}

			rv.setEmptyView(R.id.appwidget_listview, R.id.appwidget_empty_text);
			rv.setPendingIntentTemplate(R.id.appwidget_listview, NyantoAppWidgetProvider.create_app_launch_intent(context));
			rv.setOnClickPendingIntent(R.id.appwidget_empty_text, NyantoAppWidgetProvider.create_app_launch_intent(context));

			app_widget_manager.updateAppWidget(widget_id, rv);
		}
	}

	private static Intent create_remote_views_service_intent (Context context, int widget_id) {

		Intent intent = new Intent(context, NyantoRemoteViewsService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id);
		// Putting the intent's own URI in its data makes intents for different widget ids unequal,
		// since Intent comparison ignores extras; without it the system could reuse one adapter
		// for all widgets.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		return intent;
	}

	static void notify_dataset_changed (Context context) {
		AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
		int[] widget_ids = app_widget_manager.getAppWidgetIds(new ComponentName(context, NyantoAppWidgetProvider.class));
		// This triggers a reload of the list's adapter data without rebuilding the layout.
		app_widget_manager.notifyAppWidgetViewDataChanged(widget_ids, R.id.appwidget_listview);
	}

	static void notify_skin_changed (Context context) {
		NyantoAppWidgetProvider.send_appwidget_update(context);
	}

}
