/*
 * Shows a contact screen whose button opens an app chooser for an email link built from the
 * subject and recipient string resources.
 */
package com.ellavik.myplex.rio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.share.Font;

public class ContactUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
		
		final String email = getActivity().getResources().getString(R.string.contact_us_email);
		final String subject = getActivity().getResources().getString(R.string.contact_us_subject);
		
		TextView message = (TextView)rootView.findViewById(R.id.message);
		Button sendEmail = (Button)rootView.findViewById(R.id.send_email);
		
		// The message text uses the shared light Roboto typeface.
		message.setTypeface(Font.getInstance(getActivity()).getRobotoLight());
		sendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("TAG", email);
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// For subject "Hi" and recipient "a@b" this builds
				// "mailto:?subject=Hi&body=&to=a@b"; the values are inserted exactly as stored in
				// the resources.
				final Uri data = Uri.parse("mailto:?subject=" + subject +"&body=" + "" + "&to=" + email);
				intent.setData(data);
				// The chooser lets the user pick an email app each time.
				startActivity(Intent.createChooser(intent, "Send Email"));
			}
		});
		
		return rootView;
	}

}
