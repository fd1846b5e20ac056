/*
 * A form fragment for a task's body text, color tag, date and time, and alarm setting, with the
 * confirm action left to subclasses through on_ok. onActivityCreated builds every view with
 * init_view, then restores the values from the saved state or else the fragment arguments, then
 * pushes the time and alarm values into their labels. The time and alarm live in fields, but the
 * color tag lives only in which button is checked; onSaveInstanceState stores all three under the
 * same keys that the restore reads. on_update_time_and_alarm compares old and new time and alarm
 * values to schedule or clear the alarm and to write TaskAlarmTable.
 */
package com.talbera.nyanto.taskedit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.fkandroid.dialog.FkDialogEventListener;
import com.talbera.fkandroid.dialog.FkListDialog;
import com.talbera.fkandroid.fragment.FkFragment;
import com.talbera.fkandroid.fragment.FkRootFormMethod;
import com.talbera.fkandroid.fragment.VoiceInputActivity;
import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.fkandroid.view.TextChangedWatcher;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.AppResources;
import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;
import com.talbera.nyanto.alert.AlarmReceiverNyanto;
import com.talbera.nyanto.datepicker.CalendarDatePickerDialog;
import com.talbera.nyanto.datepicker.DatePickerDialog;
import com.talbera.nyanto.dialog.OptionListDialog;
import com.talbera.nyanto.skin.SkinResources;
import com.talbera.nyanto.table.TaskAlarmTable;

import java.util.Calendar;

public abstract class TaskPropertyFragmentTDL extends FkFragment {

    /**
     * These keys serve both the saved-state bundle and the fragment arguments, so a caller can
     * preset the color tag, time or alarm by putting the same keys in the arguments.
     */
    private static String KEY_SAVESTATE_COLORTAG = "savestatecolortag";
    private static String KEY_SAVESTATE_TASKTIME = "savestatetasktime";
    private static String KEY_SAVESTATE_ALARMSETTING = "savestatealarm";
    
    private ImageView m_colorTagImageView;
    private ColorTagButton[] m_colorTagButtons;
    protected View m_okButton;
    /**
     * set_task_time treats any negative value as unset and shows dashes; the date dialog opens on
     * the current time in that case.
     */
    private long m_taskTime = TaskAlarmTable.INVALID_TIME;
    private TextView m_taskDateView;
    private TextView m_taskTimeView;
    private TextView m_alarmSettingView;
    /**
     * Used directly as an index into the alarm_setting_labels array and as the dialog's current
     * item, so it must stay within that array's range.
     */
    private int m_alarmSetting = TaskAlarmTable.ALARM_SETTING_NONE;
    protected EditText m_taskBodyText;

    /**
     * Request code that onActivityResult matches to pick out the voice input result.
     */
    protected static final int ACTIVITY_REQUEST_VOICE_INPUT = 100;

    @Override
    protected int get_fragment_layout_id(){
        return R.layout.fragment_task_property;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);
        // The views must exist before the restore below, because set_color_tag_id, set_task_time
        // and set_alarm_setting write into them.
        init_view();

        // Saved state wins over the arguments; the arguments are read only when there is no saved
        // state. Each key is optional, and a missing key leaves that value at its default.
        Bundle args = savedInstanceState;
        if(null == args){
            args = this.getArguments(); 
        }

        if(null != args){
            FkLog.verbose("restore-fragment");
            if(args.containsKey(KEY_SAVESTATE_COLORTAG)){
                set_color_tag_id(args.getInt(KEY_SAVESTATE_COLORTAG));
            }
            if(args.containsKey(KEY_SAVESTATE_TASKTIME)){
                m_taskTime = args.getLong(KEY_SAVESTATE_TASKTIME);
            }
            if(args.containsKey(KEY_SAVESTATE_ALARMSETTING)){
                m_alarmSetting = args.getInt(KEY_SAVESTATE_ALARMSETTING);
            }
        }

