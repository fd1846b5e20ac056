/*
 * Gathers small UI helpers. One chains a confirm dialog, an asynchronous task shown behind a wait
 * dialog, and a closing toast. The others build pressed-state button backgrounds (with a disabled
 * state too for OK) from skin attributes read out of a TypedArray, and set them on a view.
 */
package com.talbera.nyanto;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.talbera.fkandroid.dialog.AsyncTaskWithWaitDialog;
import com.talbera.fkandroid.dialog.FkDialogEventListener;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkandroid.fragment.FkRootFormMethod;
import com.talbera.fkandroid.view.FkDrawableUtil;
import com.talbera.fkandroid.view.FkViewUtil;
import com.talbera.nyanto.dialog.OkCancelDialogTDL;

public class UtilTDL {
	public static <T extends FkRootForm> void confirm_and_do_async_task 
	(T caller, String confirm_message, 
			final String task_wait_message, final String task_end_message, final AsyncTaskWithWaitDialog.FkAsyncTaskObsolete async_task) {

		// Nothing runs unless the user presses OK, so cancelling the dialog skips the wait dialog,
		// the task and the toast. Each listener uses the FkRootForm handed to its own on_event,
		// not the outer caller.
		OkCancelDialogTDL.builder(caller).message(confirm_message).on_ok(new FkDialogEventListener<FkRootForm>() {
			@Override
			public void on_event(FkRootForm caller, Bundle data) {
				AsyncTaskWithWaitDialog.start(caller, task_wait_message, async_task, new FkDialogEventListener<FkRootForm>() {
					@Override
					public void on_event(FkRootForm caller, Bundle data) {
						FkRootFormMethod.show_toast(caller, task_end_message);
					}
				});
			}
		}).show_dialog();
	}

	public static void set_background_styled_selector_2states_drawable(TypedArray styled_attr, View view, int id_default, int id_pressed) {

		// id_default and id_pressed are indices into styled_attr, so the array must have been
		// obtained for the attribute set those indices belong to, as with the AppSkin indices the
		// two callers below pass.
		Drawable drawable = FkDrawableUtil.create_selector_2states_button(styled_attr.getDrawable(id_default), styled_attr.getDrawable(id_pressed));
		FkViewUtil.set_background_drawable(view, drawable);
	}

	public static void set_cancel_button_drawable(TypedArray styled_attr, View view) {

		set_background_styled_selector_2states_drawable(styled_attr, view, R.styleable.AppSkin_skinCancelButtonBg, R.styleable.AppSkin_skinCancelButtonBgPressed);
	}

	public static void set_ok_button_drawable(TypedArray styled_attr, View view) {

		// Unlike the cancel button, the OK background adds a third image for the disabled state.
		Drawable drawable = FkDrawableUtil.create_selector_3states_button(
				styled_attr.getDrawable(R.styleable.AppSkin_skinOkButtonBg),
				styled_attr.getDrawable(R.styleable.AppSkin_skinOkButtonBgPressed),
				styled_attr.getDrawable(R.styleable.AppSkin_skinOkButtonBgDisabled));

		FkViewUtil.set_background_drawable(view, drawable);


	}
}
