/*
 * Keeps every ContentObserver it registers through its owner's activity, so unregister_all can
 * remove them together. The loader-id overload wraps a loader in an observer that calls
 * onContentChanged on any change.
 */
package com.talbera.fkandroid.loader;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.talbera.fkandroid.fragment.FkRootForm;

import java.util.ArrayList;

/**
 * ContentObserver 登録リスト
 */
public class ContentObserverRegistry
{
	
	private FkRootForm m_owner;
	private ArrayList<ContentObserver> m_contentObservers;
	
	/**
	 * コンストラクタ
	 */
	public ContentObserverRegistry(FkRootForm owner)
	{
		m_contentObservers = new ArrayList<ContentObserver>();
		m_owner = owner;
	}

	/**
	 * ContentObserver を登録
	 * @param uri	登録するContentURI
	 * @param observer	ContentObserver
	 */
	public void register(Uri uri, ContentObserver observer)
	{
		FragmentActivity activity = m_owner.get_activity();
		// With no observer or no activity the call does nothing, and the observer is not recorded.
		if (observer != null && activity != null)
		{
			// Passing true also delivers changes for descendant URIs of uri.
			activity.getContentResolver().registerContentObserver(uri, true, observer);
			m_contentObservers.add(observer);
		}
	}

	/**
	 * ContentObserver を登録（onChangeで Loader に変更を通知）
	 * @param uri			登録するContentURI
	 * @param loaderId		通知するローダーのID
	 */
	public void register(Uri uri, final int loaderId)
	{
		register(uri, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange)
			{
				// The loader is looked up at change time, so a loader created after registration
				// is still found; a missing one is ignored.
				Loader<?> loader = m_owner.get_loader_manager().getLoader(loaderId);
				if (loader != null)
				{
					loader.onContentChanged();
				}
			}
		});
	}

	/**
	 * 全ての ContentObserver を解除
	 */
	public void unregister_all()
	{
		FragmentActivity activity = m_owner.get_activity();
		// Without an activity nothing is unregistered, and the list is kept for a later call.
		if (activity != null)
		{
			ContentResolver contentResolver = activity.getContentResolver();
			for(ContentObserver o : m_contentObservers)
			{
				contentResolver.unregisterContentObserver(o);
			}
			m_contentObservers.clear();
		}
	}
}
