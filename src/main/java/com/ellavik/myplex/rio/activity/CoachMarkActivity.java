/*
 * Shows a tap-through overlay that highlights one rectangle of the screen and explains it, either
 * for the main screen in three steps or for the channel screen in one step, chosen by an intent
 * extra. onCreate reads the extra, binds the views and draws step 1 through displayCoach, which
 * sizes the highlight, its offsets and the message block for the current coach and step. Each tap
 * on the root layout goes to onClick, which either advances the step and redraws or, on the last
 * step, stores the "hide" checkbox in shared preferences and closes with a fade. An unknown or
 * missing coach value draws nothing and closes on the first tap.
 */
package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.share.Font;

import id.co.ixnoria.library.share.Function;

public class CoachMarkActivity extends Activity implements OnClickListener {

	public static final String		TAG						= CoachMarkActivity.class.getSimpleName();

	/**
	 * Carries one of the COACH_* values; a missing extra leaves coach at COACH_NONE.
	 */
	public static final String		EXTRA_COACH				= "extra_coach";

	public static final int			COACH_NONE				= 0;
	public static final int			COACH_MAIN				= 1;
	public static final int			COACH_CHANNEL			= 2;

	/**
	 * PROPERTY_COACH_HIDE is written with the checkbox value whenever either coach closes, and it
	 * presets the checkbox the next time a coach starts; the per-coach key below gets the same
	 * value.
	 */
	public static final String		PROPERTY_COACH_HIDE		= "coach_hide";
	public static final String		PROPERTY_COACH_MAIN		= "coach_main";
	public static final String		PROPERTY_COACH_CHANNEL	= "coach_channel";

	private int						coach					= COACH_NONE;
	/**
	 * One-based step within the current coach, reset to 1 in onCreate.
	 */
	private int						step					= 1;

