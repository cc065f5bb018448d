/*
 * Shows the signed-in user's profile fetched from the server, with links to edit it, change the
 * password or sign out. loadUser posts the stored authId and fills the text views and round avatar
 * from the returned user object. If errcode is 1001, it opens LoginActivity, and if that login
 * does not end with RESULT_OK this screen closes. onResume also calls loadUser, so the profile is
 * fetched again whenever the screen returns to the front, for example after the edit or password
 * screens.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends GestureSherlockActivity {

    public static String TAG = "UserInfoActivity";
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    /**
     * These text views are bound in onCreate and written only by the loadUser success callback.
     */
    private TextView edit,nickName,email,gender,comefrom,mobile;
    private String getUserUrl = CommonUtil.serverUrl("/rn/user/getUser");
    private RoundImageView userImg;
    private Button logout;
    private RelativeLayout updatePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_user_info);
        setActionBar();
        // The image loader must be ready before loadUser, because the response callback uses it to
        // display the avatar.
        initPicLoader();
        userImg = (RoundImageView)findViewById(R.id.userImg);
        edit = (TextView)findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("调用编辑信息");
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, UserInfoEditActivity.class);
                // Request codes 1 (edit), 2 (password) and 3 (login) tell the started screens
                // apart; only 3 is checked in onActivityResult.
                startActivityForResult(intent,1);
            }
        });
        nickName = (TextView)findViewById(R.id.nickName);
        email = (TextView)findViewById(R.id.email);
        gender = (TextView)findViewById(R.id.gender);
        comefrom = (TextView)findViewById(R.id.comefrom);
        mobile = (TextView)findViewById(R.id.mobile);
        updatePwd = (RelativeLayout)findViewById(R.id.updatePwd);
        updatePwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("调用修改密码界面");
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, UpdatePwdActivity.class);
                startActivityForResult(intent,2);
            }
        });

        // onResume runs after onCreate, so on first start this request and the one in onResume
        // both go out.
        loadUser();
        logout = (Button)findViewById(R.id.btn_logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("退出用户信息");
                // Sign-out clears the stored authId, nickname and avatar by setting them to empty
                // strings before leaving. A later loadUser would then send an empty authId.
                SettingUtility.setAuthId("");
                SettingUtility.setNickName("");
                SettingUtility.setUserImage("");
                onBackPressed();
            }
        });
    }

    private String getAuthId(){
        return SettingUtility.getAuthId();
    }

    private void loadUser(){
        System.out.println("------获取用户信息 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("authId", getAuthId());
        client.addHeader("Sign", CommonUtil.Sign(rp));
        client.post(getUserUrl, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                try {
                    // If errcode is missing, getInt throws, and the exception is only printed.
                    if (response.getInt("errcode") == 0) {
                        JSONObject json = response.getJSONObject("user");
                        // A JSON null comes back from getString as the text "null", so these
                        // fields compare against "null" to show an empty string instead.
                        nickName.setText((json.getString("nickName").equals("null") ? "" : json.getString("nickName")));
                        email.setText(json.getString("email"));
                        // Only the gender value "1" shows 男; every other value, including a
                        // missing one, shows 女.
                        gender.setText((json.getString("gender").equals("1"))? "男" : "女");
                        comefrom.setText((json.getString("comefrom").equals("null")? "" : json.getString("comefrom")));
                        mobile.setText((json.getString("mobile").equals("null")? "" : json.getString("mobile")));
                        imageLoader.displayImage((json.getString("userImg") == null ? "" : json.getString("userImg")),userImg,options);

                    } else if(response.getInt("errcode") == 1001) {
                        needLogin();
                    } else {
                        Toast.makeText(UserInfoActivity.this,response.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // When the failure carries no JSON body, no message is shown.
                if (errorResponse == null) {
                    return;
                }
                try {
                    Toast.makeText(UserInfoActivity.this,errorResponse.getString("errmsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void needLogin(){
        System.out.println("进入登录");
        Intent intent = new Intent();
        intent.setClass(UserInfoActivity.this, LoginActivity.class);
        // Started for a result so that onActivityResult can close this screen if the login is not
        // completed.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled. Any result other than RESULT_OK, including backing
        // out of login, closes the profile screen. A successful login leaves it open, and onResume
        // then reloads the user.
        if (requestCode == 3 && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the profile each time the screen comes back to the front, so edits made
        // elsewhere show up.
        loadUser();
    }

    /**
     * Initialises the shared ImageLoader with its default configuration. The options use a
     * different placeholder than the topic screen, caching in memory and on disc with RGB_565
     * decoding.
     */
    private void initPicLoader(){
        imageLoader = ImageLoader .getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.biz_news_list_local_service)
                .showStubImage(R.drawable.biz_news_list_local_service)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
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
        ((TextView)findViewById(R.id.actionBarTitle)).setText("账号编辑");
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
