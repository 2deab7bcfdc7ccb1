/*
 * An AsyncTask whose background step does no work and returns null.
 */
package org.bribetor.wbd.android.asynctasks;

import android.os.AsyncTask;

public class UploadAsynctask extends AsyncTask<Object, String, String> {

	@Override
	protected String doInBackground(Object... params) {
		return null;
	}

}
