/*
 * Receives push messages and turns them into system notifications, after recording the device
 * registration. On registration the id is stored in default shared preferences and then reported
 * through ServerUtilities; on unregistration it is only reported. Each incoming message carries a
 * JSON string in its data extra, and its type field selects a target: an event screen, an
 * organizer screen, the main screen, or a web or store link. Each target is handed to
 * generateNotification, which wraps it in a back stack rooted at MainActivity and posts it, and
 * then an analytics event is sent under the Notifications category.
 */
package com.syravan.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMBaseIntentService;
import com.syravan.gcm.utils.ServerUtilities;
import com.syravan.model.ListViewItem;
import com.syravan.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService{
   
	public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }
       
    @Override
	protected void onRegistered(Context context, String regId) {
    	// The id is saved before the server call, and commit writes it synchronously, so it is
    	// stored by the time register runs.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("registration_id", regId);
    	editor.commit();
   	
		ServerUtilities.register(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		ServerUtilities.unregister(context, regId);
	}
	
    @Override
    protected void onMessage(Context context, Intent intent) {
    	JSONObject jsonObj;
    	ListViewItem tempitem;
    	
    	// Messages without a data extra, or with an empty one, are dropped silently.
    	if(intent.getExtras().getString("data") != null && !intent.getExtras().getString("data").equals(""))
    	{
    		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
    		// Notifications are shown unless the user has turned the activate_notification
    		// preference off; it counts as on when it was never set.
    		if(SP.getBoolean("activate_notification", true))
    		{	
	    		// A missing key or malformed JSON throws JSONException, which is only printed;
	    		// work already done in the current branch stays done and later branches do not
	    		// run. The type checks are separate ifs, but each compares against a different
	    		// literal, so at most one branch fires.
	    		try {
	    			
	    			tempitem = null;
					jsonObj = new JSONObject(intent.getExtras().getString("data"));
					if(jsonObj.getString("type").equalsIgnoreCase("event_news"))
					{
						// The item Helper builds from the JSON replaces the null tempitem; each of
						// its fields then travels to EventActivity as an extra keyed by the field
						// name.
						tempitem = Helper.addSingleItemWithCalendar(tempitem, jsonObj);
						
						Intent intent_event = new Intent(context, EventActivity.class);
						intent_event.putExtra("id", tempitem.id);
						intent_event.putExtra("Name", tempitem.Name);
						intent_event.putExtra("Description", tempitem.Description);
						intent_event.putExtra("OrganizerName", tempitem.OrganizerName);
						intent_event.putExtra("OrganizerId", tempitem.OrganizerId);
						intent_event.putExtra("Place", tempitem.Place);
						intent_event.putExtra("Price", tempitem.Price);
						intent_event.putExtra("WebSite", tempitem.WebSite);
						intent_event.putExtra("Mail", tempitem.Mail);
						intent_event.putExtra("Phone", tempitem.Phone);
						intent_event.putExtra("Facebook", tempitem.Facebook);
						intent_event.putExtra("Twitter", tempitem.Twitter);
						intent_event.putExtra("DayStart", tempitem.DayStart);
						intent_event.putExtra("MonthStart", tempitem.MonthStart);
						intent_event.putExtra("DayEnd", tempitem.DayEnd);
						intent_event.putExtra("MonthEnd", tempitem.MonthEnd);
						intent_event.putExtra("YearStart", tempitem.YearStart);
						intent_event.putExtra("YearEnd", tempitem.YearEnd);
						intent_event.putExtra("HourStart", tempitem.HourStart);
						intent_event.putExtra("MinuteStart", tempitem.MinuteStart);
						intent_event.putExtra("HourEnd", tempitem.HourEnd);
						intent_event.putExtra("MinuteEnd", tempitem.MinuteEnd);
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						// Using the event id as the notification id means a later notice about the
						// same event replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes
						// the extras of its pending intent.
						int id = tempitem.id;
						generateNotification(context, intent_event, id, titre, message);
						
						// Each shown notification is logged to analytics under the Notifications
						// category, here with the event id as the label.
						EasyTracker.getTracker().sendEvent("Notifications", "Event News", "" + id, null);
					}
					if(jsonObj.getString("type").equalsIgnoreCase("event_update"))
					{
						// Update notices are only shown for events in the user's favourites; here
						// the id is compared as a string.
						if (Helper.isInFavourites(context, "" + jsonObj.getInt("id")))
						{
							tempitem = Helper.addSingleItemWithCalendar(tempitem, jsonObj);
							
							Intent intent_event = new Intent(context, EventActivity.class);
							intent_event.putExtra("id", tempitem.id);
							intent_event.putExtra("Name", tempitem.Name);
							intent_event.putExtra("Description", tempitem.Description);
							intent_event.putExtra("OrganizerName", tempitem.OrganizerName);
							intent_event.putExtra("OrganizerId", tempitem.OrganizerId);
							intent_event.putExtra("Place", tempitem.Place);
							intent_event.putExtra("Price", tempitem.Price);
							intent_event.putExtra("WebSite", tempitem.WebSite);
							intent_event.putExtra("Mail", tempitem.Mail);
							intent_event.putExtra("Phone", tempitem.Phone);
							intent_event.putExtra("Facebook", tempitem.Facebook);
							intent_event.putExtra("Twitter", tempitem.Twitter);
							intent_event.putExtra("DayStart", tempitem.DayStart);
							intent_event.putExtra("MonthStart", tempitem.MonthStart);
							intent_event.putExtra("DayEnd", tempitem.DayEnd);
							intent_event.putExtra("MonthEnd", tempitem.MonthEnd);
							intent_event.putExtra("YearStart", tempitem.YearStart);
							intent_event.putExtra("YearEnd", tempitem.YearEnd);
							intent_event.putExtra("HourStart", tempitem.HourStart);
							intent_event.putExtra("MinuteStart", tempitem.MinuteStart);
							intent_event.putExtra("HourEnd", tempitem.HourEnd);
							intent_event.putExtra("MinuteEnd", tempitem.MinuteEnd);
							
							String titre = jsonObj.getString("titre");
							String message = jsonObj.getString("message");
							int id = tempitem.id;
							generateNotification(context, intent_event, id, titre, message);
							
							EasyTracker.getTracker().sendEvent("Notifications", "Event Update", "" + id, null);
						}
					}
					if(jsonObj.getString("type").equalsIgnoreCase("event_link"))
					{
						Intent event_link_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObj.getString("link")));
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						// Link and free-form notices have no stable id, so System.nanoTime()
						// supplies one. The later cast to int keeps only its low 32 bits, so two
						// such notices replace each other only if those bits happen to match.
						long id = System.nanoTime();
						generateNotification(context, event_link_intent, id, titre, message);
						
						EasyTracker.getTracker().sendEvent("Notifications", "Event Link", jsonObj.getString("link"), null);
					}
					if(jsonObj.getString("type").equalsIgnoreCase("organizer_update"))
					{
						// Organizer updates are shown only when the organizer id is in the
						// organizer favourites; unlike the event check, the id is passed as an
						// int.
						if (Helper.isInOrganizerFavourites(context, jsonObj.getInt("id")))
						{
							Intent intent_organizer = new Intent(context, OrganizerActivity.class);
							// Only the organizer's name and id travel with this intent.
							intent_organizer.putExtra("name", jsonObj.getString("name"));
							intent_organizer.putExtra("id", jsonObj.getInt("id"));
							
							String titre = jsonObj.getString("titre");
							String message = jsonObj.getString("message");
							long id = System.nanoTime();
							generateNotification(context, intent_organizer, id, titre, message);
							
							EasyTracker.getTracker().sendEvent("Notifications", "Organizer Update", jsonObj.getString("name"), null);
						}
					}
					if(jsonObj.getString("type").equalsIgnoreCase("organizer_news"))
					{
						Intent intent_organizer = new Intent(context, OrganizerActivity.class);
						intent_organizer.putExtra("name", jsonObj.getString("name"));
						intent_organizer.putExtra("id", jsonObj.getInt("id"));
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						long id = System.nanoTime();
						generateNotification(context, intent_organizer, id, titre, message);
						
						EasyTracker.getTracker().sendEvent("Notifications", "Organizer News", jsonObj.getString("name"), null);
					}
					if(jsonObj.getString("type").equalsIgnoreCase("organizer_link"))
					{
						Intent organizer_link_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObj.getString("link")));
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						long id = System.nanoTime();
						generateNotification(context, organizer_link_intent, id, titre, message);
						
						EasyTracker.getTracker().sendEvent("Notifications", "Organizer Link", jsonObj.getString("link"), null);
					}
					if(jsonObj.getString("type").equalsIgnoreCase("free_app"))
					{
						Intent intent_app = new Intent(context, MainActivity.class);
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						long id = System.nanoTime();
						generateNotification(context, intent_app, id, titre, message);
						
						EasyTracker.getTracker().sendEvent("Notifications", "Free App", jsonObj.getString("message"), null);
					}
					if(jsonObj.getString("type").equalsIgnoreCase("free_link"))
					{
						Intent free_link_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObj.getString("link")));
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						long id = System.nanoTime();
						generateNotification(context, free_link_intent, id, titre, message);
						
						EasyTracker.getTracker().sendEvent("Notifications", "Free Link", jsonObj.getString("link"), null);
					}
					if(jsonObj.getString("type").equalsIgnoreCase("free_play"))
					{
						// The store address is fixed to this app's package; it is not read from
						// the message.
						Intent google_play = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syravan.app"));
						
						String titre = jsonObj.getString("titre");
						String message = jsonObj.getString("message");
						long id = System.nanoTime();
						generateNotification(context, google_play, id, titre, message);
						
						// The version key is read after the notification is posted, so if it is
						// absent the notification still appears and only the analytics event is
						// lost to the JSONException.
						EasyTracker.getTracker().sendEvent("Notifications", "Update", jsonObj.getString("version"), null);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}           	
    		}
    	}
    	
    }
 
    @Override
    protected void onDeletedMessages(Context context, int total) {

    }
 
    @Override
    public void onError(Context context, String errorId) {

    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
            return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Builds and posts one notification that plays the default sound, shows the full message when
     * expanded and dismisses itself when tapped. addParentStack places MainActivity and its
     * manifest parents beneath the target intent in the launched stack. The same int cast of id
     * serves as both the pending intent request code and the notification id, so reusing an id
     * replaces the shown notification and updates the intent it opens.
     */
    private static void generateNotification(Context context, Intent intent, long id, String titre, String message) 
    {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.icon_notification)
		        .setWhen(System.currentTimeMillis())
		        .setDefaults(android.app.Notification.DEFAULT_SOUND)
		        .setTicker(message)
		        .setAutoCancel(true)
		        .setContentTitle(titre)
		        .setStyle(new NotificationCompat.BigTextStyle()
		                .bigText(message))        
		        .setContentText(message);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            (int) id,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify((int) id, mBuilder.build());
    }    
}
