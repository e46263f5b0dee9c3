/*
 * Checks under Robolectric that dragging the thumbs of a RangeSeekBar reports start, change and
 * stop callbacks in order, and that the left thumb dragged past the right one halts at its value.
 */
package com.ralnolix.cn.ui.uicomponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

	@Test
	public void dragReportsFromUserBoundsBetweenStartAndStop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RangeSeekBar bar = new RangeSeekBar(activity, null);
		activity.setContentView(bar);
		// Runs pending main-looper work so the bar is laid out and getWidth returns its real
		// width.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder log = new StringBuilder();
		bar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
				log.append(Math.round(min) + "-" + Math.round(max) + " " + fromUser + ";");
			}

			public void onStartTrackingTouch(RangeSeekBar v, boolean isLeft) {
				log.append("start " + isLeft + ";");
			}

			public void onStopTrackingTouch(RangeSeekBar v, boolean isLeft) {
				log.append("stop " + isLeft + ";");
			}
		});
		bar.setValue(0, 1000);
		int w = bar.getWidth();
		// the right thumb to the middle, then the left one past it: it stops at the right one
		drag(bar, w - 1, w / 2f);
		drag(bar, 0, w);
		// Traced: setValue logs first, with fromUser false; the press near the right edge takes
		// the right thumb, and moving it to half the width sets it to 500; the press at x 0 takes
		// the left thumb, which stops at 500.
		assertEquals("0-1000 false;start false;0-500 true;stop false;start true;500-500 true;stop true;",
				log.toString());
	}

	private static void drag(RangeSeekBar bar, float from, float to) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
	}
}
