package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends GestureSherlockActivity {

    public static String TAG = "LoginActivity";
    private String loginUrl = CommonUtil.serverUrl("/rn/user/login");
    private EditText email,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        setActionBar();
        email = (EditText)findViewById(R.id.et_email);
        password = (EditText)findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(validate()){
                    login(email.getText().toString(), password.getText().toString());
                }
            }
        });
        findViewById(R.id.tv_forgetPassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void login(String email,String password){
        System.out.println("------登录 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("email",email);
        rp.put("password",password);
        client.addHeader("Sign", CommonUtil.Sign(rp));

        client.post(loginUrl, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    Toast.makeText(LoginActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                    if (response.getInt("errcode") == 0) {
                        JSONObject user = response.getJSONObject("user");
                        SettingUtility.setAuthId(response.getJSONObject("auth").getString("id"));
                        SettingUtility.setNickName(user.getString("nickName"));
                        SettingUtility.setUserImage(user.getString("userImg"));
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse == null) {
                    return;
                }
                try {
                    Toast.makeText(LoginActivity.this,errorResponse.getString("errmsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean validate(){
        if(StringUtils.isBlank(email.getText().toString())){
            Toast.makeText(LoginActivity.this,"请输入邮箱!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if(StringUtils.isBlank(password.getText().toString())){
            Toast.makeText(LoginActivity.this,"请输入密码!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void setActionBar(){
        getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(
                R.drawable.action_bar_red
                )
        );

        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((TextView)findViewById(R.id.actionBarTitle)).setText("登录");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
