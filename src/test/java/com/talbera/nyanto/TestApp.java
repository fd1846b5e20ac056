package com.talbera.nyanto;

import android.content.ContentResolver;
import android.os.Looper;

import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.provider.DataProviderTDL;
import com.talbera.nyanto.wallpaper.ThumbnailCache;
import com.talbera.nyanto.audio.SoundManager;
import com.talbera.nyanto.skin.SkinPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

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
}
