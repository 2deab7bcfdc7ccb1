// Stands in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (a GIF renderer, not on
// Maven Central as a jar): shows the GIF's first frame, still.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(byte[] bytes) throws IOException {
		super(null, firstFrame(bytes));
	}

	private static Bitmap firstFrame(byte[] bytes) throws IOException {
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return bitmap;
	}

	public void recycle() {
		if (getBitmap() != null) {
			getBitmap().recycle();
		}
	}
}
