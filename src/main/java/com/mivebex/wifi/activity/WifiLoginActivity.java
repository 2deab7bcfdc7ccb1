/*
 * Drives a Wi-Fi portal login screen: it checks the phone's network state, sends login or logout
 * requests to the portal server, and shows either a login panel or an online-time panel inside one
 * layout. On start, a saved session_id sends control to CheckwifiConnect, which confirms the
 * session with the server; without one, showLogin is called. Pressing connect runs
 * checkWifiEnvironment, which goes on to reqLoginByOnlyAccount when a bound account is stored, and
 * to ClickLogin and reqLoginwifi otherwise. Every successful path saves session_id and calls
 * startTimer, which swaps the panels, ticks the elapsed time once a second and may offer account
 * binding. Saved parameters such as session_id, WIFI_LOGIN_TIME, HIDDEN_WIFI_ACCOUNT/PWD,
 * BIND_WIFI_ACCOUNT and BIND_DIALOG_COUNT carry state between these steps and across restarts. Two
 * timers run in the background: one polls the SSID every three seconds, and one drives the online
 * clock.
 */
package com.mivebex.wifi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.mivebex.wifi.commwifi.CodeScanResult;
import com.mivebex.wifi.utils.Cache;
import com.mivebex.wifi.utils.Constants;
import com.mivebex.wifi.utils.HttpUtils;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.MD5Util;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;

/**
 * Both the login panel (layLogin) and the online panel (layTime) belong to the same content view,
 * so login and logout only toggle their visibility and rebind listeners.
 */
public class WifiLoginActivity extends BaseActivity {
    /**
     * Read and rewritten by IsCanClick. Rejected taps also rewrite it, so tapping again and again
     * keeps the lockout going.
     */
    private long lastClickTime = 0; //定义变量，用于区分用户多次点击连网

