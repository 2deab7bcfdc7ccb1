/*
 * Lets a user write a PK post and send it in the background. A tap on publish first sends users
 * without USER_INFO to the login screen and rejects blank text. It then disables the button and
 * runs Publish, which calls the server off the main thread with the user's id, account, the text
 * and the located place.
 */
package com.bribetor.ischool.pk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.activity.LoginActivity;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.Map;

/**
 * 发布PK：PkListActivity starts it with the extra "title", which pre-fills the text. The post is
 * sent through UserClient.PkPublish with the logged-in user; an empty P_KEY asks for a new post.
 */
public class PkPublishActivity extends BaseActivity {
    private TextView top_title;
    private ImageView btback;
    private EditText ed_content;
    private Button bt_publish;
    private UserClient userClient;
    /**
     * Written by the background task and read in onPostExecute. AsyncTask orders these two steps,
     * so no lock is needed.
     */
    protected Map<String, Object> rtnInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pk_publish_activity);
        activity = this;
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("发布PK");
        btback = (ImageView) findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ed_content = (EditText) findViewById(R.id.ed_content);
        String title = StringHelper.convertToString(getIntent().getStringExtra("title"));
        if (StringHelper.isNotBlank(title)) {
            ed_content.setText(title);
        }
        bt_publish = (Button) findViewById(R.id.bt_publish);
        bt_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录先登录
                if (Cache.USER_INFO == null) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                // Trimming first means text made only of spaces counts as blank and is refused.
                String content = StringHelper.convertToString(ed_content.getText()).trim();
                if (StringHelper.isBlank(content)) {
                    new ToastUtils(activity).show("亲，您还是说点儿吧！", 1000);
                    return;
                }
                // The button stays disabled until onPostExecute, so a second tap cannot send the
                // post twice.
                bt_publish.setEnabled(false);
                new Publish().execute(content);
            }
        });
    }

    /** 定位信息，未定位时为空 */
    private String getLocationInfo() {
        // The three parts are joined with no separator, in city, district, street order. They come
        // from the Cache fields that the location listener in MyApplication fills.
        return StringHelper.convertToString(Cache.LOCATION_CITY_NAME)
                + StringHelper.convertToString(Cache.LOCATION_DISTRICT_NAME)
                + StringHelper.convertToString(Cache.LOCATION_STREET_NAME);
    }

    class Publish extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                userClient = new UserClient();
                // Any exception here, from the network or from the reply, becomes false and leads
                // to the generic failure toast.
                rtnInfo = userClient.PkPublish("", Cache.getUserId(), Cache.getUserAccount(), params[0], getLocationInfo());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            bt_publish.setEnabled(true);
            // There are three outcomes. A ret of "0" shows the server's msg and closes the screen.
            // Any other reply shows its msg and stays open, so the text can be edited and sent
            // again. No reply shows the generic failure. ret is compared as the String "0".
            if (result && rtnInfo != null && "0".equals(rtnInfo.get("ret"))) {
                Toast.makeText(activity, StringHelper.convertToString(rtnInfo.get("msg")), Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if (result && rtnInfo != null) {
                Toast.makeText(activity, StringHelper.convertToString(rtnInfo.get("msg")), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
