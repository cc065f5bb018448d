/*
 * Builds the right sliding menu: an avatar and nickname header plus buttons that each start an
 * activity with its own request code, from 1 to 8. Login state comes from SettingUtility, where a
 * blank auth id means logged out, which picks between the login screen and the user-info screen.
 * onStart refreshes the header and the unread-message indicator, and onResume refreshes only the
 * indicator. The image loader and its options are set up in onCreateView, which must run before
 * onStart uses them.
 */
package com.selrimex.raynews.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MessageListActivity;
import com.selrimex.raynews.activities.MipcaActivityCapture;
import com.selrimex.raynews.activities.MyCollectActivity;
import com.selrimex.raynews.activities.MyFollowCommentListActivity;
import com.selrimex.raynews.activities.SearchNewActivity;
import com.selrimex.raynews.activities.SettingActivity;
import com.selrimex.raynews.activities.UserInfoActivity;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang.StringUtils;

public class RightMenuFragment extends Fragment {
	TextView nickName;

	/**
	 * Both are set by initPicLoader during onCreateView; onStart dereferences them, so they must
	 * not be read earlier.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	RoundImageView accountLogin;
	/**
	 * Unread-message dot: visible whenever the stored message flag is nonzero, hidden when it is
	 * 0.
	 */
	ImageView msgFlagIV;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidingmenu_right, null);
		nickName = (TextView) view.findViewById(R.id.nickName);

		initPicLoader();
		accountLogin = (RoundImageView) view.findViewById(R.id.biz_account_login);

		accountLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// StringUtils.isBlank treats null, empty and whitespace-only ids as logged out, so
				// those open the login screen (request 1); any other id opens user info (request
				// 2).
				if (StringUtils.isBlank(getAuthId())) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), UserInfoActivity.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		
		Button collect = (Button) view
				.findViewById(R.id.right_permsg_center_btn_collect);
		collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(getActivity(),
						MyCollectActivity.class);
				startActivityForResult(intent, 3);
				// Called right after starting the activity so the slide animation applies to this
				// transition.
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		Button follow = (Button) view
				.findViewById(R.id.right_permsg_center_btn_thread);
		follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(getActivity(),
						MyFollowCommentListActivity.class);
				startActivityForResult(intent, 4);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		Button message = (Button) view
				.findViewById(R.id.right_permsg_center_btn_msgpush);
		msgFlagIV = (ImageView) view
				.findViewById(R.id.msgFlag);
		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Clearing the stored flag before leaving keeps the dot hidden when onStart and
				// onResume check the flag again on return.
				SettingUtility.setMsgFlag(0);
				msgFlagIV
						.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(getActivity(),
						MessageListActivity.class);
				startActivityForResult(intent, 5);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		Button setting_btn = (Button) view
				.findViewById(R.id.setting_id);
		setting_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				startActivityForResult(intent, 6);
			}
		});
		
		/**
		 * 
		 * 二维码扫描
		 * 
		 */
		
		Button sys =(Button)view.findViewById(R.id.btnsys);
		sys.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				startActivityForResult(intent, 7);
			}
		});
		/**
		 * 
		 * 搜索
		 * 
		 */
		
		Button search =(Button)view.findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchNewActivity.class);
				startActivityForResult(intent, 8);
			}
		});
		
		return view;
	}

	private void initPicLoader(){
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));
		
		// Shows the dark placeholder avatar for an empty URI and while loading, and caches in
		// memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and
		// IN_SAMPLE_INT downsamples by an integer factor to save memory.
		this.options= new DisplayImageOptions.Builder()  
		.showImageForEmptyUri(R.drawable.biz_pc_main_info_profile_avatar_bg_dark)  
		.showStubImage(R.drawable.biz_pc_main_info_profile_avatar_bg_dark)  
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
		.build();  
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("SettingUtility.getAuthId() blank: " + StringUtils.isBlank(getAuthId()));
		System.out.println("RightMenuFragment onStart() ");
		if (StringUtils.isBlank(getAuthId())) {

			nickName.setText("登录/注册");
			imageLoader.displayImage("drawable://" + R.drawable.default_avatar, accountLogin, options);
		} else {
			// Logged in: the nickname falls back to a placeholder, and the avatar comes from the
			// stored image URI; an empty URI gets the showImageForEmptyUri drawable.
			nickName.setText(getNickName());
			System.out.println(getUserImage());
			imageLoader.displayImage(getUserImage(), accountLogin, options);

		}
		if (getMsgFlag() == 0) {
			msgFlagIV.setVisibility(View.INVISIBLE);
		} else {
			msgFlagIV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeated here so the dot also updates when the fragment resumes without a fresh onStart.
		if (getMsgFlag() == 0) {
			msgFlagIV.setVisibility(View.INVISIBLE);
		} else {
			msgFlagIV.setVisibility(View.VISIBLE);
		}
		
	}
	
	public int getMsgFlag() {
		return SettingUtility.getMsgFlag();
	}
	
	private String getAuthId() {
		return SettingUtility.getAuthId();
	}

	/**
	 * Returns the stored nickname unless it is blank or the literal text "null", in which case it
	 * returns a fixed placeholder. For example, a stored "null" or "  " yields the placeholder,
	 * while "Ann" yields "Ann".
	 */
	private String getNickName() {
		return !StringUtils.isBlank(SettingUtility.getNickName())
				&& !"null".equals(SettingUtility.getNickName()) ? SettingUtility
				.getNickName() : "昵称";
	}
	
	private String getUserImage() {
		return SettingUtility.getUserImage();
	}
	

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only logs the request and result codes; no result changes the menu state here.
		System.out.println("requestCode" + requestCode);
		System.out.println("resultCode" + resultCode);
	}

	private void switchFragment(final Fragment fragment) {
		
		 if (getActivity() == null) return;
	}

	/**
	 * Lets other code toggle the unread dot directly; returns null until onCreateView has run.
	 */
	public ImageView getMsgFlagIV() {
		return msgFlagIV;
	}
	
}
