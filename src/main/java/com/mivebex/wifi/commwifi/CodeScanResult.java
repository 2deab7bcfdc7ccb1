/*
 * Screen shown after a code scan: it reads the scanned value from the "result" extra and posts it
 * as JSON to the code-scan submit endpoint. The body also holds the device IMEI, the bound account
 * name, the school name and a type flag. One request with type "0" goes out when the screen opens,
 * and a request with type "1" goes out each time OK is tapped. The response callback closes the
 * screen on status "1" and leaves it unchanged on status "3". For any other outcome it switches to
 * an error state: error image, tip text in place of the message, and OK disabled and greyed.
 */
package com.mivebex.wifi.commwifi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.mivebex.wifi.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 扫码上网登录类
 */
public class CodeScanResult extends BaseActivity {
	private Activity activity;
	private String strResult;
	private TextView txtClose;
	private Button bt_ok;
	private TextView txtmsg;
	private TextView txttip;
	private ImageView impc;
	/**
	 * Milliseconds, passed to FinalHttp.configTimeout for each request.
	 */
	private int timeout = 20000;
	/**
	 * Replaced on every request; the failure and success callbacks dismiss it.
	 */
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_scan_result);
		activity = this;
		initView();
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		txtClose = (TextView) findViewById(R.id.txtClose);
		txtmsg = (TextView) findViewById(R.id.txtmsg);
		txttip = (TextView) findViewById(R.id.txttip);
		impc = (ImageView) findViewById(R.id.impc);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		// The launching intent must carry extras, or getString is called on null; the scanned
		// value becomes the "uuid" sent to the server.
		strResult = StringHelper.convertToString(getIntent().getExtras().getString("result"));

		txtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			};
		});
		txtmsg.setText("设备识别成功,点击 '确定'立即上网");
		// The first request (type "0") is sent as soon as the screen opens, before the user
		// confirms anything.
		reqUpdateAccountByCode("0");
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tip is hidden before resending, so text from an earlier response does not
				// stay on screen.
				txttip.setVisibility(View.INVISIBLE);
				reqUpdateAccountByCode("1");
			};
		});
	}

	/**
	 * 扫码上网登录
	 * 
	 * @param type
	 */
	private void reqUpdateAccountByCode(String type) {
		try {
			// getDeviceId can throw without phone-state permission; the catch at the end turns
			// that into the permission toast and sends nothing.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); //获取移动设备信息
			String imei = tm.getDeviceId();
			Map<String, Object> mapParm = new HashMap<String, Object>();
			mapParm.put("user_name", StringHelper.convertToString(getInitParams("BIND_WIFI_ACCOUNT", "String")));
			mapParm.put("uuid", strResult);
			mapParm.put("imei", imei);
			mapParm.put("type", type);
			mapParm.put("school_name", StringHelper.convertToString(getInitParams("ACCOUNT_SCHOOL", "String")));
			String strparam = JSONUtil.writeMapJSON(mapParm);
			// The JSON body is encoded as UTF-8 so that non-ASCII account or school names survive.
			StringEntity s = new StringEntity(strparam, "UTF-8");
			s.setContentType("application/json");
			// Shown before the post; only onFailure and onSuccess dismiss it.
			progressDialog = ProgressDialog.show(activity, null, "正在发送请求，请稍候...");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_CODE_SCAN_SUBMIT, s, "application/json", new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A transport failure shows a fixed network hint and disables OK, so the user
					// cannot resend from this screen.
					progressDialog.dismiss();
					impc.setBackgroundResource(R.drawable.pc_error);
					txtmsg.setVisibility(View.GONE);
					txttip.setVisibility(View.VISIBLE);
					txttip.setText("请求出现异常，请先连接校园宽带或3G/4G网络后进行此操作");
					bt_ok.setEnabled(false);
					bt_ok.setBackgroundColor(Color.parseColor("#d3d3d3"));
				}

				@Override
				public void onSuccess(String t) {
					progressDialog.dismiss();
					// A null map or a missing res_code falls through to the generic error branch
					// at the end.
					Map<String, String> resMap = JSONUtil.readJsonMap(t);
					String strErrorMsg = "";
					if (resMap != null && resMap.get("res_code") != null) {
						// res_code "0" means the server answered normally, and status then
						// decides. Example: {"res_code":"0","status":"1"} shows a toast and
						// closes; status "2" shows the server's msg and disables OK.
						if (resMap.get("res_code").equals("0"))
						{
							if (resMap.get("status") != null) {
								strErrorMsg = resMap.get("msg");
								if (resMap.get("status").equals("1")) {
									ToastUtils toast = new ToastUtils(activity);
									// The toast lasts 1000 ms while the activity finishes right
									// after.
									toast.show("上网成功！", 1000);
									activity.finish();
								} else if (!resMap.get("status").equals("3")) {
									impc.setBackgroundResource(R.drawable.pc_error);
									txtmsg.setVisibility(View.GONE);
									txttip.setVisibility(View.VISIBLE);
									txttip.setText(strErrorMsg);
									bt_ok.setEnabled(false);
									bt_ok.setBackgroundColor(Color.parseColor("#d3d3d3"));
								}

							} else {
								// res_code "0" with no status counts as a malformed reply.
								strErrorMsg = "信息返回出现异常，请稍候再试！";
								impc.setBackgroundResource(R.drawable.pc_error);
								txtmsg.setVisibility(View.GONE);
								txttip.setVisibility(View.VISIBLE);
								txttip.setText(strErrorMsg);
								bt_ok.setEnabled(false);
								bt_ok.setBackgroundColor(Color.parseColor("#d3d3d3"));
							}
						} else {
							// A non-zero res_code shows the server's own msg, passed through
							// StringHelper.convertToString.
							impc.setBackgroundResource(R.drawable.pc_error);
							txtmsg.setVisibility(View.GONE);
							txttip.setVisibility(View.VISIBLE);
							txttip.setText(StringHelper.convertToString(resMap.get("msg")));
							bt_ok.setEnabled(false);
							bt_ok.setBackgroundColor(Color.parseColor("#d3d3d3"));
						}
					} else {
						strErrorMsg = "信息返回出现异常，请稍候再试！";
						impc.setBackgroundResource(R.drawable.pc_error);
						txtmsg.setVisibility(View.GONE);
						txttip.setVisibility(View.VISIBLE);
						txttip.setText(strErrorMsg);
						bt_ok.setEnabled(false);
						bt_ok.setBackgroundColor(Color.parseColor("#d3d3d3"));
					}
				}

			});
		} catch (Exception ex) {
			// Any exception raised while building or sending the request lands here, not only the
			// IMEI lookup, and shows this 6000 ms toast.
			new ToastUtils(activity).show("请允许爱校园访问您的设备信息，然后重新扫码", 6000);
		}

	}

}
