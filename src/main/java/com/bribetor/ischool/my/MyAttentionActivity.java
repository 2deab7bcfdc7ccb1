/*
 * Shows the signed-in user's followed list in a pull-to-refresh list that loads page by page, and
 * lets a row be deleted. initView wires the list so that pulling down runs GetGZList in REFRESH
 * mode and reaching the bottom runs it in LOAD mode. Both modes merge the fetched page into the
 * shared dataList on the UI thread and rebind the adapter. pageNum, refreshDate and myAdapter are
 * state shared by these callbacks and tasks. initView starts the first load, onResume triggers a
 * refresh each time the screen returns, and delItem removes a row and sends the deletion through
 * DeleteOneTime.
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
import com.bribetor.ischool.adapter.AttentionListAdapter;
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

public class MyAttentionActivity extends BaseActivity {

	private Activity activity;
	private TextView top_title;
	private ImageView btback;
	private RelativeLayout noDataLayout;
	private static BaseActivity context;
	private UserClient userClient;
	private View view;
	protected List<Map<String, Object>> dataList;
	private ZrcListView listViewZrc;
	private AttentionListAdapter myAdapter;
	protected ProgressDialog progressDialog;
	private LinearLayout list_footer;
	private boolean loadFlag = true;// 加载标记
	private static final int LOAD = 0;
	private static final int REFRESH = 1;
	/**
	 * pageNum is the 1-based page the next LOAD asks for, and each finished task advances it. With
	 * pageSize 10, a page of fewer than 10 rows marks the end of the list.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time of the last refresh that returned a full page, in sdf's format; blank means no such
	 * refresh has happened yet.
	 */
	private String refreshDate = "";
	private Handler handler = new Handler();
	private ImageView top_right;
	String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention);

		activity = this;

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("我的关注");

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

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen; the start listener in initView skips the request if
		// the last full refresh was under five seconds ago.
		listViewZrc.refresh();// 自动刷新
		JPushInterface.onResume(this); // 如果用户想为应用程序增加推送功能时，需要在每个Activity的onResume()函数中调用此函数

		WWMobclickAgent.onResume(this, "wwdsj");
		WWMobclickAgent.getBasicInfo(this, "wwdsj");
	}

	/**
	 * 界面呈现元素初始化
	 */
	public void initView() {
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
		context = (BaseActivity) activity;
		dataList = new ArrayList<Map<String, Object>>();
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.list_footer, null);
		listViewZrc = (ZrcListView) findViewById(R.id.my_attention_ListView);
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
				// Offline, no request is made and the pull is ended as failed after a one-second
				// delay.
				if (((BaseActivity) activity).getNetWorkState()) {
					long distance = 0;// 默认不能刷新
					// A blank refreshDate gives 5001, just over the threshold, so the first
					// refresh always runs. If parsing fails, distance stays 0 and the pull is
					// closed without a request.
					if (StringUtils.isBlank(refreshDate)) {
						distance = 5001;
					} else {
						try {
							distance = new Date().getTime()
									- sdf.parse(refreshDate).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Example: a refresh 3 seconds ago gives distance 3000, so no task runs and
					// the header is closed as successful after one second, keeping the rows
					// already shown.
					if (distance > 5000) { // 大于5秒可刷新
						new GetGZList().execute(new Integer[] { REFRESH });
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listViewZrc.setRefreshSuccess();
							}
						}, 1000);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listViewZrc.setRefreshFail("刷新失败");
						}
					}, 1000);
				}
			}
		});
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
		// 设置加载更多事件回调（可选）
		listViewZrc.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// Fetches page pageNum; the page number is advanced later in onPostExecute.
				new GetGZList().execute(new Integer[] { LOAD });
			}
		});

		// 自动开始加载更多
		listViewZrc.startLoadMore();
	}

	public void delItem(int position) {
		if (getNetWorkState()) {
			// MESSAGE_ID must be read here, before remove(position) shifts the later rows down by
			// one.
			new DeleteOneTime().execute(new String[] { StringHelper
					.convertToString(dataList.get(position).get("MESSAGE_ID")) });
		} else {
			new ToastUtils(activity).show(getString(R.string.net_error), 1000);
		}
		// The row is dropped locally whether or not the server request was sent; offline, only a
		// toast is shown first.
		dataList.remove(position);
		// The new adapter replaces myAdapter, so later GetGZList results notify this one; it wraps
		// the same dataList.
		myAdapter = new AttentionListAdapter(activity, dataList);
		listViewZrc.setAdapter(myAdapter);
		listViewZrc.requestLayout();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this); // 如果只有activity中需要使用推送功能，则可以直接在所有这些activity的onPause()方法中调用此函数
		WWMobclickAgent.onPause(this);
	}

	/**
	 * @category 异步删除一条提醒数据到服务器
	 */
	class DeleteOneTime extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				// A throwing call returns false, but onPostExecute ignores that result and only
				// reads resInfo.
				resInfo = userClient.delMsg(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// A ret other than "0", or none at all, shows the server's msg as a toast; an
				// exception while reading resInfo is only logged and no toast appears.
				if (resInfo.get("ret") == null
						|| !resInfo.get("ret").equals("0")) {
					Toast.makeText(activity,
							StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步获取用户关注列表
	 */
	class GetGZList extends AsyncTask<Integer, Void, Integer> {
		private String loadMode = "";
		/**
		 * Page fetched in doInBackground and consumed in onPostExecute. It stays null when the
		 * request or the cast of data.gzList throws, and onPostExecute treats null as a failed
		 * fetch.
		 */
		private List<Map<String, Object>> temp;

		@Override
		protected Integer doInBackground(Integer... params) {
			userClient = new UserClient();
			switch (params[0]) {
			case LOAD:
				try {
					String parm_userId = Cache.getUserId();
					temp = (List<Map<String, Object>>) ((Map<String, Object>) userClient
							.getGZListByPage(parm_userId,
									StringHelper.convertToString(pageNum),
									StringHelper.convertToString(pageSize))
							.get("data")).get("gzList");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REFRESH:
				// Refresh asks for the first page; pageNum restarts at 1 in onPostExecute, on the
				// UI thread that also advances it.
				try {
					String parm_userId = Cache.getUserId();
					temp = (List<Map<String, Object>>) ((Map<String, Object>) userClient
							.getGZListByPage(parm_userId, "1",
									StringHelper.convertToString(pageSize))
							.get("data")).get("gzList");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			// Returns the mode it was given so onPostExecute takes the matching branch.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
			// A refresh resets pageNum to 1 and the next line makes it 2, because page 1 was just
			// fetched. After a LOAD of page 3 it becomes 4.
			if (result == REFRESH) {
				pageNum = 1;
			}
			pageNum = pageNum + 1;
			switch (result) {
			case LOAD:

				if (myAdapter != null
						&& listViewZrc.getFooterViewsCount() > 0) {
					listViewZrc.removeFooterView(list_footer);
				}

				if (temp != null && temp.size() > 0) {
					dataList.addAll(temp);
				}

				// A page of pageSize rows or more means more may follow. A shorter page or a null
				// temp ends load-more; for example, with pageSize 10, seven rows are appended and
				// loading stops.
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
				if (myAdapter != null
						&& listViewZrc.getFooterViewsCount() > 0) {
					listViewZrc.removeFooterView(list_footer);
				}
				// 没查到数据
				if (temp != null && temp.size() == 0) {
					dataList.clear();
				}

				if (temp != null && temp.size() > 0) {
					dataList.clear();
					dataList.addAll(temp);
				}

				// Only a full page records refreshDate, so the five-second throttle applies only
				// after such a refresh. Both branches restart load-more so the next page can
				// follow.
				if (temp != null && temp.size() >= pageSize) {
					if (myAdapter == null) {
						myAdapter = new AttentionListAdapter(activity, dataList);
						listViewZrc.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setRefreshSuccess("刷新成功");
					refreshDate = sdf.format(new Date());
					listViewZrc.startLoadMore();
				} else {
					loadFlag = false;
					// A null temp means the fetch threw, so the header reports failure.
					if (temp == null) {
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
			// The rows were already copied into dataList by addAll, so clearing temp leaves the
			// list intact.
			if (temp != null) {
				temp.clear();
				temp = null;
			}
			// When the list is empty the placeholder is shown, but the list's own visibility is
			// left unchanged.
			if (dataList.size() > 0) {
				listViewZrc.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			// The first result without an adapter creates one over dataList; later results only
			// notify it, since it reads the same list.
			if (myAdapter == null) {
				myAdapter = new AttentionListAdapter(activity, dataList);
				listViewZrc.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
	}

}
