/*
 * Binds a fixed list of prebuilt page views to a parallel list of item maps for a ViewPager, one
 * map per page at the same index. instantiateItem fills each page in one of two ways. When TYPE is
 * not "0" it shows a music panel with download and streaming controls; otherwise it shows a
 * WebView on the item's HTML address. Every page also gets like, favourite and share buttons,
 * which open LoginActivity when Cache.USER_INFO is null. Downloads run on a worker thread and
 * report progress through a Handler back to the UI thread, while like, favourite and share records
 * go to UserClient in AsyncTasks. The download and play toggles and the Player are adapter fields
 * shared by all pages: they are reset whenever a page is instantiated or selected, and a playing
 * track stops when the pager's scroll state changes.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.mivebex.wifi.utils.ToastUtils;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.music.DownloadProgressListener;
import com.bribetor.ischool.music.FileDownloader;
import com.bribetor.ischool.music.Player;
import com.bribetor.ischool.sharesdklib.OneKeyShareCallback;
import com.bribetor.ischool.sharesdklib.ShareView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Toggle for the download button: false means the next click starts a download, true means it
	 * stops one. It is one flag for all pages, so binding or selecting any page sets it back to
	 * false.
	 */
	private Boolean downChick=false;
	/**
	 * Same toggle scheme for the play button, shared by all pages in the same way.
	 */
	private Boolean playChick=false;
	/**
	 * The single Player for the whole adapter. It is replaced on each play start and each page
	 * selection, and set to null when the scroll state changes while it plays; SeekBarChangeEvent
	 * reads whichever one is here at event time.
	 */
	private Player player;
	private Thread downloadThread;
	protected Map<String, Object> rtnInfo_fenxiang;
	/**
	 * Replaced by a new UserClient in each background task just before its call.
	 */
	private UserClient userClient;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	private Thread musicThread;
	private static final int PROCESSING = 1; // 正在下载
	private static final int FAILURE = -1; // 下载失败
	/**
	 * Like, favourite and share replies are adapter fields: each AsyncTask writes its field in the
	 * background and reads it back in onPostExecute, so a toast shows whatever the latest finished
	 * call stored there.
	 */
	protected Map<String, Object> resClikeInfo;
	protected Map<String, Object> shouCanInfo;
	private Activity activity;
	// 界面列表
	private ArrayList<View> mPageViews;
	/**
	 * Read by position, so it must hold at least getCount() entries; every page looks up
	 * listUrl.get(position).
	 */
	private List<Map<String, Object>> listUrl;
	public ViewPagerAdapter(Activity activity,
			ArrayList<View> mPageViews, List<Map<String, Object>> listUrl) {

		this.activity = activity;
		this.mPageViews = mPageViews;
		this.listUrl = listUrl;
	}
	// 页卡总数
	public int getCount() {
		return mPageViews.size();

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so plain identity is the match.
		return view==object;
	}
	
	/**
	 * The base PagerAdapter answers POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
	 * pages that are already added.
	 */
	public int getItemPosition(Object object) {  
		return super.getItemPosition(object);
    }  
	
	
	// 销毁position位置的界面

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mPageViews.get(position));
	}
	
	

	// 页卡调用
	@Override
	public Object instantiateItem(final View container,final int position) {
		// Runs for every page the pager creates, neighbours included, so these shared toggles
		// reset even while another page is on screen.
		downChick=false;
		playChick=false;
		final Map<String, Object> resInfo = listUrl.get(position);
		final String musicUrl = StringHelper.convertToString(listUrl.get(position).get("MUSIC_URL"));
		final String musicName= StringHelper.convertToString(listUrl.get(position).get("MUSIC_NAME"));
		// Page views are reused from mPageViews, so each call rebinds texts and listeners onto the
		// same view objects and replaces the earlier holder tag.
		View pageView = mPageViews.get(position);
		final ViewHolder holder = new ViewHolder();
		holder.tv_time = (TextView) pageView.findViewById(R.id.pager_time);
		holder.pager_zan = (ImageView) pageView.findViewById(R.id.pager_zan);
		holder.pager_shoucang = (ImageView) pageView.findViewById(R.id.pager_shoucang);
		holder.pager_fenxian = (ImageView) pageView.findViewById(R.id.pager_fenxian);

		holder.webView = (WebView) pageView.findViewById(R.id.webView);
		holder.music = (RelativeLayout) pageView.findViewById(R.id.music);
		holder.tv_music_name = (TextView) pageView.findViewById(R.id.music_name);
		holder.music_img = (ImageView) pageView.findViewById(R.id.music_img);
		holder.tv_singger_name = (TextView) pageView.findViewById(R.id.singger_name);
		holder.tv_resultView = (TextView) pageView.findViewById(R.id.resultView);

		holder.downloadButton = (Button) pageView.findViewById(R.id.downloadbutton);
		holder.progressBar = (ProgressBar) pageView.findViewById(R.id.progressBar);
		holder.playBtn = (Button) pageView.findViewById(R.id.btn_online_start);
		holder.musicProgress = (SeekBar) pageView.findViewById(R.id.music_progress);

		holder.tv_time.setText(StringHelper.convertToString(listUrl.get(position).get("PUBLISHTIME")));
		holder.downloadButton.setBackgroundResource(R.drawable.one_xz);
		holder.playBtn.setBackgroundResource(R.drawable.one_bf);
		pageView.setTag(holder);
		
		
		
		// A new FinalBitmap is made on every call, with its disk cache under the app's files
		// directory; if the canonical path throws, the error is only printed and binding goes on.
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);// 禁用图片回收
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.music_null)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only TYPE "0" is treated as a web page; any other value shows the music panel.
		if (StringHelper.convertToString(listUrl.get(position).get("TYPE")) != "0"&& !"0".equals(StringHelper.convertToString(listUrl.get(position).get("TYPE")))) {
			holder.music.setVisibility(View.VISIBLE);
			holder.tv_music_name.setText(StringHelper.convertToString(listUrl.get(position).get("MUSIC_NAME")));
			holder.tv_singger_name.setText(StringHelper.convertToString(listUrl.get(position).get("SINGER_NAME")));
			Bitmap defaultImg=((BitmapDrawable) activity.getResources().getDrawable(R.drawable.music_null)).getBitmap();
			// The music_null drawable serves as both the loading image and the failure image.
			finalBitmap.display(holder.music_img, StringHelper.convertToString(listUrl.get(position).get("MUSIC_IMG")), defaultImg,defaultImg);
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				private DownloadTask task;
				@Override
				public void onClick(View v) {
					if(downChick.equals(false)){
						holder.downloadButton.setBackgroundResource(R.drawable.one_bx);
						downChick=true;
						// Worked example: a URL ending in /a/b song.mp3 gives name "b song.mp3",
						// ntype ".mp3" and a saved name of MUSIC_NAME plus ".mp3". The last
						// segment must contain a '.', since lastIndexOf would return -1 and
						// substring would throw.
						String name=musicUrl.substring(musicUrl.lastIndexOf('/') + 1);
						String ntype=name.substring(name.lastIndexOf('.'),name.length());
						String sdMusicName=musicName+ntype;
						try {
							name=URLEncoder.encode(name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Only the last segment is URL-encoded ("b song.mp3" becomes
						// "b+song.mp3"); the directory part of musicUrl is kept as it is.
						String path = musicUrl.substring(0,musicUrl.lastIndexOf("/") + 1)+name;
						// 获取sd卡路径
						if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
							File savDir = Environment.getExternalStorageDirectory();
							download(path, savDir,sdMusicName);
						}else {
							Toast.makeText(activity, R.string.sdcarderror, Toast.LENGTH_LONG).show();
						}
					}else{
						holder.downloadButton.setBackgroundResource(R.drawable.one_xz);
						downChick=false;
						exit();
					}
					
				}
				
				// Reaches the loader only through the current task; it does nothing when no task
				// exists yet.
				private void exit(){
					if(task!=null) task.exit();
				}

				private void download(String path, File saveDir,String musicName) {
					// A page change resets the toggle, so a download of this page may still run: it
					// stops before the new one takes its place.
					exit();
					task = new DownloadTask(path, saveDir, musicName,holder);
					downloadThread = new Thread(task);
					downloadThread.start();
				}

				/*
				 * UI控件画面的重绘(更新)是由主线程负责处理的，如果在子线程中更新UI控件的值，更新后的值不会重绘到屏幕上
				 * 一定要在主线程里更新UI控件的值，这样才能在屏幕上显示出来，不能在子线程中更新UI控件的值
				 */
				private final class UIHandler extends Handler {
					private final  ViewHolder holder; 
					UIHandler( ViewHolder holder) {
						this.holder = holder;
					}
					
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case PROCESSING: // 更新进度
							holder.progressBar.setProgress(msg.getData().getInt("size"));
							// Percentage against the maximum taken from the file size: with max
							// 2000 and size 500, num is 0.25 and the label reads 25%.
							float num = (float) holder.progressBar.getProgress()	/ (float) holder.progressBar.getMax();
							int result = (int) (num * 100); // 计算进度
							holder.tv_resultView.setText(result + "%");
							break;
						case FAILURE: // 下载失败
							// Any exception in run() ends here; the progress bar, label and toggle
							// stay as they were.
							Toast.makeText(activity,R.string.error, Toast.LENGTH_LONG).show();
							break;
						}
					}
				}

				private final class DownloadTask implements Runnable {
					private String path;
					private File saveDir;
					private String musicName;
					private FileDownloader loader;
					private Handler handler;
					DownloadProgressListener downloadProgressListener;
				
					public DownloadTask(String path, File saveDir,
							String musicName,ViewHolder holder) 
					{
						
						// The constructor runs inside onClick on the UI thread, so this Handler
						// belongs to the main looper and handleMessage may touch the page's views.
						handler = new UIHandler(holder);
						
						// The listener is called from the download side, so it only packs the
						// reported size into a PROCESSING message for the UI handler.
						downloadProgressListener = new DownloadProgressListener() {
							
							@Override
							public void onDownloadSize(int size) {
								Message msg = new Message();
								msg.what = PROCESSING;
								msg.getData().putInt("size", size);
								handler.sendMessage(msg);
							}
						};
						this.path = path;
						this.saveDir = saveDir;
						this.musicName = musicName;
					}
					
					/**
					 * Stops the loader only once run() has created it; before that the call does
					 * nothing.
					 */
					public void exit() {
						if(loader!=null)
							loader.exit();
					}

					@Override
					public void run() {
						try {
							// Any exception from creating the loader, reading its size or
							// downloading is turned into a FAILURE message.
							loader = new FileDownloader(activity, path,saveDir, musicName, 3);// 使用3个线程同步下载
							// The reported file size becomes the scale that the PROCESSING
							// percentage is computed against.
							holder.progressBar.setMax(loader.getFileSize());// 设置进度条的最大刻度为文件的长度
							loader.download(downloadProgressListener);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(FAILURE)); // 发送下载失败消息
						}
					}
				}

			});
			holder.playBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(playChick.equals(false)){
						// Each start builds a fresh Player on this page's SeekBar and calls
						// playUrl, so a start after a pause plays from a new Player rather than
						// resuming the paused one.
						player = new Player(holder.musicProgress);
						holder.musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
						v.setBackgroundResource(R.drawable.one_zt);
						playChick=true;
						player.playUrl(musicUrl);
					}else{
						v.setBackgroundResource(R.drawable.one_bf);
						// The toggle returns to "not playing" with the icon, also when the track has
						// ended or the player was dropped; only a playing player is paused.
						playChick=false;
						if (player != null) {  
							if (player.mediaPlayer.isPlaying()) {
								player.pause();  
							}
						}
					}
					
				}

			});

		} else {
			holder.webView.setVisibility(View.VISIBLE);
			holder.webView.loadUrl(StringHelper.convertToString(listUrl.get(position).get("CONTENT_HTML_UTL")));
		}

		// Like, favourite and share all need a logged-in user; without Cache.USER_INFO they open
		// LoginActivity and send nothing.
		holder.pager_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					changeClick(resInfo,"0");
				}else{
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		holder.pager_shoucang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					shouCanClick(resInfo,"0");
				}else{
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		holder.pager_fenxian.setOnClickListener(new View.OnClickListener() {
			private String fenxianName;
			private String strUSER_NICK;
			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					strUSER_NICK = Cache.getUserNick();
					
					// The share text uses MUSIC_NAME for a music item (any TYPE other than "0", as the
					// page itself decides), and TITLE otherwise.
					if(!"0".equals(StringHelper.convertToString(listUrl.get(position).get("TYPE")))){
						fenxianName=StringHelper.convertToString(listUrl.get(position).get("MUSIC_NAME"));
					}else{
						fenxianName=StringHelper.convertToString(listUrl.get(position).get("TITLE"));
					}
					
					// The share link is the item's share page under the portal.server.url
					// property, with ONE_ID as oneId.
					final String serverUrl = ReadProperties.getPropertyByStr("portal.server.url");
					ShareView shareView = new ShareView(activity);
					shareView.show(strUSER_NICK + "分享了" + fenxianName,
							"",
							" " + serverUrl+"/shareWap/waponeInfo?oneId="+ StringHelper.convertToString(listUrl.get(position).get("ONE_ID")),
							new OneKeyShareCallback() {
								@Override
								public void onComplete(Platform plat,int action, HashMap<String, Object> res) {
									super.onComplete(plat, action, res);
									// Only a completed share is recorded: FenXiang gets ONE_ID,
									// the user id, the platform name, the share text joined to the
									// link by a space, and "2".
									new FenXiang()
											.execute(new String[] {
													StringHelper.convertToString(listUrl
															.get(position)
															.get("ONE_ID")),
													Cache.getUserId(),
													plat.getName(),
													strUSER_NICK + "分享了" + fenxianName + " "
															+ serverUrl+"/shareWap/waponeInfo?oneId="
															+ StringHelper.convertToString(listUrl.get(position).get("ONE_ID")),
													"2" });
								}
							});
				}else{
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
		((ViewPager) container).addView(pageView);
		((ViewPager) container).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// setOnPageChangeListener keeps a single listener, so each instantiateItem replaces
			// the previous one; the listener holds no page data, so any of them behaves the same.
			@Override
			public void onPageScrollStateChanged(int state) {
				
				// Any scroll state change, including the start of a drag, stops a playing track
				// and drops the Player; a paused Player is kept.
				if (player != null) {  
					if (player.mediaPlayer.isPlaying()) {
						player.stop();  
						player = null;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				downChick=false;
				playChick=false;
				// These lookups search the selected page's own views.
				mPageViews.get(position).findViewById(R.id.btn_online_start).setBackgroundResource(R.drawable.one_bf);
				mPageViews.get(position).findViewById(R.id.downloadbutton).setBackgroundResource(R.drawable.one_xz);
				// The selected page gets a new Player on its SeekBar, but nothing plays until the
				// play button is clicked.
				player = new Player((SeekBar) mPageViews.get(position).findViewById(R.id.music_progress));
			}
		});
		return pageView;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	/**
	 * Nothing is kept across instance state, so restoreState has nothing to read.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
	@Override
	public void startUpdate(View container) {
	}
	@Override
	public void finishUpdate(View container) {
	}
	/*
	  点击赞按钮(方法)
	 */
	private void changeClick(final Map<String, Object> resInfo,final String LikeType)
	{
		// Sends the like for the item's ONE_ID on a background thread, on behalf of the user id
		// or, when that is blank, Cache.IMSI.
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... para) {
				try {

					String s = StringHelper.isNotBlank(Cache.getUserId()) ? Cache.getUserId() : Cache.IMSI;
					userClient = new UserClient();
					// s= 点击按钮用户的id  ， resInfo==点击item的hashmap
					final String dianzanId = StringHelper.convertToString (resInfo.get("ONE_ID")) ;
					
					// The reply goes into the shared resClikeInfo field; the Boolean result is not
					// used afterwards.
					resClikeInfo = userClient.ClickLikeOrNo(dianzanId,s, "1","0");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// Whatever ret holds, the toast shows the server's msg; an exception while
					// reading the reply is only printed.
					if (resClikeInfo == null || resClikeInfo.get("ret") == null || !resClikeInfo.get("ret").equals("0")) {
						Toast.makeText(activity, StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(activity, StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).  show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute("");
	}
	
	
	/**
	 * Favourite counterpart of changeClick: the same user id fallback, then ShouCang with ONE_ID
	 * and "1", and the same toast of the reply's msg read from shouCanInfo.
	 */
	private void shouCanClick(final Map<String, Object> resInfo,final String LikeType)
	{
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... para) {
				try {

					String s = StringHelper.isNotBlank(Cache.getUserId()) ? Cache.getUserId() : Cache.IMSI;
					userClient = new UserClient();
					// s= 点击按钮用户的id  ， resInfo==点击item的hashmap
					String shouCanid = StringHelper.convertToString (resInfo.get("ONE_ID")) ;
					
					shouCanInfo = userClient.ShouCang(shouCanid,s, "1");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					if (shouCanInfo == null || shouCanInfo.get("ret") == null || !shouCanInfo.get("ret").equals("0")) {
						Toast.makeText(activity, StringHelper.convertToString(shouCanInfo.get("msg")), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(activity, StringHelper.convertToString(shouCanInfo.get("msg")), Toast.LENGTH_SHORT).  show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute("");
	}
	
	/**
	 * Converts the bar position into a playback offset and seeks only once the drag ends.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Progress times duration over the bar's maximum: with max 100, duration 200000 and
			// progress 30, the target is 60000. fromUser is not checked, so progress set by code
			// updates the target too.
			this.progress = progress * player.mediaPlayer.getDuration()	/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks the adapter's current player, which may be a later one than the player present
			// when this listener was attached.
			player.mediaPlayer.seekTo(progress);
		}
	}

	/**
	 * Per-page view references, built again on each instantiateItem and stored as the page view's
	 * tag; the download handler updates the page through them.
	 */
	public class ViewHolder {
		public TextView tv_time;
		public ImageView music_img;
		public RelativeLayout music;
		public TextView tv_music_name;
		public TextView tv_resultView;
		public TextView tv_singger_name;
		public ImageView pager_zan;
		public ImageView pager_shoucang;
		public ImageView pager_fenxian;
		public WebView webView;
		public Button downloadButton;
		public Button playBtn;
		public ProgressBar progressBar;
		public SeekBar musicProgress;
	}

	/**
	 * Records a completed share: execute takes five strings, in the order ONE_ID, user id,
	 * platform name, share text and a type value, and passes them unchanged to
	 * UserClient.FenXiang.
	 */
	class FenXiang extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected Boolean doInBackground(String... para) {
			try {
				userClient = new UserClient();
				rtnInfo_fenxiang = userClient.FenXiang(para[0],para[1],para[2],para[3],para[4]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Unlike the like and favourite tasks, a reply with ret "0" shows nothing and any
				// other ret shows the server's msg; if reading the reply throws, a ToastUtils
				// message is shown instead.
				if (rtnInfo_fenxiang.get("ret") == null || !rtnInfo_fenxiang.get("ret").equals("0")) {
					Toast.makeText(activity,StringHelper.convertToString(rtnInfo_fenxiang.get("msg")), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(StringHelper.convertToString(R.string.catch_error), 1000);
			}
		}
	}

	
}
