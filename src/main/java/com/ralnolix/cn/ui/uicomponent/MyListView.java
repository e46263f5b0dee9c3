package com.ralnolix.cn.ui.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh: pulling down at the top shows a header (下拉刷新, past the
 * threshold 松开刷新); releasing past it shows 正在刷新… and calls the listener once, until
 * onRefreshComplete hides the header again.
 */
public class MyListView extends ListView {
	private TextView header;
	private OnRefreshListener refreshListener;
	private float threshold;
	private float startY;
	private boolean pulling;
	private boolean refreshing;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 60 * getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, (int) threshold / 4, 0, (int) threshold / 4);
		header.setText("下拉刷新");
		header.setVisibility(GONE);
		// The header sits in a box, so a hidden header takes no height in the list. It is
		// selectable so that, out of touch mode, the list's first selection (and top) is the header.
		LinearLayout box = new LinearLayout(context);
		box.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(box, null, true);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
		header.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pulling = false; // falls through: a touch at the top starts the pull
			case MotionEvent.ACTION_MOVE:
				// The pull is measured from where the finger was when the list reached its top.
				if (!pulling && getFirstVisiblePosition() == 0) {
					pulling = true;
					startY = ev.getY();
				}
				if (pulling && ev.getY() > startY) {
					header.setVisibility(VISIBLE);
					header.setText(ev.getY() - startY > threshold ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& ev.getY() - startY > threshold && refreshListener != null) {
					refreshing = true;
					header.setText("正在刷新…");
					refreshListener.onRefresh();
				} else {
					header.setVisibility(GONE);
				}
				pulling = false;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
