// Stands in for afinal's net.tsz.afinal.FinalHttp (not on Maven Central): plain HTTP over
// java.net.HttpURLConnection. Work runs on a background thread; the AjaxCallBack is called on the
// main thread: onSuccess with the body (or the downloaded file), onFailure on an error or an HTTP
// status of 300 and above.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	/**
	 * Every request gets a thread of its own from this unbounded cached pool, so any number of
	 * requests run at once; afinal's FinalHttp queues its requests on a small fixed pool of
	 * threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 10 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		request(url, null, null, callBack);
	}

	public void post(String url, final AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params == null ? new AjaxParams().getContentType() : params.getContentType(),
				new Body() {
					@Override
					public void writeTo(OutputStream out) throws IOException {
						if (params != null) {
							params.writeTo(out);
						}
					}
				}, callBack);
	}

	public void post(String url, final HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
		request(url, contentType, new Body() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				if (entity != null) {
					entity.writeTo(out);
				}
			}
		}, callBack);
	}

	/** Downloads url into the file target (isResume is not used: the file is written anew). */
	public HttpHandler<File> download(final String url, final String target, boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					HttpURLConnection conn = open(url, null);
					int status = conn.getResponseCode();
					if (status >= 300) {
						conn.disconnect();
						failure(handler, callBack, new IOException("HTTP " + status), status,
								"response status error code:" + status);
						return;
					}
					final long count = conn.getContentLength();
					File dir = file.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					long last = 0;
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							if (handler.isCancelled()) {
								return;
							}
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - last >= 1000) {
								last = now;
								loading(handler, callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					loading(handler, callBack, count, current);
					success(handler, callBack, file);
				} catch (IOException e) {
					failure(handler, callBack, e, 0, e.getMessage());
				}
			}
		});
		return handler;
	}

	private interface Body {
		void writeTo(OutputStream out) throws IOException;
	}

	private void request(final String url, final String contentType, final Body body,
			final AjaxCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, contentType);
					try {
						if (body != null) {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							OutputStream out = conn.getOutputStream();
							body.writeTo(out);
							out.close();
						}
						int status = conn.getResponseCode();
						if (status >= 300) {
							failure(null, callBack, new IOException("HTTP " + status), status,
									"response status error code:" + status);
							return;
						}
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						InputStream in = conn.getInputStream();
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							bytes.write(buf, 0, n);
						}
						in.close();
						success(null, callBack, bytes.toString(charset(conn.getContentType())));
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					failure(null, callBack, e, 0, e.getMessage());
				}
			}
		});
	}

	private HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static <T> void loading(final HttpHandler<T> handler, final AjaxCallBack<T> callBack,
			final long count, final long current) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static <T> void success(final HttpHandler<T> handler, final AjaxCallBack<T> callBack, final T t) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	private static <T> void failure(final HttpHandler<T> handler, final AjaxCallBack<T> callBack,
			final Throwable t, final int errorNo, final String strMsg) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private static void post(final HttpHandler<?> handler, final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (handler == null || !handler.isCancelled()) {
					r.run();
				}
			}
		});
	}
}
