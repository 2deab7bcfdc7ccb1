/*
 * Shows a school picker, with a list sorted by initial letter, a side letter bar and a search box.
 * An AsyncTask fetches the school list. Only when the reply's ret is "0" does initViews build the
 * list, side bar and search box. filledData turns each reply map into a SchoolSortModel with a
 * sort letter, and SchoolPinyinComparator sorts the result. filterData narrows that same source
 * list as the user types. Tapping a school opens GradeListChoiceActivity with the school's code
 * and closes this screen. The view, adapter and parser fields stay null until initViews runs,
 * which is why every listener that uses them is attached there.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.classmate.BaseActivity;
import com.bribetor.classmate.R;
import com.bribetor.classmate.client.UserClient;
import com.bribetor.ischool.sortlistview.CharacterParser;
import com.bribetor.ischool.sortlistview.ClearEditText;
import com.bribetor.ischool.sortlistview.SchoolPinyinComparator;
import com.bribetor.ischool.sortlistview.SchoolSortAdapter;
import com.bribetor.ischool.sortlistview.SchoolSortModel;
import com.bribetor.ischool.sortlistview.SideBar;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bribetor.wbd.android.WWMobclickAgent;

public class SchoolListChoiceToNameActivity extends BaseActivity {
	private TextView top_title;
	private ImageView btback;
	// 返回上一个activity对象
	private Activity activity;

	/**
	 * Created afresh inside the background task on each run, not at construction.
	 */
	private UserClient userClient;

	/** 显示字母 */
	private TextView dialog;
	/** ListView对象 */
	private ListView sortListView;
	/** 侧边字母栏对象 */
	private SideBar sideBar;
	/** 搜索 */
	private ClearEditText mClearEditText;
	/** 中文转英文工具对象 */
	private CharacterParser characterParser;
	/** 数据源 */
	private List<SchoolSortModel> SourceDateList;
	private SchoolPinyinComparator pinyinComparator;
	private SchoolSortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_sort_list);

		activity = this;
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("学校选择");
		btback = (ImageView) findViewById(R.id.btback);
		// The back button is hidden, so this click listener cannot fire while the button stays
		// GONE.
		btback.setVisibility(View.GONE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// When getNetWorkState reports false, no request is made, so initViews never runs and the
		// list, side bar and search box get no adapter or listeners.
		if (getNetWorkState()) {
			new Get_SchoolList().execute("");
		} else {
			new ToastUtils(activity).show(getString(R.string.net_error), 1000);
		}
		WWMobclickAgent.onCreate(this);
	}

	private void initViews(List<Map<String, Object>> contentList) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new SchoolPinyinComparator();
		sideBar = (SideBar) findViewById(R.id.side_bar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		/**
		 * 设置右侧触摸监听
		 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 is treated as no school under that letter, and the list is left
				// where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// filledData relies on characterParser, which is why the parser is assigned at the top of
		// this method.
		SourceDateList = filledData(contentList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// The adapter receives the same list object that filterData later filters from and, for
		// empty input, re-sorts.
		adapter = new SchoolSortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		// 选中学校后进入该校的年级列表，同 SchoolListChoiceActivity
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), GradeListChoiceActivity.class);
				// The school's code is passed to the grade screen under the key bussCode.
				intent.putExtra("bussCode", ((SchoolSortModel) adapter.getItem(position)).getCode());
				startActivity(intent);
				// finish() removes this screen, so going back from the grade list skips it.
				finish();
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			// Every text change refilters, and clearing the box brings back the full list.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 
	 * 为ListView填充数据
	 * 
	 * @param schoollist
	 */
	private List<SchoolSortModel> filledData(List<Map<String, Object>> schoollist) {
		List<SchoolSortModel> mSortList = new ArrayList<SchoolSortModel>();

		// Builds one model per reply map, in reply order, and sorting happens afterwards in
		// initViews.
		for (int i = 0; i < schoollist.size(); i++) {
			SchoolSortModel sortModel = new SchoolSortModel();
			sortModel.setName(StringHelper.convertToString(schoollist.get(i).get("businessName")));
			sortModel.setCode(StringHelper.convertToString(schoollist.get(i).get("businessCode")));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(StringHelper.convertToString(schoollist.get(i).get("businessName")));
			// The sort letter is the uppercased first character of the pinyin. A pinyin starting
			// with "b" gives "B", while one starting with a digit or symbol fails the [A-Z] test
			// and gets "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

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
		List<SchoolSortModel> filterDateList = new ArrayList<SchoolSortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// Empty text reuses SourceDateList itself, so the sort below reorders the source list
			// in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SchoolSortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A school matches if its name contains the text or its pinyin starts with it.
				// Both tests are case-sensitive, so "中" matches any name containing that
				// character.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Only the adapter's list changes, and SourceDateList keeps every school for the next
		// filter.
		adapter.updateListView(filterDateList);
	}

	/**
	 * Runs the school-list request off the main thread, then builds the views from the reply back
	 * on the main thread.
	 */
	class Get_SchoolList extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is closed in onPostExecute's finally block, whichever branch runs.
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				// Type "1" with an empty bussCode is sent. The flattened reply map is kept in
				// resInfo for onPostExecute.
				resInfo = userClient.GetSchoolOrClassList("1", "");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The Boolean result is not read, and the branch depends on resInfo alone. A null
			// resInfo, or a reply without data.contentList, throws into the catch and shows the
			// generic error toast.
			try {

				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					// The casts follow the reply shape: data is a map whose contentList holds one
					// map per school, carrying businessName and businessCode.
					List<Map<String, Object>> contentList = (List<Map<String, Object>>) ((Map<String, Object>) resInfo.get("data")).get("contentList");
					initViews(contentList);

				} else {
					// A ret other than "0" shows the server's msg and leaves the views unbuilt.
					Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
				return;
			} finally {
				// Also runs after the return in the catch, so the progress dialog closes on every
				// path.
				progressDialog.dismiss();
			}
		}

	}
}
