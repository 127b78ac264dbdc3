/*
 * Lists the followed organizers saved in the private JSON file "organizer_follows", rebuilding a
 * FavOrganizerListAdapter under a single header in onActivityCreated and again in every onResume.
 * readDataOrganizer does the reading and returns a fresh list each time. onCreate starts
 * cleanFavs, which rewrites the same file in the background, keeping only the entries whose end
 * date and time are later than the current time. Tapping a row opens OrganizerActivity with that
 * organizer's id and name. The class uses the same MainActivity favFragment slot and delete action
 * as FavListFragment.
 */
package com.syravan.fragments.favourites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.adapter.FavOrganizerListAdapter;
import com.syravan.app.MainActivity;
import com.syravan.app.OrganizerActivity;
import com.syravan.app.R;
import com.syravan.fragments.EventListFragment;
import com.syravan.model.OrganizerListViewItem;
import com.syravan.utils.Helper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class OrganizersListFragment extends EventListFragment {
    public static ArrayList<OrganizerListViewItem> publicItems;
    protected ArrayList<NameValuePair> params;
    /**
     * Holds organizer rows; each load replaces this list with the one readDataOrganizer returns
     * instead of filling it.
     */
    protected ArrayList<OrganizerListViewItem> items;
    protected JSONArray favs = null;
    protected SharedPreferences prefs;
    protected boolean firstLoad = true;
    /**
     * Set in onCreate before cleanFavs is started, because the task opens the file under this
     * name.
     */
    protected String fileName = null;
    /**
     * Scratch field that cleanFavs uses for the entry being checked.
     */
    private JSONObject o = null;
    protected FavOrganizerListAdapter adapter;
    protected View mProgressContainer;
    protected View mListContainer;
    protected boolean mListShown;
    protected ListView mList;
    protected PullToRefreshLayout mPullToRefreshLayout;
    protected boolean mRefreshing;
    protected boolean mVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileName = "organizer_follows";
        params = new ArrayList<NameValuePair>();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Started after fileName is assigned; the task reads that field in the background.
        new cleanFavs().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an instance that starts while MainActivity.favFragment is null registers itself
        // there. It is then hidden at once and the delete action is hidden with it.
        if (MainActivity.favFragment == null) {
            MainActivity.favFragment = this;
            MainActivity.fragmentManager.beginTransaction().hide(MainActivity.favFragment).commit();
            if (MainActivity.menu != null)
                MainActivity.menu.findItem(R.id.delete).setVisible(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(null);
        ((TextView) getView().findViewById(R.id.nodata)).setText("D'oh !");
        ((TextView) getView().findViewById(R.id.pullto)).setText("Où qu'elle est ma vie sociale ?");

        // Reads the file by its literal name rather than through the fileName field; both name
        // "organizer_follows".
        items = readDataOrganizer("organizer_follows");

        try {
            // The header is inflated on every call but added only when the list has none, so
            // repeated loads never stack headers.
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
            // fill the listView
            setListAdapter(null);

            if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
                getListView().addHeaderView(headerView, null, false);
            }

            // A new adapter is built on every load rather than refreshing the old one.
            adapter = new FavOrganizerListAdapter(getActivity(), items);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Failures are only printed, and the previous list state stays on screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the onActivityCreated load on every resume, so follows changed on another screen
        // show up when the user returns.
        items = readDataOrganizer("organizer_follows");

        try {
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
            // fill the listView
            setListAdapter(null);

            if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
                getListView().addHeaderView(headerView, null, false);
            }

            adapter = new FavOrganizerListAdapter(getActivity(), items);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, null);
        mList = (ListView) root.findViewById(android.R.id.list);
        mListContainer = root.findViewById(android.R.id.list);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mListShown = true;
        return root;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The header occupies position 0, so list position 1 maps to items index 0.
        OrganizerListViewItem item = items.get(position - 1);

        Intent intent = new Intent(getActivity(), OrganizerActivity.class);
        // OrganizerActivity receives the organizer under the extras keys "id" and "name".
        intent.putExtra("id", item.Id);
        intent.putExtra("name", item.Name);
        startActivity(intent);
    }

    /**
     * Reads the private file of that name. Returns a new list each call, or an empty one if there
     * is no activity or reading fails.
     */
    private ArrayList<OrganizerListViewItem> readDataOrganizer(String fileName) {

        // This local list shadows the field, so the field changes only when a caller assigns the
        // result.
        ArrayList<OrganizerListViewItem> items = new ArrayList<OrganizerListViewItem>();

        FragmentActivity activity = getActivity();

        try {
            // Without an activity there is no context to open the file from, so the empty list is
            // returned.
            if (activity != null) {
                // Open the file and read it into the string dataToRead
                FileInputStream fis = getActivity().openFileInput(fileName);
                // The file is read as text with the platform default charset, in 100-char chunks,
                // until read returns -1.
                InputStreamReader isr = new InputStreamReader(fis);
                char[] inputBuffer = new char[100];
                String dataToRead = "";
                int charRead;
                while ((charRead = isr.read(inputBuffer)) > 0) {
                    String readString = String.copyValueOf(inputBuffer, 0, charRead);
                    dataToRead += readString;
                    inputBuffer = new char[100];
                }
                isr.close();
                JSONArray list = new JSONArray(dataToRead);
                // loop through all followed organizers
                for (int i = list.length() - 1; i >= 0; i--) {
                    // Walks from the last entry to the first, passes each object to
                    // Helper.addOrganizerItem and keeps the list it returns. A parse error partway
                    // leaves the entries added so far.
                    c = list.getJSONObject(i);
                    items = Helper.addOrganizerItem(items, c);
                }
            }
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return items;
    }

    public class cleanFavs extends AsyncTask<Void, Void, Void> {
        // getActivity() is null once the fragment is detached, which may come before this runs.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(Void... params) {
            // Works on a background thread using the application context captured at construction.
            try {
                // Open the file and read it into the string dataToRead
                FileInputStream fis = context.openFileInput(fileName);
                InputStreamReader isr = new InputStreamReader(fis);
                char[] inputBuffer = new char[100];
                String dataToRead = "";
                int charRead;
                while ((charRead = isr.read(inputBuffer)) > 0) {
                    String readString = String.copyValueOf(inputBuffer, 0, charRead);
                    dataToRead += readString;
                    inputBuffer = new char[100];
                }
                isr.close();
                // An empty file is left as it is; parsing it would throw JSONException anyway.
                if (!dataToRead.equals("")) {
                    JSONArray favs = new JSONArray(dataToRead);
                    JSONArray newFavs = new JSONArray();
                    Calendar cal = Calendar.getInstance();
                    for (int i = 0; i < favs.length(); i++) {
                        o = favs.getJSONObject(i);
                        // Months are zero-based, hence MonthEnd - 1. If any entry lacks one of
                        // these fields, getString throws JSONException and the rewrite is skipped
                        // for the whole file.
                        cal.set(Integer.parseInt(o.getString("YearEnd")), Integer.parseInt(o.getString("MonthEnd")) - 1,
                                Integer.parseInt(o.getString("DayEnd")), Integer.parseInt(o.getString("HourEnd")),
                                Integer.parseInt(o.getString("MinuteEnd")));
                        if (System.currentTimeMillis() - cal.getTimeInMillis() < 0) {
                            newFavs.put(o);
                        }
                    }
                    // Reached only after every entry has been parsed; MODE_PRIVATE replaces the
                    // previous contents with the kept entries in their original order.
                    FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    fos.write(newFavs.toString().getBytes());
                    fos.close();
                }
            } catch (FileNotFoundException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return null;
        }
    }

    public class favItemsLoader extends AsyncTask<Void, Void, Void> {
        private Context context;

        /**
         * Runs on the calling thread and clears the current list before the background work
         * starts.
         */
        public favItemsLoader(Context ctx) {
            context = ctx;
            if (items != null)
                items.clear();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            loadItems();
            return null;
        }

        private void loadItems() {
            items = new ArrayList<OrganizerListViewItem>();
            // readDataOrganizer runs on the background thread, and its result replaces items
            // before the UI update is posted.
            items = readDataOrganizer("organizer_follows");

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the header and adapter on the main thread; the context passed to
                    // the constructor must be an Activity for the cast above to succeed.
                    try {

                        View headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
                        // fill the listView
                        setListAdapter(null);

                        if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
                            getListView().addHeaderView(headerView, null, false);
                        }
                        adapter = new FavOrganizerListAdapter(getActivity(), items);
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
