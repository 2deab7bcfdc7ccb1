/*
 * Shows the user's points history: each map in the list becomes a row with the source name, a
 * signed amount and a date. getView passes every row to getView_Default, which reuses views
 * through a holder. The maps are only read.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.TimeHelper;

import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class IntegralAdapter extends BaseAdapter{
	
	private Activity activity;
	private List<Map<String, Object>> integralList;
	private UserClient userClient;
	
	/**
	 * 构造函数，实始化适配器，设置数据源
	 * @param activity 呈现此适配器的Activity
	 * @param integralList 积分数据源
	 */
	public IntegralAdapter(Activity activity ,List<Map<String, Object>> integralList){
		this.activity=activity;
		this.integralList = integralList;

	} 
	@Override
	public int getCount() {		
		// A null list gives zero rows.
		return integralList==null?0:integralList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private View getView_Default(final int position, View convertView, ViewGroup parent){
		final Map<String,Object> jifeninfo = integralList.get(position);
		final JiFenListViewHolder holder;
		
		// A view is inflated only when none is offered for reuse; its holder travels as the tag.
		if (convertView == null) {
			convertView=View.inflate(activity,R.layout.integral_item, null);
			holder=new JiFenListViewHolder();
			holder.tvJfFrom=(TextView) convertView.findViewById(R.id.tvJfFrom);
			holder.tvJfValue=(TextView) convertView.findViewById(R.id.tvJfValue);
			holder.tvJfTime=(TextView) convertView.findViewById(R.id.tvJfTime);
			convertView.setTag(holder);
			
		} else {
			holder = (JiFenListViewHolder) convertView.getTag();
		}
		
		holder.tvJfFrom.setText(StringHelper.convertToString(jifeninfo.get("INTEGTAL_NAME")));
		// The sign is reset on every call, so a reused row does not keep a minus from an earlier
		// item.
		String fuhao="";
		// BALANCE_TYPE "0" marks a deduction, so an INTEGTAL_VALUE of "20" shows as "-20". Other
		// types show the bare number.
		if (StringHelper.convertToString(jifeninfo.get("BALANCE_TYPE")).equals("0")) {
			 fuhao="-";
		}
		holder.tvJfValue.setText(fuhao+StringHelper.convertToString(jifeninfo.get("INTEGTAL_VALUE")));
		// CREATE_TIME goes through TimeHelper with the pattern yyyy-MM-dd, so the row shows the
		// date only.
		holder.tvJfTime.setText(TimeHelper.formatStringToDate(StringHelper.convertToString(jifeninfo.get("CREATE_TIME")), "yyyy-MM-dd"));
		
		return convertView;
	}
	
	/**
	 * 积分列表视图
	 */
	public class JiFenListViewHolder {
		
		//来自
		public TextView tvJfFrom;
		//积分值
		public TextView tvJfValue;
		//时间
		public TextView tvJfTime;
	
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView_Default(position, convertView, parent);
	}
}
