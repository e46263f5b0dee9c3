/*
 * Runs as a JUnit test under Robolectric but asserts nothing: it reads the package's launch intent
 * and builds that activity through setup. It then waits with ServerTestBase.waitFor until a
 * visible ListView holds data rows, and finally walks the decor view and prints the texts. hasRows
 * and collect both recurse depth-first through ViewGroups. Both skip any view that isn't VISIBLE,
 * which drops that view's whole subtree. The screen size comes from the @Config qualifiers.
 */
package com.ralnolix.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Not a test: the README's start command runs it. It starts the stand-in booking server, launches
 * the manifest's launcher activity under Robolectric and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnolix.cn");
		// asSubclass throws ClassCastException if the launcher component isn't an Activity, so a
		// wrong manifest fails here rather than in buildActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Waits for the first server reply to fill some list; waitFor fails the run if no list
		// gets rows within its limit.
		waitFor(() -> hasRows(activity.getWindow().getDecorView()));
		// One more idle runs looper tasks queued during the last wait round before the texts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		collect(activity.getWindow().getDecorView(), shown);
		System.out.println("== " + launcher.getSimpleName() + " ==\n" + shown);
	}

	/** Whether a shown list holds rows from the server yet. */
	private static boolean hasRows(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			// getCount includes header and footer views, so a list with one footer and no data
			// reports 1 and still returns false.
			return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasRows(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collect(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView is kept only if it has a hint, and that hint is printed in brackets.
		if (view instanceof TextView
				&& (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
			TextView text = (TextView) view;
			shown.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]")
					.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
