/*
 * Lets the user pick a class. On creation it fetches a list using the code passed in the
 * "bussCode" extra and shows each entry's "businessName" as a row. Tapping a row stores that
 * entry's "businessCode" under "classCode" in the shared settings through savaInitParams, opens
 * ClassBookActivity with that code and closes this screen. The fetch runs in the GetClassList
 * task, which hands its response to the UI step through the inherited resInfo field.
 */
package com.bribetor.classmate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.classmate.BaseActivity;
import com.bribetor.classmate.R;
import com.bribetor.classmate.client.UserClient;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bribetor.wbd.android.WWMobclickAgent;

public class ClissListChoiceActivity extends BaseActivity {
	private ImageView btback;
	private TextView top_title;
	private RelativeLayout topLayout;
	private ListView listView;
	private ClassListAdapter mAdapter;
	private UserClient userClient;
	List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced in initView by the "bussCode" extra, which is null if the extra is absent;
	 * getExtras() itself must be non-null or initView throws.
	 */
	private String bussCode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_choice_list);
		activity = this;
		initView();
		WWMobclickAgent.onCreate(this);
	}
	
	private void initView(){
		bussCode = this.getIntent().getExtras().getString("bussCode");
		listView = (ListView) findViewById(R.id.listView);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("班级选择");
		btback=(ImageView) findViewById(R.id.btback);
		// The back button is hidden, though its click handler is still set below.
		btback.setVisibility(View.GONE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		// Runs without a network check; if the request fails, onPostExecute ends in its catch
		// branch and shows the catch_error toast.
		new GetClassList().execute("");
	}
	
	class GetClassList extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				// The response is left in resInfo for onPostExecute; if this throws, resInfo keeps
				// its earlier value, which is null on the first run, and onPostExecute falls into
				// its catch branch.
				resInfo = userClient.GetSchoolOrClassList("3",bussCode);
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
				// Success needs "ret" to be the String "0"; an empty or missing "contentList" then
				// shows the no-classes toast instead of setting an adapter, and any other "ret"
				// shows the server's "msg".
				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Map<String, Object> data = (Map<String, Object>) resInfo.get("data");
					classList = (List<Map<String, Object>>) data.get("contentList");
					if (classList != null && classList.size() > 0) {
						mAdapter = new ClassListAdapter(activity, classList);
						listView.setAdapter(mAdapter);
					} else {
						Toast.makeText(activity, "管理员未维护班级信息", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils toast = new ToastUtils(activity);
				toast.show(getString(R.string.catch_error), 1000);
			} finally {
				progressDialog.dismiss();
			}
		}
	}
		
	/**
	 * Turns the fetched class maps into rows, one per map in list order; it holds the caller's
	 * list itself, so later changes to that list show on the next redraw.
	 */
	public class ClassListAdapter extends BaseAdapter {

		private Activity activity;
		private List<Map<String, Object>> list;

		public ClassListAdapter(Activity activity,
				List<Map<String, Object>> objects) {
			this.activity = activity;
			this.list = objects;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> classMap = this.list.get(position);
			RelativeLayout rowView = null;
			ViewHolder holder;
			rowView = (RelativeLayout) convertView;
			// Recycled rows reuse the ViewHolder stored as their tag, so only newly inflated rows
			// look up the name view. A fresh click listener is set on every bind so that it
			// captures the map for the current position.
			if (rowView == null) {
				rowView = (RelativeLayout) LayoutInflater.from(activity)
						.inflate(R.layout.class_choice_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)rowView.findViewById(R.id.name);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			holder.name.setText(StringHelper.convertToString(classMap
					.get("businessName")));
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Map<String, Object> map=new HashMap<String,Object>();
					map.put("classCode", classMap.get("businessCode"));
					// The code is saved before the next screen starts, so a later
					// getInitParams("classCode", "") can read it; if "businessCode" is not a
					// String, Boolean, Integer or Float, savaInitParams skips it.
					savaInitParams(map);
					
					Intent intent = new Intent(getApplicationContext(), ClassBookActivity.class);
					// Only bussCode is passed: ClassBookActivity loads the class's classmates by
					// it over the network.
					intent.putExtra("bussCode", StringHelper.convertToString(classMap.get("businessCode")));
					startActivity(intent);
					// Finishing removes the chooser from the back stack, so going back from the
					// classmate list does not return here.
					finish();
				}

			});
			return rowView;
		}

		public class ViewHolder {
			public TextView name;
		}
	}
	
}
