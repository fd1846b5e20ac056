/*
 * Provides the shared state and display of a task row: title text, check mark, delete button and
 * colour tag, all filled from one cursor row. The self-typed parameter T lets click listeners
 * receive the concrete subclass instead of this base type. The checked flag drives the title's
 * strike-through, text colour and check-mark icon. The title's line limit follows the ellipsis
 * option, which is re-read on every text change. Titles longer than that limit are cut during
 * layout.
 */
package com.talbera.nyanto.tasklist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.fkandroid.view.FkOnClickListener;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.list.CheckableListItem;
import com.talbera.fkandroid.view.list.ListItemLinearLayout;
import com.talbera.nyanto.AppDef;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.AppResources;
import com.talbera.nyanto.R;
import com.talbera.nyanto.skin.SkinResources;
import com.talbera.nyanto.table.TaskBodyTableTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

abstract public class TaskListItemViewTDL_Core<T extends TaskListItemViewTDL_Core<T>>
extends ListItemLinearLayout<T>
implements CheckableListItem
{
	/**
	 * The title text is the only visible text of the row, and m_bodyText keeps its untruncated
	 * source.
	 */
	private TextView m_taskTitleText;
	private ImageView m_taskStateCheckMark;
	private ImageButton m_taskDeleteButton;
	private boolean m_checked;
    private String m_bodyText;
    private int m_colorTagId;
    private ImageView m_tagImage;
    private View m_colorTagView;
	/**
	 * The line limit last applied to the title, either 3 or 100.
	 */
	private int m_maxLines;


	public TaskListItemViewTDL_Core(Context context)
	{
		super(context);
		inflate(R.layout.view_task_list_item, null);
	}
	public TaskListItemViewTDL_Core(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(R.layout.view_task_list_item, attrs);
	}

    @Override
    public View get_item_clickable_view()
    {
        return findViewById(R.id.task_listitem_layout);
    }

	@Override
	public void on_init_view(AttributeSet attrs)
	{
		m_checked = false;

		setClipToPadding(false);
		setClipChildren(false);

		m_taskTitleText = (TextView) find_view_by_id(R.id.task_listitem_title);
		m_taskStateCheckMark = (ImageView) find_view_by_id(R.id.task_statecheck_togglebutton);
		m_taskDeleteButton = (ImageButton) find_view_by_id(R.id.task_listitem_deletebutton);
		m_taskDeleteButton.setClickable(false);

		m_maxLines = get_text_max_lines(getContext());
		m_taskTitleText.setMaxLines(m_maxLines);

		m_colorTagView = find_view_by_id(R.id.task_listitem_colortag_left);

		m_tagImage = (ImageView) find_view_by_id(R.id.task_listitem_tag_image);
	}

	/**
	 * Returns 3 lines when task-list ellipsing is enabled and 100 otherwise.
	 */
	private static int get_text_max_lines(Context context)
	{
		return AppOptionsTDL.get_instance(context).is_tasklist_ellipsing_enable() ? 3 : 100;
	}

	/**
	 * The listener receives this row cast to T, so handlers can call subclass methods such as
	 * on_state_check_clicked.
	 */
	public void set_on_check_listener(FkOnClickListener<T> click_listener)
	{
		FkViewUtil.set_fk_click_listener(
			m_taskStateCheckMark,
			true,
			(T) this,
			click_listener
		);
	}

	public void set_on_click_delete_button_listener(FkOnClickListener<T> click_listener)
	{
		FkViewUtil.set_fk_click_listener(
			m_taskDeleteButton,
			true,
			(T) this,
			click_listener
		);
	}

	/**
	 * The full text is kept in m_bodyText before display, because onLayout may replace the shown
	 * text with a shortened copy.
	 */
	private void set_text(String text)
	{
		m_bodyText = text;

		// dynamically change task text max lines,
		// since the ellipsizing option may have changed, so we always need to check the option value.
		int text_max_lines = get_text_max_lines(getContext());
		if ( m_maxLines != text_max_lines )
		{
			m_maxLines = text_max_lines;
			m_taskTitleText.setMaxLines(m_maxLines);
		}
		m_taskTitleText.setText(text);
	}

	public CharSequence get_title()
	{
		return m_taskTitleText.getText();
	}
	
	public String get_body()
	{
		return m_bodyText;
	}

	@Override
	public boolean is_checked()
	{
		return m_checked;
	}

	/**
	 * Changes only the flag; the strike-through, colour and icon stay as they are until
	 * set_checked is called.
	 */
	void toggle_checked()
	{
		m_checked = !m_checked;
	}

	/**
	 * Checking adds strike-through, the A2 text colour and the check-on icon. Unchecking clears
	 * the flag bit and restores the A colour and the check-off icon.
	 */
	@Override
	public void set_checked(boolean is_on)
	{
		m_checked = is_on;

		int text_color;
		int paint_flags = m_taskTitleText.getPaintFlags();

		if ( is_on )
		{
			paint_flags |= Paint.STRIKE_THRU_TEXT_FLAG;
			text_color = SkinResources.COLOR_TEXT_A2;
			m_taskStateCheckMark.setImageDrawable(getResources().getDrawable(R.drawable.ic_listitem_check_on));
		}
		else
		{
			paint_flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
			text_color = SkinResources.COLOR_TEXT_A;
			m_taskStateCheckMark.setImageDrawable(getResources().getDrawable(R.drawable.ic_listitem_check_off));
		}

		m_taskTitleText.setPaintFlags(paint_flags);
		m_taskTitleText.setTextColor(text_color);
	}

	

	public int get_text_color()
	{
		return m_taskTitleText.getTextColors().getDefaultColor();
	}

	public int get_paint_flags()
	{
		return m_taskTitleText.getPaintFlags();
	}


	/**
	 * For a title laid out past m_maxLines, keeps the text up to the end of the last allowed line,
	 * drops its final character and appends an ellipsis. For example, with 3 lines and a third
	 * line ending at index 120, characters 0 to 118 plus "…" are shown.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int max_lines = m_maxLines;
		if ( m_taskTitleText.getLineCount() > max_lines)
		{
			// the current line count is more than max_lines.
			int start = 0;
			int end = m_taskTitleText.getLayout().getLineEnd(max_lines - 1);

			String text = m_taskTitleText.getText().subSequence(start, end - 1).toString() + "…";
			m_taskTitleText.setText(text);
		}

		super.onLayout(changed, l, t, r, b);
	}

    /**
     * The finished flag is read twice: once for the check state and once to pick the checked
     * variant of the tag colour and image.
     */
    public void bind_cursor_item(Cursor c)
	{
		set_item_id(TaskMainTableTDL.get_id(c));
		set_text(TaskBodyTableTDL.get_text(c));
		set_position(c.getPosition());
		set_checked(TaskMainTableTDL.is_finished(c));
		set_color_tag(TaskMainTableTDL.get_color_tag(c), TaskMainTableTDL.is_finished(c));
	}

	private void set_color_tag(int color_tag_id, boolean is_checked)
	{
		m_colorTagId = color_tag_id;
        m_colorTagView.setBackgroundColor(get_color_tag_color(is_checked));
		m_tagImage.setImageDrawable(AppResources.get_instance().get_tag_drawable(color_tag_id, is_checked));
	}

    /**
     * With colour tags disabled, tag id 0 is used in place of the stored id, so every row gets the
     * same tag colour.
     */
    public int get_color_tag_color(boolean is_checked)
    {
        int tag_color_id = m_colorTagId;
        if (AppOptionsTDL.get_instance(getContext()).is_color_tag_disabled())
        {
            tag_color_id = 0;
        }

        return AppDef.get_tag_color(tag_color_id, is_checked);
    }

    public int get_color_tag_id()
    {
        return m_colorTagId;
    }
}
