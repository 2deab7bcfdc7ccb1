/*
 * Shows a grid of colleges and lets the user narrow it by city through a popup list. On creation
 * two background tasks start at once: GetSchoolList loads the full school list into schoolList and
 * the grid, and GetCityList stores the city list in Cache.CityList. Tapping a city calls
 * filterData, which rebuilds the grid from the schools under that city and closes the popup.
 * Tapping a school opens HighSchoolIntroActivity with that school's codes.
 */
package com.bribetor.ischool.collegeIntroduction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.DisplayUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolListActivity extends BaseActivity{
	
	private GridView gridView;
	
	private UserClient userClient;
	
	private TextView top_title;
	/**返回*/
	private ImageView btback;
	
	/**
	 * Tapping this icon opens the city popup; the popup is anchored below topLayout.
	 */
	private ImageView selectView;
	
	private SchoolListAdapter mAdapter;
	
	/**弹出城市选择框*/
    private PopupWindow mPopWin;
    
    /**窗口view*/
    private RelativeLayout layout;
    
    private RelativeLayout topLayout;
    
    /**显示宽度*/
  	private int displayWidth;
  	/**显示高度*/
    private int displayHeight;
    /**是否是获取数据*/
    private String isGetData = "";
    
    /**
     * Made visible whenever the loaded list or a city filter result is empty, and hidden again by
     * updateListView when rows exist.
     */
    private RelativeLayout noData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_list);
		activity = this;
		initView();
	}
	
	private void initView(){
		gridView = (GridView) findViewById(R.id.GridView);
		noData = (RelativeLayout) findViewById(R.id.no_data);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		selectView = (ImageView) findViewById(R.id.select);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("高校介绍");
		btback = (ImageView)findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// The popup needs the city list, so it is shown at once from the cache or else fetched
		// with "0", which makes GetCityList open it when the data arrives.
		selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Measured on each click and kept in fields so that a later GetCityList callback
				// can size the popup with the same values.
				displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				displayHeight = getWindowManager().getDefaultDisplay().getHeight();
				if(Cache.CityList != null){
					showPopupWindow(displayWidth, displayHeight,Cache.CityList);
				}else{
					new GetCityList().execute("0");
				}
			}
		});
		// Both requests start together; the "1" argument only fills the cache and does not open
		// the popup.
		new GetSchoolList().execute("");
		new GetCityList().execute("1");
	}
	
	/**显示选择弹出框*/
	private void showPopupWindow(int width, int height, List<Map<String, Object>> list){
		// A fresh layout and PopupWindow are built on every call. The city panel is 4/5 of the
		// display width and 310dp high, so a 1080px-wide display gives an 864px panel.
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.select_city, null);
		RelativeLayout cityWindow = (RelativeLayout) layout.findViewById(R.id.windowLayout);
		Button button = (Button)layout.findViewById(R.id.dimiss_button);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width*4/5, DisplayUtil.dip2px(getBaseContext(), 310));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,R.layout.select_city);
		params.addRule(RelativeLayout.CENTER_VERTICAL,R.layout.select_city);
		cityWindow.setLayoutParams(params);
		cityWindow.invalidate();
       
		ListView listView = (ListView) layout.findViewById(R.id.city_list);
		CityListAdapter adapter = new CityListAdapter(activity, list); 
		listView.setAdapter(adapter);
		
        // The popup covers the full measured display and is not dismissed by outside touches, so
        // it closes only through the dismiss button or a city tap in filterData.
        mPopWin = new PopupWindow(layout, width, height);
        mPopWin.setFocusable(true);
        mPopWin.setTouchable(true);
        mPopWin.setOutsideTouchable(false);
        mPopWin.setAnimationStyle(R.style.AnimBottom);  //设置动画        
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(topLayout, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				mPopWin.dismiss();
  			}
  		});
	}
	
	/**
	 * @param cityCode 城市代码
	 */
	private void filterData(String cityCode){
		// Filters the full schoolList each time rather than the shown rows, so picking one city
		// and then another does not narrow the result twice. For example, city code "A1" keeps
		// only schools whose parentBusinessCode is "A1".
		List<Map<String, Object>> filterList = new ArrayList<Map<String,Object>>();
		filterList.clear();
		for(Map<String, Object> map : schoolList){
			String schoolParentCode = StringHelper.convertToString(map.get("parentBusinessCode"));
			if(schoolParentCode.equals(cityCode)){
				filterList.add(map);
			}
		}
		// mAdapter exists only after a non-empty school list has loaded; otherwise it is made here.
		if(mAdapter == null){
			mAdapter = new SchoolListAdapter(activity, filterList);
			gridView.setAdapter(mAdapter);
		}
		// Replaces the adapter's list and toggles noData. The popup is then closed; filterData is
		// reached only from a city row, so mPopWin is set by then.
		mAdapter.updateListView(filterList);
		mPopWin.dismiss();
	}
	
	
	/**
	 * Lists cities by businessName; a tap passes that city's businessCode to filterData.
	 */
	public class CityListAdapter extends BaseAdapter{
		
		private Activity activity;
		
		private List<Map<String, Object>> list;

		public CityListAdapter(Activity activity, List<Map<String, Object>> objects) {
			super();
			this.activity = activity;
			this.list = objects;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String,Object> cityMap = list.get(position);
			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// ViewHolder is kept in the tag to avoid repeated findViewById calls.
			RelativeLayout zlView = (RelativeLayout) convertView;
			ViewHolder holder = null;
			if(zlView == null){
				zlView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.select_city_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) zlView.findViewById(R.id.name);
				zlView.setTag(holder);
			}else{
				holder = (ViewHolder) zlView.getTag();
			}
			holder.name.setText(StringHelper.convertToString(cityMap.get("businessName")));
			// The listener is set on every bind so that a recycled row filters by the city now at
			// this position, not the one it showed before.
			zlView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterData(StringHelper.convertToString(cityMap.get("businessCode")));
				}
			});
			return zlView;
		}
		
		public class ViewHolder {
			public TextView name;
		}
	}
	
	
	/**
	 * Shows school names in the grid; its list reference is swapped by updateListView during city
	 * filtering.
	 */
	public class SchoolListAdapter extends BaseAdapter{
		
		private Activity activity;
		
		private List<Map<String, Object>> list;

		
		public SchoolListAdapter(Activity activity, List<Map<String, Object>> list) {
			super();
			this.activity = activity;
			this.list = list;
		}
		
		/**
		 * Takes the given list as-is, with no copy. An empty or null list shows the noData view,
		 * and the grid redraws either way.
		 */
		public void updateListView(List<Map<String, Object>> list){
			this.list = list;
			if(list != null && list.size()>0){
				noData.setVisibility(View.GONE);
			}else{
				noData.setVisibility(View.VISIBLE);
			}
			notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String,Object> schoolMap = list.get(position);
			RelativeLayout zlView = (RelativeLayout) convertView;
			ViewHolder holder = null;
			if(zlView == null){
				zlView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.school_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) zlView.findViewById(R.id.name);
				zlView.setTag(holder);
			}else{
				holder = (ViewHolder) zlView.getTag();
			}
			holder.name.setText(StringHelper.convertToString(schoolMap.get("businessName")));
			// Passes the school's businessCode as "schoolCode" and its highKey on to the intro
			// screen.
			zlView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),HighSchoolIntroActivity.class);
					intent.putExtra("schoolCode", StringHelper.convertToString(schoolMap.get("businessCode")));
					intent.putExtra("highKey", StringHelper.convertToString(schoolMap.get("highKey")));
					startActivity(intent);
				}
			});
			return zlView;
		}
		
		public class ViewHolder {
			public TextView name;
		}
	}
	
	
	
	/**
	 * Fetches cities off the main thread and caches them. The argument chooses whether the result
	 * is also shown: "0" opens the popup, while any other value only caches.
	 */
	class GetCityList extends AsyncTask<String, Integer, Boolean> {
		/** This task's own reply: both tasks run at start, and a shared field could hand one the other's. */
		private Map<String, Object> resInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// Each task makes its own UserClient but stores it in the shared field.
				userClient = new UserClient();
				resInfo = userClient.GetCityList();
				// Recorded only after the request returns; if it throws, isGetData keeps its
				// earlier value.
				isGetData = params[0];
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@SuppressWarnings({ "unused", "unchecked" })
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// If the request threw, resInfo is still null, and the exception raised here lands
				// in the catch, which shows the generic error toast.
				if(resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) resInfo.get("data")).get("cityList");
					Cache.CityList = list;
					// "0" means the list was requested by the select button, so show it now
					if(isGetData != "" && isGetData.equals("0")){
						showPopupWindow(displayWidth, displayHeight,list);
					}
					
				}
			} catch (Exception e) {
					e.printStackTrace();
					new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}
		}
	}
	
	/**
	 * Full unfiltered school list from the server and the source for every filterData call. It
	 * stays an empty list until GetSchoolList succeeds.
	 */
	List<Map<String, Object>> schoolList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Loads every school while a progress dialog blocks the screen.
	 */
	class GetSchoolList extends AsyncTask<String, Integer, Boolean> {
		/** This task's own reply: both tasks run at start, and a shared field could hand one the other's. */
		private Map<String, Object> resInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed in onPostExecute's finally block, whatever the outcome.
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				userClient = new UserClient();
				resInfo = userClient.GetSchoolList("");
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if(resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Map<String, Object> dataMap;
					dataMap = (Map<String, Object>)resInfo.get("data");
					schoolList = (List<Map<String, Object>>)dataMap.get("schoolList");
					
					// With no schools, only noData is shown and no adapter is set, which leaves
					// filterData to create one later.
					if(schoolList != null && schoolList.size()>0){
						mAdapter = new SchoolListAdapter(activity, schoolList);
						gridView.setAdapter(mAdapter);
					}else{
						noData.setVisibility(View.VISIBLE);
					}
				}else{
					// A non-"0" ret shows the server's own "msg" text.
					Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
					e.printStackTrace();
					new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}finally{
				progressDialog.dismiss();
			}
		}
	}

}
