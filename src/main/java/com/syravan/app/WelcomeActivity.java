package com.syravan.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.syravan.api.Api;
import com.syravan.fragments.welcome.WelcomeCategoriesFragment;
import com.syravan.fragments.welcome.WelcomeFragment;
import com.syravan.gcm.utils.ServerUtilities;
import com.syravan.pager.WizardPager;

import java.util.UUID;

/**
 * Onboarding screen, shown only while the "firstBoot" preference is true or absent; every later
 * launch goes straight on to MainActivity.
 */
public class WelcomeActivity extends ActionBarActivity {
	
	private boolean actionbarVisible = false;
	private SharedPreferences prefs;
	private WizardPager pager;
	/**
	 * Static so the registration task started from the static getGCM can be cancelled in
	 * onDestroy; it is reset to null once the task has run.
	 */
	private static AsyncTask<Void, Void, Void> mRegisterTask;
	private EasyTracker tracker;

	// necessaires au viewpager	
	private PagerSlidingTabStrip tabs;
	private WizardAdapter adapter;
	private Fragment frag;
	/**
	 * Static, so after the first creation getItem returns the same two fragment instances for the
	 * life of the process, across activity recreations.
	 */
	private static Fragment welcomeFragment = null;
	private static Fragment welcomeCategoriesFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    // The tracker needs this activity as its context before activityStart is called; onStop
	    // sends the matching activityStop.
	    tracker = EasyTracker.getInstance();
	    tracker.setContext(this);
	    tracker.activityStart(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
		// premier lancement : on affiche l'assistant, sinon on passe à la suite
		if(prefs.getBoolean("firstBoot", true)){
		
			// The first-boot branch sets up the wizard UI; the other branch never calls
			// setContentView because it finishes at once.
			setContentView(R.layout.activity_wizard);
			
			// on sauvegarde un api_key temporaire
			prefs.edit().putString("api_key", "bientot").commit();
	
			getSupportActionBar().setIcon(R.drawable.placeholder);
			getSupportActionBar().setTitle("Maestro");
			
			// on cache la barre
			getSupportActionBar().hide();
	
			// on restaure la barre si elle etait visible avant
			if(savedInstanceState != null && savedInstanceState.getBoolean("actionbarVisible")){
				getSupportActionBar().show();
				actionbarVisible = true;
			}
	
	
			// VIEW PAGER
	        pager = (WizardPager) findViewById(R.id.pager);
	        adapter = new WizardAdapter(getSupportFragmentManager());
	        pager.setAdapter(adapter);
	
	        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	        // The tab strip stays hidden but is still bound to the pager; the pages are changed by
	        // the buttons, not by the tabs.
	        tabs.setVisibility(View.GONE);
	        tabs.setViewPager(pager);
	
	        pager.setPageTransformer(false, null);
		}else{
			
			// on passe au MainActivity
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		
	}

	
	/**
	 * Button handler for the first page: it moves to the categories page and shows the action bar
	 * from then on.
	 */
	public void suivant(View v) {
		pager.setCurrentItem(1);
		getSupportActionBar().show();
		actionbarVisible = true;
		
		// Google Analytics
		EasyTracker.getTracker().sendEvent("Welcome", "Button", "Suivant", null);
	}
	
	/**
	 * Button handler for the last page: it stores the device details, starts GCM registration,
	 * clears "firstBoot" and moves on to MainActivity.
	 */
	public void commencer(View v) {
		
		// On recupere les informations de l'utilisateur
		try {
			// All these values go into one commit, so any exception thrown by a value computed in
			// this chain stops every one of them from being saved.
			prefs.edit().putString("uuid", UUID.randomUUID()+"").putString("platform", "Android").putString("device_model", Build.MODEL)
		    .putString("os_version", Build.VERSION.RELEASE).putString("api_version", Api.API_VERSION)
		    .putString("device_id", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+"")
		    .putString("hardware_serial", (String) Build.class.getField("SERIAL").get(null)).commit();
			// This has its own commit, so a lookup failure for the package here does not undo the
			// device details saved above.
			prefs.edit().putString("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName).commit();
		} catch (PackageManager.NameNotFoundException | IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {}	
		
		// On devrait recuperer la GCM id, si elle n'est pas deja enregistree.
		getGCM(this);
		
		// on ne veut deja plus se retrouver ici
		prefs.edit().putBoolean("firstBoot", false).commit();
		
		// on passe au MainActivity
		startActivity(new Intent(this, MainActivity.class));
		
		// Google Analytics
		EasyTracker.getTracker().sendEvent("Welcome", "Button", "Commencer", null);
		
		finish();
		
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  tracker.activityStop(this);
	}

	
	/**
	 * Fonction qui appelle les requetes de récupérations du id pour les push de GCM
	 * 
	 * @param c
	 */
	public static void getGCM(final Context c) {
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(c);
		
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(c);

		// Check if regid already presents
		if (regId.equals("")) {

			// Registration is not present, register now with GCM
			GCMRegistrar.register(c, "YOUR_GCM_SENDER_ID");

		} else {

			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(c)) {

				// Skips registration.

			} else {

				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.
				// Used only when GCM already has a registration id but the app server has not been
				// told about it; the server call runs off the UI thread.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						ServerUtilities.register(c, regId);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				// A device with no id goes through GCMRegistrar.register instead, and the result
				// arrives later, outside this method.
				mRegisterTask.execute(null, null, null);
			}
		}
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels a server registration that is still running so it does not outlive the activity.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			// Exceptions from GCMRegistrar.onDestroy are ignored so that teardown always finishes.
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("actionbarVisible", actionbarVisible);
	}
	
	/**
	 * Two fixed pages. TITLES sets both the page count and the titles, so any index other than 0
	 * or 1 is outside TITLES.
	 */
	public class WizardAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "Acceuil", "Catégories" };

		public WizardAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {

	        switch (position) {
	        
	            case 0:
	            	if(welcomeFragment == null)	welcomeFragment = new WelcomeFragment();
	            	frag = welcomeFragment;
	                break;
	            case 1:
	            	if(welcomeCategoriesFragment == null) welcomeCategoriesFragment = new WelcomeCategoriesFragment();
	            	frag = welcomeCategoriesFragment;
	                break;
	        }
	        
	        // For a position other than 0 or 1 this returns whatever frag held before, which is
	        // null before the first call.
	        return frag;
		}
	}
	
	
}
