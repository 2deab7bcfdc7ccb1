/*
 * Shows the signed-in user's own posts as a pull-to-refresh, page-by-page list, and lets a row be
 * deleted. GetFBList fetches one page through UserClient in the background. It runs in LOAD mode
 * for the next page or REFRESH mode for page one, then merges the rows into dataList on the UI
 * thread. dataList is the same list the FaBiaoListAdapter shows. pageNum and refreshDate carry
 * state between tasks: pageNum picks the next page, and refreshDate stops a new refresh within 5
 * seconds of the last full one. delItem drops a row at once and sends the delete through
 * DeleteOneTime.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.FaBiaoListAdapter;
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
 * 我的发表列表
 */

public class MyFaBiaoActivity extends BaseActivity
{

    /**
     * Mode code passed to GetFBList.execute and returned as its result, so onPostExecute knows
     * which branch to run.
     */
    private static final int LOAD = 0;

    private static final int REFRESH = 1;

    /**
     * Set to this activity in initView and used to build the list's header and footer views.
     */
    private static BaseActivity context;

    /**
     * Set true when a refresh result arrives and false when that refresh returns fewer than
     * pageSize rows.
     */
    private boolean loadFlag = true;

    /**
     * Rows asked for per request, and also the threshold for "no more data": a page shorter than
     * this ends load-more.
     */
    private int pageSize = 10;

    /**
     * Next page a LOAD task requests. It starts at 1 and rises by one after every finished
     * GetFBList. A refresh resets it so it ends at 2, and the next load-more then asks for page 2.
     */
    private int pageNum = 1;

    /**
     * Used both to write refreshDate and to parse it back when a refresh is throttled, so both
     * sides share this pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Time of the last refresh that returned a full page. Blank means no such refresh yet, so the
     * next one is never throttled.
     */
    private String refreshDate = "";

    /**
     * Created on the UI thread, so the delayed end-of-gesture callbacks below run there.
     */
    private Handler handler = new Handler();

    private RelativeLayout noDataLayout;// 没有数据时页面显示

    private LinearLayout list_footer;// 底部加载loading视图

    private Activity activity;

    private View view;

    private TextView top_title;

    private ImageView btback, top_right; 

    private ZrcListView listViewZrc;

    private FaBiaoListAdapter myAdapter;

    protected ProgressDialog progressDialog;

    private UserClient userClient;
    
    /**
     * The adapter is built over this same list, so the tasks change it in place and then call
     * notifyDataSetChanged.
     */
    protected List<Map<String, Object>> dataList;

    String userId = "";

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // The no-title feature is requested before any content view is set, which Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fabiao);
        activity = this;
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("我的发表");      
        btback = (ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
        // Runs after setContentView because initView looks up views in that layout.
        initView();
        WWMobclickAgent.onCreate(this);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Every return to this screen triggers a pull refresh, which goes through the network
        // check and 5-second throttle in onStart.
        listViewZrc.refresh();
        JPushInterface.onResume(this);
        WWMobclickAgent.onResume(this, "wwdsj");
        WWMobclickAgent.getBasicInfo(this, "wwdsj"); 
      
    }
    public void initView ()
    {
       
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
        context = (BaseActivity) activity;
        dataList = new ArrayList<Map<String, Object>>();
        list_footer = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.list_footer, null);
        listViewZrc = (ZrcListView) findViewById(R.id.my_fabiao_ListView);
        // 设置下刷新时圆圈的颜色
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listViewZrc.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        listViewZrc.setFootable(footer);

