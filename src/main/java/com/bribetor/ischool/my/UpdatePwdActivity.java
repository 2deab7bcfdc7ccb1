/*
 * Lets the logged-in user change their password. The confirm button validates the three fields in
 * a fixed order and checks the old password locally against the cached password hash; only then,
 * with the network up, does it run UpdatePwd. That AsyncTask sends the new password and the cached
 * account to UserClient.UpdatePwd. When the reply's "ret" is "0", it refreshes the cached hash,
 * the "passwordFile" preferences and the persisted user info, then closes the screen. The task
 * reads the pas field that the button handler fills, so it depends on that handler having run
 * first.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.MD5Util;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends BaseActivity{
    private Activity activity;
    private TextView top_title;
    private ImageView btback;
    private EditText old_pas;
    private EditText new_pas;
    private EditText repit_new__pas;
    private Button bt_confrim;
    private String opas;
    private String pas;
    private String repit_pas;
    private UserClient userClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd);
        activity = this;
        initView();
    }
    private void initView(){
        top_title=(TextView) findViewById(R.id.top_title);
        top_title.setText("修改密码");
        btback=(ImageView) findViewById(R.id.btback);
        btback.setVisibility(View.VISIBLE);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        old_pas=(EditText)findViewById(R.id.old_pas);
        new_pas=(EditText)findViewById(R.id.new_pas);
        repit_new__pas=(EditText)findViewById(R.id.repit_new__pas);
        bt_confrim=(Button)findViewById(R.id.bt_confrim);
        bt_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is copied into fields because UpdatePwd reads pas both on the
                // background thread and again in onPostExecute.
                opas = old_pas.getText().toString();
                pas= new_pas.getText().toString();
                repit_pas=repit_new__pas.getText().toString();
                if(opas==null || "".equals(opas)){
                    showToast("旧密码不能为空！");
                }else if(pas==null || "".equals(pas)){
                    showToast("新密码不能为空！");
                }else if(repit_pas==null || "".equals(repit_pas)){
                    showToast("确认新密码不能为空！");
                }else if(!MD5Util.toMD5(opas).toLowerCase().equals(Cache.getUserPwd())){
                    showToast("旧密码不正确！");
                }else if(!pas.equals(repit_pas)){
                    showToast("两次输入的密码不相同");
                }else{
                    if(getNetWorkState())
                        new UpdatePwd().execute("");
                    else
                        new ToastUtils(activity).show(getString(R.string.net_error),1000);
                }
            }
        });
    }
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, UpdatePwdActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 修改密码
     */
    class UpdatePwd extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity,"",getString(R.string.loading));
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                userClient = new UserClient();
                // Only the new password is sent; the third argument is an empty string, and the
                // old password is not passed at all.
                resInfo = userClient.UpdatePwd(Cache.USER_KEY, pas, "", Cache.getUserAccount());
                // True means only that the call returned without an exception; the reply itself is
                // checked in onPostExecute.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try{
                // Success is read only from resInfo's "ret" being "0"; the Boolean result is
                // ignored, and exceptions fall into the catch below.
                if(resInfo.get("ret")!=null &&resInfo.get("ret").equals("0")){
                    // The cache is stored in the same lowercase hash form that the old-password
                    // check compares against, so a second change in the same session verifies
                    // against the new password.
                    Cache.setUserPwd(MD5Util.toMD5(pas).toLowerCase());
                    SharedPreferences sp = activity.getSharedPreferences("passwordFile",MODE_PRIVATE);
                    // Records the current account as "userName" in the "passwordFile" preferences.
                    sp.edit().putString("userName", Cache.getUserAccount()).commit();
                    // A key named after the account exists only if a password was stored for it
                    // earlier; that entry is overwritten with the new password, and no entry is
                    // created otherwise.
                    if (sp.contains(Cache.getUserAccount()))
                        sp.edit().putString(Cache.getUserAccount(), pas).commit();
                    Map<String, Object> map_temp = new HashMap<String, Object>();
                    // Cache.USER_INFO is written as JSON and passed to the inherited
                    // savaInitParams under the key "USER_INFO_JSON".
                    map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(Cache.USER_INFO));
                    savaInitParams(map_temp);
                    Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }else{
                    Toast.makeText(activity, resInfo.get("msg")==null ? getString(R.string.catch_error) :StringHelper.convertToString(resInfo.get("msg"))
                            , Toast.LENGTH_SHORT).show();
                }
            }catch(Exception ex){
                ex.printStackTrace();
                new ToastUtils(activity).show(getString(R.string.catch_error),1000);
            }finally{
                // In finally so the progress dialog closes on every outcome, including an
                // exception.
                progressDialog.dismiss();
            }
        }
    }
}
