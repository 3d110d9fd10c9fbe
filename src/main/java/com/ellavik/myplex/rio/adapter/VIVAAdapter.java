/*
 * Drives a list of mixed rows built from an ItemView list, with one extra footer row after the
 * data that shows the adapter's loading state. getView picks a layout and a cached holder for each
 * row's view type, then binds the item's fields to it. Callers set the footer through setState,
 * setStateMessage or checkState, and that state also decides whether the footer can be clicked.
 * Content rows link the rate, comment and favorite controls to their own click listeners. A
 * favorite click sends a tagged Volley POST while a modal dialog shows progress; the result either
 * updates the stored flag and the in-memory item or puts the toggle back.
 */
package com.ellavik.myplex.rio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.activity.CommentActivity;
import com.ellavik.myplex.rio.activity.RateActivity;
import com.ellavik.myplex.rio.activity.SearchActivity;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.share.Font;
import com.ellavik.myplex.rio.share.Param;
import com.ellavik.myplex.rio.util.DB;
import com.ellavik.myplex.rio.util.LocalFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row count is always the data size plus one, so the position equal to data.size() is the
 * state footer and every smaller position indexes data directly.
 */
public class VIVAAdapter extends BaseAdapter {
	public static final String TAG = VIVAAdapter.class.getSimpleName();
	/**
	 * One Volley tag is used both to queue each favorite request and to cancel pending ones from
	 * the dialog's cancel button.
	 */
	public static final String TAG_FAVORITE = "favorite";
	private Context context;
	private LayoutInflater layoutInflater;
	private Param param;
	private DB db;
	private Prefs prefs;
	private Font font;
	/**
	 * options_preview is used for content images and options_round for comment avatars.
	 */
	private DisplayImageOptions options_preview, options_round;
	private DialogCustom dc;
	/**
	 * Holds one of the STATE_* constants below. It starts at STATE_NONE, which hides the footer,
	 * and is read by getView and isEnabled.
	 */
	private int state = 0;
	/**
	 * Shown as the footer text only while the state is STATE_ERROR; the other states use string
	 * resources.
	 */
	private String state_message = "";
	/**
	 * setData replaces this reference with the caller's own list object, so the adapter and the
	 * caller then share one list.
	 */
	private ArrayList<ItemView> data = new ArrayList<ItemView>();
	/**
	 * Footer states. Only EMPTY, IDLE and ERROR make the footer row clickable, as isEnabled shows.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_EMPTY = 1;
	public static final int STATE_IDLE = 2;
	public static final int STATE_LOADING = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_END = 5;

	public VIVAAdapter(Context context) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.param = Param.getInstance(context);
		this.db = DB.getInstance(context);
		this.prefs = Prefs.getInstance(context);
		this.font = Font.getInstance(context);

		// The shared ImageLoader is configured only when no earlier caller has done so, so the
		// first configuration is kept and the displayImage calls in getView run against a
		// configured loader.
		if (ImageLoader.getInstance().isInited() == false)
			ImageLoader.getInstance().init(Function.getImageLoaderConfiguration(context));

		// Content images are decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for
		// ARGB_8888. resetViewBeforeLoading clears a recycled ImageView so it does not briefly
		// show the previous row's picture.
		this.options_preview = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_empty)
				.showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();

		// Avatars use the rounded displayer, and the contact drawable serves for loading, empty
		// URI and failure alike, so an avatar never shows the error image.
		this.options_round = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(1000))
				.showImageOnLoading(R.drawable.image_contact)
				.showImageForEmptyUri(R.drawable.image_contact)
				.showImageOnFail(R.drawable.image_contact)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();

		// A single dialog is built once and reused by every favorite request, so only one
		// request's progress can be shown at a time.
		this.dc = new DialogCustom(context, R.style.ThemeWithCorners);
	}

	/**
	 * Stores the given list itself rather than a copy. Callers still have to refresh the list view
	 * for the new rows to appear.
	 */
	public void setData(ArrayList<ItemView> data) {
		this.data = data;
	}

