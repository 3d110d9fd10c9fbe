/*
 * Shows search results for a keyword by placing a ChannelFragment in the content area, set up with
 * the search channel, the keyword and an optional URL tag. The toolbar has two rows: an action row
 * with the title and card-size buttons, and a search row with a text field. toggleSearch animates
 * between the two rows and swaps their visibility only when the incoming animation ends.
 * Submitting a keyword from the keyboard replaces the results fragment and returns to the action
 * row. The card-size buttons store the preview preference and pass it to the current fragment.
 */
package com.ellavik.myplex.rio.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.fragment.ChannelFragment;
import com.ellavik.myplex.rio.share.Font;
import com.at.ATTag;

import id.co.ixnoria.library.share.Function;

public class SearchActivity extends AppCompatActivity
{
	public final static String TAG = SearchActivity.class.getSimpleName();
	
	/**
	 * Optional keyword used as the title and category of the first results fragment; when absent
	 * it is an empty string.
	 */
	public static final String EXTRA_KEYWORD = "extra_keyword";
	/**
	 * Optional tag passed to every results fragment created by switchSeach as "bundle_url_tag".
	 */
	public static final String EXTRA_URL_TAG = "extra_url_tag";
	
	public static final String TAG_SEARCH = "search";

	/**
	 * Channel name handed to each ChannelFragment; it always equals TAG_SEARCH.
	 */
	private final String channel = TAG_SEARCH;

	private Font font;
	
	private Toolbar toolbar;
	private LinearLayout tLayoutAction, tLayoutSearch;
	private TextView tSingleTitle;
	private ImageButton tSmallCard, tBigCard, tSearch, tClose;
	private EditText tKeyword;

