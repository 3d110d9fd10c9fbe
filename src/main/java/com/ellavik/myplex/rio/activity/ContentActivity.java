/*
 * Shows one content item and plays it. onStart uses the cached record from the local database, or
 * fetchCOMMENT the detail with startRequestDetailContent, and fillData rebuilds every list row
 * from the database on each refresh, with the related list paged through startRequestRelated. The
 * play button leads to initControl, which fetches controls, control items and sources.
 * buildControl then turns them into selector buttons, and playVideo opens the source whose key
 * matches the joined selected item ids in a Vitamio MediaPlayer drawn on the SurfaceView. Playback
 * starts only after both onPrepared and onVideoSizeChanged have arrived. control_state and
 * control_visible are shared by all of these and change only through setControlState and
 * setControlVisible, with a Handler that ticks the seek bar and hides the controls.
 */
package com.ellavik.myplex.rio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.adapter.VIVAAdapter;
import com.ellavik.myplex.rio.object.Ads;
import com.ellavik.myplex.rio.object.Content;
import com.ellavik.myplex.rio.object.ContentSource;
import com.ellavik.myplex.rio.object.ControlItem;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.share.Param;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VIVATracker;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives the surface and player callbacks; playVideo registers this activity as each listener on
 * every new player it creates.
 */
public class ContentActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,MediaPlayer.OnSeekCompleteListener {

    public static final String TAG = ContentActivity.class.getSimpleName();

    /**
     * Prefix for request tags. Each tag is joined to the content id with "-" (for example
     * "detail_content-42"), so onStop cancels only this item's requests.
     */
    public static final String TAG_DETAIL_COTENT = "detail_content";
    public static final String TAG_RELATED = "related";
    public static final String TAG_CONTENT_SOURCE = "content_source";

    /**
     * Intent extra keys read in onCreate. The related-item click passes the literal
     * "extra_content_id", which matches EXTRA_CONTENT_ID.
     */
    public static final String EXTRA_CHANNEL = "extra_chanel";
    public static final String EXTRA_CONTENT_ID = "extra_content_id";
    public static final String EXTRA_CONTENT_TITLE = "extra_content_title";
    public static final String EXTRA_URL_TAG = "extra_url_tag";

    /**
     * Message codes for handler. PROGRESS refreshes the seek bar and reschedules itself; CONTROL
     * hides the controls.
     */
    public static final int HANDLER_PROGRESS = 0;
    public static final int HANDLER_CONTROL = 1;

    /**
     * Value of related_status, which fillData turns into the trailing status row; END drops that
     * row entirely.
     */
    public static final int RELATED_STATUS_LOADING = 0;
    public static final int RELATED_STATUS_MORE = 1;
    public static final int RELATED_STATUS_ERROR = 2;
    public static final int RELATED_STATUS_END = 3;

    /**
     * Values of control_state, applied through setControlState; only PLAY and PAUSE let the
     * surface tap, seek bar and play/pause button act.
     */
    public static final int STATE_STOP = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_PROGRESS = 3;

    /**
     * Empty defaults remain when the matching extra is absent, so the equals checks in onCreate
     * and sendTag still work.
     */
    private String channel = "";
    private String content_id = "";
    private String content_title = "";
    private String url_tag = "";
    /**
     * Built once in onCreate; it is the key for the banner unit lookup and the base of the tracked
     * screen string.
     */
    private String screen_name;
    private String string_related_header;
    private String string_related_loading;
    private String string_related_more;
    /**
     * Null means the database has no banner unit for this screen; initAds then creates no view and
     * loadAds skips the slot.
     */
    private String unit_id_top;
    private String unit_id_bottom;

    private LinearLayout layoutMain;

    private Param param;
    private Prefs prefs;
    private DB db;
    private PublisherAdView adViewTop;
    private PublisherAdView adViewBottom;

    private Content content = null;
    private VIVAAdapter adapter;
    /**
     * Filled by initControl; the order of this list fixes both the order of the buttons and the
     * order of ids in the implode key.
     */
    private ArrayList<com.ellavik.myplex.rio.object.Control> controls = new ArrayList<com.ellavik.myplex.rio.object.Control>();
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer,ArrayList<ControlItem>> control_items = new HashMap<Integer,ArrayList<ControlItem>>();
    /**
     * Source keyed by the string from getControlItemIds; playVideo looks it up with the key built
     * by implode.
     */
    private HashMap<String,ContentSource> sources = new HashMap<String,ContentSource>();
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer,Integer> selected_controls = new HashMap<Integer,Integer>();
    /**
     * Current playback state; setControlState is the only method that changes it.
     */
    private int control_state = STATE_STOP;

    /**
     * Target boxes for resizeVideoScreen, computed once by initScreen.
     */
    private int screen_width_portrait = 0;
    private int screen_height_portrait = 0;
    private int screen_width_landscape = 0;
    private int screen_height_landscape = 0;
    /**
     * Zero until onVideoSizeChanged reports real dimensions; doCleanUp resets them, and zero makes
     * resizeVideoScreen do nothing.
     */
    private int video_width = 0;
    private int video_height = 0;
    /**
     * Last position in ms, sampled by the progress tick. startVideoPlayback seeks back to it, so
     * reopening a source after a control change resumes at the same point. onCompletion resets it
     * to 0.
     */
    private long current_position = 0;

    private boolean control_visible = false;
    private boolean fullscreen = false;
    /**
     * Both flags must be true before playback starts; each is set by its own player callback and
     * cleared by doCleanUp.
     */
    private boolean video_size_known = false;
    private boolean video_ready_to_be_played = false;

