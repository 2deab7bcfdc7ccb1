package com.mivebex.wifi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivebex.wifi.R;

/**
 * Shows a message dialog built from a fixed layout, with a single OK button that closes it. The
 * fuller constructor stores the theme, title, message and flag, but onCreate uses only the message
 * text.
 */
public class MyDialog extends Dialog {
	Context context;
	private String msg;
	private String title;
	private int fromflag;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme, String title,
			String msg, int fromflag) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.fromflag = fromflag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog);
		TextView tvmsg = (TextView) this.findViewById(R.id.tvmsg);
		tvmsg.setText(msg);

		Button dialog_button_ok = (Button) this
				.findViewById(R.id.dialog_button_ok);

		dialog_button_ok
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This calls the Dialog's own dismiss, so pressing OK closes this dialog.
						dismiss();
					}

				});

	}

}
