/*
 * Fetches the school list, shows it, and starts the selection chain that leads to grade and then
 * class. initView starts GetSchoolList, which makes the request on a background thread and fills
 * the ListView in onPostExecute. The task writes the inherited resInfo, progressDialog and
 * activity. Tapping a row in SchoolListAdapter opens GradeListChoiceActivity with that school's
 * businessCode as bussCode and finishes this screen.
 */
package com.bribetor.classmate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.List;
import java.util.Map;

import org.bribetor.wbd.android.WWMobclickAgent;

public class SchoolListChoiceActivity extends BaseActivity {
	private ListView listView;
	private RelativeLayout topLayout;
	private TextView top_title;
	private ImageView btback;
	/**
	 * Replaced by the server's contentList once the request succeeds; until then the list view has
	 * no adapter.
	 */
	List<Map<String,Object>> schoolList = new ArrayList<Map<String,Object>>();
	private SchoolListAdapter mAdapter;
	private UserClient userClient;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.school_choice_list);
			activity = this;
			initView();
			WWMobclickAgent.onCreate(this);
		}

	private void initView() {
		listView = (ListView)findViewById(R.id.listView);
		topLayout = (RelativeLayout)findViewById(R.id.top);
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("学校选择");
		btback = (ImageView)findViewById(R.id.btback);
		// With the button hidden its listener cannot fire, so leaving takes the system back key.
		btback.setVisibility(View.GONE);
		btback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		// Called at the end of initView, after listView is found, because onPostExecute sets its
		// adapter.
		new GetSchoolList().execute("");
	}
	
	class GetSchoolList extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "",
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				userClient = new UserClient();
				// Passes "1" with an empty code; GradeListChoiceActivity reuses this call with "2"
				// and the chosen school's code.
				resInfo = userClient.GetSchoolOrClassList("1", "");
				b = true;

			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// The result flag is ignored; a reply whose ret is not the string "0" shows the
				// server's msg instead of a list.
				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Map<String, Object> data = (Map<String, Object>) resInfo.get("data");
					schoolList = (List<Map<String, Object>>) data.get("contentList");
					// A null or empty list leaves the view blank and shows a toast saying no
					// school data exists.
					if(schoolList!=null&&schoolList.size()>0){
						mAdapter = new SchoolListAdapter(activity,schoolList);
						listView.setAdapter(mAdapter);
					}else{
						Toast.makeText(activity, "管理员未维护学校信息",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(resInfo.get("msg")),
							Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(
						getString(R.string.catch_error), 1000);
			} finally {
				// Closes the loading dialog on every path through onPostExecute.
				progressDialog.dismiss();
			}
			

		}
	}
	
	public class SchoolListAdapter extends BaseAdapter {
		private Activity activity;
		private List<Map<String,Object>> list;

		public SchoolListAdapter(Activity context, List<Map<String,Object>> objects) {
			activity = context;
			list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String,Object> schoolMap = list.get(position);
			RelativeLayout rowView = (RelativeLayout) convertView;
			ViewHolder holder;
			// Inflates only when there is no recycled row, caching the name TextView in the row's
			// tag so later binds skip the lookup.
			if (rowView == null) {
				rowView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.school_choice_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) rowView.findViewById(R.id.name);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			holder.name.setText(StringHelper.convertToString(schoolMap.get("businessName")));
			// The listener is replaced on each bind, so a recycled row always sends the code of
			// the school it currently shows.
			rowView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),GradeListChoiceActivity.class);
					intent.putExtra("bussCode", StringHelper.convertToString(schoolMap.get("businessCode")));
					startActivity(intent);
					// Finished so that back from the grade screen leaves the chain instead of
					// returning to this list.
					finish();
				}
			});
			return rowView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id because the maps carry no stable key.
			return position;
		}

		public class ViewHolder {
			public TextView name;
		}
	}

}
