package com.syravan.model;

/** An entry of the action-bar spinner: a title and an icon, like a drawer entry. */
public class SpinnerNavItem extends NavDrawerItem {

	/**
	 * The title and icon are passed up unchanged; this class adds no state of its own.
	 */
	public SpinnerNavItem(String title, int icon) {
		super(title, icon);
	}
}
