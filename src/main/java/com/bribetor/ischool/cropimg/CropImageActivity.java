/*
 * Decodes the chosen image once in onCreate into the bitmap field, which feeds both the preview
 * and save. When no image loads, the activity finishes before either button gets a listener, so
 * save only ever runs on a decoded bitmap. Cancel returns RESULT_CANCELED. A failed write keeps
 * the screen open with a toast.
 */
package com.bribetor.ischool.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bribetor.ischool.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像
 * Shows the image at the "path" extra and, on save, cuts the centre square out of it, writes that
 * square as a PNG and returns RESULT_OK with the new file's path in the "path" extra.
 */
public class CropImageActivity extends Activity {
	private static final int MAX_SIDE = 300; // 头像边长上限
	private Activity activity;
	private ImageView imageView;
	private Button bt_cancel, bt_save;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		activity = this;
		imageView = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		bt_cancel = (Button) findViewById(R.id.gl_modify_avatar_cancel);
		bt_save = (Button) findViewById(R.id.gl_modify_avatar_save);

		String path = getIntent().getStringExtra("path");
		bitmap = path == null ? null : decode(path);
		if (bitmap == null) {
			Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				activity.finish();
			}
		});
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String out = save();
				if (out == null) {
					Toast.makeText(activity, "头像保存失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("path", out);
				setResult(RESULT_OK, intent);
				activity.finish();
			}
		});
	}

	/**
	 * Decodes the file, sampled down so that its shorter side is not far above MAX_SIDE.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Each pass doubles the sample while the shorter side, halved once more, would still be at
		// least MAX_SIDE. For a 4000x3000 image: 1500, 750 and 375 pass, then 187 fails. So sample
		// is 8 and the decoded image is 500x375.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 截取中间的正方形并保存，返回文件路径；失败返回null
	 */
	private String save() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square. For a 500x375 bitmap, side is 375, x starts at 62 and y
		// at 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
				side, side);
		// This step only shrinks. A square already at or below MAX_SIDE keeps its size.
		if (side > MAX_SIDE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
		}
		// The current time in milliseconds names the file, so each save writes a new file in the
		// app's cache directory.
		File file = new File(getCacheDir(), System.currentTimeMillis() + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.PNG, 100, fos);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
