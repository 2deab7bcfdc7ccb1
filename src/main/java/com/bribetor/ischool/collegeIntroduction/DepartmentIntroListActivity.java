/*
 * Shows a school's departments as a paged list, fetched from UserClient fifteen rows at a time for
 * the schoolCode passed in the launching intent. initView starts the first GetDepartmentList task.
 * Each task advances pageNum, appends its page to the shared departList and makes the adapter show
 * it. A footer row stays attached while more pages may exist, and scrolling to it or selecting it
 * runs loadRemnantListItem, which starts the next task. The locked flag stays set while a task
 * runs, so the listeners start no second task alongside it, and tapping a row opens
 * JumpToWapActivity for that department's highKey.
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

public class DepartmentIntroListActivity extends BaseActivity{
	
	private Context context;
	private TextView top_title;
	private ImageView btback;
	private UserClient userClient;
	private RelativeLayout noData;
	private String schoolCode;
	private int pageNum = 0;
	private int pageSize = 15;
	/**
	 * Pages are appended in request order, so page n starts at index (n - 1) * pageSize.
	 */
	private List<Map<String, Object>> departList = new ArrayList<Map<String, Object>>();
	private DepartmentAdapter adapter;
	private ListView listView;
	/**
	 * Set in each task's onPreExecute and cleared at the end of its onPostExecute; both load
	 * listeners do nothing while it is true.
	 */
	private Boolean locked = false;
	private LinearLayout loading;
	private View footView;
	
	/**
	 * Reads departList directly rather than holding a copy, so after a page is appended
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	public class DepartmentAdapter extends BaseAdapter {

		public DepartmentAdapter() {
		}

		@Override
		public int getCount() {
			return departList == null ? 0 : departList.size();
		}

		@Override
		public Object getItem(int position) {
			return departList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows keep their ViewHolder in the view tag. The click listener is set again on
		 * every bind, so a reused row opens the highKey of the item it now shows, not the one it
		 * was first built for.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = departList.get(position);
			ViewHolder holder = null;
			View v = convertView;
			if (v == null) {
				v = View.inflate(context, R.layout.department_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.depart_name);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			holder.name.setText(StringHelper.convertToString(map.get("businessName")));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_tmp = new Intent();
					intent_tmp.setClass(activity, JumpToWapActivity.class);
					intent_tmp.putExtra("type","00B");
					intent_tmp.putExtra("topTitle", "院系介绍");
					intent_tmp.putExtra("highKey", StringHelper.convertToString(map.get("highKey")));
					startActivity(intent_tmp);
				}
			});
			return v;
		}

		private class ViewHolder {
			TextView name;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_list);
		context = this;
		initView();
	}
	
	private void initView(){
		noData = (RelativeLayout) this.findViewById(R.id.no_data);
		schoolCode = getIntent().getStringExtra("schoolCode");
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("院系介绍");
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
		// The task ignores its string argument.
		new GetDepartmentList().execute("");
	}
	
	class GetDepartmentList extends AsyncTask<String, Integer, Boolean> {
		private List<Map<String, Object>> temp;
		private Map<String, Object> dataMap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			locked = true;
			// Only the first page blocks the screen with a dialog; later pages rely on the
			// footer's loading view.
			if(pageNum == 0){
				progressDialog = ProgressDialog.show(activity, "", "数据获取中...");
			}
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			boolean res = true;
			try {
				// The counter moves forward before the call and back when the call fails.
				pageNum++;
				userClient = new UserClient();
				resInfo = userClient.getDepartList(schoolCode, StringHelper.convertToString(pageNum), StringHelper.convertToString(pageSize));
			} catch (Exception e) {
				e.printStackTrace();
				pageNum--;
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result && resInfo.get("ret").equals("0")) {
					dataMap = (Map<String, Object>) resInfo.get("data");
					// The departList entry can be missing or an empty string; either one falls
					// through to the no-data branch below.
					if (dataMap.get("departList") != null && !(dataMap.get("departList").equals(""))) {
						temp = (List<Map<String, Object>>) dataMap.get("departList");
						// On the first page the footer is added before setAdapter, since ListView
						// on older platforms accepts footers only before an adapter is set.
						if(pageNum == 1){
							listView.addFooterView(footView);
						}
						departList.addAll(temp);
						if(pageNum == 1){
							adapter = new DepartmentAdapter();
							listView.setAdapter(adapter);
						}else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if(temp != null && temp.size() != 0){
							// With pageSize 15, a first page of 15 rows keeps the footer and a
							// later page of 9 removes it, marking the end. A first page of fewer
							// than 15 rows removes it at once.
							if(departList.size() < pageSize || temp.size() < pageSize){
								listView.removeFooterView(footView);
							}
							// Scrolls to the first row of the page just added: after page 2 that
							// is (2 - 1) * 15 = 15.
							listView.setSelection((pageNum - 1) * pageSize);
							// Both listeners are set again after every page, and each call
							// replaces the listener set before it.
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
								}
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									// getCount includes the footer, so this fires when the footer
									// row is in view.
									if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && !locked){
										loadRemnantListItem();
									}
								}
							});
							// Handles key or trackball navigation, where the footer gets selected
							// rather than scrolled into view.
							listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									if(footView == view && !locked){
										loadRemnantListItem();
									}
								}
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						}else{
							// An empty page ends paging: with the footer gone, loadRemnantListItem
							// makes no further requests.
							listView.removeFooterView(footView);
						}
					}else{
						// Only an empty first result swaps in the no-data view; a later page
						// without a list leaves the rows and footer as they are.
						if(departList != null && departList.size()<=0){
							listView.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Toast.makeText(activity, "获取数据失败，请联系管理员！",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取数据失败，请联系管理员！",Toast.LENGTH_SHORT).show();
			}finally{
				// locked is cleared only after all list changes, so the next footer hit starts a
				// new page from a settled list.
				progressDialog.dismiss();
				locked = false;
			}
		}
	}
	
	private void loadRemnantListItem() {
		// A missing footer means the last page has already arrived.
		if(listView.getFooterViewsCount() != 0){
			loading.setVisibility(View.VISIBLE);
			new GetDepartmentList().execute("");
		}
	}

}
