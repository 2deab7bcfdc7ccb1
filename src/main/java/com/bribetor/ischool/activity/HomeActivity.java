/*
 * Fragment for the home screen: it shows the app title, the user's head image, a grid of five
 * fixed app entries and an advertising carousel. onCreateView inflates the layout and calls
 * initView, which fills the grid and starts GetAdvandAppList. That task fetches the advert list in
 * the background, stores it as JSON in the activity's init params, reads it back and hands the
 * parsed list to startAdvRun. startAdvRun builds the gallery and its dot indicators, schedules an
 * ImageTimerTask on the autoGallery Timer and starts a polling thread. onPause, onResume and
 * onDestroy coordinate these threads through timeFlag, the task's timeCondition and the task's
 * monitor.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.AppGrid_Adapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.imgswither.GuideGallery;
import com.bribetor.ischool.imgswither.ImageAdapter;
import com.bribetor.ischool.pull.ZrcListView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.mivebex.wifi.activity.HelpActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class HomeActivity extends Fragment {
	
	private static BaseActivity context;
	private Activity activity;
	private static final int LOAD = 0;
	private static final int REFRESH = 1;

	protected List<Map<String, Object>> dataList;
	protected Map<String, Object> resInfo;
	protected ProgressDialog progressDialog;
	Intent intent;
	Uri uri;
	/** 是否可滑动到加载更多 */
	private boolean loadFlag = true;
	private ZrcListView listViewZrc;
	private LinearLayout list_footer;
	/** 初始加载时分页数量 */
	private int pageSize = 10;
	/** 初始加载第几页 */
	private int pageNum = 1;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String refreshDate = "";
	private Handler handler = new Handler();
	private boolean isFirst = true;
	private ImageView im_user_head;

	String userId = "";
	private boolean isFristRefreshFinish = false;
	private String pk_default_key = "1";

	/**
	 * One Timer serves every ImageTimerTask; onDestroy cancels it, and a cancelled Timer accepts
	 * no further schedules.
	 */
	Timer autoGallery = new Timer();                            // 广告播放的线程句柄

	/**
	 * Index of the dot currently drawn as selected; changePointView reads it to reset the old dot
	 * and then stores the new index.
	 */
	private int positon = 0;                                    // 广告焦点图位置

	private View view;
	private View headerView;
	private UserClient userClient;                              // 查询客户端

    public GuideGallery images_ga;                             // 轮播控件
    public List<String> urls;                                   // 地址链接集合
	private Thread timeThread = null;
	/**
	 * onResume clears this flag. The polling thread sees the cleared flag on its next pass, wakes
	 * the timer task and sets the flag again, so each resume produces one wake-up.
	 */
	public boolean timeFlag = true;                             // 判断是不是暂停状态
	private boolean isExit = false;                             // 是否退出
	/**
	 * Replaced on every startAdvRun call, and cancelled first by GetAdvandAppList.onPreExecute and
	 * startAdvRun; its monitor is the lock that both the polling thread and onDestroy use.
	 */
	public ImageTimerTask timeTaks = null;                      // 定时器
	int gallerypisition = 0;

	// 广告滚动处理
	final Handler autoGalleryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The target position comes from the "pos" bundle entry that ImageTimerTask.run
				// fills in.
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		}
	};

	GridView gv = null;
	long exitTime = 0L;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_activity, null);
		// activity must be set before initView, because initView and the grid setup use it for
		// resources, system services and image loading.
		activity = getActivity();
		initView();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the polling thread and the carousel timer, waking a task parked by onPause.
		isExit = true;
		autoGallery.cancel();
		if (timeTaks != null) {
			synchronized (timeTaks) {
				timeTaks.timeCondition = true;
				timeTaks.notifyAll();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the polling thread to release a timer task that onPause parked.
		timeFlag = false;
        if (Cache.USER_INFO != null) {
			// A cached bitmap is shown first. Only without one, and only when the head-image URL
			// is non-blank and the network is up, is the URL loaded through FinalBitmap.
			if(Cache.getHeadImg_bitmap()!=null){
				im_user_head.setImageBitmap(Cache.getHeadImg_bitmap());
			}else if (StringHelper.isNotBlank(Cache.getHeadImg1()) && ((BaseActivity)activity).getNetWorkState()) {
				Bitmap loadingBitmap = null;
				FinalBitmap finalBitmap = FinalBitmap.create(activity);
				finalBitmap.display(im_user_head, StringHelper.convertToString(Cache.getHeadImg1()),
						loadingBitmap, loadingBitmap);
			}
        }

		// Paired with the onPageEnd call in onPause, using the same page name.
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
         TextView tv_top_title = (TextView) view
				 .findViewById(R.id.top_title);
		 tv_top_title.setText(getResources().getString(R.string.app_name));
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.sc_view);
		scrollView.smoothScrollTo(0, 20);
		
		im_user_head = (ImageView)view.findViewById(R.id.im_user_head);
		if (Cache.USER_INFO != null && Cache.getHeadImg_bitmap()!=null) {
			im_user_head.setImageBitmap(Cache.getHeadImg_bitmap());
		}else{
			// loadingBitmap stays null if resolving the files directory throws IOException;
			// display is then called with a null placeholder.
			Bitmap loadingBitmap = null;
			FinalBitmap finalBitmap = FinalBitmap.create(activity);
			try {
				// Images loaded by FinalBitmap are cached on disk under the app's private files
				// directory.
				finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
				finalBitmap.configRecycleImmediately(false);
				BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default);
				loadingBitmap = drawable.getBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The remote head image is requested only for a logged-in user with a non-blank URL
			// and a working network; otherwise the view keeps its layout image.
			if(Cache.USER_INFO != null&&StringHelper.isNotBlank(Cache.getHeadImg1())&&((BaseActivity)activity).getNetWorkState()){
				finalBitmap.display(im_user_head, StringHelper.convertToString(Cache.getHeadImg1()),
						loadingBitmap, loadingBitmap);
			}
		}

		im_user_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainActivity) activity).switchContent(2);
			}
		});
		// The fixed app grid is built at once, while the adverts arrive later through the
		// background task.
		initGridView(applist());
		new GetAdvandAppList().execute("");
	}



    // 开启广告
	private void startAdvRun(final List<Map<String, Object>> advList) {
		init_advView(advList);

        // 开启定时器
		if (timeTaks != null) {
			// A task left over from an earlier load is cancelled, so only one task keeps advancing
			// the gallery.
			timeTaks.cancel();
		}
		timeTaks = new ImageTimerTask();
		// The first advance comes four seconds after scheduling, and later advances every four
		// seconds.
		autoGallery.scheduleAtFixedRate(timeTaks, 4000, 4000);
		timeThread = new Thread() {

			@Override
			public void run() {
				// Polls every 1.5 seconds until onDestroy sets isExit.
				while (!isExit) {

					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Locks the timeTaks value read on each pass, so after a reload it notifies
					// the newest task.
					synchronized (timeTaks) {

						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		timeThread.start();
	}


	/**
	 * 初始化广告控件
	 */
	private void init_advView(final List<Map<String, Object>> advList) {
		images_ga = (GuideGallery) activity.findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);                             // 通知注册接口
		ImageAdapter imageAdapter = new ImageAdapter(this, advList);  // 初始化adapter
		images_ga.setAdapter(imageAdapter);

		LinearLayout pointLinear = (LinearLayout) activity.findViewById(R.id.gallery_point_linear);
		// 清除所有子视图
		pointLinear.removeAllViews();
		// 为每张广告添加一个小圆点至线性布局中
		for (int i = 0; i < advList.size(); i++) {
			ImageView pointView = new ImageView(activity);
			if (i == 0) {
				pointView
						.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}

		// The gallery can report positions beyond the list size, so clicks use position %
		// datasize; with 3 adverts, position 7 maps to entry 1.
		final int datasize = advList.size();
		/** 添加点击事件 */
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
				String strUrl = StringHelper
						.convertToString(advList.get(position
								% datasize).get("JUMP_URL"));
				String strTitle = StringHelper
						.convertToString(advList.get(position
								% datasize).get("JUMP_PAGE_TITLE"));
				// Adverts without a jump URL, such as the default advert, ignore clicks.
				if (StringHelper.isNotBlank(strUrl)) {
					HelpActivity.invoke(activity, strTitle,
							strUrl);
				}
			}
		});
	}

	/**
	 * 改变图标和图片索引
	 * 
	 * @param current
	 */
	public void changePointView(int current) {
		try{
			// 获得根视图
			LinearLayout pointLinear = (LinearLayout) view.findViewById(R.id.gallery_point_linear);
			View lastView = pointLinear.getChildAt(positon);
			View curView = pointLinear.getChildAt(current);
			// If either index has no dot, nothing changes and positon keeps its old value.
			if (lastView != null && curView != null) {
				ImageView pointView = (ImageView) lastView;
				ImageView curPointView = (ImageView) curView;
				pointView.setBackgroundResource(R.drawable.feature_point);
				curPointView.setBackgroundResource(R.drawable.feature_point_cur);
				positon = current;
			}
		}catch (Exception e){
		}

	}

	
	@Override
	public void onPause() {
		super.onPause();
		if(timeTaks!=null){
			// Makes the next timer run block in wait() until onResume leads the polling thread to
			// set the flag back.
			timeTaks.timeCondition = false;
		}

		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());

	}

	// 初始化GridView
	private void initGridView(List<Map<String, Object>> app_list) {
		// Number of rows in the two-column grid, rounded up; with the 5 fixed apps this is 3.
		int cellNum = 0;
		if (app_list.size() % 2 > 0) {
			cellNum = app_list.size() / 2 + 1;
		} else {
			cellNum = app_list.size() / 2;
		}

		// 屏幕宽度
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		gv = (GridView) view.findViewById(R.id.app_gridview);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				width/2 * cellNum - 50);
        gv.setLayoutParams(params);
        AppGrid_Adapter apps_adapter = new AppGrid_Adapter(
                this.activity, app_list);
		gv.setAdapter(apps_adapter);
	}

	private List<Map<String, Object>> applist() {
        List<Map<String, Object>> app_list = new ArrayList<Map<String, Object>>();

        Map<String, Object> rtn  = new HashMap<String, Object>();
		// APP_KEY values run from "1" to "5" in list order. Only the first entry has an empty open
		// URL; the other URLs come from properties.
		rtn.put("APP_KEY", "1");
		rtn.put("APP_NAME", "一键上网");
		rtn.put("APP_DESC", "轻松上网，畅通无忧");
		rtn.put("APP_OPEN_URL", "");
		app_list.add(0,rtn);
        

        Map<String, Object> rtn1  = new HashMap<String, Object>();
        rtn1.put("APP_KEY", "2");
        rtn1.put("APP_NAME", "校园圈");
        rtn1.put("APP_DESC", "校园信息，尽在掌握 ");
        rtn1.put("APP_OPEN_URL", ReadProperties.getPropertyByStr("wanwei.xyquan"));
        app_list.add(1,rtn1);

        Map<String, Object> rtn2  = new HashMap<String, Object>();
        rtn2.put("APP_KEY", "3");
        rtn2.put("APP_NAME", "呼叫楼长");
        rtn2.put("APP_DESC", "楼长为您排忧解难");
        rtn2.put("APP_OPEN_URL", ReadProperties.getPropertyByStr("wanwei.louzhang"));
        app_list.add(2,rtn2);

        Map<String, Object> rtn3  = new HashMap<String, Object>();
        rtn3.put("APP_KEY", "4");
        rtn3.put("APP_NAME", "零食订单");
        rtn3.put("APP_DESC", "及时下单，快速上门");
        rtn3.put("APP_OPEN_URL", ReadProperties.getPropertyByStr("wanwei.myorder"));
        app_list.add(3,rtn3);

        Map<String, Object> rtn4  = new HashMap<String, Object>();
        rtn4.put("APP_KEY", "5");
        rtn4.put("APP_NAME", "校园一卡通");
        rtn4.put("APP_DESC", "校园一卡通");
        rtn4.put("APP_OPEN_URL", ReadProperties.getPropertyByStr("kongquan.wapurl"));
        app_list.add(4,rtn4);
 	    return app_list;
	}

	/**
	 * 默认广告信息
	 */
	private Map<String, Object> defaultAdv() {
		 // Placeholder advert with an empty picture and jump URL, used so that the carousel always
		 // has at least one entry.
		 Map<String, Object> rtn = new HashMap<String, Object>();
		 rtn.put("P_KEY", "1");
		 rtn.put("PIC_URL", "");
		 rtn.put("JUMP_URL", "");
		 rtn.put("JUMP_TYPE", "2");
		 rtn.put("JUMP_PAGE_TITLE", "");
		 rtn.put("SCHOOL_CODE", "");
		return rtn;
	}
	class GetAdvandAppList extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stops an already running carousel before the adverts are reloaded.
			if(timeTaks!=null){
				timeTaks.cancel();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			try {
				userClient = new UserClient();
				// The result map is kept in resInfo for onPostExecute; if the call throws, resInfo
				// keeps whatever value it held before.
				resInfo = userClient.getadv(Cache.USER_KEY, Cache.getUserAccount(), Cache.getSchoolCode());
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
			activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			RelativeLayout advRay = (RelativeLayout)  view.findViewById(R.id.info);
			// Only ret equal to "0" counts as success. The data is saved as JSON under
			// "adv_app_list" and then parsed back from the saved copy, so both branches read the
			// same stored form.
			if (resInfo != null && resInfo.get("ret")!=null&&resInfo.get("ret").equals("0")) {
					Map<String, Object> data = (Map<String, Object>) resInfo.get("data");
					Map<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("adv_app_list", JSONUtil.writeMapJSON(data));
					((BaseActivity)activity).savaInitParams(tempMap);
                    String strdata = StringHelper.convertToString(
                            ((BaseActivity)activity).getInitParams("adv_app_list","String"));
				    List<Map<String, Object>> advertList = (List<Map<String, Object>>) JSONUtil.readJsonMapObject(strdata).get("advertList");
					if(advertList==null||advertList.size()==0){
						advertList = new  ArrayList<Map<String,Object>>();
						advertList.add(0, defaultAdv());
					}
					if (advertList.size() > 0) {
						startAdvRun(advertList);
					}else{
						advRay.setVisibility(View.GONE);
					}
			} else {
                // When the request fails, the list saved by an earlier successful load is shown.
                // If parsing throws, the catch below leaves the carousel unstarted.
                String strdata = StringHelper.convertToString(
                        ((BaseActivity) activity).getInitParams("adv_app_list", "String"));
                List<Map<String, Object>> advertList = (List<Map<String, Object>>) JSONUtil.readJsonMapObject(strdata).get("advertList");
                if (advertList == null || advertList.size() == 0) {
                    advertList = new ArrayList<Map<String, Object>>();
                    advertList.add(0, defaultAdv());
                }
                if (advertList.size() > 0) {
                    startAdvRun(advertList);
                }else{
                    advRay.setVisibility(View.GONE);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	}

	
	public class ImageTimerTask extends TimerTask {
		
		/**
		 * Volatile because onPause writes it on the main thread while the Timer thread reads it.
		 */
		public volatile boolean timeCondition = true;

		/**
		 * Runs on the Timer thread. While timeCondition is false the task parks on its own monitor
		 * until the polling thread (or onDestroy) sets it true and calls notifyAll, so a paused
		 * fragment does not advance the banner.
		 */
		@Override
		public void run() {

			synchronized (this) {
				while (!timeCondition) {

					try {

						Thread.sleep(100);
						// Sleeps 100 ms while holding the lock, then releases the monitor until
						// notifyAll from the polling thread or onDestroy.
						wait();
					} catch (InterruptedException e) {
						// Clears the interrupt status, and the loop checks timeCondition again.
						Thread.interrupted();
					}
				}
			}

			try {
				// Requests the item after the current selection; the message carries it to
				// autoGalleryHandler, which applies it.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				final Message msg = new Message();
				final Bundle data = new Bundle();
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;

				autoGalleryHandler.sendMessage(msg);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

}
