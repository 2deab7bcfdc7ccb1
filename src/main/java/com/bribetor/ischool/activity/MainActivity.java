/*
 * Hosts four tab screens in one container. Each Fragment is added the first time its tab is
 * picked, and after that it is only hidden or shown, so it keeps its state. A tap in the
 * RadioGroup is matched against TAB_IDS to find its index, and that index goes to switchContent.
 */
package com.bribetor.ischool.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.my.MyInfoActivity;
import com.bribetor.ischool.whiteBoard.WhiteBoardFragment;

/**
 * 主界面：首页、白板、我的、商城四个页签，各显示一个Fragment
 */
public class MainActivity extends BaseActivity {

	/**
	 * The order must match the fragments array: entry i in each array is the same tab.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_board, R.id.tab_my, R.id.tab_shop };

	private Fragment[] fragments;
	private RadioGroup tabs;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		fragments = new Fragment[] { new HomeActivity(), new WhiteBoardFragment(),
				new MyInfoActivity(), new ShopActivity() };
		tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						switchContent(i);
					}
				}
			}
		});
		switchContent(0);
	}

	/**
	 * 切换页签：0首页，1白板，2我的，3商城
	 */
	public void switchContent(int index) {
		if (index == current || index < 0 || index >= fragments.length) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.main_content, fragments[index]);
		}
		ft.commit();
		// Running the commit at once makes isAdded true right away, so the next switch shows this
		// fragment instead of adding it a second time.
		fm.executePendingTransactions();
		// current is set before setChecked. The listener that setChecked fires then calls
		// switchContent with the same index, which returns early instead of looping.
		current = index;
		((RadioButton) findViewById(TAB_IDS[index])).setChecked(true);
	}
}
