/*
 * Supplies the rows of an app widget's collection view from the task content provider.
 * onDataSetChanged closes any earlier cursor and queries active tasks, with their body text,
 * sorted by state and then order index. getCount and getViewAt read that cursor under one shared
 * mutex, so a refresh cannot swap it out in the middle of a read. Each row gets a tag image, a
 * text colour chosen by whether the task is finished, and the task text. onDestroy closes the
 * cursor.
 */
package com.talbera.nyanto.appwidget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.nyanto.R;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

public class NyantoRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    private Context m_context;
    private Cursor m_cursor;

    /**
     * Guards m_cursor: every method that reads or replaces the cursor locks this object, and
     * close_cursor locks it again when onDataSetChanged already holds it, which Java's reentrant
     * monitors allow. is_cursor_available takes no lock, so callers must hold this one.
     */
    private Object m_mutex = new Object();
    
    public NyantoRemoteViewsFactory(Context context)
    {
        m_context = context;
    }
    
    private void close_cursor()
    {
        // The field is cleared even when the cursor was already closed, so is_cursor_available
        // reports false afterwards.
        synchronized(m_mutex) {
            if (m_cursor != null) {
                if (!m_cursor.isClosed()) m_cursor.close();
            }
            m_cursor = null;
        }
    }
    
    private boolean is_cursor_available()
    {
        return m_cursor != null && !m_cursor.isClosed();
    }
    
    @Override
    public void onCreate() {}

    @Override
    public void onDataSetChanged() {
        synchronized(m_mutex) {
            // Without this close, the previous cursor would stay open with nothing left that
            // refers to it.
            close_cursor();

            FkCursorLoaderBuilder query = new FkCursorLoaderBuilder(m_context, TaskMainTableTDL.URI);
            // The where clause keeps only STATE_ACTIVE rows, so every row has the same state and
            // the order index alone decides the order.
            query.projection(TaskMainTableTDL.ID,
                             TaskMainTableTDL.STATE,
                             TaskMainTableTDL.ORDERINDEX,
                             TaskMainTableTDL.COLORTAG)
                 .select_columns(TaskBodyTableTDL.TABLE_NAME,
                                 TaskBodyTableTDL.TEXT_DATA)
                 .where(FkSqlUtil.Pred.equal(TaskMainTableTDL.STATE, TaskMainTableTDL.STATE_ACTIVE))
                 .sort_order_asc(TaskMainTableTDL.STATE)
                 .sort_order_asc(TaskMainTableTDL.ORDERINDEX);
            
            m_cursor = query.query();
        }
    }

    @Override
    public void onDestroy() {
        close_cursor();
    }

    @Override
    public int getCount() {
        synchronized(m_mutex) {
            // Zero when no query has run yet or the cursor has been closed, so the host asks for
            // no rows.
            return is_cursor_available() ? m_cursor.getCount() : 0;
        }
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        synchronized(m_mutex) {
            RemoteViews v = new RemoteViews(m_context.getPackageName(), R.layout.appwidget_list_item);
            // If the position cannot be reached, for example because the data shrank, the bare
            // inflated layout is returned with no image or text.
            if (is_cursor_available() &&
                m_cursor.moveToPosition(pos))
            {
                boolean finished = TaskMainTableTDL.is_finished(m_cursor);
                v.setImageViewResource(R.id.appwidget_task_tag_image, NyantoAppWidgetProvider.get_tag_image_id(m_cursor));
                // Unfinished tasks use the first text colour and finished tasks the second.
                v.setTextColor(R.id.appwidget_task_text, m_context.getResources().getColor(!finished ? R.color.skin_textcolor_a : R.color.skin_textcolor_a2));
                v.setTextViewText(R.id.appwidget_task_text, TaskBodyTableTDL.get_text(m_cursor));

                // The fill-in intent carries no extras, so a click on any row produces the same
                // merged intent.
                Intent fillInIntent = new Intent();
                v.setOnClickFillInIntent(R.id.appwidget_list_item_root, fillInIntent);
            }
            return v;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int pos) {
        // The position is used as the id. Because hasStableIds is false, the host does not rely on
        // ids across refreshes.
        return pos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
