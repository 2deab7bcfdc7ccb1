/*
 * Shows the signed-in user's saved items in a pull-to-refresh list that is fetched from the server
 * one page at a time. onCreate sets up the title bar and calls initView, which styles the list and
 * attaches its listeners. onResume starts a refresh every time the screen comes back. Refresh and
 * load-more each run a GetSCList task: its background step fetches a page, and its onPostExecute
 * runs on the UI thread, merges the page into the shared dataList, advances pageNum and updates
 * the adapter and the empty view. delItem removes a row locally and sends the delete through a
 * DeleteOneTime task.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.ShouCangListAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pull.SimpleFooter;
import com.bribetor.ischool.pull.SimpleHeader;
import com.bribetor.ischool.pull.ZrcAbsListView;
import com.bribetor.ischool.pull.ZrcListView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bribetor.wbd.android.WWMobclickAgent;

public class MyShouCangActivity extends BaseActivity {
	/** 列表刷新方式 */
	private static final int LOAD = 0;
	private static final int REFRESH = 1;
	private LinearLayout list_footer;// 列表脚部加载中布局文件
	private ZrcListView listViewZrc;
	private ShouCangListAdapter myAdapter;
	private static BaseActivity context;
	private RelativeLayout noDataLayout;
	private boolean loadFlag = true;
	/** 分页 */
	private int pageSize = 10;
	/**
	 * The next page that load-more requests; onPostExecute increments it after every fetch, first
	 * resetting it to 1 on a refresh.
	 */
	private int pageNum = 1;

	/**
	 * Formats refreshDate after a full refresh and parses it back for the 5-second throttle, so
	 * both sides use this one pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Set only when a refresh returns at least pageSize rows.
	 */
	private String refreshDate = "";// 刷新时间
	/**
	 * The one list the adapter shows; the tasks change it only in onPostExecute, on the UI thread.
	 */
	protected List<Map<String, Object>> dataList;
	private Handler handler = new Handler();
	private View view;
	protected ProgressDialog progressDialog;
	private Activity activity;
	private ImageView btback;
	private ImageView top_right;
	private TextView top_title;
	private UserClient userClient;
	String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shoucang);
		activity=this;
		top_title = (TextView) this.findViewById(R.id.top_title);
		top_title.setText("我的收藏");
		btback = (ImageView) this.findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		initView();

		WWMobclickAgent.onCreate(this);
		
	}

	/** Activity 回到前台是刷新数据 */
	@Override
	public void onResume() {
		super.onResume();
		// Fires the refresh-start listener on every return to the foreground, including right
		// after onCreate.
		listViewZrc.refresh();
		JPushInterface.onResume(this);
		WWMobclickAgent.onResume(this, "wwdsj");
		WWMobclickAgent.getBasicInfo(this, "wwdsj");
	}


	public void initView() {
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
		context = (BaseActivity) activity;
		dataList = new ArrayList<Map<String, Object>>();
		// Inflated but never attached here; the removeFooterView calls below run only when the
		// list reports footers.
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		listViewZrc = (ZrcListView) findViewById(R.id.my_shoucang_ListView);

		// 设置下拉刷新的样式
		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listViewZrc.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		listViewZrc.setFootable(footer);

		// 下拉刷新事件回调（可选）
		listViewZrc.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// When offline, the header is marked failed after a 1 s delay so its animation can
				// play out.
				if (((BaseActivity) activity).getNetWorkState()) {
					long distance = 0;
					// No stored refresh time forces a fetch, since 5001 passes the 5000 ms check
					// below. If parsing fails, distance stays 0 and the fetch is skipped.
					if (StringUtils.isBlank(refreshDate)) {
						distance = 5001;
					} else {
						try {
							distance = new Date().getTime()- sdf.parse(refreshDate).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (distance > 5000) {
						new GetSCList().execute(new Integer[]{REFRESH});
					} else {
						// Within 5 seconds of the last full refresh no request is sent, and the
						// header simply reports success after 1 s.
						handler.postDelayed(new Runnable() {
							public void run() {
								listViewZrc.setRefreshSuccess();
							}
						}, 1000);
					}
				}else{
					handler.postDelayed(new Runnable() {
						public void run() {
							listViewZrc.setRefreshFail("刷新失败");
						}
					}, 1000);
				}
			}
		});

		// 滚动到指定位置事件回调（可选）
		listViewZrc.setOnScrollListener(new ZrcListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 下拉加载更多事件回调（可选）
		listViewZrc.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// Load-more fetches page pageNum without the network check or throttle that
				// refresh uses.
				new GetSCList().execute(new Integer[]{LOAD});
			}
		});
		// 加载更多的功能需要主动去开启
		listViewZrc.startLoadMore();
	}
	
	/**
	 * index must be a valid position in dataList. The row is removed and a new adapter is built
	 * whether or not the delete was sent; when offline only a toast is shown.
	 */
	public void delItem(int index) {
		if (getNetWorkState()) {
			// The row's MESSAGE_ID is read before the removal below shifts the indexes.
			new DeleteOneTime().execute(StringHelper.convertToString(dataList.get(index).get("MESSAGE_ID")));
		}else{
			new ToastUtils(activity).show(getString(R.string.net_error),1000);
		}
		
		dataList.remove(index);
		myAdapter = new ShouCangListAdapter(activity,dataList);
		listViewZrc.setAdapter(myAdapter);
	    listViewZrc.requestLayout();
		myAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		WWMobclickAgent.onPause(this);
	}
	
	/**
	 * doInBackground stores the server response in resInfo; onPostExecute shows its "msg" as a
	 * toast unless "ret" equals "0", and it catches any exception.
	 */
	class DeleteOneTime extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient=new UserClient();
				resInfo=userClient.delMsg(params[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if((resInfo.get("ret")==null||!resInfo.get("ret").equals("0"))){
					Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * temp carries the fetched page from doInBackground to onPostExecute: null means the request
	 * or its parsing threw, and an empty list means the server had no rows.
	 */
	class GetSCList extends AsyncTask<Integer, Void, Integer> {
		private String loadMode = "";
		private List<Map<String, Object>> temp;
		
		@Override
		protected Integer doInBackground(Integer... param) {
			userClient=new UserClient();
				switch (param[0]) {
				case LOAD:
					 try {
						 String parm_userId=Cache.getUserId();
						 // Expects the response's "data" entry to be a map holding "scList"; a
						 // missing key or a failed cast throws, is caught, and leaves temp null.
						 temp=(List<Map<String, Object>>)((Map)userClient.getSCListByPage(
								 parm_userId,StringHelper.convertToString(pageNum),StringHelper.convertToString(pageSize))
								 .get("data")).get("scList");
							   
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case REFRESH:
					// Refresh always restarts at page 1, which onPostExecute sets on the UI thread.
					// Example: refresh fetches page 1 and pageNum becomes 2; the next load-more
					// fetches page 2, then pageNum is 3.
					try {
						 String parm_userId=Cache.getUserId();
						 temp=(List<Map<String, Object>>)((Map)userClient.getSCListByPage(
								 parm_userId,"1",StringHelper.convertToString(pageSize))
								 .get("data")).get("scList");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			// Returns the mode unchanged so onPostExecute branches on the same LOAD or REFRESH.
			return param[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
			if(result==REFRESH){
				pageNum=1;
			}
			// Advances after every fetch, whatever it returned; a load at page 3 that got nothing
			// still leaves pageNum at 4.
			pageNum++;
			switch (result) {
			case LOAD:
				if (myAdapter != null && listViewZrc.getFooterViewsCount() > 0) {
					listViewZrc.removeFooterView(list_footer);
				}
				if (temp!=null && temp.size() > 0) {
					dataList.addAll(temp);
				}

				// A full page (10 of 10) means more may follow, so load-more stays on; a short
				// page such as 4 rows, or a failed fetch, stops it.
				if (temp!=null && temp.size() >= pageSize) {
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setLoadMoreSuccess();
				} else {
					listViewZrc.setLoadMoreSuccess();
					listViewZrc.stopLoadMore();
				}
				break;
			case REFRESH:
				loadFlag = true;
				if (myAdapter != null && listViewZrc.getFooterViewsCount() > 0) {
					listViewZrc.removeFooterView(list_footer);
				}
				// An empty refresh empties the list; a failed one keeps the rows.
				if (temp!=null && temp.size()==0) {
					dataList.clear();
				}
				if (temp!=null && temp.size() > 0) {
					dataList.clear();
					dataList.addAll(temp);
				}
				// Only a full page stamps refreshDate, which arms the 5-second throttle; a short,
				// empty or failed refresh leaves refreshDate as it was.
				if (temp!=null && temp.size() >= pageSize) {
					if (myAdapter == null) {
						myAdapter = new ShouCangListAdapter(activity,dataList);
						listViewZrc.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setRefreshSuccess("刷新成功");
					refreshDate = sdf.format(new Date());
					listViewZrc.startLoadMore();
				} else {
					loadFlag = false;
					if (temp==null) {
						listViewZrc.setRefreshFail("刷新失败");
					} else {
						listViewZrc.setRefreshSuccess("刷新成功");
					}
					listViewZrc.startLoadMore();
				}

				break;
			default:
				break;
			}
			// addAll has already copied the references into dataList, so clearing temp leaves the
			// displayed rows intact.
			if(temp!=null){
				temp.clear();
				temp=null;
			}
			// When dataList is empty, the no-data layout is shown but the list's visibility is
			// left as it was.
			if (dataList.size() > 0) {
				listViewZrc.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			// The first result creates the adapter, whichever mode it came from; later results
			// only notify it.
			if (myAdapter == null) {
				myAdapter = new ShouCangListAdapter(activity,dataList);
				listViewZrc.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			
		}
	}
}
