/*
 * Checks MyListView's pull to refresh with raw touch events on a list inside a plain activity. A
 * short pull does nothing, while a long pull calls the listener once and shows the header's
 * refreshing text. Further pulls are ignored until onRefreshComplete hides the header, after which
 * a pull refreshes again.
 */
package com.ralnolix.cn.ui.uicomponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

	@Test
	public void pullPastThresholdRefreshesOnceUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView loading = new TextView(activity);
		root.addView(loading);
		MyListView list = new MyListView(activity, null);
		root.addView(list);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		// as on the screens: rows come once the list shows, then the loading view goes away
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		shadowOf(Looper.getMainLooper()).idle();
		loading.setVisibility(View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		// A one-element array lets the lambda count calls.
		int[] calls = {0};
		list.setOnRefreshListener(() -> calls[0]++);
		// The header text is the first child of the list's first child.
		TextView header = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);

		// A 10-pixel pull stays below the threshold; 500 goes past it.
		pull(list, 10);
		assertEquals(0, calls[0]);
		assertEquals(View.GONE, header.getVisibility());

		pull(list, 500);
		assertEquals(1, calls[0]);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("正在刷新…", header.getText().toString());
		pull(list, 500);
		// While a refresh is under way, another long pull does not call the listener.
		assertEquals(1, calls[0]);

		list.onRefreshComplete();
		assertEquals(View.GONE, header.getVisibility());
		pull(list, 500);
		assertEquals(2, calls[0]);
	}

	private static void pull(View v, float dy) {
		// Press at y 20, move down by dy, then release at the same spot.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 20 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 20 + dy, 0));
	}
}
