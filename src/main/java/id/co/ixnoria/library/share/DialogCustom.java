package id.co.ixnoria.library.share;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.co.ixnoria.library.R;

/**
 * Message dialog with a progress spinner and two buttons; callers set the views directly through
 * the public fields, which are ready as soon as the dialog is built.
 */
public class DialogCustom extends Dialog {

	public ProgressBar progress;
	public TextView text_message;
	public Button button1;
	public Button button2;

	public DialogCustom(Context context, int theme) {
		super(context, theme);

		setContentView(R.layout.dialog_custom);

		progress = (ProgressBar) findViewById(R.id.progress);
		text_message = (TextView) findViewById(R.id.text_message);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
	}

}
