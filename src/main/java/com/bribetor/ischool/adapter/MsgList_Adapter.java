/*
 * Shows the user's messages, tracks whether each one is read and reports read messages to the
 * server. Each map in the caller's list becomes a row bound through a reused holder. Delete taps
 * go to the hosting MsgListActivity, and a tap on a TYPE "2" message launches another installed
 * app and marks that message read. While rows are drawn, the ids of unread TYPE "1" messages
 * gather in msgIds. When the last row is drawn, they go to the server together in one
 * UpdateMsgState task.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.content.ComponentName;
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

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.my.MsgListActivity;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 消息列表
 */
public class MsgList_Adapter extends BaseAdapter{
	
	public static final String LOG_TAG= ResList_Adapter.class.getSimpleName();
	
	private Activity activity;
	private List<Map<String, Object>> resList;
	private Bitmap loadingBitmap;
	FinalBitmap finalBitmap;
	/**
	 * Comma-terminated list of gathered ids, such as "12,34,". It starts empty, so the first
	 * append needs no special case.
	 */
	private String msgIds=""; 
	/**
	 * This field holds the last UpdateMsgState reply. It is shared by every task this adapter
	 * starts.
	 */
	protected Map<String, Object> rtnInfo;
	private UserClient userClient;;
	
	/**
	 * 构造函数，实始化适配器，设置数据源
	 * @param activity 呈现此适配器的Activity
	 * @param resList 消息数据源
	 */
	public MsgList_Adapter(Activity activity ,List<Map<String, Object>> resList){
		this.activity=activity;
		this.resList = resList;
		
		// A Looper is prepared only when the thread has none, since Looper.prepare throws on a
		// second call.
		if (Looper.myLooper() == null)
            Looper.prepare();
		finalBitmap=FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap=((android.graphics.drawable.BitmapDrawable)activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}

	} 
	
	@Override
	public int getCount() {		
		// A null list means zero rows.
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
		
		// A row is inflated only when none is offered for reuse. The holder is stored as its tag,
		// which the click handler below reads back.
		if (convertView == null) {
			convertView=View.inflate(activity,R.layout.msg_item, null);
			holder=new MsgListViewHolder();
			holder.im_read=(ImageView) convertView.findViewById(R.id.im_read);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.im_del=(ImageView) convertView.findViewById(R.id.im_del);
			
			convertView.setTag(holder);
			
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		//根据已读未读状态显示立标
		if (StringHelper.convertToString(resInfo.get("IS_READ")).equals("1")||StringHelper.convertToString(resInfo.get("TYPE")).equals("1")) {
			// A row shows as read when IS_READ is "1" or TYPE is "1". TYPE "1" rows that are still
			// unread are the ones batched below.
			holder.im_read.setBackgroundResource(R.drawable.im_has_read);
		}else{
			holder.im_read.setBackgroundResource(R.drawable.im_no_read);
		}
		
		holder.tvContent.setText(StringHelper.convertToString(resInfo.get("MES_CONTENT")));
		holder.tv_date.setText(StringHelper.convertToString(resInfo.get("CREATE_TIME1")));
		//删除按钮
		holder.im_del.setOnClickListener(new OnClickListener() {
						
						// The hosting activity must be a MsgListActivity, or this cast throws
						// ClassCastException on tap. The removal itself is left to that activity,
						// by position.
						@Override
						public void onClick(View v) {
							((MsgListActivity) activity).delItem(position);
						}
					});
		//点击事件
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only TYPE "2" messages react to a row tap.
				if (StringHelper.convertToString(resInfo.get("TYPE")).equals("2")) {
					// If checkApp rejects the package named in PACKAGE_NAME, a toast asks the user
					// to install it from the home page instead.
					if (((BaseActivity) activity).checkApp(StringHelper.convertToString(resInfo.get("PACKAGE_NAME")))) {
						Intent i=new Intent();
						// The explicit component is built from PACKAGE_NAME and PACKAGE_ACTIVITY.
						// The current user info travels as JSON under userinfo, and CLICK_URL
						// travels under param.
						i.setComponent(new ComponentName(StringHelper.convertToString(resInfo.get("PACKAGE_NAME")), StringHelper.convertToString(resInfo.get("PACKAGE_ACTIVITY"))));
						i.putExtra("userinfo", JSONUtil.writeMapJSON(Cache.USER_INFO));
						i.putExtra("param", StringHelper.convertToString(resInfo.get("CLICK_URL")));
						activity.startActivity(i);
						
						if (StringHelper.convertToString(resInfo.get("IS_READ")).equals("0")) {
							// v is the row view this listener was set on, so its tag is the
							// holder. The icon and the map both change at once, and the single id
							// is sent on its own.
							MsgListViewHolder holds = (MsgListViewHolder) v.getTag();
							holds.im_read.setBackgroundResource(R.drawable.im_has_read);
							resInfo.put("IS_READ", "1");
							new UpdateMsgState().execute(new String[] { StringHelper.convertToString(resInfo.get("MESSAGE_ID")) });
						}
					}else{
						new ToastUtils(activity).show("您还未安装此客户端，请到首页下载安装！",1000);
					}
							
				}
			
				
			}
		});
		
		//批量更新
		if (StringHelper.convertToString(resInfo.get("IS_READ")).equals("0")&& StringHelper.convertToString(resInfo.get("TYPE")).equals("1") && !("," + msgIds).contains("," + StringHelper.convertToString(resInfo.get("MESSAGE_ID")) + ",")) {
			// Runs only for unread TYPE "1" rows whose id is not yet listed. The leading comma
			// lets the first id match: with msgIds "12,34," the check looks for ",34," in
			// ",12,34,", so 34 is not added twice, while ",3," finds nothing there.
			msgIds=msgIds + StringHelper.convertToString(resInfo.get("MESSAGE_ID"));
			msgIds=msgIds + ",";
		}
		
		// Drawing the last position triggers the send. Ids join the list as rows are drawn, so
		// only rows drawn so far are included, and a list such as "12,34," goes out as one
		// argument.
		if (resList.size()>0&&position==resList.size()-1) {
			if (msgIds.length() > 2) {
				new UpdateMsgState().execute(new String[] { msgIds });
			}
		}
		
		
		return convertView;
	}
	
	/**
	 * 消息列表视图
	 */
	public class MsgListViewHolder {
		
		//已读未读
		public ImageView im_read;
		//内容
		public TextView tvContent;
		//日期
		public TextView tv_date;
		//删除
		public ImageView im_del;
	
	}
	/**
	 * 更新消息状态
	 */
	class UpdateMsgState extends AsyncTask<String, Integer, Boolean>{
		  @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result=false;
			try {
				userClient=new UserClient();
				// params[0] is either the comma list or a single id; the reply is stored in the
				// shared rtnInfo field.
				rtnInfo=userClient.UpdateMsgState(params[0]);
				result=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The read of rtnInfo sits inside try, so any exception from it is printed and not
			// thrown.
			try {
				if (rtnInfo.get("ret")!=null) {
					if (rtnInfo.get("ret").equals("0")) {
						
					}else{
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
