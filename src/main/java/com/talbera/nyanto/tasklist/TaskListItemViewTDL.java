/*
 * Renders one task row in the task list and turns taps on it into edits of the stored task.
 * bind_cursor_item first lets the base class fill the text, check state and colour tag, then tints
 * the row and closes both sliders. A check or delete tap plays the slider animation, and only when
 * that animation ends is the change written through the content resolver. The home-screen widget
 * is then notified and the task's alarm is cleared or re-armed. Tapping the row body reads the
 * task's alarm row and opens the task editor with those values.
 */
package com.talbera.nyanto.tasklist;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.talbera.fkandroid.db.FkSqlUtil;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.loader.FkCursorLoaderBuilder;
import com.talbera.fkandroid.view.FkAnimationEndListener;
import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.R;
import com.talbera.nyanto.alert.AlarmReceiverNyanto;
import com.talbera.nyanto.appwidget.NyantoAppWidgetProvider;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.mainactivity.WipeSliderButton;
import com.talbera.nyanto.skin.SkinResources;
import com.talbera.nyanto.table.TaskAlarmTable;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.taskedit.TaskActivity;

public class TaskListItemViewTDL extends TaskListItemViewTDL_Core<TaskListItemViewTDL>
{
    // reorder effect
    private static final float REORDER_ANIMATION_DECELATION = 1.0f;
    private static final long REORDER_ANIMATION_DURATION = 160;
    protected static final long REORDER_HILITE_RESTORE_ANIMATION_DURATION = 120;


	/**
	 * Slider that wipes the check toggle in and out over the row's left side, set up in
	 * on_init_view.
	 */
	private WipeSliderButton m_checkSlider;
	/**
	 * Mirror of the check slider for the delete button on the row's right side.
	 */
	private WipeSliderButton m_deleteSlider;

	private FrameLayout m_xmlRootLayout;
	private ViewGroup m_checkSliderLayout;
	/**
	 * Extra pixel width given to the slider layout beyond the list width during measuring.
	 */
	private int m_checkSliderOffset;

	public TaskListItemViewTDL(Context context) {
		super(context);
	}
	public TaskListItemViewTDL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void on_init_view(AttributeSet attrs)
	{
		super.on_init_view(attrs);

		m_xmlRootLayout = (FrameLayout) find_view_by_id(R.id.task_listitem_xml_root);
		m_checkSliderLayout = (ViewGroup) find_view_by_id(R.id.task_listitem_layout);
		m_checkSliderOffset = getResources().getDimensionPixelOffset(R.dimen.listItem_checkSlider_offset);

		// The switch widths come from the title text's left and right margins, so each slider's
		// switch spans the margin on its own side.
		int check_slider_switch_width = getResources().getDimensionPixelOffset(R.dimen.listItem_mainText_leftMargin);
		int delete_slider_switch_width = getResources().getDimensionPixelOffset(R.dimen.listItem_mainText_rightMargin);

		m_checkSlider = new WipeSliderButton();
		m_checkSlider.init(
			this,
			R.id.task_listitem_layout,
			R.id.task_listitem_statecheck_container,
			R.id.task_listitem_statecheck_sliderbackground,
			R.id.task_listitem_statecheck_sliderswitch,
			R.id.task_statecheck_togglebutton,
			getResources().getDimensionPixelOffset(R.dimen.listItem_checkSlider_offset),
			-1,
			check_slider_switch_width
		);

		m_deleteSlider = new WipeSliderButton();
		m_deleteSlider.init(
			this,
			R.id.task_listitem_deletebutton_container,
			R.id.task_listitem_deletebutton_container,
			R.id.task_listitem_delete_sliderbackground,
			R.id.task_listitem_delete_sliderswitch,
			R.id.task_listitem_deletebutton,
			getResources().getDimensionPixelOffset(R.dimen.listItem_deleteSlider_offset),
			1,
			delete_slider_switch_width
		);
	}

