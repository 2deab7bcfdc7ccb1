/*
 * Shows one white-board post with its images and comments, and lets a logged-in user comment,
 * reply, report, favorite and share it. onCreate sets up the title bar and calls initView, which
 * reads the post id, configures the bitmap loader, puts the post header into the comment list and
 * starts two loads: GetBoardInfo fills the header, image grid and share button, and CommentList
 * fills the comment list. Each other AsyncTask sends one UserClient request in doInBackground,
 * stores the reply map in its own field, and reads "ret" and "msg" from it in onPostExecute on the
 * UI thread. RuserID holds the reply target between ReplayItem and the next send or cancel.
 */
package com.bribetor.ischool.whiteBoard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.adapter.WhiteBoardCommentAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.sharesdklib.OneKeyShareCallback;
import com.bribetor.ischool.sharesdklib.ShareView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.DisplayUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.bribetor.ischool.view.CommonAlertDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang.StringUtils;

import org.bribetor.wbd.android.WWMobclickAgent;

public class WhiteBoardDetailActivity extends BaseActivity{
	private ImageView btback;
	private ImageView top_right;
	private TextView top_title;
	private WhiteBoardCommentAdapter myAdapter;
	private TextView bb_from,bb_llnum,bb_nike,bb_date,bb_Content,bb_title,bb_type;
	private ImageView bb_im_tx,bb_im_jubao,bb_im_shoucang;
	private GridView gridView;
	private ListView listview;
	private View headerView;
	private String strUSER_NICK,strHEAD_IMG,strSEX;
	/**
	 * Reply map of the post request, written in GetBoardInfo.doInBackground and read in its
	 * onPostExecute; a failed request leaves the earlier value, null on the first run.
	 */
	protected Map<String, Object> boardInfoResult;
	private List<Map<String, Object>> boardList;
	private UserClient userClient;
	private TextView bb_comment_bottom;
	private EditText bb_ed_comment;
	private Button bb_btCancle,bb_btSend;
	private String basePath;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	private RelativeLayout bb_rlay_comment;
	/**
	 * Set once in initView from the "BOARD_INFO_ID" intent extra and sent as the post id by the
	 * comment, report, favorite, share and comment-list requests.
	 */
	private String BOARD_INFO_ID;
	/**
	 * Empty until ReplayItem sets it, then sent as the third AddComment argument; the cancel
	 * button and every send path reset it to empty.
	 */
	private String RuserID="";
	/**
	 * Comment-list reply; unlike the action tasks, CommentList does not null it on failure, so its
	 * onPostExecute checks for null itself.
	 */
	protected Map<String, Object> rtnInfo;
	protected Map<String, Object> rtnInfo_jubao;
	WindowManager wm = null;
	int width = 0;
	//评论List
	private List<Map<String, Object>> comment_list;
	//详情页图片加载监听
	public ImageLoadingListener imageListener = new ImageLoadingDisplayListener();

	
	
	protected Map<String, Object> rtnInfo_shoucang;
	
