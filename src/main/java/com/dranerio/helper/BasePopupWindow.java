/*
 * Wraps a PopupWindow that closes when the user touches outside it, for subclasses to fill and
 * position. The constructor builds the window and its touch interceptor. setContentView must be
 * called before show, or show throws. show runs the onPrepare hook, then sets the background, a
 * full-width and content-height size, and touch and focus settings. It does not display the
 * window: a subclass places it on screen afterwards.
 */
package com.dranerio.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow {
	protected WindowManager windowManager;
	protected PopupWindow popupWindow;
	protected Drawable background = null;
	protected View contentView;
	protected Context context;

	public BasePopupWindow(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives only because show makes the window outside-touchable;
				// consuming it here closes the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Hook that show calls before applying its settings, so a subclass can adjust the window or
	 * fields such as background first.
	 */
	protected void onPrepare() {

	}

	public void setContentView(View root) {
		this.contentView = root;
		popupWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	protected void show() {
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}

		onPrepare();

		// The window always gets a background drawable; an empty BitmapDrawable is used when no
		// background was assigned.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Empty hook. It is not registered with the window here, so it runs only when a subclass wires
	 * it in, as QuickActionPopup does through setDismissListener.
	 */
	protected void onDismiss() {

	}
}
