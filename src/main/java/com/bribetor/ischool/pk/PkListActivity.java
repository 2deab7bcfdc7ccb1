/*
 * Shows a paged list of PK entries that the user can pull to refresh, scroll to load more, filter
 * between all entries and the user's own, and delete one by one. The GetPkList task runs the
 * request off the UI thread using the shared fields pk_flag, pageNum and pageSize. On the UI
 * thread it then merges the page into dataList, which PkList_Adapter displays. A refresh resets
 * pageNum to 1 and replaces the list, a load appends to it, and every finished task advances
 * pageNum by one. Pull-to-refresh is throttled through refreshDate, and the publish button opens
 * PkPublishActivity only when Cache.USER_INFO is set, otherwise LoginActivity.
 */
package com.bribetor.ischool.pk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.adapter.PkList_Adapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.pull.SimpleFooter;
import com.bribetor.ischool.pull.SimpleHeader;
import com.bribetor.ischool.pull.ZrcAbsListView;
import com.bribetor.ischool.pull.ZrcListView;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bribetor.wbd.android.WWMobclickAgent;

/**
 * PK首页显示
 */
public class PkListActivity extends BaseActivity {
    private TextView top_title;
    private ImageView btback;
    private ImageView top_right;
    private Activity activity;
    private RadioGroup radioGroup;
    private RadioButton rb_all;
    private RadioButton rb_my;
    private RelativeLayout noDataLayout;
    /**
     * Filter sent as the pk_flag request parameter: 1 for the all tab, 2 for the my tab; the radio
     * group sets it before starting a refresh.
     */
    private int pk_flag = 1;

    protected List<Map<String, Object>> dataList; // 数据列表
    private PkList_Adapter myAdapter;
    private ZrcListView listViewZrc;
    protected ProgressDialog progressDialog;
    private LinearLayout list_footer;
    private View view;

    private boolean loadFlag = true; // 下拉刷新状态
    private int pageSize = 10; // 每页条数,分页参数
    /**
     * Page requested next. REFRESH sets it to 1 before its request and every onPostExecute adds
     * one, so after a refresh it is 2 and the following loads ask for page 2, then 3, and so on.
     */
    private int pageNum = 1; // 当前页面，分页参数

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Time of the last refresh that returned a full page, formatted with sdf; it stays blank until
     * then, which makes every pull request data.
     */
    private String refreshDate = "";
    private Handler handler = new Handler();
    private boolean isFirst = true;
    String userId = "";
    private boolean isFristRefreshFinish = false;// 第一次刷新状态

    /**
     * Request kinds passed to GetPkList.execute and handed back to onPostExecute to choose the
     * merge rule.
     */
    private static final int LOAD = 0;
    private static final int REFRESH = 1;
    private UserClient userClient;

