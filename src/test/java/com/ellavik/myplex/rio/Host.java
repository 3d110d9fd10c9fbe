package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.ellavik.myplex.rio.object.ItemMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start example and the tests: starts the activities the app asks for,
 * runs the main looper while the app waits on the network, and reads what a screen shows.
 */
public class Host {

	/**
	 * The app's singletons hold the context of the test that made them; a test starts the app afresh,
	 * as a new process would.
	 */
	public static void reset() {
		for (Class<?> type : new Class<?>[] {id.co.ixnoria.library.GCM.class, id.co.ixnoria.library.Auth.class,
				id.co.ixnoria.library.share.VolleySingleton.class, id.co.ixnoria.library.share.Prefs.class,
				id.co.ixnoria.library.share.VIVATracker.class, id.co.ixnoria.library.share.Var.class,
				com.ellavik.myplex.rio.util.DB.class, com.ellavik.myplex.rio.share.Param.class,
				com.ellavik.myplex.rio.share.Font.class})
			org.robolectric.util.ReflectionHelpers.setStaticField(type, "instance", null);
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
	}

	/**
	 * Puts in place of the app's request queue one that sends each request over the network as the app's
	 * does and notes its URL; a request whose URL holds a key of answers gets that answer instead. The URLs.
	 */
	public static List<String> network(Map<String, String> answers) {
		List<String> urls = java.util.Collections.synchronizedList(new ArrayList<String>());
		Network network = new BasicNetwork(new HurlStack());
		RequestQueue queue = new RequestQueue(new NoCache(), request -> {
			urls.add(request.getUrl());
			for (Map.Entry<String, String> answer : answers.entrySet())
				if (request.getUrl().contains(answer.getKey()))
					return new NetworkResponse(answer.getValue().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return network.performRequest(request);
		});
		queue.start();
		org.robolectric.util.ReflectionHelpers.setField(id.co.ixnoria.library.share.VolleySingleton.getInstance(
				RuntimeEnvironment.getApplication()), "request_queue", queue);
		return urls;
	}

	/** Runs the main looper, with the clock, until the condition holds or the bound passes. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Waits for the activity to start another one, and launches that. Null when none came. */
	public static Activity follow(Activity from, long millis) throws ClassNotFoundException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
		return next[0] == null ? null : launch(next[0]);
	}

	/** Starts the app afresh from the intent (to InitActivity) and follows it through the splash to the main screen. */
	public static Activity start(Intent intent) throws Exception {
		// What the last run still had under way (a coach mark's wait, say) ends with it, as with a new process.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		reset();
		return follow(follow(launch(intent), 5000), 15000);
	}

	/** Waits (bounded) for the main screen's drawer entry with this text and taps it. False when it never came. */
	public static boolean choose(Activity main, String entry) {
		ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
		int[] at = {-1};
		waitFor(() -> {
			for (at[0] = drawer.getHeaderViewsCount(); at[0] < drawer.getCount(); at[0]++)
				if (entry.equals(((ItemMenu) drawer.getItemAtPosition(at[0])).description))
					return true;
			return false;
		}, 15000);
		if (at[0] >= drawer.getCount())
			return false;
		drawer.performItemClick(null, at[0], at[0]);
		ShadowLooper.idleMainLooper();
		return true;
	}

	/** The texts of the visible text views under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
