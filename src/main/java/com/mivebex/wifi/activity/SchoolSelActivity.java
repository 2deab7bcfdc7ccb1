/*
 * Shows a searchable, letter-indexed list of schools and sends the user to a login screen that
 * depends on the chosen school's network type. onCreate calls getdata, which parses a bundled JSON
 * asset read by readJsonFromFile and, when res_code is "0", hands its "list" to initViews.
 * initViews turns each map into a SortModel with filledData, sorts the rows by pinyin, and wires
 * up the side bar, row clicks and search box. filterData and the side-bar listener both use the
 * adapter created in initViews, so they only work once initViews has run. Get_SchoolList fetches a
 * response of the same shape over HTTP and passes it to initViews in the same way.
 */
package com.mivebex.wifi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.commwifi.WifiLoginActivity;
import com.bribetor.ischool.sortlistview.CharacterParser;
import com.bribetor.ischool.sortlistview.ClearEditText;
import com.bribetor.ischool.sortlistview.PinyinComparator;
import com.bribetor.ischool.sortlistview.SideBar;
import com.bribetor.ischool.sortlistview.SortAdapter;
import com.bribetor.ischool.sortlistview.SortModel;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.mivebex.wifi.utils.PerfUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.mivebex.wifi.utils.ToastUtils;
import com.mivebex.wifi.vpn.VpnLoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class SchoolSelActivity extends BaseActivity {
	private Activity activity;
	private ClearEditText mClearEditText;
	private ImageView btback;
	private CharacterParser characterParser;
	/**
	 * Full sorted list built once in initViews; every list that filterData shows is derived from
	 * it.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private TextView dialog; //中间浮动字母
	private SideBar sideBar;
	private ListView sortListView;
	private TextView top_title;
	private SortAdapter adapter; // 适配器
	/**
	 * Timeout value handed to FinalHttp.configTimeout in Get_SchoolList.
	 */
	private int timeout = 20000;
	private String userkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, or Android throws; here it even
		// runs before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_sort_list);
		activity = this;

		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("请选择您所在的学校");

		// Everything beyond the title is set up inside initViews, which getdata calls only on
		// res_code "0"; any other outcome shows a toast and leaves the list without an adapter.
		getdata();
	}

	/**
	 * Builds the whole list UI from the raw school maps; it must finish before any side-bar touch
	 * or text change, because both listeners use adapter, which is assigned further down.
	 */
	private void initViews(List<Map<String, Object>> schoollist) {
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.side_bar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 is skipped, so touching a letter with no matching row leaves the
				// scroll position unchanged.
				if(position != -1){
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				SortModel selItem = (SortModel)adapter.getItem(position);
				Map<String, Object> map_nettype = new HashMap<String, Object>();
				map_nettype.put("net_type", selItem.getNetType());
				// The net type goes to savaInitParams before the blank check, so a blank value is
				// passed as well.
				savaInitParams(map_nettype);
				if(StringHelper.isNotBlank(selItem.getNetType())){
					PerfUtil.setStringPref(SchoolSelActivity.this, "schType",selItem.getNetType());
					// Net type "1" opens VpnLoginActivity and any other non-blank value opens
					// WifiLoginActivity; for example "1" leads to VPN login and "2" to Wi-Fi
					// login.
					if(selItem.getNetType().equals("1")){
						Intent intent=new Intent(SchoolSelActivity.this, VpnLoginActivity.class);
						startActivity(intent);
						finish();
					}else{
						Intent intent=new Intent(SchoolSelActivity.this, WifiLoginActivity.class);
						startActivity(intent);
						finish();
					}
					// finish() does not return from this method, so these preference writes still
					// run after the next screen has been requested.
					PerfUtil.setStringPref(SchoolSelActivity.this, "school",selItem.getName());
					PerfUtil.setStringPref(SchoolSelActivity.this, "kefu_tel_1",selItem.getTel_1());
					PerfUtil.setStringPref(SchoolSelActivity.this, "kefu_tel_2",selItem.getTel_2());
				}else {
					new ToastUtils(activity).show("该校暂未开通校园宽带！",1000);
				}

			}
		});


		SourceDateList = filledData(schoollist);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);


		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
	 * 为ListView填充数据
	 *
	 * @param schoollist 学校列表
	 */
	private List<SortModel> filledData(List<Map<String, Object>> schoollist){
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Every map value goes through StringHelper.convertToString; school_code, school_name,
		// net_type, tel_1 and tel_2 fill the id, name, net type and the two phone numbers.
		for(int i=0; i<schoollist.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setId(StringHelper.convertToString(schoollist.get(i).get("school_code")));
			sortModel.setName(StringHelper.convertToString(schoollist.get(i).get("school_name")));
			sortModel.setNetType(StringHelper.convertToString(schoollist.get(i).get("net_type")));
			sortModel.setTel_1(StringHelper.convertToString(schoollist.get(i).get("tel_1")));
			sortModel.setTel_2(StringHelper.convertToString(schoollist.get(i).get("tel_2")));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(StringHelper.convertToString(schoollist.get(i).get("school_name")));
			// Only the first character of the name's pinyin spelling decides the index letter; for
			// example a spelling that starts with "b" gives "B", and one that starts with a digit
			// fails the [A-Z] test and gets "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}



	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter reuses SourceDateList itself rather than a copy, so the sort below
		// reorders the source list in place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// A school matches when the typed text appears anywhere in its name, or when its
				// pinyin spelling starts with that text; so Chinese input matches by name and
				// Latin input can match by spelling prefix.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// updateListView replaces the rows the adapter shows, so later clicks and side-bar lookups
		// work on the filtered rows.
		adapter.updateListView(filterDateList);
	}


	// 获取学校列表
	private void Get_SchoolList() {
		try {
			StringEntity s = null;
			Map<String, Object> mapParm = new HashMap<String, Object>();
			// The request carries no parameters: its body is the JSON form of an empty map, sent
			// as UTF-8 with content type application/json.
			String strparam = JSONUtil.writeMapJSON(mapParm);
			s = new StringEntity(strparam, "UTF-8");
			s.setContentType("application/json");

			// The inherited progressDialog is dismissed in both onFailure and onSuccess, so every
			// finished request closes it.
			progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_WiFI_SCHOOL_LIST, s, "application/json", new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
					new ToastUtils(activity).show("请您先连接校园宽带无线网络",1000);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(final String t) {
					progressDialog.dismiss();
					Map<String, Object> resMap = JSONUtil.readJsonMapObject(t);
					if (resMap != null && resMap.get("res_code") != null) {
						// res_code is compared with the string "0", so only a string value counts
						// as success.
						if (resMap.get("res_code").equals("0")) {
							List<Map<String, Object>> schoollist = (List<Map<String, Object>>) resMap.get("list");
							initViews(schoollist);
						}
						else {
							new ToastUtils(activity).show(StringHelper.convertToString(resMap.get("msg")),1000);
						}
					}else {
						// A missing or unparsable response gets the same prompt as a failed
						// connection.
						new ToastUtils(activity).show("请您先连接校园宽带无线网络",1000);
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	private void getdata(){

		// The school list comes from the bundled asset; its expected shape (res_code, msg, list)
		// is the same one Get_SchoolList handles.
		String s = readJsonFromFile();
		Map<String, Object> resMap = JSONUtil.readJsonMapObject(s);
		if (resMap != null && resMap.get("res_code") != null){
			if(resMap.get("res_code").equals("0")){
				List<Map<String, Object>> schoollist = (List<Map<String, Object>>) resMap.get("list");
				initViews(schoollist);
			}else{
				new ToastUtils(activity).show(StringHelper.convertToString(resMap.get("msg")),1000);
			}
		}else {
			new ToastUtils(activity).show("请求出现异常，请稍后再试！",1000);
		}

	}

	/**
	 * Reads the asset schooljson.txt as UTF-8 and joins its lines with no separators; after an
	 * IOException it returns whatever was read up to that point.
	 */
	private String readJsonFromFile(){
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			in = getAssets().open("schooljson.txt");
			isr = new InputStreamReader(in,"utf-8");
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so an error while closing one does not stop
			// the others from being closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}
