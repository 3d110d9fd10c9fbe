package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.ellavik.myplex.rio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/**
 * The start example (./run start): starts the app the way a launcher does, from the manifest's launcher
 * intent, and follows each activity it starts. For each screen it reaches it writes a PNG into
 * target/screens/ and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = Host.launch(launch);
		for (int i = 1; screen != null; i++) {
			String name = i + "-" + screen.getClass().getSimpleName();
			if (screen instanceof MainActivity)
				openDrawer(screen);
			if (!screen.isFinishing())
				show(screen, name);
			screen = Host.follow(screen, 15000);
		}
	}

	/** Waits for the master config's menus in the drawer and opens it through the toolbar's menu button. */
	private void openDrawer(Activity main) {
		ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
		Host.waitFor(() -> drawer.getCount() > 4, 15000);
		ArrayList<View> toggle = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(toggle, main.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		toggle.get(0).performClick();
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		Host.waitFor(() -> layout.isDrawerOpen(GravityCompat.START), 5000);
	}

	private void show(Activity screen, String name) throws Exception {
		Host.screenshot(screen, new File("target/screens/" + name + ".png"));
		System.out.println("== " + name + ": " + Host.texts(screen.getWindow().getDecorView()));
	}
}
