/*
 * Wraps a PopupWindow built by its Builder and ties the dimming of the activity window to the
 * popup's lifetime. The constructor inflates the layout once, and getItemView reaches into that
 * view. showAsDropDown dims and then shows, and the dismiss listener restores full brightness.
 */
package com.ralnolix.cn.ui.uicomponent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup built from a layout; while it shows, the activity's window is dimmed to the given alpha.
 * It takes no focus, so typing goes on in the activity's box while it shows.
 */
public class CustomPopupWindow {
	private PopupWindow popupWindow;
	private View contentView;
	private Activity activity;
	private float alpha;

	private CustomPopupWindow(Builder builder) {
		// The builder's context must be an Activity, since the window being dimmed is the
		// activity's.
		activity = (Activity) builder.context;
		alpha = builder.alpha;
		contentView = LayoutInflater.from(activity).inflate(builder.layoutId, null);
		popupWindow = new PopupWindow(contentView, builder.width, builder.height);
		// Resetting to 1 in the dismiss listener covers the popup closing by any path, not only
		// through a call to dismiss.
		popupWindow.setOnDismissListener(() -> setWindowAlpha(1f));
	}

	public View getItemView(int id) {
		return contentView.findViewById(id);
	}

	public void showAsDropDown(View anchor, int x, int y) {
		setWindowAlpha(alpha);
		popupWindow.showAsDropDown(anchor, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void setWindowAlpha(float a) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = a;
		activity.getWindow().setAttributes(lp);
	}

	public static class Builder {
		private Context context;
		private int layoutId, width, height;
		/**
		 * Layout, width and height default to 0. alpha defaults to 1, so without
		 * setBackgroundAlpha the window is not dimmed.
		 */
		private float alpha = 1f;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public Builder setwidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setheight(int height) {
			this.height = height;
			return this;
		}

		public Builder setBackgroundAlpha(float alpha) {
			this.alpha = alpha;
			return this;
		}

		public CustomPopupWindow build() {
			return new CustomPopupWindow(this);
		}
	}
}
