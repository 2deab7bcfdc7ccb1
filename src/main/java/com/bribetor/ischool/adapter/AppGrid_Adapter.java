/*
 * Builds the grid cells of the app screen from a list of maps and decides what each tap opens.
 * getView turns each map into an IschoolAppInfo, picks an icon by app id and binds a click that
 * calls openApp. openApp ignores repeat taps for one second, then routes by id. Id "1" goes to
 * school selection or one of two login screens, depending on stored preferences. Ids "2" to "4"
 * need network, a cached user and auth state "1". Other ids open WebAppActivity with the app
 * passed in a bundle. Network checks cast the hosting activity to BaseActivity.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.wifi.activity.SchoolSelActivity;
import com.mivebex.wifi.commwifi.WifiLoginActivity;
import com.mivebex.wifi.utils.PerfUtil;
import com.mivebex.wifi.vpn.VpnLoginActivity;
import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.app.WebAppActivity;
import com.bribetor.ischool.entity.IschoolAppInfo;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/***********************************************************************
 * 模块：我的应用界面
 ***********************************************************************/
public class AppGrid_Adapter extends BaseAdapter{

	/**
	 * Reused by each openApp branch; each branch overwrites these before starting an activity.
	 */
	protected Bundle bundle;
	protected Intent intent;

	private Activity activity;
	private List<Map<String, Object>> appList; 
	
	private Date lastClickDate;
	private Bitmap loadingBitmap;
	FinalBitmap finalBitmap;

	/**
	 * The list is stored as given, not copied, so getCount and getItem read whatever the caller's
	 * list holds at that moment.
	 */
	public AppGrid_Adapter(Activity activity,List<Map<String, Object>> appList) {
		this.activity = activity;
		this.appList = appList;
	}

