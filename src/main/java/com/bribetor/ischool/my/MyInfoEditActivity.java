/*
 * Lets the user view and edit their profile (avatar, nickname, signature, sex and birthday),
 * seeded from Cache, and save it to the server. Tapping the avatar opens PicSelActivity, which
 * broadcasts RecIMG_ACTION back. The registered receiver starts the camera or the gallery, both
 * results pass through CropImageActivity, and the cropped file is shown, cached and uploaded with
 * FinalHttp. Nickname and signature are edited in UserInfoEditActivity through
 * startActivityForResult, and the birthday through a DatePickerDialog opened by a Handler. Save
 * runs UpdateUserInfo, which reads the on-screen values, calls UserClient, then updates Cache and
 * the persisted params before finishing.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.BaseClient;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.cropimg.CropImageActivity;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyInfoEditActivity extends BaseActivity {
	private TextView top_title, tvNikeName, tvQianMing, tv_E_nikename;
	private RadioGroup radioGroup;
	private Button bt_save;
	private RelativeLayout lay_nikename, lay_birthday;
	private TextView tv_E_birthday;
	private ImageView bt_head, btback, im_QMedit;// 修改签名
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so each value
	 * must stay distinct from the others.
	 */
	private static final int FLAG_CHOOSE_IMG = 5; // 从本地选取
	private static final int FLAG_CHOOSE_PHONE = 6; // 拍照
	private static final int FLAG_MODIFY_FINISH = 7; // 结果
	private static final int EDIT_QIANMING = 10; // 编辑签名
	private static final int EDIT_NIKENAME = 11; // 编辑昵称
	private static final int EDIT_YUANXI = 12; // 编辑院系
	private static final int EDIT_ZHUANYE = 13; // 编辑专业
	private static final int EDIT_SCHOOL = 14; // 编辑学校

	/**
	 * Static, so the camera file name set in doGoToPhone is still there when onActivityResult
	 * rebuilds the photo path; the camera result's Intent is not read.
	 */
	private static String localTempImageFileName = ""; // 照片名称
	public static final String IMAGE_PATH = "ischool_img";
	/**
	 * Computed once at class load; the camera output and its directory live under this
	 * external-storage folder.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");

	/**
	 * mMonth is 0-based, as Calendar and DatePicker use it, and is shifted by one only when shown
	 * or parsed.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * DATE_DIALOG_ID keys the managed date dialog in showDialog/onCreateDialog/onPrepareDialog;
	 * SHOW_DATAPICK is the Handler message that opens it.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	private Activity activity;
	/**
	 * Filled on the background thread by UpdateUserInfo and reused in onPostExecute to update
	 * Cache with exactly what was sent.
	 */
	private String SEX, USER_CSRQ, USER_NICK, USER_SIGN;// 性别，生日，昵称，签名
	private UserClient userClient;

	/**
	 * Shared by the signature icon, nickname row and birthday row; any exception from toMenuItem
	 * is printed and swallowed.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				toMenuItem(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Receives the choice broadcast by PicSelActivity: "phone" starts the camera, "img" the
	 * gallery, and any other action or value is ignored.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.RecIMG_ACTION)) {
				String todo = intent.getStringExtra("todo");
				if (todo.equals("phone")) {// 拍照
					doGoToPhone();
				}
				if (todo.equals("img")) {// 本地
					doGoToImg();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_edit);
		activity = this;
		im_QMedit = (ImageView) findViewById(R.id.im_QMedit);// 编辑签名
		tvQianMing = (TextView) findViewById(R.id.tvQianMing);// 签名
		tvNikeName = (TextView) findViewById(R.id.tvNikeName);// 昵称
		tv_E_nikename = (TextView) findViewById(R.id.tv_E_nikename);// 编辑昵称
		radioGroup = (RadioGroup) findViewById(R.id.rdosex);// 性别
		tv_E_birthday = (TextView) findViewById(R.id.tv_E_birthday);// 编辑生日
		lay_nikename = (RelativeLayout) this.findViewById(R.id.lay_nikename);// 编辑昵称
		lay_birthday = (RelativeLayout) this.findViewById(R.id.lay_birthday);// 编辑生日
		bt_save = (Button) findViewById(R.id.bt_save);// 保存
		// Registered in onCreate so the broadcast sent while PicSelActivity is on top still
		// arrives; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.RecIMG_ACTION);
		activity.registerReceiver(this.myReceiver, filter);
		this.initView();// 初始化界面
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("个人信息");
		this.btback = (ImageView) findViewById(R.id.btback);
		this.btback.setVisibility(View.VISIBLE);
		this.btback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		bt_head = (ImageView) findViewById(R.id.im_head);// 头像
		// A cached bitmap is shown directly. Otherwise the avatar URL is loaded with FinalBitmap,
		// using a disk cache in the app files dir and head_default as both the loading and the
		// failure image.
		if (Cache.USER_INFO == null || Cache.getHeadImg_bitmap() == null) {
			Bitmap loadingBitmap = null;
			FinalBitmap finalBitmap = FinalBitmap.create(activity);
			try {

				// If getCanonicalPath throws, loadingBitmap stays null and display runs without a
				// placeholder.
				finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
				finalBitmap.configRecycleImmediately(false);
				BitmapDrawable loadingDrawable = (BitmapDrawable) activity.getResources().getDrawable(
						R.drawable.head_default);
				loadingBitmap = loadingDrawable.getBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String photoUrl = "";
			if (Cache.USER_INFO != null) {
				photoUrl = StringHelper.convertToString(Cache.getHeadImg1()); // 头像URL
			}
			// A blank URL, or no USER_INFO, loads nothing and leaves the layout's image.
			if (StringHelper.isNotBlank(photoUrl)) {
				if (getNetWorkState()) {
					finalBitmap.display(bt_head, StringHelper.convertToString(Cache.getHeadImg1()), loadingBitmap,
							loadingBitmap);
				} else {
					new ToastUtils(activity).show(getString(R.string.net_error), 1000);
				}
			}
		} else {
			bt_head.setImageBitmap(Cache.getHeadImg_bitmap());
		}

		this.bt_head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, PicSelActivity.class);
				startActivity(intent);
			}
		});
		// tvNikeName shows the saved nickname, while tv_E_nikename holds the editable copy that is
		// sent on save.
		this.tvQianMing.setText(StringHelper.convertToString(Cache.getUserSign()));// 签名
		this.tvNikeName.setText(StringHelper.convertToString(Cache.getUserNick()));// 昵称
		// "请填写" stands for an empty value. UpdateUserInfo maps it back to "", so the two strings
		// must stay identical.
		this.tv_E_nikename.setText(StringHelper.convertToString(Cache.getUserNick()).equals("") ? "请填写" : StringHelper
				.convertToString(Cache.getUserNick()));// 昵称
		// Sex "0" checks the first radio button and "1" the second; any other value leaves the
		// layout default.
		if (StringHelper.convertToString(Cache.getSex()).equals("0")) {
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		}
		if (StringHelper.convertToString(Cache.getSex()).equals("1")) {
			((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
		}
		// With no birthday the picker opens on today's date while the field shows the placeholder.
		if (StringHelper.convertToString(Cache.getUserCsrq()).equals("")) {// 没有
			// 默认为当前时间
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			this.tv_E_birthday.setText("请填写");// 出生日期
		} else {
			String birthday = StringHelper.convertToString(Cache.getUserCsrq());
			// Expects yyyy-MM-dd: for "1995-03-07", substrings 0-4, 5-7 and 8-10 give mYear 1995,
			// mMonth 3-1=2, mDay 7.
			mYear = StringHelper.convertToInt(birthday.substring(0, 4));
			mMonth = StringHelper.convertToInt(birthday.substring(5, 7)) - 1;
			mDay = StringHelper.convertToInt(birthday.substring(8, 10));
			this.updateDateDisplay();
		}
		this.im_QMedit.setOnClickListener(onclicklistener);
		this.lay_nikename.setOnClickListener(onclicklistener);
		this.lay_birthday.setOnClickListener(onclicklistener);

		// Save only starts UpdateUserInfo when the network is up; doInBackground reads the views,
		// not its String argument.
		this.bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 更新个人信息
				if (getNetWorkState()) {
					new UpdateUserInfo().execute(new String[] { "" });
				} else {
					new ToastUtils(activity).show(getString(R.string.net_error), 1000);
				}
			}
		});
	}

	/**
	 * Signature and nickname open UserInfoEditActivity with a hint in "Edit_Hine" and the current
	 * text in "Old_value"; the reply comes back as "edit_text". Birthday goes through
	 * dateandtimeHandler.
	 */
	private void toMenuItem(View view) throws Exception {
		switch (view.getId()) {
		case R.id.im_QMedit:// 编辑签名
			Intent intent = new Intent(activity, UserInfoEditActivity.class);
			intent.putExtra("Edit_Hine", "请输入签名");
			intent.putExtra("Old_value", StringHelper.convertToString(tvQianMing.getText()));
			startActivityForResult(intent, EDIT_QIANMING);
			break;

		case R.id.lay_nikename:// 编辑昵称
			Intent intent1 = new Intent(activity, UserInfoEditActivity.class);
			intent1.putExtra("Edit_Hine", "请输入昵称");
			intent1.putExtra("Old_value", StringHelper.convertToString(tv_E_nikename.getText()));
			startActivityForResult(intent1, EDIT_NIKENAME);
			break;

		case R.id.lay_birthday:// 编辑生日
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; it must run before super.onDestroy.
		unregisterReceiver(myReceiver);// 注销广播
		super.onDestroy();
	};

	/**
	 * 转到选择本地图片
	 */
	public void doGoToImg() {
		// ACTION_PICK with an image MIME type returns the chosen item's URI to onActivityResult
		// under FLAG_CHOOSE_IMG.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	/**
	 * 转到拍摄图片
	 */
	public void doGoToPhone() {
		// 存储卡可用时才拍照
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Nothing happens when external storage is not mounted, and a missing camera app is
			// caught silently.
			try {
				// 指定调用相机拍照后照片的储存路径
				localTempImageFileName = "";
				// 以当前时间戳作为名称
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				// EXTRA_OUTPUT makes the camera write the full image to
				// FILE_PIC_SCREENSHOT/<millis>.png, so the directory is created first.
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(filePath, localTempImageFileName);
				Uri u = Uri.fromFile(f);
				// 照相时识别方向
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Gallery and camera results become a file path sent to CropImageActivity; the crop result
		// is shown, cached and uploaded; edit results update their TextView. Results other than
		// RESULT_OK are ignored.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i("log", "path=" + path);
					Intent intent = new Intent(activity, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);

				} else {
					Log.i("log", "path=" + uri.getPath());
					Intent intent = new Intent(activity, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
			// The path is rebuilt from the static name chosen in doGoToPhone.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i("log", "截取到的图片路径是 = " + path);
				// The bitmap is shown and cached before the upload starts, so the avatar changes
				// even when the upload fails or there is no network.
				Bitmap b = BitmapFactory.decodeFile(path);
				bt_head.setImageBitmap(b);
				Cache.setHeadImg_bitmap(b);
				// 上传头像
				if (getNetWorkState()) {
					UploadHead(path);
				} else {
					new ToastUtils(activity).show(getString(R.string.net_error), 1000);
				}
			}
		} else if (requestCode == EDIT_QIANMING && resultCode == Activity.RESULT_OK) {// 编辑签名
			if (data != null) {
				// The edited text only changes the screen; it reaches the server and Cache only
				// when the user taps Save.
				String ResultData = StringHelper.convertToString(data.getStringExtra("edit_text"));
				this.tvQianMing.setText(ResultData);
			}
		} else if (requestCode == EDIT_NIKENAME && resultCode == Activity.RESULT_OK) {// 编辑昵称
			if (data != null) {
				String ResultData = StringHelper.convertToString(data.getStringExtra("edit_text"));
				this.tv_E_nikename.setText(ResultData);
			}
		}
	};

	private void setDateTime() {

	}

	private void updateDateDisplay() {
		// Adds 1 to the month and pads to two digits, giving the same yyyy-MM-dd that initView
		// parses. For example, 1995, 2, 7 gives "1995-03-07".
		this.tv_E_birthday.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * call showDialog.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyInfoEditActivity.SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Stores the picked date (month still 0-based) and redraws the field, which UpdateUserInfo
	 * later sends as USER_CSRQ.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);

			break;

		}
	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 */
	private void UploadHead(String path) {
		// Sends the image as multipart field "uploadfile" with headers userId and filename;
		// filename is the last path segment, e.g. "/a/b/123.png" gives "123.png".
		AjaxParams params = new AjaxParams();
		try {
			params.put("uploadfile", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		new BaseClient();
		// 上传头像的服务器地址
		String serverUrl = ReadProperties.getPropertyByStr("head.server.url");
		String parturl = "/image/ActivityImageUploadServlet";
		FinalHttp fh = new FinalHttp();
		fh.addHeader("userId", Cache.USER_KEY);
		fh.addHeader("filename", path.substring(path.lastIndexOf("/") + 1, path.length()));
		fh.post(serverUrl + parturl, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				new ToastUtils(activity).show("头像上传失败！", 1000);
			}

			@Override
			public void onSuccess(String t) {
				new ToastUtils(activity).show("头像上传成功！", 1000);
			}

		});
	}

	/**
	 * Save flow: onPreExecute shows progressDialog, doInBackground collects values and calls
	 * UserClient.UpdateUserInfo into resInfo, and onPostExecute decides from resInfo alone.
	 */
	class UpdateUserInfo extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				// The "请填写" placeholder is mapped back to "" for nickname, signature and birthday.
				USER_NICK = StringHelper.convertToString(tv_E_nikename.getText()).equals("请填写") ? "" : StringHelper
						.convertToString(tv_E_nikename.getText());
				USER_SIGN = StringHelper.convertToString(tvQianMing.getText()).equals("请填写") ? "" : StringHelper
						.convertToString(tvQianMing.getText());
				USER_CSRQ = StringHelper.convertToString(tv_E_birthday.getText()).equals("请填写") ? "" : StringHelper
						.convertToString(tv_E_birthday.getText());
				// The checked button's text "男" maps to "0" and anything else to "1"; with no
				// button checked, "男" is assumed.
				RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
				SEX = radioButton == null ? "男" : radioButton.getText().toString();
				SEX = SEX.equals("男") ? "0" : "1";
				resInfo = userClient.UpdateUserInfo(Cache.USER_KEY, Cache.getUserAccount(), USER_NICK, USER_SIGN, SEX, USER_CSRQ);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Success requires ret to equal "0". Otherwise the server msg, or a generic error,
				// is shown and the screen stays open.
				if (resInfo.get("ret") == null || !resInfo.get("ret").equals("0")) {
					Toast.makeText(activity, resInfo.get("msg") == null ? getString(R.string.catch_error) : StringHelper
							.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(activity, "保存成功！", Toast.LENGTH_SHORT).show();
				// 存入缓存
				Cache.setUserNick(USER_NICK);
				Cache.setUserSign(USER_SIGN);
				Cache.setUserCsrq(USER_CSRQ);
				Cache.setSex(SEX);
				// Cache.USER_INFO is serialised to JSON under "USER_INFO_JSON" and persisted
				// through savaInitParams.
				Map<String, Object> map_temp = new HashMap<String, Object>();
				map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(Cache.USER_INFO));
				savaInitParams(map_temp);
				activity.finish();
			} catch (Exception e) {
				// 异常的处理方法
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			} finally {
				// Runs on every path, including the early return, so the progress dialog is always
				// dismissed.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 个人信息主页面
	 * 
	 * @param act
	 */
	public static void invoke(Activity act) {
		// Needs no extras, because every value shown is read from Cache.
		Intent intent = new Intent(act, MyInfoEditActivity.class);
		act.startActivity(intent);
	}
}
