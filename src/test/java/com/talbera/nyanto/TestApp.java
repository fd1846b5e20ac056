package com.talbera.nyanto;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.provider.DataProviderTDL;
import com.talbera.nyanto.wallpaper.ThumbnailCache;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.skin.SkinPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: each test starts as a new process of the app does.
 */
public final class TestApp {
	public static final String AUTHORITY = "com.talbera.nyanto.provider";

	/**
	 * Drops the app's process-wide singletons, which Robolectric keeps from test to test, and
	 * creates the data provider, as Android does before the first activity.
	 */
	public static void new_process() throws Exception {
		for (Class<?> c : new Class<?>[] { ActivityLifeCycleObserver.class, AppOptionsTDL.class, SoundManager.class,
				AppResources.class, SkinPreference.class, ThumbnailCache.class }) {
			Field f = c.getDeclaredField("m_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Robolectric.setupContentProvider(DataProviderTDL.class, AUTHORITY);
	}

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivityTDL through create, start, resume and visible (robolectric.properties: a 480 x 800 screen). */
	public static ActivityController<MainActivityTDL> start_main() {
		ActivityController<MainActivityTDL> c = Robolectric.buildActivity(MainActivityTDL.class).setup().visible();
		idle();
		return c;
	}

	/** Runs the main looper until done holds (loaders query on a worker thread), 5 s at most; tells whether it held. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * The activity is stopped in the background, its process dies and it comes back from its saved
	 * state, which Android keeps in a parcel: a new activity of the same class.
	 */
	public static <A extends Activity> ActivityController<A> restore_after_process_death(ActivityController<A> c,
			Class<A> cls) throws Exception {
		Bundle state = new Bundle();
		c.pause().saveInstanceState(state).stop();
		Parcel p = Parcel.obtain();
		state.writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle parceled = p.readBundle(cls.getClassLoader());
		p.recycle();
		c.destroy();
		new_process();
		ActivityController<A> back = Robolectric.buildActivity(cls, c.getIntent()).setup(parceled);
		idle();
		return back;
	}

	/** Waits for the task list's loader to show these rows, top down. */
	public static void await_titles(Activity main, String... expected) throws InterruptedException {
		await(() -> titles(main).equals(Arrays.asList(expected)));
		assertEquals(Arrays.asList(expected), titles(main));
	}

	private static List<String> titles(Activity main) {
		ListView list = main.findViewById(R.id.task_list_view);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			r.add(((TextView) list.getChildAt(i).findViewById(R.id.task_listitem_title)).getText().toString());
		}
		return r;
	}
}
