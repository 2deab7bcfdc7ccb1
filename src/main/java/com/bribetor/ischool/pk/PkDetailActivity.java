/*
 * Shows one PK post with its comment list, and lets a signed-in user comment, reply, report,
 * favourite and share it. onCreate builds the screen and calls initView. initView reads the post
 * key from the launching intent, puts the post header above the list, wires the buttons and starts
 * CommentList. CommentList loads the post and its comments, then fills the header and attaches the
 * image and share listeners. Each AsyncTask replaces the shared userClient, stores its reply in
 * its own map field on the worker thread, and reads that map back in onPostExecute on the UI
 * thread.
 */
package com.bribetor.ischool.pk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.adapter.PkCommentAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.sharesdklib.OneKeyShareCallback;
import com.bribetor.ischool.sharesdklib.ShareView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.bribetor.ischool.view.CommonAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.bribetor.wbd.android.WWMobclickAgent;

/**
 * Shared mutable state lives in fields: the post key, the current reply target, the comment list
 * that the adapter shows, and one reply map per request type.
 */
public class PkDetailActivity extends BaseActivity {
    private ImageView btback;
    private ImageView top_right;
    private TextView top_title;
    private ListView listview;
    private PkCommentAdapter myAdapter;
    private View headerView;
    private ImageView im_head, im_pk, im_jubao, im_shoucang;
    private TextView tv_nike, tv_date, tvContent;
    private List<Map<String, Object>> comment_list;
    private TextView tv_comment_bottom;
    private RelativeLayout rlay_comment;
    private Button btSend, btnCancle;
    private EditText ed_comment;
    /**
     * RuserID holds the user being replied to, and an empty string means a plain comment. It is
     * passed as the third argument to PingLun and reset to "" after a send, a cancel or a failed
     * check, so a reply target never carries over to the next comment.
     */
    private String strP_KEY, RuserID = "", strIMG_URL, strHEAD_IMG, strSEX, strUSER_NICK, strCREATETIME, strCONTENT;
    //加载异步图片
    FinalBitmap finalBitmap;
    /**
     * Placeholder for the post image. It is assigned inside the try in initView, so it stays null
     * if resolving the cache path throws.
     */
    private Bitmap loadingBitmap;

