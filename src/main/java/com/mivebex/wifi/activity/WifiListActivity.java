/*
 * Scans for Wi-Fi networks and lists those whose names do not look like carrier hotspots. onCreate
 * binds the list view and then calls getAllNetWorkList, which relies on the inherited wifiAdmin
 * and activity fields.
 */
package com.mivebex.wifi.activity;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.widget.ListView;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.adapter.WifiListAdapter;
import com.bribetor.ischool.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends BaseActivity {

	private ListView listView;
	private WifiListAdapter adapter;
	private List<ScanResult> list;
	private ScanResult mScanResult;
	private List<ScanResult> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.scan_wifi_list);
		 listView = (ListView)findViewById(R.id.listWifi);
		getAllNetWorkList();
	}

	public void getAllNetWorkList() {
		try {
			wifiAdmin.startScan();//开始扫描网络
			list = wifiAdmin.getWifiList();
			listData = new ArrayList<ScanResult>();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					//获取指定索引处的扫描结果
					mScanResult = list.get(i);
					// The SSID is lowercased so the carrier check is case-insensitive; for example
					// "CMCC-EDU" contains "cmcc" and is dropped.
					String ssid = mScanResult.SSID.toLowerCase();
					// 过滤掉运营商热点
					if(!StringHelper.contains(ssid, "cmcc")&&!StringHelper.contains(ssid, "union")&&!StringHelper.contains(ssid, "chinaunicom")){
						listData.add(mScanResult);
					}
				}
			}
			// The adapter is built even when the scan returns null, in which case the list is
			// empty.
			adapter = new WifiListAdapter(activity, listData);
			listView.setAdapter(adapter);
		} catch (Exception e) {
		}
	}
}
