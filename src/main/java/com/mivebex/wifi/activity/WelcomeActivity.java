/*
 * Acts as the launch screen: onCreate opens WifiLoginActivity right away and finishes itself. The
 * class also holds an update check. getUpdateData posts the installed version to the update URL
 * and fills updateInfo from the reply. It then shows the download dialog, warns that external
 * storage is missing, or goes on to WifiLoginActivity. showTodayPic sets the splash background
 * from welcomeImgFilePath when that file exists.
 */
package com.mivebex.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.commwifi.WifiLoginActivity;
import com.mivebex.wifi.entity._UpdateInfo;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.mivebex.wifi.view.UpdateDialogView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeActivity extends BaseActivity{
	private Activity activity;
	/**
	 * Hidden only when the update request fails.
	 */
	ProgressBar progressBar;
	private String welcomeImgFilePath;
	/**
	 * Filled in getUpdateData's success path and read by showUpdateInfo, so showUpdateInfo needs
	 * it set first.
	 */
	private _UpdateInfo updateInfo;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		activity = this;
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		// 直接进入登录界面
		Intent intent=new Intent(activity, WifiLoginActivity.class);
		startActivity(intent);
		activity.finish();

	}
	
	@Override
	protected void onPause() {	
		super.onPause();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void showTodayPic(){
		try {
		    // exists() guards against a missing file; any other exception, such as one from a null
		    // path, is caught and printed.
		    File imgFile = new File(welcomeImgFilePath);
		    if(imgFile.exists()){
		    	Drawable drawable = Drawable.createFromPath(welcomeImgFilePath);
		    	RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.rel_splash);
		    	layout.setBackgroundDrawable(drawable);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}		
	}	
	
	//版本更新检查
	
	public void getUpdateData() {
		Map<String, Object> mapParm = new HashMap<String, Object>();
		// Blank user fields and os_type "0" are sent along with the version returned by
		// getVersion.
		mapParm.put("user_id", "");
		mapParm.put("user_name", "");
		mapParm.put("curr_var", getVersion(activity));
		mapParm.put("os_type", "0");
		String strparam = JSONUtil.writeMapJSON(mapParm);

		AjaxParams params = new AjaxParams();
		// The JSON goes out as a form field named req, not as the raw request body.
		params.put("req", strparam);

		FinalHttp fh = new FinalHttp();

		fh.post(Constants.URL_WiFI_UPDATE, params,new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Any network failure skips the update and goes on to login.
				Intent intent=new Intent(activity, WifiLoginActivity.class);
				startActivity(intent);
				finish();
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(final String t) {
				if(t==null||t.length()==0){
					Intent intent=new Intent(activity, WifiLoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					Map<String, String> resMap = JSONUtil.readJsonMap(t);
					
					updateInfo = new _UpdateInfo();
					updateInfo.SoftVersion = resMap.get("update_ver");
					updateInfo.Description = resMap.get("update_info");
					updateInfo.Url = resMap.get("update_url");

					// An update is offered only when update_ver is non-empty and is_update equals
					// "1"; for example, is_update "0" goes straight to login.
					if (updateInfo != null && updateInfo.SoftVersion != null
							&& updateInfo.SoftVersion.length() > 0
							&& resMap.get("is_update").length()>0
							&& "1".equals(resMap.get("is_update"))) {
						boolean isMustUpdate=false;
						// is_force_update "1" makes the update mandatory; any other value leaves
						// it optional.
						if("1".equals(resMap.get("is_force_update"))){
							isMustUpdate=true;
						}
						String state = Environment.getExternalStorageState();
						// The download needs mounted external storage; without it, a forced update
						// shows a box whose OK button closes this activity, and an optional one
						// shows the box and opens login straight away.
						if (state.equals(Environment.MEDIA_MOUNTED)) {
							showUpdateInfo(isMustUpdate);
						}else{
							if(isMustUpdate){
								popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", true);
							}else{
								popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", false);
								Intent intent=new Intent(activity, WifiLoginActivity.class);
								startActivity(intent);
								finish();
							}
							
						}
						
					}else{
						Intent intent=new Intent(activity, WifiLoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}	

	@Override
	public void finish() {
		super.finish();
	}
	
	private void popMsgBox(String msg, final boolean finishActivity) {
		// finishActivity decides whether OK also finishes this activity; the dialog is dismissed
		// either way.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(finishActivity){
					dialog.dismiss();
					finish();
				}else{
					dialog.dismiss();
				}			
			}
		});
		builder.show();
	}
	
	private void showUpdateInfo(boolean isMustUpdate) {
		// A finished download closes this activity; quitting the dialog goes on to login.
		UpdateDialogView updateDialogView = new UpdateDialogView(activity,updateInfo, isMustUpdate){

			@Override
			protected void SetOnDownloadFinished() {
				super.SetOnDownloadFinished();
				activity.finish();
			}

			@Override
			protected void SetOnQuit() {
				super.SetOnQuit();
				Intent intent=new Intent(activity, WifiLoginActivity.class);
				startActivity(intent);
				finish();
			}
			
		};
		try{
			updateDialogView.showView();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
