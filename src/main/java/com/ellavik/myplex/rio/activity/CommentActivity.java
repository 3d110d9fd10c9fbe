/*
 * Shows the comment list for one content item and lets a logged-in member post a new comment.
 * Comments are cached in the local DB: fillData copies the cache into the adapter, and
 * startRequestComment fetches a page from the server. It parses that page on a background thread,
 * writes it to the DB (replacing the cache on a full refresh, appending when paging) and stamps a
 * session time before fillData re-reads the cache. checkSession refetches when the cache is empty
 * or more than an hour old, and paging uses the create date of the last cached comment as a
 * cursor. Requests are tagged with the content id so onStop can cancel them.
 */
package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.adapter.VIVAAdapter;
import com.ellavik.myplex.rio.object.Content;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.util.DB;
import com.ellavik.myplex.rio.util.JSONParser;
import com.at.ATParams;
import com.at.ATTag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VIVATracker;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {

	/**
	 * Request tags are combined with content_id, e.g. "comment-42", both for queueing and
	 * cancelling and as the DB session key.
	 */
	public static final String			TAG						= CommentActivity.class.getSimpleName(), EXTRA_CONTENT_ID = "extra_content_id";
	public static final String			TAG_COMMENT				= "comment", TAG_SEND_COMMENT = "send_comment";

	public static final int				LIST_STATUS_IDLE		= 0, LIST_STATUS_LOADING = 1, LIST_STATUS_ERROR = 2;
	public static final int				LIST_STATUS_EMPTY		= 3, LIST_STATUS_END = 3;

	private DialogCustom				dc;
	private DB							db;
	private Prefs						prefs;

	private VIVAAdapter					adapter;

	private Content						content					= null;

	private ListView					listView;
	private EditText					edit_comment;

	/**
	 * last_create_date is set by fillData and serves as the paging cursor for the next list
	 * request.
	 */
	private String						content_id, last_create_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			content_id = extras.getString(EXTRA_CONTENT_ID);
		}

		db = DB.getInstance(this);
		prefs = Prefs.getInstance(this);

		// The AT tagging library is initialised here, before sendTag builds its ATParams.
		ATTag.init(getApplication(), "YOUR_LOG", "YOUR_SITE_ID", "3").setLogDomain(".ati-host.net");
		dc = new DialogCustom(this, R.style.ThemeWithCorners);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_comment);

		edit_comment = (EditText) findViewById(R.id.edit_comment);
		listView = (ListView) findViewById(R.id.list);

		edit_comment.setText("");

		edit_comment.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME send action is handled and consumed; a login member id of 0 counts
				// as not logged in and gets a toast instead of a request.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (prefs.getLoginMemberId() == 0) {
						Toast.makeText(CommentActivity.this, R.string.need_login, Toast.LENGTH_SHORT).show();
					} else {
						// Empty text gets an inline error on the field instead of being sent.
						if (!v.getText().toString().equals("")) {
							startRequestSendComment(v.getText().toString());
						} else {
							v.setError(getResources().getString(R.string.invalid_comment));
						}
					}
					return true;
				}
				return false;
			}
		});

		// The adapter is filled from the DB cache before it is attached, so cached comments show
		// at once.
		adapter = new VIVAAdapter(this);
		adapter.setState(VIVAAdapter.STATE_IDLE);
		fillData();
		adapter.notifyDataSetChanged();

		ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Tapping either state row (for example after an error) requests the next page.
				switch (adapter.getItemViewType(position)) {
				case ItemView.VIEW_TYPE_STATE_1:
				case ItemView.VIEW_TYPE_STATE_2:
					startRequestComment(true);
					break;
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			// Records that the list was last seen away from the bottom, so reaching the bottom
			// starts at most one load per arrival instead of one on every onScroll call.
			private boolean	first_visible			= false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last item is visible when these sum to the total, e.g. 5 + 5 == 10; a list
				// that fits on screen starts with first_visible false and does not load on its
				// own.
				int scroll = firstVisibleItem + visibleItemCount;
				if (scroll == totalItemCount) {
					if (first_visible) {
						// Loading only from the idle state stops a second request while one is
						// running and stops automatic retries after an error.
						if (adapter.getState() == VIVAAdapter.STATE_IDLE) {
							startRequestComment(true);
						}
					}
					first_visible = false;
				} else {
					first_visible = true;
				}
			}
		});

		checkSession();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_down_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sendTag(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the DB on each resume; the guard skips this if onCreate has not set up the
		// adapter.
		if (adapter != null) {
			fillData();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both request kinds are cancelled by tag so their callbacks do not run after the activity
		// stops.
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SEND_COMMENT + "-" + content_id);
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_COMMENT + "-" + content_id);
	}

	private void sendTag(String publish_date) {
		// e.g. content id 42 gives "COMMENT_SCREEN#42", and a paging call adds "#" plus the cursor
		// date.
		String screen = "COMMENT_SCREEN#" + content_id;
		if (publish_date != null) {
			screen += "#" + publish_date;
		}

		/* GA */
		Tracker tracker = VIVATracker.getInstance(this).getTracker();
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName(screen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		/* AT */
		ATParams atp = new ATParams();
		atp.setPage(screen);
		atp.xt_sendTag();
	}

	private void fillData() {
		// finish() only schedules closing, so the comments below are still loaded into the
		// adapter.
		content = db.getContent(content_id);
		if (content == null) {
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
		}

		ArrayList<ItemView> item_views = db.getAllComment(content_id);
		// The loop keeps overwriting, so the cursor ends up as string_1 of the last COMMENT_1 item
		// in list order.
		for (ItemView item_view : item_views) {
			if (item_view.view_type == ItemView.VIEW_TYPE_COMMENT_1) {
				last_create_date = item_view.string_1;
			}
		}

		adapter.setData(item_views);
	}

	private void checkSession() {
		// An empty cache always fetches; otherwise the fetch happens only if the stored session
		// time is over an hour old, e.g. 90 minutes ago refetches and 30 minutes ago does not.
		if (adapter.getData().size() == 0) {
			startRequestComment(false);
		} else {
			long last_ts = db.getSession(TAG_COMMENT + "-" + content_id);
			if ((System.currentTimeMillis() - last_ts) > DateUtils.HOUR_IN_MILLIS) {
				startRequestComment(false);
			}
		}
	}

	private void updateSession() {
		// A stored time of 0 is treated as no session row, so a new one is added instead of
		// updated.
		if (db.getSession(TAG_COMMENT + "-" + content_id) != 0) {
			db.updateSession(TAG_COMMENT + "-" + content_id);
		} else {
			db.addSession(TAG_COMMENT + "-" + content_id);
		}
	}

	private void startRequestSendComment(final String comment) {
		// The blocking dialog shows progress with a cancel button that cancels the send request by
		// tag and dismisses the dialog.
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.processing);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_SEND_COMMENT + "-" + content_id);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);

		String url = "http://api.service.example/rest/" + "comment" + "/content_id/" + Uri.encode(content_id);

		VolleyStringRequest requestSendComment = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int status = json.getInt("status");
					String message = json.getString("message");
					// Status 1 reloads the first page, which replaces the cached comments, then
					// closes the dialog and clears the input; any other status shows the server
					// message and turns the button into "close".
					if (status == 1) {
						/* Success */
						startRequestComment(false);
						dc.dismiss();
						edit_comment.setText("");
					} else {
						/* Other */
						dc.progress.setVisibility(View.GONE);
						dc.text_message.setText(message);
						dc.button1.setText(R.string.dialog_close);
					}
				} catch (JSONException e) {
					dc.progress.setVisibility(View.GONE);
					dc.text_message.setText(e.getMessage());
					dc.button1.setText(R.string.dialog_close);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dc.progress.setVisibility(View.GONE);
				dc.text_message.setText(Function.parseVolleyError(error));
				dc.button1.setText(R.string.dialog_close);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_id", String.valueOf(prefs.getLoginMemberId()));
				params.put("comment", comment);
				return params;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(requestSendComment, TAG_SEND_COMMENT + "-" + content_id);
	}

	private void startRequestComment(final boolean more) {
		// The loading state is shown before the request so the scroll listener will not start
		// another load.
		adapter.setState(VIVAAdapter.STATE_LOADING);
		adapter.notifyDataSetChanged();

		String url = "http://api.service.example/rest/" + "commentlist" + "/content_id/" + Uri.encode(content_id);
		// Only paging appends the cursor and sends a tracking hit; paging with no cursor yet
		// requests the same URL as a full refresh.
		if (more) {
			if (last_create_date != null) {
				url += "/last_create_date/" + Uri.encode(last_create_date);
				sendTag(last_create_date);
			} else {
				sendTag(null);
			}
		}

		VolleyStringRequest requestComment = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Parsing and DB writes run in doInBackground, and onPostExecute updates the
				// adapter on the UI thread.
				new AsyncTask<String, Void, JSONParser>() {
					protected JSONParser doInBackground(String... params) {
						JSONParser parser = new JSONParser(CommentActivity.this);
						ArrayList<ItemView> item_views = parser.parseItemView(params[0]);
						if (parser.getStatus() != JSONParser.RESULT_ERROR) {
							/* Success */
							if (!more) {
								db.deleteAllComment(content_id);
							}
							if (parser.getStatus() == JSONParser.RESULT_CONTENT) {
								db.addAllComment(item_views, content_id);
							}

							updateSession();
						}
						return parser;
					}

					protected void onPostExecute(JSONParser parser) {
						if (parser.getStatus() != JSONParser.RESULT_ERROR) {
							// checkState gets whether the page came back empty, then fillData
							// re-reads the cache, which also moves the paging cursor.
							adapter.checkState(parser.getStatus() == JSONParser.RESULT_EMPTY);
							fillData();
						} else {
							/* Exception */
							adapter.setState(VIVAAdapter.STATE_ERROR);
							adapter.setStateMessage(parser.getMessage());
						}
						adapter.notifyDataSetChanged();
					}
				}.execute(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				adapter.setState(VIVAAdapter.STATE_ERROR);
				adapter.setStateMessage(Function.parseVolleyError(error));
				adapter.notifyDataSetChanged();
			}
		});

		// Any pending list request for this content is cancelled before queueing, so an older
		// response is not delivered after a newer one is sent.
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_COMMENT + "-" + content_id);
		VolleySingleton.getInstance(this).addToRequestQueue(requestComment, TAG_COMMENT + "-" + content_id);
	}
}
