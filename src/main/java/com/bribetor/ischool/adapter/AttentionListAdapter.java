/*
 * Shows the user's followed accounts in a list and lets the user unfollow one. The caller's list
 * of maps is the data source. getView_Default binds one map to each row through a reused holder
 * and loads the avatar with the FinalBitmap instance that the constructor sets up. Tapping a row
 * opens UserCenterActivity for that USER_ID. Tapping the delete icon runs DeleteClick, which
 * cancels the follow through UserClient on a background thread and, on success, drops the map from
 * the shared list and redraws.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.UserCenterActivity;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.StringHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的关注适配器
 */
public class AttentionListAdapter extends BaseAdapter{
	
	public static final String LOG_TAG= ResList_Adapter.class.getSimpleName();
	
	private Activity activity;
	/**
	 * The list is held by reference, so DeleteClick removes entries from the caller's own list.
	 */
	private List<Map<String, Object>> resList;
	private Bitmap loadingBitmap;
	FinalBitmap finalBitmap;
	private String msgIds;
	/**
	 * This field holds the last reply from the cancel call. It is written in doInBackground and
	 * read in onPostExecute on the UI thread.
	 */
	protected Map<String, Object> resClikeInfo;
	private UserClient userClient;
	
	/**
	 * 构造函数，实始化适配器，设置数据源
	 * @param activity 呈现此适配器的Activity
	 * @param resList 关注数据源
	 */
	public AttentionListAdapter(Activity activity ,List<Map<String, Object>> resList){
		this.activity=activity;
		this.resList = resList;
		// FinalBitmap is created on the calling thread. A Looper is prepared only when the thread
		// has none, because Looper.prepare throws if one already exists.
		if (Looper.myLooper() == null)
            Looper.prepare();
		finalBitmap=FinalBitmap.create(activity);
		try {
			// If getCanonicalPath throws, the catch skips the rest of this block, including the
			// loading bitmap.
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap=((android.graphics.drawable.BitmapDrawable)activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}

	} 
	@Override
	public int getCount() {		
		// A null source counts as zero rows instead of failing.
		return resList==null?0:resList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {	
		return getView_Default(position, convertView, parent);
	}
	
	private View getView_Default(final int position, View convertView, ViewGroup parent){
		final Map<String,Object> resInfo = resList.get(position);
		final MsgListViewHolder holder;
		
		// A row is inflated only when there is no view to reuse. Its holder is kept as the tag, so
		// later calls skip findViewById.
		if (convertView == null) {
			convertView=View.inflate(activity,R.layout.my_attention_item, null);
			holder=new MsgListViewHolder();
			holder.im_head=(ImageView) convertView.findViewById(R.id.im_head);
			holder.tv_nike=(TextView) convertView.findViewById(R.id.tv_nike);
			holder.tv_from=(TextView) convertView.findViewById(R.id.tv_from);
			holder.im_del=(ImageView) convertView.findViewById(R.id.im_del);
			convertView.setTag(holder);
			
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		
		BitmapDrawable bd = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default);
    	Bitmap defaultHead = bd.getBitmap();
    	finalBitmap.display(holder.im_head, StringHelper.convertToString(resInfo.get("HEAD_IMG")),defaultHead,defaultHead);
    	// SEX "0" shows the boy icon; any other value shows the girl icon.
    	if (StringHelper.convertToString(resInfo.get("SEX")).equals("0")) {
    		holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.boy, 0);
		}else{
			holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.girl, 0);
		}
    	holder.tv_nike.setText(StringHelper.convertToString(resInfo.get("USER_NICK")));
    	holder.tv_from.setText("来自"+StringHelper.convertToString(resInfo.get("SCHOOL_NAME")));
		
		//跳转到用户中心
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both listeners are set again on every getView because a reused view may now show
				// another map. Each closure keeps the resInfo of the row it was set for.
				Intent intent =new Intent(activity,UserCenterActivity.class);
				intent.putExtra("USER_ID", StringHelper.convertToString(resInfo.get("USER_ID")));
				activity.startActivity(intent);
				
			}
		});
		//取消关注
		holder.im_del.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The captured map is passed, not just the index, so the matching
							// follow is cancelled.
							DeleteClick(resInfo,position);
						}
					});
		
		return convertView;
	}
	/**
	 * 取消关注
	 */
	private void DeleteClick(final Map<String,Object> resInfo,final int position){
		// The network call runs in doInBackground, off the UI thread. onPostExecute then changes
		// the list and shows the toast on the UI thread.
		new AsyncTask<String, Integer, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(String... params) {
				boolean result=false;
				try {
					userClient=new UserClient();
					// Only ATTENTION_ID is sent. The result is true whenever the call returns
					// without throwing, whatever the server answered.
					resClikeInfo=userClient.CancleGuanZhu(StringHelper.convertToString(resInfo.get("ATTENTION_ID")));
					
					result=true;
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing the field stops a reply from an earlier task being read as this
					// one's.
					resClikeInfo=null;
				}
				
				return result;
			}
	    	
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// Success needs a non-null reply whose ret value equals the String "0". A
					// numeric 0 would fail equals("0").
					if (null!=resClikeInfo && resClikeInfo.get("ret")!=null&& resClikeInfo.get("ret").equals("0")) {
						//改变数据源
						resList.remove(resInfo);
						// The map was removed just above by equality, not by position, so an index
						// that shifted since the row was drawn does not matter. This call then
						// redraws the list without it.
						notifyDataSetChanged();
						// The server's msg text is shown on success and failure alike.
						Toast.makeText(activity, StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show() ;
					}else{
						Toast.makeText(activity, StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show() ;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute("");
	}
	/**
	 * 列表项视图
	 */
	public class MsgListViewHolder {
		
		//头像
		public ImageView im_head;
		//昵称
		public TextView tv_nike;
		//来自
		public TextView tv_from;
		//删除
		public ImageView im_del;
	
	}
}
