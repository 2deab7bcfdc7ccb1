/*
 * Binds a list of comment rows, each a map of string keys to values, into inflated comment item
 * views for a list widget. The constructor sets up one FinalBitmap loader with a disk cache under
 * the app's files directory. getView reuses recycled rows through a holder stored in the view's
 * tag, loads the avatar, and fills in the nickname, gender icon, time and text. It also wires the
 * reply button, which calls back into the host activity when a user is cached and otherwise opens
 * the login screen.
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
import com.bribetor.ischool.pk.PkDetailActivity;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PkCommentAdapter extends BaseAdapter {
	public static final String LOG_TAG = ResList_Adapter.class.getSimpleName();
	private Activity activity;
	/**
	 * Row data shared with the caller; each bind reads the keys HEAD_IMG, SEX, USER_NICK,
	 * CREATETIME and COMMENT_INFO, and a reply click also reads USER_ID.
	 */
	private List<Map<String, Object>> resList;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	private String msgIds;
	private UserClient userClient;

	public PkCommentAdapter(Activity activity, List<Map<String, Object>> resList) {
		super();
		this.activity = activity;
		this.resList = resList;
		// Looper.prepare throws if the thread already has a Looper, so it is called only when
		// myLooper() is null; either way the constructing thread has a Looper before FinalBitmap
		// is created.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			// getCanonicalPath can throw IOException; if it does, the recycle setting and the
			// loading bitmap are skipped and loadingBitmap stays null.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources()
					.getDrawable(R.drawable.img_default)).getBitmap();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows.
		return resList == null ? 0 : resList.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is not exposed here; this always returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView_Default(position, convertView, parent);
	}

	private View getView_Default(int position, View convertView,
			ViewGroup parent) {
		final MsgListViewHolder holder;
		final Map<String, Object> resInfo = resList.get(position);
		// Child views are inflated and looked up only for a new row; a recycled row brings its
		// holder back through getTag, so the findViewById calls are not repeated.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.pk_comment_item,
					null);
			holder = new MsgListViewHolder();

			holder.im_head = (ImageView) convertView.findViewById(R.id.im_head);
			holder.im_replay = (ImageView) convertView.findViewById(R.id.im_replay);
			holder.tv_nike=(TextView) convertView.findViewById(R.id.tv_nike);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			
			convertView.setTag(holder);
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		// The same head placeholder is passed as both the loading and the failure image, so a slow
		// or failed HEAD_IMG load still shows the default head.
		Bitmap defaultBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default)).getBitmap();
		finalBitmap.display(holder.im_head, StringHelper.convertToString(resInfo.get("HEAD_IMG")), defaultBitmap,defaultBitmap);
		// SEX "0" selects the boy icon; any other value selects the girl icon.
		if(StringHelper.convertToString(resInfo.get("SEX")).equals("0")){
			holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.boy, 0);
		}else{
			holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.girl, 0);
		}
		holder.tv_nike.setText(StringHelper.convertToString(resInfo.get("USER_NICK")));
		holder.tv_date.setText(StringHelper.convertToString(resInfo.get("CREATETIME")));
		holder.tvContent.setText(StringHelper.convertToString(resInfo.get("COMMENT_INFO")));
		// Listeners are set again on every bind, so a recycled row acts on its current map rather
		// than on the one it was first built for.
		holder.im_replay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A non-null Cache.USER_INFO counts as logged in; the cast means the host must be
				// a PkDetailActivity, or the click throws ClassCastException.
				if(Cache.USER_INFO!=null){
					((PkDetailActivity)activity).ReplayItem(StringHelper.convertToString(resInfo.get("USER_ID")), StringHelper.convertToString(resInfo.get("USER_NICK")));
				}else{
					Intent intent=new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		// Setting a listener makes the row clickable, so the row takes taps itself and does
		// nothing with them.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; it is stored as the row's tag and read back when
	 * the row is recycled.
	 */
	public class MsgListViewHolder {
		public ImageView im_head;
		public ImageView im_replay;
		public TextView tv_nike;
		public TextView tv_date;
		public TextView tvContent;
	}

}
