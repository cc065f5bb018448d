/*
 * Shows the settings screen: the login name, a switch for background polling, an update check and
 * a link to the third-party account screen. The poll switch stores its state through
 * SettingUtility and also starts or stops two polling services. The checkbox is seeded from the
 * stored value on creation. The name label is refreshed in onStart, so coming back from another
 * screen shows the current login state.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.PollingUtils;
import com.selrimex.raynews.R;
import com.selrimex.raynews.service.ChannelPollingService;
import com.selrimex.raynews.service.PollingService;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.commons.lang.StringUtils;

public class SettingActivity extends GestureSherlockActivity implements
        View.OnClickListener {
    TextView nickName;
    CheckBox pollCB;
    TextView OtherAcc;

    TextView updatebtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setActionBar();
        initActivity();
    }

    TextView right_text;
    TextView title;

    private String getAuthId() {
        return SettingUtility.getAuthId();
    }

    /**
     * Returns "昵称" when the stored nickname is blank or is the literal string "null"; otherwise it
     * returns the stored value.
     */
    private String getNickName() {
        return StringUtils.isBlank(SettingUtility.getNickName())
                || "null".equals(SettingUtility.getNickName()) ? "昵称"
                : SettingUtility.getNickName();
    }

    private void initActivity() {
        nickName = (TextView) findViewById(R.id.settings_username);

        pollCB = (CheckBox) findViewById(R.id.switch_push_1);

        // Seeded before the listener is attached, so restoring the stored state does not fire
        // onCheckedChanged and restart the services.
        pollCB.setChecked(SettingUtility.getPollEnabled());

        pollCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Turning on saves the flag and starts PollingService with interval 60 and
                // ChannelPollingService with 30 * 60 = 1800, in whatever unit PollingUtils uses.
                // Turning off saves the flag and stops both with the same class and action pairs.
                if (isChecked == true) {
                    SettingUtility.setPollEnabled(isChecked);
                    System.out.println("Start polling service...");
                    PollingUtils.startPollingService(
                            getApplicationContext(), 60,
                            PollingService.class,
                            PollingService.ACTION);
                    PollingUtils
                            .startPollingService(
                                    getApplicationContext(),
                                    30 * 60,
                                    ChannelPollingService.class,
                                    ChannelPollingService.ACTION);
                } else {
                    SettingUtility.setPollEnabled(isChecked);
                    System.out.println("Stop polling service...");
                    PollingUtils.stopPollingService(
                            getApplicationContext(), PollingService.class,
                            PollingService.ACTION);
                    PollingUtils
                            .stopPollingService(
                                    getApplicationContext(),
                                    ChannelPollingService.class,
                                    ChannelPollingService.ACTION);
                }
            }
        });

        updatebtn = (TextView) findViewById(R.id.settings_update);
        updatebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The listener is registered before forceUpdate so the check's result reaches it;
                // status values outside 0 to 3 show nothing.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                            UpdateResponse updateInfo) {
                        switch (updateStatus) {
                        case 0: // has update
                            // 只有这个有更新信息展示
                            UmengUpdateAgent.showUpdateDialog(
                                    view.getContext(), updateInfo);
                            break;
                        case 1: // has no update
                            Toast.makeText(view.getContext(), "当前已是最新版本",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 2: // none wifi
                            Toast.makeText(view.getContext(),
                                    "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 3: // time out
                            Toast.makeText(view.getContext(), "检测更新超时",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(view.getContext());
            }

        });

        // Opens the screen for logging out of linked third-party accounts.
        OtherAcc = (TextView) findViewById(R.id.other_account_1);
        OtherAcc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(),
                        ThirdpartyAccount.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so a login or logout done elsewhere shows here: a
        // blank auth id shows "未登录", otherwise the nickname.
        if (StringUtils.isBlank(getAuthId())) {
            nickName.setText("未登录");
        } else {
            nickName.setText(getNickName());
        }
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * Red background, back-arrow logo that acts as the home button, and a custom title view whose
     * text is set to "设置".
     */
    private void setActionBar() {
        getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources()
                .getDrawable(R.drawable.action_bar_red));
        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        TextView title = (TextView) findViewById(R.id.actionBarTitle);
        title.setText("设置");
    }

    /**
     * The home icon triggers onBackPressed; all other items are reported unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            value = true;
            break;
        default:
            break;
        }
        return value;
    }
}
