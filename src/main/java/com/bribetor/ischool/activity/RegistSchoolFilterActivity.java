/*
 * Shows a searchable list of schools for the cached city and district, and records the one the
 * user picks. onCreate starts Get_SchoolList when the network is up. That task's onPostExecute
 * passes the response's selSchoolList and schoolList to initViews, which builds two SortModel
 * lists: the first is shown unfiltered and the second is searched as the user types. A pick of
 * type "2" opens a dialog of its child entries. Any other pick, or a pick in that dialog, is
 * either returned to the caller (when Request_From is "userinfo") or written to Cache and sent to
 * the server by updataUserSchool. Both tasks store their response in resInfo, which their
 * onPostExecute then reads.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.SchoolFilterAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.sortlistview.CharacterParser;
import com.bribetor.ischool.sortlistview.ClearEditText;
import com.bribetor.ischool.sortlistview.SortModel;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistSchoolFilterActivity extends BaseActivity {
	private Activity activity;
	private UserClient userClient;
	private String userkey;
	private TextView top_title;
	private TextView schoolText;
	private TextView trySearch;
	private ImageView btback;
	/**
	 * Set from the "Request_From" extra and stays null when there are no extras; "userinfo" makes
	 * a selection return a result instead of updating the server.
	 */
	private String FromFlag;
	private SchoolFilterAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Schools shown while the search box is empty, built from the response's selSchoolList.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * Schools searched while the box has text, built from schoolList, so a search can show entries
	 * that are not in the default list.
	 */
	private List<SortModel> allSchoolList;
	private ListView sortListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 标题隐藏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_school_list);
		activity = this;
		if (getIntent().getExtras() != null) {
			FromFlag = StringHelper.convertToString(getIntent().getExtras()
					.getString("Request_From"));
		}
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("\u5b66\u6821\u9009\u62e9");
		schoolText = (TextView) findViewById(R.id.school_text);
		trySearch = (TextView) findViewById(R.id.try_search);
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		// Without a network the list is never loaded, so initViews never runs and the search box
		// gets no listener.
		if (getNetWorkState()) {
			// 获取网络层学校分校列表 展示页面
			new Get_SchoolList().execute("");
		} else {
			new ToastUtils(activity).show(getString(R.string.net_error), 1000);
		}
	}

	/**
	 * 获取初始化渲染学校分校列表
	 */
	private void initViews(List<Map<String, Object>> schoollist,
			List<Map<String, Object>> allschoollist) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		schoolText.setVisibility(View.VISIBLE);
		trySearch.setVisibility(View.VISIBLE);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 学校ID 默认为当前地区下的所有可报名学校，如果当前分支学校还有子学校，则弹出提示框Dialog进行选择子学校
				SortModel selItem = (SortModel) adapter.getItem(position);
				// Type "2" marks an entry with children to choose from; for any other type the
				// first entry of its child list supplies the area, so that list must be non-empty.
				if (selItem.getType().equals("2")) {// 当前分校下有子学校需供选择
					// 弹出dialog选择
					showAlertDialog(selItem.getName(), selItem.getId(),
							selItem.getChild_list());
				} else if (FromFlag != null && FromFlag.equals("userinfo")) {
					Intent intent = new Intent();
					intent.putExtra("school_code", StringHelper.convertToString(selItem.getId()));
					intent.putExtra("school_name", StringHelper.convertToString(selItem.getName()));
					// The area code and name come from the first child entry, not from the school
					// itself.
					intent.putExtra("school_area_code", StringHelper.convertToString(selItem.getChild_list().get(0).get("bussCode")));
					intent.putExtra("school_area_name", StringHelper.convertToString(selItem.getChild_list().get(0).get("bussName")));
					setResult(Activity.RESULT_OK, intent);					
					finish();
				} else {
					if (getNetWorkState()) {
						// 更新用户所选学校
						new updataUserSchool().execute(selItem.getId(),
								StringHelper.convertToString(selItem.getChild_list().get(0).get("bussCode")),
								selItem.getName(),
								StringHelper.convertToString(selItem.getChild_list().get(0).get("bussName")));
					} else {
						new ToastUtils(activity).show(
								getString(R.string.net_error), 1000);
					}

				}
			}
		});

		// filledData calls characterParser, so the parser has to be set before these two calls.
		SourceDateList = filledData(schoollist);
		allSchoolList = filledData(allschoollist);

		// The adapter starts with the default list; filterData later swaps lists in through
		// updateListView.
		adapter = new SchoolFilterAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				schoolText.setVisibility(View.GONE);
				trySearch.setVisibility(View.GONE);
				// A change with count 0 and start below before is a pure deletion; for example,
				// deleting the last character of "ab" gives start 1, before 1, count 0, and the
				// hint views come back.
				if (count == 0 && start < before) {
					schoolText.setVisibility(View.VISIBLE);
					trySearch.setVisibility(View.VISIBLE);
				}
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
	 * @return
	 */
	private List<SortModel> filledData(List<Map<String, Object>> schoollist) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Each map's bussCode, bussName, type and secondList become the model's id, name, type and
		// child list, in the input order.
		for (int i = 0; i < schoollist.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setId(StringHelper.convertToString(schoollist.get(i).get(
					"bussCode")));
			sortModel.setName(StringHelper.convertToString(schoollist.get(i).get(
					"bussName")));
			sortModel.setType(StringHelper.convertToString(schoollist.get(i).get(
					"type")));
			sortModel.setChild_list(schoollist.get(i).get("secondList"));

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(StringHelper.convertToString(schoollist.get(i).get(
					"bussName")));
			String sortString = pinyin.substring(0, 1).toUpperCase();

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
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// Empty text restores the default list object itself rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : allSchoolList) {
				String name = sortModel.getName();
				// A school matches if its name contains the text anywhere or its pinyin spelling
				// starts with it; both checks are case-sensitive.
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.updateListView(filterDateList);
	}

	/**
	 * 显示数据项dialog子项
	 */
	private void showAlertDialog(final String schoolname,
			final String schoolCode,
			final List<Map<String, Object>> childSchools) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog mAlertDialog = builder.create();
		// Each child map's bussName fills tvSchoolName in one row, in list order.
		SimpleAdapter mAdapter = new SimpleAdapter(activity,
				childSchools, 
				R.layout.school_branch_list_item,
				new String[] { "bussName" },
				new int[] { R.id.tvSchoolName });
		final View view = LayoutInflater.from(activity).inflate(
				R.layout.school_branch_list, null);
		TextView titleView = (TextView) view.findViewById(R.id.titleView);
		titleView.setText(schoolname);
		ListView listview = (ListView) view
				.findViewById(android.R.id.list);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes childSchools directly, because the adapter shows that list
				// unchanged.
				Map<String,Object> sel_mapchild = childSchools.get(position);
				if (FromFlag != null && FromFlag.equals("userinfo")) {
					Intent intent = new Intent();
					intent.putExtra("school_code", StringHelper.convertToString(schoolCode));
					intent.putExtra("school_name", StringHelper.convertToString(schoolname));
					intent.putExtra("school_area_code", StringHelper.convertToString(sel_mapchild.get("bussCode")));
					intent.putExtra("school_area_name", StringHelper.convertToString(sel_mapchild.get("bussName")));
					setResult(Activity.RESULT_OK, intent);					
					finish();
				}else{
					if (getNetWorkState()) {
						// 更新用户所选学校
						new updataUserSchool().execute(schoolCode, 
								StringHelper.convertToString(sel_mapchild.get("bussCode")),
								schoolname, 
								StringHelper.convertToString(sel_mapchild.get("bussName")));
						// The dialog closes only once a request has started; with no network it
						// stays open so the user can pick again.
						mAlertDialog.dismiss();
					} else {
						new ToastUtils(activity).show(getString(R.string.net_error), 1000);
					}
				}
			}

		});
		mAlertDialog.show();
		// Custom content is put on the dialog's window after show(), and its width is fixed at 400
		// pixels.
		mAlertDialog.getWindow().setContentView(view);
		mAlertDialog.getWindow().setLayout(400, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// 更新用户所选学校 网络加载
	class updataUserSchool extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				// Cache and the saved user info are updated before the server call, so the local
				// values change even if the request then fails.
				Cache.setSchoolCode(params[0]);
				Cache.setSchoolAreaCode(params[1]);
				Cache.setSchoolName(params[2]);
				Cache.setSchoolAreaName(params[3]);
				// 修改首页缓存数据
				Map<String, Object> map_temp = new HashMap();
				map_temp.put("USER_INFO_JSON",
						JSONUtil.writeMapJSON(Cache.USER_INFO));
				savaInitParams(map_temp);
				// Only the two codes are sent, together with the cached user key.
				resInfo = userClient.UpdateUserSchool(Cache.USER_KEY, params[0],
						params[1]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				resInfo = null;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// A ret of "0" counts as success, which opens MainActivity and closes this screen;
				// any other ret shows the server's msg, and any exception shows the generic
				// catch_error toast.
				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else {
					Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error),1000);
			}
		}
	}

	// 获取学校分校列表 网络加载
	class Get_SchoolList extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed in onPostExecute's finally block, so it closes on success,
			// on an error ret and on an exception.
			progressDialog = ProgressDialog.show(activity, "",
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params1) {
			try {
				userClient = new UserClient();
				// The request is keyed by the cached city code and district name.
				resInfo = userClient
						.GetFilterSchoolList(Cache.CITY_CODE,
								Cache.LOCATION_DISTRICT_NAME);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure resInfo is not reassigned and keeps its earlier value.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Map<String,Object> usermap = (Map<String, Object>) resInfo.get("data");
					List<Map<String, Object>> schoollist = (List<Map<String, Object>>) usermap.get("schoolList");
					List<Map<String, Object>> schoolFilterlist = (List<Map<String, Object>>) usermap.get("selSchoolList");
					// The argument order matters: selSchoolList becomes the default list and
					// schoolList the searchable one.
					initViews(schoolFilterlist,schoollist); //初始化页面
				} else {
					Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error),1000);
			} finally {
				progressDialog.dismiss();
			}
		}
	}
}
