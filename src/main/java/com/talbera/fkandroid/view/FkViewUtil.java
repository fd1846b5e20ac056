/*
 * Static helpers for Android views: reading and setting widgets in an Activity, keyboard, toast
 * and vibration shortcuts, text trimming and line limiting, background swapping, hit-testing
 * ListView rows by local or screen coordinates, and edge-effect and bitmap cleanup. The text
 * helpers build on each other: sublines_ellipsize trims with trim_tail_eol, measures with
 * count_lines and cuts with sublines. The screen-coordinate helpers share one static scratch
 * array, m_pointWork, which getLocationOnScreen fills just before each use.
 */
package com.talbera.fkandroid.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talbera.fkandroid.view.list.FkListItemView;
import com.talbera.fkcommon.FkLog;
import com.talbera.fkcommon.FkMisc;

import java.lang.reflect.Field;

public class FkViewUtil {
	public static void check_box_set_checked(Activity activity, int check_box_id, boolean checked)
	{
		CheckBox check_box = (CheckBox) activity.findViewById(check_box_id);
		check_box.setChecked(checked);
	}
	public static boolean check_box_is_checked(Activity activity, int check_box_id)
	{
		CheckBox check_box = (CheckBox) activity.findViewById(check_box_id);
		return check_box.isChecked();
	}
	public static void spinner_set_selection(Activity activity, int spinner_id, int index)
	{
		Spinner spinner = ((Spinner) activity.findViewById(spinner_id));
		spinner.setSelection(index);
	}
	public static int spinner_get_selection(Activity activity, int spinner_id)
	{
		Spinner spinner = ((Spinner) activity.findViewById(spinner_id));
		return spinner.getSelectedItemPosition();
	}
	/**
	 * The Activity itself must implement View.OnClickListener, or the cast throws
	 * ClassCastException; the button is returned so callers can keep configuring it.
	 */
	public static Button button_set_click_listener(Activity activity, int button_id)
	{
		View.OnClickListener listener = (View.OnClickListener) activity;
		Button button = (Button) activity.findViewById(button_id);
		button.setOnClickListener(listener);
		return button;
	}
	
	public static String get_text_as_string(Activity activity, int text_view_id) {
		TextView text_view = (TextView) activity.findViewById(text_view_id);
		return text_view.getText().toString();
	}
	
