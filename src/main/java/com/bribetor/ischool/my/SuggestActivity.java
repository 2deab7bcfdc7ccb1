/*
 * Collects a free-text suggestion and submits it for the cached user account. The title-bar right
 * button checks that the text is not blank and that the network is up, then runs SuggestSubmit.
 * SuggestSubmit is an AsyncTask: it shows a progress dialog, calls UserClient.UserSuggestSubmit
 * off the UI thread, and then reads the reply kept in the inherited resInfo field back on the UI
 * thread. A reply whose "ret" is "0" shows thanks and closes the screen; otherwise the reply's
 * "msg", or a generic error, is shown.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

/**
 * 反馈建议
 * @ClassName: SuggestActivity
 */
public class SuggestActivity extends BaseActivity {
    private Activity activity;
    private TextView top_title;
    private ImageView btback;
    private EditText tv_suggest;
    private TextView top_right;
    private UserClient userClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        activity = this;
        initView();
    }
    private void initView(){
        top_title=(TextView) findViewById(R.id.top_title);
        top_title.setText("意见反馈");
        tv_suggest=(EditText)findViewById(R.id.tv_suggest);
        top_right=(TextView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        // The checks run in order: text judged blank by StringHelper.isBlank is rejected before
        // the network state is even consulted.
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SugContent = StringHelper.convertToString(tv_suggest.getText());
                if (StringHelper.isBlank(SugContent)) {
                    new ToastUtils(activity).show("意见不能为空！", 1000);
                } else if(getNetWorkState()){
                    // The execute argument is ignored, because doInBackground reads the EditText
                    // itself.
                    new SuggestSubmit().execute("");
                } else {
                    new ToastUtils(activity).show(getString(R.string.net_error),1000);
                }
            }
        });
        btback=(ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
    /**
     * Static launcher that starts this screen with no extras.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, SuggestActivity.class);
        activity.startActivity(intent);
    }
    class SuggestSubmit extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the inherited progressDialog field so that onPostExecute can dismiss it in
            // its finally block.
            progressDialog = ProgressDialog.show(activity,"",getString(R.string.loading));
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                userClient = new UserClient();
                // The suggestion text is read from the EditText when the task runs, on the
                // background thread, together with the cached key and account.
                resInfo = userClient.UserSuggestSubmit(Cache.USER_KEY,Cache.getUserAccount(),StringHelper.convertToString(tv_suggest.getText()));
                // True only means no exception was thrown; whether the server accepted the
                // suggestion is decided from resInfo in onPostExecute.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try{
                // Success is judged only by resInfo's "ret" entry equalling "0", and the Boolean
                // result is not consulted; any exception raised while reading resInfo lands in the
                // catch below.
                if(resInfo.get("ret")!=null &&resInfo.get("ret").equals("0")){
                    Toast.makeText(activity, "提交成功，感谢您的宝贵意见！", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }else{
                    Toast.makeText(activity, resInfo.get("msg")==null ? getString(R.string.catch_error) :StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
                }
            }catch(Exception ex){
                ex.printStackTrace();
                new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
            }finally{
                // The dismiss sits in finally so the dialog closes on success, on a server error
                // message, or after an exception.
                progressDialog.dismiss();
            }
        }
    }
}
