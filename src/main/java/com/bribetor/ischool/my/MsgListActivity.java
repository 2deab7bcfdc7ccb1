/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more on a ZrcListView.
 * Both gestures run GetMsgList in LOAD or REFRESH mode. It fetches one page for the user id stored
 * as USER_INFO_JSON, then on the UI thread appends to or replaces the shared dataList, advances
 * pageNum and sets the header and footer states. A refresh within five seconds of the last
 * full-page refresh is skipped. delItem removes a row locally and asks the server to delete it
 * through DeleteOneTime.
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
import com.bribetor.ischool.adapter.MsgList_Adapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pull.SimpleFooter;
import com.bribetor.ischool.pull.SimpleHeader;
import com.bribetor.ischool.pull.ZrcAbsListView;
import com.bribetor.ischool.pull.ZrcListView;
import com.bribetor.ischool.utils.JSONUtil;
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

public class MsgListActivity extends BaseActivity {
	/**
	 * LOAD and REFRESH are passed into GetMsgList and returned from doInBackground, so
	 * onPostExecute knows which branch to take.
	 */
	private static final int LOAD = 0;
	private static final int REFRESH = 1;
	private MsgList_Adapter myAdapter;

	private ZrcListView listViewZrc;
	private LinearLayout list_footer;
	private RelativeLayout noDataLayout;
	private TextView top_title;
	private ImageView btback;
	private UserClient userClient;
	private static BaseActivity context;
	protected ProgressDialog progressDialog;
	private Activity activity;
	private View view;
	protected List<Map<String, Object>> dataList;
	private boolean loadFlag=true;
	/**
	 * A page with fewer than pageSize rows is taken as the last one and stops load-more.
	 */
	private int pageSize = 10;// 每一页的条数
	private int pageNum = 1; // 页码
	// 刷新时间
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stays blank until a refresh returns a full page; while it is blank, every pull fetches.
	 */
	private String refreshDate = "";
	private Handler handler = new Handler();
	private boolean isFirst = true;
	String userId = "";
	private boolean isFristRefreshFinish = false; // 第一次是否刷新数据成功，第一次发生在刷新事件中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		activity = this;
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("消息");
		btback = (ImageView) findViewById(R.id.btback);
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

	public void onResume() {
		super.onResume();
		// Only the first resume triggers a refresh; coming back to the screen later keeps the
		// current rows.
		if (isFirst) {
			listViewZrc.refresh();
			isFirst = false;
		}

		JPushInterface.onResume(this);
		WWMobclickAgent.onResume(this, "wwdsj");
		WWMobclickAgent.getBasicInfo(this, "wwdsj");
	}