    /**
     * Starts at MORE, so a "more" row shows until the first related request changes it.
     */
    private int related_status = RELATED_STATUS_MORE;
    /**
     * Text shown in the status row while related_status is ERROR.
     */
    private String related_message = null;
    /**
     * Publish date of the last related row fillData added; startRequestRelated sends it as the
     * paging cursor.
     */
    private String related_publish_date = "";
    private DisplayImageOptions options;

    private SurfaceView surface_video;
    private SurfaceHolder holder;
    private MediaPlayer mediaPlayer;
    
    
    private RelativeLayout layout_loading;
    private Button button_refresh;
    private ProgressBar progress_loading;

    private RelativeLayout layout_video;		  
    private ProgressBar progress_video;
    private ImageView image;
    private ProgressBar progress_buffer;    
    private ImageButton button_play;

    private RelativeLayout control_frame;    
    private ImageButton control_play;
    private ImageButton control_resize;
    private LinearLayout control_custom;
    private LinearLayout seek_frame;
    private TextView seek_current;
    private TextView seek_lenght;
    private SeekBar seek_bar;

    private ListView listView;

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS:
                	if(mediaPlayer!=null){
                		current_position = mediaPlayer.getCurrentPosition();
                		long duration = mediaPlayer.getDuration();
                		String current = Function.convertMSToHMS(current_position, true);
                		String length = Function.convertMSToHMS(duration, false);
                        seek_bar.setMax((int)(duration/1000));
                        seek_bar.setProgress((int)(current_position/1000));
                        
                        // Keeps only the rightmost characters of the position text, as many as the
                        // length text has, so both labels line up. If the position formats to 8
                        // characters and the length to 5, the last 5 are kept.
                        seek_current.setText(current.substring(current.length() - length.length()));                		
                		seek_lenght.setText(length);
                	}
                    sendMessageDelayed(obtainMessage(HANDLER_PROGRESS), 1000);
                    break;
                // Fired 3 s after play starts or the layout changes. It hides the controls only if
                // they are still showing.
                case HANDLER_CONTROL:
                    if (control_visible) {
                        setControlVisible(false);
                    }
                    break;
            }
        }
    };

    /**
     * One popup shared by all control buttons; each button click replaces its content view with
     * that control's item list.
     */
    private PopupWindow popupWindow;

    /**
     * One button per control, indexed like controls, so an item click can relabel the button at
     * its captured index.
     */
    private TextView[] crontol_buttons = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_CHANNEL)) {
                channel = extras.getString(EXTRA_CHANNEL);
            }
            if (extras.containsKey(EXTRA_CONTENT_ID)) {
                content_id = extras.getString(EXTRA_CONTENT_ID);
            }
            if (extras.containsKey(EXTRA_CONTENT_TITLE)) {
                content_title = extras.getString(EXTRA_CONTENT_TITLE);
            }
            if (extras.containsKey(EXTRA_URL_TAG)) {
                url_tag = extras.getString(EXTRA_URL_TAG);
            }
        }

        // A channel of "News" gives "content_news_screen"; an empty channel gives
        // "content_screen".
        screen_name = "content" + (!channel.equals("") ? "_" + channel.toLowerCase(Locale.getDefault()) : "") + "_screen";
        
        Log.e(TAG, screen_name);
        
        ATTag atTag=ATTag.init(getApplication(),"YOUR_AT_LOG", "YOUR_AT_SITE_ID","3");
        atTag.setLogDomain(".ati-host.net");
        param = Param.getInstance(this);
        prefs = Prefs.getInstance(this);
        db = DB.getInstance(this);
        // Banner units are looked up per screen name, so different channels can carry different ad
        // units.
        unit_id_top = db.getAdsUnit(screen_name, Ads.TYPE_BANNER, Ads.POSITION_BANNER_TOP);
        unit_id_bottom = db.getAdsUnit(screen_name, Ads.TYPE_BANNER, Ads.POSITION_BANNER_BOTTOM);

        // The image loader is a process-wide singleton, so it is configured only on first use.
        if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(Function.getImageLoaderConfiguration(this));
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_empty)
				.showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();

        initScreen();

        string_related_header = getResources().getString(R.string.related_header);
        string_related_loading = getResources().getString(R.string.related_loading);
        string_related_more = getResources().getString(R.string.related_more);
        
   

        setContentView(R.layout.activity_content);
        

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        button_refresh = (Button) findViewById(R.id.button_refresh);
        // Shown only after a failed detail request; it retries the same request.
        button_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRequestDetailContent();
            }
        });
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);

        layout_video = (RelativeLayout) findViewById(R.id.layout_video);
        
        surface_video = (SurfaceView) findViewById(R.id.surface_video);
        progress_video = (ProgressBar) findViewById(R.id.progress_video);
        progress_buffer = (ProgressBar) findViewById(R.id.progress_buffer);
        image = (ImageView) findViewById(R.id.image);        
        button_play = (ImageButton) findViewById(R.id.button_play);
        
        control_frame = (RelativeLayout) findViewById(R.id.control_frame);
        control_play = (ImageButton) findViewById(R.id.control_play);
        control_resize = (ImageButton) findViewById(R.id.control_resize);
        control_custom = (LinearLayout) findViewById(R.id.control_custom);
        seek_frame = (LinearLayout) findViewById(R.id.seek_frame);
        
        seek_current = (TextView) findViewById(R.id.seek_current);
        seek_lenght = (TextView) findViewById(R.id.seek_length);
        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        listView = (ListView) findViewById(R.id.list);

        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        adapter = new VIVAAdapter(this);
        
		/*
		 * Surface Option
		 */
		
        holder = surface_video.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
        
        /*
         * End Surface Option
         */
        
        surface_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control_state == STATE_PAUSE || control_state == STATE_PLAY) {
                    toggleControl();
                }
            }
        });

        progress_buffer.setVisibility(View.INVISIBLE);
        
        // Only content whose status is "free" or "unlocked" can start. setPlaying(true) shows the
        // spinner while initControl fetches the sources. This handler reads content, so the detail
        // must already be loaded.
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if(!content.getStatus().equals("free") && !content.getStatus().equals("unlocked")){
            		Toast.makeText(ContentActivity.this, "Premium Content not Unlock", Toast.LENGTH_LONG).show();
            	}else{
            		setPlaying(true);
                    initControl();		
                }
            	
            }
        });

        if (control_visible) {            
            setControlVisible(false);
        }

        // Pauses or resumes the current player and mirrors the change in control_state; in other
        // states the button does nothing.
        control_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control_state == STATE_PLAY) {
                    mediaPlayer.pause();
                    setControlState(STATE_PAUSE);
                } else if (control_state == STATE_PAUSE) {
                    mediaPlayer.start();
                    setControlState(STATE_PLAY);
                }
            }
        });

        // Flips between portrait and fullscreen landscape.
        control_resize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLayout(!fullscreen);
            }
        });

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// Progress is in seconds, so a thumb at 75 seeks to 75000 ms. The progress loop that
			// was stopped when the drag began is then restarted.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (control_state == STATE_PAUSE || control_state == STATE_PLAY) {
                    mediaPlayer.seekTo(seekBar.getProgress()*1000);
                    handler.sendEmptyMessage(HANDLER_PROGRESS);
                }
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the tick while dragging so it doesn't move the thumb back, and stops the
				// pending hide so the controls stay up.
				if (control_state == STATE_PAUSE || control_state == STATE_PLAY) {
                    handler.removeMessages(HANDLER_PROGRESS);
                    handler.removeMessages(HANDLER_CONTROL);
                }
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Updates only the position label to follow the thumb, using the same
				// right-trimming as the tick.
				if (control_state == STATE_PAUSE || control_state == STATE_PLAY) {
					
					long duration = mediaPlayer.getDuration();
					String current = Function.convertMSToHMS(progress*1000, true);
            		String length = Function.convertMSToHMS(duration, false);
                    seek_current.setText(current.substring(current.length() - length.length()));
                }
			}
		});

        // The scale-in wrapper animates rows as they appear; click positions still index into
        // adapter directly.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(this.adapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemView item_view = adapter.getItem(position);
                switch (item_view.view_type) {
                    // The status row: a click on it asks for the next page of related items.
                    case ItemView.VIEW_TYPE_STATE_2:
                        startRequestRelated(true);
                        break;
                    case ItemView.VIEW_TYPE_CONTENT_1:
                    case ItemView.VIEW_TYPE_CONTENT_2:
                    case ItemView.VIEW_TYPE_CONTENT_3:
                        // A related item opens a new instance of this activity for that id; the
                        // current one stays on the back stack.
                        Intent intent = new Intent(ContentActivity.this, ContentActivity.class);
                        intent.putExtra("extra_content_id", adapter.getItem(position).id);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Must run after layoutMain is found, since the banners are added to it.
        initAds();
        
        Vitamio.isInitialized(this); 

    }



    @Override
    public void onBackPressed() {
        if (fullscreen) {
            initLayout(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        content = db.getContent(content_id);
        if (content!=null) {
            content_title = content.getTitle();
            setPlaying(false);
            initLayout(false);
            startRequestRelated(false);

            // setControlState reads the content type, which is why it is only called once content
            // is non-null.
            setControlState(STATE_STOP);

            fillData();
            adapter.notifyDataSetChanged();
        } else {
            startRequestDetailContent();
        }

        // Null date means no "#MORE#" suffix on the tracked screen.
        sendTag(null);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter!=null) {
            fillData();
            adapter.notifyDataSetChanged();
        }

        if(adViewTop != null) adViewTop.resume();
        if(adViewBottom != null) adViewBottom.resume();
    }
    
    
    @Override
    protected void onPause() {
    	 if (adViewTop != null) {
             adViewTop.pause();
         }
         

         if (adViewBottom != null) {
             adViewBottom.pause();
         }
    	
        super.onPause();
    }
    

    @Override
    protected void onStop() {
        super.onStop();

        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_DETAIL_COTENT + "-" + content_id);
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_RELATED + "-" + content_id);
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_CONTENT_SOURCE + "-" + content_id);
        
        
       
        
        // setControlState dereferences content, so it is skipped when no detail was ever loaded.
        if (content!=null) {
            setControlState(STATE_STOP);
        }
        
        
        releaseMediaPlayer();
        doCleanUp();
    }

    @Override
    protected void onDestroy() {
        if (adViewTop != null) {
            adViewTop.destroy();
        }
        if (adViewBottom != null) {
            adViewBottom.destroy();
        }

        super.onDestroy();
    }
    
    
    /**
     * Each banner starts GONE. It slides in only when an ad loads and goes back to GONE on close
     * or failure, so an empty slot takes no space. The top banner goes at index 0 of layoutMain
     * and the bottom one at the end.
     */
    private void initAds() {

        if (unit_id_top != null) {
            adViewTop = new PublisherAdView(this);
            adViewTop.setTag("BannerTop");
            adViewTop.setVisibility(View.GONE);
            adViewTop.setAdUnitId(unit_id_top);
            adViewTop.setAdSizes(AdSize.SMART_BANNER);
            adViewTop.setAdListener(new AdListener() {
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

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Animation animation = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.slide_down_in);
                    adViewTop.setAnimation(animation);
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
            adViewBottom = new PublisherAdView(this);
            adViewBottom.setVisibility(View.GONE);
            adViewBottom.setAdUnitId(unit_id_bottom);
            adViewBottom.setAdSizes(AdSize.SMART_BANNER);
            adViewBottom.setAdListener(new AdListener() {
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

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Animation animation = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.slide_up_in);
                    adViewBottom.setAnimation(animation);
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

    /**
     * One request object serves both slots. It runs on every onStart, so returning to the screen
     * loads new ads.
     */
    private void loadAds() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        if (unit_id_top != null) {
            adViewTop.loadAd(adRequest);
        }
        if (unit_id_bottom != null) {
            adViewBottom.loadAd(adRequest);
        }
    }

    /**
     * For screen_name "content_news_screen", id "42" and title "Match", this builds
     * "CONTENT_NEWS_SCREEN#42#Match#". The trailing "#" comes from the empty default url_tag. A
     * publish date adds "#MORE#" and the date. The same string is sent as an Analytics screen view
     * and as the page of ATParams.
     */
    private void sendTag(String publish_date) {
    	
    	String screen = screen_name.toUpperCase(Locale.getDefault()) +"#"+ content_id+"#"+content_title;
    	 
    	if (url_tag != null) {
             screen += "#" + url_tag;
        }
    	if (publish_date != null) {
            screen += "#MORE#" + publish_date;
        }

    	 // Get tracker.
        Tracker t = VIVATracker.getInstance(this).getTracker();
        t.enableAdvertisingIdCollection(true);
        // Set screen name.
        t.setScreenName(screen);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
         
       
        ATParams atp=new ATParams();
        atp.setPage(screen);
        atp.xt_sendTag();
    }

    /**
     * The portrait box is full width at 16:9, so a 1080 px width gives a height of 1080*9/16 = 607
     * with integer division. For landscape the display height is used as width and the display
     * width as height.
     */
    private void initScreen() {
        screen_width_portrait = param.getDisplayWidthPX();
        screen_height_portrait = param.getDisplayWidthPX() * 9 / 16;
        screen_width_landscape = param.getDisplayHeightPX();
        screen_height_landscape = param.getDisplayWidthPX();
    }

    /**
     * While playing, the 3 s hide timer restarts so the controls don't vanish during the switch.
     * Fullscreen gives the video container the landscape height and hides the list; portrait
     * restores both. resizeVideoScreen then refits the surface inside the new box.
     */
    private void initLayout(boolean fullscreen) {
        this.fullscreen = fullscreen;

        if (control_state == STATE_PLAY) {
            handler.removeMessages(HANDLER_CONTROL);
            handler.sendEmptyMessageDelayed(HANDLER_CONTROL, 3000);
        }

        if (fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layout_video.getLayoutParams().height = screen_height_landscape;
            
            listView.setVisibility(View.GONE);
            control_resize.setImageResource(R.drawable.ic_return_from_full_screen);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            layout_video.getLayoutParams().height = screen_height_portrait;
            listView.setVisibility(View.VISIBLE);
            control_resize.setImageResource(R.drawable.ic_full_screen);
        }

        resizeVideoScreen();
    }

    /**
     * Re-reads everything from the database and replaces the adapter data each time. Row order:
     * content card, status row unless free, description, tag row if the tag is non-empty, spacer,
     * related header, related items, status row unless END, spacer. If the record is missing, it
     * starts a detail request and sets an empty list.
     */
    private void fillData() {
        content = db.getContent(content_id);
        ArrayList<ItemView> item_views = new ArrayList<ItemView>();
        if (content!=null) {
            content_title = content.getTitle();

            try {
				if (ImageLoader.getInstance() != null) {
					// Image loader failures are swallowed so the rows are still built.
					ImageLoader.getInstance().displayImage(content.getImageURL(), image, options);
				}
			} catch (IllegalStateException e) {
			} catch (OutOfMemoryError e) {
			}
            
            
            item_views.add(new ItemView(ItemView.VIEW_TYPE_CONTENT_2, false, content.getContentId(), content.getTitle(), content.getDescription(), content.getImageURL(), content.getStatus(), content.getType(), content.getPublishDate(), content.getStartDate(), content.getEndDate(), content.getExpiredDate(), content.getTag(), content.getRate(), content.getRateTotal(), content.getComment(), content.isFavorite()));
            if (!content.getStatus().equals("free")) {
                item_views.add(new ItemView(ItemView.VIEW_TYPE_CONTENT_STATUS, true, content.getContentId(), content.getStatus(), null, null));
            }
            item_views.add(new ItemView(ItemView.VIEW_TYPE_CONTENT_DESCRIPTION, false, null, null, content.getDescription(), null));
            if (!content.getTag().equals("")) {
                item_views.add(new ItemView(ItemView.VIEW_TYPE_TAG, false, null, null, content.getTag(), null));
            }
            item_views.add(new ItemView(ItemView.VIEW_TYPE_SPACE, false));

            item_views.add(new ItemView(ItemView.VIEW_TYPE_HEADER_1, false, null, string_related_header, null, null));
            ArrayList<String> related_ids = db.getAllContentRelated(content_id);
            for (String related_id : related_ids) {
                Content related_content = db.getContent(related_id);
                if (related_content!=null) {
                    // Overwritten for each related row, so it ends as the date of the last row
                    // shown, which is the cursor for the next page.
                    related_publish_date = related_content.getPublishDate();
                    item_views.add(new ItemView(ItemView.VIEW_TYPE_CONTENT_3, true, related_content.getContentId(), related_content.getTitle(), related_content.getDescription(), related_content.getImageURL(), related_content.getStatus(), related_content.getType(), related_content.getPublishDate(), related_content.getStartDate(), related_content.getEndDate(), related_content.getExpiredDate(), related_content.getTag(), related_content.getRate(), related_content.getRateTotal(), related_content.getComment(), related_content.isFavorite()));
                }
            }
            // LOADING shows a disabled row with the loading text and its flag set; MORE and ERROR
            // show an enabled row with the "more" text or the error message.
            if (related_status != RELATED_STATUS_END) {
                ItemView item_view = new ItemView(ItemView.VIEW_TYPE_STATE_2, true);
                switch (related_status) {
                    case RELATED_STATUS_LOADING:
                        item_view.enabled = false;
                        item_view.title = string_related_loading;
                        item_view.boolean_1 = true;
                        break;
                    case RELATED_STATUS_MORE:
                        item_view.enabled = true;
                        item_view.title = string_related_more;
                        item_view.boolean_1 = false;
                        break;
                    case RELATED_STATUS_ERROR:
                        item_view.enabled = true;
                        item_view.title = related_message;
                        item_view.boolean_1 = false;
                        break;
                }
                item_views.add(item_view);
            }
            item_views.add(new ItemView(ItemView.VIEW_TYPE_SPACE, false));

            layout_loading.setVisibility(View.GONE);            
        } else {
            startRequestDetailContent();
        }
        // Called in both branches, so a missing record empties the list.
        adapter.setData(item_views);
    }


    /**
     * Shows the loading panel, then POSTs with member_id. The response is parsed off the main
     * thread and written to the database. On success fillData rebuilds the list; a null parse
     * shows a toast and closes the activity. A network error leaves the panel up with the refresh
     * button.
     */
    private void startRequestDetailContent() {
        layout_loading.setVisibility(View.VISIBLE);
        button_refresh.setVisibility(View.GONE);
        progress_loading.setVisibility(View.VISIBLE);

        String url = "https://api.streamhost.example/rest/detailcontent/content_id/" + Uri.encode(content_id);

        VolleyStringRequest requestDetailContent = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new AsyncTask<String, Void, Content>(){
                    @Override
                    protected Content doInBackground(String... params) {
                        JSONParser parser = new JSONParser(ContentActivity.this);
                        Content result = parser.parseDetailContent(params[0]);
                        if (result != null) {
                            // Updates the existing row for content_id or inserts a new one, so
                            // repeated fetches don't duplicate the record.
                            if (db.getContent(content_id)!=null) {
                                db.updateContent(result, content_id);
                            } else {
                                db.addContent(result);
                            }
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Content result) {
                        if (result != null) {
                            fillData();
                            adapter.notifyDataSetChanged();
                            layout_loading.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(ContentActivity.this, "Content Not Found", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContentActivity.this, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                layout_loading.setVisibility(View.VISIBLE);
                button_refresh.setVisibility(View.VISIBLE);
                progress_loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", String.valueOf(prefs.getLoginMemberId()));
                return params;
            }
        };

        // Tagged per content id so onStop can cancel it.
        VolleySingleton.getInstance(this).addToRequestQueue(requestDetailContent, TAG_DETAIL_COTENT + "-" + content_id);
    }

    /**
     * The first page (more false) clears the stored related ids before asking. A later page
     * appends the last publish date as a cursor and sends a tag with it. Status is set to LOADING
     * and the list redrawn before the request, so the status row shows loading at once. A network
     * error sets ERROR with the parsed message.
     */
    private void startRequestRelated(final boolean more) {
        if (!more) {
            db.deleteAllContentRelated(content_id);
        }

        related_status = RELATED_STATUS_LOADING;
        fillData();
        adapter.notifyDataSetChanged();

        String url = "https://api.streamhost.example/rest/relatedlist/content_id/" + Uri.encode(content_id);
        if (more) {
            url += "/last_publish_date/" + Uri.encode(related_publish_date);
            sendTag(related_publish_date);
        }

        VolleyStringRequest requestRelated = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        JSONParser parser = new JSONParser(ContentActivity.this);
                        ArrayList<ItemView> item_views = parser.parseItemView(params[0]);

                        // RESULT_ERROR is shown in the status row with the parser's message.
                        // RESULT_CONTENT stores the returned ids and keeps "more" available.
                        // Any other value marks the list as ended without storing ids.
                        if (parser.getStatus() != JSONParser.RESULT_ERROR) {
                            if (!more) {
                                // The first page is cleared again just before storing, so only the
                                // ids from this response remain.
                                db.deleteAllContentRelated(content_id);
                            }
                            if (parser.getStatus() == JSONParser.RESULT_CONTENT) {
                                related_status = RELATED_STATUS_MORE;

                                ArrayList<String> related_ids = new ArrayList<String>();
                                for (ItemView item_view : item_views) {
                                    related_ids.add(item_view.id);
                                }
                                // Stored under this content id; fillData reads the whole stored
                                // list back, earlier pages included.
                                db.addAllContentRelated(related_ids, content_id);
                            } else {
                                related_status = RELATED_STATUS_END;
                            }
                        } else {
                            related_status = RELATED_STATUS_ERROR;
                            related_message = parser.getMessage();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        fillData();
                        adapter.notifyDataSetChanged();
                    }
                }.execute(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                related_status = RELATED_STATUS_ERROR;
                related_message = Function.parseVolleyError(error);
                fillData();
                adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", String.valueOf(prefs.getLoginMemberId()));
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(requestRelated, TAG_RELATED + "-" + content_id);
    }

    private void toggleControl() {
        setControlVisible(!control_visible);
    }

    /**
     * For any type other than "V" the seek frame is always hidden. For "V", showing the controls
     * while playing or paused starts the progress tick, and hiding them stops it. INVISIBLE keeps
     * the frames' layout space. Needs content to be non-null.
     */
    private void setControlVisible(boolean control_visible) {
        this.control_visible = control_visible;
        
        if (!content.getType().equals("V")) {
			seek_frame.setVisibility(View.GONE);
		}
        
        if (control_visible) {
            if (content.getType().equals("V") && (control_state == STATE_PAUSE || control_state == STATE_PLAY)) {
                handler.sendEmptyMessage(HANDLER_PROGRESS);
            }
            
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
            control_frame.startAnimation(animation);
            control_frame.setVisibility(View.VISIBLE);
            
            if (content.getType().equals("V")) {
            	 animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
                 seek_frame.startAnimation(animation);
                 seek_frame.setVisibility(View.VISIBLE);
			}
            
            
        } else {
            if (content.getType().equals("V") && (control_state == STATE_PAUSE || control_state == STATE_PLAY)) {
                handler.removeMessages(HANDLER_PROGRESS);
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
            control_frame.startAnimation(animation);
            control_frame.setVisibility(View.INVISIBLE);
            
            if (content.getType().equals("V")) {
                animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
                seek_frame.startAnimation(animation);
                seek_frame.setVisibility(View.INVISIBLE);
           }
        }
    }

    /**
     * The spinner and the play button are mutually exclusive.
     */
    private void setPlaying(boolean playing) {
        progress_video.setVisibility(playing ? View.VISIBLE : View.GONE);
        button_play.setVisibility(!playing ? View.VISIBLE : View.GONE);
    }

    /**
     * POSTs for this item's playback configuration. The background step fills controls,
     * control_items and sources from the same response. buildControl runs only when all three are
     * non-empty; otherwise the play button returns with a toast.
     */
    private void initControl() {
    	
        String url = "https://api.streamhost.example/rest/srccontent";
        url += "/content_id/" + Uri.encode(content_id);

        VolleyStringRequest requestContentSource = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new AsyncTask<String, Void, Void>(){
                    @Override
                    protected Void doInBackground(String... params) {
                        JSONParser parser = new JSONParser(ContentActivity.this);

                        /*
                         * Control Parser
                         */
                        controls.clear();
                        controls = parser.parseContentControl(params[0]);

                        /*
                         * Control Item Parser
                         */
                        control_items.clear();
                        ArrayList<ControlItem> content_control_items = parser.parseContentControlItem(params[0]);
                        for (ControlItem content_control_item : content_control_items) {
                            // Groups items by control id: items for controls 1, 1, 2 give {1: [a,
                            // b], 2: [c]}.
                            if (!control_items.containsKey(content_control_item.getControlId())) {
                                control_items.put(content_control_item.getControlId(), new ArrayList<ControlItem>());
                            }
                            control_items.get(content_control_item.getControlId()).add(content_control_item);
                        }

                        /*
                         * Source Parser
                         */
                        sources.clear();
                        ArrayList<ContentSource> content_sources = parser.parseContentSource(params[0]);
                        for (ContentSource content_source : content_sources) {
                            // If two sources share a key, the later one replaces the earlier.
                            sources.put(content_source.getControlItemIds(), content_source);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (controls.size()>0 && control_items.size()>0 && sources.size()>0) {
                            buildControl();
                        } else {
                        	setPlaying(false);
                            Toast.makeText(ContentActivity.this, "Error: Configuration not complete", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	setPlaying(false);
                Toast.makeText(ContentActivity.this, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", String.valueOf(prefs.getLoginMemberId()));
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(requestContentSource, TAG_CONTENT_SOURCE + "-" + content_id);
    }

    /**
     * Clears and rebuilds one text button per control. Tapping a button opens the popup with that
     * control's items. Choosing an item marks it selected, records its id, relabels the button,
     * drops the current player and enters PROGRESS before replaying. At the end it shows the
     * controls, enters PROGRESS and starts playback with the current selections.
     */
    void buildControl() {

        int padding = getResources().getDimensionPixelOffset(R.dimen.control_padding);
        int min_width = getResources().getDimensionPixelOffset(R.dimen.control_height);

        control_custom.removeAllViews();
        
      
        selected_controls.clear();
        crontol_buttons = new TextView[controls.size()];
        int i = 0;
        
        for (final com.ellavik.myplex.rio.object.Control control: controls) {
            selected_controls.put(control.getControlId(), 0);
            // Captured so each listener knows which button to relabel.
            final int index = i;
            crontol_buttons[i] = new TextView(this);
            crontol_buttons[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            crontol_buttons[i].setMinWidth(min_width);
            crontol_buttons[i].setPadding(padding, padding, padding, padding);
            crontol_buttons[i].setSingleLine();
            crontol_buttons[i].setGravity(Gravity.CENTER);
            crontol_buttons[i].setBackgroundResource(R.drawable.item_hover_light_25);
            crontol_buttons[i].setTextColor(ContextCompat.getColor(this, R.color.control_custom_text));
            crontol_buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            crontol_buttons[i].setText(control.getDescription());
            crontol_buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int padding_header = getResources().getDimensionPixelOffset(R.dimen.control_item_header_padding);
                    int padding = getResources().getDimensionPixelOffset(R.dimen.control_item_padding);
                    LinearLayout ll = new LinearLayout(ContentActivity.this);
                    ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll.setOrientation(LinearLayout.VERTICAL);

                    TextView crontol_item_header = new TextView(ContentActivity.this);
                    crontol_item_header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    crontol_item_header.setPadding(padding_header, padding_header, padding_header, padding_header);
                    crontol_item_header.setBackgroundResource(R.color.transparent_dark_25);
                    crontol_item_header.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.control_custom_text));
                    crontol_item_header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                    crontol_item_header.setText(control.getDescription());
                    ll.addView(crontol_item_header);

                    int j = 0;
                    // A control with no items shows only its header in the popup.
                    for (final ControlItem control_item : control_items.containsKey(control.getControlId()) ? control_items.get(control.getControlId()) : new ArrayList<ControlItem>()) {
                        final int index_control_item = j;
                        TextView crontol_item_buttons = new TextView(ContentActivity.this);
                        crontol_item_buttons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        crontol_item_buttons.setPadding(padding, padding, padding, padding);
                        crontol_item_buttons.setBackgroundResource(R.drawable.item_hover_light_25);
                        crontol_item_buttons.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.control_custom_text));
                        crontol_item_buttons.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                        crontol_item_buttons.setText(control_item.getDescription());
                        crontol_item_buttons.setCompoundDrawablesWithIntrinsicBounds(control_item.isSelected() ? R.drawable.ic_control_select : R.drawable.ic_control_unselect, 0, 0, 0);
                        crontol_item_buttons.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int k = 0;
                                for (ControlItem tmp : control_items.get(control.getControlId())) {
                                    // Marks by position, so exactly one item of this control ends
                                    // up selected.
                                    tmp.setSelected(k == index_control_item);
                                    k++;
                                }
                                selected_controls.put(control.getControlId(), control_item.getControlItemId());
                                crontol_buttons[index].setText(control_item.getDescription());
                                popupWindow.dismiss();


                                if (mediaPlayer!=null) {
                                    mediaPlayer.stop();
                                }
                                releaseMediaPlayer();
                                doCleanUp();
                                setControlState(STATE_PROGRESS);
                                
                                
                                // playVideo runs 500 ms later on the main thread and builds its
                                // key from the updated selected_controls.
                                new Handler().postDelayed(new Runnable() {							
									@Override
									public void run() {
										 playVideo();	
									}
								}, 500);
                            }
                        });
                        ll.addView(crontol_item_buttons);

                        j++;
                    }
                    popupWindow.setContentView(ll);
                    popupWindow.showAsDropDown(v);
                }
            });

            // Keeps a server-side selection; if several items are marked selected, the last one
            // wins.
            if (control_items.containsKey(control.getControlId())) {
                for (ControlItem control_item : control_items.get(control.getControlId())) {
                    if (control_item.isSelected()) {
                        selected_controls.put(control.getControlId(), control_item.getControlItemId());
                        crontol_buttons[i].setText(control_item.getDescription());
                    }
                }
            }

            control_custom.addView(crontol_buttons[i]);

            i++;
        }
        if (!control_visible) {              
            setControlVisible(true);
        }
        setControlState(STATE_PROGRESS);
        playVideo();
    }

    /**
     * Looks up the source by implode's key. With controls 3 and 7, item 12 chosen for 3 and
     * nothing for 7, the key is "12:0". A missing key or an empty URL restores the play button
     * with a toast. Otherwise a new player is prepared asynchronously, and any exception is routed
     * to onError, which stops and releases it.
     */
    private void playVideo() {
    	String control_item_ids = implode();
    	if (sources.containsKey(control_item_ids)) {
    		ContentSource content_source = sources.get(control_item_ids);
    		if (!content_source.getSourceURL().equals("")) {
                progress_buffer.setVisibility(View.INVISIBLE);
                // Clears both readiness flags so this player's callbacks decide when playback
                // starts.
                doCleanUp();
                try {
                    mediaPlayer = new MediaPlayer(this);
                    mediaPlayer.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
                    mediaPlayer.setDataSource(content_source.getSourceURL());
                    mediaPlayer.setDisplay(holder);
                    mediaPlayer.setOnBufferingUpdateListener(this);
                    mediaPlayer.setOnInfoListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnVideoSizeChangedListener(this);
                    mediaPlayer.setOnSeekCompleteListener(this);
                    mediaPlayer.getMetadata();
                    mediaPlayer.prepareAsync();
                    // Makes the volume keys adjust the music stream, the stream the player plays
                    // on.
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (IllegalArgumentException e) {
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (SecurityException e){
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IllegalStateException e) {
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } else {            	
            	setPlaying(false);
                Toast.makeText(ContentActivity.this, "Error: Empty Source", Toast.LENGTH_SHORT).show();
            }
    	} else {
    		setPlaying(false);
    		Toast.makeText(ContentActivity.this, "Error[" +control_item_ids+"]: Source Not Configure Yet", Toast.LENGTH_SHORT).show();    		
    	}
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        video_ready_to_be_played = true;
        
        if (video_ready_to_be_played && video_size_known) {
            startVideoPlayback();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Zero dimensions leave video_size_known false, so playback keeps waiting for a real size.
        if (width == 0 || height == 0) {
            return;
        } else {
            video_size_known = true;
            video_width = width;
            video_height = height;

            if (video_ready_to_be_played && video_size_known) {
                startVideoPlayback();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mp.isPlaying()) {
                    progress_buffer.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                progress_buffer.setVisibility(View.INVISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_FILE_OPEN_OK:
                // the file is open: initialise the audio track
                long bufferSize = mp.audioTrackInit();
                mp.audioInitedOk(bufferSize);
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	Toast.makeText(ContentActivity.this, "Error "+what, Toast.LENGTH_SHORT).show();
        setControlState(STATE_STOP);
        releaseMediaPlayer();
        doCleanUp();        
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        current_position = 0;
        if (content.getType().equals("V")) {
            seek_current.setText(seek_lenght.getText().toString());
            seek_bar.setProgress(seek_bar.getMax());        	
        }
       
        
        if (fullscreen) {
            initLayout(false);
        }
        setControlState(STATE_STOP);
        releaseMediaPlayer();
        doCleanUp();
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    	// Goes on playing after a completed seek, the resume seek in startVideoPlayback included;
    	// a seek made while paused stays paused.
    	if (control_state == STATE_PLAY) {
    		mediaPlayer.start();
    	}
	}
    

    /**
     * Clears the size and readiness so stale values from a previous player can't start or size the
     * next one.
     */
    private void doCleanUp() {
        video_width = 0;
        video_height = 0;
        video_ready_to_be_played = false;
        video_size_known = false;
    }

    /**
     * Nulls the field so the tick and the handlers see no player.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * PLAY is set before start so the tick and hide timer begin. For "V" a saved position is
     * sought after start; onSeekComplete then resumes playback because the state is PLAY.
     */
    private void startVideoPlayback() {
        setControlState(STATE_PLAY);
        resizeVideoScreen();
        mediaPlayer.start();
        if (content.getType().equals("V") && current_position!=0) {
            mediaPlayer.seekTo(current_position);
        }
    }

    /**
     * Scales the video to fit inside the current box while keeping its aspect. A 1920×800 video in
     * a 1080×607 box gives scale_x 0.5625 and scale_y 0.75875. The smaller, 0.5625, yields a
     * 1080×450 surface. Does nothing until the video size is known.
     */
    private void resizeVideoScreen() {
        if (video_width != 0 && video_height != 0) {
        	
            float scale_x = (float) (fullscreen ? screen_width_landscape : screen_width_portrait) / (float) video_width;
            float scale_y = (float) (fullscreen ? screen_height_landscape : screen_height_portrait) / (float) video_height;
            float min_scale = Math.min(scale_x, scale_y);
            int width = (int)(video_width * min_scale);
            int height = (int)(video_height * min_scale);
            ViewGroup.LayoutParams lp = surface_video.getLayoutParams();
            lp.width = width;
            lp.height = height;
            // Sets the buffer size to the same pixels as the view so the frame isn't stretched.
            holder.setFixedSize(width, height);
            
        }
    }

    /**
     * STOP cancels the tick and the hide timer, shows the controls and the play button. PLAY
     * starts the tick, arms a 3 s hide and hides the play button, spinner and poster. PAUSE stops
     * the tick but leaves any pending hide. PROGRESS shows the spinner. Reads the content type, so
     * content must be non-null.
     */
    private void setControlState(int control_state) {
        this.control_state = control_state;
        if (control_state == STATE_STOP) {
            if (content.getType().equals("V")) {
                handler.removeMessages(HANDLER_PROGRESS);
            }

            if (!control_visible) {              
                setControlVisible(true);
            }

            handler.removeMessages(HANDLER_CONTROL);
            button_play.setVisibility(View.VISIBLE);            
            progress_video.setVisibility(View.GONE);
            
            
            control_play.setImageResource(R.drawable.ic_play);
        } else if (control_state == STATE_PLAY) {
            if (content.getType().equals("V")) {
                handler.sendEmptyMessage(HANDLER_PROGRESS);
            }

            handler.removeMessages(HANDLER_CONTROL);
            handler.sendEmptyMessageDelayed(HANDLER_CONTROL, 3000);
            button_play.setVisibility(View.GONE);
            progress_video.setVisibility(View.GONE);
            image.setVisibility(View.GONE);


            control_play.setImageResource(R.drawable.ic_pause);
        } else if (control_state == STATE_PAUSE) {
            if (content.getType().equals("V")) {
                handler.removeMessages(HANDLER_PROGRESS);
            }
            button_play.setVisibility(View.GONE);
            control_play.setImageResource(R.drawable.ic_play);
        } else if (control_state == STATE_PROGRESS) {
            if (content.getType().equals("V")) {
                handler.removeMessages(HANDLER_PROGRESS);
            }
            button_play.setVisibility(View.GONE);
            progress_video.setVisibility(View.VISIBLE);
            control_play.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Joins the selected item id of every control, in controls order, with ":". Controls 3 and 7
     * selected as 12 and 5 give "12:5". Returns null when there are no controls. Every control
     * needs an entry in selected_controls, which buildControl seeds.
     */
    private String implode() {
        String result = null;
        for (com.ellavik.myplex.rio.object.Control control : controls) {
            if (result == null) {
                result = selected_controls.get(control.getControlId()).toString();
            } else {
                result += ":" + selected_controls.get(control.getControlId()).toString();
            }
        }
        return result;
    }
}
