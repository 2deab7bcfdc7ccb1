/*
 * Shows a college's news list in pages of 15 and loads the next page when the user scrolls to the
 * bottom. GetNewsList advances pageNum, requests that page for the intent's highKey with type
 * "00C", appends the rows to newsList and, on the first page, attaches the footer and the
 * NewsAdapter. The footer stays attached only while a full page arrives. Its presence, plus the
 * locked flag that stays set for the whole request, decides whether loadRemnantListItem starts
 * another request. Tapping a row opens JumpToWapActivity on the item's url.
 */
package com.bribetor.ischool.collegeIntroduction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolNewsListActivity extends BaseActivity {
	
	private RelativeLayout noData;
	
	private UserClient userClient;

	private ListView listView;

	/**
	 * Spinner inside the footer, made visible when the next page is requested.
	 */
	private LinearLayout loading;
	
	/**
	 * While attached, the footer means more pages may exist; once removed, no further pages are
	 * requested.
	 */
	private View footView;

	private TextView top_title;

	private ImageView btback;

	private String highKey;

	private NewsAdapter adapter;
	
	/**
	 * Number of the last page requested, starting at 0, so the first request sends page 1.
	 */
	private int pageNum = 0;
	private int pageSize = 15;
	
	private Context context; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_news_list);
		context = this;
		initView();
	}

	private void initView() {
		noData = (RelativeLayout) findViewById(R.id.no_data);
		highKey = this.getIntent().getStringExtra("highKey");
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("院校新闻");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) footView.findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listView);
		new GetNewsList().execute("");
	}
	
	/**
	 * Loads the next page only while the footer is still attached.
	 */
	private void loadRemnantListItem() {
		if (listView.getFooterViewsCount() != 0) {
			 loading.setVisibility(View.VISIBLE);
			 new GetNewsList().execute("");
		}
	}

	/**
	 * 高校新闻列表
	 */
	class GetNewsList extends AsyncTask<String, Integer, Boolean> {
		
		private Map<String, Object> dataMap;
		private List<Map<String, Object>> temp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request and cleared in onPostExecute's finally, so scroll events
			// during loading cannot start a second page.
			locked = true;
			// A blocking dialog appears only for the first page; later pages use the footer
			// spinner.
			if(pageNum == 0){
				progressDialog = ProgressDialog.show(activity, "", "数据获取中...");
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// The page advances before the request and goes back when the request fails.
				pageNum++;
				userClient = new UserClient();
				resInfo = userClient.getSchoolNewsList(highKey,"00C", StringHelper.convertToString(pageNum),StringHelper.convertToString(pageSize));
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				pageNum--;
			}
			return flag;
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// A failed request gives result false, which skips the ret check and shows the
				// failure toast.
				if(result && resInfo.get("ret").equals("0")){
					dataMap = (Map<String, Object>) resInfo.get("data");
					// A missing or empty newsList shows the noData view only when nothing has
					// loaded yet; earlier pages stay on screen.
					if (dataMap.get("newsList") == null|| dataMap.get("newsList").equals("")) {
						if(newsList!=null&&newsList.size()<=0){
							listView.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						}
					}else{
						temp = (List<Map<String, Object>>) dataMap.get("newsList");
						// The footer is added before setAdapter below, as older Android ListView
						// versions require.
						if (pageNum == 1) {
							listView.addFooterView(footView);
						}
						newsList.addAll(temp);
						if(pageNum==1){
							adapter = new NewsAdapter();
							listView.setAdapter(adapter);
						}else{
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
						if (temp == null || temp.size() == 0) {
							listView.removeFooterView(footView);
						}else{
							// A short page ends paging. For example, a first page with 10 rows is
							// under 15, so the footer is removed and scrolling loads nothing more.
							if (newsList.size() < pageSize || temp.size() < pageSize) {
								 listView.removeFooterView(footView);
							}
							// Scrolls to the first row of the new page: after page 2, this is
							// position (2-1)*15 = 15.
							listView.setSelection((pageNum - 1) * pageSize);
							// The scroll listener is re-set after each page. It loads more only
							// when scrolling stops with the last row, which is the footer when
							// attached, in view.
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	
								@Override
								public void onScrollStateChanged(AbsListView view,int scrollState) {
									if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
										if (!locked) {
											loadRemnantListItem();
										}
									}
								}
							});

							listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
									if (footView == view) {
										if (!locked) {
											loadRemnantListItem();
										}
									}
								}
	
								@Override
								public void onNothingSelected(AdapterView<?> parent) {}
							});
						}
						}
				} else {
					Toast.makeText(activity, "获取数据失败，请联系管理员！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取数据失败，请联系管理员！", Toast.LENGTH_SHORT).show();
			}finally{
				// Runs on every outcome, so the list is always unlocked for the next load.
				progressDialog.dismiss();
				locked = false;
			}
		}
	}
	
	private Boolean locked = false;
	/**
	 * Every page loaded so far, in order; NewsAdapter reads this list directly.
	 */
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	
	public class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		private class ViewHolder {
			TextView name;
			TextView time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = newsList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.school_news_list_item,null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.TitleView);
				holder.time = (TextView) convertView.findViewById(R.id.tvCreateTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(StringHelper.convertToString(map.get("title")));
			holder.time.setText(StringHelper.convertToString(map.get("createTime")));
			// Opens the item's url in JumpToWapActivity under the news title, with the same "00C"
			// type used for the request.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_tmp = new Intent();
					intent_tmp.setClass(activity, JumpToWapActivity.class);
					intent_tmp.putExtra("type", "00C");
					intent_tmp.putExtra("topTitle", "院校新闻");
					intent_tmp.putExtra("url", StringHelper.convertToString(map.get("url")));
					startActivity(intent_tmp);
				}
			});
			return convertView;
		}
	}

}
