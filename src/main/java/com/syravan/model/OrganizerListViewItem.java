package com.syravan.model;

/** A followed organizer, as stored in the "organizer_follows" file. */
public class OrganizerListViewItem {
	/**
	 * The row id in FavOrganizerListAdapter; it comes from the "id" key that OrganizerActivity
	 * writes.
	 */
	public int Id;
	public String Name;
}
