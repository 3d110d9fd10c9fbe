/*
 * Lets the user scan a QR code and turns the scanned text into a navigation step. The scan button
 * starts the scanner activity for a result. onActivityResult looks the text up among the QR
 * mappings loaded from DB, and the action of a matching mapping picks the target: channel switches
 * the main menu, search opens search, and content opens a content screen. Any other action, and
 * any unmatched text, opens in the in-app browser. The db field is set in onCreateView and read in
 * onActivityResult.
 */
package com.ellavik.myplex.rio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.activity.InAppsBrowserActivity;
import com.ellavik.myplex.rio.activity.MainActivity;
import com.ellavik.myplex.rio.activity.ScanningQRCodeActivity;
import com.ellavik.myplex.rio.activity.SearchActivity;
import com.ellavik.myplex.rio.object.QRMapping;
import com.ellavik.myplex.rio.share.Font;
import com.ellavik.myplex.rio.util.DB;
import com.ellavik.myplex.rio.util.LocalFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class QRCodeFragment extends Fragment {
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult, so
	 * results of other requests are ignored.
	 */
	public final static int REQUEST_SCANNING = 1;

	/**
	 * Fixed value sent as extra_chanel when a scanned code opens content.
	 */
	private String channel = "qr_code";

	private DB db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		db = DB.getInstance(getActivity());

		View rootView = inflater.inflate(R.layout.fragment_qr_code, container, false);

		TextView message = (TextView) rootView.findViewById(R.id.message);
		Button scanQRCode = (Button) rootView.findViewById(R.id.scan_qr_code);

		message.setTypeface(Font.getInstance(getActivity()).getRobotoLight());

		scanQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScanningQRCodeActivity.class);
				startActivityForResult(intent, QRCodeFragment.REQUEST_SCANNING);

				// Called right after starting the scanner so the slide animation applies to that
				// transition.
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled scan or a result for another request code does nothing at all, not even the
		// error toast.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCANNING) {
			String url = "";

			Bundle extras = data.getExtras();

			if (extras != null) {
				// When there are no extras, url stays "" and the error toast below is shown.
				url = extras.getString("extra_scanning_result");
			}

			if (!url.equals("")) {
				QRMapping qr_mapping = LocalFunction.getQRMapping(db.getAllQRMapping(), url);

				if (qr_mapping != null) {
					// Actions are matched by exact string, so a mapping whose action is, for
					// example, "Channel" falls through to the in-app browser.
					if (qr_mapping.action.equals("channel")) {
						HashMap<String, String> extract = LocalFunction.extractId(qr_mapping, url);

						// Only a MainActivity host can switch menus; under any other host a
						// channel code causes no navigation.
						if (getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).switchMenuByName(extract.get("id"), extract.get("extra"));
						}
					} else if (qr_mapping.action.equals("search")) {
						HashMap<String, String> extract = LocalFunction.extractId(qr_mapping, url);

						String keyword = "";

						try {
							// Undoes URL encoding, so "red%20shoes" becomes "red shoes"; if
							// decoding throws, keyword stays "".
							keyword = URLDecoder.decode(extract.get("id"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}

						Intent intent = new Intent(getActivity(), SearchActivity.class);
						intent.putExtra("extra_keyword", keyword);
						intent.putExtra("extra_url_tag", extract.get("extra"));
						startActivity(intent);
					} else if (qr_mapping.action.equals("content")) {
						HashMap<String, String> extract = LocalFunction.extractId(qr_mapping, url);

                        Intent intent = new Intent(getActivity(), ContentActivity.class);
                        intent.putExtra("extra_chanel", channel);
                        intent.putExtra("extra_content_id", extract.get("id"));
                        intent.putExtra("extra_url_tag", extract.get("extra"));
                        startActivity(intent);
					} else {
						loadURL(url);
					}
				} else
					loadURL(url);
			} else {
				Toast.makeText(getActivity(), "Error QR Code", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the raw scanned text in the in-app browser with the same slide animation used for the
	 * scanner.
	 */
	private void loadURL(String url) {
		Intent intent = new Intent(getActivity(), InAppsBrowserActivity.class);
		intent.putExtra("extra_url", url);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
