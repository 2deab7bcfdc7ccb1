/*
 * Shows the white-board screen: three filter tabs (area, school, category), a send button, and a
 * nested list fragment placed in content_area. The chosen filters are kept in isLanzhou,
 * schoolCode and sortCode. Every pick from a popup removes the nested fragment and adds a new one
 * that carries all three values. The category and school choices come from lists in Cache. Two
 * AsyncTasks fill those lists once, but only when they are empty and the network is up. Until the
 * lists are filled, their popups do not open. The send button opens the compose screen for a
 * logged-in user and the login screen otherwise.
 */
package com.bribetor.ischool.whiteBoard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.adapter.ChoiceSchoolListAdapter;
import com.bribetor.ischool.adapter.ChoiceSortListAdapter;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.DisplayUtil;
import com.bribetor.ischool.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 白板信息列表界面，可按地区、学校、分类筛选
 */

public class WhiteBoardFragment extends Fragment implements OnClickListener {
    private View view;                //视图对象
    private Activity activity;        //当前activity对象
    private BaseActivity context;    //父类对象应用级别，拥有全局参数与方法
    /**
     * Written by GetBoardSort on its background thread and read in its onPostExecute; nothing else
     * in this class reads it.
     */
    protected Map<String, Object> resInfo;    //存储接口返回结果信息
    private UserClient userClient;
    private TextView topTitle;
    /**
     * Reassigned for every change, because a FragmentTransaction can be committed only once, so
     * each remove and each add begins a new one.
     */
    FragmentTransaction transaction;//碎片更换
    private FragmentManager fragmentManager;
    /**
     * Each tab layout gets this fragment as click listener; onClick colours its label and greys
     * the other two.
     */
    private RelativeLayout areaLayout;
    private TextView areaText;
    private RelativeLayout sortLayout;
    private TextView sortText;
    private RelativeLayout schoolLayout;
    private TextView schoolText;


    private ImageView btnRight;            //右上角发送按钮

