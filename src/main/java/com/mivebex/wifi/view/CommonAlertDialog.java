/*
 * Builds a dialog from a custom layout with a left button and an optional right button, and passes
 * each click to a subclass callback. The constructor turns null texts into empty strings and calls
 * init, which inflates the layout, fills the views and attaches the listeners before any dialog
 * exists. show later creates an AlertDialog and replaces its window content with that prepared
 * view. The dialog field is only set in show, so dismiss, cancel and the click callbacks depend on
 * show having run first.
 */
package com.mivebex.wifi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivebex.wifi.R;

/**
 * 使用方法：
 * 继承该类，实现其中的 onClickBtnLeft(AlertDialog dialog);以及 onClickBtnRight(AlertDialog dialog); 即可
 * 1. 如果右键名称为空，将会隐藏中缝线和第二个按钮
 * 2. 每个对象只调用一次 show()
 */
public abstract class CommonAlertDialog {
	private String strTitle;
	private String strContent;
	private String strBtnNameLeft;
	private String strBtnNameRight;
	private Context context;
	private AlertDialog dialog;
	private final String TAG = getClass().getName();
	private TextView tvTitle, tvContent, tvmidLine;
	private Button btnLeft, btnRight;
	private View view;

	public CommonAlertDialog(Context context, String strTitle,
			String strContent, String strBtnNameLeft, String strBtnNameRight) {
		this.context = context;
		// Null or empty title, content and left name become empty strings, but the right name is
		// kept as given so init can test it to decide whether the right button appears.
		strTitle = isNull(strTitle) ? "" : strTitle;
		strContent = isNull(strContent) ? "" : strContent;
		strBtnNameLeft = isNull(strBtnNameLeft) ? "" : strBtnNameLeft;

		this.strTitle = strTitle;
		this.strContent = strContent;
		this.strBtnNameLeft = strBtnNameLeft;
		this.strBtnNameRight = strBtnNameRight;

		// init runs once per object, so the view tree is inflated and filled before show is ever
		// called.
		init();

	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.comm_dialog_lay, null);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvContent = (TextView) view.findViewById(R.id.tvmsg);
		tvmidLine = (TextView) view.findViewById(R.id.tvmidLine);
		btnLeft = (Button) view.findViewById(R.id.btn_alert_left);
		btnRight = (Button) view.findViewById(R.id.btn_alert_right);

		tvTitle.setText(strTitle);
		tvContent.setText(strContent);
		btnLeft.setText(strBtnNameLeft);
		btnLeft.setOnClickListener(leftListener);
		// Example: a right name of null or "" hides both the right button and the divider line,
		// leaving only the left button, and rightListener is never attached.
		if (isNull(strBtnNameRight)) {
			btnRight.setVisibility(View.GONE);
			tvmidLine.setVisibility(View.GONE);
		} else {
			btnRight.setText(strBtnNameRight);
			btnRight.setOnClickListener(rightListener);
		}
	}

	public void show() {
		if (context != null) {
			// Builder.show creates and displays an empty dialog, and only then is its window
			// content replaced below.
			dialog = new AlertDialog.Builder(context).show();
			// 用自定义布局替换对话框的内容
			Window window = dialog.getWindow();
			try {
				// The same inflated view is reused, so a second show on one object tries to attach
				// a view that already has a parent; the resulting IllegalStateException is caught
				// here and logged.
				window.setContentView(view);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAG, "请确保每个对象只调用一次show(),建议使用匿名对象");
			}
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void cancel() {
		dialog.cancel();
	}

	private boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Both listeners pass the dialog created by show, so a subclass callback can close it itself.
	 */
	private View.OnClickListener leftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickBtnLeft(dialog);
		}
	};
	private View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickBtnRight(dialog);

		}
	};

	/**
	 * 点击左键后的操作
	 * 
	 * @param dialog 当前显示的对话框
	 */
	public abstract void onClickBtnLeft(AlertDialog dialog);

	/**
	 * 点击右键后的操作
	 * 
	 * @param dialog 当前显示的对话框
	 */
	public abstract void onClickBtnRight(AlertDialog dialog);

}
