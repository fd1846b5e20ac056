package com.talbera.nyanto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.nyanto.mainactivity.MainActivityTDL;
import com.talbera.nyanto.table.TaskMainTableTDL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (not a test; README's start command runs it):
 * MainActivityTDL through create, start, resume and visible. -Dtasks="a,b" first adds those tasks.
 * Prints the rows of the task list and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ActivityController<MainActivityTDL> controller = Robolectric.buildActivity(MainActivityTDL.class).create();
		for (String body : System.getProperty("tasks", "").split(",")) {
			if (body.length() > 0) {
				TaskMainTableTDL.Editor.insert(controller.get().getContentResolver(), body, 0);
			}
		}
		MainActivityTDL activity = controller.start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();

		ListView list = find_list(decor);
		System.out.println("task list rows: " + (list == null ? "no list" : list.getChildCount()));
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)));
		}

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// the rows' slider animations take hold on the second draw
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
	}

	private static ListView find_list(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = find_list(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String t = texts(g.getChildAt(i));
				if (t.length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		}
		return sb.toString();
	}
}
