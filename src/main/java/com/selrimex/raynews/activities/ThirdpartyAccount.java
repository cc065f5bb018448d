/*
 * Lists the SINA and TENCENT logins held by OauthHelper and lets the user log out of each. On
 * creation it checks each platform, sets the label text and records the result in a flag. A tap on
 * a platform's zone removes its authorization only when the flag is true, then shows a toast,
 * updates the label and clears the flag. Taps on a platform that is not logged in do nothing.
 */
package com.selrimex.raynews.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrimex.raynews.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

public class ThirdpartyAccount extends Activity{
	TextView SinaAcc;
	View SinaAccView;
	TextView TweiboAcc;//TencentWeibo Account
	View TweiboView;
	
	/**
	 * Both flags start null but are always set in onCreate before the click listeners exist, so
	 * the unboxing in onClick always has a value.
	 */
	Boolean SinaOK = null;
	Boolean TweiboOK = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_otheraccount);
        
        SinaAcc = (TextView)findViewById(R.id.application_sinaacc);
        SinaAccView = (View)findViewById(R.id.push_zone_1);
        if (OauthHelper.isAuthenticated(getApplicationContext(),SHARE_MEDIA.SINA)){
        	SinaOK = true;
        	SinaAcc.setText("注销新浪微博");
        }
        else
        {
        	SinaOK = false;
        	SinaAcc.setText("未登录到新浪微博");
        } 
        TweiboAcc = (TextView)findViewById(R.id.application_tengxunweiboacc);
        TweiboView = (View)findViewById(R.id.push_zone_2);
        if (OauthHelper.isAuthenticated(getApplicationContext(), SHARE_MEDIA.TENCENT)){
        	TweiboOK = true;
        	TweiboAcc.setText("注销腾讯微博");
        }
        else
        {
        	TweiboOK = false;
        	TweiboAcc.setText("未登陆到腾讯微博");
        } 
        
        
        TweiboView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(TweiboOK == true)
				{
					OauthHelper.remove(getApplicationContext(), SHARE_MEDIA.TENCENT);
					Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_LONG).show();
					TweiboAcc.setText("未登录到腾讯微博");
					TweiboOK = false;
				}
			}
		});
        
        SinaAccView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(SinaOK == true)
				{
					OauthHelper.remove(getApplicationContext(), SHARE_MEDIA.SINA);
					Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_LONG).show();
					SinaAcc.setText("未登录到新浪微博");
					SinaOK = false;
				}
			}
		});
	}
}
