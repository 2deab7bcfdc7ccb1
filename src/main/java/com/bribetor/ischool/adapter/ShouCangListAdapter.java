/*
 * Shows a user's saved items as list rows, each built from a map with TYPE, TITLE,
 * COLLECTION_TIME, BUSS_ID and COLLECTION_ID keys. getView fills a cached row holder, and tapping
 * a row opens the white-board or PK detail screen chosen by TYPE. The delete icon runs an
 * AsyncTask that asks UserClient to cancel the saved item on a background thread. The result
 * passes back through the shared resClikeInfo field to onPostExecute, which drops the map from
 * resList and refreshes the list only when the reply's ret is "0".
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pk.PkDetailActivity;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.whiteBoard.WhiteBoardDetailActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ShouCangListAdapter extends BaseAdapter {
	public static final String LOG_TAG = ResList_Adapter.class
			.getSimpleName();
	private List<Map<String, Object>> resList;
	private Activity activity;
	private UserClient userClient;
	protected Map<String, Object> resClikeInfo;
	private String msgIds;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;

	public ShouCangListAdapter(Activity activity, List<Map<String, Object>> resList) {
		super();
		this.activity = activity;
		this.resList = resList;
		// Looper.prepare throws if the thread already has a Looper, so it runs only when the
		// constructing thread has none.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		// 加载默认时显示的背景图
		finalBitmap = FinalBitmap.create(activity);
		// If getCanonicalPath throws, the default bitmap line is skipped too and loadingBitmap
		// stays null.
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
		// A null list is treated as empty, so the ListView shows no rows instead of failing.
		return resList == null ? 0 : resList.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is read from resList by position inside getView, so neither getItem nor
		// getItemId carries real values.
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

	private View getView_Default(final int position, View convertView,
			ViewGroup parent) {
		// position must be a valid index into resList, which matches getCount as long as the list
		// is changed only on the UI thread.
		final Map<String, Object> resInfo = resList.get(position);
		MsgListViewHolder viewHolder = null;
		final String type = StringHelper.convertToString(resInfo.get("TYPE"));
		// Views are inflated only when the ListView has none to recycle; the holder in the tag
		// saves the findViewById lookups on later binds.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.my_shoucang_item,
					null);
			viewHolder = new MsgListViewHolder();
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvFrom = (TextView) convertView
					.findViewById(R.id.tvFrom);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			viewHolder.im_del = (ImageView) convertView.findViewById(R.id.im_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MsgListViewHolder) convertView.getTag();
		}
		// TYPE "0" is a white board and "1" a PK; any other value, including a missing one, gets
		// the green label, so every branch overwrites a recycled row's label.
		if(type.equals("0")){
			viewHolder.tvType.setText("【白板】");
			viewHolder.tvType.setTextColor(activity.getResources().getColor(R.color.red));
		}else if(type.equals("1")){
			viewHolder.tvType.setText("【PK】");
			viewHolder.tvType.setTextColor(activity.getResources().getColor(R.color.mediumblue));
		}else{
			viewHolder.tvType.setText("【壹】");
			viewHolder.tvType.setTextColor(activity.getResources().getColor(R.color.green));
		}
		viewHolder.tvTitle.setText((StringHelper.convertToString(resInfo.get("TITLE"))));
		viewHolder.tvFrom.setText((StringHelper.convertToString(resInfo.get(""))));
		viewHolder.tvTime.setText((StringHelper.convertToString(resInfo.get("COLLECTION_TIME"))));

		// The listener is set again on every bind so that the captured type and resInfo belong to
		// the row now shown and not to the row the view last held; types other than "0" and "1" do
		// nothing when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (type.equals("0")) {
					intent = new Intent(activity , WhiteBoardDetailActivity.class);
					intent.putExtra("BOARD_INFO_ID", (StringHelper.convertToString(resInfo.get("BUSS_ID"))));
					activity.startActivity(intent);
				}else if (type.equals("1")) {
					//PK
					intent = new Intent(activity,PkDetailActivity.class);
					intent.putExtra("BUSS_ID", (StringHelper.convertToString(resInfo.get("BUSS_ID"))));
					activity.startActivity(intent);
				}
			}
		});
		viewHolder.im_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteClick(resInfo, position);
			}
		});
		return convertView;
	}
	private void DeleteClick(final Map<String, Object> resInfo, final int position) {
		new AsyncTask<String, Integer, Boolean>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					userClient = new UserClient();
					// The reply is stored in a field shared by all delete tasks, so two deletes
					// running at once can each read the other's reply in onPostExecute.
					resClikeInfo = userClient.CancleShouCang(StringHelper.convertToString(resInfo.get("COLLECTION_ID")));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the field is cleared so that onPostExecute does not treat an
					// earlier task's reply as this one's.
					resClikeInfo = null;
					return false;
				}
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// Success means the reply's ret equals "0"; the row is removed by map
					// identity, not by the captured position, so rows deleted earlier do not shift
					// the target. Example: with rows [A, B, C], deleting B leaves [A, C] and
					// getCount drops from 3 to 2.
					if(resClikeInfo != null && resClikeInfo.get("ret") != null && resClikeInfo.get("ret").equals("0")) {
						// 修改数据集
						resList.remove(resInfo);
						notifyDataSetChanged();
						Toast.makeText(activity,StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(activity,StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Errors while handling the reply are only printed, so a failed update leaves
					// the list unchanged.
					e.printStackTrace();
				}
			}

		}.execute("");
	}


	public class MsgListViewHolder {
		public TextView tvType;
		public TextView tvTitle;
		public TextView tvFrom;
		public TextView tvTime;
		public ImageView im_del;
	}

}
