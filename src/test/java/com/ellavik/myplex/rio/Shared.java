package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavik.myplex.rio.activity.MainActivity;
import com.ellavik.myplex.rio.object.ItemView;

import id.co.ixnoria.library.Auth;
import id.co.ixnoria.library.share.Function;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the tests of the lists, content, members and QR codes share: the main screen, the rows a list shows, a member. */
public class Shared {

	/** Opens the main screen, its coach marks once dismissed for good, and waits for the home list. */
	public static Activity main() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Function.getSharedPreferences(context).edit().putBoolean("coach_main", true).putBoolean("coach_channel", true).commit();
		Activity main = Host.launch(new Intent(context, MainActivity.class));
		Host.waitFor(() -> titles(list(main)).size() > 0, 15000);
		return main;
	}

	/** The list the screen shows now (a channel fragment's, or the content or comment screen's). */
	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/** The row the list's adapter makes for the position, as the list would show it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The titles of the content and comment rows, in order. */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			int type = list.getAdapter().getItemViewType(i);
			if (type >= ItemView.VIEW_TYPE_CONTENT_1 && type <= ItemView.VIEW_TYPE_CONTENT_3 || type == ItemView.VIEW_TYPE_COMMENT_1)
				titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** The position of the content row with this title, -1 when none. */
	public static int position(ListView list, String title) {
		int type;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ((type = list.getAdapter().getItemViewType(i)) >= ItemView.VIEW_TYPE_CONTENT_1 && type <= ItemView.VIEW_TYPE_CONTENT_3
					&& ((TextView) row(list, i).findViewById(R.id.title)).getText().toString().equals(title))
				return i;
		return -1;
	}

	/** The text of the list's last row: the footer of a channel or comment list. */
	public static String footer(ListView list) {
		List<String> texts = Host.texts(row(list, list.getAdapter().getCount() - 1));
		return texts.isEmpty() ? "" : texts.get(0);
	}

	/** Taps the list's last row and waits for the page it asks for. */
	public static void more(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		Host.waitFor(() -> !footer(list).equals("Loading…"), 10000);
	}

	/** Posts the form to the backend stand-in and returns its JSON answer. */
	public static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.portal.example" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers a member with the email at the backend stand-in; returns its member id. */
	public static int register(String email) throws Exception {
		post("/rest/vregister", "email", email, "full_name", "Member " + email, "password", "secret1");
		return post("/rest/vivalogin", "email", email, "password", "secret1").getInt("member_id");
	}

	/** Registers a member and stores its profile as LoginActivity's success path does; returns its member id. */
	public static int login(Activity activity, String email) throws Exception {
		int member_id = register(email);
		Auth.getInstance(activity).setLogin(1, 0, member_id, 0, email, email.substring(0, email.indexOf('@')),
				"Member " + email, "", "", "", "", "", "");
		return member_id;
	}
}
