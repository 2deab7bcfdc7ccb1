/*
 * Menu of five tiles for one school, each opening a different screen with the schoolCode or
 * highKey this activity received in its own intent. initView sizes the five tile backgrounds as
 * squares based on the screen width and then sets one click listener per tile. Three tiles open
 * JumpToWapActivity with a type code and a title, and that activity uses them to fetch and show a
 * web page. The other two open the department list, which is given schoolCode, and the news list,
 * which is given highKey.
 */
package com.bribetor.ischool.collegeIntroduction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;

public class HighSchoolIntroActivity extends BaseActivity{
	private TextView top_title;
	private LinearLayout firstLine;
	private LinearLayout secondLine;
	private LinearLayout thirdLine;
	private RelativeLayout bg1;
	private RelativeLayout bg2;
	private RelativeLayout bg3;
	private RelativeLayout bg4;
	private RelativeLayout bg5;
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private RelativeLayout thirdLayout;
	private RelativeLayout forthLayout;
	private RelativeLayout fifthLayout;
	private int displayWidth;
	private ImageView btback;
	private String schoolCode;
	private String highKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_school_intro);
		// The back button and the tiles' intents use activity, so it is set before initView.
		activity = this;
		initView();
	}
	
	private void initView(){
		schoolCode = getIntent().getStringExtra("schoolCode");
		highKey = getIntent().getStringExtra("highKey");
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("高校介绍");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// Screen width in pixels, used only to size the tile backgrounds.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		firstLine = (LinearLayout) findViewById(R.id.first_line); 
		secondLine = (LinearLayout) findViewById(R.id.second_line); 
		thirdLine = (LinearLayout) findViewById(R.id.third_line);
		bg1 = (RelativeLayout)findViewById(R.id.bg1);
		bg2 = (RelativeLayout)findViewById(R.id.bg2);
		bg3 = (RelativeLayout)findViewById(R.id.bg3);
		bg4 = (RelativeLayout)findViewById(R.id.bg4);
		bg5 = (RelativeLayout)findViewById(R.id.bg5);
		// Each side is half the screen width minus 90 px: on a 720 px wide screen the tiles are
		// 270 by 270.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(displayWidth / 2 - 90, displayWidth / 2 - 90);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin = 10;
		params1.bottomMargin = 5;
		// The same LayoutParams object is set on all five backgrounds, so they share one size, the
		// horizontal centering and the margins.
		bg1.setLayoutParams(params1);
		bg1.invalidate();
		
		bg2.setLayoutParams(params1);
		bg2.invalidate();
		
		bg3.setLayoutParams(params1);
		bg3.invalidate();
		
		bg4.setLayoutParams(params1);
		bg4.invalidate();
		
		bg5.setLayoutParams(params1);
		bg5.invalidate();
		
		firstLayout = (RelativeLayout) findViewById(R.id.first_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
		thirdLayout = (RelativeLayout) findViewById(R.id.third_layout);
		forthLayout = (RelativeLayout) findViewById(R.id.forth_layout);
		fifthLayout = (RelativeLayout) findViewById(R.id.fifth_layout);
		// JumpToWapActivity reads the type, topTitle and highKey extras. Without a url extra it
		// requests the page for this highKey and type.
		firstLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_tmp = new Intent();
				intent_tmp.setClass(activity, JumpToWapActivity.class); 
				intent_tmp.putExtra("type","00A");
				intent_tmp.putExtra("topTitle", "院校介绍");
				intent_tmp.putExtra("highKey", highKey);
				startActivity(intent_tmp);
			}
		});
		secondLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tile passes schoolCode rather than highKey, because the department list
				// sends schoolCode in its request.
				Intent intent = new Intent(getApplicationContext(), DepartmentIntroListActivity.class);
				intent.putExtra("schoolCode", schoolCode);
				startActivity(intent);
			}
		});
		thirdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The news list is given highKey only.
				Intent intent = new Intent(getApplicationContext(), SchoolNewsListActivity.class);
				intent.putExtra("highKey", highKey);
				startActivity(intent);
			}
		});
		// Same launch as the first tile, with a different type code and title.
		forthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_tmp = new Intent();
				intent_tmp.setClass(activity, JumpToWapActivity.class); 
				intent_tmp.putExtra("type","00D");
				intent_tmp.putExtra("topTitle", "院系周边");
				intent_tmp.putExtra("highKey", highKey);
				startActivity(intent_tmp);
			}
		});
		fifthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_tmp = new Intent();
				intent_tmp.setClass(activity, JumpToWapActivity.class); 
				intent_tmp.putExtra("type","00E");
				intent_tmp.putExtra("topTitle", "新生指南");
				intent_tmp.putExtra("highKey", highKey);
				startActivity(intent_tmp);
			}
		});
	}
}
