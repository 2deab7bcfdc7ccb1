/*
 * Builds a two-button dialog from the comm_dialog layout, setting its text and click handlers once
 * at construction. show places that view in a fresh AlertDialog window. Subclasses supply the left
 * and right actions, and each action receives the dialog from the latest show. show must run
 * before dismiss or cancel.
 */
package com.bribetor.ischool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.ischool.R;

/**
 * 说明：自定义弹出窗对话框
 */
public abstract class CommonAlertDialog {

    private final String TAG = this.getClass().getName();

    private String strTitle = null;

    private String strContent = null;

    private String strBtnNameLeft = null;

    private String strBtnNameRight = null;

    private TextView tvTitle = null;

    private TextView tvContent = null;

    private Button btnLeft = null;

    private Button btnRight = null;

    private Context context;

    private View view = null;

    private AlertDialog dialog = null;

    public CommonAlertDialog(Context context, String strTitle,String strContent, String strBtnNameLeft,
                             String strBtnNameRight) {
        this.context = context;

        // A null or empty title, content or left label becomes empty text. The right label keeps
        // null so that init can hide its button.
        strTitle = isNull(strTitle) ? "" : strTitle;
        strContent = isNull(strContent) ? "" : strContent;
        strBtnNameLeft = isNull(strBtnNameLeft) ? "" : strBtnNameLeft;

        this.strTitle = strTitle;
        this.strContent = strContent;
        this.strBtnNameLeft = strBtnNameLeft;
        this.strBtnNameRight = strBtnNameRight;

        // Field initializers have already run, so both listeners exist when init attaches them.
        init();

    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.comm_dialog, null);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvContent = (TextView) view.findViewById(R.id.tvmsg);
        btnLeft = (Button) view.findViewById(R.id.btn_alert_left);
        btnRight = (Button) view.findViewById(R.id.btn_alert_right);

        tvTitle.setText(strTitle);
        tvContent.setText(strContent);

        btnLeft.setText(strBtnNameLeft);
        btnLeft.setOnClickListener(leftListener);

        // A null or empty right label removes the button from the layout, and it gets no listener.
        if (isNull(strBtnNameRight)) {
            btnRight.setVisibility(View.GONE);
        } else {

            btnRight.setText(strBtnNameRight);
            btnRight.setOnClickListener(rightListener);
        }
    }

    private View.OnClickListener leftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dialog is read at click time, so it is the instance from the latest show.
            onClickBtnLeft(dialog);
        }
    };

    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBtnRight(dialog);
        }
    };

    public void show() {
        if (context != null) {
            dialog = new AlertDialog.Builder(context).show();
            Window window = dialog.getWindow();
            try {
                // A second show on one object hits a view that already has a parent, so this
                // throws IllegalStateException; the catch logs it and the new window gets no
                // content.
                window.setContentView(view);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "请确保每个对象只调用一次show(),建议使用匿名对象");
            }

        }
    }

    public void dismiss(){
        // dialog is null until show runs with a non-null context, so calling this before that
        // throws.
        dialog.dismiss();
    }

    public void cancel(){
        dialog.cancel();
    }

    private boolean isNull(String str) {

        return str == null || "".equals(str);
    }

    public abstract void onClickBtnLeft(AlertDialog dialog);

    public abstract void onClickBtnRight(AlertDialog dialog);

}
