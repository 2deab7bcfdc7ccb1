/*
 * Backs a list of Wi-Fi scan results where each row shows a network name. Tapping either the row's
 * info area or its radio button returns the chosen SSID to the hosting activity as an OK result
 * and closes that activity. The adapter reads straight from the caller's list. Its context must be
 * an Activity, because both click handlers cast it.
 */
package com.mivebex.wifi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivebex.wifi.R;
import com.mivebex.wifi.commwifi.WifiLoginActivity;
import com.bribetor.ischool.utils.StringHelper;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, so the count and the rows follow whatever the caller's list holds when
	 * the list view asks.
	 */
	private List<ScanResult> data;
	private int RESULT_OK = Activity.RESULT_OK;
	/**
	 * Must be an Activity; both click listeners cast it to call setResult and finish.
	 */
	private Context context;

	public WifiListAdapter(Context context, List<ScanResult> listData) {
		data = listData;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is ignored, so a new row is inflated on every call.
		View itemView = inflater.inflate(R.layout.wifi_item, null);
		final ScanResult result = data.get(position);
		TextView tvwifiname = (TextView) itemView.findViewById(R.id.tvwifiname);
		RadioButton rdwifi = (RadioButton) itemView.findViewById(R.id.rdwifi);
		// Only the displayed name goes through StringHelper.convertToString; the result intent
		// carries the raw SSID.
		tvwifiname.setText(StringHelper.convertToString(result.SSID));
		RelativeLayout lay = (RelativeLayout) itemView.findViewById(R.id.laywifi_info);
		// The info area and the radio button (below) share identical handlers, so a tap on either
		// one selects the network.
		lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String selSSID = result.SSID;
				// The intent carries the SSID under the key "SSID" and is handed back as the
				// activity result, not started.
				Intent intent = new Intent(context, WifiLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SSID", selSSID);
				intent.putExtras(bundle);
				((Activity) context).setResult(RESULT_OK, intent);
				((Activity) context).finish();
			}
		});

		// Same result path as the info-area listener, so both taps give the caller the same extra.
		rdwifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String selSSID = result.SSID;
				Intent intent = new Intent(context, WifiLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SSID", selSSID);
				intent.putExtras(bundle);
				((Activity) context).setResult(RESULT_OK, intent);
				((Activity) context).finish();
			}
		});
		return itemView;
	}

}
