/*
 * A list node, via FkIntrusiveListNode, that owns one Rect created at construction, which get_rect
 * returns for in-place use.
 */
package com.talbera.nyanto.tasklist;

import android.graphics.Rect;

import com.talbera.fkcommon.FkIntrusiveListNode;

public class RectListNode extends FkIntrusiveListNode<RectListNode, Object>
{
	private Rect m_rect;

	public RectListNode()
	{
		m_rect = new Rect();
	}

	public Rect get_rect()
	{
		return m_rect;
	}
}