        // Runs even with no bundle, so the labels always show the current value or the unset
        // dashes.
        set_task_time(m_taskTime);
        set_alarm_setting(m_alarmSetting);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The color tag comes from the checked button, since no field holds it.
        outState.putInt(KEY_SAVESTATE_COLORTAG, this.get_color_tag_id()); 
        outState.putLong(KEY_SAVESTATE_TASKTIME, this.get_task_time()); 
        outState.putInt(KEY_SAVESTATE_ALARMSETTING, this.get_alarm_setting()); 

        FkLog.verbose("On-save-instance-state");
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // Only a successful voice result is inserted at the cursor; every other result goes on to
        // the superclass untouched.
        if (requestCode == ACTIVITY_REQUEST_VOICE_INPUT && resultCode == Activity.RESULT_OK){
            FkViewUtil.edit_text_insert(m_taskBodyText, VoiceInputActivity.get_result_string(data));
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void finish_fragment(){
        // Hides the keyboard while the edit box still exists, before the fragment is finished.
        FkRootFormMethod.hide_keyboard(this,m_taskBodyText);

        super.finish_fragment();
    }

    /**
     * Called from the OK button, from Enter in portrait when line breaks are off, and from the IME
     * done action in portrait; its result is returned as the editor action's handled flag.
     */
    protected abstract boolean on_ok(); 

    /**
     * The edit box must come first, because the OK and cancel setup attaches its text watcher to
     * m_taskBodyText.
     */
    protected void init_view(){

        //-------------------------------------------------------------------
        // TaskEdit component
        this.init_view_task_edit_box();
        this.init_view_ok_cancel_button();
        this.init_view_color_tag_button();
        this.init_view_date_and_alarm();

    }

    private void init_view_task_edit_box(){

        m_taskBodyText = (EditText)find_view_by_id(R.id.task_body_text);
        m_taskBodyText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        m_taskBodyText.setMinLines(1);

        // With line breaks disallowed, Enter is consumed on both down and up so no newline is
        // inserted; only the up event acts, submitting in portrait and just hiding the keyboard in
        // landscape.
        if(!AppOptionsTDL.get_instance(this.getActivity()).is_allow_task_edit_line_break()){
            // avoid input multiple line
            m_taskBodyText.setOnKeyListener(new View.OnKeyListener(){
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER){
                        if(event.getAction() == KeyEvent.ACTION_UP){
                            if(FkDisplayUtil.is_portrait()){ 
                                on_ok();
                            }else {
                                // landscape: only hide the keyboard
                                FkViewUtil.hide_keyboard(m_taskBodyText);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // align the text padding with the list item text
        {
            int listItemLeftMargin = getResources().getDimensionPixelOffset(R.dimen.listItem_mainText_leftMargin);
            int listItemRightMargin = getResources().getDimensionPixelOffset(R.dimen.listItem_mainText_rightMargin);
            int editHorizontalMargin = getResources().getDimensionPixelOffset(R.dimen.editTask_baseLayout_horizontalMargin);
            // Subtracting the edit layout's own margin lines the text up with list item text; for
            // example, a 16px list margin and a 4px edit margin give 12px padding.
            listItemLeftMargin  -= editHorizontalMargin;
            listItemRightMargin -= editHorizontalMargin;

            int listItemVerticalMargin = getResources().getDimensionPixelOffset(R.dimen.listItem_mainText_verticalMargin);
            m_taskBodyText.setPadding(
                    listItemLeftMargin,
                    listItemVerticalMargin,
                    listItemRightMargin,
                    listItemVerticalMargin);

            m_taskBodyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                    // Stays false in landscape or for other actions, so the IME's default handling
                    // of the action still runs.
                    boolean b = false;
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        // the done action is only accepted in portrait
                        if(FkDisplayUtil.is_portrait()){
                            b = on_ok();
                        }
                    }
                    return b;
                }
            });
        }

        FkViewUtil.set_background_drawable(m_taskBodyText, SkinResources.create_rounded_corner_frame(SkinResources.COLOR_BG_A));

        // The voice button shows only where a recognizer exists; its result lands in onActivityResult.
        if(VoiceInputActivity.is_available(this.getActivity())){
            this.set_view_on_click_listener(R.id.voice_input_button, new View.OnClickListener(){
                public void onClick(View v) {
                    VoiceInputActivity.start(TaskPropertyFragmentTDL.this, ACTIVITY_REQUEST_VOICE_INPUT, null);
                }
            }).setVisibility(View.VISIBLE);
        }
    }

    private void init_view_ok_cancel_button(){

        // One styled-attribute array serves both button drawables and is recycled only after both
        // are applied.
        TypedArray a = this.get_activity().obtainStyledAttributes(R.styleable.AppSkin);
        Button cBtn = (Button) this.set_view_on_click_listener(R.id.cancel_button, new View.OnClickListener(){
            public void onClick(View v) {
                finish_fragment();
            }
        });
        UtilTDL.set_cancel_button_drawable(a, cBtn);

        m_okButton = find_view_by_id(R.id.ok_button);
        // The OK button starts disabled; the watcher below enables it only while the body holds at
        // least one character.
        m_okButton.setEnabled(false);
        m_okButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                on_ok();
            }
        });
        m_taskBodyText.addTextChangedListener(new TextChangedWatcher(){
            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count){
                // Clearing the text back to length 0 disables OK again.
                boolean enabled = (s.length() > 0);
                m_okButton.setEnabled(enabled); // 入力があるときだけ、ボタンを有効に
            }
        });
        UtilTDL.set_ok_button_drawable(a, m_okButton);
        a.recycle();
    }

    private void init_view_color_tag_button(){

        m_colorTagImageView = (ImageView) find_view_by_id(R.id.color_tag_image);
        // Six slots, filled by init_colortag_button so that the array index equals the tag id.
        m_colorTagButtons = new ColorTagButton[6];

        View.OnClickListener onClick = new View.OnClickListener(){
            public void onClick(View v) {
                // Checks only the button whose id matches the clicked view, unchecks the rest, and
                // shows that tag in the preview image.
                for(int i = 0; i < m_colorTagButtons.length; ++i){
                    ColorTagButton b = m_colorTagButtons[i];
                    boolean checked = (b.getId() == v.getId());
                    b.set_check(checked);
                    if(checked){
                        m_colorTagImageView.setImageDrawable(
                                AppResources.get_instance().get_tag_drawable(i, false));

                        Bundle args = TaskPropertyFragmentTDL.this.getArguments(); 
                        if(null != args){
                            // The choice is also written into the arguments, so a later restore
                            // from the arguments, with no saved state, keeps it.
                            args.putInt(KEY_SAVESTATE_COLORTAG, i); 
                        }
                    }
                }
            }
        };
        init_colortag_button(R.id.task_color_tag_0, 0, onClick);
        init_colortag_button(R.id.task_color_tag_1, 1, onClick);
        init_colortag_button(R.id.task_color_tag_2, 2, onClick);
        init_colortag_button(R.id.task_color_tag_3, 3, onClick);
        init_colortag_button(R.id.task_color_tag_4, 4, onClick);
        init_colortag_button(R.id.task_color_tag_5, 5, onClick);

        // Tag 0 is the default until a restored value replaces it.
        set_color_tag_id(0);

        final View color_tag_button_container = this.find_view_by_id(R.id.task_color_tag_button_container); 
        final boolean disable_color_tagging = 
            AppOptionsTDL.get_instance(this.getActivity()).is_color_tag_disabled();
        // Hiding the container leaves the tag value in place; it is still saved and read back.
        color_tag_button_container.setVisibility(disable_color_tagging ?  View.GONE : View.VISIBLE);
    }

    /**
     * tagId doubles as the array slot, so it must be between 0 and 5.
     */
    private void init_colortag_button(int resId, int tagId, View.OnClickListener onClick){
        ColorTagButton b = (ColorTagButton) find_view_by_id(resId);
        b.set_tag_id(tagId);
        b.setOnClickListener(onClick);
        m_colorTagButtons[tagId] = b;
    }
    
    private void init_view_date_and_alarm()
    {
        View.OnClickListener onDateClick = new View.OnClickListener() {
            public void onClick(View v) {
                // Opens on the stored time when one is set, otherwise on now.
                Calendar cl = Calendar.getInstance();
                if(TaskPropertyFragmentTDL.this.m_taskTime >= 0){
                    cl.setTimeInMillis(TaskPropertyFragmentTDL.this.m_taskTime);
                }
                CalendarDatePickerDialog.builder(TaskPropertyFragmentTDL.this)
                .date_and_time(cl)
                .on_ok(new FkDialogEventListener<TaskPropertyFragmentTDL>(){
                    @Override
                    public void on_event(TaskPropertyFragmentTDL caller, Bundle data){
                        // Updates through the caller passed to the event instead of the enclosing
                        // instance, and set_task_time refreshes both labels.
                        caller.set_task_time(DatePickerDialog.get_time_in_millis(data));
                    }
                })
                .show_dialog();
            }
        };
        // The label and both frames share one handler, so tapping the date or the time opens the
        // same combined date-and-time dialog.
        this.set_view_on_click_listener(R.id.date_label, onDateClick);
        {
            View v = this.set_view_on_click_listener(R.id.date_frame, onDateClick);
            FkViewUtil.set_background_drawable(v, SkinResources.create_rounded_corner_frame(0));
        }
        {
            View v = this.set_view_on_click_listener(R.id.time_frame, onDateClick);
            FkViewUtil.set_background_drawable(v, SkinResources.create_rounded_corner_frame(0));
        }
        m_taskDateView = (TextView)find_view_by_id(R.id.task_date);
        m_taskTimeView = (TextView)find_view_by_id(R.id.task_time);

        View.OnClickListener onAlarmClick = new View.OnClickListener() {
            public void onClick(View v) {
                // The picked row index becomes the alarm setting, so label order must match the
                // setting values.
                OptionListDialog.builder(TaskPropertyFragmentTDL.this)
                .items(TaskPropertyFragmentTDL.this.getResources().getStringArray(R.array.alarm_setting_labels))
                .current_item(TaskPropertyFragmentTDL.this.m_alarmSetting)
                .title(TaskPropertyFragmentTDL.this.getResources().getString(R.string.task_alarm_label))
                .item_click_listener(new FkListDialog.OnListItemClickListener<TaskPropertyFragmentTDL>(){
                    @Override
                    public void on_item_click(TaskPropertyFragmentTDL caller, int itemIndex, String itemLabel){
                        caller.set_alarm_setting(itemIndex);
                    } 
                })
                .show_dialog();
            }
        };
        this.set_view_on_click_listener(R.id.alarm_label, onAlarmClick);
        {
            View v = this.set_view_on_click_listener(R.id.alarm_frame, onAlarmClick);
            FkViewUtil.set_background_drawable(v, SkinResources.create_rounded_corner_frame(0));
        }
        m_alarmSettingView = (TextView)find_view_by_id(R.id.alarm_setting);

    }

    /**
     * Checks button i and unchecks the rest; an i outside 0 to 5 leaves every button unchecked,
     * yet the image is still requested for i.
     */
    protected void set_color_tag_id(int i){
        for(int j = 0; j < m_colorTagButtons.length; ++j)
        {
            ColorTagButton b = m_colorTagButtons[j];
            b.set_check(i == j);
        }
        m_colorTagImageView.setImageDrawable(
                AppResources.get_instance().get_tag_drawable(i, false));
    }

    /**
     * Returns the first checked index; with none checked it falls back to 0.
     */
    protected int get_color_tag_id(){

        for(int i = 0; i < m_colorTagButtons.length; ++i){
            if(m_colorTagButtons[i].is_checked()){
                return i;
            }
        }
        return 0; //error
    }

    protected void set_task_time(long time){
        m_taskTime = time;
        if(time >= 0){
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(time);
            // Calendar.MONTH counts from zero, hence the +1: MONTH 0 prints as 01. Hour 9 and
            // minute 5 print as 09:05.
            m_taskDateView.setText(String.format("%d/%02d/%02d",
                        cl.get(Calendar.YEAR),
                        cl.get(Calendar.MONTH) + 1,
                        cl.get(Calendar.DAY_OF_MONTH)));
            m_taskTimeView.setText(String.format("%02d:%02d",
                        cl.get(Calendar.HOUR_OF_DAY),
                        cl.get(Calendar.MINUTE)));
        }else{
            m_taskDateView.setText("---- / -- / --");
            m_taskTimeView.setText("-- : --");            
        }
    }

    protected long get_task_time(){
        return m_taskTime;
    }

    protected void set_alarm_setting(int setting){
        m_alarmSetting = setting;
        final String[] labels = this.getResources().getStringArray(R.array.alarm_setting_labels);
        // A setting outside the label array throws ArrayIndexOutOfBoundsException.
        m_alarmSettingView.setText(labels[setting]);
    }

    protected int get_alarm_setting(){
        return m_alarmSetting;
    }

    protected void on_update_time_and_alarm(
            long taskId,
            long new_task_time, int new_alarm_setting,
            long old_task_time, int old_alarm_setting,
            int alarm_state,
            boolean finished,
            String new_body, String old_body
            ){
        // A negative alarm time means no alarm applies to this time and setting pair.
        final long new_alarm_time = TaskAlarmTable.Reader.get_alarm_time(new_task_time, new_alarm_setting);

        // The schedule and the table row are touched only when the time or the alarm setting
        // changed.
        if(((new_task_time != old_task_time) || (new_alarm_setting != old_alarm_setting))){

            if(new_alarm_time >= 0){
                // An alarm that has already fired is re-armed only if the new alarm time is later;
                // an old alarm at T and a new one at T plus one hour go back to READY, while an
                // earlier new time stays DONE.
                if(alarm_state == TaskAlarmTable.ALARM_STATE_DONE){
                    // タスクの日付が過ぎた場合、再度アラームが設定されて鳴るようにする
                    final long old_alarm_time = TaskAlarmTable.Reader.get_alarm_time(old_task_time, old_alarm_setting);
                    if(new_alarm_time > old_alarm_time){  
                        alarm_state = TaskAlarmTable.ALARM_STATE_READY;
                    }
                }
                // Finished tasks and non-READY alarms are not scheduled, though the row below
                // still records the new values.
                if(!finished && (alarm_state == TaskAlarmTable.ALARM_STATE_READY)){
                    AlarmReceiverNyanto.set_alarm(this.get_application_context(), taskId, new_alarm_time, new_body);
                }
            }else {
                // With no alarm time left, any pending alarm for the task is cleared.
                AlarmReceiverNyanto.clear_alarm(this.get_application_context(), taskId);
            }
            // Saves the new time, setting and possibly updated state whenever either value
            // changed.
            TaskAlarmTable.Editor.set(this.get_content_resolver(), taskId,
                    new_task_time, new_alarm_setting, alarm_state);
        }else {

            // With time and setting unchanged, a pending alarm is rescheduled only so that it
            // carries the new body text; new_body must not be null for the equals check.
            if(new_alarm_time >= 0){
                if((alarm_state != TaskAlarmTable.ALARM_STATE_DONE) && !finished){
                    if(!new_body.equals(old_body)){
                        // アラームカテゴリが設定されている場合に、変更があった際にはアラーム文字列も更新しておく
                        FkLog.verbose("update unalarmed task body");
                        AlarmReceiverNyanto.set_alarm(this.get_application_context(), taskId, new_alarm_time, new_body);
                    }
                }
            }
        }
    }
}