	public static void hide_keyboard(View view)
	{
		InputMethodManager im = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Focus goes to the tentative view first and then to the target, so the target holds focus
	 * when showSoftInput is asked to open the keyboard for it.
	 */
	public static void show_keyboard(Activity activity, View target_view, View tentative_focused_view) {
		tentative_focused_view.requestFocus();
		target_view.requestFocus();
		
		InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(target_view, 0);
	}
	
	public static void show_toast(Context context, CharSequence text)
	{
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();		
	}

	public static void vibrate(Context context, long msec)
	{
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(msec);
	}

	/**
	 * Scans backward from the last character, skipping newline, space, tab and the 0x3000 space,
	 * and stops at the first other character. Index 0 is never examined, so a non-empty string
	 * keeps at least its first character: " \n" returns " ". An empty string leaves i at -1 and
	 * gives "".
	 */
	public static String trim_tail_eol(String text)
	{
		if (text == null)
			return null;
		int i = 0;
		for (i = text.length() - 1; i > 0; --i)
		{
			boolean stop = false;
			char ch = text.charAt(i);
			switch (ch)
			{
			case '\n':
			case ' ':
			case (char)0x3000:
			case '\t':
				break;		// continue
			default:
			    stop = true;
			    break;		// finish
			}
			if (stop)
				break;
		}
		return text.substring(0, i + 1);
	}
	
	/**
	 * Returns the text up to, but not including, the max_lines-th newline. For "a\nb\nc" with 2,
	 * the newlines at 1 and 3 are found and "a\nb" is returned. If fewer newlines exist, or
	 * max_lines is 0 or less, the whole text is returned; null stays null.
	 */
	public static String sublines(String text, int max_lines)
	{
		String r = null;
		if (text != null)
		{
			int i = -1;
			while (max_lines > 0)
			{
				i = text.indexOf('\n', i + 1);
				--max_lines;
				if (i < 0)
					break;
			}
			if (i < 0)
				r = text;
			else
				r = text.substring(0, i);
		}
		return r;
	}
	
	/**
	 * Counts newlines plus one, so "" gives 1, "a\nb" gives 2 and null gives 0.
	 */
	public static int count_lines(String text)
	{
		int c = 0;
		
		if (text != null)
		{
			c = 1;
			int i = 0;
			i = text.indexOf('\n', i);
			while (i >= 0) { ++c; i = text.indexOf('\n', i + 1); }
		}
		
		return c;
	}
	
	/**
	 * Trailing blank lines are trimmed first, so they neither count toward the limit nor end up
	 * before the three-dot marker. Text within the limit is returned trimmed, without the marker.
	 */
	public static String sublines_ellipsize(String text, int max_lines)
	{
		String r = text;

		if (text != null)
		{
			text = trim_tail_eol(text);
			r = text;
			final int lines = count_lines(text);
			if (lines > max_lines)
				r = sublines(text, max_lines) + "・・・";
		}
		
		return r;
	}
	
	/**
	 * Any parse failure, including empty or non-numeric text, yields default_value.
	 */
	public static int edit_text_parse_int(EditText edit, int default_value)
	{
		int value = default_value;
		try
		{
			value = Integer.parseInt(edit.getText().toString());
		}
		catch (Exception ex)
		{
			
		}
		return value;
	}
	
	public static void edit_text_insert(EditText edit, CharSequence text)
	{
		// The selection start can be greater than the end when text was selected backward, so min
		// and max order the range; with no selection both are the cursor and the text is inserted
		// there.
		int sel_start = edit.getSelectionStart();
		int sel_end = edit.getSelectionEnd();
		edit.getEditableText().replace(Math.min(sel_start,sel_end), Math.max(sel_start, sel_end), text);
	}

	
	/**
	 * Wraps the typed listener so each click passes the fixed listener_param; a null listener
	 * removes any click handler. With update_view_clickable, clickability follows whether a
	 * listener is set.
	 */
	public static <T> void set_fk_click_listener(View view, boolean update_view_clickable, final T listener_param, final FkOnClickListener<T> listener)
	{
		if (listener != null) {
			final View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.on_click(listener_param);
				}				
			};
			view.setOnClickListener(l);
		}else
			view.setOnClickListener(null);
		if (update_view_clickable)
			view.setClickable(listener != null);
	}

	public static <T extends View> T set_background_drawable(final T v, int drawable_id)
	{
		return set_background_drawable(v, v.getResources().getDrawable(drawable_id));
	}
	/**
	 * setBackground exists only from Jelly Bean; older systems fall back to setBackgroundDrawable.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public static <T extends View> T set_background_drawable(final T v, Drawable d)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(d);
		else
			v.setBackgroundDrawable(d);
		return v;
	}

	/**
	 * Keeps the current background as the drawable to restore.
	 */
	public static <T extends View> T start_pressed_background(final T v, int pressed_id)
	{
		return start_pressed_background(v, pressed_id, v.getBackground());
	}
	public static <T extends View> T start_pressed_background(final T v, int pressed_id, Drawable released)
	{
		return start_pressed_background(v, v.getResources().getDrawable(pressed_id), released);
	}
	/**
	 * Shows the pressed drawable now and posts the restore after the system pressed-state
	 * duration, so a tap flashes the pressed look briefly.
	 */
	public static <T extends View> T start_pressed_background(final T v, Drawable pressed, final Drawable released)
	{
		set_background_drawable(v, pressed);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				set_background_drawable(v, released);
			}
		}, ViewConfiguration.getPressedStateDuration());
		return v;
	}

	/**
	 * Walks the visible children top to bottom. The first row's top starts the band and each later
	 * band begins where the previous one ended, so the bands chain across the list. The matching
	 * child index is turned into an adapter position by adding the first visible position; -1
	 * means no row contains the point.
	 */
	public static int get_list_view_item_position_at_point(ListView list, float pixel_x, float pixel_y)
	{
		boolean is_first_item = false;
		int item_top = 0;
		for (int i = 0; i < list.getChildCount(); ++i)
		{
			View child = list.getChildAt(i);
			int item_bottom;
			if (!is_first_item) {
				is_first_item = true;
				item_top = child.getTop();
				item_bottom = child.getBottom();
			}else{
				item_bottom = child.getBottom();
			}
			if (child != null)
			{
				if (FkMisc.in_range(pixel_x, child.getLeft(), child.getRight())
				&&	FkMisc.in_range(pixel_y, item_top, item_bottom))
					return list.getFirstVisiblePosition() + i;
			}
			item_top = item_bottom;
		}
		return -1;
	}
	public static View get_list_view_item_at_point(ListView list, float pixel_x, float pixel_y)
	{
		int pos = get_list_view_item_position_at_point(list, pixel_x, pixel_y);
		// Converts the adapter position back to a child index within the visible rows.
		return ((pos >= 0) ? list.getChildAt(pos - list.getFirstVisiblePosition()) : null);
	}
	
	/**
	 * Shared scratch buffer for getLocationOnScreen results; its contents are only meaningful
	 * right after the call that fills it.
	 */
	private static final int[] m_pointWork = new int[2];
	public static int get_list_view_item_position_at_point_in_screen(ListView list, float screen_x, float screen_y)
	{
		list.getLocationOnScreen(m_pointWork);
		// Subtracts the list's screen origin to get list-local coordinates.
		return get_list_view_item_position_at_point(list, screen_x - m_pointWork[0], screen_y - m_pointWork[1]);
	}
	public static View get_list_view_item_at_point_in_screen(ListView list, float screen_x, float screen_y)
	{
		list.getLocationOnScreen(m_pointWork);
		return get_list_view_item_at_point(list, screen_x - m_pointWork[0], screen_y - m_pointWork[1]);
	}
	
	/**
	 * The range check uses the adapter count, but getChildAt returns null for positions that are
	 * not currently visible.
	 */
	public static View get_list_view_item_at_position(ListView list, int pos)
	{
		if (pos < list.getCount() && pos >= 0) {
			return list.getChildAt(pos - list.getFirstVisiblePosition());
		}
		return null;
	}

	/**
	 * Only visible children are searched, and each must be an FkListItemView. The result is an
	 * unchecked cast to the caller's type.
	 */
	public static <T extends FkListItemView> T find_list_item_by_id(ListView list, long item_id)
	{
		for (int n = 0; n < list.getChildCount(); ++n)
		{
			FkListItemView item = (FkListItemView) list.getChildAt(n);
			if (item.get_item_id() == item_id)
			{
				return (T)item;
			}
		}
		return null;
	}

	
	/**
	 * The view's bounds are measured in screen coordinates, so x and y must be screen coordinates
	 * too.
	 */
	public static boolean is_point_in_view(View view, float x, float y) {
		view.getLocationOnScreen(m_pointWork);
		float l = m_pointWork[0];
		float t = m_pointWork[1];
		float r = l + view.getWidth();
		float b = t + view.getHeight();

		return FkMisc.in_range(x, l, r) && FkMisc.in_range(y, t, b);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void disable_overscroll_edge_effect(View view)
	{
		// Before Lollipop, the shared system glow and edge drawables are looked up by name and
		// given a color filter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int id = view.getResources().getIdentifier("overscroll_glow", "drawable", "android");
			Drawable glow = view.getResources().getDrawable(id);
			if (glow != null)
				glow.setColorFilter(0xffffff, PorterDuff.Mode.SRC);
			id = view.getResources().getIdentifier("overscroll_edge", "drawable", "android");
			Drawable edge = view.getResources().getDrawable(id);
			if (edge != null)
				edge.setColorFilter(0xffffff, PorterDuff.Mode.SRC);
		}else{
			Context context = view.getContext();
			EdgeEffect glow = new EdgeEffect(context);
			glow.setColor(0xffffff);
			
			EdgeEffect edge = new EdgeEffect(context);
			edge.setColor(0xffffff);
			
			// From Lollipop on, reflection replaces the private top and bottom EdgeEffect fields
			// of AbsListView or ScrollView with the recolored instances; other view types are left
			// unchanged, and reflection failures are only printed.
			try
			{
				Class<?> clz_view = null;
				if (view instanceof AbsListView) {
					clz_view = AbsListView.class;
					FkLog.verbose("ABS-LIST-VIEW");
				}else if (view instanceof ScrollView){
					clz_view = ScrollView.class;
					FkLog.verbose("SCROLL-VIEW");
				}
				if (clz_view != null)
				{
					Field f = clz_view.getDeclaredField("mEdgeGlowTop");
					f.setAccessible(true);
					f.set(view, glow);
					
					f = clz_view.getDeclaredField("mEdgeGlowBottom");
					f.setAccessible(true);
					f.set(view, edge);
				}
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
		}
	
	}
	
	public static void release_image_view_bitmap(ImageView iv)
	{
		if (iv != null)
		{
			Drawable d = iv.getDrawable();
			if (d instanceof BitmapDrawable)
			{
				BitmapDrawable bmp = (BitmapDrawable)d;
				// The view lets go of the bitmap before it is recycled, so the view is not left
				// holding the recycled bitmap.
				iv.setImageBitmap(null);
				if ((bmp != null) && (bmp.getBitmap() != null))
				{
					FkLog.verbose("recycle-image-view-bitmap");
					bmp.getBitmap().recycle();
				}
			}
		}
	}
}
