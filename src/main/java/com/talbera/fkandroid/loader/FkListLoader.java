/*
 * Connects one ListView to one loader through a ListLoaderTemplate. init_loader stores the owner
 * form and the template, asks the template for the adapter, sets it on the list and starts the
 * loader. The loader callbacks forward to the template, and each loaded cursor passes through
 * on_convert_list_cursor first. The getters and cursor searches read the adapter's current cursor,
 * so they need init_loader to have run.
 */
package com.talbera.fkandroid.loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;

import com.talbera.fkandroid.fragment.FkRootForm;

/**
 * ListView など、単一ListAdapterを持つViewのMVC部分を構成するコマンドだけの最小単位
 */
public class FkListLoader
{
	/**
	 * CursorLoader によるフォーム制御処理をテンプレート化したサポートインターフェース
	 */
	public interface ListLoaderTemplate
	{
		/**
		 * CursorAdapterを構築
		 */
		CursorAdapter on_create_cursor_adapter(FkListLoader loader);
		/**
		 * Loaderを構築
		 */
		Loader<Cursor> on_create_loader(FkListLoader loader, int id, Bundle args);
		/**
		 * Loaderがよみこみを終了
		 */
		void on_load_finished(FkListLoader loader, Loader<Cursor> cursorLoader, Cursor cursor);
		/**
		 * Loaderのリセット
		 */
		void on_loader_reset(FkListLoader loader, Loader<Cursor> cursorLoader);
		
		/**
		 * Cursorをリストアダプタに渡す形式にコンバートする
		 * @return	コンバート後のカーソル
		 */
		Cursor on_convert_list_cursor(Cursor cursor);
	}
	
	/**
	 * 単一リストIDのローダーID
	 */
	private final int m_loaderId;
	/**
	 * 使用するリストビュー
	 */
	private ListView m_listView;
	/**
	 * リストビューに設定したアダプタ
	 */
	private CursorAdapter m_listAdapter;
	/**
	 * このインスタンスの持ち主
	 */
	private FkRootForm m_owner;
	/**
	 * ListView を構築するためのテンプレートインスタンス
	 */
	private ListLoaderTemplate m_template;
	
	
	/**
	 * コンストラクタ
	 * @param loaderId	このリストを実装するローダーのID
	 */
	public FkListLoader(int loaderId)
	{
		m_loaderId = loaderId;
	}
	
	/**
	 * リストが保持するローダーIDを返す
	 */
	public int get_loader_id()
	{
		return m_loaderId;
	}
	
	
	/**
	 * リストが所属するフォーム
	 */
	public FkRootForm get_owner()
	{
		return m_owner;
	}
	
	
	/**
	 * リストビューを返す
	 */
	public ListView get_list_view()
	{
		return m_listView;
	}
	
	
	/**
	 * リストのCursorを置き換える
	 */
	public void swap_cursor(Cursor cursor)
	{
		// Valid only after init_loader has created the adapter.
		m_listAdapter.swapCursor(cursor);
	}
	
	
	/**
	 * リストのカーソルを返す
	 */
	public Cursor get_cursor()
	{
		return m_listAdapter.getCursor();
	}
	
	
	/**
	 * CursorAdapter を返す
	 */
	public CursorAdapter get_cursor_adapter()
	{
		return m_listAdapter;
	}
	
	
	/**
	 * このコマンドを初期化
	 * @param owner			親フォーム
	 * @param listView		リストビュー
	 * @param template		テンプレート宣言
	 */
	public void init_loader(FkRootForm owner, ListView listView, ListLoaderTemplate template)
	{
		m_owner = owner;
		m_template = template;
		m_listView = listView;
		// The adapter is set on the list before initLoader, since the template's load callbacks
		// may swap cursors into it.
		m_listAdapter = m_template.on_create_cursor_adapter(this);
		m_listView.setAdapter(m_listAdapter);
		m_owner.get_loader_manager().initLoader(m_loaderId, null, create_loader_callbacks());
	}

	
	private LoaderManager.LoaderCallbacks<Cursor> create_loader_callbacks()
	{
		return new LoaderManager.LoaderCallbacks<Cursor>()
		{
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args)
			{
				return m_template.on_create_loader(FkListLoader.this, id, args);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
			{
				// Conversion happens before on_load_finished, so the template receives the
				// converted cursor, not the loader's.
				m_template.on_load_finished(FkListLoader.this, cursorLoader, m_template.on_convert_list_cursor(cursor));
			}

			@Override
			public void onLoaderReset(Loader<Cursor> cursorLoader)
			{
				m_template.on_loader_reset(FkListLoader.this, cursorLoader);
			}
		};
	}

	
	/**
	 * ローダーのリスタート
	 */
	public void restart_loader()
	{
		// Fresh callbacks are built here, bound to the same template; restartLoader discards the
		// old loader's data and queries again.
		m_owner.get_loader_manager().restartLoader(m_loaderId, null, create_loader_callbacks());
	}

	
	/**
	 * 他 ContentObserver からのリスタートをフックする
	 * @param registry 
	 */
	public void register_additional_content_observer(ContentObserverRegistry registry, Uri uri)
	{
		// Any change under uri then marks this list's loader as having changed content.
		registry.register(uri, m_loaderId);
	}

	
	/**
	 * カーソルから条件に合うデータが存在するかを調べる（カーソルの先頭から順次調べる）
	 * @param cond	条件
	 * @return	条件に合うデータが存在するか？
	 */
	public boolean exists_list_item_if(CursorCond cond)
	{
		Cursor cursor = get_cursor();
		if (cursor != null)
		{
			// Starts before the first row so that moveToNext visits every row. The cursor is left
			// on the first match or past the end, and it is the adapter's own cursor.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext())
			{
				if (cond.eval(cursor))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * カーソルから条件に合うデータが存在するかを調べる（カーソルの先頭から順次調べる）
	 * @param cond	条件
	 */
	public void exists_list_item_if(CursorCond cond, ListItemExistsIfResultListener listener)
	{
		boolean existsMatch = false;
		boolean existsNotMatch = false;
		Cursor cursor = get_cursor();
		if (cursor != null)
		{
			cursor.moveToPosition(-1);
			// Stops as soon as one matching and one non-matching row have been seen; for the rows
			// match, miss, match, only two rows are checked.
			while(cursor.moveToNext() && (existsMatch == false || existsNotMatch == false))
			{
				if (cond.eval(cursor))
				{
					existsMatch = true;
				}
				else
				{
					existsNotMatch = true;
				}
			}
		}
		// A null or empty cursor reports false for both.
		listener.on_result(existsMatch, existsNotMatch);
	}

	/**
	 * カーソルから条件に合うデータが存在するかを調べた結果を受け取るリスナー
	 */
	public interface ListItemExistsIfResultListener
	{
		/**
		 * @param existsMatch	条件に合うデータが存在したか
		 * @param existsNotMatch 条件と会わなかったものが存在したか
		 */
		void on_result(boolean existsMatch, boolean existsNotMatch);
	}
}
