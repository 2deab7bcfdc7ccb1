/*
 * Shows a pull-to-refresh, load-more list of board posts fetched through UserClient for the
 * isLanzhou, schoolCode and sortCode values set on the fragment. onResume starts the first refresh
 * and meanwhile shows any first page cached in the activity's init params. DataAsyncTask runs each
 * request off the main thread, and its onPostExecute merges the rows into dataList, which
 * MessageAdapter renders. pageNum is shared by both paths: a refresh resets it to 1, every
 * finished task adds one, and a value of 2 after a task marks a fresh first page, which is when
 * pinned rows are prepended and the page is cached. Rows open a detail screen or an image viewer,
 * and admins can change a post's review state from a row.
 */
package com.bribetor.ischool.whiteBoard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pull.SimpleFooter;
import com.bribetor.ischool.pull.SimpleHeader;
import com.bribetor.ischool.pull.ZrcAbsListView;
import com.bribetor.ischool.pull.ZrcListView;
import com.bribetor.ischool.utils.DisplayUtil;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.view.MyLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WhiteBoardChildFragment extends Fragment{
	private static final String REGEX = "^1[3|4|7|5|8][0-9]\\d{8}$";// 手机号码格式
	/**
	 * Page number sent with the next request; a refresh sets it back to 1 and onPostExecute adds
	 * one after every task, so after a first page it holds 2.
	 */
	private int pageNum = 1;
	private boolean loadFlag = true;
	private boolean headFlag = true;
	private Handler handler = new Handler();
	private View view;
	/**
	 * Static, and set in initView from getActivity(); MessageAdapter's constructor and the row
	 * code use it, so the adapter may only be created after initView has run.
	 */
	private static BaseActivity context;
	/**
	 * Rows per request, set to 15 in initView; a response shorter than this is taken as the last
	 * page.
	 */
	private int pageSize;
	private DisplayImageOptions options;
	private static final int LOAD = 0;
	// 刷新
	private static final int REFRESH = 1;
	private ZrcListView listViewZrc;
	/**
	 * Rows the adapter shows, in display order: pinned rows first when a fresh first page arrives,
	 * then pages appended in order; getView and the click handlers index into it directly by
	 * position.
	 */
	private List<Map<String, Object>> dataList;
	private MessageAdapter myAdapter;
	/**
	 * Pinned rows from the latest response, kept apart from the task's temp list and prepended
	 * only when pageNum is 2 after a task.
	 */
	private List<Map<String, Object>> topList;
	private ImageView topTag;
	private RelativeLayout reloadLayout;
	private TextView reloadText;
	private ImageView reloadImage;
	/** 无数据时显示布局 */
	private RelativeLayout nodata;
	private LinearLayout list_footer;
	private RelativeLayout contentLay;
	/** 图片加载类初始化 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 加载图片信息监听器 */
	public ImageLoadingListener imageListener = new ImageLoadingDisplayListener();
	private View header;
	/**
	 * Formats refreshDate and parses it back in the refresh listener, so the comparison works to
	 * whole seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time of the last refresh that returned a full page; it stays blank until then, which lets
	 * every pull before that reach the server.
	 */
	private String refreshDate = "";// 刷新时间
	/**
	 * Prefix for image paths from the latest response; thumbnail and viewer URLs are both built by
	 * prepending it.
	 */
	private String basePath = ""; // 图片根路径
	private int pageId = -1;
	/**
	 * Sent unchanged with every board request, like schoolCode and sortCode; set them before the
	 * first refresh runs so the first page uses them.
	 */
	private String isLanzhou = "";
	private String schoolCode = "";
	private String sortCode = "";

	public String getIsLanzhou() {
		return isLanzhou;
	}

	public void setIsLanzhou(String isLanzhou) {
		this.isLanzhou = isLanzhou;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_board_msgs, null);

		// The options are built before initView because getView reads them for every thumbnail;
		// memory caching is off, so a redrawn thumbnail comes from the disk cache or the network.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE)
				.displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
				.build(); // 构建完成

		initView();
		return view;
	}

	/**
	 * Marks the first resume, which starts the initial load and restores the cached first page.
	 */
	private boolean isFirst=true;
	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			// Starting the refresh fires the refresh listener set in initView, which decides
			// whether a request is actually sent.
			listViewZrc.refresh();
			isFirst = false;
			try {

				// Prefixing with an empty string turns a missing entry into the text null, which
				// the next check treats like an empty cache.
				String cache= ""+context.getInitParams().get("boardCache");
				if (cache == null || "null".equals(cache) || "".equals(cache)) {
					// With no cache there is nothing to show while the first request runs, so the
					// spinning reload image is shown; onPostExecute hides it again, and tapping it
					// retries the refresh.
					reloadLayout.setVisibility(View.VISIBLE);
					RotateAnimation ra = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setRepeatCount(Animation.INFINITE);
					// The image turns from 360 down to 0 degrees about its centre, once every 500
					// ms, repeating without end.
					ra.setDuration(500);
					LinearInterpolator lin = new LinearInterpolator();
					ra.setInterpolator(lin);
					// 将动画添加到整个ImageView
					reloadImage.startAnimation(ra);
					reloadLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listViewZrc.refresh();
						}
					});
				}else {
					// Cached rows go in front of whatever dataList holds; a later refresh that
					// returns rows clears dataList and replaces them.
					List<Map<String,Object>> temp = JSONUtil.readJsonListMapObject(cache);
					dataList.addAll(0,temp);
				}
				if (myAdapter == null) {
					myAdapter = new MessageAdapter();
					listViewZrc.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Every resume once the adapter exists asks for another refresh; the five-second check in
		// the refresh listener decides whether it reaches the server.
		if (listViewZrc != null && myAdapter != null && dataList != null) {
			listViewZrc.refresh();
		}

		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void initView() {
		// Sets the static context shared with the adapter; everything below needs getActivity() to
		// be a BaseActivity.
		context = (BaseActivity) getActivity();
		// 内容显示布局
		contentLay = (RelativeLayout) view.findViewById(R.id.content_lay);
		nodata = (RelativeLayout) view.findViewById(R.id.no_data);
		
		dataList = new ArrayList<Map<String, Object>>();
		// Footer view kept so the LOAD and REFRESH paths can remove it from the list when footers
		// are attached.
		list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer, null);
		pageSize = 15;
		
		topTag = (ImageView) view.findViewById(R.id.top_tag);// 置顶
		reloadLayout = (RelativeLayout) view.findViewById(R.id.reload_layout);
		reloadImage = (ImageView) view.findViewById(R.id.reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		
		listViewZrc = (ZrcListView) view.findViewById(R.id.zListView);

		// 头部刷新 样式
		SimpleHeader header = new SimpleHeader(context);

		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listViewZrc.setHeadable(header);
		// 尾部加载更多 样式
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		listViewZrc.setFootable(footer);
		// 刷新事件回调（可选）
		listViewZrc.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				
				if(((BaseActivity)getActivity()).getNetWorkState()){
					// Milliseconds since the last full refresh: a blank refreshDate gives 5001 so
					// the check below passes, and a refreshDate that fails to parse leaves 0,
					// which counts as recent.
					long distance = 0;
					if(StringUtils.isBlank(refreshDate)){
						distance = 5001L; 
					}else{
						try {
							distance = new Date().getTime()
									- sdf.parse(refreshDate).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						} 
					}
					// Example: a pull 3000 ms after the last full refresh is within 5000, so no
					// request is made and the header just ends with success after one second; at
					// 6000 ms a REFRESH task starts.
					if(distance>5000){
						new DataAsyncTask().execute(REFRESH);
					}else{
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listViewZrc.setRefreshSuccess();
							}
						}, 1000);
					}		
					
				}else{
					// Without a network the activity's setNetConnection is called and the pull
					// ends as failed after one second, with no request made.
					context.setNetConnection();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 结果回调
							listViewZrc.setRefreshFail("刷新失败");
						}
					}, 1000);
				}
			}
		});
		// 滚动事件回调（可选）
		listViewZrc.setOnScrollListener(new ZrcListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(ZrcAbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top tag appears once the fifth item or a later one is first on
				// screen, that is when firstVisibleItem is 4 or more.
				if (firstVisibleItem >= 4) {
					topTag.setVisibility(View.VISIBLE);
				} else {
					topTag.setVisibility(View.GONE);
				}
			}
		});
		// 加载更多事件回调（可选）
		listViewZrc
				.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						// Each load-more request sends the current pageNum and the SEQUENCE of the
						// last row in dataList as its bound.
						new DataAsyncTask().execute(LOAD);

					}
				});
		// 点击事件
		listViewZrc
				.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
					@Override
					public void onItemClick(ZrcListView parent, View view, int position, long id) {
						if (id < -1) {
							return;
						}
						// Header rows are ignored, and other positions are shifted by the header
						// count so they index dataList; with one header, position 3 maps to row 2.
						if (listViewZrc.getHeaderViewsCount() > 0
								&& position == 0) {
							return;
						}
						int i;
						if(listViewZrc.getHeaderViewsCount() > 0){
							i = position
									- listViewZrc.getHeaderViewsCount();
						}else{
							i=position;
						}
						
						
						String categroy = StringHelper.toString(dataList
								.get(i).get("PUBLISH_CATEGORY"));
					}
				});

		topTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the first item and hides the tag until scrolling brings the fifth item
				// or a later one back to the top.
				listViewZrc.setSelection(0);
				myAdapter.notifyDataSetChanged();
				topTag.setVisibility(View.GONE);
			}
		});

	}

	/* 初始化头部 */
	private void initHeadView() {
	}

	/**
	 * The task runs with LOAD or REFRESH and returns the same code, so onPostExecute can tell
	 * which path finished. A failed request leaves temp null; a failed refresh also sets failed.
	 */
	private class DataAsyncTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Rows returned by this task's request; null when the request threw or the response held
		 * no board list, and cleared at the end of onPostExecute.
		 */
		private List<Map<String, Object>> temp;
		private boolean failed;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// A new client per task; the request runs on the background thread, and every view
			// change waits for onPostExecute on the main thread.
			UserClient userClient = new UserClient();
			switch (params[0]) {
			// 加载
			case LOAD:
				try {
					BaseActivity context = (BaseActivity) getActivity();
					String maxId = "";
					// The SEQUENCE of the last row bounds the next page; with no rows yet the
					// bound stays empty.
					if (dataList != null && dataList.size() > 0) {
						maxId = StringHelper.toString(dataList.get(
								dataList.size() - 1).get("SEQUENCE"));
					}
					Map<String, Object> map = userClient.getBoardList(context.getUserAccount(),
							context.getUserId_2(),pageSize, pageNum,
							maxId,isLanzhou,schoolCode,sortCode);
					// The response's data map carries basePath, boardList and listTop; a missing
					// data map throws here and is caught, leaving temp null.
					Map<String,Object> tempMap = (Map<String, Object>) map.get("data");
					basePath = StringHelper.toString(tempMap.get("basePath"));
					this.temp = (List<Map<String, Object>>)tempMap.get("boardList");
					// topList is a field, so it is written here on the background thread and read
					// later in onPostExecute.
					topList=(List<Map<String, Object>>)tempMap.get("listTop");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			// 刷新
			case REFRESH:
				// A refresh always asks for page 1 with no SEQUENCE bound; onPostExecute then
				// moves pageNum to 2.
				pageNum = 1;
				try {
					//取新的
					BaseActivity context = (BaseActivity) getActivity();
					Map<String, Object> map = userClient.getBoardList(context.getUserAccount(),
							context.getUserId_2(),pageSize, pageNum,
							"",isLanzhou,schoolCode,sortCode);
					
					Map<String,Object> tempMap = (Map<String, Object>) map.get("data");
					basePath = StringHelper.toString(tempMap.get("basePath"));
					this.temp = (List<Map<String, Object>>)tempMap.get("boardList");
					topList=(List<Map<String, Object>>)tempMap.get("listTop");
				} catch (Exception e) {
					e.printStackTrace();
					// Only the refresh path records failure; a failed LOAD shows up in
					// onPostExecute only as a null temp.
					failed = true;
				}
				break;
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pageNum == 1) {
				initHeadView();
			}
			// pageNum advances after every task, whether or not rows came back.
			pageNum++;
			
			reloadLayout.setVisibility(View.GONE);
			
			// After a refresh, or the first load, pageNum is 2 here; a non-empty first page is
			// saved to the activity's init params as JSON so the next first resume can show it
			// before the network answers.
			if(pageNum==2){//说明刷新的是第一页
				if(temp!=null&&temp.size()>0){
					// Only the board rows are cached, not the pinned rows from topList.
					String cacheStr = JSONUtil.writeListMapJSONObject(temp);
					Map<String,Object> boardCache = new HashMap<String,Object>();
					boardCache.put("boardCache", cacheStr);
					context.savaInitParams(boardCache);
					reloadLayout.setVisibility(View.GONE);
				}
			}
			switch (result) {
			case LOAD:
				
				if (myAdapter != null
						&& listViewZrc.getFooterViewsCount() > 0) {
					// The footer is removed only when the adapter exists and the list reports at
					// least one footer.
					listViewZrc.removeFooterView(list_footer);
				}
				if (temp != null && temp.size() > 0) {
					dataList.addAll(temp);
				}
				
				// Pinned rows go in front only with the first page, so later pages don't repeat
				// them.
				if(topList!=null && topList.size() > 0 && pageNum == 2){
					dataList.addAll(0,topList);
				}
				// A short or missing page ends load-more: with pageSize 15, a page of 12 rows
				// stops it, while 15 rows leave it on for another request.
				if (temp == null || temp.size() < pageSize) {
					listViewZrc.setLoadMoreSuccess();
					listViewZrc.stopLoadMore();
				} else {

					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setLoadMoreSuccess();
				}
				
				break;
			case REFRESH:

				loadFlag = true;
				if (myAdapter != null
						&& listViewZrc.getFooterViewsCount() > 0) {
					listViewZrc.removeFooterView(list_footer);
				}
				// A failed request keeps the rows and layouts as they are and reports the failure.
				if (failed) {
					listViewZrc.setRefreshFail("刷新失败");
					break;
				}
				// Rows are replaced only when the refresh returned something. An empty answer
				// keeps the old rows but switches to the no-data layout, and rows coming back
				// switch to the list again.
				if (temp != null && temp.size() > 0) {
					contentLay.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					dataList.clear();
					dataList.addAll(temp);
					// pageNum is normally 2 here, since the refresh reset it to 1 before the
					// increment, so pinned rows come first.
					if(topList!=null && topList.size()>0 && pageNum == 2){
						dataList.addAll(0, topList);
					}
				}else {
					contentLay.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}

				// refreshDate is stamped only when a full page came back; after a short page the
				// next pull always sends a request, and load-more is not started.
				if (temp == null || temp.size() < pageSize) {
					loadFlag = false;
					listViewZrc.setRefreshSuccess("刷新成功");
				} else {
					if (myAdapter == null) {
						myAdapter = new MessageAdapter();
						listViewZrc.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();

					}
					refreshDate = sdf.format(new Date());
					listViewZrc.setRefreshSuccess("刷新成功");
					listViewZrc.startLoadMore(); // 开启LoadingMore功能
				}
				
				break;
			}

			// dataList holds its own references after addAll, so clearing temp here leaves the
			// shown rows intact.
			if (temp != null) {
				temp.clear();
				temp = null;
			}
			// Creates the adapter if no path above made one, so the list has an adapter once any
			// task finishes.
			if (myAdapter == null) {
				myAdapter = new MessageAdapter();
				listViewZrc.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * UIL图片加载监听接口
	 */
	private static class ImageLoadingDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Every callback sets the CENTER scale type, while getView sets CENTER_CROP right after
		 * starting the load, so the scale type shown is whichever of these ran last.
		 */
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);// 加载失败，资源默认
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			System.out.println("===========加载图片完成====" + imageUri);
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
		}

	}

	/**
	 * Builds rows from dataList; the screen width read once in the constructor sizes every
	 * thumbnail.
	 */
	private class MessageAdapter extends BaseAdapter {
		WindowManager wm = null;
		int width = 0;

		public MessageAdapter() {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every row; the click code reads
			// dataList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (dataList != null && dataList.size() > position) {
				final Map<String, Object> map = dataList.get(position);
				// A new row inflates the layout and stores a ViewHolder in its tag; a recycled
				// convertView already carries one, so the view lookups run once per row view.
				if (convertView == null) {
					view = View.inflate(getActivity(),
							R.layout.item_board_msg, null);
					ViewHolder holder = new ViewHolder();
					holder.sortName = (TextView) view.findViewById(R.id.sort);
					holder.top=(TextView) view.findViewById(R.id.top_text);
					holder.boardTitle = (TextView) view
							.findViewById(R.id.board_title);
					holder.publishTime = (TextView) view
							.findViewById(R.id.publish_time);
					holder.fromWhere = (TextView) view
							.findViewById(R.id.from_where);
					holder.imLayout = (MyLinearLayout) view
							.findViewById(R.id.ImgLayout);
					holder.address = (TextView) view.findViewById(R.id.address);
					holder.browse = (TextView) view.findViewById(R.id.browse);
					holder.verify = (TextView) view.findViewById(R.id.verify);
					holder.title_lay = (RelativeLayout) view.findViewById(R.id.title_lay);
					view.setTag(holder);
				} else {
					view = convertView;
				}

				// 缓存
				ViewHolder holder = (ViewHolder) view.getTag();
				
				// 白板内容显示
				
				holder.sortName.setText("【"+
						StringHelper.toString(map.get("BOARD_SORT_NAME"))+"】");
				holder.boardTitle.setText(StringHelper.toString(map
						.get("TITLE")));
				holder.publishTime.setText(StringHelper.toString(map
						.get("CREATETIME")));
				if(StringUtils.isNotBlank(StringHelper.toString(map
						.get("FROM_NAME")))){
					holder.fromWhere
					.setText("来自"+ StringHelper.toString(map
							.get("FROM_NAME")));
				}else{
					holder.fromWhere.setText("");
				}
			
				// The pinned label shows only when IS_TOP is the text 1; INVISIBLE keeps the
				// label's space in the layout otherwise.
				if(StringUtils.isNotBlank(StringHelper.toString(map.get("IS_TOP"))) &&StringHelper.toString(map.get("IS_TOP")).equals("1")){
					holder.top.setVisibility(View.VISIBLE);
				}else{
					holder.top.setVisibility(View.INVISIBLE);
				}
				holder.address.setText(StringHelper.toString(map
						.get("LOCATION_INFO")));
				holder.browse
				.setText("浏览"+StringHelper.toString(map.get("BROWSE"))+"次");
				// A recycled row still holds the thumbnails of the row it showed before, so they
				// are removed before new ones are added.
				holder.imLayout.removeAllViewsInLayout();

				// 图片显示
				if (StringUtils.isNotBlank(StringHelper.toString(map
						.get("IMG_URL")))) {
					// 每个grid_item高度、宽度
					int height = (width - DisplayUtil.dip2px(context, 35)) / 4;
					int gridView_width = (width - DisplayUtil.dip2px(context,
							35)) / 4;
					holder.imLayout.setVisibility(View.VISIBLE);
					// 图片张数
					String[] images=StringHelper.toString(map
							.get("IMG_URL")).split(",");
					int imageCount = images.length;
					int columnCount = 4;//图片横向最大张数
					double rowCount = (double) imageCount / columnCount;
					int gridView_Height = (int) Math.ceil(rowCount);
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();//屏幕宽度
					new RelativeLayout.LayoutParams(
							width - DisplayUtil.dip2px(context, 20),
							(width/4) * gridView_Height);

					// 图片显示内容
					if (images != null && images.length > 0) {
						// At most four thumbnails are added, even when more paths are listed; the
						// viewer list below still holds every path.
						int count=images.length>4?4:images.length;
						final ArrayList<String> urlList = new ArrayList<String>();
						for (String string : images) {
							// The viewer gets a different name than the thumbnail: the four
							// characters before the last dot are dropped, so pic0001.jpg becomes
							// pic.jpg; each path needs a dot with at least four characters before
							// it, or substring throws.
							String endNameY=string.substring(string.lastIndexOf("."), string.length());
							String baseName = string.substring(0, string.lastIndexOf(".") - 4)+endNameY;
							urlList.add(basePath + baseName);							
						}
						for (int i=0;i<count;i++) {
							View boardImageView = View.inflate(getActivity(),
									R.layout.board_img_grid_item, null);
							ImageView imageView = (ImageView) boardImageView
									.findViewById(R.id.boardImgView);
							ViewGroup.LayoutParams layoutParam = imageView
									.getLayoutParams();
							layoutParam.height = height;
							layoutParam.width = gridView_width;
							imageView.setLayoutParams(layoutParam);
							imageView.invalidate();
							// Thumbnails load basePath plus the path as listed, without the
							// trimming done for the viewer list.
							imageLoader.displayImage(basePath
									+ images[i], imageView, options,imageListener);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// The tag holds the thumbnail's index as text; a click passes it to
							// the viewer as the start position within urlList.
							imageView.setTag(StringHelper.convertToString(i));
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(context, ImageViewClickActivity.class);
									Bundle bundle=new Bundle();
									bundle.putStringArrayList("resultList", urlList);
									bundle.putString("currentPosition", StringHelper.convertToString(v.getTag()));
									intent.putExtras(bundle);
									startActivity(intent);
								}								
							});
							
							holder.imLayout.addView(boardImageView);
						}

					}
				} else {
					holder.imLayout.setVisibility(View.GONE);
				}
				
				// 白板审核 0:未通过 1:已审核 2:未审核
				final String status = StringHelper.toString(map.get("STATE"));
				// Only admins see the review label; any STATE other than 0, 1 or 2 is also shown
				// as reviewed.
				if(context.isAdmin()){
					holder.verify.setVisibility(View.VISIBLE);
					if (status.equals("2")) {
						holder.verify.setText("未审核");
					} else if(status.equals("1")){
						holder.verify.setText("已审核");
					}else if(status.equals("0")){
						holder.verify.setText("未通过");
					}else {
						holder.verify.setText("已审核");
					}
				}else{
					holder.verify.setVisibility(View.GONE);
				}
				
				holder.verify.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An unreviewed post (2) offers fail or pass, sending 0 or 1; any other
						// state offers fail (0) or a return to unreviewed (2).
						if (status.equals("2")) {//可以审核
							((BaseActivity) getActivity()).showConfirmVerify(new BaseActivity.ConfirmVerifyInterface() {
								
								@Override
								public void noVerify() {
									new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected Boolean doInBackground(
												Void... voids) {
											Boolean ok = false;
											UserClient userClient = new UserClient();
											try {
												// The call counts as done only when ret equals the
												// string 0; a throw or any other value reports
												// failure and leaves the row's state alone.
												Map<String, Object> resInfo = userClient.VerifyBoardMag(StringHelper.toString(map.get("BOARD_INFO_ID")), "0");
												if (resInfo.get("ret") != null
														&& resInfo.get("ret").equals("0")) {// 审核不通过
													ok = true;
												}
											} catch (Exception e) {
												e.printStackTrace();
												ok = false;
											}
											return ok;
										}

										@Override
										protected void onPostExecute(
												Boolean ok) {
											if (ok) {
												// The row map is changed in place, so redrawing
												// shows the new label without reloading the list.
												map.put("STATE", "0");
												if(myAdapter!=null){
													myAdapter.notifyDataSetChanged();
												}
												Toast.makeText(getActivity(),
														"操作成功", Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"操作失败", Toast.LENGTH_SHORT)
														.show();
											}
										}

									}.execute();
								}
								
								@Override
								public void confirm() {
									new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected Boolean doInBackground(
												Void... voids) {
											Boolean ok = false;
											UserClient userClient = new UserClient();
											try {
												Map<String, Object> resInfo = userClient.VerifyBoardMag(StringHelper.toString(map.get("BOARD_INFO_ID")), "1");
												if (resInfo.get("ret") != null
														&& resInfo.get("ret").equals("0")) {// 审核通过
													ok = true;
												}
											} catch (Exception e) {
												e.printStackTrace();
												ok = false;
											}
											return ok;
										}

										@Override
										protected void onPostExecute(
												Boolean ok) {
											if (ok) {
												map.put("STATE", "1");
												if(myAdapter!=null){
													myAdapter.notifyDataSetChanged();
												}
												Toast.makeText(getActivity(),
														"操作成功", Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"操作失败", Toast.LENGTH_SHORT)
														.show();
											}
										}

									}.execute();
								}
								
								@Override
								public void cancle() {
									
								}
							}, "确认审核吗?", "取消", "不通过", "通过");
							
						}else{//取消审核
							((BaseActivity) getActivity()).showConfirmVerify(new BaseActivity.ConfirmVerifyInterface() {
								
								@Override
								public void noVerify() {
									new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected Boolean doInBackground(
												Void... voids) {
											Boolean ok = false;
											UserClient userClient = new UserClient();
											try {
												Map<String, Object> resInfo = userClient.VerifyBoardMag(StringHelper.toString(map.get("BOARD_INFO_ID")), "0");
												if (resInfo.get("ret") != null
														&& resInfo.get("ret").equals("0")) {// 审核不通过
													ok = true;
												}
											} catch (Exception e) {
												e.printStackTrace();
												ok = false;
											}
											return ok;
										}

										@Override
										protected void onPostExecute(
												Boolean ok) {
											if (ok) {
												map.put("STATE", "0");
												if(myAdapter!=null){
													myAdapter.notifyDataSetChanged();
												}
												Toast.makeText(getActivity(),
														"操作成功", Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"操作失败", Toast.LENGTH_SHORT)
														.show();
											}
										}

									}.execute();
								}
								
								@Override
								public void confirm() {
									new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected Boolean doInBackground(
												Void... voids) {
											Boolean ok = false;
											UserClient userClient = new UserClient();
											try {
												// This choice sends 2, which puts the post back to
												// unreviewed so the fail-or-pass dialog is offered
												// again.
												Map<String, Object> resInfo = userClient.VerifyBoardMag(StringHelper.toString(map.get("BOARD_INFO_ID")), "2");
												if (resInfo.get("ret") != null
														&& resInfo.get("ret").equals("0")) {
													ok = true;
												}
											} catch (Exception e) {
												e.printStackTrace();
												ok = false;
											}
											return ok;
										}

										@Override
										protected void onPostExecute(
												Boolean ok) {
											if (ok) {
												map.put("STATE", "2");
												if(myAdapter!=null){
													myAdapter.notifyDataSetChanged();
												}
												Toast.makeText(getActivity(),
														"操作成功", Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"操作失败", Toast.LENGTH_SHORT)
														.show();
											}
										}

									}.execute();
								}
								
								@Override
								public void cancle() {
									
								}
							}, "确认取消审核吗?", "取消", "不通过", "未审核");
							
						}
						
					}
				});
				
				//整个条目点击
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping elsewhere on the row opens the detail screen with the post's
						// BOARD_INFO_ID.
						Intent intent = new Intent(context, WhiteBoardDetailActivity.class);
						intent.putExtra("BOARD_INFO_ID",StringHelper.convertToString(map.get("BOARD_INFO_ID")));
						startActivity(intent);
					}
				});

			}

			return view;
		}

	}

	/**
	 * One holder per inflated row, stored in its tag so recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		TextView verify;// 审核状态
		MyLinearLayout imLayout;
		TextView boardTitle;// 标题
		TextView publishTime;// 消息时间
		TextView sortName;// 分类名称
		TextView top;//置顶标识
		TextView fromWhere;// 来自哪里
		TextView address;// 地址
		TextView browse;// 浏览量
		public RelativeLayout title_lay;
	}
}
