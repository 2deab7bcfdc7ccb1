/*
 * Binds list rows, each a map of string keys to values, into PK item views and handles the actions
 * those rows offer. getView reuses recycled rows through a holder stored in the view's tag and
 * fills text and images through one FinalBitmap loader. It attaches listeners that open the
 * poster's profile, show the picture full screen, like or dislike the post, let an admin change
 * its review state, and open the detail screen. The like and review actions run server calls in
 * AsyncTasks. On success they write the new count or STATE into the row's map and call
 * notifyDataSetChanged, so the row is rebound from that map.
 */
package com.bribetor.ischool.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.UserCenterActivity;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pk.PkDetailActivity;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PkList_Adapter extends BaseAdapter {
	public static final String LOG_TAG = ResList_Adapter.class.getSimpleName();
	private Activity activity;
	/**
	 * Row maps shared with the caller; the like and review callbacks modify these same maps, so
	 * the changes show up on the next bind.
	 */
	private List<Map<String, Object>> resList;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	private String msgIds;
	private UserClient userClient;
	/**
	 * Server reply of the latest like or dislike request, written by changeClick's background step
	 * and read by its onPostExecute; one field serves every such request.
	 */
	protected Map<String, Object> resClikeInfo;

	public PkList_Adapter(Activity activity, List<Map<String, Object>> resList) {
		super();
		this.activity = activity;
		this.resList = resList;
		// Looper.prepare throws if the thread already has one, so it runs only when myLooper() is
		// null, before FinalBitmap is created.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			// If getCanonicalPath throws IOException, the recycle setting and loadingBitmap are
			// skipped and loadingBitmap stays null.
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
		// A null list counts as empty.
		return resList == null ? 0 : resList.size();
	}

	@Override
	public Object getItem(int position) {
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
		// Inflation and view lookups happen only for a new row; a recycled row returns its holder
		// through getTag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.pk_list_item,
					null);
			holder = new MsgListViewHolder();

			holder.im_head = (ImageView) convertView.findViewById(R.id.im_head);
			holder.im_pk = (ImageView) convertView.findViewById(R.id.im_pk);
			holder.tv_nike=(TextView) convertView.findViewById(R.id.tv_nike);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.tv_from = (TextView) convertView
					.findViewById(R.id.tv_from);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tv_local = (TextView) convertView
					.findViewById(R.id.tv_local);
			holder.tv_zan = (TextView) convertView
					.findViewById(R.id.tv_zan);
			holder.tv_cai = (TextView) convertView
					.findViewById(R.id.tv_cai);
			holder.verify = (TextView) convertView
					.findViewById(R.id.verify);
			convertView.setTag(holder);
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		// The head placeholder serves as both the loading and the failure image for HEAD_IMG.
		Bitmap defaultBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default)).getBitmap();
		finalBitmap.display(holder.im_head, StringHelper.convertToString(resInfo.get("HEAD_IMG")), defaultBitmap,defaultBitmap);
		// Opens UserCenterActivity with the row's USER_ID passed under the extra key USER_ID.
		holder.im_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						UserCenterActivity.class);
				
				intent.putExtra("USER_ID",StringHelper.convertToString(resInfo.get("USER_ID")));
				activity.startActivity(intent);
				
			}
		});
		// SEX "0" shows the boy icon; any other value shows the girl icon.
		if(StringHelper.convertToString(resInfo.get("SEX")).equals("0")){
			holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.boy, 0);
		}else{
			holder.tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.girl, 0);
		}
		holder.tv_nike.setText(StringHelper.convertToString(resInfo.get("USER_NICK")));
		holder.tv_date.setText(StringHelper.convertToString(resInfo.get("CREATETIME")));
		holder.tv_from.setText(StringHelper.convertToString(resInfo.get(""))); 
		holder.tvContent.setText(StringHelper.convertToString(resInfo.get("CONTENT")));
		holder.tv_local.setText(StringHelper.convertToString(resInfo.get("LOCATION_INFO")));
		holder.tv_zan.setText(StringHelper.convertToString(resInfo.get("LIKE_NUM")));
		holder.tv_cai.setText(StringHelper.convertToString(resInfo.get("DISLIKE_NUM")));
		
		// Both count views call changeClick with the row's map: tv_zan sends "0" for a like, and
		// tv_cai sends "1" for a dislike.
		holder.tv_zan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeClick(resInfo,"0");
			}
		});
		holder.tv_cai.setOnClickListener(new View.OnClickListener() {			
    		@Override
    		public void onClick(View v) {
    			changeClick(resInfo,"1");
    		}
    	});
		// The picture's minimum size is a third of Cache.SCREEN_WITH on each side; for a width of
		// 1080 that is 360 by 360.
		holder.im_pk.setMinimumWidth(Cache.SCREEN_WITH/3);
		holder.im_pk.setMinimumHeight(Cache.SCREEN_WITH/3);
		finalBitmap.display(holder.im_pk, StringHelper.convertToString(resInfo.get("IMG_URL")), loadingBitmap,loadingBitmap);
		// Tapping the picture opens a full-screen dialog that loads the same IMG_URL, and a tap on
		// the dialog's content view closes it.
		holder.im_pk.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						View imgEntryView = View.inflate(activity, R.layout.pk_dialog_photo, null);
						final Dialog dialog = new Dialog(activity,
								R.style.Fulldialog);
						ImageView img = (ImageView) imgEntryView
								.findViewById(R.id.large_image);
						finalBitmap.displayInImageViewSrc(img, StringHelper.convertToString(resInfo.get("IMG_URL")));
								
						dialog.setContentView(imgEntryView);
						dialog.show();
						imgEntryView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
					}
				});
		// STATE is read once per bind and captured by the verify listener; after a review succeeds
		// the map's STATE changes and the rebind captures the new value.
		final String status=StringHelper.toString(resInfo.get("STATE"));
		// 判断管理员身份
		if(Cache.getIsAdmin()){
			holder.verify.setVisibility(View.VISIBLE);
			// Label by STATE: "2" shows 未审核 (not reviewed), "1" shows 已审核 (reviewed), "0" shows
			// 未通过 (rejected), and any other value also shows 已审核.
			if(status.equals("2")){
				holder.verify.setText("未审核");
			}else if(status.equals("1")){
				holder.verify.setText("已审核");
			}else if(status.equals("0")){
				holder.verify.setText("未通过");
			}else{
				holder.verify.setText("已审核");
			}
		}else{
			// Non-admins see no review label, though the listener below is still attached to it.
			holder.verify.setVisibility(View.GONE);
		}
		
		// A click casts the host to BaseActivity, so the host activity must extend it.
		holder.verify.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				final TextView view =(TextView)v.findViewById(R.id.verify);
				// A pending post ("2") offers passing it, sent as state "1", or rejecting it, sent
				// as "0"; any other state offers returning it to pending ("2") or rejecting it
				// ("0"); cancle does nothing.
				if(status.equals("2")){
					((BaseActivity)activity).showConfirmVerify(

							new BaseActivity.ConfirmVerifyInterface() {			
								@Override
								public void confirm() {
									new AsyncTask<Void, Void, Boolean>() {
										
										@Override
										protected Boolean doInBackground(Void... params) {
											// A new UserClient is made per request; success
											// requires the reply's ret to be present and equal to
											// "0", and any exception, including a null reply,
											// counts as failure.
											UserClient userClient = new UserClient();
											Boolean success = null;
											try {
												Map<String, Object> rtnInfo = userClient.VerifyPK(StringHelper.toString(resInfo.get("P_KEY")),"1");
												if ((rtnInfo.get("ret") != null)
														&& (rtnInfo.get("ret").equals("0"))) {
													success =true;
												} else {
													success = false;
												}	
											} catch (Exception e) {
												e.printStackTrace();
												success = false;
											}
											return success;
										}
										
										@Override
										protected void onPostExecute(Boolean result) {
											// Runs on the UI thread; on success the row's map
											// takes the new STATE so the rebind relabels it, and
											// on failure the map is left unchanged; the toasts
											// read 操作成功 (success) or 操作失败 (failure).
											if (result) {
												resInfo.put("STATE", "1");
									    		PkList_Adapter.this.notifyDataSetChanged();
												Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
											}
										}
									}.execute();
								}
								@Override
								public void cancle() {	
								}

								@Override
								public void noVerify() {
									// Rejection path: the same request, sent with state "0".
									new AsyncTask<Void, Void, Boolean>() {
										
										@Override
										protected Boolean doInBackground(Void... params) {
											UserClient userClient = new UserClient();
											Boolean success = null;
											try {
												Map<String, Object> rtnInfo = userClient.VerifyPK(StringHelper.toString(resInfo.get("P_KEY")),"0");
												if ((rtnInfo.get("ret") != null)
														&& (rtnInfo.get("ret").equals("0"))) {
													success =true;
												} else {
													success = false;
												}	
											} catch (Exception e) {
												e.printStackTrace();
												success = false;
											}
											return success;
										}
										
										@Override
										protected void onPostExecute(Boolean result) {
											if (result) {
												resInfo.put("STATE", "0");
									    		PkList_Adapter.this.notifyDataSetChanged();
												Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
											}
										}
									}.execute();
								}
							}, "确认审核吗?", "取消", "不通过", "通过");	
				}else{
					((BaseActivity)activity).showConfirmVerify(

							new BaseActivity.ConfirmVerifyInterface() {			
								@Override
								public void confirm() {
									// Sends state "2", which returns the post to pending review;
									// on success the map's STATE is set to "2".
									new AsyncTask<Void, Void, Boolean>() {
										
										@Override
										protected Boolean doInBackground(Void... params) {
											UserClient userClient = new UserClient();
											Boolean success = null;
											try {
												Map<String, Object> rtnInfo = userClient.VerifyPK(StringHelper.toString(resInfo.get("P_KEY")),"2");
												if ((rtnInfo.get("ret") != null)
														&& (rtnInfo.get("ret").equals("0"))) {
													success =true;
												} else {
													success = false;
												}	
											} catch (Exception e) {
												e.printStackTrace();
												success = false;
											}
											return success;
										}
										
										@Override
										protected void onPostExecute(Boolean result) {
											if (result) {
												resInfo.put("STATE", "2");
									    		PkList_Adapter.this.notifyDataSetChanged();
												Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
											}
										}
									}.execute();
								}
								@Override
								public void cancle() {	
								}

								@Override
								public void noVerify() {
									// Rejection from a non-pending state sends "0", the same as
									// rejecting a pending post.
									new AsyncTask<Void, Void, Boolean>() {
										
										@Override
										protected Boolean doInBackground(Void... params) {
											UserClient userClient = new UserClient();
											Boolean success = null;
											try {
												Map<String, Object> rtnInfo = userClient.VerifyPK(StringHelper.toString(resInfo.get("P_KEY")),"0");
												if ((rtnInfo.get("ret") != null)
														&& (rtnInfo.get("ret").equals("0"))) {
													success =true;
												} else {
													success = false;
												}	
											} catch (Exception e) {
												e.printStackTrace();
												success = false;
											}
											return success;
										}
										
										@Override
										protected void onPostExecute(Boolean result) {
											if (result) {
												resInfo.put("STATE", "0");
									    		PkList_Adapter.this.notifyDataSetChanged();
												Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
											}
										}
									}.execute();
								}
							}, "确认取消审核吗?", "取消", "不通过", "未审核");	
				}
			}
		});
		// Tapping anywhere else on the row opens PkDetailActivity with the row's P_KEY passed as
		// BUSS_ID.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						PkDetailActivity.class);
				intent.putExtra("BUSS_ID", StringHelper.convertToString(resInfo.get("P_KEY")));
				activity.startActivity(intent);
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
		public ImageView im_pk;
		public TextView tv_nike;
		public TextView tv_date;
		public TextView tv_from;
		public TextView tvContent;
		public TextView tv_local;
		public TextView tv_zan;
		public TextView tv_cai;
		public TextView verify;
	}
	//点赞和点踩
		private void changeClick(final Map<String, Object> resInfo,final String LikeType) {
			// Sends a like or dislike for the row's P_KEY, using the cached user id or, when that
			// is blank, Cache.IMSI as the user.
			new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(String... args) {
					// onPostExecute does not read this flag; it decides from resClikeInfo instead.
					Boolean success = true;
					try {
						String userId="";
						 if(StringHelper.isNotBlank(Cache.getUserId())){
							 userId=Cache.getUserId();
						 }else{
							 userId=Cache.IMSI;
						 }
						userClient = new UserClient();
						resClikeInfo = userClient.ClickLikeOrNo(StringHelper.convertToString(resInfo.get("P_KEY")),userId, "0", LikeType);
					} catch (Exception e) {
						e.printStackTrace();
						resClikeInfo = null;
						success = false;
					}
					return success;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					try {
						// When ret is "0", the local count goes up by one without a refetch: a
						// LIKE_NUM of "5" is stored as "6" and shown after the rebind.
						if (resClikeInfo != null && resClikeInfo.get("ret") != null && resClikeInfo.get("ret").equals("0")) {
							if (LikeType.equals("0")) {
								int num=StringHelper.convertToInt(resInfo.get("LIKE_NUM"));
								num=num+1;
								resInfo.put("LIKE_NUM", String.valueOf(num));
							} else {
								int num=StringHelper.convertToInt(resInfo.get("DISLIKE_NUM"));
								num=num+1;
								resInfo.put("DISLIKE_NUM", String.valueOf(num));
							}
							PkList_Adapter.this.notifyDataSetChanged();
							// Both branches show the server's msg text as the toast.
							Toast.makeText(activity,StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show();
						
						} else {
							Toast.makeText(activity,StringHelper.convertToString(resClikeInfo.get("msg")), Toast.LENGTH_SHORT).show();
						
						}
					} catch (Exception e) {
						// If the request failed or no reply was ever stored, resClikeInfo is null
						// and the else branch throws. This catch swallows that, so no toast appears.
						e.printStackTrace();
					}

				}
			}.execute("");
		}

	

}