	public void initView() {
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
		context = (BaseActivity) activity;
		dataList = new ArrayList<Map<String, Object>>();
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.list_footer, null);
		listViewZrc = (ZrcListView) findViewById(R.id.MsgListView);
		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listViewZrc.setHeadable(header);// 头部
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		listViewZrc.setFootable(footer);// 底部
		listViewZrc.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				if (((BaseActivity) activity).getNetWorkState()) {
					// 刷新网络
					long distance = 0;
					// A blank date sets distance just past the 5000 ms limit so the fetch happens.
					// Example: last refresh at 10:00:00 and a pull at 10:00:03 give 3000, so no
					// request is sent and the header closes after a second. A ParseException
					// leaves distance at 0 and also skips the fetch.
					if (StringUtils.isBlank(refreshDate)) {
						distance = 5001L;
					} else {
						try {
							distance = new Date().getTime()
									- sdf.parse(refreshDate).getTime();

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (distance > 5000) {
						new GetMsgList().execute(REFRESH);
					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								listViewZrc.setRefreshSuccess();
							}
						}, 1000); // 1s后收起刷新

					}
				} else {
					// Without network no request is made; the header shows the failure after a
					// second.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							listViewZrc.setRefreshFail("刷新失败");
						}
					}, 1000); // 1s后收起刷新
				}
			}

		});
		// 下来滚动事件
		listViewZrc.setOnScrollListener(new ZrcListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(ZrcAbsListView view,
					int scrollState) {

			}

			@Override
			public void onScroll(ZrcAbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 上拉滚动事件
		listViewZrc.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				new GetMsgList().execute(LOAD);
			}

		});
		// 自动加载，不需要可以去掉
		listViewZrc.startLoadMore();
	}

	/**
	 * 删除一条数据 (操作后，动态从列表移除)
	 * 
	 * @param position
	 */
	public void delItem(int position) {
		// position must be a valid index into dataList; the id is read here, before the row is
		// removed below.
		if (getNetWorkState()) {
			new DeleteOneTime().execute(StringHelper
					.convertToString(dataList.get(position).get("MESSAGE_ID")));
		} else {
			new ToastUtils(activity).show(getString(R.string.net_error), 1000);
		}
		// The row is removed whether or not the delete request was sent, and the adapter is
		// rebuilt over the same dataList.
		dataList.remove(position);
		myAdapter = new MsgList_Adapter(activity, dataList);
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

	class DeleteOneTime extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				resInfo = userClient.delMsg(params[0]);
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

				// Success needs no UI change, since the row is already gone; any other ret shows
				// the server's msg as a toast.
				if (resInfo.get("ret") != null
						&& resInfo.get("ret").equals("0")) {
				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(resInfo.get("msg")),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GetMsgList extends AsyncTask<Integer, Void, Integer> {

		private List<Map<String, Object>> temp;
		private String loadMode = "";

		@Override
		protected Integer doInBackground(Integer... params) {
			userClient = new UserClient();
			// Both modes send the same request; REFRESH first resets pageNum to 1. A blank
			// USER_INFO_JSON or any exception leaves temp null, which onPostExecute treats as no
			// data.
			switch (params[0]) {
			case LOAD:
				try {
					String struserJson = StringHelper
							.convertToString(getInitParams("USER_INFO_JSON",
									"String"));
					Map<String, Object> usermap;
					if (StringHelper.isNotBlank(struserJson)) {
						usermap = JSONUtil.readJsonMapObject(struserJson);
						// The rows sit at data.msgList in the response map.
						temp = (List<Map<String, Object>>) ((Map<String, Object>) userClient
								.getMsgList(
										StringHelper.convertToString(usermap
												.get("userId")), StringHelper
												.convertToString(pageNum),
										StringHelper.convertToString(pageSize))
								.get("data")).get("msgList");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH:
				pageNum = 1;
				try {
					Map<String, Object> usermap;

					String struserJson = StringHelper
							.convertToString(getInitParams("USER_INFO_JSON",
									"String"));

					if (StringHelper.isNotBlank(struserJson)) {
						usermap = JSONUtil.readJsonMapObject(struserJson);
						temp = (List<Map<String, Object>>) ((Map<String, Object>) userClient
								.getMsgList(
										StringHelper.convertToString(usermap
												.get("userId")), StringHelper
												.convertToString(pageNum),
										StringHelper.convertToString(pageSize))
								.get("data")).get("msgList");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			View loadingView = activity
					.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
		
			// pageNum advances after every run, so a refresh leaves it at 2. Example: a refresh
			// returns 10 rows and pageNum becomes 2; a later LOAD returns 4, they are appended,
			// and since 4 < 10 load-more stops.
			pageNum++;
			switch (result) {
			case LOAD:
				if (myAdapter != null
						&& listViewZrc.getFooterViewsCount() > 0) {
					listViewZrc.removeFooterView(list_footer);
				}
				if (temp != null && temp.size() > 0) {
					dataList.addAll(temp);
				}
				// A full page means more rows may follow, so load-more stays active.
				if (temp != null && temp.size() >= pageSize) {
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
				if (myAdapter != null &&  listViewZrc.getFooterViewsCount() > 0) {
					 listViewZrc.removeFooterView(list_footer);
				}
				// An empty refresh clears the rows; a failed one keeps the rows already shown.
				if (temp != null) {
					dataList.clear();
					dataList.addAll(temp);
				}
				
				// Only a full-page refresh records refreshDate, so the five-second skip applies
				// only after one.
				if (temp != null && temp.size() >= pageSize) {
					if (myAdapter == null) {
						myAdapter = new MsgList_Adapter(activity,
								dataList);
						listViewZrc.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setRefreshSuccess("刷新成功");
					// 刷新成功的时间
					refreshDate = sdf.format(new Date());

					 listViewZrc.startLoadMore(); // 滚动的时候 开启自动加载
				} else {
					 // A null temp means the request failed; a short page that is not null still
					 // counts as a successful refresh.
					 loadFlag = false;
					 if (temp == null) {
						 listViewZrc.setRefreshFail("刷新失败");
					 } else {
						 listViewZrc.setRefreshSuccess("刷新成功");
					 }
					// 启动自动加载功能
					 listViewZrc.startLoadMore();
				}
				break;
			}
			// dataList already holds the rows through addAll, so clearing temp does not affect the
			// list.
			if (temp != null) {
				temp.clear();
				temp = null;
			}
			// This also covers a first refresh that failed, since temp was null and dataList stays
			// empty.
			if (dataList.size() > 0) {
				listViewZrc.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				
			} else {
				
				noDataLayout.setVisibility(View.VISIBLE);
			}
			// Creates the adapter here when no full-page refresh has done so, such as after a
			// short page or a LOAD that finished first.
			if (myAdapter == null) {
				myAdapter = new MsgList_Adapter(activity, dataList);
				listViewZrc.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
	}

}
