/*
 * Main screen: a navigation drawer switches between an events area, favourites and categories, and
 * an action-bar list spinner picks among three event views. displayView handles drawer positions
 * and passes entry 0 on to displaySpinnerView. Both begin the shared transaction ft, hide every
 * managed fragment through hideAll, then show a fragment found by tag or add a new one, and record
 * it in actualFragment. mPosition and startPosition go into the saved state so both choices can be
 * restored after recreation. Footer rows, dialogs and click handlers open settings, email, login,
 * logout and deleting favourites, and analytics events record most actions.
 */
package com.syravan.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.syravan.adapter.NavDrawerListAdapter;
import com.syravan.adapter.TitleNavigationAdapter;
import com.syravan.fragments.CategoriesFragment;
import com.syravan.fragments.all.TabFragment;
import com.syravan.fragments.favourites.FavListFragment;
import com.syravan.fragments.favourites.FavouvritesTabFragment;
import com.syravan.fragments.popular.PopularTabFragment;
import com.syravan.fragments.proximity.ProximityTabFragment;
import com.syravan.model.NavDrawerItem;
import com.syravan.model.SpinnerNavItem;
import com.syravan.utils.MemoryCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class MainActivity extends ActionBarActivity implements
		ActionBar.OnNavigationListener {
	/**
	 * Static, so it refers to the layout of the most recently created instance; the drawer
	 * callbacks, item clicks and menu key all open or close it through this field.
	 */
	public static DrawerLayout drawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle drawerToggle;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private static AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Bundle restored in onCreate, kept so onNavigationItemSelected can read the saved
	 * startPosition later.
	 */
	private Bundle savedInstanceState;
	/**
	 * One-shot flag: non-null only between a restoring onCreate and the first spinner callback,
	 * which clears it.
	 */
	private Bundle savedInstanceStateCopy;
	// nav drawer title
	private String[] navMenuTitles;

	public static Context context;
	/**
	 * Static cache of the favourites screen, shared by displayView and onCreateOptionsMenu.
	 */
	public static Fragment favFragment = null;
	public static Fragment aboutFragment = null;
	public static Fragment categoriesFragment = null;
	/**
	 * Drawer screen chosen by the latest displayView call; null for the events entry, which shows
	 * a spinner fragment instead.
	 */
	private Fragment fragment = null;
	private Fragment eventFragment = null;
	private Fragment spinnerProximityFragment = null;
	private Fragment spinnerPopularFragment = null;
	private Fragment spinnerFragment = null;
	/**
	 * Fragment currently on screen. Comparing against it skips re-showing the same fragment, and
	 * it is refreshed after favourites are deleted.
	 */
	private Fragment actualFragment = null;
	private TitleNavigationAdapter spinnerAdapter;
	private EasyTracker tracker;
	/**
	 * Shared transaction: hideAll queues its hide steps on it, so it has to be begun before
	 * hideAll is called.
	 */
	private FragmentTransaction ft;
	/**
	 * Static and null until onCreateOptionsMenu runs, which is why displayView checks it; the
	 * drawer callbacks use it unchecked.
	 */
	public static Menu menu;
	/**
	 * Drawer position shown now: 0 events, 1 favourites, 2 categories.
	 */
	public int mPosition = 0;
	public static FragmentManager fragmentManager;
	private ArrayList<SpinnerNavItem> navSpinner;
	/**
	 * Spinner position (0 all, 1 popular, 2 proximity) last shown by displaySpinnerView; reused
	 * whenever the events entry is reopened.
	 */
	public int startPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_main);
		tracker = EasyTracker.getInstance();
		tracker.setContext(this);
		tracker.activityStart(this);
		
		new MemoryCleaner(MainActivity.this).execute();

		fragmentManager = getSupportFragmentManager();

		// With readAgain false, preference defaults are written only if they have not been applied
		// before, so user choices are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preference, false);
		getSupportActionBar().setIcon(R.drawable.icon_transparent);
		getSupportActionBar().setTitle("");

		drawerLayout = (DrawerLayout) findViewById(R.id.dl);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_navigation_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle("");
				menu.setGroupVisible(R.id.group, true);
				// Setting tabs and then list mode, as displayView does for entry 0, puts the bar
				// back into list navigation for the spinner; the branches below switch to standard
				// mode for other entries.
				getSupportActionBar().setNavigationMode(
						android.app.ActionBar.NAVIGATION_MODE_TABS);

				getSupportActionBar().setNavigationMode(
						android.app.ActionBar.NAVIGATION_MODE_LIST);
				// Without an api_key the delete item stays hidden. With one, it is hidden on
				// events and categories and on favourites is shown only when the list has items.
				// If publicItems is null, the item keeps its previous visibility.
				if (!PreferenceManager.getDefaultSharedPreferences(
						getApplication()).getString("api_key", "")
						.equals(""))

					if (mPosition == 0) {

						menu.findItem(R.id.delete).setVisible(false);
					} else {

						getSupportActionBar().setTitle(navMenuTitles[mPosition]);
						if (mPosition == 1) {
							getSupportActionBar()
									.setNavigationMode(
											android.app.ActionBar.NAVIGATION_MODE_STANDARD);
							if (FavListFragment.publicItems != null) {
								if (FavListFragment.publicItems.size() == 0)
									menu.findItem(R.id.delete).setVisible(false);
								else
									menu.findItem(R.id.delete).setVisible(true);
							}
						} else {

							getSupportActionBar()
									.setNavigationMode(
											android.app.ActionBar.NAVIGATION_MODE_STANDARD);
							menu.findItem(R.id.delete).setVisible(false);

						}
					}
				else
					menu.findItem(R.id.delete).setVisible(false);

				EasyTracker.getTracker().sendEvent("Main", "Drawer", "closed",
						null);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {

				// The menu group is hidden while the drawer is open and shown again on close.
				menu.setGroupVisible(R.id.group, false);
				getSupportActionBar().setTitle("Maestro");
				getSupportActionBar().setNavigationMode(
						android.app.ActionBar.NAVIGATION_MODE_STANDARD);
				EasyTracker.getTracker().sendEvent("Main", "Drawer", "Opened",
						null);

			}

		};

		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		drawerToggle.setDrawerIndicatorEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setNavigationMode(
				android.app.ActionBar.NAVIGATION_MODE_LIST);
		// Must hold at least three entries, since indices 0 to 2 are read for the drawer items and
		// titles.
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setDividerHeight(0);
		
		// Footers are added as not selectable. With three items above them, the settings row sits
		// at list position 3 and the report row at 4, which paramsClick relies on.
		View footer = getLayoutInflater().inflate(R.layout.drawer_list_params, null);
		footer.findViewById(R.id.icon).setBackgroundResource(R.drawable.ic_gear_40);
		((TextView)footer.findViewById(R.id.name)).setText("param\u00e8tres");
		mDrawerList.addFooterView(footer,null,false);
		
		footer = getLayoutInflater().inflate(R.layout.drawer_list_params, null);
		footer.findViewById(R.id.icon).setBackgroundResource(R.drawable.ic_feedback_40);
		((TextView)footer.findViewById(R.id.name)).setText("Signaler un probl\u00e8me");
		// Only the last footer shows its lower divider.
		footer.findViewById(R.id.lower_divider).setVisibility(View.VISIBLE);
		mDrawerList.addFooterView(footer,null,false);

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		// Evenement
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], R.drawable.placeholder));
		// Favorites
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], R.drawable.placeholder));
		// Categories
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], R.drawable.placeholder));

		// setting the nav drawer list adapter

		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		// enabling action bar drawer toggle
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		// Matches the drawer indicator to the drawer's current open or closed state.
		drawerToggle.syncState();
		
		
		// Item order must match the cases in displaySpinnerView: 0 all, 1 popular, 2 proximity.
		navSpinner = new ArrayList<SpinnerNavItem>();
		navSpinner.add(new SpinnerNavItem("Tous", R.drawable.placeholder));
		navSpinner.add(new SpinnerNavItem("Populaire", R.drawable.placeholder));
		navSpinner.add(new SpinnerNavItem("Proximit\u00e9", R.drawable.placeholder));
		spinnerAdapter = new TitleNavigationAdapter(getApplicationContext(),
				navSpinner);
		// Registers this activity, so spinner picks arrive in onNavigationItemSelected.
		getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, this);
		// On restore, startPosition is still 0 when displayView runs, so saved entry 0 first shows
		// the "all" view; savedInstanceStateCopy then lets the next spinner callback apply the
		// saved spinner choice.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			displayView(0);
		}
		else{
			this.savedInstanceState = savedInstanceState;
			displayView(savedInstanceState.getInt("mPosition"));
			savedInstanceStateCopy = savedInstanceState;
		}

	}

	protected void onSaveInstanceState(Bundle outState) {
		// Both keys are read back: mPosition in onCreate, startPosition in
		// onNavigationItemSelected.
		outState.putInt("mPosition", mPosition);
		outState.putInt("startPosition", startPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Stores into the static field the drawer callbacks and displayView use.
		this.menu = menu;

		// If favourites already exist, their onResume runs again now that the menu is available.
		if (favFragment != null)
			favFragment.onResume();
		return true;
	}

	@Override
	public void onBackPressed() {

		// Fragments are swapped with hide and show and no back stack is kept, so back simply
		// closes the activity.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		if (android.R.id.home == item.getItemId()) {
			// Home toggles the drawer; super still runs for every item.
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.bringToFront();
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.bringToFront();
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		} else if (R.id.delete == item.getItemId()) {
			// The prompt does the actual deletion; only the analytics event is sent here.
			showPrompt();
			EasyTracker.getTracker()
					.sendEvent("Main", "Menu", "Delete All", null);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			drawerLayout.closeDrawers();
			// Without an api_key, only the events entry (0) opens. Other entries select events
			// again and ask the user to log in; mPosition keeps the screen that stays shown.
			if (PreferenceManager.getDefaultSharedPreferences(getApplication())
					.getString("api_key", "").equals(""))
				if (position != 0) {
					mDrawerList.setItemChecked(0, true);
					mDrawerList.setSelection(0);
					MainActivity.showLoginAlert(MainActivity.this);
					return;
				}

			// display view for selected nav drawer item
			mPosition = position;
			displayView(position);
		}
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position) {
		// Used both as the fragment tag and as the analytics label; stays null for unknown
		// positions.
		String name = null;
		mPosition = position;
		switch (position) {
		case 0:
			getSupportActionBar().setNavigationMode(
					android.app.ActionBar.NAVIGATION_MODE_TABS);
			getSupportActionBar().setNavigationMode(
					android.app.ActionBar.NAVIGATION_MODE_LIST);
			getSupportActionBar().setTitle("");
			// A null fragment together with the name "Event" sends control to the spinner branch
			// below.
			fragment = null;
			name = "Event";
			if (menu != null)
				menu.findItem(R.id.delete).setVisible(false);
			break;
		case 1:
			getSupportActionBar().setNavigationMode(
					android.app.ActionBar.NAVIGATION_MODE_STANDARD);
			// Kept in a static field, so the same instance is reused across calls. It is cleared
			// only in onDestroy; after a recreation the restored instance takes its place.
			if (favFragment == null) {
				favFragment = new FavouvritesTabFragment();
			} else {
				favFragment.onResume();
			}

			fragment = favFragment;
			name = "Fav";
			if (menu != null) {
				if (FavListFragment.publicItems != null) {
					if (FavListFragment.publicItems.size() == 0)
						menu.findItem(R.id.delete).setVisible(false);
					else
						menu.findItem(R.id.delete).setVisible(true);
				}
			}
			getSupportActionBar().setTitle(navMenuTitles[position]);
			break;
		case 2:
			getSupportActionBar().setNavigationMode(
					android.app.ActionBar.NAVIGATION_MODE_STANDARD);
			// Cached and reused the same way as favourites.
			if (categoriesFragment == null) {
				categoriesFragment = new CategoriesFragment();
			} else {
				categoriesFragment.onResume();
			}

			fragment = categoriesFragment;
			name = "Categories";
			getSupportActionBar().setTitle(navMenuTitles[position]);
			if (menu != null) {
				menu.findItem(R.id.delete).setVisible(false);
			}
			break;
		// Nothing is shown, and the analytics event is sent with a null label.
		default:
			fragment = null;
			break;
		}
		if (fragment != null) {
			// When the chosen fragment is already actualFragment, this transaction with its hide
			// steps is never committed, so the screen stays as it is.
			ft = fragmentManager.beginTransaction();
			hideAll();
			if (fragment != actualFragment) {
				Fragment x = fragmentManager.findFragmentByTag(name);
				if (x != null) {
					// After a recreation the manager holds the restored screen, not the one made
					// above: that one is the screen from now on.
					if (position == 1)
						favFragment = x;
					else
						categoriesFragment = x;
					fragment = x;

					// With no current fragment, as right after recreation, nothing is committed
					// and the restored fragment keeps its restored visibility.
					if (actualFragment != null) {
						x.setRetainInstance(true);
						ft.show(x).commit();
					}
				} else if (actualFragment != null) {
					// Adding under the tag lets a later findFragmentByTag find this fragment after
					// recreation.
					ft.add(R.id.frame_container, fragment, name).show(fragment)
							.commit();
				} else {
					ft.add(R.id.frame_container, fragment, name).show(fragment)
							.commit();
				}
			}
			actualFragment = fragment;
			// update selected item
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);

		} else if (name == "Event") {
			// Reopening events shows the last spinner choice, not always the first.
			displaySpinnerView(startPosition);
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position + 1);

		} 

		EasyTracker.getTracker().sendEvent("Main", "Drawer", name, null);

	}

	/**
	 * Spinner counterpart of displayView: picks a cached fragment for positions 0 to 2, records
	 * startPosition, and shows it with the same hide, find-by-tag and add steps. Other positions
	 * leave startPosition unchanged and show nothing.
	 */
	private void displaySpinnerView(int position) {
		String name = null;

		switch (position) {
		case 0:

			if (eventFragment == null) {

				eventFragment = new TabFragment();

			}

			spinnerFragment = eventFragment;
			// The "spinner_" tags keep spinner fragments apart from drawer fragments in the
			// manager.
			name = "spinner_Event";
			startPosition = 0;
			break;
		case 1:
			if (spinnerPopularFragment == null) {
				spinnerPopularFragment = new PopularTabFragment();
			}
			spinnerFragment = spinnerPopularFragment;
			name = "spinner_Newest";
			startPosition = 1;
			break;
		case 2:
			if (spinnerProximityFragment == null) {
				spinnerProximityFragment = new ProximityTabFragment();
			}
			spinnerFragment = spinnerProximityFragment;
			name = "spinner_Proximity";
			startPosition = 2;
			break;
		default:
			spinnerFragment = null;
			break;
		}
		if (spinnerFragment != null) {
			ft = fragmentManager.beginTransaction();
			hideAll();
			if (spinnerFragment != actualFragment) {
				Fragment x = fragmentManager.findFragmentByTag(name);
				if (x != null) {
					// After a recreation the manager holds the restored screen, not the one made
					// above.
					spinnerFragment = x;

					if (actualFragment != null) {
						x.setRetainInstance(true);
						ft.show(x).commit();
					}
				} else if (actualFragment != null) {
					// Allows the commit even after state was saved, so a spinner change made while
					// an earlier fragment is shown is not refused.
					ft.add(R.id.frame_container, spinnerFragment, name)
							.show(spinnerFragment).commitAllowingStateLoss();
				} else {
					ft.add(R.id.frame_container, spinnerFragment, name)
							.show(spinnerFragment).commit();
				}
			}
			actualFragment = spinnerFragment;

		}
		EasyTracker.getTracker().sendEvent("Main", "Spinner", name, null);

	}

	/**
	 * Queues a hide on ft for every fragment the manager reports and marks each retained; a null
	 * list and null slots are skipped.
	 */
	private void hideAll() {

		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null)
			for (Fragment x : fragments) {

				if (x != null) {

					x.setRetainInstance(true);
					ft.hide(x);
				}

			}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// The menu key toggles the drawer and consumes the event; other keys go to the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.bringToFront();
				drawerLayout.openDrawer(Gravity.LEFT);
			} else {
				drawerLayout.bringToFront();
				drawerLayout.closeDrawers();
			}

		
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Confirming renames the favourites file to the old name, replacing any previous old file,
	 * then runs onResume on the shown fragment so it reloads; actualFragment must be set by then.
	 */
	private void showPrompt() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(MainActivity.this,
						android.R.style.Theme_Holo_Light_Dialog));
		alertDialog.setTitle("Effacer mes \u00e9v\u00e9nements");
		// Setting Dialog Message
		alertDialog
				.setMessage("Souhaitez-vous vraiment effacer tous les \u00e9v\u00e9nments en favoris ?");

		// On pressing confirm button
		alertDialog.setPositiveButton("Confirmer",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						RenameAppFile(MainActivity.this,
								FavListFragment.fileName,
								FavListFragment.fileNameOld);
						actualFragment.onResume();
					
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Annuler",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	public void contact(View v)
	{
		// contact and error build the same chooser-based email send and differ only in subject;
		// both log the same "contact" analytics label.
		Intent email = new Intent(Intent.ACTION_SEND);
		// Inscrit l'adresse e-mail, le sujet et le texte
		// dans les champs appropriés
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "contact@app.example" });
		email.putExtra(Intent.EXTRA_SUBJECT, "Contact depuis Maestro App");
		email.putExtra(Intent.EXTRA_TEXT, "");

		// Nécessite un type MIME, j'utilise le "message / rfc822"
		email.setType("message/rfc822");

		// Crée une boite de dialogue si utilisateur a plusieurs client mail
		startActivity(Intent.createChooser(email,
				"Veuillez choisir votre client :"));
		EasyTracker.getTracker().sendEvent("Main", "Drawer", "contact", null);
	}
	
	public void error(View v)
	{
		Intent email = new Intent(Intent.ACTION_SEND);
		// Inscrit l'adresse e-mail, le sujet et le texte
		// dans les champs appropriés
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "contact@app.example" });
		email.putExtra(Intent.EXTRA_SUBJECT, "[BUG] J'ai rencontr\u00e9 un souci");
		email.putExtra(Intent.EXTRA_TEXT, "");

		// Nécessite un type MIME, j'utilise le "message / rfc822"
		email.setType("message/rfc822");

		// Crée une boite de dialogue si utilisateur a plusieurs client mail
		startActivity(Intent.createChooser(email,
				"Veuillez choisir votre client :"));
		EasyTracker.getTracker().sendEvent("Main", "Drawer", "contact", null);
	}
	
	public void twitter(View v)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/exampleapp"));
		startActivity(browserIntent);
	}
	
	public void facebook(View v)
	{
		Intent intent;
	    try {
	        // getPackageInfo throws when the Facebook app is not installed, so the catch falls
	        // back to opening the page in a browser.
	        getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/123456789012345"));
	    } catch (Exception e) {
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/123456789012345"));
	    }
	    startActivity(intent);
	}

	public static void RenameAppFile(Context context, String originalFileName,
			String newFileName) {
		// The name is resolved inside the app's private files directory; the new file goes in the
		// same directory.
		File originalFile = context.getFileStreamPath(originalFileName);
		File newFile = new File(originalFile.getParent(), newFileName);
		// Any file already at the new name is deleted first. If the original is missing, the
		// rename does nothing, but the target has already been removed.
		if (newFile.exists()) {
			context.deleteFile(newFileName);
		}
		originalFile.renameTo(newFile);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		tracker.activityStop(this);

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		// First callback after a restore: the copy is cleared before the recursive call so that
		// call takes the else branch. Example: saved startPosition 2 and itemPosition 0 lead to
		// displaySpinnerView(2), and the spinner is then set to 2 to match.
		if (savedInstanceStateCopy != null) {
			savedInstanceStateCopy = null;
			onNavigationItemSelected(
					savedInstanceState.getInt("startPosition"), itemId);
			getSupportActionBar().setSelectedNavigationItem(startPosition);

		} else {
			displaySpinnerView(itemPosition);
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Static fragment caches are cleared so a new instance does not reuse fragments of this
		// destroyed one.
		fragment = null;
		eventFragment = null;
		favFragment = null;
		aboutFragment = null;
		categoriesFragment = null;
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			// Any exception from the GCM cleanup is ignored so it cannot interrupt destruction.
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Static, so any screen can show it with its own context; confirming opens LoginActivity from
	 * that context.
	 */
	public static void showLoginAlert(final Context c) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(c, android.R.style.Theme_Holo_Light_Dialog));
        alertDialog.setTitle("Connexion");
        alertDialog.setMessage("Vous devez etre connect\u00e9 pour avoir acc\u00e8s a ce service.");
        alertDialog.setPositiveButton("Se connecter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                            Intent intent = new Intent(c, LoginActivity.class);
                            c.startActivity(intent);
                    }
            });

        alertDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                    }
            });

        alertDialog.show();
	}
	
	public void paramsClick(View v)
	{
		// Position 3 is the settings footer; any other row, in practice the report footer at 4,
		// opens an error-report email.
		if(mDrawerList.getPositionForView(v) == 3){
			Intent intent = new Intent(this, PreferencesActivity.class);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		}else{
			Intent email = new Intent(Intent.ACTION_SEND);
			// Inscrit l'adresse e-mail, le sujet et le texte
			// dans les champs appropriés
			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "contact@app.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, "Signalement d'une erreur dans l'application");
			email.putExtra(Intent.EXTRA_TEXT, "");

			// Nécessite un type MIME, j'utilise le "message / rfc822"
			email.setType("message/rfc822");

			// Crée une boite de dialogue si utilisateur a plusieurs client mail
			startActivity(Intent.createChooser(email,
					"Veuillez choisir votre client :"));
		}
		 EasyTracker.getTracker().sendEvent("Main", "Drawer",
	                 "Parameters", null);
	}
	
	public void headerClick(View v)
	{

	    	// A non-empty api_key means a login is stored, so the header offers logout; otherwise
	    	// it opens login.
	    	if(!PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("api_key", "").equals("")) {
	    		logOut(MainActivity.this);
	    	}
	    	else
	    	{
	    		Intent intent = new Intent(this, LoginActivity.class);
	            startActivity(intent);
	    	}
	}
	
	public void logOut(final Context c) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(c, android.R.style.Theme_Holo_Light_Dialog));
        alertDialog.setTitle("D\u00e9connexion");
        alertDialog.setMessage("En vous d\u00e9connectant, toutes vos donn\u00e9es seront supprim\u00e9es de cet appareil. \u00cates-vous s\u00fbr de vouloir vous d\u00e9connecter ?");
        alertDialog.setPositiveButton("Se d\u00e9connecter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Toast.makeText(c, "Ohlala, vous vous \u00eates d\u00e9connect\u00e9 !", Toast.LENGTH_SHORT).show();
    	    		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	    		    // Clears every default preference, including api_key, so the login checks
    	    		    // across this class then treat the user as logged out.
    	    		    prefs.edit().clear().commit();
                    }
            });

        alertDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                    }
            });

        alertDialog.show();
	}
}
