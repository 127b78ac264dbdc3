package com.syravan.model;

/**
 * One event as shown in the lists and passed to EventActivity. Dates are kept as the strings the
 * helpers build (day, one-based month, year, hour, minute).
 */
public class ListViewItem {
	/**
	 * The id keys favourites and thumbnails; OrganizerId opens OrganizerActivity.
	 */
	public int id;
	public String Name;
	public String Description;
	public String OrganizerName;
	public int OrganizerId;
	public String Place;
	public String Price;
	public String WebSite;
	public String Phone;
	public String Mail;
	public String Twitter;
	public String Facebook;
	public String DayStart;
	public String MonthStart;
	public String DayEnd;
	public String MonthEnd;
	public String YearStart;
	public String YearEnd;
	public String HourStart;
	public String HourEnd;
	/**
	 * EventActivity pads minutes to two digits and shows the other parts as they are.
	 */
	public String MinuteStart;
	public String MinuteEnd;
	public boolean Starting;
}
