/*
 * Shows the confirmation screen after a password-recovery request. It reads the "email" extra from
 * the launching intent, shows that address, and embeds it in colored HTML tip text. A "return"
 * link opens LoginActivity and closes this screen. Both the action-bar home button and the Back
 * key leave through onBackPressed, which adds a slide-out animation.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.raynews.R;

public class GetPasswordSuccessActivity extends GestureSherlockActivity {
	
	private TextView email;
	private TextView tips;
	private TextView goLoginActivity;
	
	public static String TAG = "GetPasswordSuccessActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_get_password_success);
		setActionBar();
		
		email = (TextView)this.findViewById(R.id.email);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle == null){
			System.out.println("RegisterSuccessActivity bundle is null");
		}
		
		// When the intent has no extras, email_str stays null, and both setText and the tip
		// concatenation below receive that null.
		String email_str = bundle != null ? bundle.getString("email") : null;
		email.setText(email_str);
		
		tips = (TextView)this.findViewById(R.id.tips);
		goLoginActivity = (TextView)this.findViewById(R.id.goLoginActivity);
		// Html.fromHtml turns the font tags into color spans, so only the address and the reminder
		// phrase take the highlight color.
		tips.setText(Html.fromHtml("我们已向您的邮箱" + "<font color=\"#69B3F2\">" + email_str + "</font>" + "发送了一封找回密码的邮件，请您注意" + "<font color=\"#69B3F2\">" + "接收邮件" + "</font>" + "！"));
		goLoginActivity.setText(Html.fromHtml("<font color=\"#69B3F2\">" + "返回" + "</font>"));
		
		goLoginActivity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goLoginActivity();
			}
		});
	}

	
	private void goLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// finish() right after starting login removes this screen from the back stack, so Back
		// from the login screen does not come back here.
		startActivityForResult(intent, 1);
		finish();
	}
	
	private void setActionBar(){
		getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);  
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)findViewById(R.id.actionBarTitle)).setText("找回密码提示");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// The logo is set up as the home button in setActionBar, so tapping it acts like the
			// Back key.
			case android.R.id.home:  
		        onBackPressed();    
		        handled = true;  
		        break;
		}
		return handled;
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The transition is overridden after super.onBackPressed() so that this activity's exit
		// uses the slide animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
