/*
 * A Fragment for the "my" tab that shows the user's profile header and a menu of rows, lets the
 * user log out or quit, and checks the server for app updates. Login state is read from the shared
 * static Cache.USER_INFO: null means logged out, and most rows then send the user to LoginActivity
 * instead of their own screen. onCreateView inflates and keeps the layout, onActivityCreated binds
 * the views and calls initView to wire listeners, and onResume refreshes the avatar, nickname and
 * signature when the fragment returns. The update row posts the current version as JSON and, on
 * success, fills updateInfo before showing either a message box or an update dialog.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.app.WebAppActivity;
import com.bribetor.ischool.client.BaseClient;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.entity.IschoolAppInfo;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.CommonUtils;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.bribetor.ischool.view.CommonAlertDialog;
import com.mivebex.wifi.entity._UpdateInfo;
import com.mivebex.wifi.view.UpdateDialogView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MyInfoActivity extends Fragment {
	/**
	 * Host activity, cached in onCreateView; every listener uses it, and several casts assume it
	 * is a BaseActivity.
	 */
	private Activity activity;
	private SharedPreferences sp;
	private TextView top_title;
	private View view;
	private Button bt_zhux;
	private RelativeLayout lay_head_no;
	private RelativeLayout lay_head;
	private RelativeLayout lay_myinfo;
	private RelativeLayout lay_uppwd;
	private RelativeLayout lay_floorAdmin;
	private RelativeLayout lay_about;
	private RelativeLayout lay_sug;
	private RelativeLayout lay_update;
	private RelativeLayout lay_share;
	private Button bt_quit;
	private TextView tvNikeName;
	private TextView tvQianMing;
	private TextView tv_floorAdmin_line;
	private ImageView bt_head;
	private long mExitTime = 0;
	private UserClient userClient;
	/**
	 * Filled in the update request's onSuccess and read by showUpdateInfo, so that dialog can only
	 * be built after a successful response.
	 */
	private _UpdateInfo updateInfo;

	/**
	 * onFailure hides this only when it is non-null.
	 */
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cached before onActivityCreated, which calls initView, which depends on it.
		this.activity = getActivity();
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.my_activity, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The lookups below use the view stored by onCreateView, and they must finish before
		// initView, which sets listeners on these fields.
		super.onActivityCreated(savedInstanceState);
		tvNikeName = (TextView) view.findViewById(R.id.tvNikeName);
		tvQianMing = (TextView) view.findViewById(R.id.tvQianMing);
		tv_floorAdmin_line = (TextView) view.findViewById(R.id.tv_floorAdmin_line);
		lay_head_no = (RelativeLayout) view.findViewById(R.id.lay_head_no);
		lay_head = (RelativeLayout) view.findViewById(R.id.lay_head);
		lay_myinfo = (RelativeLayout) view.findViewById(R.id.lay_myinfo);
		lay_uppwd = (RelativeLayout) view.findViewById(R.id.lay_uppwd);
		lay_floorAdmin = (RelativeLayout) view.findViewById(R.id.lay_floorAdmin);
		lay_about = (RelativeLayout) view.findViewById(R.id.lay_about);
		lay_sug = (RelativeLayout) view.findViewById(R.id.lay_sug);
		lay_update = (RelativeLayout) view.findViewById(R.id.lay_update);
		lay_share = (RelativeLayout) view.findViewById(R.id.lay_share);
		bt_zhux = (Button) view.findViewById(R.id.bt_zhux);
		bt_quit = (Button) view.findViewById(R.id.bt_quit);
		initView();
	}

	private void initView() {
		top_title = (TextView) view.findViewById(R.id.top_title);
		top_title.setText(this.getResources().getString(R.string.main_my));

		// The logged-in header replaces the "not logged in" header whenever USER_INFO is set.
		if (Cache.USER_INFO != null) {
			lay_head_no.setVisibility(View.GONE);
			lay_head.setVisibility(View.VISIBLE);
			// The floor-admin row and its divider are only ever made visible here, never hidden,
			// so when the flag is false their visibility is whatever the layout gives them.
			if (Cache.getIsfloorAdmin()) {
				lay_floorAdmin.setVisibility(View.VISIBLE);
				tv_floorAdmin_line.setVisibility(View.VISIBLE);
			}
		} else {
			lay_head_no.setVisibility(View.VISIBLE);
			lay_head.setVisibility(View.GONE);

		}
		bt_head = (ImageView) view.findViewById(R.id.im_head);

		// A bitmap already held in Cache is used directly; only without one does the code fall
		// back to loading the image from its URL.
		if (Cache.USER_INFO != null && Cache.getHeadImg_bitmap() != null) {
			bt_head.setImageBitmap(Cache.getHeadImg_bitmap());
		} else {

			Bitmap loadingBitmap = null;
			FinalBitmap fb = FinalBitmap.create(activity);
			try {
				// getCanonicalPath can throw IOException; the catch then leaves loadingBitmap
				// null, so the image loads with no placeholder or error image.
				fb.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
				fb.configRecycleImmediately(false);
				loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default)).getBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (Cache.USER_INFO != null && StringHelper.isNotBlank(StringHelper.convertToString(Cache.getHeadImg1()))) {

				// The download starts only when the host reports a network; otherwise a one-second
				// toast is shown and the view keeps its current image.
				if (((BaseActivity) activity).getNetWorkState()) {
					fb.display(bt_head, StringHelper.convertToString(Cache.getHeadImg1()), loadingBitmap, loadingBitmap);
				} else {
					ToastUtils toast = new ToastUtils(activity);
					toast.show(getString(R.string.net_error), 1000);
				}
			}
		}
		

		// The logged-out header always opens the login screen.
		lay_head_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);

			}
		});

		lay_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					MyInfoEditActivity.invoke(activity);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		lay_myinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Cache.USER_INFO != null) {
					MyInfoEditActivity.invoke(activity);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		lay_uppwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					UpdatePwdActivity.invoke(activity);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		lay_floorAdmin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {

					// Builds an app descriptor for WebAppActivity, passed under the key "app",
					// whose page address comes from the property "wanwei.imlouzhang".
					IschoolAppInfo tempapp = new IschoolAppInfo();
					tempapp.setAppId("");
					tempapp.setAppName("我是楼长");
					tempapp.setAppIntroduction("我是楼长");
					tempapp.setWebappURL(ReadProperties
							.getPropertyByStr("wanwei.imlouzhang"));
					Bundle bundle = new Bundle();
					bundle.putSerializable("app", tempapp);
					Intent intent = new Intent(activity,
							WebAppActivity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);

				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		lay_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.invoke(activity);
			}
		});

		lay_sug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					SuggestActivity.invoke(activity);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		lay_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a network the request is never sent; UnsupportedEncodingException from
				// building the body is only logged.
				if (((BaseActivity) activity).getNetWorkState()) {
					try {
						getUpdateData();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else {
					ToastUtils toast = new ToastUtils(activity);
					toast.show(MyInfoActivity.this.getString(R.string.net_error), 1000);
				}

			}
		});

		lay_uppwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 如果USER_INFO 不为空则进入修改密码流程，否则转到登录界面
				 */
				if (Cache.USER_INFO != null) {
					UpdatePwdActivity.invoke(activity);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Both the logout and quit buttons are shown only to a logged-in user.
		if (Cache.USER_INFO != null) {
			bt_zhux.setVisibility(View.VISIBLE);
			bt_quit.setVisibility(View.VISIBLE);
		} else {
			bt_zhux.setVisibility(View.GONE);
			bt_quit.setVisibility(View.GONE);
		}

		bt_zhux.setOnClickListener(CustomZhuXiaoPopBox);
		bt_quit.setOnClickListener(CustomQuitPopBox);

		// onResume sets these two fields again, so edits made on other screens appear when the
		// user comes back.
		tvNikeName.setText(Cache.getUserNick());
		tvQianMing.setText(Cache.getUserSign());
	}



	@Override
	public void onResume() {
		super.onResume();
		// When no cached bitmap exists but a head image URL does, this branch also switches to the
		// logged-in header and shows both buttons, so a login made while the fragment stayed alive
		// appears on return.
		if (Cache.USER_INFO != null) {				
			if(Cache.getHeadImg_bitmap()!=null){
				bt_head.setImageBitmap(Cache.getHeadImg_bitmap());
			}else if(StringHelper.isNotBlank(Cache.getHeadImg1())){
				lay_head_no.setVisibility(View.GONE);
				lay_head.setVisibility(View.VISIBLE);
				if (((BaseActivity) activity).getNetWorkState()) {
					Bitmap loadingBitmap=null;
					FinalBitmap fb = FinalBitmap.create(activity);
					// Unlike initView, no placeholder is used here, and no toast is shown when the
					// network is down.
					fb.display(bt_head, StringHelper.convertToString(Cache.getHeadImg1()), loadingBitmap, loadingBitmap);
				}
				bt_zhux.setVisibility(View.VISIBLE);
				bt_quit.setVisibility(View.VISIBLE);
			}
		}
	
		tvNikeName.setText(Cache.getUserNick());
		tvQianMing.setText(Cache.getUserSign());
		// Paired with onPageEnd in onPause; the page is named after the host activity's simple
		// class name, not this fragment.
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
	}

	// 注销按钮

	private View.OnClickListener CustomZhuXiaoPopBox = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirmation dialog for logging out; the right button only dismisses it.
			CommonAlertDialog dialog = new CommonAlertDialog(activity, "提示", "确定要注销吗？", "确定", "取消") {

				@Override
				public void onClickBtnRight(AlertDialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onClickBtnLeft(AlertDialog dialog) {
					// The map is cleared before the reference is nulled, so any other code still
					// holding the same map sees it empty.
					if (Cache.USER_INFO != null) {
						Cache.USER_INFO.clear();
					}
					Cache.USER_INFO = null;
					// Removes "userName" and then clears the whole "passwordFile" store, so
					// nothing saved in it survives a logout.
					sp = activity.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("userName");
					editor.commit();
					editor.clear();
					editor.commit();
					final Intent intent = new Intent(activity, LoginActivity.class);
					// CLEAR_TOP brings LoginActivity to the front, and finishing the host removes
					// this screen from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//注销
					activity.startActivity(intent);
					activity.finish();
				}
			};
			dialog.show();
		}
	};

	// 退出按钮

	private View.OnClickListener CustomQuitPopBox = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonAlertDialog dialog = new CommonAlertDialog(activity, "提示", "确定要退出吗？", "确定", "取消") {

				@Override
				public void onClickBtnRight(AlertDialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onClickBtnLeft(AlertDialog dialog) {
					// Quitting only nulls the in-memory login; unlike logout, the saved
					// preferences are left in place before BaseActivity.quit runs.
					Cache.USER_INFO = null;
					((BaseActivity) activity).quit();
					dialog.dismiss();
				}
			};
			dialog.show();
		}
	};

	/**
	 * Sends a body such as {"curr_var": <version>, "os_type": "android"} to server.url plus
	 * "/UpdateInfo"; the result arrives later in the callback, so this method returns before any
	 * dialog appears.
	 */
	public void getUpdateData() throws UnsupportedEncodingException {

		Map<String, Object> mapParm = new HashMap<String, Object>();
		mapParm.put("curr_var", CommonUtils.getVersion(activity));
		mapParm.put("os_type", "android");

		String strparam = JSONUtil.writeMapJSON(mapParm);

		String serverUrl = ReadProperties.getPropertyByStr("server.url");
		String parturl = "/UpdateInfo";
		final BaseClient baseclient = new BaseClient();
		FinalHttp finalHttp = new FinalHttp();
		// The body is encoded as UTF-8 and declared as JSON, both on the entity and in the post
		// call.
		StringEntity entity = new StringEntity(strparam, "UTF-8");
		entity.setContentType("application/json");
		finalHttp.post(serverUrl + parturl, entity, "application/json", new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				new ToastUtils(activity).show(activity.getString(R.string.catch_error), 1000);
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				// A null or empty body skips parsing; otherwise the "data" object from
				// BaseClient.getMessage supplies the fields.
				if (t != null && t.length() != 0) {
					Map<String, Object> resMap = (Map<String, Object>) baseclient.getMessage(t).get("data");
					updateInfo = new _UpdateInfo();
					if (resMap != null) {
						updateInfo.SoftVersion = StringHelper.convertToString(resMap.get("update_ver"));
						updateInfo.Description = StringHelper.convertToString(resMap.get("update_info"));
						updateInfo.Url = StringHelper.convertToString(resMap.get("update_url"));
					}

					// When resMap is null, SoftVersion stays null and the short-circuit stops
					// before resMap is read again. An update is offered only when is_update equals
					// the string "1": for example,
					// {"update_ver":"2.1","is_update":"1","is_force_update":"0"} leads to an
					// optional update, while a numeric 1 would not match.
					if (updateInfo != null && updateInfo.SoftVersion != null && updateInfo.SoftVersion.length() > 0 && StringHelper.convertToString(resMap.get("is_update")).length() > 0
							&& "1".equals(resMap.get("is_update"))) {

						boolean isMustUpdate = false;
						if ("1".equals(resMap.get("is_force_update"))) {
							isMustUpdate = true;
						}
						// Without mounted external storage a message box replaces the update
						// dialog, and the forced-update flag is passed along to it.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							if (isMustUpdate) {
								popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", true);
							} else {
								popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", false);
							}

						} else {
							showUpdateInfo(isMustUpdate);
						}
					} else {
						new ToastUtils(activity).show("您已经是最新版，无需更新！", 1000);
					}

				} else {
					new ToastUtils(activity).show("没有要更新的信息！", 1000);
				}
			}

		});
	}

	/**
	 * Shows a single-button message box; both values of the flag just dismiss it.
	 */
	private void popMsgBox(String msg, final boolean isMustUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isMustUpdate) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	private void showUpdateInfo(boolean isMustUpdate) {

		// The dialog receives the filled updateInfo and the forced flag; both overrides only call
		// the superclass, and any exception from showView is logged.
		UpdateDialogView updateDialogView = new UpdateDialogView(activity, updateInfo, isMustUpdate) {
			@Override
			protected void SetOnQuit() {
				super.SetOnQuit();
			}

			@Override
			protected void SetOnDownloadFinished() {
				super.SetOnDownloadFinished();
			}
		};
		try {
			updateDialogView.showView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
