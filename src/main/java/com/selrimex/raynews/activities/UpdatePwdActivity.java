/*
 * Lets a signed-in user change their password using three fields: the old password and the new one
 * entered twice. The entries are checked on the device before anything is sent. When the update
 * button is tapped and validation passes, updatePwd posts the stored authId with the old and new
 * passwords under a Sign header. The server's errcode then decides the outcome: 0 shows its
 * message and moves to UserInfoActivity, and any other code only shows the message.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class UpdatePwdActivity extends GestureSherlockActivity {

    public static String TAG = "UpdatePwdActivity";
    private String updatePwdUrl = CommonUtil.serverUrl("/rn/user/updatePwd");
    /**
     * These hold the old password, the new password and its repeat. They are bound in onCreate
     * after setContentView, and validate and the click handler read them.
     */
    private EditText old,new1,new2;
    private Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_pwd);
        setActionBar();
        old = (EditText)findViewById(R.id.et_old);
        new1 = (EditText)findViewById(R.id.et_new1);
        new2 = (EditText)findViewById(R.id.et_new2);
        update = (Button)findViewById(R.id.btn_update);
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless every local check passes; a failed check has already
                // shown its own toast.
                if(validate()){
                    updatePwd(old.getText().toString(), new1.getText().toString());
                }

            }
        });

    }

    /**
     * The authId is read from SettingUtility at call time, so the request carries whatever session
     * is stored at that moment.
     */
    private void updatePwd(String old,String new1){
        System.out.println("------修改密码 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("authId",getAuthId());
        rp.put("oldPwd",old);
        rp.put("newPwd",new1);
        // Sign is computed from all three parameters, so it must come after they are put.
        client.addHeader("Sign", CommonUtil.Sign(rp));

        client.post(updatePwdUrl, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    // If errcode or errmsg is missing, getInt or getString throws, the exception
                    // is only printed, and no toast or navigation happens.
                    if (response.getInt("errcode") == 0) {
                        Toast.makeText(UpdatePwdActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                        // UserInfoActivity is opened and this screen finishes only when errcode is
                        // 0.
                        goUserInfoActivity();
                    }
                    else {
                        Toast.makeText(UpdatePwdActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // When the failure carries no JSON body, the user sees no message.
                if (errorResponse == null) {
                    return;
                }
                try {
                    Toast.makeText(UpdatePwdActivity.this,errorResponse.getString("errmsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getAuthId() {
        return SettingUtility.getAuthId();
    }

    /**
     * Checks run in order, and the first failure shows a short toast and stops. isBlank treats
     * empty or whitespace-only input as missing.
     */
    private boolean validate(){
        if(StringUtils.isBlank(old.getText().toString())){
            Toast.makeText(UpdatePwdActivity.this,"请输入原密码!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if(StringUtils.isBlank(new1.getText().toString())){
            Toast.makeText(UpdatePwdActivity.this,"请输入新密码!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if(StringUtils.isBlank(new2.getText().toString())){
            Toast.makeText(UpdatePwdActivity.this,"请再输入新密码!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // The comparison is exact and untrimmed. For example, "abc1" and "abc1 " count as
        // different, and the mismatch toast appears.
        if(!new1.getText().toString().
                equals(new2.getText().toString())){
            Toast.makeText(UpdatePwdActivity.this,"新密码两次输入的不一致，请重新输入!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Starts a new UserInfoActivity and finishes this one, so back from there does not return to
     * this form.
     */
    private void goUserInfoActivity(){
        Intent intent = new Intent();
        intent.setClass(UpdatePwdActivity.this, UserInfoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same red action bar and back logo as the other screens, with the title set through the
     * custom title view.
     */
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
        ((TextView)findViewById(R.id.actionBarTitle)).setText("修改密码");
    }

    /**
     * The home button goes through onBackPressed and is reported as handled; anything else returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = false;
                break;

        }

        return returnValue;
    }
}
