/*
 * Shows a searchable, letter-indexed list of schools and records the user's choice of school and
 * area. onCreate starts Get_SchoolList, whose result is handed to initViews; initViews turns the
 * raw maps into SortModel rows, sorts them and wires the side bar, search box and row clicks. A
 * tapped school either resolves its area directly or opens showAlertDialog so the user can pick
 * one child entry. The choice is then either returned to the caller as activity result extras or
 * saved through updataUserSchool, depending on the "Request_From" extra. The two tasks share
 * resInfo, which each fills in doInBackground and reads in onPostExecute.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.sortlistview.CharacterParser;
import com.bribetor.ischool.sortlistview.ClearEditText;
import com.bribetor.ischool.sortlistview.PinyinComparator;
import com.bribetor.ischool.sortlistview.SideBar;
import com.bribetor.ischool.sortlistview.SortAdapter;
import com.bribetor.ischool.sortlistview.SortModel;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistSchoolActivity extends BaseActivity {
	private CharacterParser characterParser;
	/**
	 * Full sorted row list; filterData reads it as its source and shows it again when the search
	 * text is cleared.
	 */
	private List<SortModel> SourceDateList;
	private SideBar sideBar;
	private TextView  dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private PinyinComparator pinyinComparator;
	private UserClient userClient;
	private String userkey;
	private ListView sortListView;
	private Activity activity;
	private TextView top_title;
	private ImageView btback;
	/**
	 * Copied from the "Request_From" extra; it stays null when the intent has no extras.
	 */
	private String FromFlag;

	/**
	 * requestWindowFeature has to run before setContentView. The list views are only wired later,
	 * in initViews, once the school list has loaded; without a network the list is never filled.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_list);
		activity = this;
        if (getIntent().getExtras() != null) {
            FromFlag = StringHelper.convertToString(getIntent().getExtras().getString("Request_From"));
        }
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("学校选择");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		 // 加载学校列表
		if(getNetWorkState()){
         new Get_SchoolList().execute("");
		}else{
		new ToastUtils(activity).show(getString( R.string.net_error), 1000);
		}
	}

	/**
	 * The listeners below use adapter and sortListView, which are only assigned further down, but
	 * the callbacks fire only after this method has finished.
	 */
	@SuppressWarnings("unchecked")
	private void initViews(List<Map<String, Object>> schoollist) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// Looks up the first row whose section matches the touched letter; -1 means no
				// school is filed under it, so the list does not scroll.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SortModel selItem =(SortModel)adapter.getItem(position);
				// Type "2" opens a dialog of the row's child entries. Any other type uses the
				// first child entry, at index 0, as the area, so its child list must hold at least
				// one entry.
				if(selItem.getType().equals("2")){
					showAlertDialog(selItem.getName(),selItem.getId(),selItem.getChild_list());
				}else{
                    // A "userinfo" caller gets the four values back through setResult and no
                    // server call is made. Other callers have the choice saved through
                    // updataUserSchool.
                    if (FromFlag != null && FromFlag.equals("userinfo")) {
                        Intent intent = new Intent();
                        intent.putExtra("school_code",   StringHelper.convertToString(selItem.getId()));
                        intent.putExtra("school_name", StringHelper.convertToString(selItem.getName()));
                        intent.putExtra("school_area_code",   StringHelper.convertToString(selItem.getChild_list().get(0).get("bussCode")));
                        intent.putExtra("school_area_name",StringHelper.convertToString(selItem.getChild_list().get(0).get("bussName")));
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        if(getNetWorkState()){
                            new updataUserSchool().execute(selItem.getId(),
                                    StringHelper.convertToString(selItem.getChild_list().get(0).get("bussCode")),
                                    selItem.getName(),
                                    StringHelper.convertToString(selItem.getChild_list().get(0).get("bussName")));
                        }else{
                            new ToastUtils(activity).show(getString( R.string.net_error), 1000);
                        }
                    }
                }
			}
		});

		// Sorted once before binding, so the adapter's letter sections line up with the side bar.
		SourceDateList = filledData(schoollist);
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Reruns the filter on every change to the search text.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Maps each server entry to a row: bussCode becomes the id, bussName the name, type the type
	 * and secondList the child list.
	 */
	@SuppressWarnings("unchecked")
	private List<SortModel> filledData(List<Map<String, Object>> schoollist) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < schoollist.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setId(StringHelper.convertToString(schoollist.get(i).get("bussCode")));
			sortModel.setName(StringHelper.convertToString(schoollist.get(i).get("bussName")));
			sortModel.setType(StringHelper.convertToString(schoollist.get(i).get("type")));
			sortModel.setChild_list(schoollist.get(i).get("secondList"));
			// Takes the first letter of the name's spelling from characterParser and upper-cases
			// it. A spelling starting with "b" files the row under "B"; anything outside A to Z,
			// such as a digit, files it under "#".
			String sortString = characterParser.getSelling(StringHelper.convertToString(schoollist.get(i).get("bussName"))).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString);
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * A row matches when its name contains the typed text anywhere, or when its spelling starts
	 * with that text. For example, "bei" matches every name whose spelling begins with "bei".
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// Empty text reuses SourceDateList itself, so the sort below reorders the source list
			// in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1|| characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Lists childSchools by their bussName. The school code and name come from the tapped parent
	 * row, while the area code and name come from the tapped child.
	 */
	private void showAlertDialog(final String schoolname,final String schoolCode, final List<Map<String, Object>> childSchools) {
		Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog mAlertDialog = builder.create();
		String[] from = { "bussName"};
		int[] to = { R.id.tvSchoolName };
		final SimpleAdapter mAdapter = new SimpleAdapter(activity,childSchools , R.layout.school_branch_list_item, from, to);
		View view = LayoutInflater.from(activity).inflate(R.layout.school_branch_list,null);
		TextView titleView = (TextView)view.findViewById(R.id.titleView);
		titleView.setText(schoolname);

		ListView listview = (ListView) view.findViewById(android.R.id.list);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
			    Map<String, Object> sel_mapchild =childSchools.get(position);
                if (FromFlag != null && FromFlag.equals("userinfo")) {
                    Intent intent = new Intent();
                    intent.putExtra("school_code",  StringHelper.convertToString( schoolCode));
                    intent.putExtra("school_name", StringHelper.convertToString(schoolname));
                    intent.putExtra("school_area_code", StringHelper.convertToString( sel_mapchild.get("bussCode")));
                    intent.putExtra("school_area_name", StringHelper.convertToString( sel_mapchild.get("bussName")));
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    if(getNetWorkState()){
                        new updataUserSchool().execute(schoolCode, StringHelper.convertToString( sel_mapchild.get("bussCode")),schoolname,StringHelper.convertToString( sel_mapchild.get("bussName")));
                        // The dialog is closed only on this path; the "userinfo" path finishes the
                        // whole activity instead.
                        mAlertDialog.dismiss();
                    }else{
                        new ToastUtils(activity).show(getString( R.string.net_error), 1000);
                    }
                }

			}
			});
		// The custom view is set on the dialog window after show(), because the dialog builds its
		// own content when it is shown and would replace a view set earlier.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(view);
		// Fixed width of 400 pixels, with height following the content.
		mAlertDialog.getWindow().setLayout(400, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Params are, in order: school code, area code, school name, area name.
	 */
	class updataUserSchool extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				userClient = new UserClient();
				// Cache is updated and USER_INFO is stored as JSON under "USER_INFO_JSON" before
				// the server call, so the local copy changes even if that call later fails.
				Cache.setSchoolCode(params[0]);
				Cache.setSchoolAreaCode(params[1]);
				Cache.setSchoolName(params[2]);
				Cache.setSchoolAreaName(params[3]);
				  Map<String, Object> map_temp = new HashMap<String, Object>();
				     map_temp.put("USER_INFO_JSON",JSONUtil.writeMapJSON(Cache.USER_INFO) );
                     savaInitParams(map_temp);
               
				// Sends the user key with the school and area codes only; the names stay local.
				resInfo = userClient.UpdateUserSchool(Cache.USER_KEY, params[0],
						params[1]);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				// With resInfo null, the check in onPostExecute throws, so its catch shows the
				// generic error toast.
				resInfo = null;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				  // A "ret" of "0" counts as success and returns to MainActivity. Any other value
				  // shows the server's "msg".
				  if(resInfo.get("ret") != null&& resInfo.get("ret").equals("0")){ 
	                      // 返回主页面
	                      Intent intent = new Intent(activity, MainActivity.class);
                          activity.startActivity(intent);
                          activity.finish();
					}else{
								Toast.makeText(activity,StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
					}
				
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show( getString( R.string.catch_error), 1000);
			}
		}
	}
	 /**
	  * Loads the school list behind a progress dialog and passes it to initViews.
	  */
	 class Get_SchoolList extends AsyncTask<String, Integer, Boolean> {

			@Override
		protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialog.show(activity, "",getString(R.string.loading) );
			}
			
	        @Override
	        protected Boolean doInBackground(String... params) {
	            boolean b = false;
	            try {
	                userClient = new UserClient();
	                resInfo = userClient.GetSchoolList();
	                b = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	                b = false;
	            }
	            return b;
	        }

	        @SuppressWarnings("unchecked")
			@Override
	        protected void onPostExecute(Boolean result) {
	            super.onPostExecute(result);
	            try {
	                    if (resInfo.get("ret") != null&& resInfo.get("ret").equals("0")) {
	                        // Expects the list under data.schoolList. A different shape makes the
	                        // cast or lookup throw, which is handled by the catch below.
	                        List<Map<String, Object>> schoollist = (List<Map<String, Object>>) ((Map<String, Object>) resInfo.get("data")).get("schoolList");
	                        initViews(schoollist);
	                    } else {
	                    	Toast.makeText(activity,StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
	                    }
	                   
	            } catch (Exception e) {
	                e.printStackTrace();
					new ToastUtils(activity).show( getString( R.string.catch_error), 1000);
	            }finally{
	            	// Runs after success, a server error or an exception alike, so the progress
	            	// dialog never stays on screen.
	            	progressDialog.dismiss();
				}
	        }
	    }
	
	
	}
