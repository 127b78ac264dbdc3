package com.syravan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.adapter.CustomListViewAdapter;
import com.syravan.app.R;
import com.syravan.lazy.FileCache;
import com.syravan.model.ListViewItem;
import com.syravan.utils.Connectivity;
import com.syravan.utils.Helper;
import com.syravan.utils.LocationTracker;
import com.syravan.utils.ServiceHandler;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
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

public class LocatedDataListFragment extends EventListFragment implements OnRefreshListener {

	protected String url = null;
	protected String fileName = null;

	protected ListView mList;
	protected PullToRefreshLayout mPullToRefreshLayout;
	protected boolean loadingMore = false;
	protected SharedPreferences prefs;

	protected double latitude;
	protected double longitude;

	protected boolean located = false;
	protected LocationTracker lt;

	protected ArrayList<NameValuePair> params;

	protected boolean loaded = false;

	protected boolean mRefreshing;

	// The fragment's current visibility
	protected boolean mVisible;

	protected View mProgressContainer;

	protected View mListContainer;

	protected boolean mListShown;

	private ArrayList<String> items_ids;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lt = new LocationTracker(getActivity());
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		items = new ArrayList<>();

		params = new ArrayList<NameValuePair>();
	}

	protected boolean firstLoad = true;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Location is read once and GPS stopped straight away; if unavailable, onRefreshStarted
		// retries on the next pull. Once located, a view made again keeps that location.
		if (!located && lt.canGetLocation) {

			latitude = lt.getLatitude();
			longitude = lt.getLongitude();
			
			lt.stopUsingGPS();

			located = true;
			// Latitude and longitude must be the first two entries because GetList addresses the
			// remaining options by index 2 to 4.
			params.add(new BasicNameValuePair("latitude", ""+latitude));
			params.add(new BasicNameValuePair("longitude", ""+longitude));
		}

		firstLoad = false;

		// show the data cached by the previous load
		items = readData(fileName);
		if (items.size() != 0)
		{
			LayoutInflater li = getActivity().getLayoutInflater();

			View header = li.inflate(R.layout.header, null);

			if (adapter == null && getListView().getHeaderViewsCount() == 0) {
				getListView().addHeaderView(header, null, false);
			}
			adapter = new CustomListViewAdapter(getActivity(), items);

			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			((TextView) getView().findViewById(R.id.nodata))
					.setText("Veuillez activer votre GPS.");
		}
	}

	public void onResume() {
		super.onResume();
		// The header is restored on resume when the list has none, for example after the view was
		// recreated. A ListView only accepts header views before an adapter is set on older
		// platform versions, so the adapter is taken off and set again around it.
		if (getListView().getHeaderViewsCount() == 0) {
			LayoutInflater li = getActivity().getLayoutInflater();

			View header = li.inflate(R.layout.header, null);
			ListAdapter shown = getListAdapter();
			setListAdapter(null);
			getListView().addHeaderView(header, null, false);
			setListAdapter(shown);
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		
		// The loading flag, set in onPreExecute and cleared in onPostExecute, keeps a second pull
		// from starting a parallel request.
		if (!loading) {
			if (located) {
				new GetList().execute();
			} else {

				if (lt.canGetLocation) {
					located = true;
					latitude = lt.getLatitude();
					longitude = lt.getLongitude();
					
					lt.stopUsingGPS();
					// The tracker is dropped after a successful fix; located stays true so later
					// refreshes never touch it again.
					lt = null;

					
					params.add(new BasicNameValuePair("latitude", ""+latitude));
					params.add(new BasicNameValuePair("longitude", ""+longitude));
					new GetList().execute();
				} else {
					located = false;
					// The pull indicator must be reset here because no GetList runs to call
					// setRefreshComplete.
					mPullToRefreshLayout.setRefreshComplete();
					LocationTracker.showSettingsAlert(getActivity());

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "Localisation impossible.",
									Toast.LENGTH_SHORT).show();
							((TextView) getView().findViewById(R.id.nodata))
									.setText("Veuillez activer votre GPS.");
						}
					});
				}
			}
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.ptr_layout);

		ViewGroup viewGroup = (ViewGroup) view;

		// The view found above is replaced by a new instance, which setup then inserts into the
		// fragment's view group.
		mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

		// We can now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())
				// We need to insert the PullToRefreshLayout into the
				// Fragment's ViewGroup
				.insertLayoutInto(viewGroup)
				// Here we mark just the ListView and it's Empty View as
				// pullable
				.theseChildrenArePullable(getListView(),
						getListView().getEmptyView())
				// Using useViewDelegate() allows you to customise how the
				// library determines if a view is ready to be pulled,
				// on a view-by-view basis.
				// Here we tell the library that a LinearLayout is always
				// pullable, meaning that it doesn't matter where the user
				// touches the view, we always start the pull gesture
				.useViewDelegate(LinearLayout.class, new ViewDelegate() {
					@Override
					public boolean isReadyForPull(View view, float x, float y) {
						return true;
					}
				})

				// We make this Fragment the OnRefreshListener, so we receive
				// the refresh event back in this Fragment
				.listener(this)

				.options(Options.create().scrollDistance(.45f).build())

				.setup(mPullToRefreshLayout);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		mVisible = isVisibleToUser;

		// Refresh state is only pushed to the layout once it exists and the fragment is visible,
		// so a hidden page does not show the indicator.
		if (mPullToRefreshLayout != null && mVisible)
			mPullToRefreshLayout.setRefreshing(mRefreshing);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list, null);

		mList = (ListView) root.findViewById(android.R.id.list);
		mListContainer = root.findViewById(android.R.id.list);
		mProgressContainer = root.findViewById(R.id.progressContainer);
		mListShown = true;

		return root;
	}

	public void setListShown(boolean shown, boolean animate) {
		// Nothing happens when the requested state is already current, so animations never replay.
		if (mListShown != shown) {
			mListShown = shown;
			if (shown) {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_out));
					mListContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_in));
				}
				mProgressContainer.setVisibility(View.GONE);
				mListContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_in));
					mListContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_out));
				}
				mProgressContainer.setVisibility(View.VISIBLE);
				mListContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// workaround: reset the support library's child fragment manager
		try {
	        // The child fragment manager is cleared on detach so a reattached fragment gets a new
	        // one; a missing field or access failure is rethrown as a RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	    
	}

	private class GetList extends AsyncTask<Void, Void, Void> {

		private JSONObject c;
		// The reply's events, parsed off the UI thread; items takes them on the UI thread.
		private ArrayList<ListViewItem> events = new ArrayList<ListViewItem>();
		// getActivity() is null once the fragment is detached, which may come before the reply.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;

			// Fewer than three entries means the query options have not been added yet; they go in
			// once and are overwritten in place on later refreshes so repeated pulls do not append
			// duplicates.
			if (params.size() < 3) {
				params.add(new BasicNameValuePair("radius", prefs.getString(
						"distance_value", "20")));
				params.add(new BasicNameValuePair("count", prefs.getString(
						"events_nb", "20")));
				params.add(new BasicNameValuePair("categories", Helper
						.getCategories(getActivity())));
			} else {
				// The else branch assumes the list was built by the first branch after latitude
				// and longitude, so radius sits at index 2, count at 3 and categories at 4. It is
				// also reached with exactly three entries when no location was added, and then
				// index 3 and 4 are out of range.
				params.set(2, new BasicNameValuePair("radius", prefs.getString(
						"distance_value", "20")));
				params.set(3, new BasicNameValuePair("count", prefs.getString(
						"events_nb", "20")));
				params.set(4, new BasicNameValuePair("categories", Helper
						.getCategories(getActivity())));
			}
		}

		@Override
		protected Void doInBackground(Void... aVoid) {
			

			ServiceHandler sh = new ServiceHandler(context);

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, ServiceHandler.POST,
					params);

			if (jsonStr != null) {

				items_ids = new ArrayList<String>();

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray list = jsonObj.getJSONArray("results");

					// looping through all items
					for (int i = 0; i < list.length(); i++) {
						c = list.getJSONObject(i);

						// The helper returns the list to keep using; reassigning here keeps events
						// pointing at whatever it returns.
						events = Helper.addItemWithCalendar(events, c);

						items_ids.add("" + c.getInt("id"));
					}

					loaded = true;

					// On mobile data, cached images for these ids are dropped only when the user
					// enabled image loading over 3G; on any other connection they are always
					// dropped so fresh images are fetched.
					if (Connectivity.isConnectedMobile(context)) {
						if (prefs.getBoolean("load_image_3g", false)) {
							FileCache fc = new FileCache(context);
							fc.clearSpecific(items_ids);
							
							if (CustomListViewAdapter.imageLoader != null) {
								CustomListViewAdapter.imageLoader.clearCache();							
							} 
						}
					} else if (Connectivity.isConnected(context)) {
						FileCache fc = new FileCache(context);
						fc.clearSpecific(items_ids);
						
						if (CustomListViewAdapter.imageLoader != null) {
							CustomListViewAdapter.imageLoader.clearCache();							
						} 
					}

					try {
						FileOutputStream fos = context.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						// The raw response is written to fileName so readData can show it on the
						// next start or when the server cannot be reached.
						fos.write(jsonStr.getBytes());
						fos.close();
					} catch (Exception e) {

					}

					// The fragment may be detached by the time the request finishes, in which case
					// getActivity is null and the UI update is skipped.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								firstLoad = false;
								// The adapter's list changes here, on the UI thread, just
								// before the list view is told.
								items.clear();
								items.addAll(events);

								if (adapter != null) {
									adapter.notifyDataSetChanged();

								} else {

									try {
										LayoutInflater li = getActivity()
												.getLayoutInflater();

										View header = li.inflate(R.layout.header,
												null);

										// Clearing the adapter first lets a header be added, since
										// a ListView only accepts header views before an adapter
										// is set on older platform versions.
										setListAdapter(null);
										if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
											getListView().addHeaderView(header,
													null, false);
										}

										adapter = new CustomListViewAdapter(
												getActivity(), items);

										setListAdapter(adapter);

										adapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								if (items.size() == 0) {
									((TextView) getView().findViewById(R.id.nodata))
											.setText("Il n'y a aucun \u00e9v\u00e9nement dans cette r\u00e9gion pour le moment.");
								}
							}
						});
					}

				} catch (JSONException e) {

				}

			} else if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the first load falls back to cached data; later failed refreshes
						// keep the current list and show a toast instead.
						if (firstLoad) // offline case... first load
						{
							firstLoad = false;
							items = readData(fileName); // read data cached by the previous load
							if (items.size() != 0)
							{
								try {
									LayoutInflater li = getActivity()
											.getLayoutInflater();

									View header = li.inflate(R.layout.header,
											null);

									// The header is added only when no adapter exists yet and none
									// is present, so repeated loads never stack headers.
									if (adapter == null
											&& getListView()
													.getHeaderViewsCount() == 0) {
										getListView().addHeaderView(header,
												null, false);
									}
									adapter = new CustomListViewAdapter(
											getActivity(), items);

									setListAdapter(adapter);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if (getView() != null) {
									((TextView) getView().findViewById(
											R.id.nodata))
											.setText("Veuillez activer votre GPS.");
								}
							}
						} else {
							Toast.makeText(getActivity(),
									"La connexion au serveur est impossible.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the indicator and loading flag are
			// reset whether or not the request succeeded.
			mPullToRefreshLayout.setRefreshComplete();
			loading = false;
		}

	}
}
