/*
 * Drives a Wi-Fi portal login screen: it checks the phone's network state, logs the user in by SMS
 * code, saved password or a phone-bound account, and then tracks online time until the user logs
 * off. Each server call posts a JSON string with FinalHttp and reacts to a "res_code" of "0" in
 * the reply. A successful login stores "session_id", swaps the login layout for the timer layout,
 * and starts a per-second timer plus a background service whose broadcasts feed updateUI.
 * Disconnect gaps are tracked through the stop, start and middle fields and subtracted from the
 * displayed duration.
 */
package com.mivebex.wifi.commwifi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.activity.HelpActivity;
import com.mivebex.wifi.activity.SchoolSelActivity;
import com.mivebex.wifi.utils.Cache;
import com.mivebex.wifi.utils.Constants;
import com.mivebex.wifi.utils.HttpUtils;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.MD5Util;
import com.mivebex.wifi.utils.PerfUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.TimeHelper;
import com.mivebex.wifi.utils.ToastUtils;
import com.mivebex.wifi.utils.WifiAdmin;
import com.mivebex.wifi.view.CommonAlertDialog;
import com.mivebex.wifi.view.MyDialog;
import com.mivebex.wifi.view.MySlipSwitch;
import com.zf.myzxing.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;

/**
 * 向自服务器发送请求、连网、断网
 */
public class WifiLoginActivity extends BaseActivity {