    /**
     * Static reference to this activity, set in initView and passed to the list header and footer.
     */
    private static BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pk_list_activity);
        activity = this;
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("PK列表");
        btback = (ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        top_right = (ImageView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setBackgroundResource(R.drawable.publish);
        top_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A non-null Cache.USER_INFO counts as logged in; without it the publish button
                // leads to the login screen.
                if (Cache.USER_INFO != null){
                    Intent intent = new Intent(activity, PkPublishActivity.class);
                    intent.putExtra("title", "");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.tab_pk);
        rb_all = (RadioButton) findViewById(R.id.tab_pk_all);
        rb_my = (RadioButton) findViewById(R.id.tab_pk_my);
        initView();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // If checkedId matches neither button, pk_flag keeps its old value and the list is
                // still refreshed.
                if (checkedId == rb_all.getId()) {
                    pk_flag = 1;
                }
                if (checkedId == rb_my.getId()) {
                    pk_flag = 2;
                }

                // 更新数据
                new GetPkList().execute(REFRESH);
            }
        });

        WWMobclickAgent.onCreate(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the list to refresh on every resume, including the first one after onCreate.
        listViewZrc.refresh();
        JPushInterface.onResume(this);
        WWMobclickAgent.onResume(this, "wwdsj");
        WWMobclickAgent.getBasicInfo(this, "wwdsj");

    }

    /**
     * Builds the pull list: header and footer indicators, the refresh listener with its
     * five-second throttle, and the load-more listener, each starting a GetPkList task of the
     * matching kind.
     */
    public void initView() {
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
        context = (BaseActivity) activity;
        dataList = new ArrayList<Map<String, Object>>();
        list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.list_footer, null);
        listViewZrc = (ZrcListView) findViewById(R.id.MsgListView);
        SimpleHeader header = new SimpleHeader(context);
        // Colours are ARGB ints with full alpha.
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listViewZrc.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        listViewZrc.setFootable(footer);

        listViewZrc.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Without a network connection no request is made, and the spinner closes as
                // failed after one second.
                if (((BaseActivity) activity).getNetWorkState()) {
                    long distance = 0;
                    // A blank refreshDate gives 5001, so the check below passes and the first pull
                    // always requests data.
                    if (StringUtils.isBlank(refreshDate)) {
                        distance = 5001;
                    } else {
                        try {
                            // refreshDate has only second precision, so the gap is measured from a
                            // whole second. If parsing fails, distance stays 0, no request is sent,
                            // and the spinner closes after one second.
                            distance = new Date().getTime()
                                    - sdf.parse(refreshDate).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // 距上次刷新超过5秒才重新请求
                    if (distance > 5000) {
                        // Example: a pull 3000 ms after the last full refresh takes the else
                        // branch and only closes the spinner as successful after one second, while
                        // a pull 6000 ms later reloads from page 1.
                        new GetPkList().execute(REFRESH);
                    } else {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                listViewZrc.setRefreshSuccess();
                            }
                        }, 1000); // 1秒后收起刷新
                    }
                } else {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            listViewZrc.setRefreshFail("刷新失败");
                        }
                    }, 1000); // 1秒后收起刷新
                }

            }
        });
        listViewZrc.setOnScrollListener(new ZrcListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView view,
                                             int scrollState) {
            }

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Reaching the end of the list starts a LOAD task, which fetches the page in pageNum and
        // appends it.
        listViewZrc.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // 加载数据
                new GetPkList().execute(LOAD);
            }
        });
        listViewZrc.startLoadMore();

    }

    /**
     * Removes the entry at position from the screen and, when the network is up, asks the server
     * in the background to delete it by its MESSAGE_ID. The local removal also happens without
     * network, after the toast, and a new adapter is built and attached over the shortened
     * dataList. position must be a valid index into dataList.
     */
    public void delItem(int position) {
        if (getNetWorkState()) {
            // The id is read before the dataList.remove below, which shifts the later entries down
            // one index.
            new DeleteOneTime().execute(StringHelper.convertToString(dataList
                    .get(position).get("MESSAGE_ID")));
        } else {
            new ToastUtils(activity).show(getString(R.string.net_error), 1000);
        }
        dataList.remove(position);
        myAdapter = new PkList_Adapter(activity, dataList);
        listViewZrc.setAdapter(myAdapter);
        listViewZrc.requestLayout();
        myAdapter.notifyDataSetChanged();
    }



    /**
     * Sends the delete request. The Boolean result only records whether delMsg threw, and
     * onPostExecute reads the stored resInfo instead.
     */
    class DeleteOneTime extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b;
            try {
                userClient = new UserClient();
                // The response map is kept in resInfo for onPostExecute to inspect.
                resInfo = userClient.delMsg( params[0]);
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
                // A ret of "0" means success and nothing is shown; any other ret, or a missing
                // one, shows the server's msg as a toast. Any exception here, for example a null
                // resInfo, is only printed.
                if (resInfo.get("ret") != null
                        && resInfo.get("ret").equals("0")) {

                } else {
                    Toast.makeText(activity,
                            StringHelper.convertToString(resInfo.get("msg")),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of PK entries in the background and merges it into dataList on the UI
     * thread. The Integer passed to execute, LOAD or REFRESH, is returned unchanged so
     * onPostExecute applies the matching rule.
     */
    class GetPkList extends AsyncTask<Integer, Void, Integer> {

        /**
         * Page returned by the server; it stays null when the request or the casts fail, and that
         * case is handled like a short page.
         */
        private List<Map<String, Object>> temp;
        private String loadMode = "";

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Integer... params) {
            userClient = new UserClient();

            switch (params[0]) {
                case LOAD: {

                    try {
                        String parm_pk_flag = String.valueOf(pk_flag);
                        String parm_schoolcode = Cache.getSchoolCode();
                        String parm_userId = Cache.getUserId();
                        String parm_isAdmin;
                        // Admins send "2" as the admin flag; everyone else sends an empty string.
                        if (Cache.getIsAdmin()) {
                            parm_isAdmin = "2";
                        } else {
                            parm_isAdmin = "";
                        }

                        // Expects a map whose data entry is a map holding pkList, a list of entry
                        // maps. Any other shape throws here and leaves temp null.
                        temp = (List<Map<String, Object>>) ((Map<String, Object>) userClient
                                .getPkListByPage(parm_userId, parm_isAdmin,
                                        parm_pk_flag, parm_schoolcode,
                                        StringHelper.convertToString(pageNum),StringHelper.convertToString(pageSize))
                                .get("data")).get("pkList");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                }
                case REFRESH: {
                    // A refresh always restarts at page 1, whatever was loaded before.
                    pageNum = 1;
                    try {

                        String parm_pk_flag = String.valueOf(pk_flag);
                        String parm_schoolcode = Cache.getSchoolCode();
                        String parm_userId = Cache.getUserId();
                        String parm_isAdmin;
                        if (Cache.getIsAdmin()) {
                            parm_isAdmin = "2";
                        } else {
                            parm_isAdmin = "";
                        }

                        temp = (List<Map<String, Object>>) ((Map<String, Object>) userClient
                                .getPkListByPage(parm_userId, parm_isAdmin,
                                        parm_pk_flag, parm_schoolcode,
                                        StringHelper.convertToString(pageNum),StringHelper.convertToString(pageSize))
                                .get("data")).get("pkList");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                }

            }
            return params[0]; // 与onPostExecute函数的输入参数一致
        }

        @Override
        protected void onPostExecute(Integer result) {// 这里的参数就是前面return出来的整形值是doInBackground的返回值
            // The loading overlay is hidden after the first result of either kind.
            View loadingView = activity.findViewById(R.id.loadingLayout);
            loadingView.setVisibility(View.GONE);
            // Advances for both kinds, so the next LOAD asks for the page after this one, even
            // when this page was short or failed.
            pageNum++;
            switch (result) {
                case LOAD: { // 加载更多
                    if (myAdapter != null
                            && listViewZrc.getFooterViewsCount() > 0) {
                        listViewZrc.removeFooterView(list_footer);

                    }
                    if (temp != null && temp.size() > 0) {
                        dataList.addAll(temp);
                    }
                    // A page shorter than pageSize, such as 7 of 10, or a failed request, ends
                    // paging and stops load-more; a full page of 10 keeps it going.
                    if (temp == null || temp.size() < pageSize) {
                        // 不足一页，已无更多数据
                        listViewZrc.setLoadMoreSuccess();
                        listViewZrc.stopLoadMore();
                    } else {
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();

                        }
                        listViewZrc.setLoadMoreSuccess();
                    }

                    break;
                }
                case REFRESH: {

                    // loadFlag ends up true only when this refresh returned a full page.
                    loadFlag = true;
                    if (myAdapter != null
                            && listViewZrc.getFooterViewsCount() > 0) {
                        listViewZrc.removeFooterView(list_footer);

                    }
                    if (temp == null) {
                        // 没有数据
                        dataList.clear();
                    } // 有数据
                    if (temp != null && temp.size() > 0) {
                        dataList.clear();
                        dataList.addAll(temp);
                    }

                    // Short refresh, such as 4 of 10: the list shows as refreshed but refreshDate
                    // is not updated, so the next pull requests again without the five-second
                    // wait.
                    if (temp == null || temp.size() < pageSize) {
                        loadFlag = false;
                        listViewZrc.setRefreshSuccess("刷新成功");

                        listViewZrc.startLoadMore();

                    } else {

                        // The adapter is created on the first full refresh; later refreshes only
                        // notify it that dataList changed.
                        if (myAdapter == null) {

                            myAdapter = new PkList_Adapter(PkListActivity.this.activity,
                                    dataList);
                            listViewZrc.setAdapter(myAdapter);
                        } else {
                            myAdapter.notifyDataSetChanged();
                        }
                        listViewZrc.setRefreshSuccess("刷新成功");
                        // Only a full page updates refreshDate, which starts the five-second
                        // throttle in the refresh listener.
                        refreshDate = sdf.format(new Date());
                        listViewZrc.startLoadMore();
                    }

                    break;

                }

            }
            // dataList already holds the entries through addAll, so clearing temp leaves the
            // displayed list intact.
            if (temp != null) {
                temp.clear();
                temp = null;
            }

            // When the list is empty, the empty-state layout is shown; the list's own visibility
            // is not changed in that case.
            if(dataList.size() > 0){
                listViewZrc.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            // Covers loads and short refreshes, which never reach the adapter creation in the
            // full-page branch above.
            if (myAdapter == null) {
                myAdapter = new PkList_Adapter(PkListActivity.this.activity,
                        dataList);

                listViewZrc.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the push and analytics calls made in onResume.
        super.onPause();
        JPushInterface.onPause(this);
        WWMobclickAgent.onPause(this);

    }

}
