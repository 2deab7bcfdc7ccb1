/*
 * Provides a base activity for screens. On creation it hides the title bar, stores the screen size
 * in Cache, builds shared image display options and registers itself with CompleteQuit so that
 * quit() can close every registered page. It wraps the private "SAVE_SETTING" SharedPreferences
 * file for typed reads and writes, and the user getters parse the "USER_INFO_JSON" string kept
 * there. It also checks the network, offers a dialog for switching the network on, configures
 * Baidu location, reports page sessions to Umeng, and shows two non-cancellable confirm dialogs
 * that share one dialog field.
 */
package com.bribetor.ischool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.CompleteQuit;
import com.bribetor.ischool.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.NetworkHelper;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基础的Activity
 * 继承FragmentActivity的封装
 */

public class BaseActivity extends FragmentActivity {

	protected Intent intent; 
	private String msg = "";
	/**
	 * This is parsed while the activity is constructed, so a "list.pagesize" property that is not
	 * a valid integer makes Integer.valueOf throw before onCreate runs.
	 */
	protected Integer pageSize = Integer.valueOf(ReadProperties.getPropertyByStr("list.pagesize"));
	public Context context = this;
	protected Activity activity;
	/**
	 * This is only ever set to true, so once isAdmin has seen "2" it keeps returning true for this
	 * instance.
	 */
	private boolean is_admin = false;

	protected ProgressDialog progressDialog; // 等待弹出框
	private LocationClient mLocClient;

	protected Map<String, Object> resInfo; // 返回值集合
	
