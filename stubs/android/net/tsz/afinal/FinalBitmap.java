// Stands in for afinal's net.tsz.afinal.FinalBitmap (not on Maven Central): loads an image from its
// URL (java.net.HttpURLConnection and BitmapFactory on a background thread) and sets it on the
// main thread, as a view's background (display) or as an ImageView's source (displayInImageViewSrc).
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
	private static final int TAG_URL = 0x7f5ab17a;

	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Kept for the callers; images are held in memory only. */
	public FinalBitmap configDiskCachePath(String path) {
		return this;
	}

	/** Kept for the callers; bitmaps are never recycled here. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		return this;
	}

	/** Sets the image at uri as the view's background: loadingBitmap meanwhile, failBitmap on an error. */
	public void display(View view, String uri, Bitmap loadingBitmap, Bitmap failBitmap) {
		load(view, uri, loadingBitmap, failBitmap, false);
	}

	/** Sets the image at uri as the ImageView's source. */
	public void displayInImageViewSrc(ImageView imageView, String uri) {
		load(imageView, uri, null, null, true);
	}

	private void load(final View view, final String uri, Bitmap loadingBitmap, final Bitmap failBitmap,
			final boolean src) {
		if (view == null) {
			return;
		}
		view.setTag(TAG_URL, uri);
		Bitmap cached = uri == null ? null : CACHE.get(uri);
		if (cached != null) {
			set(view, cached, src);
			return;
		}
		if (loadingBitmap != null) {
			set(view, loadingBitmap, src);
		}
		if (uri == null || uri.length() == 0) {
			if (failBitmap != null) {
				set(view, failBitmap, src);
			}
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					try {
						if (conn.getResponseCode() < 300) {
							InputStream in = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					bitmap = null;
				}
				if (bitmap != null) {
					CACHE.put(uri, bitmap);
				}
				final Bitmap result = bitmap != null ? bitmap : failBitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been given another url meanwhile (recycled list rows).
						if (result != null && uri.equals(view.getTag(TAG_URL))) {
							set(view, result, src);
						}
					}
				});
			}
		});
	}

	private void set(View view, Bitmap bitmap, boolean src) {
		if (src) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