	private String keyword = "", url_tag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// containsKey makes a missing extra fall back to "", so both fields are non-null
			// unless the extra itself holds null.
			keyword = extras.containsKey(EXTRA_KEYWORD) ? extras.getString(EXTRA_KEYWORD) : "";
			url_tag = extras.containsKey(EXTRA_URL_TAG) ? extras.getString(EXTRA_URL_TAG) : "";
		}

		ATTag.init(getApplication(), "YOUR_AT_LOG", "YOUR_AT_SITE_ID", "3").setLogDomain(".ati-host.net");
		
		font = Font.getInstance(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_search);
		
		// initView must run before switchSeach, which writes into tSingleTitle, and after font is
		// set, since it applies the typeface.
		initView();
		
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		// The first results fragment is created here, so a ChannelFragment sits in layout_content
		// before either card button can be pressed.
		switchSeach(keyword);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes an open search row first; it leaves the activity only from the action row.
		if (tLayoutSearch.getVisibility() == View.VISIBLE)
		{
			toggleSearch();
		}
		else
		{
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The home arrow acts like back, so it also closes an open search row before
				// leaving.
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void initView()
	{
		toolbar = (Toolbar)findViewById(R.id.actionBar);
		tLayoutAction = (LinearLayout)toolbar.findViewById(R.id.layout_action);
		tSingleTitle = (TextView)toolbar.findViewById(R.id.single_title);
		tSmallCard = (ImageButton)toolbar.findViewById(R.id.small_card);
		tBigCard = (ImageButton)toolbar.findViewById(R.id.big_card);
		tSearch = (ImageButton)toolbar.findViewById(R.id.search);
		tLayoutSearch = (LinearLayout)toolbar.findViewById(R.id.layout_search);
		tKeyword = (EditText)toolbar.findViewById(R.id.keyword);
		tClose = (ImageButton)toolbar.findViewById(R.id.close);

		tSingleTitle.setTypeface(font.getElectrolizeRegular());
		
		tSmallCard.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				switchCard(false);
			}
		});

		tBigCard.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				switchCard(true);
			}
		});

		tSearch.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				toggleSearch();
			}
		});
		
		tKeyword.setOnEditorActionListener(new OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					openSearch(v.getText().toString());
					return true;
				}
				
				return false;
			}
		});
		
		tClose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				toggleSearch();
			}
		});

		// Brings the card buttons in line with the stored preference at startup.
		setCard();
	}

	private void setCard()
	{
		SharedPreferences sp = Function.getSharedPreferences(getApplication());
		// A missing preference counts as big previews. Only the button for the other mode is
		// shown: with big previews on, the small-card button is visible and the big-card one is
		// gone.
		boolean preview_big = sp.getBoolean("setting_preview_big", true);

		tSmallCard.setVisibility(preview_big ? View.VISIBLE : View.GONE);
		tBigCard.setVisibility(preview_big ? View.GONE : View.VISIBLE);
	}

	private void switchCard(boolean preview_big)
	{
		SharedPreferences sp = Function.getSharedPreferences(getApplication());
		// commit writes synchronously, so the value is stored before the fragment is told and
		// before setCard reads it back.
		sp.edit().putBoolean("setting_preview_big", preview_big).commit();

		// The cast holds because switchSeach, the only code here that fills layout_content, always
		// places a ChannelFragment there.
		ChannelFragment cf = (ChannelFragment)getSupportFragmentManager().findFragmentById(R.id.layout_content);
		cf.switchPreview(preview_big);

		setCard();
	}
	
	private void toggleSearch()
	{
		// The direction comes from the action row: if it is visible, the search row is opening;
		// otherwise it is closing.
		boolean is_search = (tLayoutAction.getVisibility() == View.VISIBLE);
		
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		if (is_search)
		{
			Animation animation_in = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
			Animation animation_out = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
			
			animation_in.setAnimationListener(new AnimationListener()
			{
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				// The visibility swap waits for the incoming animation to end so both rows stay
				// drawn while they slide. The field gets focus and the soft keyboard only once it
				// is visible.
				public void onAnimationEnd(Animation animation)
				{
					tLayoutAction.setVisibility(View.GONE);
					tLayoutSearch.setVisibility(View.VISIBLE);
					
					tKeyword.setFocusableInTouchMode(true);
					tKeyword.requestFocus();
					
					imm.showSoftInput(tKeyword, InputMethodManager.SHOW_IMPLICIT);
				}
			});
			
			tLayoutAction.startAnimation(animation_out);
			tLayoutSearch.startAnimation(animation_in);
		}
		else
		{
			Animation animation_in = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
			Animation animation_out = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
			
			animation_in.setAnimationListener(new AnimationListener()
			{
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation)
				{
					tLayoutAction.setVisibility(View.VISIBLE);
					tLayoutSearch.setVisibility(View.GONE);
					
					// Closing clears the field, so the next search starts empty, and hides the
					// keyboard.
					tKeyword.setText("");
					
					imm.hideSoftInputFromWindow(tKeyword.getWindowToken(), 0);
				}
			});
			
			tLayoutAction.startAnimation(animation_in);
			tLayoutSearch.startAnimation(animation_out);
		}
	}
	
	private void openSearch(String keyword)
	{
		// Results are replaced first, then the toggle closes the search row. The field can only be
		// reached while that row is open.
		switchSeach(keyword);
		toggleSearch();
	}
	
	private void switchSeach(String keyword)
	{
		tSingleTitle.setText(keyword);
		
		Bundle args = new Bundle();
		args.putString("bundle_chanel", channel);
		args.putString("bundle_category", keyword);
		// url_tag is "" when not supplied, so the argument is normally present; it is skipped only
		// when the extra held null.
		if (url_tag != null)
		{
			args.putString("bundle_url_tag", url_tag);
		}
		
		Fragment f = new ChannelFragment();
		f.setArguments(args);
		
		FragmentTransaction ftListContent = getSupportFragmentManager().beginTransaction();
		// Each new search replaces the previous fragment with a slide-up transition, and nothing
		// is added to the back stack.
		ftListContent.setCustomAnimations(R.anim.slide_up_in, R.anim.slide_up_out);
		ftListContent.replace(R.id.layout_content, f).commit();
	}
}
