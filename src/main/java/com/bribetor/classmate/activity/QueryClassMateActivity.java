/*
 * Looks up a student's class book by name and 18-character ID number. The query button checks both
 * fields in order, then checks the network, clears the inputs and starts Get_BookList with the
 * entered values. The task calls GetBookListByCardId off the UI thread and stores the reply in the
 * inherited resInfo. On ret "0" it saves the ID and name through savaInitParams and opens
 * ClassBookActivity with the returned contentList.
 */
package com.bribetor.classmate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.classmate.BaseActivity;
import com.bribetor.classmate.R;
import com.bribetor.classmate.client.UserClient;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bribetor.wbd.android.WWMobclickAgent;

public class QueryClassMateActivity extends BaseActivity {
	private TextView top_title;
	private ImageView btback;
	private EditText name;
	private EditText idCard;
	private Button queryButton;
	private UserClient userClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_classmate);
		activity = this;
		initView();
		WWMobclickAgent.onCreate(this);

	}

	private void initView() {
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("同班同学");
		btback = (ImageView)findViewById(R.id.btback);
		// Unlike the list screens, this one shows its back button, and tapping it finishes the
		// activity.
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		name = (EditText)findViewById(R.id.user_name);
		idCard = (EditText)findViewById(R.id.id_card);
		queryButton = (Button)findViewById(R.id.query_btn);
		queryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so a name of only spaces counts as empty.
				String queryName = name.getText().toString().trim();
				String queryId = idCard.getText().toString().trim();
				// Accepts 18 characters: a first digit of 1-9, five digits, a four-digit year
				// starting 1-9, a month, a day, three digits, and a check digit or X. Any other
				// trailing letter fails the match.
				String regex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[0-9Xx]$";
				Pattern p = Pattern.compile(regex);
				Matcher idNumMatcher = p.matcher(queryId);
				// Checks run in order: name, then ID, then format. Both fields empty shows only
				// the name prompt, and a 17-character ID shows the format prompt.
				if(queryName.equals("")){
					Toast.makeText(activity,"请输入姓名", Toast.LENGTH_SHORT).show();
				}else if(queryId.equals("")){
					Toast.makeText(activity,"请输入身份证号", Toast.LENGTH_SHORT).show();
				}else if(!idNumMatcher.matches()){
					Toast.makeText(activity, "请填写正确的身份证号", Toast.LENGTH_SHORT).show();
				}else{
					if (getNetWorkState()) {
						// Fields are cleared before the request starts, so a failed lookup leaves
						// them empty and the user must type again.
						name.setText("");
						idCard.setText("");
						// The execute argument is unused; the ID and name travel through the
						// constructor.
						new Get_BookList(queryId,queryName).execute("");
					} else {
						// No task starts without a network, so no progress dialog opens.
						new ToastUtils(activity).show(
								getString(R.string.net_error), 1000);
					}
				}
			}
		});
	}
	/**
	 * Inside this task, name is the string passed in, not the activity's EditText field of the
	 * same name.
	 */
	class Get_BookList extends AsyncTask<String, Integer, Boolean> {
		private String queryId;
		private String name;

		public Get_BookList(String queryId, String name){
			this.queryId = queryId;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "",
					"查询中,请稍后...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				userClient = new UserClient();
				resInfo = userClient.GetBookListByCardId(queryId,name);
				b = true;

			} catch (Exception e) {
				e.printStackTrace();
				// Drops an earlier lookup's reply, so onPostExecute shows catch_error for this one.
				resInfo = null;
				b = false;
			}
			return b;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Only ret "0" counts as success. Ret "1" and any other value both toast the
				// server's msg.
				if (resInfo.get("ret") != null
						&& resInfo.get("ret").equals("0")) {
					Map<String,Object> iMap = new HashMap<String,Object>();
					iMap.put("identityCardNo", queryId);
					iMap.put("classmateName", name);
					// Saved before the list is read, so the ID and name are stored even if reading
					// contentList throws below.
					savaInitParams(iMap);
					Map<String, Object> data = (Map<String, Object>) resInfo.get("data");
					List<Map<String, Object>> contentList = (List<Map<String, Object>>) data
							.get("contentList");
					intent = new Intent(activity,ClassBookActivity.class);
					Bundle bundle = new Bundle();
					// The cast requires the parsed list to be Serializable; if it is not, the
					// ClassCastException is caught and catch_error is shown.
					bundle.putSerializable("contentList",(Serializable) contentList);
					intent.putExtras(bundle);
					// This activity is not finished, so back from the class book returns to the
					// empty query form.
					startActivity(intent);
				} else if(resInfo.get("ret") != null&& resInfo.get("ret").equals("1")){
					Toast.makeText(activity,StringHelper.convertToString(resInfo.get("msg")),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(resInfo.get("msg")),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(
						getString(R.string.catch_error), 1000);
			} finally {
				// Dismisses the dialog from onPreExecute whether the lookup succeeded, failed or
				// threw.
				progressDialog.dismiss();
			}

		}
	}

}
