/*
 * Shows one user's profile page: a pull-to-refresh list of that user's posts, with the profile
 * details and a follow button in the list's header view. onCreate sets up the image loader and
 * calls initView, which wires the list listeners. Pull-to-refresh and load-more both run
 * GetUserCenterList, which fetches one page in the background and then, on the UI thread, merges
 * it into dataList, moves pageNum forward and fills the header. The follow button runs GuanZhu,
 * which sends the follow request and marks the button as followed on success. pageNum, dataList,
 * userInfo, HasAttention and userClient are fields shared between these tasks and the UI
 * callbacks.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.UserCenterAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pull.SimpleFooter;
import com.bribetor.ischool.pull.SimpleHeader;
import com.bribetor.ischool.pull.ZrcAbsListView;
import com.bribetor.ischool.pull.ZrcListView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.bribetor.ischool.view.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang.StringUtils;
import org.bribetor.wbd.android.WWMobclickAgent;

public class UserCenterActivity extends BaseActivity {
	/**
	 * LOAD and REFRESH are passed to GetUserCenterList and returned unchanged from doInBackground,
	 * so onPostExecute knows which branch to take.
	 */
	private static final int LOAD = 0;
	private static final int REFRESH = 1;
	private CircleImageView imhead;
	private TextView tv_nikename,tv_birthday,tv_school,tv_xiaoqu,tv_yuanxi,tv_zhuanye; 
	private ImageView btn_attention;
	private ImageView top_right, btback;
	private TextView top_title;
	private Activity activity;
	private LinearLayout list_footer;
	private ZrcListView listViewZrc;
	private View headerView;
	private UserCenterAdapter myAdapter;
	private boolean loadFlag = true;
	private int pageSize=10; //每页显示的条数
	/**
	 * Page to request next. A refresh resets it to 1 before fetching and every finished task adds
	 * 1, so a refresh fetches page 1 and the following load-more fetches page 2.
	 */
	private int pageNum = 1;  //当前的页码
	/**
	 * Writes refreshDate after a refresh that returned a full page, and parses it back in the
	 * refresh listener to measure the elapsed time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Empty until a refresh returns a full page; while empty, the refresh listener treats the gap
	 * as longer than 5 seconds.
	 */
	private String refreshDate = ""; // 最后一次刷新的时间
	private static BaseActivity context;
	protected List<Map<String, Object>> dataList;
	private RelativeLayout noDataLayout;
	protected ProgressDialog progressDialog;
	private Bitmap loadingBitmap;
	private View view;
	FinalBitmap finalBitmap;
	private Handler handler = new Handler();
	/**
	 * Written by GuanZhu.doInBackground and read by its onPostExecute.
	 */
	protected Map<String, Object> rtnInfo_guanzhu;
	private UserClient userClient;
	private Map<String, String> userInfo;
	 String userId="" ;
	 /**
	  * Id of the profile shown, read from the "USER_ID" extra; it is the page owner in list
	  * requests and the target of a follow.
	  */
	 private String UserID="" ;
	 /**
	  * "1" means the viewer already follows this user; each successful list fetch replaces it.
	  */
	 private String HasAttention="0" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		activity = this;
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("个人主页");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);

		btback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				activity.finish();
			}
		});
		// Loads the head image into imhead, with its disk cache under the app's files directory.
		finalBitmap = FinalBitmap.create(activity);
		try
		{
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default)).getBitmap();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		initView();
		WWMobclickAgent.onCreate(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		// onResume also runs right after onCreate, so initView must already have created the list.
		listViewZrc.refresh();
		JPushInterface.onResume(this);
		 WWMobclickAgent.onResume(this, "wwdsj");
		 WWMobclickAgent.getBasicInfo(this, "wwdsj"); 
	}
	
	public void initView() {
		//初始化数据列表
		UserID = this.getIntent().getExtras().getString("USER_ID");
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
		context = (BaseActivity)activity;
		dataList = new ArrayList<Map<String,Object>>();
		list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		
		listViewZrc = (ZrcListView) findViewById(R.id.user_center_ListView);
		/**设置ListView头部开始**/
		// 设置Header  
		SimpleHeader header = new SimpleHeader(context);  
		header.setTextColor(0xff0066aa);  
		header.setCircleColor(0xff33bbee);  
		listViewZrc.setHeadable(header); 
		// 设置个人信息头部
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with the list as parent but attachToRoot false gives the header the list's
		// layout params; addHeaderView then adds it.
		headerView = inflater.inflate(R.layout.user_center_content, listViewZrc, false);
		listViewZrc.addHeaderView(headerView,null,true);
		
		

		// 设置Footer  
		SimpleFooter footer = new SimpleFooter(context);  
		footer.setCircleColor(0xff33bbee);  
		listViewZrc.setFootable(footer); 
		
		/**下拉刷新回调**/
		listViewZrc.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// With a network, elapsed ms since refreshDate decides the case. More than 5000
				// fetches page 1. Otherwise the refresh is ended after 1 second without fetching:
				// refreshed 3 s ago gives 3000, so no fetch. A ParseException leaves distance at
				// 0, which also skips the fetch.
				if (((BaseActivity) activity).getNetWorkState()) {
					long distance = 0;
					if (StringUtils.isBlank(refreshDate)) {
						distance = 5001;
					} else {
						try {
							distance = new Date().getTime()
									- sdf.parse(refreshDate).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					if (distance > 5 * 1000)// 手动刷新超过5秒才刷新
					{
						new GetUserCenterList()
								.execute(REFRESH);
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listViewZrc
										.setRefreshSuccess();
							}
						}, 1 * 1000);
					}

				} else {
					// No network: the refresh is reported as failed after 1 second on the
					// main-thread handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listViewZrc.setRefreshFail("刷新失败");
						}
					}, 1 * 1000);
				}
			}
		});
		
		
		/**滚动事件回调**/
		listViewZrc.setOnScrollListener(new ZrcListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(ZrcAbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		/**加载更多回调**/
		listViewZrc.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// Each load-more start fetches the page in pageNum at that moment.
				new GetUserCenterList().execute(LOAD);
			}
		});
		listViewZrc.startLoadMore();// 设置开始加载更多
		
		//个人信息
		imhead=(CircleImageView) headerView.findViewById(R.id.imHead);
		tv_nikename=(TextView) headerView.findViewById(R.id.tv_nikename);
		btn_attention=(ImageView) headerView.findViewById(R.id.btn_attention);
		tv_birthday=(TextView) headerView.findViewById(R.id.tv_birthday);
		tv_school=(TextView) headerView.findViewById(R.id.tv_school);
		tv_xiaoqu=(TextView) headerView.findViewById(R.id.tv_xiaoqu);
		tv_yuanxi=(TextView) headerView.findViewById(R.id.tv_yuanxi);
		tv_zhuanye=(TextView) headerView.findViewById(R.id.tv_zhuanye);

	}
	
	//暂停时的统计
	@Override
	protected void onPause() {
	  super.onPause();
	  JPushInterface.onPause(this);
	  WWMobclickAgent.onPause(this);
	}
	/**
	 * One page fetch: doInBackground runs off the UI thread and fills temp, userInfo and
	 * HasAttention; onPostExecute applies them to the list and header.
	 */
	class GetUserCenterList extends AsyncTask<Integer, Void, Integer>{
		private List<Map<String,Object>> temp;
		private String loadMode = "";
		@Override
		protected Integer doInBackground(Integer... args) {
			// A new client is created for each task and stored in the shared field.
			userClient = new UserClient();
			// Both modes send the same request; REFRESH first resets pageNum to 1. Any exception,
			// such as a response without "data", leaves temp null and keeps the earlier userInfo
			// and HasAttention.
			switch (args[0]) {
			case LOAD:
				try {
					String opt_userID = StringHelper.convertToString(Cache.getUserId());
					Map<String, Object> mapdata = (Map<String, Object>) userClient.getUserCenterByPage(opt_userID,UserID,StringHelper.convertToString(pageNum), StringHelper.convertToString(pageSize)).get("data");		
					temp=(List<Map<String, Object>>) mapdata.get("fbList");
					userInfo=(Map<String, String>) mapdata.get("UserInfo");
					HasAttention=(String) mapdata.get("HasAttention");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH:
				pageNum = 1;
				try {
					String opt_userID = StringHelper.convertToString(Cache.getUserId());		
					Map<String, Object> mapdata = (Map<String, Object>) userClient.getUserCenterByPage(opt_userID,UserID,StringHelper.convertToString(pageNum), StringHelper.convertToString(pageSize)).get("data");		
					temp=(List<Map<String, Object>>) mapdata.get("fbList");
					userInfo=(Map<String, String>) mapdata.get("UserInfo");
					HasAttention=(String) mapdata.get("HasAttention");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return args[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
			// Incremented after every task, even when the fetch failed or returned no rows.
			pageNum++; // 页码加1

			switch (result) {
			case LOAD:
				if( myAdapter != null && listViewZrc.getFooterViewsCount()>0){
					listViewZrc.removeFooterView(list_footer);
				}
				// LOAD appends rows. A page of at least pageSize keeps load-more going; a short or
				// failed page stops it. With pageSize 10, 7 rows are appended and load-more stops.
				if (temp != null && temp.size() > 0){// 判断是否有数据
					
					dataList.addAll(temp);
				}
				if (temp != null && temp.size() >= pageSize){ 
					
					if (myAdapter != null) {// 刷新列表
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setLoadMoreSuccess();
				} else {
					listViewZrc.setLoadMoreSuccess();
					listViewZrc.stopLoadMore();
				}
				break;
			case REFRESH:
				loadFlag = true;
				if( myAdapter != null && listViewZrc.getFooterViewsCount()>0){
					listViewZrc.removeFooterView(list_footer);
				}
				
				// A failed fetch (null) empties the list, an empty page keeps the old rows, and a
				// non-empty page replaces them.
				if (temp == null){
					dataList.clear();
				}
				if (temp != null && temp.size() > 0) { // 判断是否有数据
					dataList.clear();
					dataList.addAll(temp);
				}
				// Only a full page records refreshDate and so arms the 5-second throttle; after a
				// short page the next pull fetches again. Both branches restart load-more.
				if (temp != null && temp.size() >= pageSize) {// 判断是否达到每页条数,达到则代表可能还有更多
					if (myAdapter == null) {
						myAdapter = new UserCenterAdapter(activity, dataList);
						listViewZrc.setAdapter(myAdapter);
						
					} else {
						myAdapter.notifyDataSetChanged();
					}
					listViewZrc.setRefreshSuccess("刷新成功");
					refreshDate = sdf.format(new Date());

					listViewZrc.startLoadMore();// 刷新完成开始加载更多
				} else {
					loadFlag = false;

					listViewZrc.setRefreshSuccess("刷新成功");
					listViewZrc.startLoadMore();
				}
				break;
			}
			
			// addAll already copied the row references into dataList, so clearing temp leaves the
			// shown rows intact.
			if(temp!=null){
				temp.clear();
				temp = null;
			}
			
			//判断列表是否需要隐藏
			if(dataList.size() > 0){
				listViewZrc.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			}else{
				noDataLayout.setVisibility(View.VISIBLE);
			}
				
			// The first finished task creates the adapter over dataList; later tasks only notify
			// it of changes.
			if (myAdapter == null) {
				myAdapter = new UserCenterAdapter(activity, dataList);
				listViewZrc.setAdapter(myAdapter);
				
			} else {
				myAdapter.notifyDataSetChanged();
			}
			//用户信息
			if (userInfo != null) {
				// "0" shows the boy icon next to the nickname; any other string shows the girl
				// icon.
				if(StringHelper.convertToString(userInfo.get("sex")).equals("0")){
					tv_nikename.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
				}else{
					tv_nikename.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.girl, 0);
				}
				finalBitmap.displayInImageViewSrc(imhead, StringHelper.convertToString(userInfo.get("headImg1")));
				tv_nikename.setText(StringHelper.convertToString(userInfo.get("userNick")));
				tv_birthday.setText(StringHelper.convertToString(userInfo.get("userCsrq")));
				tv_school.setText(StringHelper.convertToString(userInfo.get("schoolName")));
				tv_xiaoqu.setText(StringHelper.convertToString(userInfo.get("schoolAreaName")));
				tv_yuanxi.setText(StringHelper.convertToString(userInfo.get("collegeCode")));
				tv_zhuanye.setText(StringHelper.convertToString(userInfo.get("professionCode")));
			}
			// Only "1" switches the button to the followed state. Any other value leaves it as it
			// was, so a followed state set by an earlier fetch stays.
			if("1".equals(HasAttention)){
				btn_attention.setBackgroundResource(R.drawable.bt_has_attention);
				btn_attention.setEnabled(false);
			}
			// Set again after every fetch. A viewer with no cached USER_INFO is sent to
			// LoginActivity; otherwise GuanZhu runs with the profile id first and the viewer id
			// second.
			btn_attention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (Cache.USER_INFO != null) {
						  new GuanZhu().execute(UserID,Cache.getUserId());
					}
					else{
						Intent intent = new Intent(activity,LoginActivity.class);
						startActivity(intent);
					}
				   
				}
			});
		}
		
	}
	/**
	 * Sends the follow request from the viewer to UserID, then shows the server's message.
	 */
	class GuanZhu extends
    AsyncTask<String, Integer, Boolean>
	{

     @Override
	 protected void onPreExecute()
	 {
		 super.onPreExecute();
	 }
	
	 @Override
	 protected Boolean doInBackground(String... params)
	 {
		   // The result only records whether the call threw; onPostExecute decides from
		   // rtnInfo_guanzhu instead.
		   boolean success = false;
		   try{
		       userClient = new UserClient();
		       rtnInfo_guanzhu = userClient.GuanZhu(params[0],params[1]);	       
		   
			   success = true;
		   }catch(Exception e){
			    success = false;
		        e.printStackTrace();
		   }
		   
		   return success;
	 }	
	
	 @Override
	 protected void onPostExecute(Boolean result)
	 {
		 super.onPostExecute(result);  
		 try{
			 // ret "0" marks the button as followed and disables it; in both cases the server's
			 // msg is toasted. If no response was stored, the exception is caught and a generic
			 // error toast is shown.
			 if (rtnInfo_guanzhu.get("ret") != null
					 	&& rtnInfo_guanzhu.get("ret").equals("0")){
				 btn_attention.setBackgroundResource(R.drawable.bt_has_attention);
				 btn_attention.setEnabled(false);
				 Toast.makeText(activity,StringHelper.convertToString(rtnInfo_guanzhu.get("msg")),Toast.LENGTH_SHORT).show();
			 }
			 else {
				 Toast.makeText(activity, 
							StringHelper.convertToString(rtnInfo_guanzhu.get("msg")),
							 Toast.LENGTH_SHORT).show();
			 }
			
		 }catch(Exception e){
			e.printStackTrace();	
			new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
		 }		
	 }
  
	}
	}
