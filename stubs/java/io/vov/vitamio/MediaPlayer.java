// Stand-in for Vitamio's MediaPlayer: a renderer, so plain. It reads, draws and sounds no media.
// android.media.MediaPlayer cannot do the work (Robolectric's shadow plays only sources a test has
// registered with it), so it keeps its own state. prepareAsync opens an http, https, rtsp, rtmp or
// mms URL with a host, or a file that exists, as a blank clip of CLIP_WIDTH x CLIP_HEIGHT lasting
// CLIP_DURATION ms; any other source (empty, another scheme, a missing file) ends in onError. While
// playing, the position follows the clock. Listeners are called on the main thread in a player's
// order: prepared, video size, seek complete, completion; none after release.
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_FILE_OPEN_OK = 704;
	public static final int VIDEOQUALITY_HIGH = 16;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int CLIP_WIDTH = 1280;
	public static final int CLIP_HEIGHT = 720;
	public static final long CLIP_DURATION = 10 * 60 * 1000;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String source;
	private OnCompletionListener completion_listener;
	private OnPreparedListener prepared_listener;
	private OnVideoSizeChangedListener size_listener;
	private OnErrorListener error_listener;
	private OnSeekCompleteListener seek_listener;
	private boolean prepared, playing;
	/** Position in ms at started_at (while playing) or now (otherwise). */
	private long position, started_at;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			position = CLIP_DURATION;
			playing = false;
			if (completion_listener != null) completion_listener.onCompletion(MediaPlayer.this);
		}
	};

	public MediaPlayer(Context context) {
	}

	/** Draws nothing, so the quality changes nothing. */
	public void setVideoQuality(int quality) {
	}

	public void setDataSource(String path)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		source = path;
	}

	/** Draws nothing on the display. */
	public void setDisplay(SurfaceHolder holder) {
	}

	/** Reads no media, so it knows no metadata. */
	public Map<String, String> getMetadata() {
		return new HashMap<String, String>();
	}

	/** Never buffers, so it reports no buffering. */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	/** Never buffers and has no audio, so it reports no info. */
	public void setOnInfoListener(OnInfoListener listener) {
	}

	public void setOnErrorListener(OnErrorListener listener) {
		error_listener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completion_listener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		prepared_listener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		size_listener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seek_listener = listener;
	}

	public void prepareAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (canOpen(source)) {
					prepared = true;
					position = 0;
					if (prepared_listener != null) prepared_listener.onPrepared(MediaPlayer.this);
					if (size_listener != null) size_listener.onVideoSizeChanged(MediaPlayer.this, CLIP_WIDTH, CLIP_HEIGHT);
				} else {
					// As a player does, an error its listener did not handle ends in completion.
					if (error_listener == null || !error_listener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0)) {
						if (completion_listener != null) completion_listener.onCompletion(MediaPlayer.this);
					}
				}
			}
		});
	}

	private static boolean canOpen(String source) {
		if (source == null || source.equals("")) return false;
		Uri uri = Uri.parse(source);
		String scheme = uri.getScheme();
		if (scheme == null) return source.startsWith("/") && new File(source).isFile();
		if (scheme.equalsIgnoreCase("file")) return uri.getPath() != null && new File(uri.getPath()).isFile();
		return Arrays.asList("http", "https", "rtsp", "rtmp", "mms").contains(scheme.toLowerCase())
				&& uri.getHost() != null && !uri.getHost().equals("");
	}

	public void start() {
		if (!prepared || playing) return;
		if (position >= CLIP_DURATION) position = 0;
		playing = true;
		started_at = SystemClock.uptimeMillis();
		handler.postDelayed(completion, CLIP_DURATION - position);
	}

	public void pause() {
		if (!playing) return;
		position = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(completion);
	}

	public void stop() {
		pause();
		prepared = false;
		position = 0;
	}

	public void seekTo(long msec) {
		if (!prepared) return;
		position = Math.max(0, Math.min(msec, CLIP_DURATION));
		if (playing) {
			started_at = SystemClock.uptimeMillis();
			handler.removeCallbacks(completion);
			handler.postDelayed(completion, CLIP_DURATION - position);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (seek_listener != null) seek_listener.onSeekComplete(MediaPlayer.this);
			}
		});
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getCurrentPosition() {
		if (!playing) return position;
		return Math.min(position + SystemClock.uptimeMillis() - started_at, CLIP_DURATION);
	}

	public long getDuration() {
		return prepared ? CLIP_DURATION : 0;
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		playing = false;
		completion_listener = null;
		prepared_listener = null;
		size_listener = null;
		error_listener = null;
		seek_listener = null;
	}

	/** Has no audio track: its buffer size is 0. */
	public long audioTrackInit() {
		return 0;
	}

	/** Has no audio track to start. */
	public void audioInitedOk(long bufferSize) {
	}
}
