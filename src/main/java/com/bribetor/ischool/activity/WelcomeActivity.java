/*
 * Startup screen that asks for runtime permissions, checks for an app update and then sends the
 * user on to school selection or a login screen. When the device is online, getUpdateData posts
 * the installed version to the update endpoint. Its callback stores the answer in updateInfo and
 * then does one of three things: it shows the update dialog, warns that there is no SD card, or
 * calls JudgeJump. JudgeJump and jumpToMain pick the next screen from saved preferences and close
 * this one, so every path either leaves this activity or waits on a dialog.
 */
package com.bribetor.ischool.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.mivebex.wifi.activity.SchoolSelActivity;
import com.mivebex.wifi.commwifi.WifiLoginActivity;
import com.mivebex.wifi.entity._UpdateInfo;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.mivebex.wifi.utils.PerfUtil;
import com.mivebex.wifi.view.UpdateDialogView;
import com.mivebex.wifi.vpn.VpnLoginActivity;
import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.CommonUtils;
import com.bribetor.ischool.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeActivity extends BaseActivity {
	private Activity activity;
	private _UpdateInfo updateInfo;
	ProgressBar progressBar;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; once content has been added, the framework rejects a
		// window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		activity = WelcomeActivity.this;
		//询问用户是否允许权限
		askUserAllow();
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		locationSet();

		// When offline, the update check is skipped and routing happens at once. If getUpdateData
		// throws before the request is sent, the error is only logged and no navigation follows
		// from here.
		if (getNetWorkState()) {
			try {
				getUpdateData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			jumpToMain();
		}
	}

	@SuppressLint("NewApi")
	private void askUserAllow() {
		// Runtime permission checks exist only from API 23 (M); older devices were granted these
		// at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int REQUEST_CODE_CONTACT = 101;
			String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA};
			// At the first permission that is not granted, all three are requested together and
			// the loop stops, so the system prompt is raised at most once per call.
			for (String str : permissions) {
				if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
					//申请权限
					requestPermissions(permissions, REQUEST_CODE_CONTACT);
					return;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends {"curr_var": installed version, "os_type": "0"} as JSON in the form field "req", with
	 * a 4000 ms timeout; everything afterwards happens in the callback.
	 */
	public void getUpdateData() {
		String reqJson = "";
		Map<String, Object> mapParm = new HashMap<String, Object>();
		mapParm.put("curr_var", CommonUtils.getVersion(activity));
		mapParm.put("os_type", "0");
		reqJson = JSONUtil.writeMapJSON(mapParm);

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(4000);
		final AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("req", reqJson);

		finalHttp.post(Constants.URL_WiFI_UPDATE, ajaxParams, new AjaxCallBack<String>() {
			// On a network error or timeout the app moves on as if there were no update, and the
			// progress bar is hidden.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				JudgeJump();

				progressBar.setVisibility(View.INVISIBLE);
			}

			public void onSuccess(String strRes) {
				// An empty body is treated as "no update".
				if (strRes == null || strRes.length() == 0) {
					JudgeJump();

					return;

				}
				Map<String, String> resMap = JSONUtil.readJsonMap(strRes);

				updateInfo = new _UpdateInfo();
				updateInfo.SoftVersion = resMap.get("update_ver");
				updateInfo.Description = resMap.get("update_info");
				updateInfo.Url = resMap.get("update_url");

				// An update is offered only when update_ver is non-empty and is_update is exactly
				// "1". For example, is_update "0" or a missing is_update goes straight to
				// JudgeJump.
				if (updateInfo == null || updateInfo.SoftVersion == null
						|| updateInfo.SoftVersion.length() <= 0
						|| StringHelper.convertToString(resMap.get("is_update")).length() <= 0
						|| !"1".equals(resMap.get("is_update"))) {
					JudgeJump();

				} else {
					boolean isMustUpdate = false;
					if ("1".equals(resMap.get("is_force_update"))) {
						isMustUpdate = true;
					}

					// Without mounted external storage the download cannot be saved. For a forced
					// update, the dialog's OK button closes the app and no routing happens. For an
					// optional update, the dialog is shown and routing proceeds immediately.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if (isMustUpdate) {
							popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", true);
						} else {
							popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", false);
							JudgeJump();

						}
					} else {
						showUpdateInfo(isMustUpdate);
					}

				}

			}

		});
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * When finishActivity is true, pressing OK also finishes this activity; otherwise it only
	 * dismisses the dialog.
	 */
	private void popMsgBox(String msg, final boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (finishActivity) {
					dialog.dismiss();
					WelcomeActivity.this.finish();
				} else {
					dialog.dismiss();
				}

			}
		});

		builder.show();
	}

	private void showUpdateInfo(boolean isMustUpdate) {
		// A finished download closes this screen, while quitting the dialog continues the normal
		// routing as if no update existed.
		UpdateDialogView updateDialogView = new UpdateDialogView(activity, updateInfo, isMustUpdate) {
			@Override
			protected void SetOnDownloadFinished() {
				super.SetOnDownloadFinished();
				activity.finish();
			}

			@Override
			protected void SetOnQuit() {
				super.SetOnQuit();
				JudgeJump();
			}
		};

		try {
			updateDialogView.showView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void JudgeJump(){
		// The network is checked again because it may have dropped during the update request; when
		// offline, setNetConnection is called instead of navigating.
		if (!getNetWorkState()) {
			setNetConnection();
		} else {
			jumpToMain();
		}
	}

	/**
	 * With no saved school the user goes to school selection. A schType of "1" opens VPN login,
	 * and any other value opens Wi-Fi login. Both login screens receive Cache.USER_INFO as JSON
	 * under "userinfo".
	 */
	private void jumpToMain() {
		String school=PerfUtil.getStringPref(activity, "school", null);
		String schType=PerfUtil.getStringPref(activity, "schType", null);
		if(TextUtils.isEmpty(school)){
			intent = new Intent(activity, SchoolSelActivity.class);
			activity.startActivity(intent);
		}else{
			if(schType.equals("1")){
				intent = new Intent(activity, VpnLoginActivity.class);
				intent.putExtra("userinfo",JSONUtil.writeMapJSON(Cache.USER_INFO));
				activity.startActivity(intent);
			}else {
				intent = new Intent(activity, WifiLoginActivity.class);
				intent.putExtra("userinfo",JSONUtil.writeMapJSON(Cache.USER_INFO));
				activity.startActivity(intent);
			}
		}
		// Finishing here keeps Back from returning to the welcome screen.
		finish();
	}

}
