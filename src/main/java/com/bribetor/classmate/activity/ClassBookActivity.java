/*
 * Shows the classmates of one class as a list sorted by the pinyin initial of each name, with a
 * letter side bar for jumping and a search box that filters as the user types. The rows come from
 * the "contentList" extra or, when that is missing or empty, from a UserClient call made in the
 * Get_BookList task. That task reads the call's result through the inherited resInfo field once
 * the background step finishes. initViews builds the sorted SortModel list, the adapter and the
 * listeners only once data is in hand, so the side bar and filter box work only after it has run.
 * The top-right button opens QueryClassMateActivity.
 */
package com.bribetor.classmate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.classmate.BaseActivity;
import com.bribetor.classmate.R;
import com.bribetor.classmate.client.UserClient;
import com.bribetor.ischool.sortlistview.CharacterParser;
import com.bribetor.ischool.sortlistview.ClearEditText;
import com.bribetor.ischool.sortlistview.PinyinComparator;
import com.bribetor.ischool.sortlistview.SideBar;
import com.bribetor.ischool.sortlistview.SortAdapter;
import com.bribetor.ischool.sortlistview.SortModel;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bribetor.wbd.android.WWMobclickAgent;

/**
 * 班级同学列表
 */
public class ClassBookActivity extends BaseActivity {
	/**
	 * Hides BaseActivity's activity field; both hold this after onCreate, and the inner listeners
	 * and the task read this one.
	 */
	private Activity activity;
	private List<SortModel> SourceDateList;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private SortAdapter adapter;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	private SideBar sideBar;
	private RelativeLayout topRightLayout;
	private TextView dialog;
	private TextView top_title;
	private ImageView btback;
	private String identityCradNo = "";
	private String classMateName = "";
	private String bussCode;
	private UserClient userClient;
	private List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, which requests it again; both calls come before
		// setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_sort_list);
		activity=this;
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("同班同学");
		btback= (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// getExtras() must be non-null or this throws. The keys may be absent, which gives null
		// strings and a null contentList, and that leads to the network fetch below: by the class
		// code that the class chooser hands on, else by id card number and name.
		bussCode = this.getIntent().getExtras().getString("bussCode");
		identityCradNo = this.getIntent().getExtras().getString("identityCradNo");
		classMateName = this.getIntent().getExtras().getString("classMateName");
		contentList = (List<Map<String, Object>>) this.getIntent().getExtras().getSerializable("contentList");
		topRightLayout = (RelativeLayout) findViewById(R.id.topRightLayout);
		topRightLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				intent = new Intent(activity, QueryClassMateActivity.class);
				activity.startActivity(intent);
				
			}
			
		});
		// A list handed over by the caller is shown as it is. Without one, the list is fetched when a
		// network is available; offline, only the error toast is shown and the list stays empty.
		if (contentList!=null&&contentList.size()>0) {
			initViews(contentList);
		} else if (getNetWorkState()) {
			new Get_BookList().execute("");
		} else {
			ToastUtils toast = new ToastUtils(activity);
			toast.show(getString(R.string.net_error), 1000);
		}
		// BaseActivity.onCreate already calls WWMobclickAgent.onCreate, so this screen reports its
		// creation twice.
		WWMobclickAgent.onCreate(this);
	}
	
	/**
	 * Must run on the UI thread after setContentView, since it looks up views and sets the
	 * adapter; it is reached either directly from onCreate or from onPostExecute. The rows are
	 * converted and sorted before the adapter is made, and the filter box listener is attached
	 * last, so typing before this runs has no effect.
	 */
	private void initViews(List<Map<String, Object>> contentList) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.booksidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);


		// SourceDateList holds the full sorted list; filterData builds its results from it and
		// never adds or removes rows, so clearing the search shows every row again.
		SourceDateList = filledData(contentList);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param schoollist
	 * @return 按首字母标记的列表数据
	 */
	private List<SortModel> filledData(List<Map<String, Object>> schoollist) {
		// Each input map gives one row: "phone" becomes the tel and "bookName" the name, both
		// through StringHelper.convertToString, and the sort letter comes from the name's pinyin.
		// Rows keep the input order until the caller sorts them.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		SortModel sortModel;
		for (int i = 0; i < schoollist.size(); i++) {
			sortModel = new SortModel();
			sortModel.setTel(StringHelper.convertToString(schoollist.get(i).get("phone")));
			sortModel.setName(StringHelper.convertToString(schoollist.get(i).get("bookName")));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(StringHelper.convertToString(schoollist.get(i).get("bookName")));
			// A name whose pinyin starts with "zhang" gets "Z", and one starting with a digit or
			// symbol gets "#", as does an empty pinyin, from an empty bookName for example.
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// With an empty query the whole SourceDateList is shown. Otherwise a row is kept if its
		// name contains the query anywhere or its full pinyin starts with it, so typing the first
		// pinyin letters of a name matches even though those letters are not in the name itself.
		// Matching is case-sensitive.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * Loads the classmates in the background and shows them on the UI thread. The progress dialog
	 * opened in onPreExecute is dismissed in the finally block whatever the outcome. The value
	 * that doInBackground returns is not used; onPostExecute decides from resInfo instead, and any
	 * exception while reading it shows the generic catch_error toast.
	 */
	class Get_BookList extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				// The response is kept in the inherited resInfo field rather than returned, so
				// onPostExecute reads it from there.
				resInfo = bussCode != null ? userClient.GetBookList(bussCode) : userClient.GetBookListByCardId(identityCradNo,classMateName);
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
				// "ret" is compared with equals("0"), so it must be the String "0"; a numeric 0
				// falls to the else branch, which shows the server's "msg".
				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Map<String, Object> data = (Map<String, Object>) resInfo.get("data");
					// This local contentList hides the field. An empty list from the server still
					// reaches initViews and shows an empty list. A missing "data" or "contentList"
					// throws inside this try and ends in the catch_error toast.
					List<Map<String, Object>> contentList = (List<Map<String, Object>>) data.get("contentList");
					initViews(contentList);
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
}
