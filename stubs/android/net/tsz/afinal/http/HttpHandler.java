// Stands in for afinal's net.tsz.afinal.http.HttpHandler (not on Maven Central): the handle of a
// FinalHttp download, which can be cancelled.
package net.tsz.afinal.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	/** Stops the download; no callback follows. */
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean was = cancelled;
		cancelled = true;
		return !was;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