	/**
	 * Measures in three passes so the slider layout and the root frame end up with one shared
	 * height. For example, a list width of 720 px and an offset of 96 px measure the slider layout
	 * at 816 px wide.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (isInEditMode())
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// the slider layout is measured wider than the list by the check slider offset,
		// then every child is fixed to the slider layout's height.
		int listWidth = MeasureSpec.getSize(widthMeasureSpec);
		int listItemWidth = listWidth + m_checkSliderOffset;

		// The first pass uses an unspecified height so the slider layout reports the height its
		// content needs.
		m_checkSliderLayout.measure(
			FkDisplayUtil.measure_spec_exactly(listItemWidth),
			FkDisplayUtil.measure_spec_unspec()
		);

		int listItemHeight = m_checkSliderLayout.getMeasuredHeight();

		// The root frame is pinned to the list width, so the extra offset width of the slider
		// layout lies outside the visible row.
		m_xmlRootLayout.measure(
			FkDisplayUtil.measure_spec_exactly(listWidth),
			FkDisplayUtil.measure_spec_exactly(listItemHeight)
		);

		// The second pass fixes the slider layout to the same exact height, so that its children
		// are measured against a known height.
		m_checkSliderLayout.measure(
			FkDisplayUtil.measure_spec_exactly(listItemWidth),
			FkDisplayUtil.measure_spec_exactly(listItemHeight)
		);

		setMeasuredDimension(
			listWidth, listItemHeight
		);
	}

	/**
	 * Slides the row vertically from the from offset to the to offset. The returned animation lets
	 * a caller keep track of it or cancel it.
	 */
	public Animation start_anim_reorder(float from, float to, Animation.AnimationListener listener)
	{
		TranslateAnimation a = new TranslateAnimation(0, 0, from, to);
		a.setDuration(REORDER_ANIMATION_DURATION);
		// With fill-after off, the row returns to its laid-out position when the animation ends.
		// Fill-before makes it start at the from offset at once.
		a.setFillAfter(false);
		a.setFillBefore(true);
		a.setInterpolator(new DecelerateInterpolator(REORDER_ANIMATION_DECELATION));
		a.setAnimationListener(listener);

		startAnimation(a);

		return a;
	}


	public void start_anim_checkbox_wipe_in()
	{
		m_checkSlider.start_anim_wipe_in();
	}

	public void start_anim_wipe_checkbox_out(Animation.AnimationListener listener)
	{
		m_checkSlider.start_anim_wipe_out(listener);
	}


	public void start_anim_wipe_delete_in()
	{
		m_deleteSlider.start_anim_wipe_in();
	}

	public void start_anim_wipe_delete_out(Animation.AnimationListener listener)
	{
		m_deleteSlider.start_anim_wipe_out(listener);
	}

	/**
	 * Hides both sliders without animation; bind_cursor_item and on_listitem_clicked both call
	 * this.
	 */
	public void to_initial_position()
	{
		m_checkSlider.hide_immediately();
		m_deleteSlider.hide_immediately();
	}

	
	@Override
	public void bind_cursor_item(Cursor c)
	{
		super.bind_cursor_item(c);

		m_xmlRootLayout.setBackgroundColor(
			AppOptionsTDL.
			get_instance(getContext()).
			get_task_background_color(TaskMainTableTDL.is_finished(c))
		);

		// Closes any slider left open by an earlier binding of this view, so it doesn't show on
		// the newly bound task.
		to_initial_position();
	}


