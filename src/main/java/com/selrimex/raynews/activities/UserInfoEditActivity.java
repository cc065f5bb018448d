/*
 * Edits the signed-in user's profile: nickname, gender, home place and mobile number. On create it
 * styles the action bar, wires the save button and loads the current profile from the server; save
 * posts the form back. Both requests send the stored auth id with a "Sign" header computed from
 * the params. Both branch on the reply's errcode: 0 fills the form or saves and closes, 1001 opens
 * LoginActivity, and any other value shows the server's errmsg.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends GestureSherlockActivity {

    public static String TAG = "UserInfoEditActivity";
    /**
     * Both endpoints are built from the server base URL when the activity object is constructed.
     */
    private String getUserUrl = CommonUtil.serverUrl("/rn/user/getUser");
    private String updateUserUrl = CommonUtil.serverUrl("/rn/user/updateUser");
    private EditText nickName,comefrom,mobile;
    private RadioGroup gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info_edit);
        setActionBar();
        nickName = (EditText)findViewById(R.id.et_nickName);
        gender = (RadioGroup)findViewById(R.id.rg_gender);
        comefrom = (EditText)findViewById(R.id.et_comefrom);
        mobile = (EditText)findViewById(R.id.et_mobile);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gender is sent as "1" when the male button is checked and as "2" otherwise,
                // including when no button is checked.
                updateUser(nickName.getText().toString(),
                        gender.getCheckedRadioButtonId() == R.id.rb_male ? "1" : "2",
                        comefrom.getText().toString(), mobile.getText().toString());
            }
        });
        // The request is asynchronous, so the fields keep what they hold until an errcode 0 reply
        // overwrites them.
        loadUser();
    }

    /**
     * Maps the text "null" to an empty string so the form does not show it; a key that is absent
     * still throws JSONException.
     */
    private String noNull(JSONObject json, String name) throws JSONException {
        return json.getString(name).equals("null") ? "" : json.getString(name);
    }

    private void loadUser(){
        System.out.println("------获取用户信息 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("authId", SettingUtility.getAuthId());
        // The header is computed from rp, so every param has to be put before this call.
        client.addHeader("Sign", CommonUtil.Sign(rp));
        client.post(getUserUrl, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if (response.getInt("errcode") == 0) {
                        JSONObject json = response.getJSONObject("user");
                        nickName.setText(noNull(json, "nickName"));
                        // Any gender value other than "1" checks the female button.
                        gender.check(json.getString("gender").equals("1") ? R.id.rb_male : R.id.rb_female);
                        comefrom.setText(noNull(json, "comefrom"));
                        mobile.setText(noNull(json, "mobile"));
                    } else if(response.getInt("errcode") == 1001) {
                        needLogin();
                    } else {
                        Toast.makeText(UserInfoEditActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * nick is final because the success handler stores it locally after the server accepts it.
     */
    private void updateUser(final String nick,String sex,String from,String phone){
        System.out.println("------修改用户信息 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("authId", SettingUtility.getAuthId());
        rp.put("nickName", nick);
        rp.put("gender", sex);
        rp.put("comefrom", from);
        rp.put("mobile", phone);
        client.addHeader("Sign", CommonUtil.Sign(rp));
        client.post(updateUserUrl, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    if (response.getInt("errcode") == 0) {
                        // The local nickname changes only after the server reports errcode 0.
                        SettingUtility.setNickName(nick);
                        Toast.makeText(UserInfoEditActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else if(response.getInt("errcode") == 1001) {
                        needLogin();
                    } else {
                        Toast.makeText(UserInfoEditActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure that carries no JSON body shows nothing.
                if (errorResponse == null) {
                    return;
                }
                try {
                    Toast.makeText(UserInfoEditActivity.this,errorResponse.getString("errmsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the login screen for a result, with request code 1.
     */
    private void needLogin(){
        Intent intent = new Intent();
        intent.setClass(UserInfoEditActivity.this, LoginActivity.class);
        startActivityForResult(intent, 1);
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
        // The built-in title is blanked so that only the custom title view set below is shown.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((TextView)findViewById(R.id.actionBarTitle)).setText("编辑资料");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home logo acts as back and plays the same slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super.onBackPressed so the slide-left and slide-right transition
        // replaces the default one for this finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
