/*
 * Builds the post form and fills the category spinner from the shared board cache. On publish it
 * chains one image upload per picked path, then an AsyncTask sends the post. Bimp.drr and Bimp.max
 * are shared static state: gallery picks append to them, and onDestroy clears both. The publish
 * button stays disabled through the upload-and-publish chain and is re-enabled on an upload
 * failure or when publishing ends.
 */
package com.bribetor.ischool.whiteBoard;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.adapter.ChoiceSortListAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.picselected.Bimp;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发布白板信息：分类、标题、内容。WhiteBoardFragment starts it for a logged-in user. The categories
 * are Cache.BoardSortList (loaded here when the board has not loaded them yet), without the
 * "全部" entry that the board's filter puts in front. Images picked from the gallery are kept in
 * Bimp.drr; on publish each is uploaded under a new msgId, which UserClient.publishBoard then
 * sends so that the post carries them. Without images the msgId is empty.
 */
public class SendBoardMsgActivity extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a return from the image
	 * viewer.
	 */
	private static final int PICK_IMAGE = 1;
	private static final int VIEW_IMAGES = 2;
	private TextView top_title;
	private ImageView btback;
	private Spinner sp_sort;
	private EditText ed_title;
	private EditText ed_content;
	private Button bt_publish;
	private LinearLayout lay_pics;
	/**
	 * The spinner's adapter holds this same list, so fillSorts refills it in place rather than
	 * replacing it.
	 */
	private List<Map<String, Object>> sortList = new ArrayList<Map<String, Object>>();
	private ChoiceSortListAdapter sortAdapter;
	private UserClient userClient;
	/**
	 * Written by Publish on the background thread and read in its onPostExecute.
	 */
	protected Map<String, Object> rtnInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_board_msg);
		activity = this;
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("发布白板");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		sp_sort = (Spinner) findViewById(R.id.sp_sort);
		sortAdapter = new ChoiceSortListAdapter(activity, sortList);
		sp_sort.setAdapter(sortAdapter);
		fillSorts();
		// The spinner is filled from the cache at once. If the cache is still empty, BoardSort
		// loads it and refills the spinner when it finishes.
		if (Cache.BoardSortList == null) {
			new BoardSort().execute("");
		}
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_content = (EditText) findViewById(R.id.ed_content);
		lay_pics = (LinearLayout) findViewById(R.id.lay_pics);
		findViewById(R.id.bt_add_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		bt_publish = (Button) findViewById(R.id.bt_publish);
		bt_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未登录先登录
				if (Cache.USER_INFO == null) {
					startActivity(new Intent(activity, LoginActivity.class));
					return;
				}
				// Both fields are trimmed, so text of only whitespace counts as empty.
				String title = StringHelper.convertToString(ed_title.getText()).trim();
				String content = StringHelper.convertToString(ed_content.getText()).trim();
				if (StringHelper.isBlank(title) || StringHelper.isBlank(content)) {
					new ToastUtils(activity).show("请填写标题和内容", 1000);
					return;
				}
				String sortId = "";
				String sortName = "";
				// With no categories loaded the spinner reports -1 (INVALID_POSITION), and the
				// post goes out with an empty sort id and name.
				int position = sp_sort.getSelectedItemPosition();
				if (position >= 0 && position < sortList.size()) {
					sortId = StringHelper.convertToString(sortList.get(position).get("boardSortCode"));
					sortName = StringHelper.convertToString(sortList.get(position).get("boardSortName"));
				}
				// Disabled so a second tap cannot start another upload chain.
				bt_publish.setEnabled(false);
				// A fresh msgId ties every uploaded image to this post. The four post fields
				// travel as varargs in the order sort id, sort name, title, content.
				uploadPics(0, Bimp.drr.isEmpty() ? "" : UUID.randomUUID().toString(), sortId, sortName, title, content);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a picker that returns no Uri, is ignored.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = pathOf(data.getData());
			if (path != null) {
				Bimp.drr.add(path);
				Bimp.max++;
				showPics(Bimp.drr);
			}
		} else if (requestCode == VIEW_IMAGES && resultCode == ImageViewClickActivity.RESULT_PICS_VIEW_CODE && data != null) {
			// The thumbnails are redrawn from the list the viewer returns, while uploads and later
			// viewer launches read Bimp.drr.
			showPics(data.getStringArrayListExtra(ImageViewClickActivity.RESULT_PICS_ARRAY));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp.drr is static and outlives this screen, so it is emptied here; otherwise a later
		// post would upload these images again.
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	/** 图库返回的图片路径：content地址从MediaStore的DATA列读取 */
	private String pathOf(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, which onActivityResult treats as no image.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 所选图片的缩略图，点击后进入大图（可删除） */
	private void showPics(List<String> paths) {
		lay_pics.removeAllViews();
		// Thumbnails are 64dp square with a right gap of an eighth of that: at density 2, 128px
		// and 16px.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < paths.size(); i++) {
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage("file://" + paths.get(i), image);
			// Copied to a final local so the click opens the viewer at this thumbnail.
			final int position = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ImageViewClickActivity.class);
					intent.putStringArrayListExtra("resultList", new ArrayList<String>(Bimp.drr));
					intent.putExtra("currentPosition", String.valueOf(position));
					intent.putExtra("from", "send");
					startActivityForResult(intent, VIEW_IMAGES);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 8;
			lay_pics.addView(image, params);
		}
	}

	/**
	 * Uploads the picked images one after another, as MyInfoEditActivity.UploadHead uploads the
	 * head, with the post's msgId as a header; after the last one the post is published.
	 */
	private void uploadPics(final int index, final String msgId, final String... post) {
		// This ends the recursion. Once every path is uploaded, or at once when there are none,
		// the post is published with msgId and the four fields.
		if (index >= Bimp.drr.size()) {
			new Publish().execute(msgId, post[0], post[1], post[2], post[3]);
			return;
		}
		String path = Bimp.drr.get(index);
		AjaxParams params = new AjaxParams();
		try {
			params.put("uploadfile", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		// These headers tell the servlet the uploader, the file name after the last slash, and the
		// post the image belongs to.
		fh.addHeader("userId", Cache.USER_KEY);
		fh.addHeader("filename", path.substring(path.lastIndexOf("/") + 1));
		fh.addHeader("msgId", msgId);
		fh.post(ReadProperties.getPropertyByStr("head.server.url") + "/image/ActivityImageUploadServlet", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failure stops the chain without publishing. The next tap restarts from
						// the first image under a new msgId.
						bt_publish.setEnabled(true);
						new ToastUtils(activity).show("图片上传失败！", 1000);
					}

					@Override
					public void onSuccess(String t) {
						// The next upload starts only from this callback, so images go up one at a
						// time in list order.
						uploadPics(index + 1, msgId, post);
					}
				});
	}

	/** 分类列表，去掉筛选用的“全部” */
	private void fillSorts() {
		sortList.clear();
		if (Cache.BoardSortList != null) {
			for (Map<String, Object> sort : Cache.BoardSortList) {
				// The test is a blank boardSortCode, so any entry without a code is dropped, not
				// only 全部.
				if (StringHelper.isNotBlank(StringHelper.convertToString(sort.get("boardSortCode")))) {
					sortList.add(sort);
				}
			}
		}
		sortAdapter.notifyDataSetChanged();
	}

	/** 定位信息，未定位时为空 */
	private String getLocationInfo() {
		return StringHelper.convertToString(Cache.LOCATION_CITY_NAME)
				+ StringHelper.convertToString(Cache.LOCATION_DISTRICT_NAME)
				+ StringHelper.convertToString(Cache.LOCATION_STREET_NAME);
	}

	/**
	 * Loads the category list off the main thread. On ret "0" it stores data.sortList in
	 * Cache.BoardSortList and refills the spinner.
	 */
	class BoardSort extends AsyncTask<String, Void, Boolean> {
		private Map<String, Object> sortInfo;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				sortInfo = new UserClient().getBoardSort();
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
				// A failed request leaves sortInfo null, and checking result first keeps it from
				// being read. A reply of another shape throws in the casts and is only printed.
				if (result && "0".equals(sortInfo.get("ret"))) {
					Cache.BoardSortList = (List<Map<String, Object>>) ((Map<String, Object>) sortInfo.get("data")).get("sortList");
					fillSorts();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the post with school, user and location taken from Cache. The params are msgId, sort
	 * id, sort name, title and content.
	 */
	class Publish extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userClient = new UserClient();
				rtnInfo = userClient.publishBoard(params[0], Cache.getSchoolName(), Cache.getUserId(), Cache.getUserAccount(),
						params[1], params[2], params[3], params[4], getLocationInfo());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			bt_publish.setEnabled(true);
			// On ret "0" the server message is shown and the form closes. Any other ret shows the
			// message and keeps the form for a retry. An exception shows 发布失败.
			if (result && rtnInfo != null && "0".equals(rtnInfo.get("ret"))) {
				Toast.makeText(activity, StringHelper.convertToString(rtnInfo.get("msg")), Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (result && rtnInfo != null) {
				Toast.makeText(activity, StringHelper.convertToString(rtnInfo.get("msg")), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
