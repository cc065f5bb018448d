package com.selrimex.common.activity;

import android.widget.TextView;

import com.selrimex.raynews.R;

/**
 * Shows a city-service page: the "url" extra, under the "title" extra.
 */
public class ServiceNativeBrowserActivity extends NativeBrowserActivity {

	@Override
	protected String getPageUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	protected void setActionBar() {
		super.setActionBar();
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView) findViewById(R.id.actionBarTitle)).setText(getIntent().getStringExtra("title"));
	}
}