	protected Map<String, Object> rtnInfo_pinglun;
	protected Map<String, Object> rtnInfo_fenxiang;
	/**
	 * Full image URLs, basePath plus the trimmed file name, in IMG_URL order, handed whole to the
	 * image viewer; GetBoardInfo appends to it without clearing, and initView starts that task
	 * once.
	 */
	ArrayList<String> urlList = new ArrayList<String>();
	private int ChannelsSize = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bb_detail_activity);
        // The click handlers and tasks below use activity as their Context, so it is assigned
        // before initView runs.
        activity = WhiteBoardDetailActivity.this;
        
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("白板详情");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		top_right = (ImageView) findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setBackgroundResource(R.drawable.fenxiang);
		// initView looks up views of bb_detail_activity, so it must follow setContentView.
		initView();
		WWMobclickAgent.onCreate(this);
	}
	

	/**
	 * Expects the starting intent to carry extras with BOARD_INFO_ID; without extras getExtras()
	 * returns null and this throws. Starts the post load and the comment load, whose onPostExecute
	 * calls run after this method returns, so every view looked up here is ready by then.
	 */
	public void initView()
	{
		BOARD_INFO_ID = StringHelper.convertToString(getIntent().getExtras().getString("BOARD_INFO_ID"));
		finalBitmap = FinalBitmap.create(activity);
		try {
			// getCanonicalPath can throw IOException, in which case loadingBitmap is also left
			// unset because it sits in the same try.
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false); //设置是否立即回收
			loadingBitmap=((BitmapDrawable)activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		listview = (ListView) findViewById(R.id.bb_list_comment);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.bb_detail_content, listview,
				false);
		// The header is added here, before CommentList sets the adapter; older ListView versions
		// reject headers added after setAdapter.
		listview.addHeaderView(headerView, null, true);
		bb_from=(TextView)headerView.findViewById(R.id.bb_from);
		bb_llnum=(TextView)headerView.findViewById(R.id.bb_llnum);
		bb_im_tx=(ImageView)headerView.findViewById(R.id.bb_im_tx);
		bb_nike=(TextView)headerView.findViewById(R.id.bb_nike);
		bb_date=(TextView)headerView.findViewById(R.id.bb_date);
		bb_Content=(TextView)headerView.findViewById(R.id.bb_Content);
		bb_title=(TextView)headerView.findViewById(R.id.bb_title);
		bb_type=(TextView)headerView.findViewById(R.id.bb_type);
		gridView = (GridView) headerView.findViewById(R.id.gridView);	
		new GetBoardInfo().execute("");
		bb_rlay_comment=(RelativeLayout)findViewById(R.id.bb_rlay_comment);
		bb_comment_bottom=(TextView)findViewById(R.id.bb_comment_bottom);
		bb_comment_bottom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is judged by Cache.USER_INFO here and for report, favorite and share, but
				// the send button checks Cache.getUserId() instead.
				if(Cache.USER_INFO!=null)
				{
					bb_rlay_comment.setVisibility(View.VISIBLE);
				}else{
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		bb_ed_comment=(EditText)findViewById(R.id.bb_ed_comment);
		bb_btCancle=(Button)findViewById(R.id.bb_btCancle);
		bb_btSend=(Button)findViewById(R.id.bb_btSend);
		bb_btCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bb_rlay_comment.setVisibility(View.GONE);
				RuserID="";
				bb_ed_comment.setText("");
			}
		});
		bb_btSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringHelper.isBlank(Cache.getUserId()))
				{
					bb_rlay_comment.setVisibility(View.GONE);
					RuserID="";
					new ToastUtils(activity).show("亲，您还未登录呢！", 1000);
					return;
				}
				// Blank text closes the panel and drops the reply target rather than leaving the
				// panel open for editing.
				if(StringHelper.isBlank(StringHelper.convertToString(bb_ed_comment.getText())))
				{
					bb_rlay_comment.setVisibility(View.GONE);
					RuserID="";
					new ToastUtils(activity).show("亲，您还是说点儿吧！", 1000);
					return;
				}
				bb_rlay_comment.setVisibility(View.GONE);
				
				// Argument order maps to PingLun's params[0..4]: post id, user id, reply-to user
				// id, nick, text. The values are copied into the task's arguments here, so
				// clearing RuserID and the text right after does not change the request.
				new PingLun().execute(BOARD_INFO_ID,Cache.getUserId(),RuserID,Cache.getUserNick(),StringHelper.convertToString(bb_ed_comment.getText()));
				RuserID="";
				bb_ed_comment.setText("");
			}
		});
		bb_im_jubao=(ImageView)findViewById(R.id.bb_im_jubao);
		bb_im_shoucang=(ImageView)findViewById(R.id.bb_im_shoucang);
		bb_im_jubao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Cache.USER_INFO!=null)
				{
					// onClickBtnLeft sends the report with third argument "0" and closes the
					// dialog; onClickBtnRight only closes it.
					new CommonAlertDialog(activity, "温馨提示", "确定要举报吗？", "确定","取消") {
						
						@Override
						public void onClickBtnRight(AlertDialog dialog) {
							dialog.dismiss();
						}
						
						@Override
						public void onClickBtnLeft(AlertDialog dialog) {
							new JuBao().execute(BOARD_INFO_ID,Cache.getUserId(),"0");
							dialog.dismiss();
						}
					}.show();
				}else{
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			
			}
		});
		bb_im_shoucang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Cache.USER_INFO != null) {
					new ShouCang().execute(BOARD_INFO_ID, Cache.getUserId(),
							"0");
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// Starts empty so the adapter and PingLun inserts always have a list; CommentList replaces
		// it with the server list when one comes back.
		comment_list=new ArrayList<Map<String,Object>>();
		new CommentList().execute("");
	}
	
	public void ReplayItem(String RUserID,String RUserNike)
	{
		this.RuserID=RUserID;
		bb_rlay_comment.setVisibility(View.VISIBLE);
		bb_ed_comment.setText("@"+RUserNike+": ");
	}
	
	
	
	/**
	 * Loads the post in the background; onPostExecute ignores the Boolean result and decides from
	 * boardInfoResult alone, so a failed request just leaves the header blank.
	 */
	class GetBoardInfo extends AsyncTask<String, Void, Boolean> {

		public GetBoardInfo() {
			super();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				userClient = new UserClient();
				String boardInfoId=StringHelper.convertToString(getIntent().getExtras().getString("BOARD_INFO_ID"));
				boardInfoResult = userClient.WhiteBoardInfo(boardInfoId);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {

				// "ret" must equal the String "0"; a value of another type fails equals even if it
				// prints as 0.
				if (boardInfoResult != null
						&& boardInfoResult.get("ret") != null
						&& boardInfoResult.get("ret").equals("0")) {
					Map<String, Object> datamap = (Map<String, Object>) boardInfoResult
							.get("data");
					if (datamap.get("boardInfoList") == null
							|| datamap.get("boardInfoList").equals("")) {
						// 暂无数据
					} else {
						// Only the first row of boardInfoList is shown; an absent list or empty
						// string shows nothing.
						boardList = (List<Map<String, Object>>) datamap
								.get("boardInfoList");
						basePath=StringHelper.convertToString(datamap.get("basePath"));
						 // commons-lang split treats adjacent commas as one separator, so
						 // "a.jpg,,b.jpg" gives two entries.
						 String[] images = StringUtils.split(StringHelper.convertToString(boardList.get(0).get("IMG_URL")), ",");
						 strSEX=StringHelper.convertToString(boardList.get(0).get("SEX"));
						 strUSER_NICK=StringHelper.convertToString(boardList.get(0).get("USER_NICK"));
						 strHEAD_IMG=StringHelper.convertToString(boardList.get(0).get("HEAD_IMG"));
						 
						 Bitmap defaultHead=((BitmapDrawable)activity.getResources().getDrawable(R.drawable.head_default)).getBitmap();
						 finalBitmap.display(bb_im_tx, strHEAD_IMG, defaultHead, defaultHead);
                        
                        bb_nike.setText(strUSER_NICK);
                        // SEX "0" shows the boy icon; any other value, including empty, shows the
                        // girl icon.
                        if(strSEX.equals("0"))
                        {
                        	bb_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
                        }else{
                        	bb_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.girl, 0);
                        }
                        
                      //浏览、标题、来自哪里、时间、内容、类别
						final String BROWSE = StringHelper.convertToString(boardList
								.get(0).get("BROWSE"));
						final String TITLE = StringHelper.convertToString(boardList
								.get(0).get("TITLE"));
						final String LOCATION_INFO = StringHelper.convertToString(boardList
								.get(0).get("LOCATION_INFO"));
						final String CREATETIME = StringHelper.convertToString(boardList
								.get(0).get("CREATETIME"));
						final String CONTENT = StringHelper.convertToString(boardList
								.get(0).get("CONTENT"));
						final String SORT_NAME = StringHelper.convertToString(boardList
								.get(0).get("BOARD_SORT_NAME"));
						// A non-numeric BROWSE throws into the catch below after the nick and
						// avatar are set but before the title and content. The shown count is one
						// more than stored: BROWSE "41" displays 浏览42次.
						int browse=Integer.parseInt(BROWSE);
						browse++;
						bb_title.setText(TITLE);
						bb_llnum.setText("浏览"+browse+"次");
						bb_from.setText("来自"+LOCATION_INFO);
						bb_date.setText(CREATETIME);
						bb_Content.setText(CONTENT);
						bb_type.setText("【"+SORT_NAME+"】");
						String[] img = new String[images.length];

						String endNameX;
						// Each comma-separated entry must contain a "." with at least four
						// characters before it. The four characters just before the extension are
						// cut, so "abcd1234.jpg" becomes "abcd.jpg". An entry without a dot throws
						// here. The catch below then skips the grid and the share listener. A blank
						// IMG_URL gives no entries and an empty grid.
						for (String string : images) {
							endNameX = string.substring(
									string.lastIndexOf("."), string.length());
							String str = string.substring(0,
									string.lastIndexOf(".") - 4)
									+ endNameX;
							urlList.add(basePath + str);
						}
						// Repeats the trimming without basePath, since the grid adapter prepends
						// basePath when it displays; both arrays keep the same order, so a grid
						// position indexes the matching urlList entry.
						for (int i = 0; i < images.length; i++) {
							endNameX = images[i].substring(
									images[i].lastIndexOf("."),
									images[i].length());
							String str = images[i].substring(0,
									images[i].lastIndexOf(".") - 4)
									+ endNameX;
							img[i] = str;
						}
						 // Four columns, rows rounded up: 5 images give 5/4 = 1.25, so 2 rows, and
						 // on a 720 px wide screen a grid height of (720/4)*2 = 360 px; width/4 is
						 // integer division.
						 final int imageCount = img.length;
						 int columnCount = 4;
						 double rowCount = (double)imageCount/columnCount;
						 int rows = (int)Math.ceil(rowCount);
						 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
							int width = wm.getDefaultDisplay().getWidth();
						 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									width - DisplayUtil.dip2px(context, 20),
									(width / 4) * rows);
						    params.addRule(RelativeLayout.BELOW, R.id.bb_are);
						 gridView.setLayoutParams(params);
						 gridView.invalidate();
						 GridViewAdapter adapter = new GridViewAdapter(context, img);
				        gridView.setAdapter(adapter);
				        // The share button gets its listener only once the post has loaded, so a
				        // tap before then does nothing; TITLE and strUSER_NICK are captured for
				        // the share text.
				        top_right.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (Cache.USER_INFO != null) {
									// The link is the portal.server.url property plus
									// "/shareWap/wapBoardInfo?boardId=" and the post id.
									String serverUrl = ReadProperties.getPropertyByStr("portal.server.url");
									ShareView shareView = new ShareView(activity);
									shareView.show(strUSER_NICK+"分享了"+TITLE, "", " "+serverUrl+"/shareWap/wapBoardInfo?boardId="+BOARD_INFO_ID, new OneKeyShareCallback() {
										@Override
										public void onComplete(Platform plat, int action,
												HashMap<String, Object> res) {
											super.onComplete(plat, action, res);
											// Runs only on completed shares; sends post id, user
											// id, platform name, the full share text with link,
											// and "0".
											new FenXiang().execute(BOARD_INFO_ID,Cache.getUserId(),plat.getName(),strUSER_NICK+"分享了"+TITLE+" "+serverUrl+"/shareWap/wapBoardInfo?boardId="+BOARD_INFO_ID,"0");
										}
								});
								} else {
									Intent intent = new Intent(activity, LoginActivity.class);
									startActivity(intent);
								}
								
							}
						});
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 举报
	 * 
	 */
	class JuBao extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * params are post id, user id and "0", passed through unchanged to UserClient.JuBao.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				userClient = new UserClient();
				rtnInfo_jubao = userClient.JuBao(params[0],params[1],params[2]);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				rtnInfo_jubao = null;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success and server-side failure both show the server's msg; only an exception shows
			// the catch_error string.
			try {
				// A failed request leaves the field null, which throws into the catch, and the
				// catch shows the generic error.
				if (rtnInfo_jubao.get("ret") != null
						&& rtnInfo_jubao.get("ret").equals("0")) {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_jubao.get("msg")),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_jubao.get("msg")),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}
		}
	}
	
	/**
	 * Posts a comment or reply, then inserts the returned comment at the top of the list without
	 * reloading it.
	 */
	class PingLun extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				userClient = new UserClient();
				
				// params are post id, user id, reply-to user id (empty for a plain comment), nick
				// and text.
				rtnInfo_pinglun = userClient.AddComment(params[0], params[1],params[2], params[3],params[4]);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				rtnInfo_pinglun = null;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (rtnInfo_pinglun.get("ret") != null
						&& rtnInfo_pinglun.get("ret").equals("0")) {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_pinglun.get("msg")),
							Toast.LENGTH_SHORT).show();
					// If the reply has no "data" map this throws into the catch after the success
					// toast.
					Map<String, Object> temp_comment = (Map<String, Object>) rtnInfo_pinglun.get("data");
					// Copies each camelCase field of the reply to an upper-case key, keeping the
					// originals, and adds account, sex and head image of the current user from
					// Cache.
					temp_comment.put("COMMENT_ID", temp_comment.get("commentId"));
					temp_comment.put("BUSS_ID", temp_comment.get("bussId"));
					temp_comment.put("USER_ID", temp_comment.get("userId"));
					temp_comment.put("REPLY_USER_ID", temp_comment.get("replyUserId"));
					temp_comment.put("USER_NICK", temp_comment.get("userNick"));
					temp_comment.put("COMMENT_INFO", temp_comment.get("commentInfo"));
					temp_comment.put("SEQUENCE", temp_comment.get("sequence"));
					temp_comment.put("CREATETIME", temp_comment.get("createtime"));
					temp_comment.put("STATE", temp_comment.get("state"));
					//USER_ACCOUNT
					temp_comment.put("USER_ACCOUNT", Cache.getUserAccount());
					//SEX
					temp_comment.put("SEX", Cache.getSex());
					//HEAD_IMG
					temp_comment.put("HEAD_IMG", Cache.getHeadImg1());

					// Position 0 puts the new comment at the top of the list. This needs myAdapter
					// from CommentList. If that task has not finished yet, the null adapter throws
					// into the catch, and its generic error, after the toast and the insert.
					comment_list.add(0, temp_comment);
					myAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_pinglun.get("msg")),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}
		}
	}
	
	/**
	 * Sends a favorite request with post id, user id and "0"; like JuBao, both outcomes show the
	 * server msg and only an exception shows catch_error.
	 */
	class ShouCang extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				userClient = new UserClient();
				rtnInfo_shoucang = userClient.ShouCang(params[0],params[1],params[2]);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				rtnInfo_shoucang = null;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (rtnInfo_shoucang.get("ret") != null
						&& rtnInfo_shoucang.get("ret").equals("0")) {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_shoucang.get("msg")),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_shoucang.get("msg")),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}
		}
	}
	
	/**
	 * Square image cells for the post; getView inflates a fresh view on every call and does not
	 * reuse convertView.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context context;
		private String[] img;
		private GridView gridview;
		WindowManager wm = null;
		int width = 0;

		public GridViewAdapter(Context context, String[] img) {
			this.context = context;
			this.img = img;
			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
		}

		public void setGridview(GridView gridview) {
			this.gridview = gridview;
		}

		public int getCount() {
			return img.length;
		}

		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);
			final ImageView item = (ImageView) view
					.findViewById(R.id.ItemImage);
			RelativeLayout itemParent = (RelativeLayout) view
					.findViewById(R.id.item);
			RelativeLayout.LayoutParams itemParm = (RelativeLayout.LayoutParams) itemParent
					.getLayoutParams();
			// Four cells share the screen width minus 44dp: if dip2px(context, 44) returns 88 px,
			// a 720 px screen gives (720 - 88) / 4 = 158 px per side.
			itemParm.height = (width - DisplayUtil.dip2px(context, 44)) / 4;
			itemParm.width = (width - DisplayUtil.dip2px(context, 44)) / 4;
			
			Bitmap defaultImg=((BitmapDrawable)activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
			// The loaded URL, basePath plus the trimmed name, matches urlList at the same index,
			// so the viewer opens on the tapped image.
			finalBitmap.display(item, basePath + img[position], defaultImg, defaultImg);
				
			itemParent.setLayoutParams(itemParm);
			itemParent.invalidate();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageViewClickActivity.class);
					Bundle bundle = new Bundle();
					// The whole urlList goes to ImageViewClickActivity, and position is passed as
					// a String under "currentPosition".
					bundle.putStringArrayList("resultList", urlList);
					bundle.putString("currentPosition",
							StringHelper.convertToString(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return view;
		}
	}
	/**
	 * Sets CENTER scale on start, failure and completion alike, and prints the URI when loading
	 * completes.
	 */
	private static class ImageLoadingDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView image=(ImageView) view;
			image.setScaleType(ImageView.ScaleType.CENTER);
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ImageView image=(ImageView) view;
			image.setScaleType(ImageView.ScaleType.CENTER);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			System.out.println("=========详情加载图片完成===="+imageUri);
			ImageView image=(ImageView) view;
			image.setScaleType(ImageView.ScaleType.CENTER);
		}
	}
	/**
	 * 得到评论列表
	 * 
	 */
	class CommentList extends AsyncTask<String, Void, Boolean> {
		/**
		 * Fetches comments for BOARD_INFO_ID; a failure leaves rtnInfo as it was, which is null on
		 * the first run.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				userClient = new UserClient();
				rtnInfo = userClient.getWhiteBoardCommentList(BOARD_INFO_ID);

				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {

				if (rtnInfo != null
						&& rtnInfo.get("ret") != null
						&& rtnInfo.get("ret").equals("0")) {
					Map<String, Object> datamap = (Map<String, Object>) rtnInfo.get("data");
					if (datamap.get("commentList") != null
							&& !datamap.get("commentList").equals("")) {
						comment_list = (List<Map<String, Object>>) datamap
								.get("commentList");
					}
				}
				// The adapter is created on the first run even when the request fails, wrapping
				// the empty list, so PingLun inserts have an adapter to notify; later runs only
				// notify it.
				if (myAdapter == null) {
					myAdapter = new WhiteBoardCommentAdapter(activity,
							comment_list);
					listview.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 分享
	 * 
	 */
	class FenXiang extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				userClient = new UserClient();
				// params are post id, user id, platform name, share text with link, and "0".
				rtnInfo_fenxiang = userClient.FenXiang(params[0],params[1],params[2],params[3],params[4]);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				rtnInfo_fenxiang = null;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (rtnInfo_fenxiang.get("ret") != null
						&& rtnInfo_fenxiang.get("ret").equals("0")) {

				} else {
					Toast.makeText(activity,
							StringHelper.convertToString(rtnInfo_fenxiang.get("msg")),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}
		}
	}
	
}