    private int ChannelsSize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pk_detail_activity);
        // The inherited activity reference must be set before initView, because the listeners and
        // tasks created there all use it.
        activity = this;
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("PK详情");
        btback = (ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // top_right is looked up here, but its click listener is set only in
        // CommentList.onPostExecute, so the share button does nothing until the post has loaded.
        initView();

        top_right = (ImageView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setBackgroundResource(R.drawable.fenxiang);
        // Analytics hook, kept at the end of onCreate after the views are set up.
        WWMobclickAgent.onCreate(this);
    }


    public void initView() {
        // getExtras() needs the launching intent to carry extras. The BUSS_ID value becomes
        // strP_KEY, the post key sent with every request on this screen.
        strP_KEY = StringHelper.convertToString(getIntent().getExtras().getString("BUSS_ID"));
        finalBitmap = FinalBitmap.create(activity);
        try {
            // Images are cached on disk in the app's private files directory. If getCanonicalPath
            // throws, the recycle setting and the placeholder load below are skipped as well.
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
            loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        listview = (ListView) findViewById(R.id.list_comment);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.pk_detail_content, listview, false);
        // The header is added here, before CommentList sets the adapter, because older Android
        // releases throw when addHeaderView is called after setAdapter.
        listview.addHeaderView(headerView, null, true);
        im_head = (ImageView) headerView.findViewById(R.id.im_head);
        im_pk = (ImageView) headerView.findViewById(R.id.im_pk);
        tv_nike = (TextView) headerView.findViewById(R.id.tv_nike);
        tv_date = (TextView) headerView.findViewById(R.id.tv_date);
        tvContent = (TextView) headerView.findViewById(R.id.tvContent);
        //评论
        rlay_comment = (RelativeLayout) findViewById(R.id.rlay_comment);
        tv_comment_bottom = (TextView) findViewById(R.id.tv_comment_bottom);
        // The bottom comment bar opens the input panel only when user info is cached. Otherwise it
        // sends the user to the login screen.
        tv_comment_bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Cache.USER_INFO != null) {
                    rlay_comment.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        btnCancle = (Button) findViewById(R.id.btCancle);
        btSend = (Button) findViewById(R.id.btSend);
        btnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlay_comment.setVisibility(View.GONE);
                RuserID = "";
                ed_comment.setText("");
            }
        });
        btSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button checks login through the cached user id rather than USER_INFO.
                // If no id is cached, the panel closes and the reply target is cleared.
                if (StringHelper.isBlank(Cache.getUserId())) {
                    rlay_comment.setVisibility(View.GONE);
                    RuserID = "";
                    new ToastUtils(activity).show("亲，您还未登录呢！", 1000);
                    return;
                }
                // Blank text is refused. The panel closes and the reply target is cleared, but the
                // typed text stays in the field.
                if (StringHelper.isBlank(StringHelper.convertToString(ed_comment.getText()))) {
                    rlay_comment.setVisibility(View.GONE);
                    RuserID = "";
                    new ToastUtils(activity).show("亲，您还是说点儿吧！", 1000);
                    return;
                }
                // The panel is hidden and the field cleared at once, before the server answers, so
                // the typed text is not kept if the request fails.
                rlay_comment.setVisibility(View.GONE);
                new PingLun().execute(strP_KEY, Cache.getUserId(), RuserID, Cache.getUserNick(), StringHelper.convertToString(ed_comment.getText()));
                RuserID = "";
                ed_comment.setText("");
            }
        });
        //举报
        im_jubao = (ImageView) findViewById(R.id.im_jubao);
        im_shoucang = (ImageView) findViewById(R.id.im_shoucang);

        im_jubao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Cache.USER_INFO != null) {
                    // The left button is the confirm button and sends the report with the fixed
                    // value "1". The right button only closes the dialog.
                    new CommonAlertDialog(activity, "温馨提示", "确定要举报吗？", "确定", "取消") {
                        @Override
                        public void onClickBtnRight(final AlertDialog dlg) {
                            dlg.dismiss();
                        }

                        @Override
                        public void onClickBtnLeft(final AlertDialog dlg) {
                            new JuBao().execute(strP_KEY, Cache.getUserId(), "1");
                            dlg.dismiss();
                        }
                    }.show();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        im_shoucang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Cache.USER_INFO != null) {
                    // Favouriting has no confirmation step and sends the same fixed "1" as the
                    // third argument, as the report request does.
                    new ShouCang().execute(strP_KEY, Cache.getUserId(), "1");
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //获取评论列表
        comment_list = new ArrayList<Map<String, Object>>();
        // The "" argument is ignored, because CommentList.doInBackground reads strP_KEY directly.
        new CommentList().execute("");

    }

    //替换回复
    public void ReplayItem(String RUserID, String RUserNike) {
        this.RuserID = RUserID;
        rlay_comment.setVisibility(View.VISIBLE);
        ed_comment.setText("@" + RUserNike + ": ");
    }

    //获取评论信息列表
    protected Map<String, Object> rtnInfo;
    /**
     * Shared by all the tasks, and each task replaces it with a new client before making its
     * request.
     */
    private UserClient userClient;

    /**
     * Loads the post and its comments in one request, then fills the list and the header on the UI
     * thread.
     */
    class CommentList extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean flag = false;
            try {
                userClient = new UserClient();
                rtnInfo = userClient.getCommentList(strP_KEY);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            // The loading overlay is hidden whether or not the request succeeded.
            activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            try {
                // pkInfo starts as an empty map, so the header code still runs when "ret" is not
                // "0". Any exception in this block is caught below and leaves the rest of the
                // header unset.
                Map<String, Object> pkInfo = new HashMap();
                if (rtnInfo != null && rtnInfo.get("ret") != null && rtnInfo.get("ret").equals("0")) {
                    Map<String, Object> datamap = (Map<String, Object>) rtnInfo.get("data");
                    // The list is replaced only when "commentList" is present and not an empty
                    // string. Otherwise the empty list created in initView stays.
                    if (datamap.get("commentList") != null && !datamap.get("commentList").equals("")) {
                        comment_list = (List<Map<String, Object>>) datamap.get("commentList");
                    }
                    pkInfo = (Map<String, Object>) datamap.get("pkInfo");
                }
                //用adapter显示评论
                if (myAdapter == null) {
                    myAdapter = new PkCommentAdapter(activity, comment_list);
                    listview.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
                strIMG_URL = StringHelper.convertToString(pkInfo.get("IMG_URL"));//图
                strHEAD_IMG = StringHelper.convertToString(pkInfo.get("HEAD_IMG"));//头像路径
                strSEX = StringHelper.convertToString(pkInfo.get("SEX"));//性别
                strUSER_NICK = StringHelper.convertToString(pkInfo.get("USER_NICK"));//昵称
                strCREATETIME = StringHelper.convertToString(pkInfo.get("CREATETIME"));//时间
                strCONTENT = StringHelper.convertToString(pkInfo.get("CONTENT"));//内容
                //加载头像
                final Bitmap defaultBitmapHead = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.head_default)).getBitmap();
                // head_default serves as both the loading image and the failure image for the
                // avatar.
                finalBitmap.display(im_head, strHEAD_IMG, defaultBitmapHead, defaultBitmapHead);
                //加载图片
                im_pk.setMinimumWidth(Cache.SCREEN_WITH / 3);
                im_pk.setMinimumHeight(Cache.SCREEN_WITH / 3);
                finalBitmap.display(im_pk, strIMG_URL, loadingBitmap, loadingBitmap);
                //下面的布局
                tv_nike.setText(strUSER_NICK);
                // A SEX of "0" shows the boy icon, and any other value, including an empty one,
                // shows the girl icon.
                if (strSEX.equals("0")) {
                    tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
                } else {
                    tv_nike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.girl, 0);
                }
                tv_date.setText(strCREATETIME);
                tvContent.setText(strCONTENT);
                // Set only after the post loads. A tap opens a full-screen dialog that loads the
                // same image URL into a large view.
                im_pk.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        View imgEntryView = View.inflate(activity, R.layout.pk_dialog_photo, null);
                        final Dialog dialog = new Dialog(activity, R.style.Fulldialog);
                        ImageView img = (ImageView) imgEntryView
                                .findViewById(R.id.large_image);
                        //加载图片
                        finalBitmap.displayInImageViewSrc(img, strIMG_URL);
                        dialog.setContentView(imgEntryView); // 自定义对话框
                        dialog.show();
                        // 点击图片消失
                        imgEntryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                });
                //分享
                top_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Cache.USER_INFO != null) {
                            final String serverUrl = ReadProperties.getPropertyByStr("portal.server.url");
                            ShareView shareView = new ShareView(activity);
                            // The link starts with a space, and the share text, image URL and link
                            // go to ShareView separately.
                            shareView.show(strUSER_NICK + "分享了" + strCONTENT, strIMG_URL, " " + serverUrl + "/shareWap/wapPkInfo?pkId="
                                    + strP_KEY, new OneKeyShareCallback() {
                                @Override
                                public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                                    super.onComplete(plat, action, res);
                                    // When sharing completes on a platform, the server is told the
                                    // post key, user id, platform name, the share text joined to
                                    // the link, and "1".
                                    new FenXiang().execute( strP_KEY,Cache.getUserId(),plat.getName(),strUSER_NICK + "分享了" + strCONTENT + " " +serverUrl + "/shareWap/wapPkInfo?pkId="
                                    + strP_KEY,"1");

                                }
                            });
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //分享
    protected Map<String, Object> rtnInfo_fenxiang;

    /**
     * Records a completed share with the server. Success shows nothing, and a failure reply shows
     * the server's "msg".
     */
    class FenXiang extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            try {
                userClient = new UserClient();
                // The parameter order follows the execute call in the share callback: post key,
                // user id, platform name, text, flag.
                rtnInfo_fenxiang = userClient.FenXiang(params[0], params[1], params[2], params[3], params[4]);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                rtnInfo_fenxiang = null;
                flag = false;
            }
            return flag;
        }
        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            try {
                if (rtnInfo_fenxiang.get("ret") != null && rtnInfo_fenxiang.get("ret").equals("0")) {
                } else {
                    // If the request threw, rtnInfo_fenxiang is null, and the catch below shows the
                    // generic error toast.
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_fenxiang.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                new ToastUtils(activity).show(getString(R.string.catch_error),1000);
            }

        }
    }


    //举报
    protected Map<String, Object> rtnInfo_jubao;

    /**
     * Sends a report. The server's "msg" is shown whether "ret" is "0" or not, so the wording of
     * the result comes from the server.
     */
    class JuBao extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            try {
                userClient = new UserClient();
                // params are the post key, the user id and the fixed "1" passed from the confirm
                // button.
                rtnInfo_jubao = userClient.JuBao(params[0], params[1], params[2]);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                rtnInfo_jubao = null;
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            try {
                // A null reply map after an exception makes get throw, and the catch then shows
                // the generic error toast.
                if (rtnInfo_jubao.get("ret") != null && rtnInfo_jubao.get("ret").equals("0")) {
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_jubao.get("msg")), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_jubao.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                new ToastUtils(activity).show(getString(R.string.catch_error),1000);
            }
        }
    }

    //评论
    protected Map<String, Object> rtnInfo_pinglun;

    /**
     * Posts a comment or reply, and on success puts it at the top of the list without reloading.
     */
    class PingLun extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            try {
                userClient = new UserClient();
                // params are the post key, the user id, the reply target id ("" for none), the
                // user's nickname and the comment text.
                rtnInfo_pinglun = userClient.AddComment(params[0], params[1], params[2], params[3], params[4]);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                rtnInfo_pinglun = null;
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            try {
                // If AddComment threw, this map is null, and the catch shows the generic error
                // toast.
                if (rtnInfo_pinglun.get("ret") != null && rtnInfo_pinglun.get("ret").equals("0")) {
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_pinglun.get("msg")), Toast.LENGTH_SHORT).show();
                    // The server's camelCase fields are copied to upper-case keys in the same map,
                    // and the account, sex and avatar are filled from Cache for the current user,
                    // so the new row carries the same keys as the rows loaded by CommentList.
                    Map<String, Object> temp_comment = (Map<String, Object>) rtnInfo_pinglun.get("data");
                    temp_comment.put("COMMENT_ID", temp_comment.get("commentId"));
                    temp_comment.put("BUSS_ID", temp_comment.get("bussId"));
                    temp_comment.put("USER_ID", temp_comment.get("userId"));
                    temp_comment.put("REPLY_USER_ID", temp_comment.get("replyUserId"));
                    temp_comment.put("USER_NICK", temp_comment.get("userNick"));
                    temp_comment.put("COMMENT_INFO", temp_comment.get("commentInfo"));
                    temp_comment.put("SEQUENCE", temp_comment.get("sequence"));
                    temp_comment.put("CREATETIME", temp_comment.get("createtime"));
                    temp_comment.put("STATE", temp_comment.get("state"));
                    temp_comment.put("USER_ACCOUNT", Cache.getUserAccount());
                    temp_comment.put("SEX", Cache.getSex());
                    temp_comment.put("HEAD_IMG", Cache.getHeadImg1());
                    // Index 0 puts the new comment first. notifyDataSetChanged depends on the
                    // adapter that CommentList has already created.
                    comment_list.add(0, temp_comment);
                    myAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_pinglun.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                new ToastUtils(activity).show(getString(R.string.catch_error),1000);
            }

        }
    }

    //收藏
    protected Map<String, Object> rtnInfo_shoucang;

    /**
     * Adds the post to favourites. As with reports, the server's "msg" is shown for both success
     * and failure.
     */
    class ShouCang extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            try {
                userClient = new UserClient();
                // params are the post key, the user id and the fixed "1" from the favourite
                // button.
                rtnInfo_shoucang = userClient.ShouCang(params[0], params[1], params[2]);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                rtnInfo_shoucang = null;
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            try {
                // A null map after a failed request makes this line throw, and the catch shows the
                // generic error toast.
                if (rtnInfo_shoucang.get("ret") != null && rtnInfo_shoucang.get("ret").equals("0")) {
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_shoucang.get("msg")), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, StringHelper.convertToString(rtnInfo_shoucang.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                new ToastUtils(activity).show(getString(R.string.catch_error),1000);
            }

        }
    }

}
