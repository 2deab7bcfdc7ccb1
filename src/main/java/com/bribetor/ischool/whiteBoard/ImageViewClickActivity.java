/*
 * Shows a list of image URLs full screen, one page each in GalleryViewPager, with a row of dots
 * marking the current one. The URL list, a starting index held as a string, and a source tag come
 * from the Intent extras. A delete button appears only for the "send" source. Deleting an image
 * also removes the entry at the same index from Bimp.drr and lowers Bimp.max. The back label, the
 * back key, onStop and deleting the last image all set result code 203 with the remaining URLs
 * under RESULT_PICS_ARRAY, so the caller receives the edited list.
 */
package com.bribetor.ischool.whiteBoard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.adapter.UrlPagerAdapter;
import com.bribetor.ischool.picselected.Bimp;
import com.bribetor.ischool.view.FlowRadioView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageViewClickActivity extends BaseActivity {
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	public static final int RESULT_PICS_VIEW_CODE = 203;
	private GalleryViewPager mViewPager;
	private TextView toBack;
	private ImageView imgDelete;
	// 图片轮显
	private List<FlowRadioView> radios = new ArrayList<FlowRadioView>();
	private LinearLayout flowRadio;
	private ArrayList<String> urlList;
	private UrlPagerAdapter pagerAdapter;
	// 当前是第几个
	private String currentPosition = "0";
	/**
	 * Kept equal to urlList.size() after each delete; it sets the number of dots and the modulo in
	 * onPageSelected.
	 */
	private int size;
	// 从哪里进入大图展示
	private String from = "";
	/** 真实索引 **/
	private int realPosition;
	/** 上一个指针 **/
	private int lastRadio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_click_view);
		activity =this;
		Bundle data = getIntent().getExtras();
		// Without extras, finish() is only requested; initSize still runs with urlList null and
		// size 0, so no adapter is set and no dots are drawn.
		if (data == null) {
			String message = "未接收到图片url地址！";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// 消亡
			this.finish();
		} else {
			urlList = (ArrayList<String>) data.get("resultList");
			// Stored as a String and later read with Integer.parseInt, so the extra must hold a
			// decimal index.
			currentPosition = (String) data.get("currentPosition");
			from = (String) data.get("from");
			size = urlList.size();
		}
		initSize();
	}

	private void initSize() {
		toBack = (TextView) this.findViewById(R.id.toBack);
		toBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra(RESULT_PICS_ARRAY, urlList);
				ImageViewClickActivity.this.setResult(RESULT_PICS_VIEW_CODE,
						data);
				ImageViewClickActivity.this.finish();
			}
		});

		imgDelete = (ImageView) findViewById(R.id.imgDelete);
		// 如果从上传照片库进来不显示删除
		if (StringUtils.isNotBlank(from) && "send".equals(from)) {
			// Null, blank or any value other than "send" hides the button.
			imgDelete.setVisibility(View.VISIBLE);
		} else {
			imgDelete.setVisibility(View.GONE);
		}
		mViewPager = (GalleryViewPager) this.findViewById(R.id.image_view_page);
		// Keeps three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
		if (urlList != null && urlList.size() > 0) {
			pagerAdapter = new UrlPagerAdapter(this, urlList, from);
			mViewPager.setAdapter(pagerAdapter);
			mViewPager.setCurrentItem(Integer.parseInt(currentPosition));
		}
		imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(currentPosition);
				urlList.remove(position);
				size = urlList.size();
				if (urlList.size() > 0) {
					// For example, with 4 images and index 3, removal leaves size 3, so index 3 is
					// past the end and the else branch moves to 2 and rewrites currentPosition.
					if (position <= size - 1) {
						// The adapter is rebuilt rather than changed in place; the same index now
						// shows the image that followed the deleted one.
						pagerAdapter = new UrlPagerAdapter(activity, urlList, from);
						mViewPager.setAdapter(pagerAdapter);
						mViewPager.setCurrentItem(position);
						pagerAdapter.notifyDataSetChanged();
					} else {
						pagerAdapter = new UrlPagerAdapter(activity, urlList, from);
						mViewPager.setAdapter(pagerAdapter);
						mViewPager.setCurrentItem(size - 1);
						pagerAdapter.notifyDataSetChanged();
						currentPosition = (size - 1) + "";
					}
					// Dots are rebuilt from currentPosition, which the first branch leaves
					// unchanged.
					initFlowRadio();
					// Removes by the same index as urlList, so the two lists must be in the same
					// order.
					Bimp.drr.remove(position);
					Bimp.max--;
				} else {
					// Deleting the only image clears Bimp and returns an empty list to the caller.
					Bimp.drr.clear();
					Bimp.max = 0;
					Intent data = new Intent();
					data.putStringArrayListExtra(RESULT_PICS_ARRAY, urlList);
					ImageViewClickActivity.this.setResult(RESULT_PICS_VIEW_CODE,
							data);
					finish();
				}
			}
		});
		flowRadio = (LinearLayout) findViewById(R.id.flowRadio);
		initFlowRadio();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Asks the pager's parents not to intercept touch events.
				mViewPager.requestDisallowInterceptTouchEvent(true);
				currentPosition = position + "";
				// The modulo keeps the dot index in 0..size-1 whatever position the adapter
				// reports; e.g. size 3 and position 4 select dot 1, which becomes lastRadio to
				// clear on the next change.
				realPosition = position % size;
				radios.get(lastRadio).cancleSelected();
				radios.get(realPosition).setSelected();
				lastRadio = realPosition;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initFlowRadio() {
		// Redraws every dot from scratch and marks the one at currentPosition.
		int position = Integer.parseInt(currentPosition);
		lastRadio = position;
		radios.clear();
		flowRadio.removeAllViews();
		int radioWidth = dip2px(activity, 8.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radioWidth, radioWidth);
		// 8 dp dots with half a dot of margin on each side, so dot centres sit 16 dp apart.
		params.leftMargin = radioWidth / 2;
		params.rightMargin = radioWidth / 2;
		for (int i = 0; i < size; i++) {
			FlowRadioView radio = new FlowRadioView(activity, radioWidth);
			flowRadio.addView(radio, params);
			radios.add(radio);
			// The loop does not run when size is 0, so the modulo is never reached with zero.
			if (position % size == i) {
				radio.setSelected();
			}
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds; e.g. 8 dp at density 2.75 gives 22.5,
		// which becomes 22.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 没有图片时不会创建适配器
		if (pagerAdapter != null) {
			pagerAdapter.onDestory();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Intent data = new Intent();
		data.putStringArrayListExtra(RESULT_PICS_ARRAY, urlList);
		// The result is set on stop too, so any way of leaving returns the current list.
		this.setResult(RESULT_PICS_VIEW_CODE, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { /* 用户按下按键事件，参数keyCode是键的整数值 */
		// Back sets the result and finishes, then still passes the key on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { /*
															 * 点击后退按钮触发动作 事件
															 */
			Intent data = new Intent();
			data.putStringArrayListExtra(RESULT_PICS_ARRAY, urlList);
			this.setResult(RESULT_PICS_VIEW_CODE, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
