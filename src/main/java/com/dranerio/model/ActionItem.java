/*
 * Bundles a popup entry's id, title and icon, all fixed at construction, with a selected flag that
 * only setSelected changes afterwards.
 */
package com.dranerio.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: an id reported to the popup's action listener, a title and an
 * icon. An item is never sticky, so clicking it always closes the popup.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;
	private boolean selected;
	private boolean sticky;

	/**
	 * Nothing is checked here, so a null title or icon is stored and later returned by getTitle or
	 * getIcon unchanged.
	 */
	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
