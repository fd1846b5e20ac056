/*
 * Tests SoundManager's effects by replacing SoundPool with a shadow that gives each loaded asset
 * an id and records the asset's package offset on load and on play. setUp reads se_list.txt and
 * stores the offset of each listed file, so a recorded offset maps back to its index in that list.
 * The tests then check that effects load when the main screen starts, that the pool is dropped and
 * reloaded with the screen's visibility, and which effects each tag can play. They also check that
 * nothing plays while sound is off or the ringer is not normal.
 */
package com.talbera.nyanto.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.EditText;

import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.taskedit.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SoundManager's sound effects, with Robolectric's SoundPool as the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.ShadowAssetSoundPool.class)
public class SoundManagerTest {

	/**
	 * Robolectric's SoundPool loads only paths and resources: an asset loaded through its
	 * AssetFileDescriptor would get sound id 0. This one gives it an id and notes which asset
	 * (by its offset in the package) is loaded and played.
	 */
	@Implements(SoundPool.class)
	public static class ShadowAssetSoundPool extends ShadowSoundPool {
		/**
		 * Static lists shared by every pool the app creates; setUp clears them, and the reload
		 * check depends on them growing across pools.
		 */
		static final List<Long> s_loaded = new ArrayList<>();
		static final List<Long> s_played = new ArrayList<>();
		/**
		 * Per pool: maps the ids this pool handed out to the asset offsets they stand for.
		 */
		private final Map<Integer, Long> m_assets = new HashMap<>();

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			s_loaded.add(afd.getStartOffset());
			m_assets.put(s_loaded.size(), afd.getStartOffset());
			// Ids count up across all pools, so after a reload the second pool's ids continue from
			// 14 to 26 instead of restarting at 1.
			return s_loaded.size();
		}

		@Override
		protected int _play(int sound_id, float left, float right, int priority, int loop, float rate) {
			// An id this pool did not load maps to null here.
			s_played.add(m_assets.get(sound_id));
			return super._play(sound_id, left, right, priority, loop, rate);
		}
	}

	private Context m_ctx;
	/** the offsets of the files se_list.txt names, in its order */
	private List<Long> m_effects = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
		ShadowAssetSoundPool.s_loaded.clear();
		ShadowAssetSoundPool.s_played.clear();
		m_ctx = RuntimeEnvironment.getApplication();
		// The asset list names one effect file per line; the trimmed line is joined to the
		// audio/se/ folder.
		try (BufferedReader list = new BufferedReader(new InputStreamReader(m_ctx.getAssets().open("audio/se/se_list.txt")))) {
			for (String line; (line = list.readLine()) != null; ) {
				try (AssetFileDescriptor afd = m_ctx.getAssets().openFd("audio/se/" + line.trim())) {
					// The start offset serves as the asset's identity, since the shadow sees only
					// the descriptor and not the file name.
					m_effects.add(afd.getStartOffset());
				}
			}
		}
	}

	@Test
	public void effects_load_at_start_play_for_a_new_task_and_follow_visibility() {
		ActivityController<MainActivityTDL> main = TestApp.start_main();
		// The list names 13 effects, and all of them load at start, in the order of se_list.txt.
		assertEquals(13, m_effects.size());
		assertEquals(m_effects, ShadowAssetSoundPool.s_loaded);

		// hidden: the pool is released and plays nothing; shown again: loaded again
		main.pause().stop();
		// Once the screen is stopped, a play request records nothing.
		SoundManager.get_instance().play_tag_associated_se(0);
		assertEquals(0, ShadowAssetSoundPool.s_played.size());
		main.start().resume();
		// Resuming loads all 13 effects again, so the static load record holds 13 + 13 = 26.
		assertEquals(26, ShadowAssetSoundPool.s_loaded.size());

		// a task with tag 5 saved on the app's screen plays effect 11 or 12
		main.get().findViewById(R.id.footer_add_task_button).performClick();
		TestApp.idle();
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		TestApp.idle();
		((EditText) task.findViewById(R.id.task_body_text)).setText("Call Anna");
		task.findViewById(R.id.task_color_tag_5).performClick();
		task.findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		assertEquals(1, ShadowAssetSoundPool.s_played.size());
		int played = m_effects.indexOf(ShadowAssetSoundPool.s_played.get(0));
		// Tag 5 has two possible effects, so either index passes.
		assertTrue("played " + played, played == 11 || played == 12);
	}

	@Test
	public void tags_pick_their_effects_unless_sound_is_off_or_ringer_not_normal() {
		TestApp.start_main();
		SoundManager sound = SoundManager.get_instance();
		// Tags 0 to 4 together must reach effects 0 to 10 and nothing else; tag 5 reaches only 11
		// and 12.
		assertEquals(new TreeSet<>(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)), played_by_tags(sound, 0, 1, 2, 3, 4));
		assertEquals(new TreeSet<>(List.of(11, 12)), played_by_tags(sound, 5));

		AppOptionsTDL.get_instance(m_ctx).set_sound_disabled(true, m_ctx);
		// With sound disabled, neither an early tag nor tag 5 plays anything; the option is turned
		// back on before the ringer checks so only the ringer is tested there.
		assertEquals(0, played_by_tags(sound, 0, 5).size());
		AppOptionsTDL.get_instance(m_ctx).set_sound_disabled(false, m_ctx);

		AudioManager audio = (AudioManager) m_ctx.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(0, played_by_tags(sound, 0, 5).size());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Silent and vibrate both mute the effects.
		assertEquals(0, played_by_tags(sound, 0, 5).size());
	}

	/** the effects (by their index in se_list.txt) that 200 plays for each of the tags gave */
	private TreeSet<Integer> played_by_tags(SoundManager sound, int... tags) {
		TreeSet<Integer> effects = new TreeSet<>();
		for (int tag : tags) {
			// Cleared per tag, but the indexes collect into one set, so the result is the union
			// over all the given tags.
			ShadowAssetSoundPool.s_played.clear();
			// 200 calls per tag give every effect the tag can pick many chances to appear, if the
			// pick varies from call to call.
			for (int i = 0; i < 200; i++) {
				sound.play_tag_associated_se(tag);
			}
			for (Long asset : ShadowAssetSoundPool.s_played) {
				effects.add(m_effects.indexOf(asset));
			}
		}
		return effects;
	}
}
