/*
 * Starts password recovery by email. The button runs validate, which checks for blank input and
 * then email format, and then getPassword. getPassword posts the signed address. On errcode 0 it
 * opens GetPasswordSuccessActivity with the address as the "email" extra and finishes; otherwise
 * it shows the server's errmsg. The progress bar is shown when the request starts and hidden in
 * both callbacks.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends GestureSherlockActivity {

	public static String TAG = "ForgetPasswordActivity";
	
	private EditText account;
	private ProgressBar progress;
	
	private Button getPasswordBtn;
	
	private String queryUrl = CommonUtil.serverUrl("/rn/user/getPassword");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_password);
		
		setActionBar();
		
		account = (EditText)findViewById(R.id.et_account);
		progress = (ProgressBar)findViewById(R.id.progress);
		
		getPasswordBtn = (Button)findViewById(R.id.btn_getPasswordEmail);
		getPasswordBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(validate()){
					getPassword(account.getText().toString());
				}
				
			}			
		});
		
		// Sets the email-address input type so the keyboard offers email characters.
		account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
	}
	
	private void getPassword(final String account) {
		progress.setVisibility(View.VISIBLE);

		System.out.println("------找回密码------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("email", account);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(queryUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				progress.setVisibility(View.GONE);
				try {
					// finish after startActivity removes this form from the back stack, so going
					// back from the success screen skips it.
					if (response.getInt("errcode") == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("email", account);
						intent.putExtras(bundle);
						intent.setClass(ForgetPasswordActivity.this, GetPasswordSuccessActivity.class);
						ForgetPasswordActivity.this.startActivity(intent);
						ForgetPasswordActivity.this.finish();
					} else {
						Toast.makeText(ForgetPasswordActivity.this,
								response.getString("errmsg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progress.setVisibility(View.GONE);
				// A failure with no JSON body only hides the progress bar and returns, because
				// there is no errmsg to show.
				if (errorResponse == null) {
					return;
				}
				try {
					Toast.makeText(ForgetPasswordActivity.this,
							errorResponse.getString("errmsg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Blank input is checked before format, so an empty field gets the "enter email" message
	 * instead of the format error.
	 */
	private boolean validate() {
		if (StringUtils.isBlank(account.getText().toString())) {
			Toast.makeText(ForgetPasswordActivity.this, "请输入邮箱!",Toast.LENGTH_LONG).show();
			return false;
		} else if (!isEmail(account.getText().toString())) {
			Toast.makeText(ForgetPasswordActivity.this, "邮箱格式不正确，请重新输入!",Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	public  boolean isEmail(String email){
	    String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(email);
	    return m.matches();
	}
	
	private void setActionBar() {
		getSupportActionBar().setBackgroundDrawable(
				this.getBaseContext().getResources()
						.getDrawable(R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// The title view is found in the custom action bar layout set just above, so setCustomView
		// must come first.
		TextView title = (TextView) findViewById(R.id.actionBarTitle);
		title.setText("找回密码");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (back logo) item goes through onBackPressed so it gets the same slide-out
		// animation as the hardware back key.
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	
}
