/*
 * Holds the selected range as min and max in value units and turns them into pixels only when
 * drawing or touching. toX maps a value to x, and onTouchEvent uses the inverse. setValue changes
 * the range from code, while touch picks a thumb on down, moves it on each move and reports
 * through the listener. Both paths redraw with invalidate.
 */
package com.ralnolix.cn.ui.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A price bar over 0–1000 with two thumbs, each with its description drawn above it.
 */
public class RangeSeekBar extends View {
	private static final float MAX = 1000;
	private float min = 0, max = MAX;
	private String leftDescription = "", rightDescription = "";
	private boolean isLeft;
	private OnRangeChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float r;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		r = 10 * density;
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// The thumb radius r sets the scale: stroke r/3, a track inset of r at each end, and a
		// default height of 5r.
		paint.setStrokeWidth(r / 3);
	}

	public void setOnRangeChangedListener(OnRangeChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Callers must keep both values within 0–1000 with min ≤ max, since they are stored as given.
	 * The listener is told with isFromUser false.
	 */
	public void setValue(float min, float max) {
		this.min = min;
		this.max = max;
		invalidate();
		if (listener != null)
			listener.onRangeChanged(this, min, max, false);
	}

	public void setLeftProgressDescription(String description) {
		leftDescription = description;
		invalidate();
	}

	public void setRightProgressDescription(String description) {
		rightDescription = description;
		invalidate();
	}

	private float toX(float value) {
		// Example: width 520 and r 10 leave 500 px of track, so value 500 maps to 10 + 250 = 260.
		return r + value / MAX * (getWidth() - 2 * r);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (5 * r), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track sits 1.5r above the bottom, so a thumb of radius r keeps 0.5r clear. Labels
		// are drawn 2r above the track.
		float y = getHeight() - 1.5f * r;
		paint.setColor(0xFFE0E0E0);
		canvas.drawLine(r, y, getWidth() - r, y, paint);
		paint.setColor(0xFF1E88E5);
		canvas.drawLine(toX(min), y, toX(max), y, paint);
		canvas.drawCircle(toX(min), y, r, paint);
		canvas.drawCircle(toX(max), y, r, paint);
		paint.setColor(0xFF757575);
		drawLabel(canvas, leftDescription, toX(min), y - 2 * r);
		drawLabel(canvas, rightDescription, toX(max), y - 2 * r);
	}

	/** Draws the text centred on x, moved in where it would cross the view's edge. */
	private void drawLabel(Canvas canvas, String text, float x, float y) {
		float half = paint.measureText(text) / 2;
		// Example: a label 60 px wide (half 30) at x 10 on a 520 px view is drawn at 30.
		canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, x)), y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Inverse of toX, clamped to the range: on a 520 px view with r 10, x 260 gives 500 and x
		// 600 gives 1000.
		float value = Math.max(0, Math.min(MAX, (event.getX() - r) / (getWidth() - 2 * r) * MAX));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb moves; with both at 1000 only the left one can.
			isLeft = value < (min + max) / 2 || min == MAX;
			listener.onStartTrackingTouch(this, isLeft);
			break;
		case MotionEvent.ACTION_MOVE:
			// A dragged thumb stops at the other one, so min never passes max.
			if (isLeft)
				min = Math.min(value, max);
			else
				max = Math.max(value, min);
			invalidate();
			// The listener is called on each down, move and up, so one must be set before the bar
			// is touched.
			listener.onRangeChanged(this, min, max, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onStopTrackingTouch(this, isLeft);
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public interface OnRangeChangedListener {
		void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

		void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

		void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
	}
}
