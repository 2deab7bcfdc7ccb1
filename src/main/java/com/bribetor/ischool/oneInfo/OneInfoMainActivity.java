/*
 * Fetches a list of entries from UserClient on a background thread and shows each entry as one
 * ViewPager page, with a title and a back button that closes the screen. onCreate sets up the
 * header, then starts GetOneInfoIntro. Its onPreExecute shows a progress dialog, doInBackground
 * stores the response in resInfoMap, and onPostExecute reads the "oneInfoList" inside the "data"
 * map and hands the list, with one inflated view per item, to ViewPagerAdapter. The progress
 * dialog is shared between the pre and post steps.
 */
package com.bribetor.ischool.oneInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.ViewPagerAdapter;
import com.bribetor.ischool.client.UserClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneInfoMainActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews; 
	private Activity activity;
	private LayoutInflater mInflater;

	private ProgressDialog progressDialog;
	protected Map<String, Object> resInfoMap;
	private UserClient userClient;
	private List<Map<String, Object>> oneInfoList;
	private ImageView btback;
	private ImageView top_right;
	private TextView top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oneinfo_main);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity = this;
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("壹");
		
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		// Started last, after activity and the header views are set; the empty-string argument is
		// never read by doInBackground.
		new GetOneInfoIntro().execute("");
	}
	
    @SuppressWarnings("unchecked")
	class GetOneInfoIntro extends AsyncTask<String, Integer, Boolean>{

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog = ProgressDialog.show(activity, "", "数据获取中...");
    	}
    	
    	@Override
    	protected Boolean doInBackground(String... params) {
    		// Any exception from the client call is printed and makes the result false, but
    		// onPostExecute decides from resInfoMap rather than from this flag.
    		boolean flag = true;
    		try {
    			userClient = new UserClient();
    			resInfoMap = userClient.getOneInfo();
    		} catch (Exception e) {
    			flag = false;
    			e.printStackTrace();
    		}
    		return flag;
    	}
    	
    	protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		try {
    			// Pages are built only when the response carries a "ret" entry equal to the string
    			// "0"; any other response leaves the pager empty.
    			if (resInfoMap != null && resInfoMap.get("ret") != null && resInfoMap.get("ret").equals("0")) {
    				@SuppressWarnings("rawtypes")
					Map datamap = (Map) resInfoMap.get("data");
					oneInfoList = (List<Map<String, Object>>) datamap.get("oneInfoList");
					mInflater = getLayoutInflater();
					mPageViews = new ArrayList<View>();
					if (oneInfoList.size() != 0 && !oneInfoList.equals("") && oneInfoList != null) {
						for (int i = 0; i < oneInfoList.size(); i++) {
							// Each item gets its own freshly inflated page, so a three-item list
							// gives the adapter three views alongside those three items.
							mPageViews.add(mInflater.inflate(R.layout.oneinfo_page, null));
							mViewPager = (ViewPager) findViewById(R.id.myviewpager);
							mViewPager.setAdapter(new ViewPagerAdapter(activity, mPageViews, oneInfoList));
						}
					}
    			} 
    		} catch (Exception e) {
    			e.printStackTrace();
    			// Failed casts or lookups, such as a missing "data" map, end here with a short
    			// toast.
    			Toast.makeText(activity, "获取数据失败，请联系管理员！", Toast.LENGTH_SHORT).show();
    		} finally {
    			// Runs on success and failure alike, so the dialog opened in onPreExecute always
    			// closes.
    			progressDialog.dismiss();
    		}
    	}
		
    }
    
	//页面切换效果
	class OnPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

	}
	
}
