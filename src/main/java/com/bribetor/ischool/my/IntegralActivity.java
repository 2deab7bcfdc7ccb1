/*
 * Shows the logged-in user's points total and points history. onCreate removes the title bar and
 * inflates the layout, then initView wires the back button and starts GetIntegral. That task shows
 * a progress dialog and fetches the record for Cache.getUserId() off the UI thread. It then fills
 * the total text and, when the history has rows, the list adapter. The response passes between the
 * task's steps through the inherited resInfo field.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.IntegralAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.bribetor.wbd.android.WWMobclickAgent;

public class IntegralActivity extends BaseActivity {

	private IntegralAdapter myAdapter;

	private TextView top_title,tvTotalJifen;
	private ImageView btback;

	private UserClient userClient;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_activity);
		activity = this;
		initView();
		WWMobclickAgent.onCreate(this);
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("我的积分");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		tvTotalJifen = (TextView) findViewById(R.id.tvTotalJifen);
		

		listView = (ListView) findViewById(R.id.integListView);

		new GetIntegral().execute("");
		
	}

	/**
	 * Entry point for other activities; no extras are passed, because the user comes from Cache.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, IntegralActivity.class);
		activity.startActivity(intent);

	}

	class GetIntegral extends AsyncTask<String, Integer, Boolean> {
		
		private List<Map<String, Object>> integrallist;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "",
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception returns false, but onPostExecute reads the shared resInfo and not this
			// value.
			try {
				userClient = new UserClient();
				resInfo = userClient.getUserJiFen(Cache.getUserId());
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

				// ret is compared with the string "0" by equals, so only that exact string counts
				// as success; otherwise the server's msg is shown as a toast.
				if (resInfo.get("ret") != null
						&& resInfo.get("ret").equals("0")) {
					
					Map data = (Map<String, Object>) resInfo.get("data");
					tvTotalJifen.setText(StringHelper.convertToString(data.get("totalIntegtal"))+"分");
					
					// A missing or empty-string integtalList becomes null; a null or empty list
					// leaves the ListView without an adapter while the total is still shown.
					integrallist = data.get("integtalList") == null || data.get("integtalList") == "" ? null
							: (List<Map<String, Object>>) data
									.get("integtalList");
					if (integrallist != null && integrallist.size() > 0) {

						myAdapter = new IntegralAdapter(activity, integrallist);
						listView.setAdapter(myAdapter);
					}

				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(resInfo.get("msg")),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// A null resInfo, a missing data map or a failed cast lands here and shows a
				// generic error toast.
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error),
						1000);
			} finally {
				// Runs in every case, so the dialog shown in onPreExecute is always closed.
				progressDialog.dismiss();
			}
		}

	}
}