	protected TextView backText;
	protected ImageView backImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here is printed and swallowed, which can leave options null or the
		// activity unregistered in CompleteQuit.
		try {
			// This must run before any setContentView call, so subclasses have to set their layout
			// after super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity = this;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// These are static, so every created activity overwrites them with its own display
			// metrics.
			Cache.SCREEN_WITH = dm.widthPixels;
			Cache.SCREEN_HEIGHT = dm.heightPixels;
			// The same placeholder covers loading, empty URIs and failures. RGB_565 uses 2 bytes
			// per pixel instead of 4 for ARGB_8888, and ImageScaleType.NONE decodes the image at
			// full size.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_default)
					.showImageForEmptyUri(R.drawable.img_default)
					.showImageOnFail(R.drawable.img_default).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.NONE).build();
			// activity加入list中
			CompleteQuit.getInstance().pushActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 返回 true:网络可用
	 * 
	 * @return
	 */
	public boolean getNetWorkState() {
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, and the check then yields false.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void quit() {
		try {
			//清空所有页面退出
			CompleteQuit.getInstance().exitAll(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Only String, Boolean, Integer and Float values are written; values of any other type,
	 * including null, are skipped silently. A null or empty map returns without opening the file.
	 * commit() writes synchronously, and its result is ignored.
	 */
	public void savaInitParams(Map<String, Object> map) {
		if (map == null || map.isEmpty())
			return;
		SharedPreferences settings = getSharedPreferences("SAVE_SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for (String key : map.keySet()) {
			Object val = map.get(key);
			if (val instanceof String)
				editor.putString(key, val.toString());
			else if (val instanceof Boolean)
				editor.putBoolean(key, (Boolean) val);
			else if (val instanceof Integer)
				editor.putInt(key, (Integer) val);
			else if (val instanceof Float)
				editor.putFloat(key, (Float) val);
		}
		editor.commit();
	}

	/**
	 * A null or empty key is ignored.
	 */
	public void removeInitParams(String key) {
		if (key == null || "".equals(key))
			return;
		SharedPreferences settings = getSharedPreferences("SAVE_SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Only the runtime class of type picks the getter, and its value is not used. For example,
	 * passing "String" reads with getString and returns "" when the key is absent. The other
	 * defaults are false, 0 and 0.0f, and any other type, including null, returns null.
	 */
	public Object getInitParams(String key, Object type) {
		SharedPreferences settings = getSharedPreferences("SAVE_SETTING", Context.MODE_PRIVATE);
		if (type instanceof String)
			return settings.getString(key, "");
		else if (type instanceof Boolean)
			return settings.getBoolean(key, false);
		else if (type instanceof Integer)
			return settings.getInt(key, 0);
		else if (type instanceof Float)
			return settings.getFloat(key, 0.0f);
		return null;
	}

	/**
	 * Returns every stored entry as a raw map, and the getters below read single keys from it.
	 */
	public Map getInitParams() {
		SharedPreferences settings = getSharedPreferences("SAVE_SETTING", Context.MODE_PRIVATE);
		return settings.getAll();
	}

	/**
	 * 获取班级code
	 * @return
	 */
	public String getClassCode() {
		String classCode = StringHelper.convertToString(getInitParams()
				.get("classCode"));
		return classCode;
	}
	public String getClassMateName() {
		String classmateName = StringHelper.convertToString(getInitParams()
				.get("classmateName"));
		return classmateName;
	}
	/**
	 * 获取当前登陆用户账号
	 *
	 * @return
	 */
	public String getUserAccount() {
		// Parses the whole stored user JSON on each call, and getUserName and getUserId_2 repeat
		// the same parse for their own key.
		String userAccount = StringHelper.convertToString(JSONUtil.readJsonMapObject(StringHelper.convertToString(getInitParams().get("USER_INFO_JSON"))).get("userAccount"));
		return userAccount;
	}

	public String getUserName() {
		String userNick = StringHelper.convertToString(JSONUtil.readJsonMapObject(StringHelper.convertToString(getInitParams().get("USER_INFO_JSON"))).get("userNick"));
		return userNick;
	}

	public String getUserId_2() {
		String userId = StringHelper.convertToString(JSONUtil.readJsonMapObject(StringHelper.convertToString(getInitParams().get("USER_INFO_JSON"))).get("userId"));
		return userId;
	}


	public boolean isAdmin() {
		// Only the string "2" turns admin on.
		String result = StringHelper.toString(JSONUtil.readJsonMapObject(StringHelper.convertToString(getInitParams().get("USER_INFO_JSON"))).get("isAdmin"));
		if("2".equals(result))
			is_admin = true;
		return is_admin;
	}

	public boolean checkApp(String packages) {
		boolean result = false;
		if (packages != null && !"".equals(packages)) {
			try {
				// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. A
				// name that is not found ends in the catch, so the method returns false. This
				// relies on activity, which is set in onCreate.
				activity.getPackageManager().getApplicationInfo(packages, PackageManager.GET_UNINSTALLED_PACKAGES);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 定位设置
	 */
	public void locationSet()
	{
		// Uses the client shared through MyApplication. The options must be applied before
		// start(), because setLocationOption reads mLocClient.
		mLocClient = ((MyApplication) getApplication()).mLocationClient;
		setLocationOption();
		mLocClient.start();
		mLocClient.requestLocation();
		mLocClient.requestPoi();
	}
	
	@SuppressLint("NewApi")
	public void setNetConnection()
	{
		View v = LayoutInflater.from(this).inflate(R.layout.sys_switch_network,
				null);

		// The view is already inflated at this point, but a finishing activity gets no dialog.
		if (isFinishing()) { // 页面正在关闭时不弹框
			return;
		}
		// The two-argument Builder and the device-default theme constant are newer APIs, which the
		// NewApi suppression on this method covers.
		final AlertDialog ad = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle("提示").setIcon(
				android.R.drawable.ic_dialog_alert)
				.setMessage("您的网络连接不可用，是否马上设置?").setView(v).show();

		// The buttons are looked up in v, the view passed to setView, so they belong to the dialog
		// just shown.
		ImageView btnWifi = (ImageView) v.findViewById(R.id.btn_newtwork_wifi);
		ImageView btnCell = (ImageView) v.findViewById(R.id.btn_newtwork_cell);
		ImageView btnSetting = (ImageView) v
				.findViewById(R.id.btn_action_setting);
		ImageView btnCancel = (ImageView) v
				.findViewById(R.id.btn_action_cancel);

		/** 打开Wifi */
		btnWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, " 正在打开Wifi网络，请稍侯...",
						Toast.LENGTH_LONG).show();
				// Each button does its action and then dismisses the dialog, so the dialog closes
				// in every case.
				NetworkHelper.toggleWifi(BaseActivity.this, true);
				ad.dismiss();
			}
		});

		/** 打开3G网络 */
		btnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, " 正在打开3G网络，请稍侯...",
						Toast.LENGTH_LONG).show();
				NetworkHelper.toggle3G(BaseActivity.this, true);
				ad.dismiss();
			}
		});

		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 2.3之前是WIRELESS，之后是SETTINGS

				// GINGERBREAD_MR1 is API 10, so this means API 11 or later.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
				ad.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	// 设置定位的模式
	public void setLocationOption()
	{
		// Requires mLocClient to be set, as locationSet does. Calling this first on a fresh
		// instance throws a NullPointerException.
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式，
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setAddrType("all");// 返回的定位结果有地址信息
		option.setPoiNumber(3000); // 最多返回的个数
		option.disableCache(true);// 禁止启用缓存
		// 180000 ms means a location report every 3 minutes.
		option.setScanSpan(180000);// 返回定位数据的时间，毫秒
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置当GPS连接出异常时，
								// 是否从网络获取
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 极光设标签
	 */
	Set<String> tags = new HashSet<String>();
	/**
	 * Tags are added to the tags field, so they build up across calls, and the HashSet drops
	 * duplicates. A missing user JSON reads back as "", which skips the block.
	 */
	public void setJpushAliasAndTag()
	{
		// 初始化登录信息
		String LocalUserinfo = StringHelper.convertToString(getInitParams("USER_INFO_JSON","String"));
		if (LocalUserinfo.length() > 0) {
			Map<String, Object> userinfomap = JSONUtil
					.readJsonMapObject(LocalUserinfo);
			tags.add(StringHelper.convertToString(userinfomap.get("schoolCode")));// 学校
			tags.add(StringHelper.convertToString(userinfomap.get("schoolAreaCode")));// 市
			String userId = StringHelper.convertToString(userinfomap
					.get("userId"));
			String account = StringHelper.convertToString(userinfomap
					.get("userAccount"));
			String mobile = StringHelper
					.convertToString(getInitParams(Constants.ALIAS_MOBILE,"String"));
		}
	}

	/**
	 * Takes a View so it fits the signature that a layout's onClick attribute needs.
	 */
	public void toBack (View view){
		activity.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paired onResume and onPause calls let Umeng time each page session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Built in onCreate, so this is null before then or if setup threw.
	 */
	public DisplayImageOptions options;
	private static class ImageLoadingDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static and shared by all instances, and it is never cleared. It grows by
		 * one entry per distinct URI, and contains() scans it linearly.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Fades in over 500 ms only the first time a given URI finishes loading in this
			// process. For example, a second load of the same URI shows without animation.
			if (loadedImage != null && imageUri != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * A single listener instance is kept per activity and can be passed to imageLoader display
	 * calls together with options.
	 */
	public ImageLoadingListener imageListener = new ImageLoadingDisplayListener();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The dialog cannot be cancelled, so it closes only through its buttons. The callback runs
	 * after the dialog is dismissed, so it may open another.
	 */
	public void showConfirm(final ConfirmInterface i , String content) {
		// The listeners below go through the shared confirmDialog field, so a tap acts on
		// whichever dialog the field holds at that moment.
		confirmDialog = new Dialog(this, R.style.citysSelect);
		confirmDialog.setContentView(R.layout.dialog_confirm);
		confirmDialog.setCancelable(false);
		TextView contentView = (TextView) confirmDialog
				.findViewById(R.id.dialogContent);
		TextView cancleBt = (TextView) confirmDialog.findViewById(R.id.cancleBt);
		TextView confirmBt = (TextView) confirmDialog
				.findViewById(R.id.confirmBt);
		contentView.setText(content);
		cancleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field is cleared before the callback runs, so a dialog opened by the
				// callback stays in the field.
				if (confirmDialog != null) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
				// With a null callback the buttons only close the dialog.
				if(i != null){
					i.cancle();
				}
			}
		});
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
				if(i != null){
					i.confirm();
				}
			}
		});
		confirmDialog.show();
	}
	
	/**
	 * Shared by showConfirm and showConfirmVerify, so only the most recently shown dialog is
	 * tracked. It is null when none is open.
	 */
	private Dialog confirmDialog;
	/**
	 * confirm runs for confirmBt and cancle runs for cancleBt.
	 */
	public  interface ConfirmInterface{
		void confirm();
		void cancle();
	}

	/**
	 * Works like showConfirm but uses a three-button layout whose labels come from the caller. The
	 * noconfirmBt button maps to noVerify.
	 */
	public void showConfirmVerify(final ConfirmVerifyInterface i , String content , String cancleText , String noVerifyText , String confirmText) {
		confirmDialog = new Dialog(this, R.style.citysSelect);
		confirmDialog.setContentView(R.layout.dialog_confirm_verify);
		confirmDialog.setCancelable(false);
		TextView contentView = (TextView) confirmDialog
				.findViewById(R.id.dialogContent);
		TextView cancleBt = (TextView) confirmDialog.findViewById(R.id.cancleBt);
		TextView confirmBt = (TextView) confirmDialog
				.findViewById(R.id.confirmBt);
		TextView noVerify = (TextView) confirmDialog
				.findViewById(R.id.noconfirmBt);
		contentView.setText(content);
		cancleBt.setText(cancleText);
		confirmBt.setText(confirmText);
		noVerify.setText(noVerifyText);
		cancleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed and the field cleared before the callback, as in
				// showConfirm.
				confirmDialog.dismiss();
				confirmDialog = null;
				if(i != null){
					i.cancle();
				}
			}
		});
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
				confirmDialog = null;
				if(i != null){
					i.confirm();
				}
			}
		});
		noVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
				confirmDialog = null;
				if(i != null){
					i.noVerify();
				}
			}
		});
		confirmDialog.show();
	}

	/**
	 * Has one callback per button of the verify dialog: cancleBt, confirmBt and noconfirmBt.
	 */
	public  interface ConfirmVerifyInterface {
		void confirm();
		void cancle();

		void noVerify();
	}
}
