/*
 * Runs VoicePlugin's getVoiceString on a CrossPlatformActivity and checks its JSON answer in three
 * cases: no recogniser installed, a list of recognised phrases, and a cancelled recognition.
 * voice() runs the action, idles the main looper and answers the speech-recognition request with
 * the given result once it appears. It returns the first page script that carries the callback id,
 * or fails after ten seconds.
 */
package com.ralviria.ZTMobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {
	private CrossPlatformActivity activity;
	private Page page;
	private int calls;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	private String id() {
		// Gives the ids VoicePlugin1, VoicePlugin2 and so on, one per voice() call.
		String id = "VoicePlugin" + (++calls);
		return id;
	}

	/** Starts getVoiceString; the recogniser answers with resultCode and data (null: there is none). */
	private String voice(int resultCode, Intent data) throws Exception {
		String id = id();
		Page.webView(activity).getPluginManager().exec("VoicePlugin", "getVoiceString", id, "[]");
		long end = System.currentTimeMillis() + 10000;
		// When data is null no result is ever sent, so the plugin must answer by itself.
		boolean answered = data == null;
		while (System.currentTimeMillis() < end && !page.scripts().contains("'" + id + "'")) {
			ShadowLooper.idleMainLooper();
			// Peeking first means an empty queue yields null instead of removing anything.
			Intent started = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
					: shadowOf(activity).getNextStartedActivityForResult().intent;
			// The result is delivered only once; any later requests are drained and ignored.
			if (!answered && started != null) {
				assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
				shadowOf(activity).receiveResult(started, resultCode, data);
				answered = true;
			}
			Thread.sleep(20);
		}
		for (String line : page.scripts().split("\n")) {
			if (line.contains("'" + id + "'")) {
				return line;
			}
		}
		throw new AssertionError("no answer");
	}

	@Test
	public void getVoiceStringAnswersTheRecognisedTextOrCancelOrNoRecogniser() throws Exception {
		// With no recogniser the answer is code "-2" with an empty result; the backslashes come
		// from JSON inside a JavaScript string.
		assertTrue(voice(0, null).contains("{\\\"code\\\":\\\"-2\\\",\\\"result\\\":[]}"));

		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "com.example.voice";
		recogniser.activityInfo.name = "com.example.voice.Recognizer";
		// Registers a resolver for the recognise-speech intent so the plugin finds a recogniser
		// for the later calls.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("查话费", "查花费")));
		String answer = voice(Activity.RESULT_OK, heard);
		// A RESULT_OK answer returns code "0" and all the phrases, in order.
		assertTrue(answer, answer.contains("{\\\"code\\\":\\\"0\\\",\\\"result\\\":[\\\"查话费\\\",\\\"查花费\\\"]}"));
		answer = voice(Activity.RESULT_CANCELED, new Intent());
		// A cancelled recognition returns code "-1".
		assertTrue(answer, answer.contains("\\\"code\\\":\\\"-1\\\""));
	}
}