        listViewZrc.setOnRefreshStartListener(new ZrcListView.OnStartListener()
        {
            @Override
            public void onStart ()
            {
                // When offline, no request is sent; the header is marked failed after one second
                // so the gesture still ends.
                if (((BaseActivity) activity).getNetWorkState())
                {
                    // 执行刷新

                    long distance = 0;

                    // With no earlier full refresh, 5001 forces a fetch. If parsing fails,
                    // distance stays 0 and the refresh is skipped.
                    if (StringUtils.isBlank(refreshDate))
                    {
                        distance = 5001;
                    } else
                    {
                        try
                        {
                            distance = new Date().getTime()
                                    - sdf.parse(refreshDate).getTime();
                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Example: the last full refresh was 3 seconds ago, so distance is 3000. No
                    // request is sent, and the header just shows success after one second.
                    if (distance > 5000)
                    {
                        new GetFBList()
                                .execute(new Integer[] { REFRESH });
                    } else
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run ()
                            {
                                // 刷新成功
                                listViewZrc.setRefreshSuccess();
                            }
                        }, 1000);
                      
                    }
                } else
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            // 失败
                            listViewZrc.setRefreshFail("刷新失败");

                        }
                    }, 1000);
                }
            }
        });

        listViewZrc.setOnScrollListener(new ZrcListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged (ZrcAbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll (ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        // Load-more has no network check; a failed request leaves temp null, and onPostExecute
        // then stops load-more.
        listViewZrc.setOnLoadMoreStartListener(new ZrcListView.OnStartListener()
        {

            public void onStart ()
            {
                new GetFBList().execute(new Integer[] { LOAD });
            }
        });

        // Starts the first LOAD, which fetches page pageNum (1 at this point).
        listViewZrc.startLoadMore();
    }
  
    /**
     * 删除一条发表
     * 
     * @param position
     *            发表在集合中的索引
     */
    public void delItem (int position)
    {
        // Only the server delete depends on the network; the row below is removed from the local
        // list either way.
        if (this.getNetWorkState())
        {
            // The message id is read before dataList.remove, because removing first would shift
            // the index to another row. position must be a valid index into dataList.
            new DeleteOneTime().execute(new String[]{StringHelper.convertToString(dataList.get(position).get("MESSAGE_ID"))});
        } else
        {
            new ToastUtils(activity).show(getString(R.string.net_error), 1000);
        }

        dataList.remove(position);
        // A new adapter is built over the same dataList and set on the list view, replacing the
        // old one.
        myAdapter = new FaBiaoListAdapter(activity, dataList);
        listViewZrc.setAdapter(myAdapter);
        listViewZrc.requestLayout();
        myAdapter.notifyDataSetChanged();
    }
    
    
    @Override
    protected void onPause () {
        super.onPause();
        JPushInterface.onPause(this);
        WWMobclickAgent.onPause(this) ;
    }
    

   
    /**
     * Sends one delete request and shows the server's message if the delete is not confirmed.
     */
    class DeleteOneTime extends AsyncTask<String, Void, Boolean> {   
        @Override
        protected Boolean doInBackground(String... params) {
            try{
                userClient = new UserClient();               
                // The response is kept in resInfo so onPostExecute on the UI thread can read it.
                resInfo  = userClient.delMsg(params[0]);
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }                     
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Any "ret" other than the string "0", or a missing one, counts as failure and
                // shows "msg". The Boolean result is not checked; any exception while reading
                // resInfo is caught and printed.
                if(null == resInfo.get("ret") || !resInfo.get("ret").equals("0")){
                    Toast.makeText(activity, StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Fetches one page of posts off the UI thread and applies it to dataList and the list view in
     * onPostExecute.
     */
    class GetFBList extends AsyncTask<Integer, Void, Integer> {

        /**
         * Page rows from the background step, read in onPostExecute and then cleared; it stays
         * null if the request threw.
         */
        private List<Map<String, Object>> temp;
        
        private String loadMode = "";

        @Override
        protected Integer doInBackground(Integer... params) {
            userClient = new UserClient();
            // LOAD asks for the current pageNum, while REFRESH always asks for page 1. Both expect
            // the rows under "data" then "fbList" in the response.
            switch (params[0])
            {
                case LOAD:
                    try {

                        String parm_userId = Cache.getUserId();
                       
                        Map<String, Object> getFBListByPageResMap = userClient
                                .getFBListByPage(parm_userId, StringHelper.convertToString(pageNum),
                                        StringHelper.convertToString(pageSize));
                       
                        Map<String, Object> data =  (Map<String, Object>) getFBListByPageResMap
                                .get("data");
                        
                        temp = (List<Map<String, Object>>) data.get("fbList");
                        break;

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case REFRESH:

                    // A refresh always fetches the first page. The page counter goes back to 1
                    // in onPostExecute, on the UI thread that also advances it.
                    try {
                        String parm_userId = Cache.getUserId();
                       
                        Map<String, Object> getFBListByPageResMap = userClient
                                .getFBListByPage(parm_userId, "1",
                                        StringHelper.convertToString(pageSize));

                        Map<String, Object> data =  (Map<String, Object>) getFBListByPageResMap
                                .get("data");
                        
                        temp = (List<Map<String, Object>>) data.get("fbList");
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    break;
            }

            // The mode is passed back unchanged so onPostExecute can choose its branch.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The loading overlay is hidden after the first result of either kind, whether or not
            // it succeeded.
            View loadingView = activity.findViewById(R.id.loadingLayout);
            loadingView.setVisibility(View.GONE);

            // Example: after a refresh, pageNum is set to 1 and then raised to 2. After a LOAD of
            // page 2 it becomes 3. A failed LOAD still advances it.
            if (result == REFRESH) {
                pageNum = 1;
            }
            pageNum++;

            switch (result) {
                case LOAD:
                    // The footer is removed only once an adapter exists.
                    if(null != myAdapter && listViewZrc.getFooterViewsCount() > 0){
                        listViewZrc.removeFooterView(list_footer);
                    }
                    // 添加历史数据
                    if (null != temp && temp.size() > 0) {

                        dataList.addAll(temp);
                    }
                    // Example with pageSize 10: a page of 7 rows is appended, then load-more is
                    // stopped because no further pages are expected.
                    if (null == temp || temp.size() < pageSize) {
                        listViewZrc.setLoadMoreSuccess();
                        listViewZrc.stopLoadMore();
                    } else {
                        // When no adapter exists yet, it is created at the end of this method
                        // instead.
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }

                        // 加载成功
                        listViewZrc.setLoadMoreSuccess();
                    }

                    break;
                case REFRESH:
                    loadFlag = true;
                    // 刷新
                    if(null != myAdapter && listViewZrc.getFooterViewsCount() > 0){
                        listViewZrc.removeFooterView(list_footer);
                    }
                    // An empty page empties the list. A failed request (temp null) leaves the old
                    // rows in place.
                    if(null != temp && temp.size() == 0){
                        dataList.clear();
                    }
                    if (temp != null && temp.size() > 0) {
                        // 清除集合数据

                        dataList.clear();
                        dataList.addAll(temp);
                    }

                    // A short or failed refresh leaves refreshDate unchanged, so the next pull is
                    // not throttled. Load-more is still started to fill from pageNum.
                    if (null == temp || temp.size() < pageSize) {
                        loadFlag = false;
                        if (null == temp) {
                            listViewZrc.setRefreshFail("刷新失败");
                        } else {
                            // 刷新成功
                            listViewZrc.setRefreshSuccess("刷新成功");
                        }
                        // 自动加载（加载更多调用）
                        listViewZrc.startLoadMore();
                    } else {
                        // 加载成功
                        if (myAdapter == null) {
                            // 判断adapter对象是否为空，为空执行实例化对象操作
                            myAdapter = new FaBiaoListAdapter(activity,
                                    dataList);

                            listViewZrc.setAdapter(myAdapter);
                        } else {// 否则刷新数据
                            myAdapter.notifyDataSetChanged();
                        }
                        // 刷新成功
                        listViewZrc.setRefreshSuccess("刷新成功");
                        // Only a full-page refresh records the time that the 5-second throttle in
                        // onStart compares against.
                        refreshDate = sdf.format(new Date());

                        // 自动加载（加载更多调用）
                        listViewZrc.startLoadMore();

                    }

                    break;
            }

            // addAll copied the row references into dataList, so clearing temp here does not empty
            // the shown list.
            if(null != temp){
                temp.clear();
                temp = null;
            }


            // An empty list shows the no-data layout. The list view itself is not hidden here,
            // only made visible when rows exist.
            if (dataList.size() > 0) {
                listViewZrc.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }

            // Makes sure an adapter is attached after every result, including a first LOAD, which
            // never creates one in its branch.
            if (myAdapter == null) {
                // 判断adapter对象是否为空，为空执行实例化对象操作
                myAdapter = new FaBiaoListAdapter(activity, dataList);

                listViewZrc.setAdapter(myAdapter);
            } else {// 否则刷新数据
                myAdapter.notifyDataSetChanged();
            }
        }
    };
}
