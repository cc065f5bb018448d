/*
 * Builds the life-services screen with a three-tab filter bar, a business search button and a
 * nearby button. onCreateView runs initTitle, initView, initVaule and initListener in that order,
 * because initVaule hands the panels made by initView to the ExpandTabView and initListener wires
 * their selections. A pick in any panel goes through onRefresh, which closes the open panel,
 * copies the picked text into that panel's tab title and shows it as a toast. onStart reloads the
 * avatar each time the fragment starts, so a login or logout made on another screen shows up when
 * the user returns.
 */
package com.selrimex.raynews.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selrimex.common.activity.BaseActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.BusinessLocationActivity;
import com.selrimex.raynews.activities.BusinessSearchActivity;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.tabview.ExpandTabView;
import com.selrimex.raynews.tabview.ViewLeft;
import com.selrimex.raynews.tabview.ViewMiddle;
import com.selrimex.raynews.tabview.ViewRight;
import com.selrimex.raynews.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * 易生活: the filter bar of business areas and types, business search and nearby businesses.
 */
public class YshFragment extends Fragment implements View.OnClickListener {
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray;

	RoundImageView userImgView; // 用户图像
	private ImageLoader imageLoader = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_ysh, null);

		// The shared loader is configured with defaults here, before onStart first uses it to show
		// the avatar.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		initTitle(layout);
		initView(layout);
		// This must come after initView: it reads viewLeft, viewMiddle and viewRight, which are
		// null until initView builds them.
		initVaule();
		initListener();
		layout.findViewById(R.id.btnBusSearch).setOnClickListener(this);
		layout.findViewById(R.id.btnBusNearby).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// An empty URI shows title_no_pic, and RGB_565 stores two bytes per pixel instead of the
		// four used by ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		if (StringUtils.isBlank(SettingUtility.getAuthId())) {//用户没有登录
			imageLoader.displayImage("drawable://" + R.drawable.title_default_avatar, userImgView, options);
		} else {
			// A logged-in user with no saved image gets "" from getUserImage, which falls under
			// showImageForEmptyUri.
			imageLoader.displayImage(SettingUtility.getUserImage(), userImgView, options);
		}
	}

	private void initTitle(View view) {
		view.findViewById(R.id.bNew).setOnClickListener(this);

		userImgView = (RoundImageView) view.findViewById(R.id.bPersonal);
		userImgView.setOnClickListener(this);
	}

	private void initView(View view) {
		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
		viewLeft = new ViewLeft(getActivity());
		viewMiddle = new ViewMiddle(getActivity());
		viewRight = new ViewRight(getActivity());
	}

	private void initVaule() {
		mViewArray = new ArrayList<View>();
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		// Titles are matched to panels by index (0 viewLeft, 1 viewMiddle, 2 viewRight), so this
		// list must be as long as mViewArray.
		mTextArray.add("距离");
		mTextArray.add("区域");
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		// Tabs 0 and 2 start with the name of the first cached business area, which is null when
		// no areas are cached.
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle("全部分类", 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	private void initListener() {
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewLeft, showText);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}
		});
	}

	/**
	 * Picking a row in viewMiddle gives position 1, so "全部分类" is replaced by the picked type's
	 * name. indexOf returns -1 for a view that is not in the bar, and that case is skipped.
	 */
	private void onRefresh(View view, String showText) {
		// Whatever panel is open is closed first, so the bar is collapsed before its title
		// changes.
		expandTabView.onPressBack();
		int position = mViewArray.indexOf(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(getActivity(), showText, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// The bNew and bPersonal cases cast the host to BaseActivity, so this fragment needs that
		// activity to open the sliding menus.
		switch (v.getId()) {
		case R.id.bNew:
			((BaseActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.bPersonal:
			((BaseActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
			break;
		case R.id.btnBusSearch:
			startActivity(new Intent(getActivity(), BusinessSearchActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btnBusNearby:
			openNearby();
			break;
		default:
			break;
		}
	}

	/**
	 * The network provider's last fix is used first, and the GPS fix only when there is none. With
	 * no fix at all the activity starts without coordinates. For example, longitude 113.39 is
	 * passed as the string "113.39" under coordinateX, and latitude goes under coordinateY.
	 */
	private void openNearby() {
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		Intent intent = new Intent(getActivity(), BusinessLocationActivity.class);
		if (location != null) {
			Bundle bundle = new Bundle();
			bundle.putString("coordinateX", String.valueOf(location.getLongitude()));
			bundle.putString("coordinateY", String.valueOf(location.getLatitude()));
			intent.putExtras(bundle);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
