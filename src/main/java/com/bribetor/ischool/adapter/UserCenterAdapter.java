/*
 * Shows list rows built from maps with TYPE, TITLE, CREATETIME and BUSS_ID keys. getView fills a
 * cached holder, and tapping a row opens the white-board or PK detail screen chosen by TYPE.
 * changeClick sends a like or dislike for a row's P_KEY through UserClient on a background thread.
 * On a reply whose ret is "0", it increments the matching count in that row's map and refreshes
 * the list; the reply travels from doInBackground to onPostExecute through the resClikeInfo field.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pk.PkDetailActivity;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.whiteBoard.WhiteBoardDetailActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class UserCenterAdapter extends BaseAdapter {
	public static final String LOG_TAG = ResList_Adapter.class
			.getSimpleName();
	private List<Map<String, Object>> resList;
	private Activity activity;
	private UserClient userClient;
	protected Map<String, Object> resClikeInfo;
	private String msgIds;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;

	public UserCenterAdapter(Activity activity, List<Map<String, Object>> resList) {
		super();
		this.activity = activity;
		this.resList = resList;
		// Looper.prepare throws on a thread that already has a Looper, so it runs only when the
		// constructing thread lacks one.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		// 加载默认时显示的背景图
		finalBitmap = FinalBitmap.create(activity);
		// If getCanonicalPath throws, the default bitmap is not loaded and loadingBitmap stays
		// null.
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()
					+ "/"); // 设置缓存目录
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return resList == null ? 0 : resList.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from resList, so getItem and getItemId return fixed
		// placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return getView_Default(position, convertView, parent);
	}

	private View getView_Default(int position, View convertView,
			ViewGroup parent) {
		final Map<String, Object> resInfo = resList.get(position);
		MsgListViewHolder viewHolder = null;
		final String type = StringHelper.convertToString(resInfo.get("TYPE"));
		// A fresh row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.user_center_item, null);
			viewHolder = new MsgListViewHolder();
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvFrom = (TextView) convertView
					.findViewById(R.id.tvFrom);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MsgListViewHolder) convertView.getTag();
		}
		// Only types "0" and "1" set the label text and color here; other types leave the tvType
		// view as it is.
		if(type.equals("0")){
			viewHolder.tvType.setText("【白板】");
			viewHolder.tvType.setTextColor(activity.getResources().getColor(R.color.red));
		}else if(type.equals("1")){
			viewHolder.tvType.setText("【PK】");
			viewHolder.tvType.setTextColor(activity.getResources().getColor(R.color.mediumblue));
		}
		viewHolder.tvTitle.setText((StringHelper.convertToString(resInfo.get("TITLE"))));
		viewHolder.tvFrom.setText((StringHelper.convertToString(resInfo.get(""))));
		viewHolder.tvTime.setText((StringHelper.convertToString(resInfo.get("CREATETIME"))));

		// The listener is replaced on every bind so the captured type and resInfo match the row
		// now displayed; rows whose type is neither "0" nor "1" ignore taps.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (type.equals("0")) {
					intent = new Intent(activity , WhiteBoardDetailActivity.class);
					intent.putExtra("BOARD_INFO_ID", (StringHelper.convertToString(resInfo.get("BUSS_ID"))));
					activity.startActivity(intent);
				}else if (type.equals("1")) {
					intent = new Intent(activity,PkDetailActivity.class);
					intent.putExtra("BUSS_ID", (StringHelper.convertToString(resInfo.get("BUSS_ID"))));
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private void changeClick(final Map<String, Object> resInfo,
			final String LikeType) {
		new AsyncTask<String, Integer, Boolean>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// The logged-in user id is used when it is not blank; otherwise Cache.IMSI is
					// sent as the user id.
					String curUserId = "";
					if (StringHelper.isNotBlank(Cache.getUserId())) {
						curUserId = Cache.getUserId();
					} else {
						curUserId = Cache.IMSI;
					}
					userClient = new UserClient();
					// LikeType selects which counter the server changes, and the same value
					// decides locally which count is incremented.
					resClikeInfo = userClient.ClickLikeOrNo(
							StringHelper.convertToString(resInfo.get("P_KEY")),
							curUserId, "0", LikeType);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// The counts change only after the server answers with ret "0", so the shown
					// numbers follow accepted votes.
					if(resClikeInfo != null && resClikeInfo.get("ret") != null && resClikeInfo.get("ret").equals("0")) 
					{
						// LikeType "0" raises LIKE_NUM and any other value raises DISLIKE_NUM; for
						// example, a stored LIKE_NUM of "4" is read as 4, becomes 5 and is written
						// back as the string "5".
						if (LikeType.equals("0")) {
							int getLikenum = StringHelper
									.convertToInt(resInfo.get("LIKE_NUM"));
							int addLikenum = getLikenum + 1;
							resInfo.put("LIKE_NUM",
									String.valueOf(addLikenum));
						} else {
							int getdislikenum = StringHelper
									.convertToInt(resInfo.get("DISLIKE_NUM"));
							int adddislikenum = getdislikenum + 1;
							resInfo.put("DISLIKE_NUM",
									String.valueOf(adddislikenum));
						}
						// The change is made in the shared map itself, so notifyDataSetChanged
						// makes getView redraw the row with the new count.
						notifyDataSetChanged();
						Toast.makeText(activity,
								StringHelper.convertToString(resClikeInfo
										.get("msg")), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity,
								StringHelper.convertToString(resClikeInfo
										.get("msg")), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Errors while reading the reply are printed and the counts stay as they were.
					e.printStackTrace();
				}

			}

		}.execute("");
	}

	/**
	 * Holds the views of one row so that recycled rows skip the lookups.
	 */
	public class MsgListViewHolder {
		public TextView tvType;
		public TextView tvTitle;
		public TextView tvFrom;
		public TextView tvTime;
	}

}
