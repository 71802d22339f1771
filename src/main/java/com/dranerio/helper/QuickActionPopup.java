/*
 * Builds a quick-action menu popup: each ActionItem becomes an inflated row in a track layout, and
 * showAt places the window next to an anchor view. The constructor inflates a layout only for
 * HORIZONTAL orientation, so in any other orientation setLayout must be called before addAction or
 * showAt, which use the views it finds. addAction appends rows, with separators between them in
 * horizontal mode, and wires each click to the ActionListener and to dismissal. showAt measures
 * the content, opens above or below the anchor, keeps it on screen and chooses an animation. The
 * dismissedByAction flag keeps dismissals caused by item clicks from reaching the DismissListener.
 */
package com.dranerio.helper;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranerio.R;
import com.dranerio.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class QuickActionPopup extends BasePopupWindow implements
		PopupWindow.OnDismissListener {
	public interface ActionListener {
		public void onItemClick(QuickActionPopup source, int pos, int actionId);
	}

	public interface DismissListener {
		public void onDismissed();
	}

	private DismissListener dismissListener;
	private View containerView;
	private ViewGroup trackLayout;
	private ScrollView scrollView;
	private ActionListener actionListener;
	private List<ActionItem> actions = new ArrayList<ActionItem>();
	private LayoutInflater inflater;
	private int animationMode;
	private int orientation;
	/**
	 * Set when an item click closes the popup, so onDismiss can skip the DismissListener; cleared
	 * again by showAt.
	 */
	private boolean dismissedByAction;
	/**
	 * Zero until the first showAt measures the content; after that the cached width is reused,
	 * even if more items are added later.
	 */
	private int popupWidth = 0;
	/**
	 * Number of action items added; used as each item's position and to skip the separator before
	 * the first item.
	 */
	private int itemIndex;
	/**
	 * Child position in trackLayout for the next view, counting separators. For example, three
	 * horizontal items give itemIndex 3 and nextIndex 5.
	 */
	private int nextIndex;
	private int separatorPadding = 0;
	Context context2;
	boolean debug = false;

	/**
	 * Constructor that allows you to specify the layout orientation.
	 */
	public QuickActionPopup(Context context, int orientation,
			int separatorPadding) {
		super(context);
		this.orientation = orientation;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context2 = context;
		if (this.orientation == LinearLayout.HORIZONTAL)
			setLayout(R.layout.popup_horizontal);
		
		// Mode 5 chooses the animation side from where the anchor sits across the screen.
		animationMode = 5;
		itemIndex = 0;
		this.separatorPadding = separatorPadding;
	}

	
	private void applyAnimationStyle(int screenWidth, int xPos, boolean onTop) {
		switch (animationMode) {
		// side chosen from the anchor's position on screen
		case 5:

			// The screen is split into quarters. For a width of 1080 the quarter is 270: a centre
			// x up to 270 animates from the left, 271 to 809 from the centre, and 810 or more from
			// the right.
			int screenWidthValue4th = screenWidth / 4;
			if (xPos <= screenWidthValue4th) {
				// Left
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
			}

			// Center
			else if (xPos > screenWidthValue4th
					&& xPos < screenWidthValue4th * 3) {
				popupWindow
						.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
								: R.style.Animations_PopDownMenu_Center);
			}

			// Right
			else {
				popupWindow
						.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
								: R.style.Animations_PopDownMenu_Right);
			}

			break;

		case 4:
			popupWindow
					.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
							: R.style.Animations_PopDownMenu_Reflect);
			break;

		case 3:
			popupWindow
					.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
							: R.style.Animations_PopDownMenu_Center);
			break;

		case 1:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case 2:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;
		}
	}

	public ActionItem getAction(int index) {
		return actions.get(index);
	}

	public void addAction(final ActionItem action) {
		actions.add(action);
		// Copied into a final local so each click listener reports its own item's position, not
		// the count at click time.
		final int index = itemIndex;
		final int actionId = action.getActionId();

		String title = action.getTitle();
		Drawable icon = action.getIcon();

		View container;
		if (orientation == LinearLayout.HORIZONTAL)
			container = inflater.inflate(R.layout.action_item_horizontal, null);
		else
			container = inflater.inflate(R.layout.action_item_vertical, null);

		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (icon != null)
			img.setImageDrawable(icon);
		else
			img.setVisibility(View.GONE);

		if (title != null)
			text.setText(title);
		else
			text.setVisibility(View.GONE);

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onItemClick(QuickActionPopup.this, index,
							actionId);
				}

				// Sticky items keep the popup open after a click; any other item closes it and
				// marks the dismissal as caused by an action.
				if (!getAction(index).isSticky()) {
					dismissedByAction = true;
					dismiss();
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);
		// separator before every item but the first
		if ((orientation == LinearLayout.HORIZONTAL) && (itemIndex!=0)) {
			View v = inflater.inflate(R.layout.horiz_separator, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			v.setLayoutParams(params);
			int padding = 0;
			// A separatorPadding of 1 gives 3 px on each side and 2 gives 12 px; any other value,
			// including 0, gives 18 px.
			switch (separatorPadding) {
			default:
				padding = 18;
				break;
			case 2:
				padding = 12;
				break;
			case 1:
				padding = 3;
				break;
			}

			v.setPadding(padding, 5, padding, 20);

			// The separator is inserted at nextIndex, ahead of the item added just below it.
			trackLayout.addView(v, nextIndex);
			++nextIndex;
		}

		trackLayout.addView(container, nextIndex);
		++itemIndex;
		++nextIndex;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public void setDismissListener(DismissListener dismissListener) {
		// Registers this popup as the window's dismiss listener, so onDismiss below runs on every
		// dismissal.
		setOnDismissListener(this);
		this.dismissListener = dismissListener;
	}

	public void setLayout(int layoutResID) {
		containerView = inflater.inflate(layoutResID, null);
		trackLayout = (ViewGroup) containerView.findViewById(R.id.tracks);
		scrollView = (ScrollView) containerView.findViewById(R.id.scroller);

		containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		containerView.setPadding(0, 5, 0, 5);

		setContentView(containerView);
	}

	public void showAt(View anchor) {
		show();
		// Reset after show, so an earlier dismissal by an item click does not hide this showing's
		// dismissal from the listener.
		dismissedByAction = false;

		int xPos, yPos;

		int[] location = new int[2];

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		anchor.getLocationOnScreen(location);
		Rect r = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		xPos = r.left;
		containerView.measure(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = containerView.getMeasuredHeight();

		if (popupWidth == 0)
			popupWidth = containerView.getMeasuredWidth();

		// If the popup would pass the right screen edge, its right edge is aligned with the
		// anchor's. For example, screen 1080, anchor left 900, width 100 and popup 400 give x =
		// 900 - 300 = 600; a negative result is clamped to 0.
		if (xPos + popupWidth > screenWidth) {
			xPos = xPos - (popupWidth - anchor.getWidth());
			if (xPos < 0)
				xPos = 0;
		} else {
			// An anchor wider than the popup gets the popup centred on it; otherwise the two share
			// a left edge.
			if (anchor.getWidth() > popupWidth) {
				xPos = r.centerX() - (popupWidth / 2);
			} else {
				xPos = r.left;
			}
		}

		int dyTop = r.top;
		int dyBottom = screenHeight - r.bottom;
		// The popup opens on the side with more room; when both sides are equal it opens below.
		boolean onTop = dyTop > dyBottom;

		if (onTop) {
			// If the content is taller than the space above, the popup is pinned 5 px from the top
			// and the scroll view's height is capped at that space minus the anchor's height.
			if (rootHeight > dyTop) {
				yPos = 5;
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = r.top - rootHeight;
			}
		} else {
			yPos = r.bottom;
			// If the space below is too small, the scroll view's height is capped at that space.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height = dyBottom;
			}
			// Shifted up 20 px so the popup overlaps the anchor's bottom edge.
			yPos = yPos - 20;
		}

		// The animation side depends on the anchor's centre, not on the popup's final x.
		applyAnimationStyle(screenWidth, r.centerX(), onTop);
		if (debug)
			Log.e("pos y is" + yPos, "is" + xPos);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void onDismiss() {
		// Only dismissals not caused by an item click reach the listener, such as outside touches
		// or external dismiss calls.
		if (dismissListener != null && dismissedByAction == false)
			dismissListener.onDismissed();
	}
}
