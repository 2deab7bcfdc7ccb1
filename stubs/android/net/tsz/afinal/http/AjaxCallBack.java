// Stands in for afinal's net.tsz.afinal.http.AjaxCallBack (not on Maven Central): the callback of
// FinalHttp, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Progress of a download: count is the whole length (-1 when unknown), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	/** The body (String) or the downloaded file (File). */
	public void onSuccess(T t) {
	}

	/** An error: errorNo is the HTTP status (300 and above) or 0 for an exception. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
