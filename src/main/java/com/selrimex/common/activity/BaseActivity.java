package com.selrimex.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selrimex.common.util.PollingUtils;
import com.selrimex.raynews.R;
import com.selrimex.raynews.fragment.LeftMenuFragment;
import com.selrimex.raynews.fragment.NewsFragment;
import com.selrimex.raynews.fragment.RightMenuFragment;
import com.selrimex.raynews.service.ChannelPollingService;
import com.selrimex.raynews.service.PollingService;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.slidingmenu.lib.SlidingMenu;

/**
 * The home screen: the section content between the left menu and the right account menu.
 */
public class BaseActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(getLayoutInflater().inflate(R.layout.base_content, null));
		slidingMenu.setMenu(getLayoutInflater().inflate(R.layout.base_menu, null));
		slidingMenu.setSecondaryMenu(getLayoutInflater().inflate(R.layout.base_secondary_menu, null));
		setContentView(slidingMenu);
		getSupportActionBar().hide();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, new NewsFragment())
				.replace(R.id.base_menu, new LeftMenuFragment())
				.replace(R.id.base_secondary_menu, new RightMenuFragment())
				.commit();
		// Push is on unless turned off in Settings: each launch schedules the polls its switch starts.
		if (SettingUtility.getPollEnabled()) {
			PollingUtils.startPollingService(getApplicationContext(), 60,
					PollingService.class, PollingService.ACTION);
			PollingUtils.startPollingService(getApplicationContext(), 30 * 60,
					ChannelPollingService.class, ChannelPollingService.ACTION);
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, fragment).commit();
		slidingMenu.showContent();
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
