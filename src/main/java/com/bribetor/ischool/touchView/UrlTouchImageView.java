/*
 * Shows a zoomable picture with a progress bar and a save button, and for names containing "_gif"
 * it also loads the full GIF bytes and switches to an animated view. setUrl picks a local file
 * ("send") or a remote URL, and ImageLoader shows the still image first. A local GIF is read
 * straight into bytes, while a remote one is downloaded through bHandler, whose callbacks post
 * INIT_NEW_HEAD or 404 to mHandler, and mHandler then changes the views. saveImg writes either
 * bytes or a reloaded bitmap to external storage and adds it to the gallery, and onDestroy
 * releases the GIF and cancels pending work. The context must be a BaseActivity, since setUrl
 * casts it.
 */
package com.bribetor.ischool.touchView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.TimeHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UrlTouchImageView extends RelativeLayout {

	protected Context mContext;
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;
	protected ImageView saveImg;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected String imgUrl;
	/**
	 * Folder under the storage root for saved pictures. It ends in a slash so a file name can be
	 * appended directly.
	 */
	protected static final String CACHEDIR = "icityImage/";
	
	protected AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Full GIF data, filled by the local read or by the download. It stays null until then, which
	 * saveImg checks.
	 */
	protected byte[] bytes = null;
	/**
	 * Message code meaning "bytes holds a GIF to show". The only other code handled is 404, for a
	 * failed download.
	 */
	protected static final int INIT_NEW_HEAD = 8000;
	/**
	 * Set once a URL contains "_gif" and never reset here, so it decides which branch saveImg
	 * takes.
	 */
	protected boolean ifGif = false;
	
	private GifDrawable gifDrawable;
	private GifImageView gifView;
	
	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the view, so download
	 * results change views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_NEW_HEAD:
				
				try {
					saveImg.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					 // Decoding can throw IOException after the views were already switched, which
					 // leaves the GIF view empty with the progress bar hidden.
					 gifDrawable = new GifDrawable(bytes);
					// onDestroy finds this drawable again through getBackground and casts it back
					// to GifDrawable.
					gifView.setBackgroundDrawable(gifDrawable);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Only hides the progress bar and shows a toast, so the still image from ImageLoader
			// stays on screen.
			case 404:
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, "数据请求失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	
	
	public UrlTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}
	
	public UrlTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
	
	public TouchImageView getImageView() {		
		return mImageView;
	}

	/**
	 * Adds children in drawing order: the full-size TouchImageView, the centred GifImageView, the
	 * centred progress bar, then the save button at bottom right, each drawn above the one before.
	 * Every child except the save button starts hidden.
	 */
	protected void init() {
		
		mImageView = new TouchImageView(mContext);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		addView(mImageView);
		mImageView.setVisibility(View.GONE);
		
		
		RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gifParams.addRule(CENTER_IN_PARENT);
		gifView = new GifImageView(mContext);
		gifView.setLayoutParams(gifParams);
		addView(gifView);
		gifView.setVisibility(View.GONE);
		
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
		
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_IN_PARENT);
		progressParams.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(progressParams);
		mProgressBar.setIndeterminate(false);
		// The range 0 to 100 matches the percentage computed in bHandler.onProgress.
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		
		saveImg = new ImageView(mContext);
		
        saveImg.setImageResource(R.drawable.save_img);
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveParams.addRule(ALIGN_PARENT_BOTTOM);
        saveParams.addRule(ALIGN_PARENT_RIGHT);
        saveParams.bottomMargin = 12;
        saveParams.rightMargin = 8;
        saveImg.setLayoutParams(saveParams);
        saveImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveImg();
			}
		});
        addView(saveImg);
	}
	
	public void setUrl(String url,String from) {
		if(StringUtils.isNotBlank(from)&&"send".equals(from)){
			saveImg.setVisibility(View.GONE);
			url="file://"+url;
			imgUrl=url;
			if(url.contains("_gif")){
				ifGif = true;
				mImageView.setScaleType(ImageView.ScaleType.MATRIX); 
				mImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(url, mImageView, ((BaseActivity)mContext).options, ((BaseActivity)mContext).imageListener);
				mProgressBar.setVisibility(View.VISIBLE);
				try {
					url = url.replace("small", "");
					int index = url.lastIndexOf(".");
					url = url.substring(0, index)+".gif";
					// A picture to send is a local file, which the HTTP client cannot fetch, so
					// its bytes are read here.
					RandomAccessFile gif = new RandomAccessFile(url.substring("file://".length()), "r");
					try {
						// The length is cast to int and the whole file is held in memory.
						bytes = new byte[(int) gif.length()];
						gif.readFully(bytes);
					} finally {
						gif.close();
					}
					// Takes the same display path as a finished download.
					mHandler.sendEmptyMessage(INIT_NEW_HEAD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				mImageView.setScaleType(ImageView.ScaleType.MATRIX); 
				mImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(url, mImageView, ((BaseActivity)mContext).options, ((BaseActivity)mContext).imageListener);
			}
		}else{
			saveImg.setVisibility(View.VISIBLE);
			imgUrl=url;
			if(url.contains("_gif")){
				ifGif = true;
				mImageView.setScaleType(ImageView.ScaleType.MATRIX); 
				mImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(url, mImageView, ((BaseActivity)mContext).options, ((BaseActivity)mContext).imageListener);
				mProgressBar.setVisibility(View.VISIBLE);
				try {
					url = url.replace("small", "");
					int index = url.lastIndexOf(".");
					url = url.substring(0, index)+".gif";
					// Returns at once, and the result arrives later in bHandler.
					downloadFile(url);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				mImageView.setScaleType(ImageView.ScaleType.MATRIX); 
				mImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(url, mImageView, ((BaseActivity)mContext).options, ((BaseActivity)mContext).imageListener);
			}
		}
		
	}
	
	/**
	 * The handler accepts only image/gif responses, and any other content type ends as a failure,
	 * which leads to the 404 message.
	 */
	String [] allowedContentTypes = new String[] { "image/gif" };
	BinaryHttpResponseHandler bHandler = new BinaryHttpResponseHandler(allowedContentTypes) {

		@Override
		public void onProgress(long bytesWritten, long totalSize) {

			super.onProgress(bytesWritten, totalSize);
			// For example, 250 of 1000 bytes gives 25. With totalSize 0 the double division yields
			// Infinity, which the int cast turns into Integer.MAX_VALUE.
			int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
			mProgressBar.setProgress(count);
			Log.e("下载 Progress>>>>>", bytesWritten + " / " + totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			Log.e("binaryData:", "共下载了：" + binaryData.length);
			// bytes is assigned before the message is posted, so handleMessage finds the data.
			bytes = binaryData;
			mHandler.sendEmptyMessage(INIT_NEW_HEAD);
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Every failure, whatever its status code, is reported as the same 404 message.
			mHandler.sendEmptyMessage(404);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onCancel() {
			super.onCancel();
		}

	};

	/**
	 * Every call shares the single bHandler, so any download result lands in the same bytes field.
	 */
	public void downloadFile(String url) throws Exception {
		client.get(url, bHandler);
	}
	
	/**
	 * A GIF is written byte for byte under a time-stamped ".gif" name. A still image is fetched
	 * again through ImageLoader.loadImageSync, which blocks, and saved by
	 * saveBitmapToFileClickMsg.
	 */
	@SuppressWarnings("deprecation")
	private void saveImg(){
		if(ifGif){
			// GIF data has not been downloaded yet
			if (bytes == null) {
				Toast.makeText(mContext, "再试一次…", Toast.LENGTH_LONG).show();
				return;
			}
			// The name comes from the current time, and an existing file with that name is deleted
			// and replaced.
			String filename = TimeHelper.getCurrentCompactTime()+".gif";			
			String path = getDirectory() + filename;	
			File file = new File(path);	
			// Creates the folder first; if storage isn't mounted, getDirectory gives
			// "/icityImage/".
			file.getParentFile().mkdirs();
			
			
			try {	
				if(file.exists()) {
					file.delete();	
				}
				file.createNewFile();		
				OutputStream fos = new FileOutputStream(file);		
				fos.write(bytes);	
				fos.close();	
				
				
				Toast.makeText(mContext, "图片已保存到："+path, Toast.LENGTH_LONG  ).show();

				// 其次把文件插入到系统图库
				try {
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
							file.getAbsolutePath(), filename, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// 最后通知图库更新
				mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
					
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "再试一次…", Toast.LENGTH_LONG).show();
			}	
		
		
		}else{	
			if (StringUtils.isNotBlank(imgUrl)) {		
				Bitmap bitMap = imageLoader.loadImageSync(imgUrl);
				if (bitMap != null) {		
					// The extension comes from imgUrl's last dot, for example ".png", while the
					// content is always JPEG.
					String imgName = "image"+TimeHelper.getCurrentCompactTimeToMillisecond()+imgUrl.substring(imgUrl.lastIndexOf("."));	
					
					try {	
						saveBitmapToFileClickMsg(bitMap, imgName);	
						Toast.makeText(mContext, "图片已保存到："+android.os.Environment.getExternalStorageDirectory().getPath()+"/"+CACHEDIR+imgName, Toast.LENGTH_LONG).show();
					} catch (IOException e) {	
						e.printStackTrace();
						Toast.makeText(mContext, "再试一次…", Toast.LENGTH_LONG).show();
					}	
					
				} else {	
					Toast.makeText(mContext, "再试一次…", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "再试一次…", Toast.LENGTH_LONG).show();
			}	
		}
	}
	
    private String getDirectory() {
        return getSDPath() + "/" + CACHEDIR;
    }
    
    /**
     * Returns "" when external storage is not mounted, so callers then build paths from the
     * filesystem root.
     */
    private String getSDPath() {
        String sdDir = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDirFile = Environment.getExternalStorageDirectory();
            sdDir = sdDirFile.toString();
            return sdDir;
        }
        return sdDir;
    }
    
    /**
     * Writes the bitmap as JPEG at quality 100 to the storage root plus CACHEDIR plus _file, then
     * adds it to the gallery like the GIF branch. A failure while writing reaches saveImg as
     * IOException, while a failure while closing is only logged.
     */
    @SuppressWarnings("deprecation")
	public void saveBitmapToFileClickMsg(Bitmap bitmap, String _file) throws IOException
    {
        BufferedOutputStream os = null;
        
        String _filePath = android.os.Environment.getExternalStorageDirectory().getPath()+"/"+CACHEDIR+_file;
        File file = new File(_filePath);
        // The parent folder is found by cutting at the last separator, for example
        // ".../icityImage/image1.jpg" gives ".../icityImage".
        int end = _filePath.lastIndexOf(File.separator);
        String _filePath2 = _filePath.substring(0,end);
        File filePath = new File(_filePath2);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        try
        {
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    Log.e("error", e.getMessage(), e);
                }
            }
        }
        
        // 其次把文件插入到系统图库
		try {
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					file.getAbsolutePath(), _file, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + _filePath)));
        


     }


	
	/**
	 * Frees GIF memory by recycling the background drawable and gifDrawable, which are the same
	 * object once a GIF is shown. Then it cancels the download through bHandler and the client.
	 */
	public void onDestroy(){
		
		if(gifView!=null){
			gifView.destroyDrawingCache();
			if(gifView.getBackground()!=null){
				((GifDrawable) gifView.getBackground()).recycle();
			}
		}
		if(gifDrawable!=null){
			gifDrawable.recycle();
			gifDrawable = null;
		}
		bHandler.sendCancelMessage();
		client.cancelRequests(mContext, true);
		// Drops queued display and failure messages, so handleMessage does not touch views after
		// release.
		mHandler.removeMessages(INIT_NEW_HEAD);
		mHandler.removeMessages(404);
	}
}
