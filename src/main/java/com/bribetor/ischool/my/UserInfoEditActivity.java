/*
 * Provides a generic single-field editor meant to be started for a result. The caller passes a
 * hint under "Edit_Hine" and the current value under "Old_value". The confirm button rejects blank
 * text and otherwise returns the text under "edit_text" with RESULT_OK. Leaving through the back
 * button finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

public class UserInfoEditActivity extends Activity{
    private Activity activity;
    private TextView top_title;
    private ImageView btback;
    private TextView top_right;
    private EditText tv_edit;
    private String strHint;
    private String strOldValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_edit);
        activity = this;
        // getExtras() returns null when the launching Intent carries no extras, so callers must
        // always supply them.
        strHint = StringHelper.convertToString(getIntent().getExtras().getString("Edit_Hine"));
        strOldValue = StringHelper.convertToString(getIntent().getExtras().getString("Old_value"));
        // the placeholder text shown for unset fields is not a real value
        strOldValue =strOldValue.equals("请填写") ? "" : strOldValue;
        initView();
    }
    private void initView(){
        btback=(ImageView) findViewById(R.id.btback);
        top_title=(TextView) findViewById(R.id.top_title);
        top_title.setText("信息编辑");
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        tv_edit=(EditText)findViewById(R.id.tv_edit);
        // The hint shows only while the field is empty, for example when the old value was the
        // placeholder and was cleared to "".
        tv_edit.setHint(strHint);
        tv_edit.setText(strOldValue);
        top_right=(TextView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("确定");
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text judged blank by StringHelper.isBlank is refused, so the caller never
                // receives an empty "edit_text".
                if(StringHelper.isBlank(StringHelper.convertToString(tv_edit.getText()))){
                    new ToastUtils(activity).show("内容不能为空！",1000);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("edit_text", StringHelper.convertToString(tv_edit.getText()));
                    // A caller that used startActivityForResult receives RESULT_OK and reads the
                    // new text from the "edit_text" extra.
                    UserInfoEditActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
