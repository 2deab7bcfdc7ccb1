/*
 * Binds whiteboard comment rows: each map in resList becomes one row with avatar, nickname and
 * gender icon, time and comment text. The constructor sets up a FinalBitmap loader that caches on
 * disk under the app's files directory. getView reuses recycled rows through a view holder before
 * filling them. The reply icon passes the row's user id and nickname to the hosting
 * WhiteBoardDetailActivity, or opens login when no user is cached.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.whiteBoard.WhiteBoardDetailActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class WhiteBoardCommentAdapter extends BaseAdapter {

	private List<Map<String, Object>> resList;
	private Activity activity;

	FinalBitmap finalBitmap;
	 
	private Bitmap loadingBitmap;

	public static final String LOG_TAG  = ResList_Adapter.class.getSimpleName();

	private UserClient userClient;
	private String msgIds;

	
	public WhiteBoardCommentAdapter(Activity context, List<Map<String, Object>> resList) {
		this.activity = context;
		this.resList = resList;
		 
		// Makes sure the constructing thread has a Looper before the loader is created; on the UI
		// thread one already exists and this is skipped.
		if(Looper.myLooper() == null)
		{
		   Looper.prepare();
		}
		 
		finalBitmap = FinalBitmap.create(activity);
		
		 try {
				// If resolving the canonical path throws, the two settings after it are skipped,
				// leaving recycling at its default and loadingBitmap null.
				finalBitmap.configDiskCachePath(activity.getFilesDir()
						.getCanonicalPath() + "/");
				finalBitmap.configRecycleImmediately(false);
				loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(
						R.drawable.img_default)).getBitmap();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter shows no rows instead of failing.
		return resList == null ? 0 : resList.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}
		
	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView_Default(position, convertView, parent);
	}

	private View getView_Default(int position, View convertView,
			ViewGroup parent) {
			final Map<String, Object> resInfo = resList.get(position);
			View v;
			MsgListViewHolder holder;
			// New rows are inflated and their children looked up once; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				
				// 初始化view
				v = View.inflate(activity, R.layout.bb_comment_item, null);
				// 初始化holder
				holder = new MsgListViewHolder();
				holder.im_head = (ImageView) v.findViewById(R.id.bb_im_head);
				holder.im_replay = (ImageView) v.findViewById(R.id.bb_im_replay);
				holder.tv_nike = (TextView) v.findViewById(R.id.pl_nike);
				holder.tv_date = (TextView) v.findViewById(R.id.pl_date);
				holder.tvContent = (TextView) v.findViewById(R.id.pl_Content);
				v.setTag(holder); // 保存至view
			} else {
				// 可以重用
				v = convertView;
				// 获取holder
				holder = (WhiteBoardCommentAdapter.MsgListViewHolder) v
						.getTag();
			}

			Bitmap defaultBitmap = ((BitmapDrawable) activity.getResources()
					.getDrawable(R.drawable.head_default)).getBitmap();
			// head_default serves as both the loading and the failure image, so a blank or broken
			// HEAD_IMG still shows a placeholder.
			finalBitmap.display(holder.im_head,
					StringHelper.convertToString(resInfo.get("HEAD_IMG")),
					defaultBitmap, defaultBitmap);
			
			// Only a SEX of "0" gets the boy icon; any other value, including an empty one, gets
			// the girl icon.
			if(StringHelper.convertToString(resInfo.get("SEX")).equals("0"))
				holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
			else
				holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.girl, 0);
			holder.tv_nike.setText(StringHelper.convertToString(resInfo.get("USER_NICK")));
			holder.tv_date.setText(StringHelper.convertToString(resInfo.get("CREATETIME")));
			holder.tvContent.setText(StringHelper.convertToString(resInfo.get("COMMENT_INFO")));

			// The listener is replaced on every bind, so a recycled row replies to its current
			// item and not to the one it first showed. The cast requires the adapter's activity to
			// be a WhiteBoardDetailActivity.
			holder.im_replay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Cache.USER_INFO != null)
					{
						((WhiteBoardDetailActivity)activity).ReplayItem(StringHelper.convertToString(resInfo.get("USER_ID")),
								StringHelper.convertToString(resInfo.get("USER_NICK")));
				}
					else
					{
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
					}
				}
			});


			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 
				
				}
			});

			return v;
		 
	}
	
 
	
	public class MsgListViewHolder {
		public ImageView im_head;
		public ImageView im_replay;
		public TextView tv_nike;
		public TextView tv_date;
		public TextView tvContent;
	}
}