	@Override
	public int getCount() {
		return this.appList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View itemView = LayoutInflater.from(activity).inflate(R.layout.grid_item, null);
		AppGridViewHolder holder = new AppGridViewHolder();
		holder.appImg = (ImageView) itemView.findViewById(R.id.ItemImage);
		holder.appName = (TextView) itemView.findViewById(R.id.ItemName);
		itemView.setTag(holder);
		final Map<String, Object> appMap = this.appList.get(position);
		final IschoolAppInfo app = new IschoolAppInfo();

		// Map keys feed the app fields: APP_KEY becomes the id that drives both the icon choice
		// below and the routing in openApp.
		app.setAppId(StringHelper.convertToString(appMap.get("APP_KEY")));
		app.setAppName(StringHelper.convertToString(appMap.get("APP_NAME")));
		app.setAppIntroduction(StringHelper.convertToString(appMap.get("APP_DESC")));
		app.setWebappURL(StringHelper.convertToString(appMap.get("APP_OPEN_URL")));
		// Only ids "1" to "5" get a built-in icon; any other id leaves the image with no
		// background.
		if(app.getAppId().equals("1")){
			holder.appImg.setBackgroundResource(R.drawable.shangwang);
		}else if(app.getAppId().equals("2")){
			holder.appImg.setBackgroundResource(R.drawable.xyquan);
		}else if(app.getAppId().equals("3")){
			holder.appImg.setBackgroundResource(R.drawable.louzhang);
		}else if(app.getAppId().equals("4")){
			holder.appImg.setBackgroundResource(R.drawable.lingshi);
		}else if(app.getAppId().equals("5")){
			holder.appImg.setBackgroundResource(R.drawable.kq);
		}
		
		holder.appName.setText(StringHelper.convertToString(app.getAppName()));

		// The listener captures the app object built for this position, so a tap opens that row's
		// app.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openApp(app);// 01：上网服务；02：校园圈子；03：楼长；04：商家
			}
		});
		return itemView;
	}
	/**
	 * 点击打开应用
	 */
	public void openApp(IschoolAppInfo app) {
		// Debounce example: a tap at 0 ms sets lastClickDate. A tap at 800 ms returns here without
		// updating it. A tap at 1200 ms passes and resets the timer.
		try {
			// 1秒内重复点击不处理
			if (lastClickDate != null
					&& new Date().getTime() - lastClickDate.getTime() <= 1000) {
				return;
			}
			lastClickDate = new Date();
			/*******************************
			 * 上网服务分为校园网和客户端WIFI两种
			 ********************************/
			if (app.getAppId().equals("1")) {
				// Both values default to null when unset. An empty or missing school sends the
				// user to school selection first.
				String school = PerfUtil.getStringPref(activity,"school",null);
				String schType = PerfUtil.getStringPref(activity,"schType",null);
				if (TextUtils.isEmpty(school)) { // 没有设置学校
					intent = new Intent(activity, SchoolSelActivity.class);
					activity.startActivity(intent);
				} else {
					// Only schType "1" opens the VPN login; any other value opens the WiFi login.
					// Both receive the cached user map as JSON under "userinfo".
					if (schType.equals("1")) { // 校园网
						intent = new Intent(activity, VpnLoginActivity.class);
						// 传登录信息
						intent.putExtra("userinfo", JSONUtil.writeMapJSON(Cache.USER_INFO));
						activity.startActivity(intent);
					} else { // 客户端WIFI
						// 跳到客户端登录界面
						intent = new Intent(activity, WifiLoginActivity.class);
						// 传登录信息
						intent.putExtra("userinfo", JSONUtil.writeMapJSON(Cache.USER_INFO));
						activity.startActivity(intent);
					}
				}

			} else if (app.getAppId().equals("2") || app.getAppId().equals("3")|| app.getAppId().equals("4")) {
				/**
				 * 需要登录且身份审核通过(状态1)才能打开,否则跳转身份认证页面
				 * 状态3:身份审核不通过,提示后再次引导身份认证
				 * */
				if (((BaseActivity) activity).getNetWorkState()) {
					// Checks run in order: network, then a logged-in user, then auth state. The
					// first failing check decides the screen shown.
					if(Cache.USER_INFO!=null){
						if(Cache.getAuthState().equals("1")){
							if(app.getAppId().equals("4")){
								// App "4" has one more condition: the cached shop flag must be
								// set, otherwise only a toast is shown.
								if(Cache.getHasShop()){
									bundle = new Bundle();
									bundle.putSerializable("app", app);
									this.intent = new Intent(activity, WebAppActivity.class);
									this.intent.putExtras(bundle);
									activity.startActivity(this.intent);
								}else{
									new ToastUtils(activity).show("抱歉，您所在的学校，暂无店铺信息！", 2000);
								}
							}else{
								bundle = new Bundle();
								bundle.putSerializable("app", app);
								this.intent = new Intent(activity, WebAppActivity.class);
								this.intent.putExtras(bundle);
								activity.startActivity(this.intent);
							}
						}else{
							// When auth state is not "1", a substitute app with an empty id opens
							// instead. Its URL is the verification page configured for the tapped
							// app. State "3" also shows a rejection toast before the page opens.
							IschoolAppInfo tempapp = new IschoolAppInfo();
							if(Cache.getAuthState().equals("3")){
								new ToastUtils(activity).show("抱歉，您的身份信息被否决，请重新认证！", 2000);
							}
							tempapp.setAppId("");
							tempapp.setAppName("身份认证");
							tempapp.setAppIntroduction("身份认证");
							if(app.getAppId().equals("2")){
								tempapp.setWebappURL(ReadProperties.getPropertyByStr("wanwei.xyquanUserVerify"));
							}else if(app.getAppId().equals("3")){
								tempapp.setWebappURL(ReadProperties.getPropertyByStr("wanwei.louzhangUserVerify"));
							}else if(app.getAppId().equals("4")){
								tempapp.setWebappURL(ReadProperties.getPropertyByStr("wanwei.shopUserVerify"));
							}
							bundle = new Bundle();
							bundle.putSerializable("app", tempapp);
							this.intent = new Intent(activity, WebAppActivity.class);
							this.intent.putExtras(bundle);
							activity.startActivity(this.intent);
						}
					}else{    //没有登陆
						// This local intent hides the intent field; the field is left unchanged on
						// this path.
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
					}
				} else {
					((BaseActivity) activity).setNetConnection();
				}
			}
			else if(app.getAppId().equals("5")){
				// App "5" needs only network, not a logged-in user or auth state.
				if (((BaseActivity) activity).getNetWorkState()) {
					bundle = new Bundle();
					bundle.putSerializable("app", app);
					this.intent = new Intent(activity, WebAppActivity.class);
					this.intent.putExtras(bundle);
					activity.startActivity(this.intent);
				}else{
					((BaseActivity) activity).setNetConnection();
				}
			}
			 else {
				// Ids outside "1" to "5" fall through to here and open their own URL when online.
				if (((BaseActivity) activity).getNetWorkState()) {
					bundle = new Bundle();
					bundle.putSerializable("app", app);
					this.intent = new Intent(activity, WebAppActivity.class);
					this.intent.putExtras(bundle);
					activity.startActivity(this.intent);
				} else {
					((BaseActivity) activity).setNetConnection();
				}
			}
		} catch (Exception e) {
			// Any exception thrown while routing ends here as a one-second toast; the tap is still
			// counted by the debounce.
			e.printStackTrace();
			new ToastUtils(activity).show("打开应用出错，请联系管理员", 1000);
		}
	}
	
	
	/**
	 * getView fills only appImg and appName.
	 */
	public class AppGridViewHolder {
		public ImageView appImg;
		public TextView appName;
		public TextView appDec;
		public ImageView app_new;
	}

	
}
