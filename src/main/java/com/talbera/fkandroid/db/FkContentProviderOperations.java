/*
 * Queues ContentProviderOperation objects in call order and hands the whole list to
 * ContentResolver.applyBatch, either directly through exec or later from a wait-dialog task.
 * Because the queued operations run as one batch, an update queued by
 * update_last_inserted_item_values can reach the row inserted just before it.
 */
package com.talbera.fkandroid.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.talbera.fkandroid.dialog.AsyncTaskWithWaitDialog;

import java.util.ArrayList;

public class FkContentProviderOperations {
    private ArrayList<ContentProviderOperation> m_operations = new ArrayList<ContentProviderOperation>();
    public void add_operation(ContentProviderOperation ope) {
	m_operations.add(ope);
    }

    public void insert_new_item(Uri uri, ContentValues cv) {
	// A null cv becomes a row holding only a NULL _id, so SQLite assigns the next id itself.
	add_operation(ContentProviderOperation
		.newInsert(uri)
		.withValues((cv==null) ? FkDataProviderContract.empty_content_values() : cv)
		.build()
		);
    }

    public void update_last_inserted_item_values(Uri uri, ContentValues cv) {
	// The selection relies on SQLite's last_insert_rowid(), so this must be queued right after the
	// insert it refers to.
	add_operation(ContentProviderOperation
		.newUpdate(uri)
		.withValues((cv==null) ? FkDataProviderContract.empty_content_values() : cv)
		.withSelection("_id=last_insert_rowid()",null)
		.build()
		);
    }
    
    public ContentProviderResult[] exec(ContentResolver resolver, String provider_name) throws RemoteException, OperationApplicationException {
	return resolver.applyBatch(provider_name, m_operations);
    }
    
    public AsyncTaskWithWaitDialog.FkAsyncTaskObsolete get_async_task(final ContentResolver resolver, final String provider_name) {
	// Any exception from the batch is printed and not rethrown, so the task finishes normally even
	// when the batch fails.
	return new AsyncTaskWithWaitDialog.FkAsyncTaskObsolete() {
	    @Override
	    public void start() {
		try {
		    exec(resolver,provider_name);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	};
    }
}
