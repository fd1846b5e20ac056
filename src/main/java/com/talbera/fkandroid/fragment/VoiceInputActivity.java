/*
 * Wraps the platform speech recognizer in an activity that returns one recognized string. A caller
 * checks is_available, calls start with its own request code, and reads the text from the result
 * Intent with get_result_string. On creation the activity forwards the prompt to the recognizer. A
 * single candidate is returned at once, while several open a list dialog to pick one, retry or
 * cancel. No result, or a recognition not ending in RESULT_OK, ends with RESULT_CANCELED.
 */
package com.talbera.fkandroid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;

import com.talbera.fkandroid.dialog.FkDialogEventListener;
import com.talbera.fkandroid.dialog.FkListDialogObsolete;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class VoiceInputActivity extends FkActivity {
	
	private static final String KEY_RESULT_STRING = "resultString";
	/**
	 * Internal request code for the recognizer, separate from the request code a caller passes to
	 * start, which only labels this activity's own result.
	 */
	private static final int ACTIVITY_REQUEST_VOICE_RECOGNIZER = 0;
	
	public static boolean is_available(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// True when at least one installed activity handles ACTION_RECOGNIZE_SPEECH.
		return activities.size() > 0;
	}
	
	public static void start(Activity caller, int requestCode, String prompt) {
		caller.startActivityForResult(make_intent(caller, prompt), requestCode);
	}

	public static void start(Fragment caller, int requestCode, String prompt) {
		caller.startActivityForResult(make_intent(caller.getActivity(), prompt), requestCode);
	}

	private static Intent make_intent(Activity caller, String prompt) {
		Intent intent = new Intent(caller, VoiceInputActivity.class);
		// The prompt travels under the recognizer's own extra key and is read back in
		// start_voice_recognizer.
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		return intent;
	}

	public static String get_result_string(Intent results) {
		return results.getStringExtra(KEY_RESULT_STRING);
	}

	// Activity ---------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start, so recreating the activity does not launch the recognizer a
		// second time.
		if (savedInstanceState == null) {
			start_voice_recognizer();
		}
	}
	
	private void start_voice_recognizer() {
		String prompt = getIntent().getStringExtra(RecognizerIntent.EXTRA_PROMPT);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		if (prompt != null) {
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		}
		startActivityForResult(intent, ACTIVITY_REQUEST_VOICE_RECOGNIZER);
	}
	
	// Helper -----------------------------------------------
	
	private void on_cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void on_decide(String resultString) {
		setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT_STRING, resultString));
		finish();
	}

	/**
	 * Null or empty cancels, two or more open the chooser, and exactly one is returned directly.
	 */
	private void on_recognizer_done(ArrayList<String> results) {
		if (results == null || results.size() == 0) {
			on_cancel();
		} else if (results.size() > 1){
			start_choose_dialog(results);
		} else {
			on_decide(results.get(0));
		}
	}

	private void start_choose_dialog(ArrayList<String> candidates) {
		FkListDialogObsolete
		.builder(this)
		.on_positive_button("やり直し", new FkDialogEventListener<VoiceInputActivity>() {
			@Override
			public void on_event(VoiceInputActivity caller, Bundle data) {
				caller.start_voice_recognizer();
			}
		}).on_negative_button("キャンセル", new FkDialogEventListener<VoiceInputActivity>() {
			@Override
			public void on_event(VoiceInputActivity caller, Bundle data) {
				caller.on_cancel();
			}
		}).title("候補").list_items(candidates, new FkListDialogObsolete.FkDialogOnListItemClickListener<VoiceInputActivity>() {
			@Override
			public void on_item_click(VoiceInputActivity caller, int item_index, String item) {
				caller.on_decide(item);
			}
		}).show_dialog();
	}

	// event callback -----------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if (requestCode == ACTIVITY_REQUEST_VOICE_RECOGNIZER) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> results = null;
				// A RESULT_OK without the results extra is handled like an empty list and cancels.
				if (data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
					results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				}
				on_recognizer_done(results);
			} else {
				on_cancel();
			}
		}
	}
}