	private RelativeLayout			layout;
	private LinearLayout			layout_message;
	private ImageView				image;
	private View					view_top, view_left;
	private TextView				text_title, text_message, text_tap;
	private CheckBox				check_hide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			coach = extras.getInt(EXTRA_COACH, COACH_NONE);
		}

		setContentView(R.layout.activity_coach_mark);

		layout = (RelativeLayout) findViewById(R.id.layout);
		layout_message = (LinearLayout) findViewById(R.id.layout_message);

		image = (ImageView) findViewById(R.id.image);

		view_top = findViewById(R.id.view_top);
		view_left = findViewById(R.id.view_left);

		text_title = (TextView) findViewById(R.id.text_title);
		text_message = (TextView) findViewById(R.id.text_message);
		text_tap = (TextView) findViewById(R.id.text_tap);

		check_hide = (CheckBox) findViewById(R.id.check_hide);

		text_title.setTypeface(Font.getInstance(this).getRobotoLight());
		text_message.setTypeface(Font.getInstance(this).getRobotoLight());

		// The whole overlay is the tap target, so any tap advances or closes.
		layout.setOnClickListener(this);

		step = 1;

		displayCoach();
	}

	@Override
	public void onClick(View v) {
		switch (coach) {
		case COACH_MAIN:
			// Taps at steps 1 and 2 advance; the third tap saves the checkbox state and closes.
			if (step < 3) {
				step++;
				displayCoach();
			} else {
				SharedPreferences prefs = Function.getSharedPreferences(this);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PROPERTY_COACH_HIDE, check_hide.isChecked());
				editor.putBoolean(PROPERTY_COACH_MAIN, check_hide.isChecked());
				editor.commit();

				finish();
				overridePendingTransition(0, R.anim.disappear_alpha);
			}
			break;
		case COACH_CHANNEL:
			// step starts at 1 and this branch is the only place it could grow, so the first tap
			// on the channel coach always saves and closes.
			if (step < 1) {
				step++;
				displayCoach();
			} else {
				SharedPreferences prefs = Function.getSharedPreferences(this);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PROPERTY_COACH_HIDE, check_hide.isChecked());
				editor.putBoolean(PROPERTY_COACH_CHANNEL, check_hide.isChecked());
				editor.commit();

				finish();
				overridePendingTransition(0, R.anim.disappear_alpha);
			}
			break;
		default:
			finish();
			overridePendingTransition(0, R.anim.disappear_alpha);
			break;
		}
	}

	private void displayCoach() {
		// w and h size the highlight, t and l are its top and left offsets, and message_top places
		// the message; all stay 0 for COACH_NONE.
		int w = 0, h = 0, t = 0, l = 0, margin = 0, message_top = 0;

		Resources resources = getResources();

		float scale_density = resources.getDisplayMetrics().scaledDensity;

		// Reads the theme's action bar height in pixels and then returns the TypedArray to the
		// pool with recycle().
		TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		int action_bar_size = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		// Ten scaled-density units, e.g. 30 px when scaledDensity is 3.0.
		margin = (int) (10 * scale_density);

		String title = null, message = null, tap = null;

		switch (coach) {
		case COACH_MAIN:
			switch (step) {
			case 1:
				// Step 1 highlights a square the size of the action bar at the top-left corner.
				w = action_bar_size;
				h = action_bar_size;

				t = 0;
				l = 0;

				message_top = h + margin;

				title = resources.getString(R.string.coach_title_1_1);
				message = resources.getString(R.string.coach_message_1_1);
				tap = resources.getString(R.string.coach_tap_to_next);

				SharedPreferences prefs = Function.getSharedPreferences(this);
				// The checkbox is preset from the stored hide flag only when a coach starts, so
				// later steps keep whatever the user ticked.
				check_hide.setChecked(prefs.getBoolean(PROPERTY_COACH_HIDE, false));
				break;
			case 2:
				w = resources.getDimensionPixelOffset(R.dimen.coach_1_2_3_width);
				h = action_bar_size;

				t = 0;
				// The second slot from the right: with a 1080 px screen and w = 144, l = 792,
				// covering 792 to 936.
				l = resources.getDisplayMetrics().widthPixels - (w * 2);

				message_top = h + margin;

				title = resources.getString(R.string.coach_title_1_2);
				message = resources.getString(R.string.coach_message_1_2);
				tap = resources.getString(R.string.coach_tap_to_next);
				break;
			case 3:
				w = resources.getDimensionPixelOffset(R.dimen.coach_1_2_3_width);
				h = action_bar_size;

				t = 0;
				// The rightmost slot: with the same numbers l = 936, covering 936 to 1080.
				l = resources.getDisplayMetrics().widthPixels - w;

				message_top = h + margin;

				title = resources.getString(R.string.coach_title_1_3);
				message = resources.getString(R.string.coach_message_1_3);
				tap = resources.getString(R.string.coach_tap_to_next);
				break;
			}
			break;
		case COACH_CHANNEL:
			// The span between the left action-bar square and the two right slots: 1080 - 2 * 144
			// - 168 = 624 wide, starting at l = 168 and ending at 792.
			w = resources.getDisplayMetrics().widthPixels - (resources.getDimensionPixelOffset(R.dimen.coach_1_2_3_width) * 2) - action_bar_size;
			h = action_bar_size;

			t = 0;
			l = action_bar_size;

			message_top = h + margin;

			title = resources.getString(R.string.coach_title_2);
			message = resources.getString(R.string.coach_message_2);
			tap = resources.getString(R.string.coach_tap_to_close);

			SharedPreferences prefs = Function.getSharedPreferences(this);
			check_hide.setChecked(prefs.getBoolean(PROPERTY_COACH_HIDE, false));
			break;
		}

		// view_top and view_left are resized to t and l to offset the image, and the image is
		// resized to w by h.
		ViewGroup.LayoutParams params_top_view = view_top.getLayoutParams();
		params_top_view.height = t;

		ViewGroup.LayoutParams params_left_view = view_left.getLayoutParams();
		params_left_view.width = l;

		ViewGroup.LayoutParams params_image = image.getLayoutParams();
		params_image.width = w;
		params_image.height = h;

		// The message is centred horizontally and placed message_top from the top, which puts it
		// one margin below the highlight.
		RelativeLayout.LayoutParams params_message = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params_message.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_message.setMargins(margin, message_top, margin, margin);
		layout_message.setLayoutParams(params_message);

		text_title.setText(title);
		text_message.setText(message);
		text_tap.setText(tap);
	}
}
