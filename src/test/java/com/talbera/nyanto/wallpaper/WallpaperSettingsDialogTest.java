/*
 * Tests for the wallpaper settings dialog opened from the main screen's footer menu. They write
 * PNG files, some registered with MediaStore through the resolver, and pick them either through
 * the in-app grid chooser or through a GET_CONTENT answer handed back with receiveResult. They
 * then check the dialog's preview, what the main screen's wallpaper view draws as read through
 * ShadowCanvas, the task rows' background colours, and the values saved in the default
 * SharedPreferences. Copying from another app runs as an AsyncTask whose work is held in a list
 * through ShadowPausedAsyncTask.overrideExecutor, so the progress dialog can be checked or
 * cancelled before the work runs.
 */
package com.talbera.nyanto.wallpaper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbera.fkandroid.customview.RoundedCornerImageView;
import com.talbera.nyanto.R;
import com.talbera.nyanto.TestApp;
import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;
import com.talbera.nyanto.tasklist.TaskListFragmentTDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper settings dialog of the drawer menu, its two image choosers and its live preview. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsDialogTest {
	/**
	 * The main activity of the current test, set by start().
	 */
	private MainActivityTDL m_main;

	@Before
	public void setUp() throws Exception {
		TestApp.new_process();
	}

	@Test
	public void grid_pick_previews_on_the_dialog_main_screen_and_rows_and_ok_saves_it() throws Exception {
		// The modified times 1000 and 2000 make tall the newer image.
		File wide = media_store_png("wide.png", 200, 100, Color.RED, 1000);
		File tall = media_store_png("tall.png", 60, 90, Color.BLUE, 2000);
		start(true);
		WallpaperSettingsDialog<?> d = open_dialog();
		assertEquals("Wallpaper settings", ((TextView) d.getView().findViewById(R.id.dlg_title)).getText().toString());
		// the skin's dialogTheme gives the dialog a minimum width: its labels and buttons stay on one line
		assertTrue(d.getDialog().getWindow().getDecorView().getWidth() > 240);

		d.getView().findViewById(R.id.wallpaper_image).performClick();
		// The tap starts the chooser for a result; the test builds that activity itself from the
		// intent.
		ShadowActivity.IntentForResult started = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(WallpaperChooserActivity.class.getName(), started.intent.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(WallpaperChooserActivity.class, started.intent).setup().visible().get();
		GridView grid = chooser.findViewById(R.id.image_grid);
		// The grid fills asynchronously, so the test waits for both items.
		await(() -> grid.getChildCount() == 2);
		// newest first
		assertEquals(tall.getPath(), ((WallPaperGridItemView) grid.getChildAt(0)).get_file_path());
		assertEquals(wide.getPath(), ((WallPaperGridItemView) grid.getChildAt(1)).get_file_path());
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		assertTrue(chooser.isFinishing());
		// The chooser's result is handed back to the main activity by hand.
		shadowOf(m_main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		TestApp.idle();

		assertNotNull(preview(d).get_bitmap());
		// The wallpaper is drawn through a BitmapShader at full opacity.
		Paint p = drawn_wallpaper().getDrawnPaint();
		assertTrue(p.getShader() instanceof BitmapShader);
		assertEquals(255, p.getAlpha());
		// With a wallpaper set, the rows take 0x10ffffff when unfinished and 0x40000000 when
		// finished.
		assertEquals(0x10ffffff, row_color(0));
		assertEquals(0x40000000, row_color(1));

		assertEquals(tall.getPath(), ok(d).get_file_path());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_main);
		assertEquals(0x10ffffff, sp.getInt("taskBackgroundColor", 0));
		assertEquals(0x40000000, sp.getInt("taskBackgroundColorFinished", 0));
	}

	@Test
	public void tile_modes_opacity_and_erase_preview_live_on_the_wallpaper_and_the_row_colours() throws Exception {
		// Saved before start, so the dialog opens with a repeated image at opacity 255.
		save_settings(png("wide.png", 200, 100, Color.RED).getPath(), WallpaperSettings.TILEMODE_REPEAT, 255);
		start(true);
		WallpaperSettingsDialog<?> d = open_dialog();
		int w = m_main.findViewById(R.id.wallpaper_view).getWidth();
		int h = m_main.findViewById(R.id.wallpaper_view).getHeight();
		assertEquals(255, drawn_wallpaper().getDrawnPaint().getAlpha());

		// centre: the image as it is; stretch keeping the aspect: it covers the view; stretch: the view's size;
		// repeat: the image as it is, tiled over the whole view
		int[] rows = { R.id.tilemode_center, R.id.tilemode_stretch_maintain_aspect, R.id.tilemode_stretch, R.id.tilemode_repeat };
		// These are the expected draw sizes for the first three modes. For the 2:1 image in a 480
		// by 700 view, stretching while keeping the aspect gives max(480, 1400) by max(240, 700),
		// which is 1400 by 700. Repeat has no entry.
		int[][] sizes = { { 200, 100 }, { Math.max(w, h * 2), Math.max(w / 2, h) }, { w, h } };
		for (int i = 0; i < rows.length; i++) {
			tap_row(d, rows[i]);
			ShadowCanvas drawn = drawn_wallpaper();
			// The first three modes draw a rect; repeat draws no rect but paints with a
			// BitmapShader.
			if (i < sizes.length) {
				assertEquals(sizes[i][0], (int) drawn.getLastDrawnRect().rect.width());
				assertEquals(sizes[i][1], (int) drawn.getLastDrawnRect().rect.height());
			} else {
				assertEquals(0, drawn.getRectPaintHistoryCount());
				assertTrue(drawn.getDrawnPaint().getShader() instanceof BitmapShader);
			}
			// Only the tapped row's checkmark is VISIBLE; the others are INVISIBLE, not GONE.
			for (int row : rows) {
				assertEquals(row == rows[i] ? View.VISIBLE : View.INVISIBLE,
						d.getView().findViewById(row).findViewById(R.id.main_menu_checkmark).getVisibility());
			}
		}
		// Back to centre, so the opacity can be read from the drawn rect.
		tap_row(d, R.id.tilemode_center);

		((SeekBar) d.getView().findViewById(R.id.wallpaper_opacity)).setProgress(128);
		TestApp.idle();
		assertEquals(128, drawn_wallpaper().getLastDrawnRect().paint.getAlpha());
		// The row colours scale with opacity: 0x10 × 128 / 255 gives 0x08 and 0x40 × 128 / 255
		// gives 0x20.
		assertEquals(0x08ffffff, row_color(0));
		assertEquals(0x20000000, row_color(1));

		// Erasing clears the preview, stops the wallpaper drawing and sets both row colours to 0.
		d.getView().findViewById(R.id.erase_wallpaper).performClick();
		TestApp.idle();
		assertNull(preview(d).get_bitmap());
		assertEquals(0, drawn_wallpaper().getRectPaintHistoryCount());
		assertEquals(0, row_color(0));
		assertEquals(0, row_color(1));
	}

	@Test
	public void cancel_and_back_restore_the_saved_settings() throws Exception {
		String saved = png("wide.png", 200, 100, Color.RED).getPath();
		save_settings(saved, WallpaperSettings.TILEMODE_CENTER, 100);
		start(true);
		// The same steps are run twice, leaving once by Cancel and once by the back key.
		for (boolean by_back : new boolean[] { false, true }) {
			WallpaperSettingsDialog<?> d = open_dialog();
			tap_row(d, R.id.tilemode_stretch);
			((SeekBar) d.getView().findViewById(R.id.wallpaper_opacity)).setProgress(30);
			TestApp.idle();
			assertEquals(30, drawn_wallpaper().getLastDrawnRect().paint.getAlpha());
			if (by_back) {
				// The back key is sent as a down and up pair.
				d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				d.getView().findViewById(R.id.cancel_button).performClick();
			}
			TestApp.idle();
			assertNull(m_main.getSupportFragmentManager().findFragmentByTag("okcanceldlg"));
			ShadowCanvas.RectPaintHistoryEvent r = drawn_wallpaper().getLastDrawnRect();
			// The drawing returns to the saved opacity of 100 and the centred width of 200, and
			// the preferences still hold the saved values.
			assertEquals(100, r.paint.getAlpha());
			assertEquals(200, (int) r.rect.width());
			assertEquals(TaskListFragmentTDL.get_task_background_color(saved_settings()), row_color(0));
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_main);
			assertEquals(WallpaperSettings.TILEMODE_CENTER, sp.getInt("wallpaperTileMode", -1));
			assertEquals(100, sp.getInt("wallpaperOpacity", -1));
		}
	}

	@Test
	public void external_chooser_takes_a_file_or_media_store_image_in_place_and_copies_other_content() throws Exception {
		File picked = png("picked.png", 200, 100, Color.GREEN);
		File gallery = media_store_png("gallery.png", 60, 90, Color.BLUE, 1000);
		start(false);
		// Copies of images from other apps are expected in this directory.
		File files = m_main.getFilesDir();
		WallpaperSettingsDialog<?> d = open_dialog();
		// The checkable button inside the row turns the external chooser on and saves that choice.
		d.getView().findViewById(R.id.use_external_image_chooser).findViewById(R.id.main_menu_checkable_button).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(m_main).getBoolean("wallpaperUseExternalApp", false));

		d.getView().findViewById(R.id.wallpaper_image).performClick();
		Intent get = shadowOf(m_main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// A file: address is used in place, so the saved path is the picked file's own path.
		shadowOf(m_main).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		TestApp.idle();
		assertNotNull(preview(d).get_bitmap());
		assertTrue(drawn_wallpaper().getDrawnPaint().getShader() instanceof BitmapShader);
		assertEquals(picked.getPath(), ok(d).get_file_path());

		// MediaStore's address: its file, read behind the progress dialog
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Uri media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"); // its only row
		assertEquals(gallery.getPath(), ok(pick_content(d = open_dialog(), media, tasks)).get_file_path());

		// another app's address, with no file path: its stream copied into the app's files, under a name the wallpaper
		// in use does not have
		Uri other = Uri.parse("content://com.example.pictures/image/7");
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA));
		c.setResults(new Object[][] { { "holiday.png", null } });
		shadowOf(TestApp.resolver()).setCursor(other, c);
		byte[] bytes = java.nio.file.Files.readAllBytes(picked.toPath());
		shadowOf(TestApp.resolver()).registerInputStreamSupplier(other, () -> new ByteArrayInputStream(bytes));
		// a cancel leaves the settings as they were
		answer_content(d = open_dialog(), other);
		assertEquals("Loading images…", ((TextView) progress().getView().findViewById(R.id.dialog_message)).getText().toString());
		progress().getView().findViewById(R.id.cancel_button).performClick();
		// The work runs after the cancel, and the saved path stays the gallery image.
		run(tasks);
		assertNull(progress());
		assertEquals(gallery.getPath(), ok(d).get_file_path());

		// Two copies get wallpaper1.png and then wallpaper2.png. The copy is as long as its
		// source, and no temp file is left behind.
		assertEquals(new File(files, "wallpaper1.png").getPath(), ok(pick_content(d = open_dialog(), other, tasks)).get_file_path());
		assertEquals(new File(files, "wallpaper2.png").getPath(), ok(pick_content(d = open_dialog(), other, tasks)).get_file_path());
		assertEquals(picked.length(), new File(files, "wallpaper1.png").length());
		assertFalse(new File(files, "wallpapertemp.png").exists());
		assertTrue(drawn_wallpaper().getDrawnPaint().getShader() instanceof BitmapShader);
	}

	// --- helpers

	/** the main screen, with an unfinished and a finished task when asked */
	private void start(boolean with_tasks) throws InterruptedException {
		if (with_tasks) {
			// Inserted before start, so the list's first load shows both tasks.
			TaskMainTableTDL.Editor.insert(TestApp.resolver(), "open", 0);
			long done = TaskMainTableTDL.Editor.insert(TestApp.resolver(), "done", 1);
			TaskMainTableTDL.Editor.set_finished(TestApp.resolver(), done, true);
		}
		m_main = TestApp.start_main().get();
		if (with_tasks) {
			await(() -> ((ListView) m_main.findViewById(R.id.task_list_view)).getChildCount() == 2);
		}
	}

	private WallpaperSettingsDialog<?> open_dialog() {
		m_main.findViewById(R.id.footer_menu_button).performClick();
		settle();
		m_main.findViewById(R.id.menu_button_wallpaper_settings).performClick();
		settle();
		// The dialog's fragment, found by its tag.
		return (WallpaperSettingsDialog<?>) m_main.getSupportFragmentManager().findFragmentByTag("okcanceldlg");
	}

	private void settle() {
		// Fifty draws, each followed by 20 ms of looper time, so that layout, posted work and
		// animations run.
		View decor = m_main.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The result of TestApp.await is asserted, so a wait that fails ends the test.
		assertTrue(TestApp.await(done));
	}

	private static void tap_row(WallpaperSettingsDialog<?> d, int row) {
		// The tap goes to the checkable button inside the row, not to the row itself.
		d.getView().findViewById(row).findViewById(R.id.main_menu_checkable_button).performClick();
		TestApp.idle();
	}

	private static RoundedCornerImageView preview(WallpaperSettingsDialog<?> d) {
		return d.getView().findViewById(R.id.wallpaper_image);
	}

	/** what the main screen's wallpaper view draws */
	private ShadowCanvas drawn_wallpaper() {
		// A fresh canvas on each call, so the shadow's history holds only this draw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		m_main.findViewById(R.id.wallpaper_view).draw(canvas);
		return shadowOf(canvas);
	}

	private int row_color(int position) {
		ListView list = m_main.findViewById(R.id.task_list_view);
		// The background must be a ColorDrawable for the cast to hold.
		return ((ColorDrawable) list.getChildAt(position).findViewById(R.id.task_listitem_xml_root).getBackground()).getColor();
	}

	private static File png(File f, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Parent directories are created first, since the target directory may not exist yet.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static File png(String name, int w, int h, int color) throws Exception {
		return png(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name), w, h, color);
	}

	private void save_settings(String path, int tile_mode, int opacity) {
		WallpaperSettings s = new WallpaperSettings();
		s.set_file_path(path);
		s.set_tile_mode(tile_mode);
		s.set_opacity(opacity);
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Writes into the editor; commit stores the values at once.
		s.save_preference(e);
		e.commit();
	}

	private WallpaperSettings saved_settings() {
		WallpaperSettings s = new WallpaperSettings();
		s.load_preference(PreferenceManager.getDefaultSharedPreferences(m_main));
		return s;
	}

	/** an image row put into MediaStore, and the PNG written at the path MediaStore gives it */
	private static File media_store_png(String name, int w, int h, int color, long modified) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
		v.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, modified);
		// The row is inserted, then its DATA column is read back, so the PNG is written at the
		// path MediaStore gave it.
		Uri uri = TestApp.resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (Cursor c = TestApp.resolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null)) {
			c.moveToFirst();
			return png(new File(c.getString(0)), w, h, color);
		}
	}

	/** taps the preview and answers with the address; the progress dialog shows */
	private void answer_content(WallpaperSettingsDialog<?> d, Uri uri) {
		d.getView().findViewById(R.id.wallpaper_image).performClick();
		shadowOf(m_main).receiveResult(shadowOf(m_main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(uri));
		TestApp.idle();
		// With the executor holding the copy work, the progress dialog must show straight after
		// the answer.
		assertNotNull(progress());
	}

	/** answers with the address, lets the copy task run and waits for the progress dialog to go */
	private WallpaperSettingsDialog<?> pick_content(WallpaperSettingsDialog<?> d, Uri uri, List<Runnable> tasks)
			throws Exception {
		answer_content(d, uri);
		run(tasks);
		// The progress dialog goes away once the copied image is loaded.
		await(() -> progress() == null);
		assertNotNull(preview(d).get_bitmap());
		return d;
	}

	private static void run(List<Runnable> tasks) {
		for (Runnable r : tasks) r.run();
		// Cleared, so the next call does not run the same work again.
		tasks.clear();
		TestApp.idle();
	}

	/** taps OK and gives back what was saved */
	private WallpaperSettings ok(WallpaperSettingsDialog<?> d) {
		d.getView().findViewById(R.id.ok_button).performClick();
		TestApp.idle();
		return saved_settings();
	}

	private DialogProgressCancelable progress() {
		// Null when no progress dialog is shown.
		return (DialogProgressCancelable) m_main.getSupportFragmentManager().findFragmentByTag("cancelable_progress");
	}
}