    /**
     * Used only by the area popup; the category and school popups share sortPopWin instead.
     */
    private PopupWindow mPopWin;    //地区选择弹窗
    private LinearLayout layout;
    /**
     * Read from the default display on every tab tap, so popups are sized for the orientation the
     * screen has at that moment.
     */
    private int displayWidth; //手机屏幕宽度
    private int displayHeight;//手机屏幕高度
    /**
     * Area filter as set by the area popup: "" for all, "0" for Lanzhou, "1" for non-Lanzhou. It
     * also picks which cached school lists the school popup shows.
     */
    private String isLanzhou = "";
    /**
     * bussCode of the chosen school, "" meaning all. It is kept unchanged when the area or
     * category changes.
     */
    private String schoolCode = "";
    /**
     * boardSortCode of the chosen category, "" meaning all, taken from the row tapped in the
     * category popup.
     */
    private String sortCode = "";
    private PopupWindow sortPopWin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is stored before initview runs, and initview casts it to BaseActivity, so
        // hosting this fragment in any other activity fails at that cast.
        activity = getActivity();
        view = inflater.inflate(R.layout.white_board_list, container, false);
        // The support library in use (r7) has no child fragment manager, so the inner list
        // fragment goes through the activity's manager into content_area of this view.
        fragmentManager = getFragmentManager();
        initview();
        return view;
    }

    private void initview() {
        context = (BaseActivity) getActivity();
        topTitle = (TextView) view.findViewById(R.id.top_title);
        topTitle.setText("白板");

        areaText = (TextView) view.findViewById(R.id.area);
        schoolText = (TextView) view.findViewById(R.id.school);
        sortText = (TextView) view.findViewById(R.id.sort);

        areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
        areaLayout.setOnClickListener(this);
        schoolLayout = (RelativeLayout) view.findViewById(R.id.school_layout);
        schoolLayout.setOnClickListener(this);
        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);
        sortLayout.setOnClickListener(this);


        btnRight = (ImageView) view.findViewById(R.id.btnright);
        btnRight.setOnClickListener(this);

        //判断是否从缓存中查询，若有则不再次查询
        if (Cache.BoardSortList == null && ((BaseActivity) activity).getNetWorkState()) {
            new GetBoardSort().execute("");
        }
        //学校筛选用的兰州、非兰州高校，缓存中没有时查询
        if (Cache.LanAreaSchool == null && ((BaseActivity) activity).getNetWorkState()) {
            new GetAreaSchool().execute("");
        }
        //添加子窗体
        transaction = fragmentManager.beginTransaction();
        whiteBoardChildFragment = new WhiteBoardChildFragment();
        transaction.add(R.id.content_area, whiteBoardChildFragment);
        transaction.show(whiteBoardChildFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnright:
                // Composing needs a logged-in user, judged only by whether Cache.USER_INFO is set;
                // without it the login screen opens instead.
                if (null != Cache.USER_INFO) {
                    Intent intent = new Intent(activity, SendBoardMsgActivity.class);
                    this.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;

            case R.id.area_layout:
                // The tapped tab gets the highlight colour and click_arrow, while the other two
                // get the grey colour and unclick_arrow; the school and category cases follow the
                // same pattern.
                areaText.setTextColor(0xFFFF5000);
                areaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.click_arrow, 0);

                schoolText.setTextColor(0xFFD1D1D1);
                schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unclick_arrow, 0);

                sortText.setTextColor(0xFFD1D1D1);
                sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unclick_arrow, 0);

                displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();
                displayHeight = context.getWindowManager().getDefaultDisplay().getHeight();
                showPopupWindow(displayWidth, displayHeight);
                break;

            case R.id.school_layout:
                schoolText.setTextColor(0xFFFF5000);
                schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.click_arrow, 0);

                areaText.setTextColor(0xFFD1D1D1);
                areaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unclick_arrow, 0);

                sortText.setTextColor(0xFFD1D1D1);
                sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unclick_arrow, 0);

                displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();
                displayHeight = context.getWindowManager().getDefaultDisplay().getHeight();
                showSelectSchoolPopupWindow(displayWidth, displayHeight);
                break;

            case R.id.sort_layout:
                sortText.setTextColor(0xFFFF5000);
                sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.click_arrow, 0);

                areaText.setTextColor(0xFFD1D1D1);
                areaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unclick_arrow, 0);

                schoolText.setTextColor(0xFFD1D1D1);
                schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unclick_arrow, 0);

                displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();
                displayHeight = context.getWindowManager().getDefaultDisplay().getHeight();
                showSelectSortPopupWindow(displayWidth, displayHeight);
                break;

            default:
                break;
        }
    }

    private WhiteBoardChildFragment whiteBoardChildFragment;

    /**
     * Inflates a fresh area popup on each call, one third of the screen width wide and 130 dp plus
     * one pixel high, anchored below the area tab.
     */
    private void showPopupWindow(int displayWidth, int displayHeight) {

        layout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.popupwindow_area, null);
        mPopWin = new PopupWindow(layout, displayWidth / 3, DisplayUtil.dip2px(context, 130) + 1, true);
        // Giving the popup a non-null background lets it close on a touch outside it or on the
        // back key.
        mPopWin.setBackgroundDrawable(new BitmapDrawable());

        mPopWin.showAsDropDown(areaLayout);

        // Each of the three rows sets isLanzhou and the area label, then rebuilds the list
        // fragment with the current school and category codes.
        RelativeLayout areaAll_layout = (RelativeLayout) layout.findViewById(R.id.areaAll_lay);
        areaAll_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isLanzhou = "";
                areaText.setText("全部");

                // The old fragment is removed in its own commit before the new one is added, so
                // content_area holds one list; the new instance is handed all three filters
                // because it carries nothing over from the old one.
                transaction = fragmentManager.beginTransaction();
                transaction.remove(whiteBoardChildFragment);
                transaction.commit();

                whiteBoardChildFragment = new WhiteBoardChildFragment();
                whiteBoardChildFragment.setIsLanzhou(isLanzhou);
                whiteBoardChildFragment.setSchoolCode(schoolCode);
                whiteBoardChildFragment.setSortCode(sortCode);

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_area, whiteBoardChildFragment);
                transaction.show(whiteBoardChildFragment);
                transaction.commit();

                mPopWin.dismiss();
            }
        });

        RelativeLayout lanzhou_layout = (RelativeLayout) layout.findViewById(R.id.lanzhou_lay);
        lanzhou_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lanzhou row: isLanzhou "0", which also limits the school popup to
                // Cache.LanAreaSchool.
                isLanzhou = "0";
                areaText.setText("兰州");

                transaction = fragmentManager.beginTransaction();
                transaction.remove(whiteBoardChildFragment);
                transaction.commit();

                whiteBoardChildFragment = new WhiteBoardChildFragment();
                whiteBoardChildFragment.setIsLanzhou(isLanzhou);
                whiteBoardChildFragment.setSchoolCode(schoolCode);
                whiteBoardChildFragment.setSortCode(sortCode);

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_area, whiteBoardChildFragment);
                transaction.show(whiteBoardChildFragment);
                transaction.commit();

                mPopWin.dismiss();
            }
        });

        RelativeLayout feilan_layout = (RelativeLayout) layout.findViewById(R.id.feilan_lay);
        feilan_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-Lanzhou row: isLanzhou "1", which limits the school popup to
                // Cache.FeilanAreaSchool.
                isLanzhou = "1";
                areaText.setText("非兰州");

                transaction = fragmentManager.beginTransaction();
                transaction.remove(whiteBoardChildFragment);
                transaction.commit();

                whiteBoardChildFragment = new WhiteBoardChildFragment();
                whiteBoardChildFragment.setIsLanzhou(isLanzhou);
                whiteBoardChildFragment.setSchoolCode(schoolCode);
                whiteBoardChildFragment.setSortCode(sortCode);

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_area, whiteBoardChildFragment);
                transaction.show(whiteBoardChildFragment);
                transaction.commit();
                mPopWin.dismiss();
            }
        });
    }

    private void showSelectSortPopupWindow(int displayWidth, int displayHeight) {
        // The list aliases Cache.BoardSortList, so the inserted entry persists in the cache across
        // openings. Until GetBoardSort has succeeded it is null, and no popup opens.
        if (Cache.BoardSortList == null) {
            return;
        }
        final List<Map<String, Object>> list = Cache.BoardSortList;
        // The all entry has an empty code. list.remove compares maps by content, so an equal entry
        // left at the top by an earlier opening is dropped before one is added back at index 0.
        // For example, a cache of 4 categories holds 5 rows after the first opening and still 5
        // after later ones.
        Map<String, Object> sortE = new HashMap<String, Object>();
        sortE.put("boardSortCode", "");
        sortE.put("boardSortName", "全部");
        list.remove(sortE);
        list.add(0, sortE);
        RelativeLayout popupRelativeLayout = (RelativeLayout) LayoutInflater.from(context).
                inflate(R.layout.board_sort_choice_list, null);
        ListView listview = (ListView) popupRelativeLayout.findViewById(R.id.sortListView);
        // The adapter gets the same list object the click handler indexes, so row positions match
        // list indices.
        ChoiceSortListAdapter madapter = new ChoiceSortListAdapter(context, list);
        listview.setAdapter(madapter);
        madapter.notifyDataSetChanged();

        // Sized to one third of the screen in each direction and dropped below the category tab.
        sortPopWin = new PopupWindow(popupRelativeLayout, displayWidth / 3, displayHeight / 3, true);
        sortPopWin.setBackgroundDrawable(new BitmapDrawable());
        sortPopWin.showAsDropDown(sortLayout);
        // position indexes list directly, so row 0 is the all entry; choosing it sets sortCode to
        // "" and the label to 全部.
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                sortText.setText(StringHelper.convertToString(list.get(position).get("boardSortName")));
                sortCode = StringHelper.convertToString(list.get(position).get("boardSortCode"));

                // Same remove-then-add rebuild as the area rows, here with the new sortCode and
                // the current area and school.
                transaction = fragmentManager.beginTransaction();
                transaction.remove(whiteBoardChildFragment);
                transaction.commit();

                whiteBoardChildFragment = new WhiteBoardChildFragment();
                whiteBoardChildFragment.setIsLanzhou(isLanzhou);
                whiteBoardChildFragment.setSchoolCode(schoolCode);
                whiteBoardChildFragment.setSortCode(sortCode);

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_area, whiteBoardChildFragment);
                transaction.show(whiteBoardChildFragment);
                transaction.commit();

                // Dismissed only after the fragment swap has been committed.
                sortPopWin.dismiss();

            }
        });
    }

    private void showSelectSchoolPopupWindow(int displayWidth, int displayHeight) {
        // A new list is built on each opening, so unlike the category popup the cached school
        // lists are never modified, and the all entry always sits at index 0.
        List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
        Map<String, Object> schoolE = new HashMap<String, Object>();
        schoolE.put("bussCode", "");
        schoolE.put("bussName", "全部");
        list1.add(0, schoolE);

        // isLanzhou selects the school source: "0" uses only LanAreaSchool, "1" only
        // FeilanAreaSchool, anything else both. Until GetAreaSchool has filled them, no popup
        // opens.
        if (Cache.LanAreaSchool == null || Cache.FeilanAreaSchool == null) {
            return;
        }
        // For example, with isLanzhou "1" and 5 non-Lanzhou schools the popup shows 6 rows; with
        // "" and 3 plus 5 schools it shows 9, Lanzhou first.
        if ("0".equals(isLanzhou))
            list1.addAll(Cache.LanAreaSchool);
        else if ("1".equals(isLanzhou))
            list1.addAll(Cache.FeilanAreaSchool);
        else {
            list1.addAll(Cache.LanAreaSchool);
            list1.addAll(Cache.FeilanAreaSchool);
        }

        // Final alias so the anonymous click listener can index the same list the adapter shows.
        final List<Map<String, Object>> list = list1;
        RelativeLayout popupRelativeLayout = (RelativeLayout) LayoutInflater.from(context).
                inflate(R.layout.board_sort_choice_list, null);
        ListView listview = (ListView) popupRelativeLayout.findViewById(R.id.sortListView);
        ChoiceSchoolListAdapter madapter = new ChoiceSchoolListAdapter(context, list);
        listview.setAdapter(madapter);
        madapter.notifyDataSetChanged();

        // Reuses the sortPopWin field, so the category and school popups are held in one
        // reference, whichever opened last.
        sortPopWin = new PopupWindow(popupRelativeLayout, displayWidth / 3, displayHeight / 3, true);
        sortPopWin.setBackgroundDrawable(new BitmapDrawable());
        sortPopWin.showAsDropDown(schoolLayout);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bussName goes to the tab label and bussCode becomes the school filter; row 0
                // sets both to the all values, "" and 全部.
                schoolText.setText(StringHelper.convertToString(list.get(position).get("bussName")));
                schoolCode = StringHelper.convertToString(list.get(position).get("bussCode"));

                // Rebuilds the list fragment with the new schoolCode and the unchanged area and
                // category filters.
                transaction = fragmentManager.beginTransaction();
                transaction.remove(whiteBoardChildFragment);
                transaction.commit();

                whiteBoardChildFragment = new WhiteBoardChildFragment();
                whiteBoardChildFragment.setIsLanzhou(isLanzhou);
                whiteBoardChildFragment.setSchoolCode(schoolCode);
                whiteBoardChildFragment.setSortCode(sortCode);

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_area, whiteBoardChildFragment);
                transaction.show(whiteBoardChildFragment);
                transaction.commit();

                sortPopWin.dismiss();
            }
        });
    }

    /**
     * Fills Cache.LanAreaSchool and Cache.FeilanAreaSchool (bussCode, bussName) that the school
     * popup lists. The reply is kept in the task, apart from resInfo, which GetBoardSort uses.
     */
    public class GetAreaSchool extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... args) {
            try {
                // A new UserClient is made for each run. Any exception returns null, which
                // onPostExecute treats like a failed reply, leaving both caches as they were.
                return new UserClient().getAreaSchool();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, Object> res) {
            super.onPostExecute(res);
            try {
                // Only ret "0" counts as success. A missing data map or a value of another type
                // throws, and the exception is caught here. A missing key stores null, which keeps
                // the school popup closed.
                if (res != null && "0".equals(res.get("ret"))) {
                    Map<String, Object> data = (Map<String, Object>) res.get("data");
                    Cache.LanAreaSchool = (List<Map<String, Object>>) data.get("lanAreaSchool");
                    Cache.FeilanAreaSchool = (List<Map<String, Object>>) data.get("feilanAreaSchool");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the board category list into Cache.BoardSortList. doInBackground only signals "0"
     * for success or "1" for failure; the reply itself travels through the resInfo field, which
     * onPostExecute reads after the background step has finished.
     */
    public class GetBoardSort extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // The client is kept in the userClient field, but only this method uses it.
                userClient = new UserClient();
                resInfo = userClient.getBoardSort();
                // A missing or non-"0" ret returns "1"; a null reply throws inside the try and
                // also ends as "1".
                if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
                } else {
                    return "1";
                }
                return "0";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {
                // On "1" nothing is cached and the category popup stays closed. On "0" a missing
                // sortList stores null with the same effect.
                if (res.equals("0")) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>)
                            ((Map<String, Object>) resInfo.get("data")).get("sortList");
                    Cache.BoardSortList = list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