	public ArrayList<ItemView> getData() {
		return this.data;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Sets the footer state after a load. When is_empty is true and the list holds 0 items, the
	 * state becomes STATE_EMPTY; with 12 items it becomes STATE_END. When is_empty is false the
	 * state is STATE_IDLE whatever the size.
	 */
	public void checkState(boolean is_empty) {
		if (is_empty) {
			if (this.data.size() == 0)
				this.state = STATE_EMPTY;
			else
				this.state = STATE_END;
		} else
			this.state = STATE_IDLE;
	}

	public String getStateMessage() {
		return this.state_message;
	}

	public void setStateMessage(String state_message) {
		this.state_message = state_message;
	}

	/**
	 * Walks the whole list and keeps overwriting the result, so it returns string_3 of the last
	 * content row, not the first. For rows [header, content_1 "a", content_3 "b"] it returns "b".
	 * If there are no content rows it returns the empty string.
	 */
	public String getLastPublishDate() {
		String publish_date = "";

		for (ItemView item_view : this.data) {
			switch (item_view.view_type) {
			// content view types
			case ItemView.VIEW_TYPE_CONTENT_1:
			case ItemView.VIEW_TYPE_CONTENT_2:
			case ItemView.VIEW_TYPE_CONTENT_3:
				publish_date = item_view.string_3;
				break;
			}
		}

		return publish_date;
	}

	/**
	 * For a list of 5 items, position 5 is the footer, and positions 0 to 4 return the item's own
	 * view_type.
	 */
	@Override
	public int getItemViewType(int position) {
		// the extra last row is the state footer (type 0)
		return position > this.data.size() - 1 ? ItemView.VIEW_TYPE_STATE_1 : this.data.get(position).view_type;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every value returned by getItemViewType to lie between 0 and this count
		// minus one, so every view_type stored in an item must stay below VIEW_TYPE_COUNT.
		return ItemView.VIEW_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		// The added 1 is the footer, so an empty list still yields one row showing the state.
		return this.data.size() + 1;
	}

	@Override
	public ItemView getItem(int position) {
		// Returns null for the footer position, so any caller of getItem must handle null.
		return position > this.data.size() - 1 ? null : this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids do not stay with an item when rows are inserted or
		// removed.
		return position;
	}

	/**
	 * The footer is clickable only in IDLE, EMPTY or ERROR, so it cannot be clicked during
	 * LOADING, END or NONE. Data rows use each item's own enabled flag.
	 */
	@Override
	public boolean isEnabled(int position) {
		boolean result;

		if (position > this.data.size() - 1) {
			if (this.state == STATE_IDLE || this.state == STATE_EMPTY || this.state == STATE_ERROR)
				result = true;
			else
				result = false;
		} else
			result = this.data.get(position).enabled;

		return result;
	}

	/**
	 * Each case inflates its layout and stores a holder in the view tag the first time, then
	 * reuses both when the list passes back a recycled view. The cast on getTag holds because the
	 * list only recycles views of the same view type. CutPasteId is suppressed because the same
	 * ids are looked up in different layouts.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemState1 holder_state_1;
		ViewItemState2 holder_state_2;
		ViewItemSpace holder_space;
		ViewItemHeader1 holder_header_1;
		ViewItemTag holder_tag;
		ViewItemBanner holder_banner;
		ViewItemContent1 holder_content_1;
		ViewItemContent2 holder_content_2;
		ViewItemContent3 holder_content_3;
		ViewItemContentDescription holder_content_description;
		ViewItemContentStatus holder_content_status;
		ViewItemComment1 holder_comment_1;

		switch (getItemViewType(position)) {
		case ItemView.VIEW_TYPE_STATE_1: // state footer
			if (convertView == null) {
				holder_state_1 = new ViewItemState1();
				convertView = this.layoutInflater.inflate(R.layout.item_view_state_1, parent, false);
				holder_state_1.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				holder_state_1.title = (TextView) convertView.findViewById(R.id.title);
				holder_state_1.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder_state_1);
			} else
				holder_state_1 = (ViewItemState1) convertView.getTag();

			// STATE_NONE hides the whole footer layout, and only LOADING shows the spinner. If the
			// state is not one of the six constants, nothing is changed and the recycled view
			// keeps its old content.
			switch (this.state) {
			case STATE_NONE:
				holder_state_1.layout.setVisibility(View.GONE);
				break;
			case STATE_EMPTY:
				holder_state_1.layout.setVisibility(View.VISIBLE);
				holder_state_1.title.setText(this.context.getResources().getString(R.string.state_empty));
				holder_state_1.progress.setVisibility(View.GONE);
				break;
			case STATE_IDLE:
				holder_state_1.layout.setVisibility(View.VISIBLE);
				holder_state_1.title.setText(this.context.getResources().getString(R.string.state_idle));
				holder_state_1.progress.setVisibility(View.GONE);
				break;
			case STATE_LOADING:
				holder_state_1.layout.setVisibility(View.VISIBLE);
				holder_state_1.title.setText(this.context.getResources().getString(R.string.state_loading));
				holder_state_1.progress.setVisibility(View.VISIBLE);
				break;
			case STATE_ERROR:
				holder_state_1.layout.setVisibility(View.VISIBLE);
				holder_state_1.title.setText(this.state_message);
				holder_state_1.progress.setVisibility(View.GONE);
				break;
			case STATE_END:
				holder_state_1.layout.setVisibility(View.VISIBLE);
				holder_state_1.title.setText(this.context.getResources().getString(R.string.state_end));
				holder_state_1.progress.setVisibility(View.GONE);
				break;
			}
			break;

		case ItemView.VIEW_TYPE_STATE_2: // state row
			if (convertView == null) {
				holder_state_2 = new ViewItemState2();
				convertView = this.layoutInflater.inflate(R.layout.item_view_state_2, parent, false);
				holder_state_2.title = (TextView) convertView.findViewById(R.id.title);
				holder_state_2.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder_state_2);
			} else
				holder_state_2 = (ViewItemState2) convertView.getTag();

			holder_state_2.title.setText(this.data.get(position).title);
			// An inline state row shows its spinner only when the item's boolean_1 is true.
			holder_state_2.progress.setVisibility(this.data.get(position).boolean_1 ? View.VISIBLE : View.GONE);
			break;

		case ItemView.VIEW_TYPE_SPACE: // space
			if (convertView == null) {
				holder_space = new ViewItemSpace();
				convertView = this.layoutInflater.inflate(R.layout.item_view_space, parent, false);
				holder_space.space = (View) convertView.findViewById(R.id.space);
				convertView.setTag(holder_space);
			} else
				holder_space = (ViewItemSpace) convertView.getTag();
			// The space and banner rows bind no data; only their holders are created.
			break;

		case ItemView.VIEW_TYPE_HEADER_1: // header
			if (convertView == null) {
				holder_header_1 = new ViewItemHeader1();
				convertView = this.layoutInflater.inflate(R.layout.item_view_header_1, parent, false);
				holder_header_1.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				holder_header_1.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder_header_1);
			} else
				holder_header_1 = (ViewItemHeader1) convertView.getTag();

			holder_header_1.title.setText(this.data.get(position).title);
			break;

		case ItemView.VIEW_TYPE_TAG: // tags
			if (convertView == null) {
				holder_tag = new ViewItemTag();
				convertView = this.layoutInflater.inflate(R.layout.item_view_tag, parent, false);
				holder_tag.tag = (TextView) convertView.findViewById(R.id.tag);
				holder_tag.tag.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_tag);
			} else
				holder_tag = (ViewItemTag) convertView.getTag();

			// The text is cleared first because a recycled view still holds the spans appended on
			// its last bind, and append would add to them.
			holder_tag.tag.setText("");
			String description = this.data.get(position).description;
			// Joins the tags with " #" and then splits on spaces. For example, "music , live show"
			// becomes "music #live show", then "#music #live show", which splits into the 3 tokens
			// "#music", "#live" and "show". A word containing a space therefore becomes several
			// tokens.
			description = ("#" + description.replaceAll(" , ", " #"));
			String[] tags = description.split(" ");
			int i = 0;

			for (final String tag : tags) {
				SpannableString tag_linkable = SpannableString.valueOf(tag);

				// Each span captures its own token, leading "#" included, and sends it to
				// SearchActivity as extra_keyword.
				ClickableSpan clickable_span = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent i = new Intent(VIVAAdapter.this.context, SearchActivity.class);
						i.putExtra("extra_keyword", tag);
						VIVAAdapter.this.context.startActivity(i);
					}
				};

				tag_linkable.setSpan(clickable_span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The counter only makes sure a space goes between tokens and not before the first
				// one.
				if (i != 0)
					holder_tag.tag.append(" ");

				holder_tag.tag.append(tag_linkable);
				i++;
			}

			// Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and
			// the tags could not be clicked.
			holder_tag.tag.setMovementMethod(LinkMovementMethod.getInstance());
			holder_tag.tag.setBackgroundResource(R.drawable.transparent);
			break;

		case ItemView.VIEW_TYPE_BANNER: // banner
			if (convertView == null) {
				holder_banner = new ViewItemBanner();
				convertView = this.layoutInflater.inflate(R.layout.item_view_banner, parent, false);
				holder_banner.frame = (RelativeLayout) convertView.findViewById(R.id.frame);
				convertView.setTag(holder_banner);
			} else
				holder_banner = (ViewItemBanner) convertView.getTag();
			break;

		case ItemView.VIEW_TYPE_CONTENT_1: // content with image and status
			if (convertView == null) {
				holder_content_1 = new ViewItemContent1();
				convertView = this.layoutInflater.inflate(R.layout.item_view_content_1, parent, false);
				holder_content_1.image = (ImageView) convertView.findViewById(R.id.image);
				holder_content_1.progress_image = (ProgressBar) convertView.findViewById(R.id.progress_image);
				holder_content_1.publish_date = (TextView) convertView.findViewById(R.id.publish_date);
				holder_content_1.title = (TextView) convertView.findViewById(R.id.title);
				holder_content_1.favorite = (ToggleButton) convertView.findViewById(R.id.favorite);
				holder_content_1.comment = (TextView) convertView.findViewById(R.id.comment);
				holder_content_1.status = (LinearLayout) convertView.findViewById(R.id.status);
				holder_content_1.status_image = (ImageView) convertView.findViewById(R.id.status_image);
				holder_content_1.status_title = (TextView) convertView.findViewById(R.id.status_title);
				holder_content_1.rate = (LinearLayout) convertView.findViewById(R.id.rate);
				holder_content_1.rate_bar = (RatingBar) convertView.findViewById(R.id.rate_bar);
				holder_content_1.rate_total = (TextView) convertView.findViewById(R.id.rate_total);
				holder_content_1.separator = (View) convertView.findViewById(R.id.separator);
				holder_content_1.note = (TextView) convertView.findViewById(R.id.note);
				holder_content_1.publish_date.setTypeface(this.font.getRobotoLight());
				holder_content_1.title.setTypeface(this.font.getRobotoLight());
				holder_content_1.status_title.setTypeface(this.font.getRobotoLight());
				holder_content_1.note.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_content_1);
			} else
				holder_content_1 = (ViewItemContent1) convertView.getTag();

			// The publish date is shown only when string_2 equals "V". string_3 is parsed with the
			// pattern in the default locale. If parsing fails the current time is used, so the
			// relative text then reads as just now. A value three hours old is shown by DateUtils
			// as a relative span such as "3 hours ago".
			if (this.data.get(position).string_2.equals("V")) {
				Date publish_date;

				try {
					publish_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.data.get(position).string_3);
				} catch (ParseException e) {
					publish_date = new Date();
				}

				holder_content_1.publish_date.setText(DateUtils.getRelativeTimeSpanString(publish_date.getTime()));
				holder_content_1.publish_date.setVisibility(View.VISIBLE);
			} else
				holder_content_1.publish_date.setVisibility(View.GONE);

			holder_content_1.title.setText(this.data.get(position).title);

			// The listeners are built again on every bind because recycled row views would
			// otherwise act on the item bound before, and each one captures the current item's id.
			holder_content_1.rate.setOnClickListener(new rateOnClickListener(this.data.get(position).id));
			holder_content_1.rate_bar.setRating((float) this.data.get(position).double_1);
			holder_content_1.rate_total.setText(String.valueOf(this.data.get(position).int_1));

			holder_content_1.comment.setText(String.valueOf(this.data.get(position).int_2));
			holder_content_1.comment.setOnClickListener(new commentOnClickListener(this.data.get(position).id));

			// The toggle reflects boolean_1. The listener gets the position and the toggle so the
			// request can update both the data item and the widget later.
			holder_content_1.favorite.setChecked(this.data.get(position).boolean_1);
			holder_content_1.favorite.setOnClickListener(new favoriteOnClickListener(position, holder_content_1.favorite, this.data.get(position).id));

			// The check reads string_1: "free" hides the status block, "unlocked" shows the unlock
			// icon, and any other value shows the lock icon.
			if (this.data.get(position).string_1.equals("free"))
				holder_content_1.status.setVisibility(View.GONE);
			else if (this.data.get(position).string_1.equals("unlocked")) {
				holder_content_1.status.setVisibility(View.VISIBLE);
				holder_content_1.status_image.setImageResource(R.drawable.ic_unlock);
			} else {
				holder_content_1.status.setVisibility(View.VISIBLE);
				holder_content_1.status_image.setImageResource(R.drawable.ic_lock);
			}

			// checkNote returns null when there is no note. The separator and the note are then
			// hidden together, and the text is reset so a recycled view shows no old note.
			String note = LocalFunction.checkNote(this.param, this.data.get(position).string_4, this.data.get(position).string_5, this.data.get(position).string_6);
			holder_content_1.note.setText(note != null ? note : "");
			holder_content_1.separator.setVisibility(note != null ? View.VISIBLE : View.GONE);
			holder_content_1.note.setVisibility(note != null ? View.VISIBLE : View.GONE);

			try {
				final ProgressBar progress = holder_content_1.progress_image;

				// The image tag remembers the URL last requested for this ImageView. The load is
				// skipped when the tag already equals the item's URL, which avoids reloading and
				// flicker when the same row is bound again. The tag is set only after the load is
				// started.
				if (holder_content_1.image.getTag() == null || holder_content_1.image.getTag().equals(this.data.get(position).image_url) == false) {
					ImageLoader.getInstance().displayImage(this.data.get(position).image_url, holder_content_1.image, this.options_preview, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progress.setVisibility(View.GONE);
						}
					});

					holder_content_1.image.setTag(this.data.get(position).image_url);
				}
			} catch (IllegalStateException e) {
			} catch (OutOfMemoryError e) {
			}
			break;

		case ItemView.VIEW_TYPE_CONTENT_2: // content without image
			if (convertView == null) {
				holder_content_2 = new ViewItemContent2();
				convertView = this.layoutInflater.inflate(R.layout.item_view_content_2, parent, false);
				holder_content_2.publish_date = (TextView) convertView.findViewById(R.id.publish_date);
				holder_content_2.title = (TextView) convertView.findViewById(R.id.title);
				holder_content_2.favorite = (ToggleButton) convertView.findViewById(R.id.favorite);
				holder_content_2.comment = (TextView) convertView.findViewById(R.id.comment);
				holder_content_2.rate = (LinearLayout) convertView.findViewById(R.id.rate);
				holder_content_2.rate_bar = (RatingBar) convertView.findViewById(R.id.rate_bar);
				holder_content_2.rate_total = (TextView) convertView.findViewById(R.id.rate_total);
				holder_content_2.separator = (View) convertView.findViewById(R.id.separator);
				holder_content_2.note = (TextView) convertView.findViewById(R.id.note);
				holder_content_2.publish_date.setTypeface(this.font.getRobotoLight());
				holder_content_2.title.setTypeface(this.font.getRobotoLight());
				holder_content_2.note.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_content_2);
			} else
				holder_content_2 = (ViewItemContent2) convertView.getTag();

			// Binds like content_1 without the image and the status block: the same date rule,
			// rate, comment, favorite and note.
			if (this.data.get(position).string_2.equals("V")) {
				Date publish_date;

				try {
					publish_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.data.get(position).string_3);
				} catch (ParseException e) {
					publish_date = new Date();
				}

				holder_content_2.publish_date.setText(DateUtils.getRelativeTimeSpanString(publish_date.getTime()));
				holder_content_2.publish_date.setVisibility(View.VISIBLE);
			} else
				holder_content_2.publish_date.setVisibility(View.GONE);

			holder_content_2.title.setText(this.data.get(position).title);

			holder_content_2.rate.setOnClickListener(new rateOnClickListener(this.data.get(position).id));
			holder_content_2.rate_bar.setRating((float) this.data.get(position).double_1);
			holder_content_2.rate_total.setText(String.valueOf(this.data.get(position).int_1));

			holder_content_2.comment.setText(String.valueOf(this.data.get(position).int_2));
			holder_content_2.comment.setOnClickListener(new commentOnClickListener(this.data.get(position).id));

			holder_content_2.favorite.setChecked(this.data.get(position).boolean_1);
			holder_content_2.favorite.setOnClickListener(new favoriteOnClickListener(position, holder_content_2.favorite, this.data.get(position).id));

			String note2 = LocalFunction.checkNote(this.param, this.data.get(position).string_4, this.data.get(position).string_5, this.data.get(position).string_6);
			holder_content_2.note.setText(note2 != null ? note2 : "");
			holder_content_2.separator.setVisibility(note2 != null ? View.VISIBLE : View.GONE);
			holder_content_2.note.setVisibility(note2 != null ? View.VISIBLE : View.GONE);
			break;

		case ItemView.VIEW_TYPE_CONTENT_3: // content with image
			if (convertView == null) {
				holder_content_3 = new ViewItemContent3();
				convertView = this.layoutInflater.inflate(R.layout.item_view_content_3, parent, false);
				holder_content_3.image = (ImageView) convertView.findViewById(R.id.image);
				holder_content_3.progress_image = (ProgressBar) convertView.findViewById(R.id.progress_image);
				holder_content_3.publish_date = (TextView) convertView.findViewById(R.id.publish_date);
				holder_content_3.title = (TextView) convertView.findViewById(R.id.title);
				holder_content_3.favorite = (ToggleButton) convertView.findViewById(R.id.favorite);
				holder_content_3.comment = (TextView) convertView.findViewById(R.id.comment);
				holder_content_3.rate = (LinearLayout) convertView.findViewById(R.id.rate);
				holder_content_3.rate_bar = (RatingBar) convertView.findViewById(R.id.rate_bar);
				holder_content_3.rate_total = (TextView) convertView.findViewById(R.id.rate_total);
				holder_content_3.separator = (View) convertView.findViewById(R.id.separator);
				holder_content_3.note = (TextView) convertView.findViewById(R.id.note);
				holder_content_3.publish_date.setTypeface(this.font.getRobotoLight());
				holder_content_3.title.setTypeface(this.font.getRobotoLight());
				holder_content_3.note.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_content_3);
			} else
				holder_content_3 = (ViewItemContent3) convertView.getTag();

			// Binds like content_1 without the lock status block; it keeps the image load and its
			// URL tag check.
			if (this.data.get(position).string_2.equals("V")) {
				Date publish_date;

				try {
					publish_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.data.get(position).string_3);
				} catch (ParseException e) {
					publish_date = new Date();
				}

				holder_content_3.publish_date.setText(DateUtils.getRelativeTimeSpanString(publish_date.getTime()));
				holder_content_3.publish_date.setVisibility(View.VISIBLE);
			} else
				holder_content_3.publish_date.setVisibility(View.GONE);

			holder_content_3.title.setText(this.data.get(position).title);

			holder_content_3.rate.setOnClickListener(new rateOnClickListener(this.data.get(position).id));
			holder_content_3.rate_bar.setRating((float) this.data.get(position).double_1);
			holder_content_3.rate_total.setText(String.valueOf(this.data.get(position).int_1));

			holder_content_3.comment.setText(String.valueOf(this.data.get(position).int_2));
			holder_content_3.comment.setOnClickListener(new commentOnClickListener(this.data.get(position).id));

			holder_content_3.favorite.setChecked(this.data.get(position).boolean_1);
			holder_content_3.favorite.setOnClickListener(new favoriteOnClickListener(position, holder_content_3.favorite, this.data.get(position).id));
			String note3 = LocalFunction.checkNote(this.param, this.data.get(position).string_4, this.data.get(position).string_5, this.data.get(position).string_6);
			holder_content_3.note.setText(note3 != null ? note3 : "");
			holder_content_3.separator.setVisibility(note3 != null ? View.VISIBLE : View.GONE);
			holder_content_3.note.setVisibility(note3 != null ? View.VISIBLE : View.GONE);

			try {
				final ProgressBar progress = holder_content_3.progress_image;

				if (holder_content_3.image.getTag() == null || holder_content_3.image.getTag().equals(this.data.get(position).image_url) == false) {
					ImageLoader.getInstance().displayImage(this.data.get(position).image_url, holder_content_3.image, this.options_preview, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progress.setVisibility(View.GONE);
						}
					});

					holder_content_3.image.setTag(this.data.get(position).image_url);
				}
			} catch (IllegalStateException e) {
			} catch (OutOfMemoryError e) {
			}
			break;

		case ItemView.VIEW_TYPE_CONTENT_DESCRIPTION: // content description
			if (convertView == null) {
				holder_content_description = new ViewItemContentDescription();
				convertView = this.layoutInflater.inflate(R.layout.item_view_content_description, parent, false);
				holder_content_description.description = (TextView) convertView.findViewById(R.id.description);
				holder_content_description.description.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_content_description);
			} else
				holder_content_description = (ViewItemContentDescription) convertView.getTag();

			// The description is read as HTML, so markup in it is rendered, not shown as text.
			holder_content_description.description.setText(Html.fromHtml(this.data.get(position).description));
			break;

		case ItemView.VIEW_TYPE_CONTENT_STATUS: // content status
			if (convertView == null) {
				holder_content_status = new ViewItemContentStatus();
				convertView = this.layoutInflater.inflate(R.layout.item_view_content_status, parent, false);
				holder_content_status.status_image = (ImageView) convertView.findViewById(R.id.status_image);
				holder_content_status.status_title = (TextView) convertView.findViewById(R.id.status_title);
				holder_content_status.status_action = (TextView) convertView.findViewById(R.id.status_action);
				holder_content_status.status_title.setTypeface(this.font.getRobotoLight());
				holder_content_status.status_action.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_content_status);
			} else
				holder_content_status = (ViewItemContentStatus) convertView.getTag();

			// The lock state comes from the title field here. Only "unlocked" shows the unlock
			// icon and text, and every other value shows the locked ones.
			if (this.data.get(position).title.equals("unlocked")) {
				holder_content_status.status_image.setImageResource(R.drawable.ic_unlock);
				holder_content_status.status_action.setText(R.string.status_action_unlocked);
			} else {
				holder_content_status.status_image.setImageResource(R.drawable.ic_lock);
				holder_content_status.status_action.setText(R.string.status_action_locked);
			}
			break;

		case ItemView.VIEW_TYPE_COMMENT_1: // comment
			if (convertView == null) {
				holder_comment_1 = new ViewItemComment1();
				convertView = this.layoutInflater.inflate(R.layout.item_view_comment_1, parent, false);
				holder_comment_1.image = (ImageView) convertView.findViewById(R.id.image);
				holder_comment_1.title = (TextView) convertView.findViewById(R.id.title);
				holder_comment_1.date = (TextView) convertView.findViewById(R.id.date);
				holder_comment_1.description = (TextView) convertView.findViewById(R.id.description);
				holder_comment_1.description.setTypeface(this.font.getRobotoLight());
				convertView.setTag(holder_comment_1);
			} else
				holder_comment_1 = (ViewItemComment1) convertView.getTag();

			holder_comment_1.title.setText(this.data.get(position).title);
			holder_comment_1.description.setText(this.data.get(position).description);

			Date date;

			try {
				// Comment rows take their date from string_1 instead of string_3. The same pattern
				// is used, and a parse failure again falls back to the current time.
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this.data.get(position).string_1);
			} catch (ParseException e) {
				date = new Date();
			}

			holder_comment_1.date.setText(DateUtils.getRelativeTimeSpanString(date.getTime()));

			// An empty URL shows the placeholder and clears the tag. This way, when this recycled
			// view later gets a non-empty URL, the tag check cannot skip loading it.
			if (this.data.get(position).image_url.equals("")) {
				holder_comment_1.image.setImageResource(R.drawable.image_contact);
				holder_comment_1.image.setTag(null);
			} else if (holder_comment_1.image.getTag() == null || holder_comment_1.image.getTag().equals(this.data.get(position).image_url) == false) {
				ImageLoader.getInstance().displayImage(this.data.get(position).image_url, holder_comment_1.image, this.options_round);
				holder_comment_1.image.setTag(this.data.get(position).image_url);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Holder classes cache the child views of one layout each so getView does not call
	 * findViewById on every bind. Each field matches an id looked up in the matching case.
	 */
	public static class ViewItemState1 {
		RelativeLayout layout;
		TextView title;
		ProgressBar progress;
	}

	public static class ViewItemState2 {
		TextView title;
		ProgressBar progress;
	}

	public static class ViewItemSpace {
		View space;
	}

	public static class ViewItemHeader1 {
		RelativeLayout layout;
		TextView title;
	}

	public static class ViewItemTag {
		TextView tag;
	}

	public static class ViewItemBanner {
		RelativeLayout frame;
	}

	public static class ViewItemContent1 {
		ImageView image;
		ProgressBar progress_image;
		TextView publish_date;
		TextView title;
		ToggleButton favorite;
		TextView comment;
		LinearLayout status;
		ImageView status_image;
		TextView status_title;
		LinearLayout rate;
		RatingBar rate_bar;
		TextView rate_total;
		View separator;
		TextView note;
	}

	public static class ViewItemContent2 {
		TextView publish_date;
		TextView title;
		ToggleButton favorite;
		TextView comment;
		LinearLayout rate;
		RatingBar rate_bar;
		TextView rate_total;
		View separator;
		TextView note;
	}

	public static class ViewItemContent3 {
		ImageView image;
		ProgressBar progress_image;
		TextView publish_date;
		TextView title;
		ToggleButton favorite;
		TextView comment;
		LinearLayout rate;
		RatingBar rate_bar;
		TextView rate_total;
		View separator;
		TextView note;
	}

	public static class ViewItemContentDescription {
		TextView description;
	}

	public static class ViewItemContentStatus {
		ImageView status_image;
		TextView status_title;
		TextView status_action;
	}

	public static class ViewItemComment1 {
		ImageView image;
		TextView title;
		TextView date;
		TextView description;
	}

	/**
	 * Rating needs a logged-in member. A member id of 0 only shows a toast, and any other id opens
	 * RateActivity with the content id.
	 */
	private class rateOnClickListener implements View.OnClickListener {
		private String content_id;

		public rateOnClickListener(String content_id) {
			this.content_id = content_id;
		}

		@Override
		public void onClick(View v) {
			if (VIVAAdapter.this.prefs.getLoginMemberId() == 0)
				Toast.makeText(VIVAAdapter.this.context, R.string.need_login, Toast.LENGTH_SHORT).show();
			else {
				Intent i = new Intent(VIVAAdapter.this.context, RateActivity.class);
				i.putExtra("extra_content_id", this.content_id);
				VIVAAdapter.this.context.startActivity(i);
			}
		}
	}

	/**
	 * Comments open without a login check, passing the content id under the same extra key that
	 * the rate listener uses.
	 */
	private class commentOnClickListener implements View.OnClickListener {
		private String content_id;

		public commentOnClickListener(String content_id) {
			this.content_id = content_id;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(VIVAAdapter.this.context, CommentActivity.class);
			i.putExtra("extra_content_id", this.content_id);
			VIVAAdapter.this.context.startActivity(i);
		}
	}

	/**
	 * A ToggleButton flips its own checked state before onClick runs, so isChecked is already the
	 * value the user asked for. With no login, the flip is undone at once so the toggle matches
	 * the stored flag.
	 */
	private class favoriteOnClickListener implements View.OnClickListener {
		private int position;
		private ToggleButton button_favorite;
		private String content_id;

		public favoriteOnClickListener(int position, ToggleButton button_favorite, String content_id) {
			this.position = position;
			this.button_favorite = button_favorite;
			this.content_id = content_id;
		}

		@Override
		public void onClick(View v) {
			if (VIVAAdapter.this.prefs.getLoginMemberId() == 0) {
				Toast.makeText(VIVAAdapter.this.context, R.string.need_login, Toast.LENGTH_SHORT).show();
				this.button_favorite.setChecked(!this.button_favorite.isChecked());
			} else
				startRequestFavorite(this.position, this.button_favorite, this.content_id, this.button_favorite.isChecked());
		}
	}

	/**
	 * Runs one favorite change for the content and keeps the dialog open until it ends. is_checked
	 * is the requested new value; every failure path sets the toggle back to !is_checked, and only
	 * success writes the value through.
	 */
	private void startRequestFavorite(final int position, final ToggleButton button_favorite, final String content_id, final boolean is_checked) {
		this.dc.show();
		this.dc.progress.setVisibility(View.VISIBLE);
		this.dc.text_message.setText(R.string.processing);
		this.dc.button1.setText(R.string.dialog_cancel);
		// This one listener serves as both cancel and, after a failure, close. It cancels every
		// request tagged TAG_FAVORITE, restores the toggle and dismisses the dialog, so pressing
		// close after a failed request does the same.
		this.dc.button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(VIVAAdapter.this.context).cancelPendingRequests(TAG_FAVORITE);

				if (button_favorite != null)
					button_favorite.setChecked(!is_checked);

				VIVAAdapter.this.dc.dismiss();
			}
		});
		this.dc.button2.setVisibility(View.GONE);

		// The content id and the flag go in the URL path, and Uri.encode escapes any reserved
		// characters in them. The flag is the text "true" or "false".
		String url = "http://api.media.example/rest/favorite/content_id/" + Uri.encode(content_id) + "/is_favorite/" + Uri.encode(String.valueOf(is_checked));

		VolleyStringRequest request_favorite = new VolleyStringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json_object = new JSONObject(response);

							// getInt and getString throw JSONException when a key is missing or of
							// the wrong type, which leads to the catch below. A status of 1 is
							// success and any other value is a failure whose message is shown.
							int status = json_object.getInt("status");
							String message = json_object.getString("message");

							if (status == 1) {
								// On success the flag is written through db and into the in-memory
								// item at the position captured at bind time, so the next bind of
								// that row shows the new state. Only then is the dialog dismissed.
								VIVAAdapter.this.db.updateContentFavorite(content_id, is_checked);
								VIVAAdapter.this.data.get(position).boolean_1 = is_checked;
								VIVAAdapter.this.dc.dismiss();
							} else {
								// On failure the dialog stays open showing the server's message,
								// and its button becomes close.
								VIVAAdapter.this.dc.progress.setVisibility(View.GONE);
								VIVAAdapter.this.dc.text_message.setText(message);
								VIVAAdapter.this.dc.button1.setText(R.string.dialog_close);

								if (button_favorite != null)
									button_favorite.setChecked(!is_checked);
							}
						} catch (JSONException e) {
							VIVAAdapter.this.dc.progress.setVisibility(View.GONE);
							VIVAAdapter.this.dc.text_message.setText(e.getMessage());
							VIVAAdapter.this.dc.button1.setText(R.string.dialog_close);

							if (button_favorite != null)
								button_favorite.setChecked(!is_checked);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VIVAAdapter.this.dc.progress.setVisibility(View.GONE);
						// Network and HTTP errors are turned into text by
						// Function.parseVolleyError and shown in the dialog the same way as a
						// server failure.
						VIVAAdapter.this.dc.text_message.setText(Function.parseVolleyError(error));
						VIVAAdapter.this.dc.button1.setText(R.string.dialog_close);

						if (button_favorite != null)
							button_favorite.setChecked(!is_checked);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_id", String.valueOf(VIVAAdapter.this.prefs.getLoginMemberId()));
				return params;
			}
		};

		// The tag lets the dialog's cancel button remove this request from the shared queue while
		// it is still pending.
		VolleySingleton.getInstance(this.context).addToRequestQueue(request_favorite, TAG_FAVORITE);
	}
}
