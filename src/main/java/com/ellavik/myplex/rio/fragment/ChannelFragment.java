/*
 * Shows a paged list of content for one channel and category, always drawn from a local database
 * that is refreshed from a remote list endpoint. onCreateView reads the arguments and wires the
 * swipe, click, scroll and back-to-top handlers. onActivityCreated builds the adapter, fills it
 * from the database and then decides whether to fetch. startRequestChannel sends a request tagged
 * by channel_category; the response is parsed and stored off the main thread, and fillData then
 * rebuilds the rows from the database. The adapter's idle, loading and error states gate paging,
 * and banner ads are created once and loaded on each start.
 */
package com.ellavik.myplex.rio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.adapter.VIVAAdapter;
import com.ellavik.myplex.rio.object.Ads;
import com.ellavik.myplex.rio.object.Content;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.util.DB;
import com.ellavik.myplex.rio.util.JSONParser;
import com.at.ATParams;
import com.at.ATTag;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VIVATracker;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChannelFragment extends Fragment {

	public static final String TAG = ChannelFragment.class.getSimpleName();

	/**
	 * Argument keys read in onCreateView; a missing key leaves the matching field as an empty
	 * string.
	 */
	public static final String BUNDLE_CHANNEL = "bundle_chanel";
	public static final String BUNDLE_CATEGORY = "bundle_category";
	public static final String BUNDLE_URL_TAG = "bundle_url_tag";
	/**
	 * Joined with channel_category as "channel-<channel>_<category>", this is both the request
	 * queue tag and the session key, so cancelling and session timestamps apply per channel and
	 * category.
	 */
	public static final String TAG_CHANNEL = "channel";

	private String screen_name;
	/**
	 * Database key for this list's rows; it stays "" without an arguments bundle, otherwise
	 * channel "news" and category "all" give "news_all".
	 */
	private String channel_category = "";
	private String channel = "", category = "", url_tag = "";
	/**
	 * Selects big rows (content type 1) or small rows (content type 3) in fillData; read from
	 * shared preferences with a default of true.
	 */
	private boolean preview_big;

	private Prefs prefs;
	private DB db;

	private PublisherAdView adViewTop;
	private PublisherAdView adViewBottom;
	/**
	 * Null when the database has no banner unit for this screen, in which case that banner is
	 * never created or loaded.
	 */
	private String unit_id_top, unit_id_bottom;

	private LinearLayout layoutMain;
	private SwipeRefreshLayout swipe_refresh;
	private ListView listView;
	private ImageButton up;
	private SmoothProgressBar progress;
	private VIVAAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			channel = bundle.containsKey(BUNDLE_CHANNEL) ? bundle.getString(BUNDLE_CHANNEL) : "";
			category = bundle.containsKey(BUNDLE_CATEGORY) ? bundle.getString(BUNDLE_CATEGORY) : "";
			url_tag = bundle.containsKey(BUNDLE_URL_TAG) ? bundle.getString(BUNDLE_URL_TAG) : "";

			channel_category = channel + "_" + category;
		}

		// For example channel "News" gives "news_screen", which keys the ad unit lookups below and
		// the tracking screen name in sendTag.
		screen_name = channel.toLowerCase(Locale.getDefault()) + "_screen";

		db = DB.getInstance(getActivity());
		prefs = Prefs.getInstance(getActivity());
		preview_big = Function.getSharedPreferences(getActivity()).getBoolean(
				"setting_preview_big", true);

		unit_id_top = db.getAdsUnit(screen_name, Ads.TYPE_BANNER, Ads.POSITION_BANNER_TOP);
		unit_id_bottom = db.getAdsUnit(screen_name, Ads.TYPE_BANNER, Ads.POSITION_BANNER_BOTTOM);

		// ATTag Start
		ATTag.init(getActivity(), "logw351",
				"YOUR_AT_SITE_ID", "3")
				.setLogDomain(".ati-host.net");

		View rootView = inflater.inflate(R.layout.fragment_channel, container, false);

		layoutMain = (LinearLayout) rootView.findViewById(R.id.layout_main);

		swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		listView = (ListView) rootView.findViewById(R.id.list);
		up = (ImageButton) rootView.findViewById(R.id.up);
		progress = (SmoothProgressBar) rootView.findViewById(R.id.progress);

		// Configure the refreshing colors
		swipe_refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pulling to refresh reloads the first page, which replaces the stored rows for this list.
		swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				startRequestChannel(false);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// State rows request the next page; content rows open that content.
				switch (adapter.getItemViewType(position)) {
					case ItemView.VIEW_TYPE_STATE_1:
					case ItemView.VIEW_TYPE_STATE_2: {
						startRequestChannel(true);
						break;
					}
					case ItemView.VIEW_TYPE_CONTENT_1:
					case ItemView.VIEW_TYPE_CONTENT_2:
					case ItemView.VIEW_TYPE_CONTENT_3: {
						// The position indexes the adapter directly, so the content id and title
						// come from the tapped row.
						Intent intent = new Intent(getActivity(), ContentActivity.class);
						intent.putExtra("extra_chanel", channel);
						intent.putExtra("extra_content_id",
								adapter.getItem(position).id);
						intent.putExtra("extra_content_title",
								adapter.getItem(position).title);
						startActivity(intent);
						break;
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Index, top offset and height of the top visible row at the previous callback, used
			// to measure scroll distance even when the top row changes.
			private int old_first_visible_item = 0, old_top = 0, old_height = 0;
			private boolean first_visible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				View child = view.getChildAt(0);

				if (child != null) {

					int difference = 0;

					// A negative difference means content moved up (scrolling toward the end).
					// Example: old row top -20 and height 100, next row now at top -30 gives 0 -
					// 100 + 20 - 30 = -110.
					if (firstVisibleItem > old_first_visible_item) {
						difference = 0 - old_height - old_top + child.getTop();
					} else if (firstVisibleItem < old_first_visible_item) {
						// The top row is now the one above the old one. Example: old_top -5, new
						// row height 100 and top -90 give 5 + 100 - 90 = 15, a move toward the
						// start.
						difference = 0 - old_top + child.getHeight() + child.getTop();
					} else {
						difference = child.getTop() - old_top;
					}

					old_first_visible_item = firstVisibleItem;
					old_top = child.getTop();
					old_height = child.getHeight();

					// At the very top of the list the button hides whatever the direction.
					if (old_first_visible_item == 0 && old_top == 0) {
						if (up.getVisibility() == View.VISIBLE) {
							Animation up_out = AnimationUtils.loadAnimation(getActivity(),
									R.anim.slide_up_out);
							up.setVisibility(View.INVISIBLE);
							up.startAnimation(up_out);
						}
					} else {
						// Scrolling toward the end hides the button, scrolling toward the start
						// shows it, and a zero difference leaves it as it is.
						if (difference < 0) {
							if (up.getVisibility() == View.VISIBLE) {
								Animation up_out = AnimationUtils.loadAnimation(getActivity(),
										R.anim.slide_up_out);
								up.setVisibility(View.INVISIBLE);
								up.startAnimation(up_out);
							}
						} else if (difference > 0) {
							if (up.getVisibility() == View.INVISIBLE) {
								Animation up_in = AnimationUtils.loadAnimation(getActivity(),
										R.anim.slide_down_in);
								up.startAnimation(up_in);
								up.setVisibility(View.VISIBLE);
							}
						}
					}

				} else {
					// With no rows on screen, tracking restarts from zero and the button stays
					// visible.
					old_first_visible_item = 0;
					old_top = 0;
					old_height = 0;
					up.setVisibility(View.VISIBLE);
				}

				// load the next page once the end of the list comes into view
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// first_visible turns false once the end is reached, so a page is requested
					// only when the end first comes into view, not on every callback while it
					// stays visible.
					if (first_visible) {
						// A page is requested only from the idle state; startRequestChannel sets
						// the loading state at once, which blocks repeats while a request is in flight.
						if (adapter.getState() == VIVAAdapter.STATE_IDLE) {
							startRequestChannel(true);
						}
					}
					first_visible = false;
				} else {
					first_visible = true;
				}

			}
		});

		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting to the list's queue runs the scroll after any pending layout pass.
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.smoothScrollToPosition(0);
					}
				});
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts idle and is filled from the database before any network request, so
		// cached rows show at once.
		adapter = new VIVAAdapter(getActivity());
		adapter.setState(VIVAAdapter.STATE_IDLE);
		fillData();
		adapter.notifyDataSetChanged();
		ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);

		// checkSession reads adapter data and initAds adds to layoutMain, so both must run after
		// the adapter and views exist.
		checkSession();
		initAds();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start records one screen view with no publish date.
		sendTag(null);
		loadAds();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilding from the database on resume makes the rows reflect changes stored while this
		// fragment was paused.
		if (adapter != null) {
			fillData();
			adapter.notifyDataSetChanged();
		}

		if (adViewTop != null)
			adViewTop.resume();
		if (adViewBottom != null)
			adViewBottom.resume();
	}

	@Override
	public void onPause() {
		if (adViewTop != null)
			adViewTop.pause();
		if (adViewBottom != null)
			adViewBottom.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here stops responses from reaching a fragment that is no longer visible; a
		// page cancelled while loading can be asked for again.
		VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_CHANNEL + "-" + channel_category);
		// Putting the adapter back to idle lets the end-of-list scroll trigger a request again,
		// since paging starts only from STATE_IDLE.
		if (adapter.getState() == VIVAAdapter.STATE_LOADING) {
			adapter.setState(VIVAAdapter.STATE_IDLE);
			adapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
			swipe_refresh.setRefreshing(false);
		}
	}

	@Override
	public void onDestroy() {
		if (adViewTop != null)
			adViewTop.destroy();
		if (adViewBottom != null)
			adViewBottom.destroy();
		super.onDestroy();
	}

	/**
	 * Creates a hidden banner for each non-null unit id; the top one goes at index 0 of layoutMain
	 * and the bottom one is appended, so they frame the list. A failed or closed ad hides its view
	 * again.
	 */
	private void initAds() {
		if (unit_id_top != null) {
			adViewTop = new PublisherAdView(getActivity());
			adViewTop.setTag("BannerTop");
			adViewTop.setVisibility(View.GONE);
			adViewTop.setAdUnitId(unit_id_top);
			adViewTop.setAdSizes(AdSize.SMART_BANNER);

			adViewTop.setAdListener(new AdListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onAdClosed() {
					adViewTop.setVisibility(View.GONE);
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adViewTop.setVisibility(View.GONE);
					super.onAdFailedToLoad(errorCode);
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					// The banner slides in only once an ad has actually loaded.
					Animation ads_in = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_down_in);
					adViewTop.setAnimation(ads_in);
					adViewTop.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});

			layoutMain.addView(adViewTop, 0);
		}

		if (unit_id_bottom != null) {
			adViewBottom = new PublisherAdView(getActivity());
			adViewBottom.setVisibility(View.GONE);
			adViewBottom.setAdUnitId(unit_id_bottom);
			adViewBottom.setAdSizes(AdSize.SMART_BANNER);

			adViewBottom.setAdListener(new AdListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onAdClosed() {
					adViewBottom.setVisibility(View.GONE);
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adViewBottom.setVisibility(View.GONE);
					super.onAdFailedToLoad(errorCode);
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					Animation ads_in = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_up_in);
					adViewBottom.setAnimation(ads_in);
					adViewBottom.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});

			layoutMain.addView(adViewBottom);
		}
	}

	@SuppressWarnings("deprecation")
	private void loadAds() {
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.build();

		if (unit_id_top != null)
			adViewTop.loadAd(adRequest);
		if (unit_id_bottom != null)
			adViewBottom.loadAd(adRequest);
	}

	/**
	 * Builds the reported screen name, e.g. "NEWS_SCREEN#sport#<date>" when url_tag and a publish
	 * date are set, and sends it to both the analytics tracker and the ATParams page tag.
	 */
	private void sendTag(String publish_date) {
		String screen = screen_name.toUpperCase(Locale.getDefault());
		if (!url_tag.equals(""))
			screen += "#" + url_tag;
		if (publish_date != null)
			screen += "#" + publish_date;

		Tracker tracker = VIVATracker.getInstance(getActivity()).getTracker();
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName(screen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		ATParams atp = new ATParams();
		atp.setPage(screen);
		atp.xt_sendTag();
	}

	/**
	 * An empty list always fetches; otherwise it fetches only when the stored session is over an
	 * hour old. A missing session reads 0, so now - 0 exceeds an hour and a fetch starts.
	 */
	private void checkSession() {

		if (adapter.getData().size() == 0) {

			startRequestChannel(false);

		} else {
			long last_ts = db.getSession(TAG_CHANNEL + "-" + channel_category);

			// refresh when the cached list is older than one hour
			if (System.currentTimeMillis() - last_ts > DateUtils.HOUR_IN_MILLIS)
				startRequestChannel(false);

		}
	}

	/**
	 * A stored value of 0 is treated as no record, so a session is added the first time and
	 * updated afterwards; called after each non-error response.
	 */
	private void updateSession() {
		if (db.getSession(TAG_CHANNEL + "-" + channel_category) != 0)
			db.updateSession(TAG_CHANNEL + "-" + channel_category);
		 else
			db.addSession(TAG_CHANNEL + "-" + channel_category);
	}

	/**
	 * Public so the host can change the row size; the rebuild runs 100 ms later on the calling
	 * thread's looper.
	 */
	public void switchPreview(boolean preview_big) {
		this.preview_big = preview_big;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				fillData();
				adapter.notifyDataSetChanged();
			}
		}, 100);
	}

	/**
	 * Public entry for the host to reload the first page.
	 */
	public void fullRefresh() {
		startRequestChannel(false);
	}

	/**
	 * Rebuilds adapter rows from stored item views for channel_category, filling each from its
	 * stored content record and dropping rows whose content is missing.
	 */
	private void fillData() {
		ArrayList<Integer> delete_item_views = new ArrayList<Integer>();

		int i;
		ArrayList<ItemView> item_views = db.getAllItemView(channel_category);

		for (i = 0; i < item_views.size(); i++) {

			// The stored type is overwritten by the preview setting, so every row lands in a content
			// case and is filled or dropped.
			item_views.get(i).view_type = preview_big ? ItemView.VIEW_TYPE_CONTENT_1 : ItemView.VIEW_TYPE_CONTENT_3;

			switch (item_views.get(i).view_type) {
				case ItemView.VIEW_TYPE_CONTENT_1:
				case ItemView.VIEW_TYPE_CONTENT_2:
				case ItemView.VIEW_TYPE_CONTENT_3: {

					Content content = db.getContent(item_views.get(i).id);
					if (content != null) {
						item_views.get(i).title = content.getTitle();
						item_views.get(i).description = content.getDescription();
						item_views.get(i).image_url = content.getImageURL();
						item_views.get(i).string_1 = content.getStatus();
						item_views.get(i).string_2 = content.getType();
						item_views.get(i).string_3 = content.getPublishDate();
						item_views.get(i).string_4 = content.getStartDate();
						item_views.get(i).string_5 = content.getEndDate();
						item_views.get(i).string_6 = content.getExpiredDate();
						item_views.get(i).double_1 = content.getRate();
						item_views.get(i).int_1 = content.getRateTotal();
						item_views.get(i).int_2 = content.getComment();
						item_views.get(i).boolean_1 = content.isFavorite();
					} else {
						delete_item_views.add(i);
					}
					break;
				}
			}
		}

		// Indices are removed from last to first so earlier removals do not shift later ones; for
		// [1, 3], index 3 goes first, then 1.
		for (i = delete_item_views.size() - 1; i >= 0; i--)
			item_views.remove(delete_item_views.get(i).intValue());

		// The space row is prepended only when at least one content row survives, so an
		// empty channel shows no leading space.
		if (item_views.size() > 0)
			item_views.add(0, new ItemView(ItemView.VIEW_TYPE_SPACE, false));

		// Replaces the adapter's rows; callers must still call notifyDataSetChanged.
		adapter.setData(item_views);
	}

	/**
	 * With more true it fetches the page after the adapter's last publish date; with false it
	 * reloads the first page and stored rows are replaced.
	 */
	private void startRequestChannel(final boolean more) {
		// The loading state is set before the request so the scroll listener cannot start a second
		// page request.
		adapter.setState(VIVAAdapter.STATE_LOADING);
		adapter.notifyDataSetChanged();
		progress.setVisibility(View.VISIBLE);

		String url = "";
		// Picks the endpoint by channel: home, search (category used as the keyword), favorites,
		// or a channel list narrowed by category unless the category is "all" or empty.
		if (channel.equals("home"))
			url = "http://api.video-portal.example/rest/contentlist";
		else if (channel.equals("search"))
			url = "http://api.video-portal.example/rest/searchlist/keyword/" + Uri.encode(category);
		else if (channel.equals("my_favorite"))
			url = "http://api.video-portal.example/rest/favoritelist";
		else {
			url = "http://api.video-portal.example/rest/contentlist/channel/" + Uri.encode(channel);
			if (!category.equals("all") && !category.equals(""))
				url += "/category/" + Uri.encode(category);
		}

		if (more) {
			// Favorites page by creation date and other lists by publish date. With no last date
			// the first-page URL is used, but the stored rows are still kept because more is true.
			if (!adapter.getLastPublishDate().equals("")) {
				if (channel.equals("my_favorite"))
					url += "/last_create_date/" + Uri.encode(adapter.getLastPublishDate());
				else
					url += "/last_publish_date/" + Uri.encode(adapter.getLastPublishDate());

				sendTag(adapter.getLastPublishDate());
			} else
				sendTag(null);
		}

		// Sent as POST with the logged-in member id in the form body from getParams.
		VolleyStringRequest requestChannel = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Parsing and database writes run in the background; onPostExecute then updates
				// the views on the main thread.
				new AsyncTask<String, Void, JSONParser>() {

					@Override
					protected JSONParser doInBackground(String... params) {
						JSONParser parser = new JSONParser(getActivity());

						ArrayList<ItemView> item_views = parser.parseItemView(params[0]);

						// RESULT_ERROR leaves the database untouched. Any other status on a first-page
						// load clears the stored rows, and only RESULT_CONTENT stores the parsed ones.
						if (parser.getStatus() != JSONParser.RESULT_ERROR) {
							if (!more)
								db.deleteAllItemView(channel_category);
							if (parser.getStatus() == JSONParser.RESULT_CONTENT)
								db.addAllItemView(item_views, channel_category);
						}

						return parser;
					}

					@Override
					protected void onPostExecute(JSONParser result) {

						// A first-page load returns the list to the top after layout.
						if (!more) {
							listView.post(new Runnable() {

								@Override
								public void run() {
									listView.setSelectionFromTop(0, 0);
								}
							});
						}

						if (result.getStatus() != JSONParser.RESULT_ERROR) {
							fillData();
							// True is passed only for RESULT_EMPTY, and the adapter chooses its
							// next state from that flag.
							adapter.checkState(result.getStatus() == JSONParser.RESULT_EMPTY); // reset state
							updateSession();
						} else {
							adapter.setState(VIVAAdapter.STATE_ERROR);
							adapter.setStateMessage(result.getMessage());
						}

						adapter.notifyDataSetChanged();
						progress.setVisibility(View.GONE);
						swipe_refresh.setRefreshing(false);
					}
				}.execute(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure sets the error state with a message; the toast is shown only
				// while the fragment is attached to an activity.
				adapter.setState(VIVAAdapter.STATE_ERROR);
				adapter.setStateMessage(Function.parseVolleyError(error));
				adapter.notifyDataSetChanged();

				if (getActivity() != null) {
					Toast.makeText(getActivity(), Function.parseVolleyError(error),
							Toast.LENGTH_SHORT).show();
				}
				progress.setVisibility(View.GONE);
				swipe_refresh.setRefreshing(false);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_id", String.valueOf(prefs.getLoginMemberId()));
				return params;
			}
		};

		// Caching is off so each load reaches the server, and any pending request with the same
		// tag is cancelled first, leaving one request in flight per list.
		requestChannel.setShouldCache(false);
		VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_CHANNEL + "-" + channel_category);
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(requestChannel, TAG_CHANNEL + "-" + channel_category);
	}

}
