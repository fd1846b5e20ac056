/*
 * Keeps bitmaps keyed by group, id and the screen orientation when added, ordered most recently
 * used first and reference-counted. add_bitmap and get_bitmap each count one use, which
 * release_bitmap must give back. Only entries with no uses are recycled, one per add, searched
 * from the end once the list is full. If every entry is in use the list grows past its size and a
 * warning is logged. force_clear_reference zeroes a group's counts so they can be evicted.
 */
package com.talbera.fkandroid.imageload;

import android.graphics.Bitmap;

import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkcommon.FkLog;

import java.util.ArrayList;

public class BitmapCache {

	private static class CacheData {
		long group;
		long id;
		Bitmap bitmap;
		int useCount;
		boolean portrait;
		
		CacheData(long group_, long id_, Bitmap bitmap_, boolean portrait_) {
			group = group_;
			id = id_;
			bitmap = bitmap_;
			useCount = 1;
			portrait = portrait_;
		}
	}
	
	private ArrayList<CacheData> m_cache;
	private int m_maxSize;
	
	public BitmapCache(int cache_size) {
		m_maxSize = cache_size;
		m_cache = new ArrayList<CacheData>(cache_size);
	}
	
	public void force_release() {
		if (m_cache != null) {
			for (CacheData data : m_cache) {
				if (data.bitmap != null) {
					data.bitmap.recycle();
					data.bitmap = null;
					data.useCount = 0;
				}
			}
			m_cache.clear();
		}
	}

	public void force_clear_reference(long group_id) {
		for (CacheData data : m_cache) {
			if (data.group == group_id) {
				data.useCount = 0;
			}
		}
	}
	
	public Bitmap get_bitmap(long group_id, long id) {
		CacheData data = null;
		for (CacheData d : m_cache) {
			// A bitmap added in the other orientation is a miss; with a duplicate key the entry
			// nearer the front, the newer one, wins.
			if (d.group == group_id && d.id == id && d.portrait == FkDisplayUtil.is_portrait()) {
				data = d;
				break;
			}
		}
		
		if (data == null) {
			return null;
		} else {
			// 先頭へ移動して参照カウントを増やす
			m_cache.remove(data);
			data.useCount++;
			m_cache.add(0, data);
			return data.bitmap;
		}
	}

	public void add_bitmap(long group_id, long id, Bitmap bitmap) {
		// With a size of 2 and entries C(1), B(0), adding A recycles B, giving A, C; if both
		// counts were 1 the list becomes three long.
		if (m_cache.size() >= m_maxSize) {
			// 末尾から未使用のものを 1 件解放する
			for (int n = m_cache.size() - 1; n >= 0; --n) {
				CacheData data = m_cache.get(n);
				if (data.useCount == 0) {
					data.bitmap.recycle();
					m_cache.remove(n);
					break;
				}
			}
		}
		if (m_cache.size() >= m_maxSize) {
			FkLog.warning("cache-size-over.");
		}
		
		m_cache.add(0, new CacheData(group_id, id, bitmap, FkDisplayUtil.is_portrait()));
	}

	public void release_bitmap(long group_id, long id) {
		// Any orientation: a bitmap got before a rotation is released after it.
		for (CacheData data : m_cache) {
			if (data.group == group_id && data.id == id) {
				--data.useCount;
				if (data.useCount < 0) {
					data.useCount = 0;
				}
			}
		}
	}

	public void debug_dump() {
		for(int n = 0; n < m_cache.size(); ++n) {
			CacheData data = m_cache.get(n);
			FkLog.verbose("[%2d] gid : %d, id : %d, %s, count : %d", n, data.group, data.id, data.portrait ? "portrail" : "landscape", data.useCount);
		}
	}
}