    /**
     * Shown when no SSID is reported; the three-second SSID poll and showLogin toggle it together
     * with tvhasconn and the imwifi icon.
     */
    private RelativeLayout laynoconn;
    private TextView tvhasconn;
    private ImageView imwifi;
    private RelativeLayout layLogin;
    private LinearLayout layTime;
    private TextView timerTextView;
    private EditText EtuserName;
    private EditText Etpassworld;
    private EditText queryPhone;
    private CheckBox CksavePassworld;
    private Button StartNetworkBtn;
    private Button StopNetworkBtn;
    private Button bt_bind_account;
    private Button bt_ckbz;
    private Button bt_gzsg;
    /**
     * Set by checkWifiEnvironment to one of E_001 to E_005 when a check fails; the bt_ckbz handler
     * maps it to a help page.
     */
    private String jiaocheng_code;
    private TextView tvErrorMsg;
    private Button btgetsms;
    /**
     * Time of the last tap, accepted or rejected, used by IsCanClick for its three-second window.
     */
    private long lastClickTime = 0;
    /**
     * Remaining seconds of the SMS resend countdown; it is decremented once per second after a
     * code is sent and reset to Constants.TOTAL_SEC when it passes zero.
     */
    private int T_Sec = Constants.TOTAL_SEC;
    /**
     * Request timeout in milliseconds (20 s) for most posts; the account-only login uses 60000
     * instead.
     */
    private int timeout = 20 * 1000;
    private ImageView btback;
    private MySlipSwitch slipswitch_MSL;
    /**
     * Account shown in the form, and the password stored under that account's name as key;
     * onCreate and showLogin both reload them.
     */
    private String hasSaveWifiAccount = "";
    private String hasSavePwd = "";
    /**
     * Disconnect and reconnect times as "yyyy-MM-dd HH:mm:ss" strings, with "0" meaning not set;
     * getHasOnlineHMS folds the gap between them into middle.
     */
    private String stop = "0";
    private String start = "0";
    /**
     * Milliseconds spent offline since login; it is subtracted from elapsed time and persisted as
     * WIFI_MIDDLE_TIME.
     */
    private long middle = 0;
    /**
     * Counts bad broadcasts since the clock was stopped; above 12 the re-login message replaces
     * the switch-back message.
     */
    private int lostLinkCount = 0;
    /**
     * Packet-loss figure and ping count copied from the last service broadcast; they are only
     * acted on when the count reaches 10.
     */
    private int lostnum = 0;
    private int pingCount = 0;
    /**
     * Set together in deal and released together in showLogin and onDestroy; showLogin nulls them
     * so onDestroy does not stop or unregister them a second time.
     */
    private Intent pingServiceIntent = null;
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * Per-second clock that drives the online-time label; startTimer and startComputer replace it,
     * stopComputer and onDestroy cancel it.
     */
    private MyTimerTask mTimerTask;
    private Timer timer;
    /**
     * Separate three-second timer that refreshes the SSID display for the whole life of the
     * activity.
     */
    private Timer ssidTimer;
    private TelephonyManager tm;
    private TextView tv_change_school;
    private ImageView top_right;
    /**
     * SSID captured at login, or restored from WIFI_LOGIN_NAME; updateUI compares the current SSID
     * against it.
     */
    private String loginSsid;
    /**
     * Zero-padded hour, minute and second parts of the last formatted duration.
     */
    private String strhour;
    private String strmin;
    private String strsec;
    /**
     * Created on the main thread with the activity, so messages that MyTimerTask sends from the
     * Timer thread are handled on the main thread; message 1 redraws the duration.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    timerTextView.setText(getHasOnlineHMS());
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * School name sent with each login; showLogin loads it from ACCOUNT_SCHOOL and GetUserSchool
     * refreshes it.
     */
    private String accountSchoolName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_login);
        // activity is the context the listeners, dialogs and request callbacks below use.
        activity = this;

        TextView topTitle = ((TextView) findViewById(R.id.top_title));
        topTitle.setText("一键上网");

        // Kept for getDeviceId, whose value the account-only login and the binding request send as
        // "imei".
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);//取得相关系统服务

        top_right = (ImageView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        // Scanning is offered only on phones with a bound account; other phones get a hint to log
        // in and bind first.
        top_right.setOnClickListener(new OnClickListener() { //点击扫描二维码
            @Override
            public void onClick(View v) {
                //固定手机不能更改账号，没登陆前点击，提示先登陆
                if (getBindWifiAccount().length() > 0) {
                    {//跳转到扫码页面
                        Intent intent = new Intent();
                        intent.setClass(activity, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 1 is the case handled in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    new ToastUtils(activity).show("您还未绑定，请先用账号上网后进行绑定！", 10000);
                }
            }
        });
        tv_change_school = (TextView) findViewById(R.id.tv_change_school);
        tv_change_school.setVisibility(View.VISIBLE);
        tv_change_school.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored school choice before opening the school picker and finishing
                // this screen.
                PerfUtil.setStringPref(WifiLoginActivity.this, "school", null);
                Intent i = new Intent(activity, SchoolSelActivity.class);
                startActivity(i);
                activity.finish();
            }
        });

        // Login form and online-time panel; showLogin and startTimer switch between them by
        // visibility.
        layLogin = (RelativeLayout) findViewById(R.id.layLogin);  //登陆布局
        laynoconn = (RelativeLayout) findViewById(R.id.laynoconn);
        layTime = (LinearLayout) findViewById(R.id.layTime);  //上网时长布局
        imwifi = (ImageView) findViewById(R.id.imwifi);
        tvhasconn = (TextView) findViewById(R.id.tvhasconn);
        EtuserName = (EditText) activity.findViewById(R.id.UserNameEditText);
        Etpassworld = (EditText) activity.findViewById(R.id.PassWorldEditText);
        CksavePassworld = (CheckBox) activity.findViewById(R.id.SavePassCheckBox);
        // Two-state switch that chooses between the account password and an SMS code.
        slipswitch_MSL = (MySlipSwitch) findViewById(R.id.btonoff);
        slipswitch_MSL.setImageResource(R.drawable.user_bt, R.drawable.sms_bt, R.drawable.btn_slip);
        btgetsms = (Button) findViewById(R.id.btgetsms); //获取短信按钮
        timerTextView = (TextView) activity.findViewById(R.id.TimerTextView);

        StartNetworkBtn = (Button) findViewById(R.id.StartNetworkBtn);  //开始上网按钮
        StopNetworkBtn = (Button) findViewById(R.id.StopNetworkBtn);
        bt_bind_account = (Button) findViewById(R.id.bt_bind_account); //绑定按钮
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        bt_ckbz = (Button) findViewById(R.id.bt_ckbz);
        bt_gzsg = (Button) findViewById(R.id.bt_gzsg);
        // Started first, so the SSID row refreshes every three seconds whichever branch follows.
        SSIDnamePerSec();//不停的获取连接的 SSID

        // 获取之前保存的WiFi账号公共代码
        hasSaveWifiAccount = StringHelper.convertToString(getInitParams("USER_WIFI_ACCOUNT", "String"));
        hasSavePwd = StringHelper.convertToString(getInitParams(hasSaveWifiAccount, "String"));

        // A stored session_id means a previous login may still be live; no session means the form
        // is shown.
        String strsession = StringHelper.convertToString(getInitParams("session_id", "String"));
        if (StringHelper.isBlank(strsession)) {  //没登陆
            showLogin();  //显示登陆布局  最重要的方法
            String strBindAccount = getBindWifiAccount();
            // With a bound account the login starts at once without a tap, and
            // checkWifiEnvironment then takes the account-only path.
            if (StringHelper.isNotBlank(strBindAccount)) {  //已绑定账号，自动连网
                Toast.makeText(activity, "正在自动连网……", Toast.LENGTH_LONG).show();
                checkWifiEnvironment();  //检查wifi环境
            }
        } else { //已登录
            //检查本账号是否仍在线
            CheckwifiConnect();
        }


    }

    // 不停的获取连接的 SSID
    private void SSIDnamePerSec() {
        // Timer tasks run on a background thread, so the UI work is posted to tvhasconn and runs
        // on the main thread.
        ssidTimer = new Timer();
        ssidTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tvhasconn.post(new Runnable() {
                    public void run() {
                        // Replaces the shared wifiAdmin on every tick; the other methods read the
                        // SSID and IP through this instance.
                        wifiAdmin = new WifiAdmin(activity);
                        // "<unknown ssid>" is what Android reports when no SSID is available, so
                        // it is handled like a blank name.
                        if (StringHelper.isBlank(wifiAdmin.getSSId()) || wifiAdmin.getSSId().equals("<unknown ssid>")) {
                            imwifi.setBackgroundResource(R.drawable.wifi_no_conn);
                            laynoconn.setVisibility(View.VISIBLE);
                            tvhasconn.setVisibility(View.GONE);
                        } else {
                            imwifi.setBackgroundResource(R.drawable.wifi_conn);
                            laynoconn.setVisibility(View.GONE);
                            tvhasconn.setVisibility(View.VISIBLE);
                            tvhasconn.setText(wifiAdmin.getSSId());
                        }

                    }
                });

            }

        }, 0, 3000);

    }

    /**
     * Returns the screen to the logged-out state: it clears the session keys, stops the clock, the
     * receiver and the ping service, reloads the saved account, and rebuilds the form in SMS mode.
     * It runs at start-up without a session, after a failed online check, after logging off, and
     * when the bound account is dropped.
     */
    private void showLogin() {
        //清除公共代码
        removeInitParams("session_id");
        removeInitParams("WIFI_LOGIN_TIME");
        removeInitParams("WIFI_MIDDLE_TIME");
        removeInitParams("WIFI_LOGIN_NAME");
        removeInitParams("HIDDEN_WIFI_PWD"); // 仅在线时留作绑定用，未勾选保存时不留存密码
        // 清除提示
        hideBadNetMsg();

        // Resets the offline bookkeeping so the next session starts with no recorded gap.
        stop = "0";
        start = "0";
        middle = 0;
        layTime.setVisibility(View.GONE);
        layLogin.setVisibility(View.VISIBLE);
        // Cancels the per-second clock before the layout switches back to the form.
        stopComputer();

        // Nulled after unregistering so onDestroy does not unregister it a second time.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        if (pingServiceIntent != null) {
            stopService(pingServiceIntent);
            pingServiceIntent = null;
        }

        // Applies the same SSID display logic as the three-second poll, but at once.
        if (StringHelper.isBlank(wifiAdmin.getSSId()) || wifiAdmin.getSSId().equals("<unknown ssid>")) {
            imwifi.setBackgroundResource(R.drawable.wifi_no_conn);
            laynoconn.setVisibility(View.VISIBLE);
            tvhasconn.setVisibility(View.GONE);
        } else {
            imwifi.setBackgroundResource(R.drawable.wifi_conn);
            laynoconn.setVisibility(View.GONE);
            tvhasconn.setVisibility(View.VISIBLE);
            tvhasconn.setText(wifiAdmin.getSSId());
        }
        // 获取之前保存的WiFi账号公共代码
        hasSaveWifiAccount = StringHelper.convertToString(getInitParams("USER_WIFI_ACCOUNT", "String"));
        hasSavePwd = StringHelper.convertToString(getInitParams(hasSaveWifiAccount, "String"));
        accountSchoolName = StringHelper.convertToString(getInitParams("ACCOUNT_SCHOOL", "String"));
        // Pre-fills the form; EdtextChangeIm then sets the field icons to match before the watcher
        // is attached.
        EtuserName.setText(hasSaveWifiAccount);  //设置记住的wifi账号
        Etpassworld.setText(hasSavePwd);
        EdtextChangeIm();
        EtuserName.addTextChangedListener(textwatcher);
        Etpassworld.addTextChangedListener(textwatcher); //注册监听事件

        // 自定义的开关程序
        slipswitch_MSL.setSwitchState(false);
        slipswitch_MSL.updateSwitchState(false);
        // Password mode restores the saved password and offers the save box; SMS mode clears the
        // field and shows the send-code button.
        slipswitch_MSL.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            public void onSwitched(boolean isSwitchOn) {
                if (isSwitchOn) {  //选择的是密码
                    Etpassworld.setText(hasSavePwd); //显示保存的密码
                    Etpassworld.setHint("请输入密码");
                    btgetsms.setVisibility(View.GONE);
                    CksavePassworld.setVisibility(View.VISIBLE);
                } else {  //选择的是短信密码
                    Etpassworld.setText("");
                    Etpassworld.setHint("请输入短信密码");
                    btgetsms.setVisibility(View.VISIBLE);
                    CksavePassworld.setVisibility(View.GONE);
                }

            }
        });

        // 初始化时默认选择短信密码
        btgetsms.setVisibility(View.VISIBLE);
        Etpassworld.setText("");
        Etpassworld.setHint("请输入短信密码");
        CksavePassworld.setVisibility(View.GONE);

        //获取短信
        btgetsms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account field doubles as the phone number for the code. The school is looked
                // up only when the account differs from the saved one or no school is stored.
                GetSmsPwd();
                if ((!hasSaveWifiAccount.equals(EtuserName.getText().toString())) || StringHelper.isBlank(accountSchoolName)) {
                    GetUserSchool();
                }

            }
        });

        StartNetworkBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                checkWifiEnvironment();
            }
        });

        bt_ckbz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each code set by checkWifiEnvironment opens its own help page; a code outside
                // E_001 to E_005 opens nothing.
                if (jiaocheng_code.equals("E_001")) {
                    HelpActivity.invoke(activity, "帮助教程", "file:///android_asset/help/close3g4g.html");
                }
                if (jiaocheng_code.equals("E_002")) {
                    HelpActivity.invoke(activity, "帮助教程", "file:///android_asset/help/close_dhcp.html");
                }
                if (jiaocheng_code.equals("E_003")) {
                    HelpActivity.invoke(activity, "帮助教程", "file:///android_asset/help/reconnect_wifi.html");
                }
                if (jiaocheng_code.equals("E_004")) {
                    HelpActivity.invoke(activity, "帮助教程", "file:///android_asset/help/wifi_auto_get_ip.html");
                }
                if (jiaocheng_code.equals("E_005")) {
                    HelpActivity.invoke(activity, "帮助教程", "file:///android_asset/help/connect_wifi.html");
                }


            }
        });

        bt_gzsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Wi-Fi connection guide whatever the last check reported.
                HelpActivity.invoke(activity, "帮助教程", "file:///android_asset/help/connect_wifi.html");
            }
        });

        // 设置保留手机固定绑定的宽带账号
        String strBindAccount = getBindWifiAccount();
        // A bound phone logs in with the account alone, so the password row, mode switch, save box
        // and send button are hidden and the account field is locked.
        if (strBindAccount.length() > 0) {
            findViewById(R.id.imChangeAcc).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_pwd).setVisibility(View.GONE);
            findViewById(R.id.lay_pwdtype).setVisibility(View.GONE);
            findViewById(R.id.SavePassCheckBox).setVisibility(View.GONE);
            btgetsms.setVisibility(View.GONE);

            EtuserName.setText(strBindAccount);
            EtuserName.setEnabled(false);

            ((TextView) findViewById(R.id.imChangeAcc)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { // 点击更换账号
                    // Dropping the binding also removes BIND_DIALOG_COUNT, so the automatic bind
                    // offer appears again after the next login.
                    removeInitParams("BIND_WIFI_ACCOUNT");
                    removeInitParams("BIND_DIALOG_COUNT");

                    findViewById(R.id.imChangeAcc).setVisibility(View.GONE);
                    findViewById(R.id.lay_pwd).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_pwdtype).setVisibility(View.VISIBLE);
                    findViewById(R.id.SavePassCheckBox).setVisibility(View.VISIBLE);

                    EtuserName.setText("");
                    EtuserName.setEnabled(true);
                    showLogin(); // 要把控件都显示出来，否则会隐藏btgetsms等控件
                }
            });

        }

    }

    /**
     * Runs local checks before any login request, throttled by IsCanClick. Each failing check
     * writes its message and help code, and later checks overwrite earlier ones. For example, a
     * 192.168 address with no BAS name leaves the E_004 text and code. The start button stays
     * disabled until a request callback or a failed check enables it again.
     */
    private void checkWifiEnvironment() {
        closeErrorMsg();
        if (IsCanClick()) {
            // Cleared by any check below that fails.
            Boolean selfcheck = true;
            // Disabled at once, so a second start cannot begin while the checks and the request
            // run.
            StartNetworkBtn.setEnabled(false);

            //判断是否使用手机流量
            if (checkNetAllConn()) {
                showErrorMsg("请关闭手机3G及4G网络");
                jiaocheng_code = "E_001";
                selfcheck = false;
            } else {
                // 判断wifi检测情况
                String wifiip = wifiAdmin.intToIp(wifiAdmin.getIPAddress());
                String wifename = wifiAdmin.getSSId();
                // Only a blank address string leads to the E_005 branch.
                if (StringHelper.isNotBlank(wifiip)) {
                    // A 192.168 address leads to a message about turning off DHCP on the local
                    // device; the SSID prefix decides which device the message names.
                    if (wifiip.startsWith("192.168")) {  //ip地址为192.168
                        if (wifename.startsWith("ChinaNet")) {  //光猫
                            showErrorMsg("请联系宽带排障人员关闭光猫的DHCP功能");
                        } else {  //路由器
                            showErrorMsg("请联系宽带排障人员关闭路由器的DHCP功能");

                        }
                        jiaocheng_code = "E_002";
                        selfcheck = false;
                    }

                    // 169.254 is the link-local range a device assigns itself when no DHCP answer
                    // arrives.
                    if (wifiip.startsWith("169.254")) {
                        showErrorMsg("手机无法获取到IP地址，请联系电信宽带排障人员");
                        jiaocheng_code = "E_003";
                        selfcheck = false;
                    }

                    // The login requests carry HttpUtils.getBasName(), so an empty value stops the
                    // flow here.
                    if (StringHelper.isNullOrEmpty(HttpUtils.getBasName())) {
                        showErrorMsg("网络连接出错，请确认网络连接是否正确，并将WIFI的IP地址及DNS改为自动获取");
                        jiaocheng_code = "E_004";
                        selfcheck = false;
                    }
                } else {
                    showErrorMsg("请您连接校园宽带无线网络");
                    jiaocheng_code = "E_005";
                    selfcheck = false;

                }

            }

            // All checks passed: bound phones use the account-only request, and other phones go
            // through the form checks in ClickLogin.
            if (selfcheck) {
                bt_ckbz.setVisibility(View.GONE);
                String strBindAccount = getBindWifiAccount();
                if (strBindAccount.length() > 0) { // 已绑定，不需要密码登陆
                    reqLoginByOnlyAccount();
                } else { // 未绑定，走正常登陆流程

                    //登录检测
                    ClickLogin();
                }

            } else {
                // Shows the help button for the current jiaocheng_code and lets the user retry.
                bt_ckbz.setVisibility(View.VISIBLE);
                StartNetworkBtn.setEnabled(true);
            }

        }
    }

    private void showErrorMsg(String strMsg) {
        tvErrorMsg.setVisibility(View.VISIBLE);
        tvErrorMsg.setText(strMsg);
    }

    /**
     * INVISIBLE rather than GONE keeps the message's space in the layout.
     */
    private void closeErrorMsg() {
        tvErrorMsg.setVisibility(View.INVISIBLE);
        tvErrorMsg.setText("");
    }

    /**
     * Only afterTextChanged does any work; it refreshes the field icons.
     */
    private TextWatcher textwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /**执行输入框改变时执行的代码**/
            EdtextChangeIm();
        }
    };

    /**
     * Each field shows its "has" or "no" icon depending on whether its text is blank.
     */
    private void EdtextChangeIm() {
        if (StringHelper.isBlank(StringHelper
                .convertToString(EtuserName.getText()))) {
            EtuserName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.wifi_account_no, 0, 0, 0);
        } else {
            EtuserName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.wifi_account_has, 0, 0, 0);
        }
        if (StringHelper.isBlank(StringHelper.convertToString(Etpassworld
                .getText()))) {
            Etpassworld
                    .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.wifi_pwd_no, 0, 0, 0);
        } else {
            Etpassworld.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.wifi_pwd_has, 0, 0, 0);
        }
    }


    // 根据用户名获取学校名称
    private void GetUserSchool() {
        // Posts the account name and, on a res_code of "0", keeps school_name both in
        // accountSchoolName and under ACCOUNT_SCHOOL. No failure handler is set and exceptions are
        // dropped, so a failed lookup leaves the previous school in place.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", EtuserName.getText().toString());

            String strparam = JSONUtil.writeMapJSON(mapParm);
            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_GET_USER_SCHOOL, params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            Map<String, String> resMap = JSONUtil.readJsonMap(t);
                            if (resMap != null && resMap.get("res_code") != null) {
                                if (resMap.get("res_code").equals("0")) {
                                    Map<String, Object> maps = new HashMap<String, Object>();
                                    maps.put("ACCOUNT_SCHOOL", resMap.get("school_name"));

                                    accountSchoolName = resMap.get("school_name");

                                    savaInitParams(maps);
                                }
                            }
                        }

                    });
        } catch (Exception e) {
        }

    }

    /**
     * Requests an SMS code for the number in the account field. On a res_code of "0" it stores
     * auth_code as wifi_smspwd and also stores token_id, which ClickLogin and reqLoginwifi read
     * later. It then starts a one-second countdown that keeps the button disabled.
     */
    private void GetSmsPwd() {
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();

            mapParm.put("mobile", EtuserName.getText().toString());


            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            // Progress dialogs are shown only while the activity is neither finishing nor
            // destroyed; the callbacks check the same before dismissing.
            if (isValidContext(activity)) {
                progressDialog = ProgressDialog.show(activity, null,
                        "正在获取短信，请稍候...");
            }
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_SMSPWD, params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onLoading(long count, long current) {
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(activity, "短信获取失败或不在热点范围！",
                                    Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(String t) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            Map<String, String> resMap = JSONUtil.readJsonMap(t);
                            if (resMap != null && resMap.get("res_code") != null) {
                                if (resMap.get("res_code").equals("0")) {
                                    Map<String, Object> mapsmspwd = new HashMap<String, Object>();
                                    // ClickLogin compares this stored value with MD5Util.toMD5 of
                                    // the code the user types.
                                    mapsmspwd.put("wifi_smspwd", resMap.get("auth_code"));
                                    mapsmspwd.put("token_id", resMap.get("token_id"));
                                    savaInitParams(mapsmspwd);
                                    Toast
                                            .makeText(activity, "短信获取成功！", Toast.LENGTH_SHORT)
                                            .show();
                                    btgetsms.setEnabled(false);
                                    // A fresh Timer is created for each successful send, and it
                                    // cancels itself when the countdown ends.
                                    final Timer Dtimer = new Timer();
                                    Dtimer.schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            btgetsms.post(new Runnable() {
                                                public void run() {
                                                    // Example with a total of 3: the ticks show 2, 1 and
                                                    // 0, and the fourth tick reaches -1, restores the
                                                    // label and colour, resets T_Sec and re-enables the
                                                    // button.
                                                    T_Sec = T_Sec - 1;
                                                    if (T_Sec == -1) {
                                                        btgetsms.setText("获取短信密码");
                                                        T_Sec = Constants.TOTAL_SEC;
                                                        btgetsms.setEnabled(true);
                                                        btgetsms.setTextColor(getResources().getColor(R.color.white));
                                                        Dtimer.cancel();
                                                    } else {
                                                        btgetsms.setTextColor(getResources().getColor(R.color.red));
                                                        btgetsms.setText("倒计时(" + T_Sec + ")秒");
                                                    }
                                                }
                                            });
                                        }

                                    }, 0, 1000);
                                } else {
                                    // A non-zero res_code shows the server's msg in a dialog.
                                    ShowMyDialog("", StringHelper.convertToString(resMap.get("msg"))
                                            , 0);
                                }
                            } else {
                                Toast.makeText(activity, "短信获取失败或不在热点范围！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    });
        } catch (Exception e) {
            Toast.makeText(activity, "短信获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    //登录检测
    private void ClickLogin() {
        // 不为空就登录
        if (EtuserName.getText() != null && EtuserName.getText().length() != 0) {
            // Validates the form, saves the account, and in SMS mode checks the code locally
            // before calling reqLoginwifi; every early exit re-enables the start button.
            if (Etpassworld.getText() != null
                    && Etpassworld.getText().length() != 0) {
                // 存储
                Map<String, Object> mapAccount = new HashMap<String, Object>();
                // The account is always saved as USER_WIFI_ACCOUNT. The password is saved under
                // the account's name only when the save box is visible and ticked; otherwise an
                // empty string overwrites any earlier one.
                mapAccount.put("USER_WIFI_ACCOUNT", EtuserName.getText()
                        .toString());
                if (CksavePassworld.getVisibility() == View.VISIBLE
                        && CksavePassworld.isChecked()) {
                    mapAccount.put(EtuserName.getText().toString(), Etpassworld
                            .getText().toString());
                    savaInitParams(mapAccount);
                } else {
                    mapAccount.put(EtuserName.getText().toString(), "");
                    savaInitParams(mapAccount);
                }

                // 缓存正在操作的用户名和密码 在登录成功后需用在重连
                Map<String, Object> mapHideenAccount = new HashMap<String, Object>();
                // HIDDEN_WIFI_ACCOUNT and HIDDEN_WIFI_PWD feed reqBindAccount after login;
                // showLogin removes the password again.
                mapHideenAccount.put("HIDDEN_WIFI_ACCOUNT", EtuserName.getText()
                        .toString());
                mapHideenAccount.put("HIDDEN_WIFI_PWD", Etpassworld.getText()
                        .toString());
                savaInitParams(mapHideenAccount);

                // 短信密码模式下，校验输入的短信密码
                if (btgetsms.getVisibility() == View.VISIBLE
                        && (!StringHelper.convertToString(
                        getInitParams("wifi_smspwd", "String")).equals(
                        MD5Util.toMD5(Etpassworld.getText().toString())))) {
                    Toast.makeText(activity, "您输入的短信密码错误或已过期！",
                            Toast.LENGTH_SHORT).show();
                    StartNetworkBtn.setEnabled(true);
                } else {

                    // 缓存正在操作的用户名
                    Map<String, Object> mapLoginname = new HashMap<String, Object>();
                    mapLoginname.put("login_name", EtuserName.getText());
                    savaInitParams(mapLoginname);

                    // Each login request may resend itself once, and clearing both counters here
                    // gives the new attempt that one retry.
                    reconnectFlag = 0;
                    reLoginFlag = 0;
                    // 发请求
                    reqLoginwifi();
                }
            } else {
                Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                StartNetworkBtn.setEnabled(true);
            }
        } else {
            Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
            StartNetworkBtn.setEnabled(true);
        }
    }

    // 向服务器发送登录请求
    private int reconnectFlag = 0;

    /**
     * Sends the account, password, current IP, BAS name, school, device model, platform and app
     * version. In SMS mode it adds the token_id from GetSmsPwd; in password mode the token is sent
     * empty. On a res_code of "0" it saves the session and the current SSID, and startTimer
     * switches to the online view.
     */
    private void reqLoginwifi() {
        try {
            // 输入参数
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", EtuserName.getText().toString());
            mapParm.put("password", Etpassworld.getText().toString());
            // user_ip is the Wi-Fi address converted to dotted form.
            mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
            mapParm.put("bas_name", HttpUtils.getBasName());
            mapParm.put("school_name", accountSchoolName);

            // get the info about the application:
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = null;
            try {
                // Looks up the version of the named package; if that package is not installed, the
                // version is sent as an empty string.
                pi = pm.getPackageInfo("com.bribetor.ischool", 0);
            } catch (NameNotFoundException e1) {
                e1.printStackTrace();
            }

            String jixing = android.os.Build.MODEL;
            String apptype = Cache.PLATFORM;
            String softver = "";
            if (pi == null) {
                softver = "";
            } else {
                softver = pi.versionName;
            }
            mapParm.put("device_name", jixing);
            mapParm.put("client_type", apptype);
            mapParm.put("client_version", softver);


            // 短信密码登录时携带token
            String tokenId = "";
            // Switch on means password mode, which carries no token.
            if (slipswitch_MSL.getSwitchState()) {
                tokenId = "";
            } else {
                tokenId = StringHelper.convertToString(getInitParams("token_id", "String"));
            }
            // A null or empty stored token becomes "", so the key is always sent as a string.
            if (TextUtils.isEmpty(tokenId)) {
                tokenId = "";
            }
            mapParm.put("token_id", tokenId);

            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);

            // 第二步发送数据
            if (isValidContext(activity)) {
                progressDialog = ProgressDialog.show(activity, null, "拨号中，请稍候...");
            }
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_AUTH_LOGIN, params,
                    new AjaxCallBack<String>() {

                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            // 请求失败，说明网络有问题
                            ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);
                            StartNetworkBtn.setEnabled(true);
                        }

                        public void onSuccess(String t) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            // Re-enabled whatever the reply says, so a failed login can be
                            // retried.
                            StartNetworkBtn.setEnabled(true);
                            Map<String, String> resMap = JSONUtil.readJsonMap(t);
                            if (resMap != null && resMap.get("res_code") != null) {
                                // Success saves session_id, which onCreate later uses to skip the
                                // form, and WIFI_LOGIN_NAME, which CheckwifiConnect restores into
                                // loginSsid.
                                if (resMap.get("res_code").equals("0")) {

                                    Map<String, Object> mapsession = new HashMap<String, Object>();
                                    mapsession.put("session_id", resMap.get("session_id"));
                                    savaInitParams(mapsession);
                                    // The SSID at this moment becomes the reference that updateUI
                                    // compares against.
                                    loginSsid = wifiAdmin.getSSId();
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("WIFI_LOGIN_NAME", loginSsid);
                                    savaInitParams(map);

                                    startTimer();


                                    Toast.makeText(activity, "连网成功！",
                                            Toast.LENGTH_SHORT).show();
                                } else if ("1".equals(resMap.get("session_id"))) {
                                    // 重新连接时走这一步。
                                    if (reconnectFlag == 0) {
                                        reconnectFlag = reconnectFlag + 1;
                                        reqLoginwifi();
                                    } else {
                                        ShowMyDialog("", StringHelper.convertToString(resMap.get("msg"))
                                                , 0);
                                    }
                                } else {
                                    ShowMyDialog("", StringHelper.convertToString(resMap.get("msg"))
                                            , 0);
                                }
                            } else {
                                // 服务有问题  宽带有问题
                                ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);
                            }
                        }

                    });
        } catch (Exception e) {
            ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);
            StartNetworkBtn.setEnabled(true);
        }
    }

    // 检查当前会话是否仍在线
    private void CheckwifiConnect() {
        // Asks the server whether the saved session_id is still live. On a res_code of "0" it
        // reloads the offline total and the login SSID, then resumes the online view with
        // startTimer. A failed request or any other reply returns to the form.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            String sessionID = StringHelper.convertToString(getInitParams("session_id", "String"));

            mapParm.put("session_id", sessionID);
            String strparam = JSONUtil.writeMapJSON(mapParm);
            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_CHECK, params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onLoading(long count, long current) {
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            // A failed check request is handled like an expired session.
                            showToast("亲，您的网络已断开，请您重新登录！");
                            showLogin();
                        }

                        @Override
                        public void onSuccess(String t) {

                            Map<String, String> resMap = JSONUtil
                                    .readJsonMap(t);
                            if (resMap != null
                                    && resMap.get("res_code") != null) {
                                if (resMap.get("res_code").equals("0")) {

                                    // 和在线用户公共参数
                                    SharedPreferences settings = getSharedPreferences("SAVE_SETTING", MODE_PRIVATE);
                                    // Reads the offline total directly from the SAVE_SETTING
                                    // preferences, defaulting to 0, so the resumed clock keeps
                                    // subtracting earlier gaps.
                                    middle = settings.getLong("WIFI_MIDDLE_TIME", 0);
                                    loginSsid = StringHelper.convertToString(getInitParams("WIFI_LOGIN_NAME", "String"));
                                    startTimer();
                                } else {

                                    showToast("亲，您的网络已断开，请您重新登录！");
                                    showLogin();
                                }
                            } else {
                                // 服务有问题  宽带有问题
                                showToast("亲，您的网络已断开，请您重新登录！");
                                showLogin();
                            }
                        }

                    });

        } catch (Exception e) {
            ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);

        }
    }


    // 向服务器发送断网请求
    private void reqOfflineWifi(final String quitType) {
        // Sends a logoff for the saved session and the current IP. It then clears the local
        // session and returns to the form without waiting for the reply, whose callbacks are
        // empty. A tap inside IsCanClick's window returns before anything is cleared.
        try {
            if (IsCanClick() == false) {
                return;
            }
            Map<String, Object> mapParm = new HashMap<String, Object>();
            String sessionID = StringHelper.convertToString(getInitParams("session_id",
                    "String"));
            mapParm.put("session_id", sessionID);
            mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
            // The stop button passes a quit_type of "0".
            mapParm.put("quit_type", quitType);
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_AUTH_OFFLINE, params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onLoading(long count, long current) {
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                        }

                        @Override
                        public void onSuccess(String t) {
                        }
                    });
        } catch (Exception e) {
        }
        // 清除登录会话信息
        removeInitParams("session_id");
        removeInitParams("WIFI_LOGIN_TIME");
        removeInitParams("WIFI_MIDDLE_TIME");
        removeInitParams("WIFI_LOGIN_NAME");
        // The success toast and the return to the form happen whatever the server later answers.
        Toast.makeText(activity, "断网成功", Toast.LENGTH_SHORT).show();
        showLogin();
    }

    // 开始计时
    private void startTimer() {
        // Switches to the online view, wires its buttons, keeps the first login time, restarts the
        // per-second clock and the ping monitoring, and may offer account binding. Both login
        // paths and CheckwifiConnect end here.
        layTime.setVisibility(View.VISIBLE);
        layLogin.setVisibility(View.GONE);
        // The query field is pre-filled only when the cached login account passes the phone-number
        // check.
        queryPhone = (EditText) findViewById(R.id.queryPhone);

        // 如果有缓存的手机号，默认显示手机号，否则不显示
        if (StringHelper.phoneCheck(getHiddenWifiAccount())) {
            queryPhone.setText(getHiddenWifiAccount());
        }

        Button btnQueryOnlineTime = (Button) findViewById(R.id.QueryOnlineTime);
        btnQueryOnlineTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Usage is queried only for numbers that pass phoneCheck.
                if (StringHelper.phoneCheck(StringHelper
                        .convertToString(queryPhone.getText()))) {
                    reqQueryOnlineTime(StringHelper.convertToString(queryPhone
                            .getText()));
                } else {
                    Toast.makeText(activity, "请输入正确的电信号码！", Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
        // 开始断网
        StopNetworkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reqOfflineWifi("0");
            }
        });

        // 判断上网时间缓存，如果为空则赋值初始化
        if (StringHelper.isBlank(StringHelper.convertToString(getInitParams("WIFI_LOGIN_TIME", "String")))) {
            // WIFI_LOGIN_TIME is written only when missing, so a session resumed through
            // CheckwifiConnect keeps counting from its first login.
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("WIFI_LOGIN_TIME", TimeHelper.getCurrentTime());
            savaInitParams(map1);
        }
        // Placeholder text until the first tick one second later.
        timerTextView.setText("正在获取...");
        // Any earlier clock is cancelled, so two timers never update the label together.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // A daemon Timer, so it does not keep the process alive; its first tick comes after 1 s
        // and then every second.
        timer = new Timer(true);
        mTimerTask = new MyTimerTask();
        timer.schedule(mTimerTask, 1000, 1000);
        // Starts the ping service and its receiver, whose broadcasts drive updateUI.
        deal();

        // 弹出绑定对话框
        PopBindAccountDialog(0);

        // 设置绑定按钮的显示
        String strBindAccount = getBindWifiAccount();
        // The bind button is offered only while no account is bound.
        if (strBindAccount.length() > 0) {
            bt_bind_account.setVisibility(View.GONE);
        } else {
            bt_bind_account.setVisibility(View.VISIBLE);
        }

        bt_bind_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag 1 bypasses the once-only check in PopBindAccountDialog.
                PopBindAccountDialog(1);

            }
        });

    }

    /**
     * Formats online time as HH:mm:ss from now minus WIFI_LOGIN_TIME minus middle. If a disconnect
     * and a reconnect have been recorded, their gap plus one second is first added to middle and
     * both markers are reset. Example: login 09:00:00, now 10:30:00, stop 10:00:00 and start
     * 10:00:30 give a middle of 31000 ms and a diff of 5369000 ms, shown as 01:29:29.
     */
    private String getHasOnlineHMS() {
        String strRturn = "";
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");// 设置日期格式
        java.util.Date startT;
        try {
            startT = df.parse(StringHelper.convertToString(getInitParams("WIFI_LOGIN_TIME", "String")));// 连接成功时间
            java.util.Date endT = df.parse(TimeHelper.getCurrentTime());// 现在时间
            // Both markers are expected to hold times here; a "0" left in either one does not
            // parse, and the method then returns an empty string.
            if ((!"0".equals(start)) || (!"0".equals(stop))) {
                java.util.Date starttime = df.parse(start); // 重新连接的时间
                java.util.Date stoptime = df.parse(stop); // 断开的时间
                // Each counted gap is widened by one second.
                long middles = starttime.getTime() - stoptime.getTime() + 1000;
                middle = middle + middles;
                stop = "0";
                start = "0";
            }
            // 缓存中间时间
            Map<String, Object> map = new HashMap<String, Object>();
            // middle is saved on every tick, so CheckwifiConnect can restore it after a restart.
            map.put("WIFI_MIDDLE_TIME", middle);
            savaInitParams(map);

            // 扣除断线期间的时长
            long diff = endT.getTime() - startT.getTime() - middle;

            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            //这里是计算秒
            long sec = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

            hours = hours + days * 24; // 在线超过一天时小时数含整天
            // Values below 10 get a leading zero, so 5 minutes shows as 05.
            strhour = hours < 10 ? "0" + hours : "" + hours;
            strmin = minutes < 10 ? "0" + minutes : "" + minutes;
            strsec = sec < 10 ? "0" + sec : "" + sec;

            strRturn = strhour + ":" + strmin + ":" + strsec;
        } catch (ParseException e1) {
            // A missing or malformed login time ends here, and the label is set to an empty
            // string.
            e1.printStackTrace();
        }

        return strRturn;
    }

    // 查询电话上网时长
    private void reqQueryOnlineTime(final String phonenum) {

        // Looks up the usage for a phone number and shows the server's flowTime text in a dialog
        // whose two buttons both just close it. Failures and non-zero codes show a retry hint
        // instead.
        try {

            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("mobile", phonenum);
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            if (isValidContext(activity)) {
                progressDialog = ProgressDialog.show(activity, null,
                        "正在查询，请稍候...");
            }
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_TIMES, params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onLoading(long count, long current) {
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            showToast("暂无上网时长信息，请稍后再试.");
                        }

                        @Override
                        public void onSuccess(String t) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            Map<String, String> resMap = JSONUtil.readJsonMap(t);
                            if (resMap != null && resMap.get("res_code") != null) {
                                if (resMap.get("res_code").equals("0")) {

                                    new CommonAlertDialog(activity, "温馨提示",
                                            StringHelper.convertToString(resMap
                                                    .get("flowTime")), "关闭",
                                            null) {

                                        @Override
                                        public void onClickBtnRight(
                                                AlertDialog dialog) {

                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onClickBtnLeft(
                                                AlertDialog dialog) {

                                            dialog.dismiss();
                                        }

                                    }.show();
                                } else {

                                    showToast("暂无上网时长信息，请稍后再试！");

                                }
                            } else {

                                showToast("暂无上网时长信息，请稍后再试！");

                            }
                        }

                    });
        } catch (Exception e) {
        }

    }

    // 防止连续过快的点击发生，造成FinalHttp连接阻塞的功能
    private boolean IsCanClick() {
        // Accepts a tap only if more than 3000 ms have passed since the last tap, and records
        // every tap, including rejected ones. Example: taps at 0, 2000 and 4000 ms give accept,
        // reject, reject, because each rejection moves the mark; a tap at 7100 ms is accepted.
        if (System.currentTimeMillis() - lastClickTime > 3000) {

            lastClickTime = System.currentTimeMillis();
            return true;

        } else {

            showToast("正在处理请求，请稍等几秒");
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }


    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // A disconnect with no reconnect yet (stop set, start not) is closed out by saveData, so
        // its gap is kept.
        if (!"0".equals(stop) && "0".equals(start)) {
            saveData();
        }
        // 要停掉的东西
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (ssidTimer != null) {
            ssidTimer.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        if (pingServiceIntent != null) {

            stopService(pingServiceIntent);
            pingServiceIntent = null;
        }

    }

    /*
     * 退出时缓存 1 连接断开后，退出
     */
    private void saveData() {
        
        // Adds the time from stop until now to middle and saves the sum as WIFI_MIDDLE_TIME.
        // Example: middle 31000, stop 10:40:00 and now 10:45:00 give 331000.
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            java.util.Date starttime = df.parse(TimeHelper.getCurrentTime());// 现在时间
            java.util.Date stoptime = df.parse(stop); // 断开的时间
            long mid = starttime.getTime() - stoptime.getTime();
            map.put("WIFI_MIDDLE_TIME", middle + mid);
            savaInitParams(map);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * wifi设置
     */
    private void netset() {
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        wifiAdmin.openWifi();
        String EduSSID = "hbwifi";
        if (wifiAdmin.getSSId().equals(EduSSID)) {
            wifiAdmin.connectWifiByNetworkID(wifiAdmin.getNetworkId());
        } else {
            showToast("您现在连接的网络是：" + wifiAdmin.getSSId() + "请连接" + EduSSID
                    + ",否则无法正常拨号！");
            // 直接连接指定wifi
            WifiConfiguration wcg = wifiAdmin.CreateWifiInfo(EduSSID, "12345678",
                    2);
            wifiAdmin.addNetwork(wcg);
        }
    }

    /**
     * Every call here passes an empty title and a fromflag of 0.
     */
    private void ShowMyDialog(String title, String msg, int fromflag) {
        // 通用提示对话框，按fromflag区分来源
        Dialog mydialog = new MyDialog(activity, R.style.dialog, title, msg, fromflag);
        mydialog.show();
    }

    /**
     * Returns true only when the mobile network reports CONNECTED or CONNECTING. A missing
     * ConnectivityManager gives false, and so does an exception while reading the states, such as
     * getNetworkInfo returning null on a device without a mobile network.
     */
    private boolean checkNetAllConn() {
        boolean usingMobileData = true;
        // 手机连接的3g,wifi
        Boolean mobileConn = false, wifiConn = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // mobile 3G Data Network
        if (conMan == null) {
            // 如果链接为空则直接返回正常的结果
            usingMobileData = false;
        } else {
            try {
                State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .getState();
                State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getState();
                if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                    // 连接手机3G网络
                    mobileConn = true;
                }
                if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                    wifiConn = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mobileConn) {
                usingMobileData = true;
            } else {
                usingMobileData = false;
            }
        }
        return usingMobileData;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the scanner started from the title bar; the result text of a confirmed scan
        // is handed to CodeScanResult.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String strContent = data.getExtras().getString("result");
                    intent = new Intent(activity, CodeScanResult.class);
                    intent.putExtra("result", strContent);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Bitmap 流传输
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Offers to bind the logged-in account to this phone. flag 0 is the automatic offer from
     * startTimer and is skipped once BIND_DIALOG_COUNT is stored. flag 1 comes from the bind
     * button and shows the dialog whenever no account is bound. Showing the dialog stores
     * BIND_DIALOG_COUNT whichever button is then chosen.
     */
    private void PopBindAccountDialog(int flag) {

        if (flag == 0) {
            String DialogCount = StringHelper.convertToString(getInitParams("BIND_DIALOG_COUNT", "String"));
            if (DialogCount.length() > 0) {
                return;
            }
        }

        if (getBindWifiAccount().length() <= 0) {
            new CommonAlertDialog(activity, "是否将宽带账户与该手机绑定？",
                    "绑定后，无需输入密码，即可使用 '一键上网'及'扫码上网'功能",
                    "立即绑定", "下次再说") {
                @Override
                public void onClickBtnLeft(AlertDialog dialog) {

                    // Binding uses the HIDDEN_* values cached by ClickLogin.
                    reqBindAccount();
                    dialog.dismiss();
                }

                @Override
                public void onClickBtnRight(AlertDialog dialog) {
                    dialog.dismiss();

                }
            }.show();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("BIND_DIALOG_COUNT", "1"); //保存本次与用户行为
            savaInitParams(map);
        }

    }

    /**
     * Retry counter for reqLoginByOnlyAccount, with the same one-retry rule as reconnectFlag;
     * ClickLogin resets it.
     */
    private int reLoginFlag = 0;

    /**
     * Logs a bound phone in without a password. It sends the account, IP, BAS name, school, device
     * data and the device ID from TelephonyManager. Success handling and the single retry on a
     * session_id of "1" match reqLoginwifi.
     */
    private void reqLoginByOnlyAccount() {
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", EtuserName.getText().toString());
            mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
            mapParm.put("bas_name", HttpUtils.getBasName());
            mapParm.put("school_name", accountSchoolName);
            // get the info about the application:
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo("com.bribetor.ischool", 0);
            } catch (NameNotFoundException e1) {
                e1.printStackTrace();
            }
            String jixing = android.os.Build.MODEL;
            String apptype = Cache.PLATFORM;
            String softver = (pi == null) ? "" : pi.versionName;
            mapParm.put("device_name", jixing);
            mapParm.put("client_type", apptype);
            mapParm.put("client_version", softver);
            // getDeviceId throws SecurityException without the phone-state permission; that lands
            // in the catch, which shows the network dialog.
            mapParm.put("imei", tm.getDeviceId());

            String strparam = JSONUtil.writeMapJSON(mapParm);
            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            // 第二步发送数据
            if (isValidContext(activity)) {
                progressDialog = ProgressDialog.show(activity, null, "拨号中，请稍候...");
            }
            FinalHttp fh = new FinalHttp();
            // This request waits up to 60 s, instead of the 20 s used elsewhere.
            fh.configTimeout(60000);
            fh.post(Constants.URL_WiFI_NOPWSAUTH_LOGIN, params,
                    new AjaxCallBack<String>() {
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            // 请求失败，说明网络有问题
                            ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);
                            StartNetworkBtn.setEnabled(true);
                        }

                        public void onSuccess(String t) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }

                            StartNetworkBtn.setEnabled(true);

                            Map<String, String> resMap = JSONUtil.readJsonMap(t);
                            if (resMap != null && resMap.get("res_code") != null) {
                                if (resMap.get("res_code").equals("0")) {

                                    Map<String, Object> mapsession = new HashMap<String, Object>();
                                    mapsession.put("session_id", resMap.get("session_id"));
                                    savaInitParams(mapsession);
                                    loginSsid = wifiAdmin.getSSId();
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("WIFI_LOGIN_NAME", loginSsid);
                                    savaInitParams(map);

                                    startTimer();
                                    Toast.makeText(activity, "连网成功！",
                                            Toast.LENGTH_SHORT).show();
                                } else if ("1".equals(resMap.get("session_id"))) {
                                    if (reLoginFlag == 0) {
                                        reLoginFlag = reLoginFlag + 1;
                                        reqLoginByOnlyAccount();
                                    } else {
                                        ShowMyDialog("", StringHelper.convertToString(resMap.get("msg"))
                                                , 0);
                                    }

                                } else {
                                    ShowMyDialog("", StringHelper.convertToString(resMap.get("msg"))
                                            , 0);
                                }
                            } else {
                                // 服务有问题  宽带有问题
                                ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);

                            }
                        }

                    });
        } catch (Exception e) {
            ShowMyDialog("", "网络出现故障，请联系电信营业厅宽带排障人员。", 0);
            StartNetworkBtn.setEnabled(true);
        }
    }

    /**
     * Binds the cached login account to this phone's device ID, sending the session_id, the cached
     * password and its type. Unlike the other requests, the JSON goes as a raw application/json
     * body. Success stores BIND_WIFI_ACCOUNT, which puts the form and the scan button into bound
     * mode.
     */
    private void reqBindAccount() {
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", getHiddenWifiAccount());
            mapParm.put("password", getHiddenWifiPwd());
            mapParm.put("password_type", slipswitch_MSL.getSwitchState() ? "0" : "1"); // 开关开启（密码登录）时为0，否则为1

            mapParm.put("imei", tm.getDeviceId()); // 手机串号
            mapParm.put("session_id", StringHelper.convertToString(getInitParams("session_id", "String")));
            String strparam = JSONUtil.writeMapJSON(mapParm);

            // StringEntity encodes the JSON as UTF-8 for the request body.
            StringEntity s = new StringEntity(strparam, "UTF-8");
            s.setContentType("application/json");
            // 第二步发送数据
            if (isValidContext(activity)) {
                progressDialog = ProgressDialog.show(activity, null, "正在发送请求，请稍候...");
            }
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_ACCOUNT_BIND, s, "application/json",
                    new AjaxCallBack<String>() {
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {

                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            new ToastUtils(activity).show("请求失败，请稍后再试！", 1000);
                        }

                        public void onSuccess(String t) {
                            if (progressDialog != null && isValidContext(activity)) {
                                progressDialog.dismiss();
                            }
                            Map<String, String> resMap = JSONUtil.readJsonMap(t);
                            if (resMap != null && resMap.get("res_code") != null) {
                                if (resMap.get("res_code").equals("0")) {

                                    new ToastUtils(activity).show("恭喜您，成功绑定！", 1000);

                                    // 缓存绑定好的账号
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("BIND_WIFI_ACCOUNT", getHiddenWifiAccount());
                                    savaInitParams(map);
                                    // Hides the bind button at once; the next startTimer call sets
                                    // its visibility from BIND_WIFI_ACCOUNT.
                                    bt_bind_account.setVisibility(View.GONE);

                                } else {
                                    new ToastUtils(activity).show(StringHelper
                                            .convertToString(resMap
                                                    .get("msg")), 1000);

                                }
                            } else {
                                new ToastUtils(activity).show("请求出现异常，请稍后再试！", 1000);

                            }
                        }

                    });
        } catch (Exception ex) {
            // Exceptions here, such as getDeviceId failing without the phone-state permission, are
            // reported as a request to grant device access.
            new ToastUtils(activity).show("请允许爱校园访问您的设备信息，然后重新绑定", 6000);
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isValidContext(Context c) {
        // A null context gives false. The cast expects an Activity, and TargetApi marks
        // isDestroyed as an API 17 method.
        if (c == null) {
            return false;
        }
        Activity a = (Activity) c;
        if ((a.isDestroyed()) || (a.isFinishing())) {
            return false;
        } else {
            return true;
        }
    }

    //获取绑定的wifi账户
    private String getBindWifiAccount() {

        // A non-empty value means bound: the form hides the password fields and
        // checkWifiEnvironment uses the account-only login.
        String bindAccount = StringHelper.convertToString(getInitParams("BIND_WIFI_ACCOUNT", "String"));
        return bindAccount;

    }

    //获取隐藏的wifi账户
    private String getHiddenWifiAccount() {

        // Cached by ClickLogin, both for binding and for pre-filling the usage query.
        String bindAccount = StringHelper.convertToString(getInitParams("HIDDEN_WIFI_ACCOUNT", "String"));
        return bindAccount;

    }

    //获取隐藏的wifi密码
    private String getHiddenWifiPwd() {

        String bindAccount = StringHelper.convertToString(getInitParams("HIDDEN_WIFI_PWD", "String"));
        return bindAccount;
    }

    /**
     * Cancels the clock. stop and lostLinkCount are reset only when a task was still scheduled, so
     * repeated calls during one outage keep the first disconnect time and the running count.
     */
    private void stopComputer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            stop = "0";
            lostLinkCount=0;

        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 开始计时
    private void startComputer() {
        // Restarts the clock after a reconnect; unlike startTimer, it does not touch the layout or
        // the ping service.
        timer = new Timer(true);
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new MyTimerTask();
        timer.schedule(mTimerTask, 1000, 1000);
    }

    private void deal() {

        // Starts TimeTaskServer and listens for its broadcasts with the action "TimeTaskServer".
        // The receiver is registered without a Handler, so onReceive runs on the main thread.
        this.broadcastReceiver = new MybroadcastReceiver();
        pingServiceIntent = new Intent(this, TimeTaskServer.class);
        startService(pingServiceIntent);
        registerReceiver(broadcastReceiver, new IntentFilter("TimeTaskServer"));

    }

    private void updateUI(Intent intent) {
        // Reacts to each monitoring broadcast. A num of 4, an unknown SSID or a different SSID
        // stops the clock, records the first disconnect time and shows a warning; after more than
        // 12 such broadcasts the warning asks for a new login. Back on the login SSID the warning
        // is hidden, and a stopped clock restarts with start set, so the next tick subtracts the
        // gap.
        int num = intent.getIntExtra("num", 0);
        if (num == 4) {
            stopComputer();

            if ("0".equals(stop)) {
                stop = TimeHelper.getCurrentTime();
            }
            // Example: the first bad broadcast resets the count inside stopComputer and raises it
            // to 1, so the 13th bad broadcast in a row is the first to exceed 12.
            lostLinkCount = lostLinkCount + 1;
            showBadNetMsg("当前WiFi已断开连接，请手动切换回" + loginSsid);

            if (lostLinkCount > 12) {
                showBadNetMsg("网络异常掉线，请重新登录，如反复掉线或无法登录，请联系电信宽带排障人员。");

            }

        } else {
            lostnum = intent.getIntExtra("lostnum", 0);
            pingCount = intent.getIntExtra("n", 0);
            // The SSID is read through the shared wifiAdmin, which the three-second poll replaces.
            if (wifiAdmin.getSSId().equals("<unknown ssid>")) {
                stopComputer();
                if ("0".equals(stop)) {
                    stop = TimeHelper.getCurrentTime();
                }

                showBadNetMsg("当前WiFi已断开连接，请手动切换回" + loginSsid);
                lostLinkCount = lostLinkCount + 1;
                if (lostLinkCount > 12) {
                    showBadNetMsg("网络异常掉线，请重新登录，如反复掉线或无法登录，请联系电信宽带排障人员。");

                }

            } else if (loginSsid.equals(wifiAdmin.getSSId())) {
                hideBadNetMsg();
                // A running clock means no outage was recorded, so both markers are cleared.
                if (timer != null) {
                    stop = "0";
                    start = "0";
                } else {
                    startComputer();
                    // start marks the reconnect, and getHasOnlineHMS adds start minus stop to
                    // middle on the next tick.
                    start = TimeHelper.getCurrentTime();
                }
                // After 10 pings, a lostnum between 1 and 999 is shown as lostnum / 10 percent
                // using integer division, so 250 shows 25%. A lostnum of exactly 1000 stops the
                // clock and is reported as a drop.
                if ((pingCount == 10) && (lostnum > 0) && (lostnum < 1000)) {
                    showBadNetMsg("网络质量较差，丢包率" + lostnum / 10 + "%，请联系电信宽带排障人员。");
                }
                if ((pingCount == 10) && (lostnum == 1000)) {
                    stopComputer();
                    showBadNetMsg("网络异常掉线，请重新登录，如反复掉线或无法登录，请联系电信宽带排障人员。");
                }
            } else {
                stopComputer();
                if ("0".equals(stop)) {
                    stop = TimeHelper.getCurrentTime();
                }
                // Names both the login SSID and the current one so the user knows which network to
                // return to.
                showBadNetMsg("当前WiFi已由" + loginSsid + "变为" + wifiAdmin.getSSId() + "，请手动切换回"
                        + loginSsid);
                lostLinkCount = lostLinkCount + 1;
                if (lostLinkCount > 12) {
                    showBadNetMsg("网络异常掉线，请重新登录，如反复掉线或无法登录，请联系电信宽带排障人员。");
                }

            }

        }
    }

    /**
     * Forwards every broadcast it receives to updateUI.
     */
    private class MybroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }

    }


    // 显示网络可用度提示
    private void showBadNetMsg(String msg) {

        // Both message helpers do nothing when the message layout is not found.
        View msgLayoutView = findViewById(R.id.badNetMsgLayout);
        if (msgLayoutView != null) {
            TextView msgTextView = (TextView) findViewById(R.id.badNetMsgTextView);
            msgTextView.setText(msg);
            msgLayoutView.setVisibility(View.VISIBLE);

        }

    }

    // 隐藏网络可用度提示
    private void hideBadNetMsg() {

        View msgLayoutView = findViewById(R.id.badNetMsgLayout);
        if (msgLayoutView != null) {
            TextView msgTextView = (TextView) findViewById(R.id.badNetMsgTextView);
            msgTextView.setText("");
            msgLayoutView.setVisibility(View.GONE);

        }
    }

    /**
     * Runs on the Timer thread and only posts message 1, so the label update happens in handler on
     * the main thread.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Searches at most 30 running services for one whose class name equals className; an empty
     * list gives false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


}
