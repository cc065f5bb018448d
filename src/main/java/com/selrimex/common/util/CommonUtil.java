package com.selrimex.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.provider.Settings;

import com.copyliu.android.http.RequestParams;
import com.selrimex.raynews.R;
import com.selrimex.raynews.app.AppApplication;

public class CommonUtil {

	private Context ctx;

	public CommonUtil(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * The device's terminal id: its ANDROID_ID.
	 */
	public String getTerminalId() {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The backend address of a /rn/... path, from the one setting R.string.server_url.
	 */
	public static String serverUrl(String path) {
		return AppApplication.getApp().getString(R.string.server_url) + path;
	}

	/**
	 * The Sign header: the MD5 hex of the parameters sent, as name=value sorted by name (then value),
	 * joined by &.
	 */
	public static String Sign(RequestParams params) {
		List<BasicNameValuePair> pairs = params.getParamsList();
		Collections.sort(pairs, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair a, BasicNameValuePair b) {
				int byName = a.getName().compareTo(b.getName());
				return byName != 0 ? byName : a.getValue().compareTo(b.getValue());
			}
		});
		StringBuilder text = new StringBuilder();
		for (BasicNameValuePair pair : pairs) {
			text.append(text.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(pair.getValue());
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
