package com.bribetor.ischool.whiteBoard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.adapter.ChoiceSortListAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布白板信息：分类、标题、内容。WhiteBoardFragment starts it for a logged-in user. The categories
 * are Cache.BoardSortList (loaded here when the board has not loaded them yet), without the
 * "全部" entry that the board's filter puts in front. The post is sent through
 * UserClient.publishBoard; an empty msgId asks for a new post.
 */
public class SendBoardMsgActivity extends BaseActivity {
	private TextView top_title;
	private ImageView btback;
	private Spinner sp_sort;
	private EditText ed_title;
	private EditText ed_content;
	private Button bt_publish;
	private List<Map<String, Object>> sortList = new ArrayList<Map<String, Object>>();
	private ChoiceSortListAdapter sortAdapter;
	private UserClient userClient;
	protected Map<String, Object> rtnInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_board_msg);
		activity = this;
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("发布白板");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		sp_sort = (Spinner) findViewById(R.id.sp_sort);
		sortAdapter = new ChoiceSortListAdapter(activity, sortList);
		sp_sort.setAdapter(sortAdapter);
		fillSorts();
		if (Cache.BoardSortList == null) {
			new BoardSort().execute("");
		}
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_content = (EditText) findViewById(R.id.ed_content);
		bt_publish = (Button) findViewById(R.id.bt_publish);
		bt_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未登录先登录
				if (Cache.USER_INFO == null) {
					startActivity(new Intent(activity, LoginActivity.class));
					return;
				}
				String title = StringHelper.convertToString(ed_title.getText()).trim();
				String content = StringHelper.convertToString(ed_content.getText()).trim();
				if (StringHelper.isBlank(title) || StringHelper.isBlank(content)) {
					new ToastUtils(activity).show("请填写标题和内容", 1000);
					return;
				}
				String sortId = "";
				String sortName = "";
				int position = sp_sort.getSelectedItemPosition();
				if (position >= 0 && position < sortList.size()) {
					sortId = StringHelper.convertToString(sortList.get(position).get("boardSortCode"));
					sortName = StringHelper.convertToString(sortList.get(position).get("boardSortName"));
				}
				bt_publish.setEnabled(false);
				new Publish().execute(sortId, sortName, title, content);
			}
		});
	}

	/** 分类列表，去掉筛选用的“全部” */
	private void fillSorts() {
		sortList.clear();
		if (Cache.BoardSortList != null) {
			for (Map<String, Object> sort : Cache.BoardSortList) {
				if (StringHelper.isNotBlank(StringHelper.convertToString(sort.get("boardSortCode")))) {
					sortList.add(sort);
				}
			}
		}
		sortAdapter.notifyDataSetChanged();
	}

	/** 定位信息，未定位时为空 */
	private String getLocationInfo() {
		return StringHelper.convertToString(Cache.LOCATION_CITY_NAME)
				+ StringHelper.convertToString(Cache.LOCATION_DISTRICT_NAME)
				+ StringHelper.convertToString(Cache.LOCATION_STREET_NAME);
	}

	class BoardSort extends AsyncTask<String, Void, Boolean> {
		private Map<String, Object> sortInfo;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				sortInfo = new UserClient().getBoardSort();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result && "0".equals(sortInfo.get("ret"))) {
					Cache.BoardSortList = (List<Map<String, Object>>) ((Map<String, Object>) sortInfo.get("data")).get("sortList");
					fillSorts();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class Publish extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				rtnInfo = userClient.publishBoard("", Cache.getSchoolName(), Cache.getUserId(), Cache.getUserAccount(),
						params[0], params[1], params[2], params[3], getLocationInfo());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			bt_publish.setEnabled(true);
			if (result && rtnInfo != null && "0".equals(rtnInfo.get("ret"))) {
				Toast.makeText(activity, StringHelper.convertToString(rtnInfo.get("msg")), Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (result && rtnInfo != null) {
				Toast.makeText(activity, StringHelper.convertToString(rtnInfo.get("msg")), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
