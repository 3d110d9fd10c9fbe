package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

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
			if (!screen.isFinishing())
				show(screen, name);
			Activity next = Host.follow(screen, 15000);
			if (next == null && !screen.isFinishing())
				show(screen, name);
			screen = next;
		}
	}

	private void show(Activity screen, String name) throws Exception {
		Host.screenshot(screen, new File("target/screens/" + name + ".png"));
		System.out.println("== " + name + ": " + Host.texts(screen.getWindow().getDecorView()));
	}
}
