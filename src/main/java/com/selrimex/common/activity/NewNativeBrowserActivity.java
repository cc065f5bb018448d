package com.selrimex.common.activity;

import org.apache.commons.lang.StringUtils;

/**
 * Shows an item's outside page: the "link" extra, or the "url" extra where callers put the link
 * there and send no "link".
 */
public class NewNativeBrowserActivity extends NativeBrowserActivity {

	@Override
	protected String getPageUrl() {
		String link = getIntent().getStringExtra("link");
		return StringUtils.isBlank(link) || "null".equals(link) ? getIntent().getStringExtra("url") : link;
	}
}
