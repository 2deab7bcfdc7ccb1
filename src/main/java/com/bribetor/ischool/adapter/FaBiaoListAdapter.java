/*
 * Lists the user's own posts, each either a whiteboard or a PK entry, and opens the matching
 * detail screen on tap. The caller's list of maps is the data source. getView_Default binds each
 * map to a reused row through a holder and uses the TYPE value to pick the label, its color and
 * the target screen. changeClick sends a like or dislike through UserClient on a background
 * thread. On success it bumps the matching counter inside the row's map before redrawing.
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

/**
 * 我的发表
 */
public class FaBiaoListAdapter extends BaseAdapter{
	
	public static final String LOG_TAG= ResList_Adapter.class.getSimpleName();
	
	private Activity activity;
	/**
	 * The list is held by reference. changeClick writes new counts into the maps inside it, so the
	 * caller sees them.
	 */
	private List<Map<String, Object>> resList;
	private Bitmap loadingBitmap;
	FinalBitmap finalBitmap;
	private String msgIds;
	/**
	 * This field holds the last reply from the like call. It is written on the background thread
	 * and read in onPostExecute.
	 */
	protected Map<String, Object> resClikeInfo;
	private UserClient userClient;
	
	/**
	 * 构造函数，实始化适配器，设置数据源
	 * @param activity 呈现此适配器的Activity
	 * @param resList 发表数据源
	 */
	public FaBiaoListAdapter(Activity activity ,List<Map<String, Object>> resList){
		this.activity=activity;
		this.resList = resList;
		// A Looper is prepared only when the thread lacks one, because a second Looper.prepare on
		// the same thread throws.
		if (Looper.myLooper() == null)
            Looper.prepare();
		finalBitmap=FinalBitmap.create(activity);
		try {
			// An IOException from getCanonicalPath skips the recycle setting and the loading
			// bitmap as well.
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap=((android.graphics.drawable.BitmapDrawable)activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}

	} 
	@Override
	public int getCount() {		
		// A null source yields zero rows.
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
		
		// A view is inflated only when none is offered for reuse. The holder stored as its tag
		// saves repeated lookups.
		if (convertView == null) {
			convertView=View.inflate(activity,R.layout.my_fabiao_item, null);
			holder=new MsgListViewHolder();
			holder.tvType=(TextView) convertView.findViewById(R.id.tvType);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvFrom=(TextView) convertView.findViewById(R.id.tvFrom);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
			
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		// TYPE is read once here and captured by the click listener below, so the label and the
		// navigation always agree.
		final String type = StringHelper.convertToString(resInfo.get("TYPE"));
		// "0" is a whiteboard with a red label and "1" is a PK with a blue label. For any other
		// value the label is not set, so a reused row keeps the text and color it last showed.
		if (type.equals("0")) {
			holder.tvType.setText("【白板】");
			holder.tvType.setTextColor(activity.getResources().getColor(R.color.red));
		}else if (type.equals("1")) {
			holder.tvType.setText("【PK】");
			holder.tvType.setTextColor(activity.getResources().getColor(R.color.mediumblue));
		}
		
		holder.tvTitle.setText(StringHelper.convertToString(resInfo.get("TITLE")));
		holder.tvFrom.setText(StringHelper.convertToString(resInfo.get("")));
		// CREATETIME is shown as received, without formatting.
		holder.tvTime.setText(StringHelper.convertToString(resInfo.get("CREATETIME")));
		convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Whiteboard rows pass BUSS_ID under the extra name BOARD_INFO_ID, while
						// PK rows pass it as BUSS_ID. Any other type does nothing on tap.
						if (type.equals("0")) {
							Intent intent = new Intent(activity, WhiteBoardDetailActivity.class);
							intent.putExtra("BOARD_INFO_ID", StringHelper.convertToString(resInfo.get("BUSS_ID")));
							activity.startActivity(intent);
						}else if (type.equals("1")) {
							Intent intent = new Intent(activity, PkDetailActivity.class);
							intent.putExtra("BUSS_ID", StringHelper.convertToString(resInfo.get("BUSS_ID")));
							activity.startActivity(intent);
						}
					}
				});
		return convertView;
	}
	/**
	 * 踩、赞
	 */
	private void changeClick(final Map<String,Object> resInfo, final String LikeType){
		new AsyncTask<String, Integer, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(String... params) {
				boolean result=false;
				try {
					// The signed-in user id is used when it is not blank; otherwise Cache.IMSI is
					// sent in its place.
					String UserId="";
					if (StringHelper.isNotBlank(Cache.getUserId())) {
						UserId=Cache.getUserId();
					}else{
						UserId=Cache.IMSI;
					}
					userClient=new UserClient();
					// Sends P_KEY, the chosen id, the fixed value "0" and LikeType.
					resClikeInfo=userClient.ClickLikeOrNo(StringHelper.convertToString(resInfo.get("P_KEY")),UserId, "0",LikeType);
					
					result=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
	    	
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// Success needs a reply whose ret equals the String "0"; every other reply
					// only shows msg.
					if (null!=resClikeInfo && resClikeInfo.get("ret")!=null&& resClikeInfo.get("ret").equals("0")) {
						//改变数据源
						int LkNum=0;
						// LikeType "0" counts a like and any other value a dislike. For example,
						// LIKE_NUM "4" becomes 5 and is stored back as the String "5", so later
						// reads still go through convertToInt.
						if (LikeType.equals("0")) {
							LkNum=StringHelper.convertToInt(resInfo.get("LIKE_NUM"))+1;
							resInfo.put("LIKE_NUM", String.valueOf(LkNum));
						}else{
							LkNum=StringHelper.convertToInt(resInfo.get("DISLIKE_NUM"))+1;
							resInfo.put("DISLIKE_NUM", String.valueOf(LkNum));
						}
						
						// The counter was changed inside the map itself, so redrawing is enough to
						// show the new number.
						notifyDataSetChanged();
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
		
		//类型
		public TextView tvType;
		//标题
		public TextView tvTitle;
		//来自
		public TextView tvFrom;
		//时间
		public TextView tvTime;
	
	}
}
