/*
 * Opens the cross-platform activity on a page stub and calls KeyboardPlugin's show and hide as the
 * page would. It checks the docked keyboard view, its letter keys, and the script that a key press
 * sends to the page. call returns the script that answered a callback id, and find walks the decor
 * view tree for the keyboard. After hide, the test waits and checks that no KeyboardThread is
 * still alive.
 */
package com.zendetro.mobile.keyboard;

import static host.Calls.answer;
import static host.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;
import cordova.main.KeyboardThread;

import host.Page;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginTest {

	@Test
	public void showDocksTheKeyboardAndAKeyReachesThePageThenHideHidesIt() throws Exception {
		// A static flag that the other tests also set; it is set again here so each activity
		// starts from the same value.
		BaiduApplication.isFirstCreate = true;
		CrossPlatformActivity activity = Robolectric.buildActivity(CrossPlatformActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Page page = Page.attach(activity, null);

		// Cordova's success answer: status 1 (OK), message "OK", keepCallback false.
		assertEquals("cordova.callbackFromNative('k1',true,1,[\"OK\"],false);",
				call(activity, page, "KeyboardPlugin", "show", "k1", "[\"letter\",\"name\"]"));
		// the page shows it again (the focus moved) before any hide
		call(activity, page, "KeyboardPlugin", "show", "k0", "[\"letter\",\"name\"]");
		// No call uses the id "none", so this waits the full 200 ms, giving the second show time
		// to act before the view is read.
		answer(page, "none", 200);
		KeyboardView keyboard = find(activity.getWindow().getDecorView());
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// The "letter" layout must hold all 26 keys from 'a' to 'z'.
		assertEquals(26, keyboard.getKeyboard().getKeys().stream().filter(k -> k.codes[0] >= 'a' && k.codes[0] <= 'z').count());

		// KeyboardView has no public getter for its listener, so reflection reaches the protected
		// one to press 'c' as a real key would.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey('c', new int[] {'c'});
		answer(page, "none", 200);
		// The key must be appended to the field named by the show call's second argument, "name".
		assertTrue(page.scripts(), page.scripts().contains("navigator.keyboard.append('name','c');"));

		call(activity, page, "KeyboardPlugin", "hide", "k2", "[]");
		answer(page, "none", 200);
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
		// no thread is left hiding the phone's own keyboard
		Thread.sleep(300);
		assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof KeyboardThread).count());
	}

	/**
	 * Depth-first search in child order; returns the first KeyboardView found, or null when the
	 * tree holds none.
	 */
	private static KeyboardView find(View view) {
		if (view instanceof KeyboardView) {
			return (KeyboardView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				KeyboardView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
