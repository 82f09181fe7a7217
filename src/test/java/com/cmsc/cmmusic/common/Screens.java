/*
 * Test helpers shared by the screen tests. host() builds a bare Activity that the library's public
 * calls start CMMusicActivity from, and open() takes the Intent that call started and builds the
 * screen under Robolectric. The library answers on its own threads, so await() alternates between
 * idling the main looper and sleeping until a condition holds. awaitText, click and the test
 * classes' confirm helpers all depend on this. texts and find walk only visible views, so hidden
 * layouts neither appear in assertions nor take clicks.
 */
package com.cmsc.cmmusic.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the library's screens as a person and a host app do: opens, reads, clicks, waits. */
final class Screens {

	/** The host's callback: keeps what the library reports. */
	static final class Callback<T> implements CMMusicCallback<T> {
		/**
		 * volatile because the callback may run on a thread other than the test thread that polls
		 * these fields in await.
		 */
		volatile boolean called;
		volatile T result;

		@Override
		public void operationResult(T result) {
			// result is written before called, so a test that sees called true also sees the
			// result.
			this.result = result;
			called = true;
		}
	}

	private Screens() {
	}

	/** The host app's Activity, from which it calls the library. */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens CMMusicActivity from the Intent that the host's call started. */
	static CMMusicActivity open(Activity host) {
		// Takes the next Intent started from the host and removes it from the queue, so each
		// library call is matched with exactly one open.
		return open(shadowOf(host).getNextStartedActivity());
	}

	static CMMusicActivity open(Intent intent) {
		return Robolectric.buildActivity(CMMusicActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds; the library works on its own threads meanwhile. */
	static void await(BooleanSupplier condition) {
		// A condition that never holds fails after fifteen seconds instead of hanging the test
		// run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the tasks that library threads posted to the main thread, such as UI updates
			// and callbacks, before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle after the condition holds, so tasks posted alongside it run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that the screen shows, one a line. */
	static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels do not add empty lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Waits until the screen shows the text, then returns all it shows. */
	static String awaitText(Activity activity, String text) {
		await(() -> texts(activity).contains(text));
		return texts(activity);
	}

	/** Fails unless the shown texts hold every part. */
	static void assertShows(String shown, String... parts) {
		for (String part : parts) {
			if (!shown.contains(part)) {
				throw new AssertionError("\"" + part + "\" not in:\n" + shown);
			}
		}
	}

	/** Clicks the shown view whose text is the given one. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in:\n" + texts(activity));
		}
		view.performClick();
		// Runs the work the click posted, so the caller sees its immediate effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, so a label that only contains the given text is not
		// clicked.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
