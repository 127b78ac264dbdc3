/*
 * Holds the server endpoint addresses as static strings, each formed by appending a path to one
 * base URL that ends with the API version and a slash. All values are computed once, when the
 * class is first initialized, so reassigning API_VERSION later leaves every URL unchanged.
 */
package com.syravan.api;

public class Api {	

	public static String API_VERSION = "1.1";
	// The JVM system property "api.url" points the app at another server, such as a local one.
	private static String URL_API = System.getProperty("api.url", "http://api.events-sample.example/"+API_VERSION+"/");
	public static String URL_GCM = URL_API + "gcm/add";
	public static String URL_EVENTS_ALL_POPULAR = URL_API + "events/all/popular";
	public static String URL_EVENTS_ALL_PROXIMITY = URL_API + "events/all/proximity";
	public static String URL_EVENTS_ALL_RECENT = URL_API + "events/all/recent";
	public static String URL_EVENTS_POPULAR_TODAY = URL_API + "events/popular/today";
	public static String URL_EVENTS_POPULAR_TOMORROW = URL_API + "events/popular/tomorrow";
	public static String URL_EVENTS_POPULAR_SOON = URL_API + "events/popular/soon";
	public static String URL_EVENTS_PROXIMITY_TODAY = URL_API + "events/proximity/today";
	public static String URL_EVENTS_PROXIMITY_TOMORROW = URL_API + "events/proximity/tomorrow";
	public static String URL_EVENTS_PROXIMITY_SOON = URL_API + "events/proximity/soon";
	public static String URL_EVENTS_DETAILS = URL_API + "events/details";
	public static String URL_EVENTS_THUMBNAIL = URL_API + "events/thumbnail";
	public static String URL_EVENTS_VIEWS = URL_API + "events/view";
	public static String URL_FAVOURITES_ADD = URL_API + "favourites/add";
	public static String URL_FAVOURITES_DELETE = URL_API + "favourites/delete";
	public static String URL_ORGANIZERS_EVENTS = URL_API + "organizers/events";
	public static String URL_ORGANIZERS_FOLLOW = URL_API + "organizers/follow";
	public static String URL_ORGANIZERS_UNFOLLOW = URL_API + "organizers/unfollow";
	public static String URL_ORGANIZERS_VIEW = URL_API + "organizers/view";

}
