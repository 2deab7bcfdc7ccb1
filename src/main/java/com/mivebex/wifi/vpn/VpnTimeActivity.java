/*
 * Screen that queries the online time for an entered phone number. onCreate removes the title bar
 * and sets the layout, then initView binds the views before initListener attaches handlers that
 * use them. The query button posts the number as JSON to Constants.URL_WiFI_TIMES and shows a
 * progress dialog until the reply arrives. A res_code of "0" reveals the flowTime value, while any
 * other reply or a failed request shows a toast. getVPNSet opens the system VPN settings and falls
 * back to the generic VPN action and then to wireless settings.
 */
package com.mivebex.wifi.vpn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class VpnTimeActivity extends BaseActivity {
	private RelativeLayout selecMainRl;
	private ImageView back;
	public Button select;
	private EditText number;
	protected ProgressDialog progressDialog;
	private TextView showTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vpn_time);
		// initView must run first, because initListener uses back and select, which are null until
		// initView finds them.
		initView();
		initListener();
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("number", number.getText().toString());
				reqQueryOnlineTime(StringHelper.convertToString(number
						.getText().toString()));

			}

		});

	}

	private void getVPNSet() {//启动设置界面
		try {
			// Each intent is tried only if starting the previous one threw, for example when no
			// activity handles it; if all three fail, nothing happens.
			Intent settingsIntent = new Intent();
			settingsIntent
					.setClassName("com.android.settings", "com.android.settings.vpn.VpnSettings");
			startActivity(settingsIntent);
		} catch (Exception e) {
			try {
				Intent vpnIntent = new Intent();
				vpnIntent.setAction("android.net.vpn.SETTINGS");
				startActivity(vpnIntent);
			} catch (Exception e2) {
				Intent wirelessIntent = new Intent();
				wirelessIntent.setAction("android.settings.WIRELESS_SETTINGS");
				try {
					startActivity(wirelessIntent);
				} catch (Exception e4) {
				}
			}
		}
	}
	private void initView() {
		selecMainRl=(RelativeLayout) findViewById(R.id.selec_main_rl);
		// An alpha of 50 out of 255 makes the background mostly transparent.
		selecMainRl.getBackground().setAlpha(50);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("一键上网");
		back = (ImageView) findViewById(R.id.btback);
		back.setVisibility(View.VISIBLE);
		select = (Button) findViewById(R.id.select_time);
		number = (EditText) findViewById(R.id.phone_number);
		showTime = (TextView) findViewById(R.id.time_show);
	}

	private void reqQueryOnlineTime(String phonenum) {
		try {
			// The request sends a single form field "req" whose value is a JSON object with one
			// "mobile" key holding the entered number.
			Map<String, Object> mapParm = new HashMap<String, Object>();
			mapParm.put("mobile", phonenum);
			String strparam = JSONUtil.writeMapJSON(mapParm);

			AjaxParams params = new AjaxParams();
			params.put("req", strparam);

			progressDialog = ProgressDialog
					.show(VpnTimeActivity.this, null, "正在查询，请稍候...");

			FinalHttp fh = new FinalHttp();
			// The timeout is in milliseconds, so the request waits up to 20 seconds before
			// onFailure runs.
			fh.configTimeout(20000);
			fh.post(Constants.URL_WiFI_TIMES, params,
					new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The progress dialog is closed in both callbacks, whether the request
							// fails or succeeds.
							progressDialog.dismiss();
							Toast.makeText(VpnTimeActivity.this,
									"暂无上网时长信息，请稍后再试.",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String content) {
							progressDialog.dismiss();
							Map<String, String> resMap = JSONUtil
									.readJsonMap(content);
							// res_code is compared as the string "0"; a null map, a missing code
							// or any other value takes the toast branch.
							if (resMap != null && resMap.get("res_code") != null
									&& resMap.get("res_code").equals("0")) {
								showTime.setVisibility(View.VISIBLE);
								showTime.setText(StringHelper.convertToString(resMap
										.get("flowTime")));

							}else{
								
								Toast.makeText(VpnTimeActivity.this,
										"暂无上网时长信息，请稍后再试.",
										Toast.LENGTH_SHORT).show();
							}
						}

					});

		} catch (Exception ex) {

		}

	}

}