    private ImageView top_right; //定义扫码图标按钮
    private EditText Etpassworld; //定义连网密码输入 ID
    private ImageView btback; //定义后退图标按钮
    private ImageView btnback; //定义后退图标按钮
    private EditText EtuserName; //定义连网帐号输入ID
    private RelativeLayout laynoconn; //定义未连接无线网显示布局
    private TextView tvhasconn; //定义所连接的无线网名称
    private LinearLayout layTime; //定义登录成功显示布局
    private RelativeLayout layLogin; //定义登录输入界面显示布局
    private ImageView imwifi; //定义无线状态图标
    private Button btgetsms;
    private TextView timerTextView; //统计上网时间
    private TextView TimeToastTextView;
    private EditText queryPhone;
    private Button StartNetworkBtn; //定义连接无线网
    private Button bt_gzsg; //定义工作手柜
    private Button bt_ckbz; //查看帮助
    private TextView tvErrorMsg; //错误信息显示
    private Button bt_bind_account; //定义绑定按钮
    private TextView return_text;
    private Button StopNetworkBtn; //定义断开无线网
    private MySlipSwitch slipswitch_MSL; //定义密码形式切换switch按钮
    private CheckBox CksavePassworld; //是否保存密码按钮
    private TelephonyManager tm;
    private Timer timer;
    private Timer ssidTimePerSec;
    private MyTimerTask mTimerTask;
    /**
     * Remaining seconds of the SMS button countdown. It starts at Constants.TOTAL_SEC and is set
     * back to that value when the countdown passes zero.
     */
    private int T_Sec = Constants.TOTAL_SEC;
    /**
     * Milliseconds passed to FinalHttp.configTimeout for every request here except
     * reqLoginByOnlyAccount, which uses 60 000.
     */
    private int timeout = 20000;  // 超时时间为20S
    /**
     * Set by checkWifiEnvironment to one of E_001 to E_005 when a check fails, and read by the
     * bt_ckbz listener to pick the help page. It is null until the first failed check, and the
     * help button only becomes visible after a failed check.
     */
    private String jiaocheng_code; //用来辨别帮助教程
    /**
     * Loaded once in onCreate from USER_WIFI_ACCOUNT. It is used to prefill the account field each
     * time showLogin runs.
     */
    private String hasSaveWifiAccount = "";
    /**
     * Password saved under a key equal to the account name. It is an empty string when the user
     * did not tick the save box.
     */
    private String hasSavePwd = "";
    /**
     * One watcher is shared by the account and password fields. Only afterTextChanged does
     * anything: it refreshes both field icons.
     */
    private TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            EdtextChangeIm();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_login);

        // The activity field comes from BaseActivity. The anonymous listeners and callbacks below
        // use it as their Context.
        activity = this; //传递活动句柄
        getApplicationContext();
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // 后退按钮
        btback = (ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });

        // 扫码按钮
        top_right = (ImageView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Scan login is only offered once an account is bound. Otherwise a ten-second
                // toast asks the user to log in with an account and bind first.
                if (getBindWifiAccount().length() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 1 is the case handled in onActivityResult, which forwards the
                    // scanned text.
                    startActivityForResult(intent, 1);
                } else {
                    new ToastUtils(WifiLoginActivity.this.activity).show("您还未绑定，请先用账号上网后进行绑定！", 10000);
                }
            }
        });

        layLogin = (RelativeLayout) findViewById(R.id.layLogin); //定义登录输入界面
        laynoconn = (RelativeLayout) findViewById(R.id.laynoconn); // 定义未连接无线网显示界面
        layTime = (LinearLayout) findViewById(R.id.layTime); //定义登录成功显示布局
        imwifi = (ImageView) findViewById(R.id.imwifi); //定义无线状态图片
        tvhasconn = (TextView) findViewById(R.id.tvhasconn); //当前连接的无线网SSID
        EtuserName = (EditText) activity.findViewById(R.id.UserNameEditText); //上网帐号
        Etpassworld = (EditText) activity.findViewById(R.id.PassWorldEditText); //上网密码
        CksavePassworld = (CheckBox) activity.findViewById(R.id.SavePassCheckBox); //是否保存密码
        slipswitch_MSL = (MySlipSwitch) findViewById(R.id.btonoff);
        slipswitch_MSL.setImageResource(R.drawable.user_bt, R.drawable.sms_bt, R.drawable.btn_slip);
        btgetsms = (Button) findViewById(R.id.btgetsms);//获取短信口令
        timerTextView = (TextView) activity.findViewById(R.id.TimerTextView); // 上网时间
        StartNetworkBtn = (Button) findViewById(R.id.StartNetworkBtn); //连接无线网按钮
        StopNetworkBtn = (Button) findViewById(R.id.StopNetworkBtn); //断开无线网按钮
        bt_bind_account = (Button) findViewById(R.id.bt_bind_account); //绑定宽带账号按钮
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        bt_ckbz = (Button) findViewById(R.id.bt_ckbz); //查看教程按钮
        bt_gzsg = (Button) findViewById(R.id.bt_gzsg); //工作手柜

        // Polling starts before the panel is chosen, so the Wi-Fi icon and SSID text stay current
        // on both panels.
        SSIDnamePerSec();// 每三秒检测一次SSID 显示

        hasSaveWifiAccount = StringHelper.convertToString(this.getInitParams("USER_WIFI_ACCOUNT", "String")); //保存默认上网用户名
        // The password lookup uses the account name itself as the key, which matches how
        // ClickLogin writes it.
        hasSavePwd = StringHelper.convertToString(this.getInitParams(hasSaveWifiAccount, "String")); //保存上网密码

        // A blank session_id means no login is recorded. A stored one is not trusted as is:
        // CheckwifiConnect asks the server and falls back to showLogin on any failure.
        if (StringHelper.isBlank(StringHelper.convertToString(this.getInitParams("session_id", "String")))) { //没取到session_id显示登录界面
            showLogin();
        } else {
            CheckwifiConnect();
        }
    }

    /**
     * 打开VPN设置，失败时打开无线设置
     */
    private void getVPNSet() {
        try {
            Intent vpnIntent = new Intent();
            vpnIntent.setClassName("com.android.settings", "com.android.settings.vpn.VpnSettings");
            startActivity(vpnIntent);
        } catch (Exception e) {
            Intent wirelessIntent = new Intent();
            wirelessIntent.setAction("android.settings.WIRELESS_SETTINGS");
            try {
                startActivity(wirelessIntent);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels the online clock task and its Timer, and also the SSID poller. Otherwise their
     * background threads would keep posting to this activity's views after it is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (ssidTimePerSec != null) {
            ssidTimePerSec.cancel();
        }
    }

    protected void onPause() {
        super.onPause();

    }

    /**
     * 每三秒检测一次SSID显示
     */
    private void SSIDnamePerSec() {
        // The TimerTask runs on a background thread, so the view updates are posted to tvhasconn's
        // UI thread. The first check runs at once (delay 0), then every 3000 ms. A new WifiAdmin
        // is built on each tick to read the current SSID.
        ssidTimePerSec = new Timer();
        ssidTimePerSec.schedule(new TimerTask() {
            @Override
            public void run() {
                tvhasconn.post(new Runnable() {
                    @Override
                    public void run() {
                        wifiAdmin = new WifiAdmin(activity);
                        // Android reports "<unknown ssid>" when no network is associated, so that
                        // value is treated like a blank SSID and shows the not-connected layout.
                        if (StringHelper.isBlank(wifiAdmin.getSSId()) || wifiAdmin.getSSId().equals("<unknown ssid>")) {
                            imwifi.setBackgroundResource(R.drawable.wifi_no_conn);
                            laynoconn.setVisibility(View.VISIBLE);
                            tvhasconn.setVisibility(View.GONE);
                        } else {
                            imwifi.setBackgroundResource(R.drawable.wifi_conn);
                            laynoconn.setVisibility(View.GONE);
                            tvhasconn.setVisibility(View.VISIBLE);
                            tvhasconn.setText(wifiAdmin.getSSId()); //列出所连接的wifi
                        }
                    }
                });
            }
        }, 0, 3 * 1000);//每三秒刷新一次
    }

    /**
     * 显示上网帐号密码登录页面
     */
    private void showLogin() {
        // Clearing session_id and WIFI_LOGIN_TIME makes the next startTimer record a fresh login
        // time, and makes a restart open on this panel.
        this.removeInitParams("session_id");
        this.removeInitParams("WIFI_LOGIN_TIME");
        this.removeInitParams("HIDDEN_WIFI_PWD"); // 仅在线时留作绑定用，未勾选保存时不留存密码
        //登录成功隐藏
        layTime.setVisibility(View.GONE);
        //登录界面显示
        layLogin.setVisibility(View.VISIBLE);

        //查询wifi连接状态
        if (StringHelper.isBlank(wifiAdmin.getSSId()) || wifiAdmin.getSSId().equals("<unknown ssid>")) {
            imwifi.setBackgroundResource(R.drawable.wifi_no_conn);
            laynoconn.setVisibility(View.VISIBLE);
            tvhasconn.setVisibility(View.GONE);
        } else {
            imwifi.setBackgroundResource(R.drawable.wifi_conn);
            laynoconn.setVisibility(View.GONE);
            tvhasconn.setVisibility(View.VISIBLE);
            tvhasconn.setText(wifiAdmin.getSSId()); //列出所连接的wifi
        }

        // 如果该用户名/手机号保存过密码，则一并取出
        EtuserName.setText(hasSaveWifiAccount);
        Etpassworld.setText(hasSavePwd);
        // The text was set before the watcher was attached, so no change event fired. The icons
        // are refreshed by hand here.
        EdtextChangeIm(); // 根据输入框是否为空来设置小图标背景

        EtuserName.addTextChangedListener(textwatcher); // 上网帐号输入框添加监听器
        Etpassworld.addTextChangedListener(textwatcher); // 上网密码输入框添加监听器

        // 用户登录密码/短信动态口令切换开关
        slipswitch_MSL.setSwitchState(false);
        slipswitch_MSL.updateSwitchState(false);// false为默认用切换开关在左边，true为在右边
        slipswitch_MSL.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            public void onSwitched(boolean isSwitchOn) {
                if (isSwitchOn) {
                    Etpassworld.setText(hasSavePwd);
                    Etpassworld.setHint("请输入密码");
                    btgetsms.setVisibility(View.GONE);
                    CksavePassworld.setVisibility(View.VISIBLE);
                } else {
                    Etpassworld.setText("");
                    Etpassworld.setHint("请输入短信密码");
                    btgetsms.setVisibility(View.VISIBLE);
                    CksavePassworld.setVisibility(View.GONE);
                }
            }
        });

        // Puts the fields into the same SMS-mode state as the switch's false position. This also
        // clears the saved password filled in above.
        btgetsms.setVisibility(View.VISIBLE);
        Etpassworld.setText("");
        Etpassworld.setHint("请输入短信密码");
        //默认隐藏checkbox框，不保存短信口令
        CksavePassworld.setVisibility(View.GONE);
        // 获取短信口令
        btgetsms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The SMS request is only sent when the account field passes
                // StringHelper.phoneCheck, because the account doubles as the mobile number.
                if (StringHelper.phoneCheck(StringHelper.convertToString(EtuserName.getText()))) {
                    GetSmsPwd();
                } else {
                    Toast.makeText(activity, "请输入正确的电信号码！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //连接无线网
        StartNetworkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All login paths start here. Local network checks decide whether any request is
                // sent at all.
                checkWifiEnvironment(); //检验网络连接条件
            }
        });

        bt_ckbz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (jiaocheng_code.equals("E_001")) {
                    HelpActivity.invoke(WifiLoginActivity.this.activity, "帮助教程", "file:///android_asset/help/close3g4g.html");
                }
                if (jiaocheng_code.equals("E_002")) {
                    HelpActivity.invoke(WifiLoginActivity.this.activity, "帮助教程", "file:///android_asset/help/close_dhcp.html");
                }
                if (jiaocheng_code.equals("E_003")) {
                    HelpActivity.invoke(WifiLoginActivity.this.activity, "帮助教程", "file:///android_asset/help/reconnect_wifi.html");
                }
                if (jiaocheng_code.equals("E_004")) {
                    HelpActivity.invoke(WifiLoginActivity.this.activity, "帮助教程", "file:///android_asset/help/wifi_auto_get_ip.html");
                }
                if (jiaocheng_code.equals("E_005")) {
                    HelpActivity.invoke(WifiLoginActivity.this.activity, "帮助教程", "file:///android_asset/help/connect_wifi.html");
                }
            }
        });

        bt_gzsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HelpActivity.invoke(WifiLoginActivity.this.activity, "帮助教程", "file:///android_asset/help/connect_wifi.html");
            }
        });

        String strBindAccount = getBindWifiAccount(); // 获取本地存储的绑定宽带账号
        // Bound-account mode hides the password row, the mode switch, the save box and the SMS
        // button, and locks the account field to the bound name. checkWifiEnvironment then takes
        // the password-less reqLoginByOnlyAccount path.
        if (strBindAccount.length() > 0) {
            this.findViewById(R.id.imChangeAcc).setVisibility(View.VISIBLE);
            this.findViewById(R.id.lay_pwd).setVisibility(View.GONE);
            this.findViewById(R.id.lay_pwdtype).setVisibility(View.GONE);
            this.findViewById(R.id.SavePassCheckBox).setVisibility(View.GONE);
            btgetsms.setVisibility(View.GONE);
            EtuserName.setText(strBindAccount);
            EtuserName.setEnabled(false);
            TextView imChangeAcc = (TextView) this.findViewById(R.id.imChangeAcc);
            imChangeAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding is local only. Removing BIND_DIALOG_COUNT as well lets the bind
                    // offer pop up automatically again after the next login.
                    removeInitParams("BIND_WIFI_ACCOUNT");
                    removeInitParams("BIND_DIALOG_COUNT");
                    findViewById(R.id.imChangeAcc).setVisibility(View.GONE);
                    findViewById(R.id.lay_pwd).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_pwdtype).setVisibility(View.VISIBLE);
                    findViewById(R.id.SavePassCheckBox).setVisibility(View.VISIBLE);
                    EtuserName.setText("");
                    EtuserName.setEnabled(true);
                    // showLogin is called again so the switch, hints and listeners go back to the
                    // unbound default.
                    showLogin();
                }
            });
        }
    }

    /**
     * 连接到对应校园宽带网络
     */
    private void checkWifiEnvironment() {
        // 先将错误信息去掉
        closeErrorMsg();

        // 用户短时间内多次连接
        if (!this.IsCanClick()) {
            return;
        }
        // Stays true only when no check fails. The checks in the Wi-Fi branch do not stop at the
        // first failure, so a later one overwrites the message and code. For example, an IP of
        // 169.254.x.x together with a blank BAS name ends with E_004 shown.
        boolean selfcheck = true;
        // The button is disabled while the checks run. All checks are synchronous, so it is
        // enabled again right after them.
        StartNetworkBtn.setEnabled(false);
        // True when mobile data is connected or connecting. The user is asked to turn it off so
        // the login goes over Wi-Fi.
        if (checkNetAllConn()) {
            this.showErrorMsg("请关闭手机3G及4G网络");
            jiaocheng_code = "E_001";
            selfcheck = false;
        } else {
            // An empty result here means no Wi-Fi address, which leads to the E_005 "connect to
            // the network" branch.
            String wifiip = wifiAdmin.intToIp(wifiAdmin.getIPAddress()); //取手机获取的WIFI地址
            if (StringHelper.isNotBlank(wifiip)) {
                // A 192.168 address is treated as coming from a home router's or modem's own DHCP
                // rather than from the portal network.
                if (wifiip.startsWith("192.168")) {
                    this.showErrorMsg("请您关闭路由器或光猫的DHCP功能");
                    jiaocheng_code = "E_002";
                    selfcheck = false;
                }
                // A 169.254 address is the self-assigned link-local range, used when no DHCP lease
                // was obtained, so the user is told to reconnect.
                if (wifiip.startsWith("169.254")) {
                    this.showErrorMsg("获取到的IP地址错误，请重新连接");
                    jiaocheng_code = "E_003";
                    selfcheck = false;
                }

                //需要在网络切换后才能获取到bas_name
                if (StringHelper.isNullOrEmpty(HttpUtils.getBasName())) {
                    this.showErrorMsg("网络连接出错，请确认网络连接是否正确，并将WIFI的IP地址及DNS改为自动获取");
                    jiaocheng_code = "E_004";
                    selfcheck = false;
                }

            } else {
                this.showErrorMsg("请您连接校园宽带无线网络");
                jiaocheng_code = "E_005";
                selfcheck = false;
            }
        }
        StartNetworkBtn.setEnabled(true);
        // On success the help button is hidden, and a bound account chooses the password-less
        // request. On failure the help button is shown so the user can open the page for
        // jiaocheng_code.
        if (selfcheck) {
            bt_ckbz.setVisibility(View.GONE);
            if (getBindWifiAccount().length() > 0) {
                reqLoginByOnlyAccount();
            } else {
                ClickLogin();
            }
        } else {
            bt_ckbz.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示错误信息
     *
     * @param strMsg
     */
    private void showErrorMsg(String strMsg) {
        // VISIBLE here pairs with INVISIBLE in closeErrorMsg, so the message area keeps its space
        // in the layout between attempts.
        tvErrorMsg.setVisibility(View.VISIBLE);
        tvErrorMsg.setText(strMsg);
    }

    /**
     * 关闭错误信息
     */
    private void closeErrorMsg() {
        tvErrorMsg.setVisibility(View.INVISIBLE);
        tvErrorMsg.setText("");
    }

    /**
     * Chooses a "has" or "no" icon for each field independently, depending on whether its text is
     * blank.
     */
    private void EdtextChangeIm() {
        if (StringHelper.isBlank(StringHelper.convertToString(EtuserName.getText()))) {
            EtuserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_account_no, 0, 0, 0);
        } else {
            EtuserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_account_has, 0, 0, 0);
        }
        if (StringHelper.isBlank(StringHelper.convertToString(Etpassworld.getText()))) {
            Etpassworld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_pwd_no, 0, 0, 0);
        } else {
            Etpassworld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_pwd_has, 0, 0, 0);
        }
    }

    // 获取短信口令
    private void GetSmsPwd() {
        // Like the other form requests here, the body is a single form field "req" holding a JSON
        // object, here {"mobile": account}.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("mobile", EtuserName.getText().toString());  // 手机号，即登录用户名
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            // The dialog is dismissed in both callbacks. An exception thrown before the post would
            // leave it unset.
            progressDialog = ProgressDialog.show(activity, null, "正在获取短信，请稍候...");
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.SERVER_URL + "getSmsPwd.do", params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    progressDialog.dismiss();
                    Toast.makeText(activity, "短信获取失败或不在热点范围！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String t) {
                    progressDialog.dismiss();
                    Map<String, String> resMap = JSONUtil.readJsonMap(t);
                    // A response with no res_code is treated like a network failure. Only res_code
                    // "0" counts as success.
                    if (resMap != null && resMap.get("res_code") != null) {
                        if (resMap.get("res_code").equals("0")) {
                            Map<String, Object> mapsmspwd = new HashMap<String, Object>();
                            // The server's auth_code is saved as wifi_smspwd. ClickLogin compares
                            // it with MD5Util.toMD5 of the typed code, so a wrong code is rejected
                            // on the phone before any login request.
                            mapsmspwd.put("wifi_smspwd", resMap.get("auth_code")); // 保存短信密码到本地
                            savaInitParams(mapsmspwd);
                            Toast.makeText(activity, "短信获取成功！", Toast.LENGTH_SHORT).show();
                            // 短信按钮点击事件
                            btgetsms.setEnabled(false);
                            // Fires at once, then every second. Each tick takes one off T_Sec
                            // first. With a TOTAL_SEC of 60, the label reads 59 down to 0, and on
                            // the tick that reaches -1 (about 60 s in) it resets the text, colour
                            // and counter, enables the button and cancels this timer.
                            final Timer Dtimer = new Timer();
                            Dtimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Timer threads cannot touch views, so each tick is posted to
                                    // the button's UI thread.
                                    btgetsms.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            T_Sec = T_Sec - 1;
                                            if (T_Sec == -1) {
                                                btgetsms.setText("获取短信密码");
                                                T_Sec = Constants.TOTAL_SEC;
                                                btgetsms.setEnabled(true);
                                                btgetsms.setTextColor(WifiLoginActivity.this.getResources().getColor(R.color.white));
                                                Dtimer.cancel();
                                            } else {
                                                btgetsms.setTextColor(WifiLoginActivity.this.getResources().getColor(R.color.red));
                                                btgetsms.setText("倒计时(" + T_Sec + ")秒");
                                            }
                                        }
                                    });

                                }
                            }, 0, 1 * 1000);// 每秒钟倒数一次
                        } else {
                            // Any other res_code shows the server's msg in a MyDialog.
                            ShowMyDialog("", StringHelper.convertToString((resMap.get("msg"))), 0); // 弹出框显示错误信息
                        }
                    } else {
                        Toast.makeText(activity, "短信获取失败或不在热点范围！", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } catch (Exception e) {
            Toast.makeText(activity, "短信获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 连网前参数检查
    private void ClickLogin() {
        // Blank account, then blank password, are rejected with a toast before anything is saved.
        if (EtuserName.getText() == null || EtuserName.getText().length() == 0) {
            Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (Etpassworld.getText() == null || Etpassworld.getText().length() == 0) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            //是否保存密码
            Map<String, Object> mapAccount = new HashMap<String, Object>();
            // 存储上网的用户名
            mapAccount.put("USER_WIFI_ACCOUNT", EtuserName.getText().toString());
            // 以用户名为键保存上网密码
            if (CksavePassworld.getVisibility() == View.VISIBLE && CksavePassworld.isChecked()) {
                mapAccount.put(EtuserName.getText().toString(), Etpassworld.getText().toString());
                savaInitParams(mapAccount);
            } else {
                mapAccount.put(EtuserName.getText().toString(), "");
                savaInitParams(mapAccount);
            }

            // Saved whether or not the box is ticked, and before the SMS check below, so they are
            // present even when that check returns early. reqBindAccount sends them, and
            // startTimer uses the account as the query phone.
            Map<String, Object> mapHideenAccount = new HashMap<String, Object>();
            mapHideenAccount.put("HIDDEN_WIFI_ACCOUNT", EtuserName.getText().toString());
            mapHideenAccount.put("HIDDEN_WIFI_PWD", Etpassworld.getText().toString());
            savaInitParams(mapHideenAccount);

            // 密码及短信密码判断
            if (btgetsms.getVisibility() == View.VISIBLE) {
                String tempPwd = StringHelper.convertToString(this.getInitParams("wifi_smspwd", "String"));
                if (!tempPwd.equals(MD5Util.toMD5(Etpassworld.getText().toString()))) {
                    Toast.makeText(activity, "您输入的短信密码错误或已过期！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Map<String, Object> mapLoginname = new HashMap<String, Object>();
            mapLoginname.put("login_name", EtuserName.getText());
            savaInitParams(mapLoginname);

            // Reset so that each press of the connect button allows one automatic retry inside
            // reqLoginwifi.
            reconnectFlag = 0; // 重置重试标记
            reLoginFlag = 0;
            reqLoginwifi(); // 连网请求

        }
    }

    /**
     * Retry counter for reqLoginwifi: 0 allows one retry, and 1 shows the server message instead.
     */
    private int reconnectFlag = 0;
    private int recLen = 0;
    /**
     * The Handler is created with this activity on the UI thread, so handleMessage can update the
     * view. Message 1 comes from MyTimerTask every second. The text is recomputed from the stored
     * login time rather than from recLen.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen++;
                    timerTextView.setText(getHasOnlineHMS());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 连网
     */
    private void reqLoginwifi() {
        // Sends account, password, current Wi-Fi IP, BAS name, device model, platform and an app
        // version as one JSON object in the "req" form field.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", EtuserName.getText().toString());  // 帐号
            mapParm.put("password", Etpassworld.getText().toString());  // 密码
            mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress())); // 本地IP地址
            mapParm.put("bas_name", HttpUtils.getBasName()); // BAS名称
            // 获取手机软件版本信息
            PackageManager pm = this.getApplicationContext().getPackageManager();
            PackageInfo pi = null;
            try {
                // Looks up a fixed package name. If it is not installed, pi stays null and
                // client_version is sent as "".
                pi = pm.getPackageInfo("com.bribetor.ischool", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String jixing = Build.MODEL;
            String apptype = Cache.PLATFORM;
            String softver = pi == null ? "" : pi.versionName;
            mapParm.put("device_name", jixing);
            mapParm.put("client_type", apptype);
            mapParm.put("client_version", softver);
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            progressDialog = ProgressDialog.show(activity, null, "拨号中，请稍候...");
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.SERVER_URL + "auth.do", params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    progressDialog.dismiss();
                    ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
                }

                @Override
                public void onSuccess(String t) {
                    progressDialog.dismiss();
                    Map<String, String> resMap = JSONUtil.readJsonMap(t);
                    if (resMap != null && resMap.get("res_code") != null) {
                        // Success stores session_id, which CheckwifiConnect, reqOfflineWifi and
                        // reqBindAccount send later, and then switches to the online panel.
                        if (resMap.get("res_code").equals("0")) {
                            // 保存本地session_id供检测使用
                            Map<String, Object> mapsession = new HashMap<String, Object>();
                            mapsession.put("session_id", resMap.get("session_id"));
                            savaInitParams(mapsession);
                            startTimer(); // 启动时间统计
                            Toast.makeText(activity, "连网成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            // session_id为'1'时登录失败，重试一次
                            if (resMap.get("session_id").equals("1")) { // 登录失败
                                if (reconnectFlag == 0) {
                                    reconnectFlag++;
                                    reqLoginwifi();
                                } else
                                    ShowMyDialog("", StringHelper.convertToString((resMap.get("msg"))), 0);
                            } else
                                ShowMyDialog("", StringHelper.convertToString((resMap.get("msg"))), 0);
                        }
                    } else {
                        ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
                    }
                }

            });
        } catch (Exception e) {
            ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
        }
    }

    //定义MyDialog，显示错误信息
    private void ShowMyDialog(String title, String msg, int fromflag) {
        // Every caller here passes an empty title and fromflag 0.
        MyDialog mydialog = new MyDialog(activity, R.style.dialog, title, msg, fromflag);
        mydialog.show();
    }


    /**
     * 检测网络连接状态
     */
    private void CheckwifiConnect() {
        // Sends the saved session_id and shows no progress dialog. A network error or any res_code
        // other than "0" is treated as logged out and calls showLogin, which also clears the saved
        // session.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("session_id", StringHelper.convertToString(WifiLoginActivity.this.getInitParams("session_id", "String")));

            String strparam = JSONUtil.writeMapJSON(mapParm);
            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_CHECK, params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    showToast("亲，您的网络已断开，请您重新登录！");
                    showLogin();
                }

                @Override
                public void onSuccess(String t) {
                    Map<String, String> resMap = JSONUtil.readJsonMap(t);
                    if (resMap != null && resMap.get("res_code") != null) {
                        if (resMap.get("res_code").equals("0")) {
                            // A confirmed session keeps its stored WIFI_LOGIN_TIME, so the clock
                            // keeps counting from the first login.
                            startTimer(); // 启动时间统计
                        } else {
                            showToast("亲，您的网络已断开，请您重新登录！");
                            showLogin();  //显示登录界面
                        }
                    } else {
                        showToast("亲，您的网络已断开，请您重新登录！");
                        showLogin();  //显示登录界面
                    }

                }

            });
        } catch (Exception e) {
            ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
        }

    }

    private void reqOfflineWifi(String quitType) {
        try {
            // Throttled like the connect button. When rejected, it returns before any logout work.
            if (!this.IsCanClick()) {
                return;
            }
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("session_id", StringHelper.convertToString(WifiLoginActivity.this.getInitParams("session_id", "String")));
            mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
            // Callers pass "0" for a manual logout.
            mapParm.put("quit_type", quitType); // 0 手动退出
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            // Both callbacks are empty. The reply does not affect the local logout below.
            fh.post(Constants.URL_WiFI_AUTH_OFFLINE, params, new AjaxCallBack<String>() {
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
        // The local logout runs right after the request is posted, without waiting for the server,
        // and also when building the request throws. It clears the session and start time, stops
        // the clock and shows the login panel.
        this.removeInitParams("session_id");
        this.removeInitParams("WIFI_LOGIN_TIME");
        Toast.makeText(activity, "断网成功", Toast.LENGTH_SHORT).show();
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        showLogin();
    }

    /**
     * Entered after a successful login or session check. It shows the online panel and rebinds the
     * query, logout and bind buttons.
     */
    private void startTimer() {
        //登录成功显示
        layTime.setVisibility(View.VISIBLE);
        layLogin.setVisibility(View.GONE);
        queryPhone = (EditText) this.findViewById(R.id.queryPhone); //查询号码输入
        // The query field is only prefilled when the account used to log in passes the
        // phone-number check.
        if (StringHelper.phoneCheck(getHiddenWifiAccount())) {
            queryPhone.setText(getHiddenWifiAccount()); // 显示上网使用的手机号
        }
        //查询上网时长
        Button btnQueryOnlineTime = (Button) this.findViewById(R.id.QueryOnlineTime);
        btnQueryOnlineTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StringHelper.phoneCheck(StringHelper.convertToString(queryPhone.getText()))) {
                    reqQueryOnlineTime(StringHelper.convertToString(queryPhone.getText()));
                } else {
                    Toast.makeText(activity, "请输入正确的电信号码！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //断开无线网
        StopNetworkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reqOfflineWifi("0"); //0手动退出
            }
        });

        // The start time is only written when none is stored, so a session resumed through
        // CheckwifiConnect keeps its original start. showLogin and reqOfflineWifi clear it.
        if (StringHelper.isBlank(StringHelper.convertToString(this.getInitParams("WIFI_LOGIN_TIME", "String")))) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("WIFI_LOGIN_TIME", TimeHelper.getCurrentTime());
            this.savaInitParams(map);
        }
        timerTextView.setText("正在获取...");
        // A daemon Timer. The old task is cancelled before a new one is made, so a repeated
        // startTimer does not leave two tasks feeding the handler.
        timer = new Timer(true);
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new MyTimerTask();
        // First tick after 1000 ms, so the placeholder text shows for about a second before the
        // first elapsed time appears.
        timer.schedule(mTimerTask, 1000, 1000);

        //弹出绑定宽带页面
        this.PopBindAccountDialog(0);
        String strBindAccount = getBindWifiAccount(); // 获取本地存储的绑定宽带账号
        // The bind button only shows while no account is bound. reqBindAccount hides it again on
        // success.
        if (strBindAccount.length() > 0) {
            this.bt_bind_account.setVisibility(View.GONE);
        } else {
            this.bt_bind_account.setVisibility(View.VISIBLE);
        }
        this.bt_bind_account.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopBindAccountDialog(1);
            }
        });
    }

    /**
     * 计算上网耗时
     *
     * @return
     */
    private String getHasOnlineHMS() {
        // Returns "" when either time cannot be parsed. Both values must match yyyy-MM-dd
        // HH:mm:ss, which is also the format TimeHelper.getCurrentTime is parsed with here.
        String strRturn = "";
        String loginTime;
        String nowTime;
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            loginTime = StringHelper.convertToString(this.getInitParams("WIFI_LOGIN_TIME", "String"));
            nowTime = TimeHelper.getCurrentTime();
            Date startT = df.parse(loginTime); // 上网时间戳
            Date endT = df.parse(nowTime);  // 当前时间戳
            // Whole days are split off and dropped from the output. For example, diff 90 061 000
            // ms gives day 1, hour 1, min 1, sec 1, shown as "01:01:01".
            long diff = endT.getTime() - startT.getTime(); // 时间差值
            long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
            long nh = 1000 * 60 * 60;// 一小时的毫秒数
            long nm = 1000 * 60;// 一分钟的毫秒数
            long ns = 1000;// 一秒钟的毫秒数

            long day = diff / nd;// 计算差多少天
            long hour = (diff - (day * nd)) / nh;// 计算差多少小时
            long min = (diff - (day * nd) - (hour * nh)) / nm;// 计算差多少分钟
            long sec = (diff - (day * nd) - (hour * nh) - (min * nm)) / ns;// 计算差多少秒

            System.out.println(day + "天" + hour + "小时" + min + "分" + sec + "秒");
            // Each part below 10 gets a leading zero, so the result is always HH:mm:ss. Hours stay
            // below 24 because the days are removed.
            if (hour < 10) {
                strhour = "0" + hour;
            } else {
                strhour = hour + "";
            }
            if (min < 10) {
                strmin = "0" + min;
            } else {
                strmin = min + "";
            }
            if (sec < 10) {
                strsec = "0" + sec;
            } else {
                strsec = sec + "";
            }
            strRturn = strhour + ":" + strmin + ":" + strsec;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strRturn;

    }

    /**
     * Runs on the Timer thread, so it only sends message 1 to the UI-thread handler instead of
     * touching views.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Scratch fields reused by getHasOnlineHMS on every tick.
     */
    private String strhour;
    private String strmin;
    private String strsec;


    /**
     * 查询用户单个手机号码上网时长（无需Wifi账号密码,传入电信手机号码）
     *
     * @param phonenum
     */
    private void reqQueryOnlineTime(String phonenum) {
        // Needs only a mobile number. On res_code "0" the server's flowTime text is shown in a
        // dialog whose buttons both just close it. Exceptions thrown while building the request
        // are ignored.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("mobile", phonenum);
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            progressDialog = ProgressDialog.show(activity, null, "正在查询，请稍候...");
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_WiFI_TIMES, params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    progressDialog.dismiss();
                    showToast("暂无上网时长信息，请稍后再试.");
                }

                @Override
                public void onSuccess(String t) {
                    progressDialog.dismiss();
                    Map<String, String> resMap = JSONUtil.readJsonMap(t);
                    if (resMap != null && resMap.get("res_code") != null) {
                        if (resMap.get("res_code").equals("0")) {
                            new CommonAlertDialog(activity, "温馨提示", StringHelper.convertToString(resMap.get("flowTime")), "关闭", null) {

                                @Override
                                public void onClickBtnRight(AlertDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onClickBtnLeft(AlertDialog dialog) {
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

    /**
     * 控制用户多次点击时间间隔
     *
     * @return
     */
    private boolean IsCanClick() {
        // Allows one action per 5000 ms, and a rejected call also resets the clock. For example: a
        // tap at 0 s passes, a tap at 3 s is rejected and moves the mark to 3 s, so the next tap
        // passes only after 8 s.
        if (System.currentTimeMillis() - lastClickTime > 5 * 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            showToast("亲，请勿操作太频繁，我压力好大奥！");
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }


    private void netset() {
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        wifiAdmin.openWifi();
        //连接名为wifi
        String EduSSID = "hbwifi";
        if (wifiAdmin.getSSId().equals(EduSSID)) {
            wifiAdmin.connectWifiByNetworkID(wifiAdmin.getNetworkId());
            return;
        } else {
            showToast("您现在连接的网络是：" + wifiAdmin.getSSId() + "请连接" + EduSSID + ",否则无法正常拨号！");
        }
        WifiConfiguration wcg = wifiAdmin.CreateWifiInfo(EduSSID, "12345678", 2);
        wifiAdmin.addNetwork(wcg);
    }

    /**
     * 检查网络情况，当数据通道开启时，限制登录
     *
     * @return
     */
    private boolean checkNetAllConn() {
        Boolean mobileConn = false;
        Boolean wifiConn = false;

        ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        //mobile
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 无移动网络的设备为null
        // Devices without a mobile radio return null here. The null state then counts as not
        // connected instead of failing.
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        //wifi
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            mobileConn = true;
        }
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            wifiConn = true;
        }

        // The result depends only on the mobile state: true means mobile data is up or coming up,
        // and this blocks login.
        if (!mobileConn) {
            return false;
        }
        return true;

    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (the scanner) is handled. A successful scan's "result" extra is
        // passed on to CodeScanResult.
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

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * flag=0  绑定窗口只自动弹出一次，
     * flag=1  点击绑定按钮弹出绑定窗口
     *
     * @param flag
     */
    private void PopBindAccountDialog(int flag) {
        // flag 0 is the automatic offer after login and returns at once if BIND_DIALOG_COUNT is
        // set. flag 1 comes from the bind button and skips that check.
        if (flag == 0) {
            String DialogCount = StringHelper.convertToString(this.getInitParams("BIND_DIALOG_COUNT", "String"));
            if (DialogCount.length() > 0) {
                return;
            }
        }
        // No dialog while an account is bound. Showing it, whether automatic or manual, marks
        // BIND_DIALOG_COUNT so it does not pop up automatically again.
        if (getBindWifiAccount().length() <= 0) { // 获取本地存储的宽带账号
            final CommonAlertDialog ca = new CommonAlertDialog(activity, "是否将宽带账户与该手机绑定？", "绑定后，无需输入密码，即可使用 '一键上网'及'扫码上网'功能", "立即绑定", "下次再说") {
                @Override
                public void onClickBtnLeft(AlertDialog dialog) {
                    // The left button binds using the credentials last saved by ClickLogin. The
                    // right one only closes the dialog.
                    reqBindAccount();
                    dialog.dismiss();
                }

                @Override
                public void onClickBtnRight(AlertDialog dialog) {
                    dialog.dismiss();
                }
            };
            ca.show();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("BIND_DIALOG_COUNT", "1");// 记录已自动弹出过
            this.savaInitParams(map);
        }
    }


    /**
     * Password-less login for a bound account. It sends the locked account name, IP, BAS name,
     * device details and the telephony device id, and waits up to 60 s.
     */
    private void reqLoginByOnlyAccount() {
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", EtuserName.getText().toString());  // 手机号/帐号
            mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress())); // 本地IP地址
            mapParm.put("bas_name", HttpUtils.getBasName()); // BAS名称
            // 获取手机软件版本信息
            PackageManager pm = this.getApplicationContext().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo("com.bribetor.ischool", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String jixing = Build.MODEL;
            String apptype = Cache.PLATFORM;
            String softver = pi == null ? "" : pi.versionName;
            mapParm.put("device_name", jixing);
            mapParm.put("client_type", apptype);
            mapParm.put("client_version", softver);
            mapParm.put("imei", tm.getDeviceId());
            String strparam = JSONUtil.writeMapJSON(mapParm);

            AjaxParams params = new AjaxParams();
            params.put("req", strparam);
            progressDialog = ProgressDialog.show(activity, null, "拨号中，请稍候...");
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(60 * 1000);
            fh.post(Constants.URL_WiFI_NOPWSAUTH_LOGIN, params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    progressDialog.dismiss();
                    ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
                }

                @Override
                public void onSuccess(String t) {
                    progressDialog.dismiss();
                    Map<String, String> resMap = JSONUtil.readJsonMap(t);
                    if (resMap != null && resMap.get("res_code") != null) {
                        if (resMap.get("res_code").equals("0")) {
                            // 保存本地session_id供检测使用
                            Map<String, Object> mapsession = new HashMap<String, Object>();
                            mapsession.put("session_id", resMap.get("session_id"));
                            savaInitParams(mapsession);
                            startTimer(); // 启动时间统计
                            Toast.makeText(activity, "连网成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            // session_id为'1'时登录失败，重试一次
                            if (resMap.get("session_id").equals("1")) { // 登录失败
                                if (reLoginFlag == 0) {
                                    reLoginFlag++;
                                    reqLoginByOnlyAccount();
                                } else
                                    ShowMyDialog("", StringHelper.convertToString((resMap.get("msg"))), 0);
                            } else
                                ShowMyDialog("", StringHelper.convertToString((resMap.get("msg"))), 0);
                        }
                    } else {
                        ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
                    }
                }

            });
        } catch (Exception e) {
            ShowMyDialog("", "网络连接失败，请选择合适的网络", 0);
        }
    }

    /**
     * Retry counter for reqLoginByOnlyAccount: 0 allows one retry, and 1 shows the server message.
     */
    private int reLoginFlag = 0;

    /**
     * 绑定宽带账号
     */
    private void reqBindAccount() {
        // Uses the HIDDEN_WIFI_* values saved at the last ClickLogin rather than the current
        // fields, plus the current session_id and device id.
        try {
            Map<String, Object> mapParm = new HashMap<String, Object>();
            mapParm.put("user_name", getHiddenWifiAccount());  // 帐号
            mapParm.put("password", getHiddenWifiPwd());  // 密码
            // Switch on, meaning password mode, sends "0". Switch off, meaning SMS mode, sends
            // "1".
            mapParm.put("password_type", slipswitch_MSL.getSwitchState() ? "0" : "1"); //0：智能宽带用户密码 1：短信密码
            mapParm.put("imei", tm.getDeviceId());  //手机唯一标识
            mapParm.put("session_id", StringHelper.convertToString(getInitParams("session_id", "String"))); //认证号
            String strparam = JSONUtil.writeMapJSON(mapParm);
            // Unlike the other requests, which wrap JSON in a "req" form field, this one posts the
            // JSON itself as a UTF-8 application/json body.
            StringEntity s = new StringEntity(strparam, "UTF-8");
            s.setContentType("application/json");
            progressDialog = ProgressDialog.show(activity, null, "正在发送请求，请稍候...");
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(timeout);
            fh.post(Constants.URL_ACCOUNT_BIND, s, "application/json", new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    progressDialog.dismiss();
                    new ToastUtils(WifiLoginActivity.this.activity).show("请求失败，请稍后再试！", 1000);

                }

                @Override
                public void onSuccess(String t) {
                    progressDialog.dismiss();
                    Map<String, String> resMap = JSONUtil.readJsonMap(t);
                    if (resMap != null && resMap.get("res_code") != null) {
                        if (resMap.get("res_code").equals("0")) {
                            new ToastUtils(WifiLoginActivity.this.activity).show("恭喜您，成功绑定！", 1000);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Saving BIND_WIFI_ACCOUNT turns on scan login and makes the next
                            // showLogin enter bound-account mode.
                            map.put("BIND_WIFI_ACCOUNT", getHiddenWifiAccount());
                            savaInitParams(map);
                            bt_bind_account.setVisibility(View.GONE);// 不显示绑定按钮
                        } else {
                            new ToastUtils(WifiLoginActivity.this.activity).show(StringHelper.convertToString(resMap.get("msg")), 1000);
                        }
                    } else {
                        new ToastUtils(WifiLoginActivity.this.activity).show("请求出现异常，请稍后再试！", 1000);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取本地存储绑定账号
     */
    private String getBindWifiAccount() {
        // Callers treat a non-empty result as bound and call length() on it directly.
        String bindAccount = StringHelper.convertToString(this.getInitParams("BIND_WIFI_ACCOUNT", "String"));
        return bindAccount;
    }

    /**
     * The account saved by ClickLogin on each login attempt, whether or not its password was
     * saved.
     */
    private String getHiddenWifiAccount() {
        String bindAccount = StringHelper.convertToString(this.getInitParams("HIDDEN_WIFI_ACCOUNT", "String"));
        return bindAccount;
    }

    /**
     * Saved by ClickLogin and removed again by showLogin, so it is only present while online.
     */
    private String getHiddenWifiPwd() {
        String bindAccount = StringHelper.convertToString(this.getInitParams("HIDDEN_WIFI_PWD", "String"));
        return bindAccount;
    }
}