	/**
	 * Uses checkedColor when the row is currently checked and color otherwise.
	 */
	public void set_background_color(int color, int checkedColor)
	{
		m_xmlRootLayout.setBackgroundColor(
			is_checked() ? checkedColor : color
		);
	}
	
	
	public void on_listitem_clicked(FkRootForm view_root)
	{
		FkViewUtil.start_pressed_background(
			get_item_clickable_view(),
			SkinResources.DRAWABLE_COLOR_BG_B,
			SkinResources.DRAWABLE_TRANSLUCENT
		);
		to_initial_position();

        // At most the first alarm row owned by this task is read; the cursor is closed before the
        // editor starts.
        long item_id = get_item_id();
        Cursor query_task_alarm = view_root.get_content_resolver().query(
            TaskAlarmTable.URI,
            null,
            FkSqlUtil.Pred.equal(TaskAlarmTable.OWNER, item_id),
            null,
            null
        );
        // No alarm row for the task means no time and no alarm, the table's column defaults.
        boolean has_alarm_row = query_task_alarm.moveToFirst();
        long time = has_alarm_row ? TaskAlarmTable.Reader.get_time(query_task_alarm) : TaskAlarmTable.INVALID_TIME;
        int alarm_setting= has_alarm_row ? TaskAlarmTable.Reader.get_alarm_setting(query_task_alarm) : TaskAlarmTable.ALARM_SETTING_NONE;
        int alarm_state = has_alarm_row ? TaskAlarmTable.Reader.get_alarm_state(query_task_alarm) : TaskAlarmTable.ALARM_STATE_READY;
        query_task_alarm.close();

		// Opens the editor with a fade-in and fades out on return. The current check state, body
		// text, colour tag and alarm values are passed along, so the editor starts from what this
		// row shows.
		TaskActivity.
			starter().
                from(view_root,0).
                anim_start(R.anim.activity_fade_in, R.anim.activity_stay_on).
                anim_end(R.anim.activity_stay_on, R.anim.activity_fade_out).
			start_edit_task(
				item_id,
				is_checked(),
				get_body(),
                get_color_tag_id(),
                time,
                alarm_setting,
                alarm_state
            );
	}


	/**
	 * Flips only the checked flag here, without restyling the row. The new value is saved only
	 * after the slider animation ends, and is_checked is read again at that moment. The sound
	 * plays at once rather than after the animation.
	 */
	public void on_state_check_clicked()
	{
		toggle_checked();

		m_checkSlider.on_button_clicked(0, 0, new FkAnimationEndListener()
		{
			@Override
			public void onAnimationEnd(Animation a)
			{
				set_task_state(get_item_id(), is_checked());
			}
		});

		SoundManager.get_instance().play_tag_associated_se(get_color_tag_id());
	}

	/**
	 * Deletion is deferred to the end of the slider animation, so the row animates before the task
	 * is removed.
	 */
	public void on_delete_button_clicked()
	{
		m_deleteSlider.on_button_clicked(0, 0, new FkAnimationEndListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				delete_task(get_item_id());
			}
			
		});

        SoundManager.get_instance().play_tag_associated_se(get_color_tag_id());
	}

    /**
     * Writes the finished flag and notifies the widget. A finished task loses its alarm. An
     * unfinished task is re-armed only if it has an alarm row and TaskAlarmTable.Reader reports
     * that an alarm is needed.
     */
    private void set_task_state(long id, boolean finished)
    {
        TaskMainTableTDL.Editor.set_finished(getContext().getContentResolver(), id, finished);
        NyantoAppWidgetProvider.notify_dataset_changed(getContext());
        if ( finished )
        {
            AlarmReceiverNyanto.clear_alarm(getContext().getApplicationContext(), id);
        }
        else
        {
            Cursor query_alarm_info = new FkCursorLoaderBuilder(getContext(), TaskAlarmTable.URI).
                projection(
                    TaskAlarmTable.TASK_TIME,
                    TaskAlarmTable.ALARM_SETTING,
                    TaskAlarmTable.ALARM_STATE
                ).
                where(FkSqlUtil.Pred.equal(TaskAlarmTable.OWNER, id)).
                query();

            // Without an alarm row for the task, no alarm is set.
            if (query_alarm_info.moveToFirst())
            {
                if (TaskAlarmTable.Reader.needs_alarm_set(query_alarm_info))
                {
                    AlarmReceiverNyanto.set_alarm(
                        getContext().getApplicationContext(),
                        id,
                        TaskAlarmTable.Reader.get_alarm_time(query_alarm_info),
                        get_body()
                    );
                }
            }
            query_alarm_info.close();
        }
    }

    /**
     * Deletes the task row, refreshes the widget and clears any pending alarm for that id, in that
     * order.
     */
    private void delete_task(long task_id)
	{
		TaskMainTableTDL.Editor.delete(
			getContext().getContentResolver(),
			task_id
		);
		NyantoAppWidgetProvider.notify_dataset_changed(getContext());
		AlarmReceiverNyanto.clear_alarm(getContext().getApplicationContext(), task_id);
	}
}
