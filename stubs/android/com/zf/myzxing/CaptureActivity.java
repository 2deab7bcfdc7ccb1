// Stands in for the com.zf.myzxing QR scanner's CaptureActivity (a camera scanner, not on Maven
// Central): shows the `capture` layout with no camera preview and decodes nothing, so it returns
// no result (RESULT_CANCELED) when the user goes back.
package com.zf.myzxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		setResult(RESULT_CANCELED);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
