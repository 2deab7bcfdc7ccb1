/*
 * Feeds a Gallery with an endless-looking banner: getCount reports Integer.MAX_VALUE and every
 * position is folded onto the shared image list with position % imgs.size(). getView loads each
 * entry's PIC_URL through FinalBitmap, which caches on disk under the app's files directory, and
 * tells HomeActivity which indicator point to highlight. A message with what 0 sent to mHandler
 * refreshes the adapter. The list must hold at least one entry, since every lookup divides by its
 * size.
 */
package com.bribetor.ischool.imgswither;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.HomeActivity;
import com.bribetor.ischool.utils.StringHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseAdapter {

	private HomeActivity context;
	/**
	 * Static, so each new adapter replaces the list seen by every instance and by any other reader
	 * of ImageAdapter.imgs.
	 */
	public static List<Map<String, Object>> imgs;
	ImageView imageView;
	Intent intent;
	Uri uri;
	private ImageAdapter self;
	FinalBitmap finalBitmap;
   private Bitmap loadingBitmap;
   private Activity activity;
	

	/**
	 * Uses self because inside this anonymous Handler, this refers to the handler rather than the
	 * adapter.
	 */
	private Handler	mHandler	= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
					case 0 : {
						self.notifyDataSetChanged();
						break;
					}
					default :
						break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				
			}
		}

	};

	/**
	 * If resolving the canonical files path throws IOException, the remaining configuration is
	 * skipped and loadingBitmap stays null, so images then load without a placeholder.
	 */
	public ImageAdapter(HomeActivity context, List<Map<String, Object>> imgs) {
		ImageAdapter.imgs = imgs;
		this.context = context;
		self = this;
		activity=context.getActivity();
		finalBitmap=FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// Reported as Integer.MAX_VALUE so the Gallery never reaches a last item.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {

		// With three images, position 7 maps to 7 % 3 = 1, the second image.
		return imgs.get(position % imgs.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context.getActivity()).inflate(
					R.layout.adv_item, null);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(imgs);

		}
		
		imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
		// A blank or missing PIC_URL loads nothing and falls back to the default_adv background.
		String picurl = StringHelper.convertToString(imgs.get(position % imgs.size()).get("PIC_URL"));
		if(StringHelper.isNotBlank(picurl)){
		finalBitmap.display(imageView, imgs.get(position % imgs.size()).get("PIC_URL").toString(),loadingBitmap,loadingBitmap);
		}
		else{
			// The blank address replaces that of a picture still loading for this recycled view,
			// so the picture no longer lands on it.
			finalBitmap.display(imageView, picurl, null, null);
			imageView.setBackgroundResource(R.drawable.default_adv);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		

		// Receives the wrapped index, so it matches the image just bound.
		context.changePointView(position % imgs.size());
		return convertView;
	}

}
