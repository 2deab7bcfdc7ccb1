/*
 * Runs phone-number registration: the user requests a verification code, enters it with a
 * nickname, password and sex, and the account is created through UserClient.
 * StringHelper.phoneCheck on the number picks one of two code paths. If it is true, GetSmsPwd has
 * the server send the code and stores it, and the register click checks the entry against that
 * stored value before starting RegisterUser. If it is false, SMSSDK sends and verifies the code,
 * and its callbacks reach the Handler, which starts RegisterUser once submission succeeds. Both
 * tasks put their reply in the shared resInfo field and share one progressDialog.
 */
package com.bribetor.ischool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.MD5Util;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity {
    private LinearLayout lay_username,lay_pwd;
    private TextView top_title;
    private ImageView btback;
    private Button btgetsms,bt_regist;
    /**
     * Seconds left in the resend countdown. It is reset to Constants.TOTAL_SEC when a countdown
     * ends, so the next countdown starts from the full value.
     */
    private int T_Sec = Constants.TOTAL_SEC;
    private String msg = "";
    private EditText register_name,register_ycode,register_nick_name,register_pas,
            register_repit_pas;
    /**
     * Captured from the input fields on each button click and read later by the background tasks,
     * so each click must set them before a task starts.
     */
    private String name,code,nick_name,pas,repit_pas,sel_sex;

    private UserClient userClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register);
        activity = this;
        lay_username = (LinearLayout) findViewById(R.id.lay_username);
        lay_pwd = (LinearLayout) findViewById(R.id.lay_pwd);

        register_name = (EditText) findViewById(R.id.register_name);
        register_ycode = (EditText) findViewById(R.id.register_ycode);
        register_nick_name = (EditText) findViewById(R.id.nick_name);
        register_pas = (EditText) findViewById(R.id.register_pas);
        register_repit_pas = (EditText) findViewById(R.id.register_repit_pas);
        btgetsms = (Button) findViewById(R.id.btgetsms);
        bt_regist = (Button) findViewById(R.id.bt_regist);

        //短信验证
        SMSSDK.initSDK(this, ReadProperties.getPropertyByStr("sharesdk.appkey"), ReadProperties.getPropertyByStr("sharesdk.appsecret"));
        // SMSSDK reports results through this callback. Each result is packed into a Message
        // (event in arg1, result in arg2, payload in obj) so that handler can process it and
        // update the UI.
        EventHandler eh=new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调
     // 显示UserInfo界面的布局
        showUserInfoLay();
    }

    /**短信接口的接收*/
    Handler handler = new Handler() {
        // The Handler is created as a field while the activity is being built, so it is bound to
        // the main looper and its toasts and dialog calls run on the UI thread.
        public void handleMessage(Message msg) {
            if(msg.what == -9 || msg.what == -8)return;
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Every failed SMSSDK result, whatever the event, ends in the same dismiss-and-toast
            // branch below.
            if (result == SMSSDK.RESULT_COMPLETE) {
                // A completed code submission means SMSSDK accepted the code, so this is the point
                // where the SMSSDK path continues into registration, guarded by the network check.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    progressDialog.dismiss();
                    if (getNetWorkState()) {
                        new RegisterUser().execute("");
                    } else {
                        new ToastUtils(activity).show(
                                getString(R.string.net_error), 1000);
                    }
                } else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                    // A completed code request starts the resend countdown here. The server path
                    // starts it in GetSmsPwd instead.
                    Toast.makeText(getApplicationContext(), "\u9a8c\u8bc1\u7801\u5df2\u7ecf\u53d1\u9001", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    btnSmsGet_time();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "\u9a8c\u8bc1\u7801\u4e0d\u5339\u914d", Toast.LENGTH_SHORT).show();
                    ((Throwable) data).printStackTrace();
                }
            }else{
                // Each branch dismisses progressDialog, which the click handlers showed right
                // after calling SMSSDK.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "\u60a8\u8f93\u5165\u7684\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * 显示UserInfo界面的布局
     */
    private void showUserInfoLay() {
        // Sets up the title, the back button, which just finishes the activity, and the two click
        // handlers that drive both verification paths.
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("\u6ce8\u518c");
        btback = (ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        //短信验证
        btgetsms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = StringHelper.convertToString(register_name.getText());
                // Only a number accepted by judgePhoneNums can request a code; anything else only
                // shows a toast.
                if(StringHelper.judgePhoneNums(name)){
                    // phoneCheck chooses the server path (GetSmsPwd) or the SMSSDK path. The same
                    // test is repeated on the register click, so both clicks take the same path
                    // for the same number.
                    if(StringHelper.phoneCheck(name)){//服务端下发验证码
                        if (getNetWorkState()) {
                            new GetSmsPwd().execute("");
                        } else {
                            new ToastUtils(activity).show(
                                    getString(R.string.net_error), 1000);
                        }
                    }else{//SMSSDK提供的短信接口
                        // The dialog is shown after the request is sent and is dismissed in
                        // handler when SMSSDK's callback arrives.
                        SMSSDK.getVerificationCode("86",name);
                        progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
                    }
                }else{
                    showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
                }

            }
        });

        bt_regist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Name, code and nickname go through convertToString, while the passwords use
                // toString directly. Password whitespace is therefore passed on exactly as typed.
                name = StringHelper.convertToString(register_name.getText());
                code = StringHelper.convertToString(register_ycode.getText());
                nick_name = StringHelper.convertToString(register_nick_name.getText());
                pas = register_pas.getText().toString();
                repit_pas = register_repit_pas.getText().toString();

                RadioGroup radioGroup  = (RadioGroup)findViewById(R.id.sex);
                // The checked id from the sex RadioGroup finds the selected button, whose label is
                // mapped to a code below.
                RadioButton radioButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
                sel_sex = radioButton.getText().toString();
                // One specific label text maps to "0"; any other selected label maps to "1".
                sel_sex = sel_sex.equals("\u7537")?"0":"1";

                if(name==null||"".equals(name)){
                    showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                }else if(code==null||"".equals(code)){
                    showToast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                }else{
                    //输入的验证码不为空时，再与保存的验证码比较
                    if(StringHelper.phoneCheck(name)){//服务端下发验证码
                        // On the server path, the code is checked locally against the sms_code
                        // value that GetSmsPwd saved through savaInitParams.
                        String smsyCode = StringHelper.convertToString(getInitParams("sms_code", "String"));
                        String md5yCode = MD5Util.toMD5(code);
                        // Both the MD5 of the entry and the raw entry are accepted, ignoring case.
                        // For example, a stored value in upper-case hex still matches the MD5
                        // string of the same digits.
                        if (!smsyCode.equalsIgnoreCase(md5yCode) && !smsyCode.equalsIgnoreCase(code)) {
                            showToast("\u60a8\u8f93\u5165\u7684\u9a8c\u8bc1\u7801\u9519\u8bef\u6216\u5df2\u8fc7\u671f\uff01");
                            return;
                        }
                    }
                    if(nick_name==null||"".equals(nick_name)){
                        showToast("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                    }else if(pas==null||"".equals(pas)){
                        showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                    }else if(repit_pas==null||"".equals(repit_pas)){
                        showToast("\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801\uff01");
                    }else if(!pas.equals(repit_pas)){
                        showToast("\u4eb2,\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4");
                    }else{
                        // The server path has already checked the code above, so it registers
                        // straight away. The SMSSDK path must first submit the code and waits for
                        // handler to start RegisterUser.
                        if(StringHelper.phoneCheck(name)){//服务端下发验证码
                            if (getNetWorkState()) {
                                new RegisterUser().execute("");
                            } else {
                                new ToastUtils(activity).show(
                                        getString(R.string.net_error), 1000);
                            }
                        }else{//SMSSDK提供的短信接口
                            SMSSDK.submitVerificationCode("86", name, code);
                            progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
                        }
                    }
                }

            }
        });

    }


    /**
     * 短信按钮倒计时
     */
    private void btnSmsGet_time() {
        // The button stays disabled until the countdown reaches -1, which blocks repeat requests.
        btgetsms.setEnabled(false);
        final Timer Dtimer = new Timer();
        // The first tick runs at once and then every 1000 ms. If TOTAL_SEC were 3, the label would
        // show 2, 1, 0, and the fourth tick would restore the button and cancel the timer.
        Dtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view updates and the T_Sec
                // change are posted to the button's UI thread.
                btgetsms.post(new Runnable() {
                    @Override
                    public void run() {
                        T_Sec = T_Sec - 1;
                        if (T_Sec == -1) {
                            btgetsms.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                            T_Sec = Constants.TOTAL_SEC;
                            btgetsms.setEnabled(true);
                            btgetsms.setTextColor(getResources().getColor(R.color.white));
                            Dtimer.cancel();
                        } else {
                            btgetsms.setTextColor(getResources().getColor(R.color.red));
                            btgetsms.setText("\u5012\u8ba1\u65f6(" + T_Sec + ")\u79d2");
                        }
                    }
                });
            }
            // 0代表不延时 1000代表1000毫秒也就是1秒钟
        }, 0, 1000);
    }


	/*
     * 创建加载框
	 */
    private void createProgressBar() {
        // Adds an indeterminate ProgressBar, centred with wrap_content size, on top of the
        // activity's root content frame.
        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ProgressBar mProBar = new ProgressBar(this);
        mProBar.setLayoutParams(params);
        mProBar.setVisibility(View.VISIBLE);
        layout.addView(mProBar);
    }

    /**
     * 注册
     *
     *
     */
    class RegisterUser extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "",
                    getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The returned flag becomes false on an exception, but onPostExecute does not read it;
            // success is judged only from resInfo.
            Boolean reInfo = true;
            try {
                userClient = new UserClient();
                // Runs on a background thread using the name, pas, nick_name, sel_sex and code
                // fields captured at click time.
                resInfo = userClient.UserRegist(name,pas,nick_name,sel_sex,code);
            } catch (Exception e) {
                e.printStackTrace();
                resInfo = null;
                reInfo = false;
            }
            return reInfo;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // ret must equal the string "0". If the request threw, resInfo is null, so this
                // line throws and the catch shows the generic error toast.
                if (resInfo.get("ret") != null
                        && resInfo.get("ret").equals("0")) {

                    @SuppressWarnings("unchecked")
                    Map<String,Object> usermap = (Map<String,Object>) resInfo.get("data");

                    // The userId is kept as Cache.USER_KEY and the whole data map as
                    // Cache.USER_INFO. The map is also saved as JSON under USER_INFO_JSON.
                    Cache.USER_KEY = StringHelper.convertToString(usermap.get("userId"));
                    Cache.USER_INFO = usermap;
                    Map<String,Object> map_temp = new HashMap<String,Object>();
                    map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(usermap));
                    savaInitParams(map_temp);

                    Intent intent = new Intent(activity, RegistSuccessActivity.class);
                    activity.startActivity(intent);
                    // The registration screen is finished, so Back from the success screen does
                    // not return here.
                    activity.finish();

                } else {
                    Toast.makeText(activity,
                            resInfo.get("msg") == null ? getString(R.string.catch_error)
                                    : StringHelper.convertToString(resInfo.get("msg")),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                new ToastUtils(activity).show(
                        getString(R.string.catch_error), 1000);
            } finally {
                // Runs on success, on a server error and on an exception, so the dialog opened in
                // onPreExecute is always closed.
                progressDialog.dismiss(); // 关闭ProgressDialog

            }

        }

    }




    /**
     * 获取短信验证码
     *
     *
     */
    class GetSmsPwd extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "",
                    getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean reInfo = true;
            try {
                userClient = new UserClient();
                // Only the phone number from the last code-button click is sent, with an empty
                // string as the second argument.
                resInfo = userClient.getSMS_Code(name, "");
            } catch (Exception e) {
                e.printStackTrace();
                resInfo = null;
                reInfo = false;
            }
            return reInfo;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (resInfo.get("ret") != null
                        && resInfo.get("ret").equals("0")) {

                    @SuppressWarnings("unchecked")
                    Map<String,Object> data = (Map<String,Object>) resInfo.get("data");
                    Map<String,Object> mapsmscode = new HashMap<String,Object>();
                    // The server's codeInfo is stored as sms_code. The register click later
                    // compares the user's entry, raw or hashed, against this value.
                    mapsmscode.put("sms_code", data.get("codeInfo"));
                    savaInitParams(mapsmscode);

                    Toast.makeText(activity, "\u77ed\u4fe1\u83b7\u53d6\u6210\u529f\uff01", Toast.LENGTH_SHORT)
                            .show();
                    // The countdown starts only after the server confirms the code was sent. On an
                    // error reply the button stays enabled.
                    btnSmsGet_time();

                } else {
                    Toast.makeText(activity,
                            resInfo.get("msg") == null ? getString(R.string.catch_error)
                                    : StringHelper.convertToString(resInfo.get("msg")),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                new ToastUtils(activity).show(
                        getString(R.string.catch_error), 1000);
            } finally {
                // The dialog is closed on every outcome, as in RegisterUser.
                progressDialog.dismiss(); // 关闭ProgressDialog

            }

        }

    }




}
