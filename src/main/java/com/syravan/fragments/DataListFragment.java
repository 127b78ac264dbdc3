/*
 * Shows a server-provided event list that stays usable offline. onActivityCreated first fills
 * items from the reply cached in fileName, then starts a refresh. Each refresh, whether from that
 * call or from a pull gesture, runs GetList. GetList posts the event count and categories to url,
 * parses the reply, and only then overwrites the cache. The loading flag inherited from
 * EventListFragment stops a second refresh from starting while one runs.
 */
package com.syravan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.adapter.CustomListViewAdapter;
import com.syravan.app.R;
import com.syravan.model.ListViewItem;
import com.syravan.utils.Helper;
import com.syravan.utils.ServiceHandler;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * The list of events from the server at url, for lists that need no location: it shows the
 * reply cached in fileName, loads when created and on each pull, and keeps the cache when the
 * server can't be reached. Subclasses set url and fileName in onCreate.
 */
public class DataListFragment extends EventListFragment implements OnRefreshListener {

	protected String url = null;
	protected String fileName = null;

	protected PullToRefreshLayout mPullToRefreshLayout;
	protected SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// items is created here, before onActivityCreated fills it from the cache and before the
		// adapter is bound to it.
		items = new ArrayList<ListViewItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshLayout = new PullToRefreshLayout(view.getContext());
		// Wraps the inflated view in the pull-to-refresh layout. Both the list and its empty view
		// react to pulls, so a refresh is possible even when no events are shown.
		ActionBarPullToRefresh.from(getActivity())
				.insertLayoutInto((ViewGroup) view)
				.theseChildrenArePullable(getListView(), getListView().getEmptyView())
				// the empty view is a LinearLayout, pullable wherever it is touched
				.useViewDelegate(LinearLayout.class, new ViewDelegate() {
					@Override
					public boolean isReadyForPull(View view, float x, float y) {
						return true;
					}
				})
				.listener(this)
				.options(Options.create().scrollDistance(.45f).build())
				.setup(mPullToRefreshLayout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		items.addAll(readData(fileName));
		showItems();
		// Cached events show at once; the network reply replaces them later.
		onRefreshStarted(getListView());
	}

	@Override
	public void onRefreshStarted(View view) {
		// Skipped while a GetList is still running, so pulls during a load do not start parallel
		// requests.
		if (!loading)
			new GetList().execute();
	}

	private void showItems() {
		// The header is added only once and is not selectable; EventListFragment's click handler
		// subtracts one from positions to account for it.
		if (getListView().getHeaderViewsCount() == 0)
			getListView().addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.header, null), null, false);
		// The adapter wraps the same items list, so later changes need only notifyDataSetChanged.
		if (adapter == null) {
			adapter = new CustomListViewAdapter(getActivity(), items);
			setListAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private class GetList extends AsyncTask<Void, Void, ArrayList<ListViewItem>> {

		private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		/**
		 * Captured on the UI thread when the task is built, while the fragment is attached; the
		 * application context stays valid after the fragment detaches.
		 */
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			loading = true;
			mPullToRefreshLayout.setRefreshing(true);
			// Asks for 20 events when the events_nb preference is unset.
			params.add(new BasicNameValuePair("count", prefs.getString("events_nb", "20")));
			params.add(new BasicNameValuePair("categories", Helper.getCategories(context)));
		}

		/** The events of the reply, cached on the way; null when the server can't be reached. */
		@Override
		protected ArrayList<ListViewItem> doInBackground(Void... unused) {
			String jsonStr = new ServiceHandler(context).makeServiceCall(url, ServiceHandler.POST, params);
			if (jsonStr == null)
				return null;
			ArrayList<ListViewItem> list = new ArrayList<ListViewItem>();
			try {
				JSONArray results = new JSONObject(jsonStr).getJSONArray("results");
				for (int i = 0; i < results.length(); i++)
					list = Helper.addItemWithCalendar(list, results.getJSONObject(i));
				// The cache is written only after the whole reply has parsed, so a malformed reply
				// never replaces a good cache. A failed write also returns null, discarding the
				// parsed list.
				FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				fos.write(jsonStr.getBytes());
				fos.close();
			} catch (Exception e) {
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ListViewItem> list) {
			// The flag and spinner are reset before the view check, so a fragment whose view is
			// gone can still refresh later.
			loading = false;
			mPullToRefreshLayout.setRefreshComplete();
			// The fragment's view may be gone by the time the reply arrives.
			if (getView() == null)
				return;
			TextView nodata = (TextView) getView().findViewById(R.id.nodata);
			if (list == null) {
				Toast.makeText(context, "La connexion au serveur est impossible.", Toast.LENGTH_SHORT).show();
				// The cached events stay on screen; the message replaces the empty view's text
				// only when there is nothing to show.
				if (items.size() == 0)
					nodata.setText("La connexion au serveur est impossible.");
				return;
			}
			// A successful reply replaces the whole list rather than appending to it.
			items.clear();
			items.addAll(list);
			showItems();
			if (items.size() == 0)
				nodata.setText("Il n'y a aucun \u00e9v\u00e9nement pour le moment.");
		}
	}
}
