package com.talbera.nyanto.tasklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that calls on_layout on the drag image registered through set_drag_image after
 * each of its own layout passes, so the image hears of every relayout of this container.
 */
public class TaskListDragImageLayout extends FrameLayout {
	private TaskListItemDragImage m_dragImageView;

	public TaskListDragImageLayout(Context context) {
		super(context);
	}

	public TaskListDragImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaskListDragImageLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	public void set_drag_image(TaskListItemDragImage dragImageView) {
		m_dragImageView = dragImageView;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Nothing is registered until set_drag_image is called, and passing null turns the hook
		// off again.
		if (m_dragImageView != null) {
			m_dragImageView.on_layout();
		}
	}
}
