/*
 * Builds the app's main screen: a toolbar, a navigation drawer filled by MenuAdapter, and a
 * content area at R.id.layout_content that is replaced with a fragment for each chosen entry.
 * onCreate wires the views, drawer, profile header and menu, then asks the server for a master
 * configuration whose tables are written into DB before the menu is reloaded. A launch intent can
 * route to search, a drawer entry or a content screen. switchMenu is the central dispatcher: it
 * sets the toolbar mode, swaps the fragment and records menu_position, which the back key uses to
 * return to entry 0 before finishing. Up to two interstitial ads are used, one shown as soon as it
 * loads and one when the activity is destroyed, and logout clears local state before telling the
 * server.
 */
package com.ellavik.myplex.rio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.adapter.MenuAdapter;
import com.ellavik.myplex.rio.fragment.BlankFragment;
import com.ellavik.myplex.rio.fragment.ChannelFragment;
import com.ellavik.myplex.rio.fragment.ContactUsFragment;
import com.ellavik.myplex.rio.fragment.QRCodeFragment;
import com.ellavik.myplex.rio.gson.GSONLogout;
import com.ellavik.myplex.rio.gson.GSONMasterConfig;
import com.ellavik.myplex.rio.object.Ads;
import com.ellavik.myplex.rio.object.Category;
import com.ellavik.myplex.rio.object.Channel;
import com.ellavik.myplex.rio.object.ChannelCategory;
import com.ellavik.myplex.rio.object.ItemMenu;
import com.ellavik.myplex.rio.share.Font;
import com.ellavik.myplex.rio.share.Param;
import com.ellavik.myplex.rio.util.DB;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import id.co.ixnoria.library.Auth;
import id.co.ixnoria.library.LoginActivity;
import id.co.ixnoria.library.ProfileActivity;
import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Volley request tags; each request is queued under its tag so a new config request and
	 * onDestroy can cancel pending ones by tag.
	 */
	public static final String TAG_MASTER_CONFIG = "master_config";
	public static final String TAG_LOGOUT = "logout";
	/**
	 * Toolbar modes for setToolbar: logo only, one title, or a title with a subtitle that also
	 * opens the category popup.
	 */
	public static final int TOOLBAR_LOGO = 0;
	public static final int TOOLBAR_SINGLE_TITLE = 1;
	public static final int TOOLBAR_DOUBLE_TITLE = 2;

	/**
	 * Screen key passed to DB.getAdsUnit to look up this screen's interstitial ad units.
	 */
	private final String screen_name = "main_screen";

	private DB db;
	private Prefs prefs;
	private Font font;
	private DialogCustom dc;

	/*ads*/
	private String unit_id_open;
	/**
	 * Unit ids read from DB; null means no ad of that kind, and the matching interstitial object
	 * is then never created, so every use of an interstitial is guarded by a null check on its
	 * unit id.
	 */
	private String unit_id_close;
	/**
	 * Created by initAds only when the matching unit id is non-null; the open ad shows itself once
	 * loaded, the close ad is shown from onDestroy.
	 */
	private PublisherInterstitialAd interstitial_open;
	private PublisherInterstitialAd interstitial_close;
	/*ads*/

	private Toolbar toolbar;
	private RelativeLayout profileLayout;
	private ImageView profilePhoto;
	private TextView profileFullName;
	private TextView profileEmail;
	/**
	 * Drawer entries; initMenu reloads its data and switchMenu indexes it with menu_position.
	 */
	private MenuAdapter menuAdapter;
	/**
	 * Profile header added as the drawer list's parallax header, which shifts every list position
	 * by one.
	 */
	private View menuHeader;
	private ArrayAdapter<String> categoryAdapter;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	/*toolbar*/
	private LinearLayout tLayoutAction;
	private ImageView tLogo;
	private TextView tSingleTitle;
	private LinearLayout tDoubleTitle;
	private TextView tTitle;
	private TextView tSubTitle;
	private ImageButton tSmallCard;
	private ImageButton tBigCard;
	private ImageButton tSearch;
	private LinearLayout tLayoutSearch;
	private EditText tKeyword;
	private ImageButton tClose;
	private ParallaxListView listDrawer;
	/**
	 * Category drop-down shown under the double title; setPopup rebuilds its content for the
	 * current channel.
	 */
	private PopupWindow popupWindow;
	/*toolbar*/

	private String action = "";
	/**
	 * Launch extras: action picks the route taken in onCreate, and id is read as a search keyword,
	 * a menu name or a content id depending on it; both stay empty when absent.
	 */
	private String id = "";
	/**
	 * Index in menuAdapter data of the entry last shown; switchMenu sets it for every action
	 * except ACTION_NONE and ACTION_LOGOUT, and the back key resets it to 0.
	 */
	private int menu_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*init*/
		db = DB.getInstance(this);
		prefs = Prefs.getInstance(this);
		font = Font.getInstance(this);
		Configs.setConfig(Param.getInstance(this).getConfig());
		dc = new DialogCustom(MainActivity.this, R.style.ThemeWithCorners);
		// The image loader is a process-wide singleton, so it is initialised only once;
		// initProfile later uses it for the profile photo.
		if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(Function.getImageLoaderConfiguration(this));
		unit_id_open = db.getAdsUnit(screen_name,Ads.TYPE_INTERSTITIAL,Ads.POSITION_INTERSTITIAL_OPEN);
		unit_id_close = db.getAdsUnit(screen_name,Ads.TYPE_INTERSTITIAL,Ads.POSITION_INTERSTITIAL_CLOSE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			action = extras.containsKey("extra_action") ? extras.getString("extra_action") : "";
			id = extras.containsKey("extra_id") ? extras.getString("extra_id") : "";
		}
		/*init*/

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		initView();
		// The built-in title is hidden because setToolbar shows its own logo or title views.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		// Order matters: initView creates toolbar, drawerLayout and menuAdapter, which initDrawer,
		// initProfile and initMenu then use.
		initDrawer();
		initProfile();
		initMenu();

		// Only on a fresh start; after recreation menu_position keeps its initial 0 and neither
		// the config request nor the launch route is repeated.
		if (savedInstanceState == null) {
			menu_position = 0;
			// The request is asynchronous, so the channel lookup below works with the menu data
			// loaded by initMenu above.
			startRequestMasterConfig();

			if (action.equals("search")) {
				Intent i_search = new Intent(this, SearchActivity.class);
				i_search.putExtra("extra_keyword", id);
				i_search.putExtra("extra_url_tag", "notification");
				startActivity(i_search);
			} else if (action.equals("channel")) {
				ArrayList<ItemMenu> item_menus = menuAdapter.getData();
				// No break, so the last entry whose name equals id wins, and with no match
				// menu_position stays 0. Example: entries home, news, news with id news give 2.
				for (int i=0; i<item_menus.size(); i++) if (item_menus.get(i).name.equals(id)) menu_position = i;
			} else if (action.equals("content")) {
				Intent i_content = new Intent(this, ContentActivity.class);
				i_content.putExtra("extra_content_id", id);
				startActivity(i_content);
			} else {
				// Only a launch without a known action may show the main coach mark.
				showCoach(CoachMarkActivity.COACH_MAIN);
			}
		}

		// Ads start loading before the first screen is shown; switchMenu then opens entry 0 unless
		// a channel route chose another.
		initAds();
		switchMenu(menu_position);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer icon in line with the drawer's restored open or closed state.
		drawerToggle.syncState();
	}

	@Override
	protected void onPostResume() {
		// Runs on every resume so that returning from the login, profile or logout flows refreshes
		// the header and the entries.
		initProfile();
		initMenu();
		super.onPostResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag keeps Volley from delivering responses whose callbacks touch this
		// activity's views and dialog after it is gone. The closing interstitial is then shown
		// only if it has finished loading by now.
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_MASTER_CONFIG);
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LOGOUT);

		/*ads*/
		if (unit_id_close != null && interstitial_close.isLoaded()) interstitial_close.show();
		/*ads*/

		super.onDestroy();
	}

	@Override public void onBackPressed() {
		// Back steps out in order: open drawer, then the search bar, then any entry other than the
		// first, and only then leaves the activity.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers();
		else if (tLayoutSearch.getVisibility() == View.VISIBLE) toggleSearch();
		else if(menu_position != 0) {
			menu_position = 0;
			switchMenu(menu_position);
		} else super.onBackPressed();
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the home button tap to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) return true;
		else return super.onOptionsItemSelected(item);
	}

	/**
	 * The opening ad shows itself from onAdLoaded, so it appears as soon as its load finishes; the
	 * closing ad is only created here and is shown from onDestroy.
	 */
	private void initAds() {
		if (unit_id_open != null) {
			interstitial_open = new PublisherInterstitialAd(this);
			interstitial_open.setAdUnitId(unit_id_open);
			interstitial_open.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitial_open.show();
					super.onAdLoaded();
				}
			});
		}

		if (unit_id_close != null) {
			interstitial_close = new PublisherInterstitialAd(this);
			interstitial_close.setAdUnitId(unit_id_close);
		}

		loadAds();
	}

	private void loadAds() {
		// One request object serves both loads; each load is skipped when its unit id, and so its
		// ad object, is absent.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		if (unit_id_open != null) interstitial_open.loadAd(adRequest);
		if (unit_id_close != null) interstitial_close.loadAd(adRequest);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		/*standard*/
		toolbar = (Toolbar) findViewById(R.id.actionBar);
		listDrawer = (ParallaxListView) findViewById(R.id.list_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		/*standard*/

		/*toolbar*/
		tLayoutAction = (LinearLayout) toolbar.findViewById(R.id.layout_action);
		tLogo = (ImageView) toolbar.findViewById(R.id.logo);
		tSingleTitle = (TextView) toolbar.findViewById(R.id.single_title);
		tDoubleTitle = (LinearLayout) toolbar.findViewById(R.id.double_title);
		tTitle = (TextView) toolbar.findViewById(R.id.title);
		tSubTitle = (TextView) toolbar.findViewById(R.id.sub_title);
		tSmallCard = (ImageButton) toolbar.findViewById(R.id.small_card);
		tBigCard = (ImageButton) toolbar.findViewById(R.id.big_card);
		tSearch = (ImageButton) toolbar.findViewById(R.id.search);
		tLayoutSearch = (LinearLayout) toolbar.findViewById(R.id.layout_search);
		tKeyword = (EditText) toolbar.findViewById(R.id.keyword);
		tClose = (ImageButton) toolbar.findViewById(R.id.close);

		tSingleTitle.setTypeface(font.getElectrolizeRegular());
		tTitle.setTypeface(font.getElectrolizeRegular());
		tSubTitle.setTypeface(font.getElectrolizeRegular());
		// Opens the category popup that setPopup filled for the current channel.
		tDoubleTitle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				popupWindow.showAsDropDown(v);
			}
		});
		// The small-card button picks small previews and the big-card button big ones; setCard
		// keeps only one of them visible.
		tSmallCard.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				switchCard(false);
			}
		});
		tBigCard.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				switchCard(true);
			}
		});
		tSearch.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				toggleSearch();
			}
		});
		// Only the keyboard's search action starts a search; other editor actions return false and
		// fall through to default handling.
		tKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					openSearch(v.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		tClose.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				toggleSearch();
			}
		});
		/*toolbar*/

		/*drawer*/
		setCard();
		// The header is inflated against listDrawer for its layout params but not attached, since
		// addParallaxedHeaderView adds it.
		LayoutInflater inflater = getLayoutInflater();
		menuHeader = inflater.inflate(R.layout.item_view_menu_profile,listDrawer,false);
		profileLayout = (RelativeLayout) menuHeader.findViewById(R.id.layout);
		profilePhoto = (ImageView) menuHeader.findViewById(R.id.photo);
		profileFullName = (TextView) menuHeader.findViewById(R.id.full_name);
		profileEmail = (TextView) menuHeader.findViewById(R.id.email);
		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				openProfile();
			}
		});
		menuAdapter = new MenuAdapter(this);
		// The header takes list position 0, which the click listener below relies on.
		listDrawer.addParallaxedHeaderView(menuHeader);
		listDrawer.setAdapter(menuAdapter);
		listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so adapter entry n sits at list position n+1; for
				// example, a tap at position 3 opens menu entry 2.
				if (position == 0) openProfile();
				else switchMenu(position-1);
			}
		});
		/*drawer*/

		/*popup*/
		View viewCategory = inflater.inflate(R.layout.view_category,null);
		categoryAdapter = new ArrayAdapter<String>(this,R.layout.item_view_category);
		ListView listCategory = (ListView) viewCategory.findViewById(R.id.list);
		listCategory.setAdapter(categoryAdapter);
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Focusable so the popup takes key input, including back, while shown; its content is set
		// by setPopup.
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		/*popup*/
	}

	private void initDrawer() {
		// Linking the toggle to the toolbar puts the drawer icon there, and as the drawer listener
		// it moves that icon as the drawer slides.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
	}

	private void initProfile() {
		// A member id of 0 means no one is logged in.
		if (prefs.getLoginMemberId() != 0) {
			// Only a value starting with http after trimming is loaded; otherwise the image
			// already in profilePhoto stays.
			if (prefs.getLoginImagePhoto().trim().startsWith("http")) {
				// Cached in memory and on disk, decoded as RGB_565 for two bytes per pixel instead
				// of four, and drawn with 500-pixel rounded corners.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(500))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
				ImageLoader.getInstance().displayImage(prefs.getLoginImagePhoto(), profilePhoto, options);
			}
			profileFullName.setText(prefs.getLoginFullName());
			profileEmail.setText(prefs.getLoginEmail());
		} else {
			profilePhoto.setImageDrawable(null);
			profileFullName.setText("Your Not Login");
			profileEmail.setText("( Tap to Login )");
		}
	}

	private void initMenu() {
		// Called at create, on resume, after the config response and after logout, so the drawer
		// follows the stored data and login state.
		menuAdapter.setData();
	}

	private void openProfile() {
		Intent intentProfile;
		// Logged-in members go to the profile screen; everyone else goes to login, locked to
		// portrait.
		if (prefs.getLoginMemberId() != 0) intentProfile = new Intent(MainActivity.this,ProfileActivity.class);
		else {
			intentProfile = new Intent(MainActivity.this,LoginActivity.class);
			intentProfile.putExtra("extra_success_class","");
			intentProfile.putExtra("extra_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		startActivity(intentProfile);
		overridePendingTransition(R.anim.slide_down_in, R.anim.disappear);
	}

	/**
	 * Set Toolbar.
	 * @param type - TOOLBAR_LOGO/TOOLBAR_SINGLE_TITLE/TOOLBAR_DOUBLE_TITLE.
	 */
	private void setToolbar(int type) {
		// Logo mode with no titles and the card button shown.
		setToolbar(type,null,null,true);
	}

	/**
	 * Set Toolbar.
	 * @param type - TOOLBAR_LOGO/TOOLBAR_SINGLE_TITLE/TOOLBAR_DOUBLE_TITLE.
	 * @param title - title.
	 * @param sub_title - sub title.
	 */
	private void setToolbar(int type, String title, String sub_title) {
		// Same as the full form, with the card button kept.
		setToolbar(type,title,sub_title,true);
	}

	/**
	 * Set Toolbar.
	 * @param type - TOOLBAR_LOGO/TOOLBAR_SINGLE_TITLE/TOOLBAR_DOUBLE_TITLE.
	 * @param title - title.
	 * @param sub_title - sub title.
	 * @param switch_card - true for show small/big card selection button.
	 */
	private void setToolbar(int type, String title, String sub_title, boolean switch_card) {
		// default also covers TOOLBAR_LOGO and any unknown type, showing only the logo.
		switch (type) {
			default:
				tLogo.setVisibility(View.VISIBLE);
				tSingleTitle.setVisibility(View.GONE);
				tDoubleTitle.setVisibility(View.GONE);
				break;
			case TOOLBAR_SINGLE_TITLE:
				tSingleTitle.setText(title);
				tLogo.setVisibility(View.GONE);
				tSingleTitle.setVisibility(View.VISIBLE);
				tDoubleTitle.setVisibility(View.GONE);
				break;
			case TOOLBAR_DOUBLE_TITLE:
				tTitle.setText(title);
				tSubTitle.setText(sub_title);
				tLogo.setVisibility(View.GONE);
				tSingleTitle.setVisibility(View.GONE);
				tDoubleTitle.setVisibility(View.VISIBLE);
				break;
		}
		// With switch_card, setCard shows the one button for the other preview size; without it
		// both buttons are hidden, as for the QR code and contact screens.
		if (switch_card) setCard();
		else {
			tSmallCard.setVisibility(View.GONE);
			tBigCard.setVisibility(View.GONE);
		}
	}

	private void setCard() {
		// A missing preference counts as big previews. Example: with setting_preview_big true the
		// small-card button shows and the big one hides, so the visible button offers the other
		// size.
		boolean preview_big = Function.getSharedPreferences(getApplication()).getBoolean("setting_preview_big",true);
		tSmallCard.setVisibility(preview_big ? View.VISIBLE : View.GONE);
		tBigCard.setVisibility(!preview_big ? View.VISIBLE : View.GONE);
	}

	private void switchCard(boolean preview_big) {
		SharedPreferences sp = Function.getSharedPreferences(getApplication());
		// The choice is stored before the fragment and the buttons are updated, so setCard below
		// reads the new value.
		sp.edit().putBoolean("setting_preview_big",preview_big).commit();
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.layout_content);
		// Only a channel list can change its preview size
		if (current instanceof ChannelFragment) {
			ChannelFragment f = (ChannelFragment) current;
			f.switchPreview(preview_big);
		}
		setCard();
	}

	private void toggleSearch() {
		// When the action layout is visible the bar is entering search mode; otherwise it is
		// leaving it.
		boolean is_search = tLayoutAction.getVisibility() == View.VISIBLE;
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (is_search) {
			Animation animation_in = AnimationUtils.loadAnimation(this,R.anim.slide_up_in);
			Animation animation_out = AnimationUtils.loadAnimation(this,R.anim.slide_up_out);
			// Visibility, focus and the keyboard change only when the incoming animation ends, so
			// both layouts stay on screen during the slide.
			animation_in.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					tLayoutAction.setVisibility(View.GONE);
					tLayoutSearch.setVisibility(View.VISIBLE);
					tKeyword.setFocusableInTouchMode(true);
					tKeyword.requestFocus();
					imm.showSoftInput(tKeyword,InputMethodManager.SHOW_IMPLICIT);
				}
			});
			tLayoutAction.startAnimation(animation_out);
			tLayoutSearch.startAnimation(animation_in);
		} else {
			Animation animation_in = AnimationUtils.loadAnimation(this,R.anim.slide_down_in);
			Animation animation_out = AnimationUtils.loadAnimation(this,R.anim.slide_down_out);
			animation_in.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					tLayoutAction.setVisibility(View.VISIBLE);
					tLayoutSearch.setVisibility(View.GONE);
					// Leaving search clears the keyword and hides the keyboard.
					tKeyword.setText("");
					imm.hideSoftInputFromWindow(tKeyword.getWindowToken(),0);
				}
			});
			tLayoutAction.startAnimation(animation_in);
			tLayoutSearch.startAnimation(animation_out);
		}
	}

	private void openSearch(String keyword) {
		// The bar closes before SearchActivity opens, so returning shows the normal toolbar.
		toggleSearch();
		Intent intentSearch = new Intent(this, SearchActivity.class);
		intentSearch.putExtra("extra_keyword", keyword);
		startActivity(intentSearch);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	private void setPopup(final String name, final String description) {
		// The list starts with an All entry named all, the same category switchMenu passes by
		// default for list-content entries.
		ArrayList<Category> categories = new ArrayList<>();
		categories.add(new Category(0,"all","All"));
		// An unknown channel name leaves only All; category ids with no matching category are
		// skipped.
		Channel channel = db.getChannelByName(name);
		if (channel != null) {
			ArrayList<ChannelCategory> channel_categories = db.getAllChannelCategory(channel.channel_id);
			for (ChannelCategory channel_category : channel_categories) {
				Category category = db.getCategory(channel_category.category_id);
				if (category != null) categories.add(category);
			}
		}

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		// 10 dp in pixels; at a density of 2.0 this is 20 px on each side.
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10.0F,getResources().getDisplayMetrics());

		for (final Category category : categories) {
			TextView item_category = new TextView(this);
			item_category.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			item_category.setPadding(padding,padding,padding,padding);
			item_category.setBackgroundResource(R.drawable.item_hover_light_25);
			item_category.setTextColor(ContextCompat.getColor(this,R.color.control_custom_text));
			item_category.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			item_category.setText(category.description);
			item_category.setTypeface(font.getElectrolizeRegular());
			item_category.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Each choice keeps the channel name and description and swaps only the
					// category, replacing the fragment and updating the subtitle.
					switchListContent(TOOLBAR_DOUBLE_TITLE,name,description,category.category_name,category.description);
					popupWindow.dismiss();
				}
			});
			ll.addView(item_category);
		}
		popupWindow.setContentView(ll);
	}

	/**
	 * Switch Menu by Menu Name.
	 * @param name - name.
	 * @param url_tag - URL_Tag.
	 */
	public void switchMenuByName(String name, String url_tag) {
		// The index counts adapter entries in order; the first entry whose name matches wins, and
		// no match leaves the screen unchanged. name must be non-null since equals is called on
		// it.
		int i = 0;
		for (ItemMenu item_menu : menuAdapter.getData()) {
			if (name.equals(item_menu.name)) {
				switchMenu(i,url_tag);
				break;
			}
			i++;
		}
	}

	private void switchMenu(int position) {
		switchMenu(position,null);
	}

	private void switchMenu(int position, String url_tag) {
		// position indexes adapter data, not the drawer list, so list callers subtract the header
		// offset first. Every branch ends with the drawer closed.
		ItemMenu item_menu = (ItemMenu) menuAdapter.getItem(position);
		switch (item_menu.action) {
			// ACTION_NONE only resets the toolbar and keeps the current fragment and
			// menu_position.
			case ItemMenu.ACTION_NONE:
				setToolbar(TOOLBAR_LOGO);
				break;
			case ItemMenu.ACTION_HOME:
				menu_position = position;
				switchListContent(TOOLBAR_LOGO,item_menu.name,"","","");
				menuAdapter.setSelected(position);
				menuAdapter.notifyDataSetChanged();
				break;
			case ItemMenu.ACTION_LIST_CONTENT:
				menu_position = position;
				// The popup is rebuilt for this channel before the fragment is shown, and the list
				// opens on the all category.
				setPopup(item_menu.name,item_menu.description);
				switchListContent(TOOLBAR_DOUBLE_TITLE,item_menu.name,item_menu.description,"all","All",url_tag);
				menuAdapter.setSelected(position);
				menuAdapter.notifyDataSetChanged();
				showCoach(CoachMarkActivity.COACH_CHANNEL);
				break;
			case ItemMenu.ACTION_FAVORITE:
				menu_position = position;
				switchListContent(TOOLBAR_SINGLE_TITLE,item_menu.name,item_menu.description,"","");
				menuAdapter.setSelected(position);
				menuAdapter.notifyDataSetChanged();
				break;
			case ItemMenu.ACTION_LOGOUT:
				// Logout leaves menu_position and the fragment as they are; the drawer is
				// refreshed once the request finishes.
				startRequestLogout();
				break;
			case ItemMenu.ACTION_QR_CODE:
				menu_position = position;
				// These static screens hide the card buttons because they have no previews to
				// resize.
				setToolbar(TOOLBAR_SINGLE_TITLE,item_menu.description,"",false);
				Fragment f_qrcode = new QRCodeFragment();
				FragmentTransaction ft_qrcode = getSupportFragmentManager().beginTransaction();
				ft_qrcode.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				ft_qrcode.replace(R.id.layout_content, f_qrcode).commit();
				menuAdapter.setSelected(position);
				menuAdapter.notifyDataSetChanged();
				break;
			case ItemMenu.ACTION_CONTACT_US:
				menu_position = position;
				setToolbar(TOOLBAR_SINGLE_TITLE,item_menu.description,"",false);
				Fragment f_contact_us = new ContactUsFragment();
				FragmentTransaction ft_contact_us = getSupportFragmentManager().beginTransaction();
				ft_contact_us.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				ft_contact_us.replace(R.id.layout_content, f_contact_us).commit();
				menuAdapter.setSelected(position);
				menuAdapter.notifyDataSetChanged();
				break;
			default:
				// Unknown actions show a BlankFragment carrying the entry's description, under the
				// logo toolbar.
				menu_position = position;
				setToolbar(TOOLBAR_LOGO);
				Bundle args = new Bundle();
				args.putString("text",item_menu.description);
				Fragment f_default = new BlankFragment();
				f_default.setArguments(args);
				FragmentTransaction ft_default = getSupportFragmentManager().beginTransaction();
				ft_default.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				ft_default.replace(R.id.layout_content, f_default).commit();
				menuAdapter.setSelected(position);
				menuAdapter.notifyDataSetChanged();
				break;
		}
		drawerLayout.closeDrawers();
	}

	private void switchListContent(int type, String channel, String channel_desc, String category, String category_desc) {
		switchListContent(type,channel,channel_desc,category,category_desc,null);
	}

	/**
	 * The toolbar gets descriptions while the fragment gets names; url_tag is put only when
	 * non-null, so otherwise the fragment finds no such key.
	 */
	private void switchListContent(int type, String channel, String channel_desc, String category, String category_desc, String url_tag) {
		setToolbar(type,channel_desc,category_desc);
		Bundle b = new Bundle();
		b.putString("bundle_chanel",channel);
		b.putString("bundle_category",category);
		if (url_tag != null) b.putString("bundle_url_tag",url_tag);
		Fragment f = new ChannelFragment();
		f.setArguments(b);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		// No back stack entry is added, so back never pops fragments; onBackPressed handles
		// returning to entry 0.
		ft.replace(R.id.layout_content, f).commit();
	}

	private void startRequestMasterConfig() {
		// Cancelling first keeps only one config request in flight.
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_MASTER_CONFIG);
		VolleyStringRequest requestBackend = new VolleyStringRequest(Request.Method.POST, "https://api.streamapp.example/rest/masterconf",
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new GsonBuilder().create();
				try {
					GSONMasterConfig gson_master_config = gson.fromJson(response, GSONMasterConfig.class);
					// Each table is replaced only when its section is present; a missing section
					// leaves the local table as it was.
					if (gson_master_config.menus != null) {
						db.deleteAllItemMenu();
						db.addAllItemMenu(gson_master_config.menus);
					}
					if (gson_master_config.channels != null) {
						db.deleteAllChannel();
						db.addAllChannel(gson_master_config.channels);
					}
					if (gson_master_config.categories != null) {
						db.deleteAllCategory();
						db.addAllCategory(gson_master_config.categories);
					}
					if (gson_master_config.channel_categories != null) {
						db.deleteAllChannelCategory();
						db.addAllChannelCategory(gson_master_config.channel_categories);
					}
					if (gson_master_config.adses != null) {
						db.deleteAllAds();
						db.addAllAds(gson_master_config.adses);
					}
					if (gson_master_config.qr_mappings != null) {
						db.deleteAllQRMapping();
						db.addAllQRMapping(gson_master_config.qr_mappings);
					}
				} catch (Exception e) {
					// On a parse or write failure the later sections are left untouched, while
					// earlier ones stay replaced.
					Log.e(TAG, "Failed to parse JSON due to: " + e);
				}
				// The menu is reloaded whether or not the response could be used.
				initMenu();
			}
		},
		new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				// On a network failure the drawer is still reloaded.
				initMenu();
			}
		});
		VolleySingleton.getInstance(this).addToRequestQueue(requestBackend,TAG_MASTER_CONFIG);
	}

	private void startRequestLogout() {
		// The member's ids are read before the local logout below clears them.
		final Map<String, String> params = new HashMap<>();
		params.put("client_id",prefs.getGCMClientId());
		params.put("type",String.valueOf(prefs.getLoginType()));
		params.put("social_id",String.valueOf(prefs.getLoginSocialId()));
		params.put("member_id",String.valueOf(prefs.getLoginMemberId()));
		params.put("guest_id", String.valueOf(prefs.getLoginGuestId()));
		/*method*/
		Auth.getInstance(this).setLogout();
		DB.getInstance(this).cleanTable();
		/*method*/

		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_processing);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dc.dismiss();
				initProfile();
				initMenu();
			}
		});
		dc.button2.setVisibility(View.GONE);
		String url = "https://api.streamapp.example/vlogout";
		StringRequest requestLogout = new StringRequest(Request.Method.POST,url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Gson gson = new GsonBuilder().create();
					try {
						GSONLogout gson_logout = gson.fromJson(response, GSONLogout.class);
						// Status 1 counts as success; any other status shows the server's message
						// and relabels the button as Close, whose listener still dismisses and
						// refreshes.
						if (gson_logout.status == 1) {
							dc.dismiss();
							initProfile();
							initMenu();
						}
						else {
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(gson_logout.message);
							dc.button1.setText(R.string.dialog_close);
						}
					} catch (Exception e) {
						// An unparseable response is handled like success, since local logout
						// already happened.
						Log.e(TAG, "Failed to parse JSON due to: " + e);
						dc.dismiss();
						initProfile();
						initMenu();
					}
				}
			},
			new Response.ErrorListener() {
				@Override public void onErrorResponse(VolleyError error) {
					dc.dismiss();
					initProfile();
					initMenu();
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(requestLogout,TAG_LOGOUT);
	}

	private void showCoach(final int coach) {
		// A coach type not listed below is never marked hidden, so it is shown.
		boolean is_hide = false;
		SharedPreferences prefs = Function.getSharedPreferences(this);
		switch (coach) {
			case CoachMarkActivity.COACH_MAIN:
				// The flags default to false, so a coach mark shows until its flag is true.
				is_hide = prefs.getBoolean("coach_main",false);
				break;
			case CoachMarkActivity.COACH_CHANNEL:
				is_hide = prefs.getBoolean("coach_channel",false);
				break;
		}

		if (!is_hide) {
			// The one-second delay runs off the main thread, and the launch happens in
			// onPostExecute back on it; the isCancelled check skips the launch if the task was
			// cancelled.
			new AsyncTask<Void,Void,Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try { Thread.sleep(1000); }
					catch (InterruptedException e) { /* IGNORED */ }
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (!isCancelled()) {
						Intent intentCoach = new Intent(MainActivity.this,CoachMarkActivity.class);
						intentCoach.putExtra("extra_coach",coach);
						startActivity(intentCoach);
						overridePendingTransition(R.anim.appear_alpha, 0);
					}
				}
			}.execute();
		}
	}
}
