/*
 * Shows the favourite events saved in the private JSON file "favourites_events", listing only the
 * entries whose end date and time are still in the future. onCreate starts cleanFavs, which
 * rewrites that file in the background without the ended entries. Meanwhile loadMyItems reads the
 * same file on the UI thread in onActivityCreated and again in every onResume, and filters by
 * itself, so the list is correct whether or not the cleanup has finished. Each load replaces the
 * adapter, shares the list through the static publicItems, sets isEmpty and toggles the delete
 * action in MainActivity's menu. favItemsLoader does the same load off the UI thread and posts the
 * list update back to it.
 */
package com.syravan.fragments.favourites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.adapter.CustomListViewAdapter;
import com.syravan.app.EventActivity;
import com.syravan.app.MainActivity;
import com.syravan.app.R;
import com.syravan.fragments.EventListFragment;
import com.syravan.model.ListViewItem;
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

public class FavListFragment extends EventListFragment {
    /**
     * Static, so it holds the list from the most recent load by any instance; it is the same list
     * object as items, assigned by reference.
     */
    public static ArrayList<ListViewItem> publicItems;
    protected JSONArray favs = null;
    protected SharedPreferences prefs;
    protected boolean firstLoad = true;
    /**
     * Static name shared by loadMyItems, cleanFavs and favItemsLoader; all three read this file
     * and cleanFavs overwrites it.
     */
    public static String fileName = "favourites_events";
    public static String fileNameOld = "favourites_events_old";
    /**
     * Starts true and is recomputed at the end of every loadMyItems from the final item count.
     */
    public boolean isEmpty = true;
    /**
     * Scratch field that loadMyItems and favItemsLoader reuse for the entry being checked.
     */
    private JSONObject o = null;
    protected ArrayList<NameValuePair> params;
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
        params = new ArrayList<NameValuePair>();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The task captures the application context when it is constructed here, so it must be
        // created while getActivity() is non-null.
        new cleanFavs().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an instance that starts while MainActivity.favFragment is null registers itself
        // there. It is then hidden at once through the shared fragment manager, and the delete
        // action is hidden with it; later starts leave the slot alone.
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
        // Replaces the empty-state texts of the inflated layout before the first load fills the
        // list.
        setListAdapter(null);
        ((TextView) getView().findViewById(R.id.nodata)).setText("D'oh !");
        ((TextView) getView().findViewById(R.id.pullto)).setText("Où qu'elle est ma vie sociale ?");
        loadMyItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the file on every resume, so favourites changed on another screen, and
        // events that have ended in the meantime, show up when the user returns.
        loadMyItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, null);
        mList = (ListView) root.findViewById(android.R.id.list);
        // mListContainer is the same ListView as mList, looked up by the same id.
        mListContainer = root.findViewById(android.R.id.list);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mListShown = true;
        return root;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The header added in loadMyItems occupies position 0, so list position 1 maps to items
        // index 0.
        ListViewItem item = items.get(position - 1);

        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent = Helper.itemToIntent(item, intent);

        startActivity(intent);
    }

    public void loadMyItems() {
        // Clears the existing list instead of replacing it, so publicItems, which may point at the
        // same object, is emptied too before the read.
        if (items == null) {
            items = new ArrayList<ListViewItem>();
        } else
            items.clear();
        try {
            // Open the file and read it into the string dataToRead
            FileInputStream fis = getActivity().openFileInput(fileName);
            // The file is read as text with the platform default charset. If the file does not
            // exist yet, FileNotFoundException is caught below and the list stays empty.
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[100];
            String dataToRead = "";
            int charRead;
            // read returns -1 at the end of the stream, which ends the loop; only the charRead
            // characters actually read are appended.
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                dataToRead += readString;
                inputBuffer = new char[100];
            }
            isr.close();
            favs = new JSONArray(dataToRead);
            // keep only the favourites that have not ended yet
            Calendar cal = Calendar.getInstance();
            // Walks the array from the last entry to the first, passes each entry that has not
            // ended to Helper.addItemWithoutCalendar and keeps the list it returns. An exception
            // partway leaves the entries added so far.
            for (int i = favs.length() - 1; i >= 0; i--) {
                o = favs.getJSONObject(i);
                // Calendar months are zero-based, hence MonthEnd - 1: MonthEnd "12" becomes
                // Calendar month 11, which is December.
                cal.set(Integer.parseInt(o.getString("YearEnd")), Integer.parseInt(o.getString("MonthEnd")) - 1,
                        Integer.parseInt(o.getString("DayEnd")), Integer.parseInt(o.getString("HourEnd")),
                        Integer.parseInt(o.getString("MinuteEnd")));
                // A negative difference means the end lies after the current time, so the entry is
                // kept; an entry ending at this exact millisecond is dropped.
                if (System.currentTimeMillis() - cal.getTimeInMillis() < 0) {
                    items = Helper.addItemWithoutCalendar(items, o);
                }
            }

        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        // Any exception while filling the list is swallowed, so isEmpty below is still updated.
        try {
            // fill the listView
            setListAdapter(null);
            publicItems = items;
            // The non-selectable header is added only once, because this method runs on every
            // resume; the header is also why onListItemClick subtracts one.
            if (getListView().getHeaderViewsCount() == 0) {
                // if no headerView, instanciate it
                getListView().addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.header, null), null,
                        false);
            }
            // A new adapter is built on every load rather than refreshing the old one.
            adapter = new CustomListViewAdapter(getActivity(), items);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            // show the delete action only when there are favourites
            if (MainActivity.favFragment != null && MainActivity.favFragment.isVisible()) {
                // The delete action is shown only while the registered favourites fragment is
                // visible and at least one item is listed.
                if (items.size() == 0) {
                    if (MainActivity.menu != null)
                        MainActivity.menu.findItem(R.id.delete).setVisible(false);
                } else {
                    if (MainActivity.menu != null)
                        MainActivity.menu.findItem(R.id.delete).setVisible(true);
                }
            }
        } catch (Exception e) {
        }
        // For example, two unended entries in the file give isEmpty false, and a missing file
        // gives true.
        if (items.size() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

    }

    // Rewrites the favourites file without the events that have already ended
    public class cleanFavs extends AsyncTask<Void, Void, Void> {
        // getActivity() is null once the fragment is detached, which may come before this runs.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread using the application context captured at construction,
            // and touches no views.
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
                // An empty file is left as it is; parsing it would throw JSONException, so nothing
                // would be written anyway.
                if (!dataToRead.equals("")) {
                    JSONArray favs = new JSONArray(dataToRead);
                    JSONArray newFavs = new JSONArray();
                    Calendar cal = Calendar.getInstance();
                    // Walks forward, so the kept entries stay in their original order. Entries
                    // ending yesterday, next week and next month become an array of the last two.
                    for (int i = 0; i < favs.length(); i++) {
                        JSONObject o = favs.getJSONObject(i);
                        cal.set(Integer.parseInt(o.getString("YearEnd")), Integer.parseInt(o.getString("MonthEnd")) - 1,
                                Integer.parseInt(o.getString("DayEnd")), Integer.parseInt(o.getString("HourEnd")),
                                Integer.parseInt(o.getString("MinuteEnd")));
                        if (System.currentTimeMillis() - cal.getTimeInMillis() < 0) {
                            newFavs.put(o);
                        }
                    }
                    // The file is written only after every entry has been parsed. A JSONException
                    // on any entry jumps to the catch and leaves the file unchanged; MODE_PRIVATE
                    // replaces the previous contents.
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
         * The constructor runs on the calling thread and clears the current list before the
         * background work starts.
         */
        public favItemsLoader(Context ctx) {
            context = ctx;
            if (items != null)
                items.clear();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // The file read and the filter run in the background; only the adapter work is posted
            // to the UI thread.
            loadItems();
            return null;
        }

        private void loadItems() {
            // Assigns a fresh list rather than clearing the old one, so publicItems keeps the
            // earlier contents until the posted runnable reassigns it.
            items = new ArrayList<ListViewItem>();
            try {
                // Open the file and read it into the string dataToRead
                FileInputStream fis = getActivity().openFileInput(fileName);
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
                favs = new JSONArray(dataToRead);
                // keep only the favourites that have not ended yet
                Calendar cal = Calendar.getInstance();
                for (int i = favs.length() - 1; i >= 0; i--) {
                    o = favs.getJSONObject(i);
                    cal.set(Integer.parseInt(o.getString("YearEnd")), Integer.parseInt(o.getString("MonthEnd")) - 1,
                            Integer.parseInt(o.getString("DayEnd")), Integer.parseInt(o.getString("HourEnd")),
                            Integer.parseInt(o.getString("MinuteEnd")));
                    // Same rule as loadMyItems: an entry is kept only if its end is later than the
                    // current time.
                    if (System.currentTimeMillis() - cal.getTimeInMillis() < 0) {
                        items = Helper.addItemWithoutCalendar(items, o);
                    }
                }

            } catch (FileNotFoundException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Repeats the UI steps of loadMyItems on the main thread; the context passed
                    // to the constructor must be an Activity for the cast above to succeed.
                    try {
                        // fill the listView
                        setListAdapter(null);
                        publicItems = items;
                        // The header guard keeps repeated loads from stacking headers.
                        if (getListView().getHeaderViewsCount() == 0) {
                            // if no headerView, instantiate it
                            getListView().addHeaderView(
                                    getActivity().getLayoutInflater().inflate(R.layout.header, null), null, false);
                        }
                        adapter = new CustomListViewAdapter(getActivity(), items);
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // show the delete action only when there are favourites
                        if (MainActivity.favFragment != null && MainActivity.favFragment.isVisible()) {
                            if (items.size() == 0) {
                                if (MainActivity.menu != null)
                                    MainActivity.menu.findItem(R.id.delete).setVisible(false);
                            } else {
                                if (MainActivity.menu != null)
                                    MainActivity.menu.findItem(R.id.delete).setVisible(true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
