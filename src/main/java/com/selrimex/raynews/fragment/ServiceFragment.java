/*
 * Builds a service screen of tiles that each open a fixed web page, plus a title bar with two
 * buttons and a user avatar. onCreateView wires every tile through initMenuButton, whose listener
 * hands the page address and title to openServiceNativeBrowser, which starts
 * ServiceNativeBrowserActivity. It then calls initPicLoader and initTitle, which set imageLoader
 * and userImgView. onStart, which Android runs after onCreateView, uses both to show the avatar.
 * The title-bar buttons open the left or right sliding menu of the host activity.
 */
package com.selrimex.raynews.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.ServiceNativeBrowserActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang.StringUtils;

public class ServiceFragment extends Fragment implements View.OnClickListener {
	/**
	 * Each address below is paired in onCreateView with one tile id and the title shown by the
	 * browser screen.
	 */
	private String tqcxUrl = "http://www.zsqx.com/weather/"; // 天气查询
	private String tcsqUrl = "http://wsq.discuz.qq.com/?siteid=YOUR_SITE_ID&source=wap&c=index&a=index"; //同城社区
	private String zsmsUrl = "http://m.baidu.com/from=844b/bd_page_type=1/ssid=0/uid=0/pu=sz%401320_1001%2Cta%40iphone_2_4.1_3_534/baiduid=00000000000000000000000000000000/w=0_10_%E4%B8%AD%E5%B1%B1%E6%97%85%E6%B8%B8%E7%BD%91/t=iphone/l=3/tc?m=8&srd=1&dict=21&fm=wnor_l1&nextpage=0&src=http%3A%2F%2Fwww.zhongshantour.com.cn%2Fzh-CN%2Fproducts.html%3FpageIndex%3D1%26fid%3D100118949%26proTypeID%3D100119005%26proTypeName%3D%25E7%2589%25B9%25E8%2589%25B2%25E7%25BE%258E%25E9%25A3%259F"; // 中山美食
	private String sbcxUrl = "http://yun2.3gzs.cn/gm-wrapper/si?sticket=&areacode=442000&portaltype=1&columnid=&ext=&version=3&usessionid=&ua=&resourceid=SV442000000085&backurl=http%3A%2F%2Fzhongshan.wxcs.cn%2F"; // 社保查询
	private String yyghUrl = "http://yun1.3gzs.cn/gm-yygh"; // 预约挂号
	private String wzcxUrl = "http://yun2.3gzs.cn/gm-wrapper/"; // 违章查询
	private String dfcxUrl = "https://95598.gd.csg.cn/login.jsp?rurl=/dfTabs.jsp"; // 电费查询
	private String sfcxUrl = "http://www.zsws.com.cn/wsfwt/sfcx.aspx"; // 水费查询
	private String cydhUrl = "http://www.114chn.com/tel.htm"; // 常用电话
	private String ssgjUrl = "http://bus.3gzs.cn/"; // 实时公交
	private String gjlxUrl = "http://wap.zsbus.cn/"; // 公交路线
	private String gzqgUrl = "http://yun1.3gzs.cn/gm-train"; // 广珠轻轨
	private String gjjUrl = "http://www.zszfgjj.gov.cn/?con=wsfw&ac=gjjsearch"; // 公积金
	private String bzfUrl = "http://www.zszfbz.com/zfbz/Public/ApplyStatusSearch.aspx"; // 保障房
	private String jfcxUrl = "http://203.0.113.10:8088/autumn-web/point/pointQuery.action"; // 积分查询
	private String zstczUrl = "http://www.zhongshantong.net/zhongshantong/company.asp?comid=23"; // 中山通充值
	private String ggzxcUrl = "http://zsbicycle.com/zsbicycle/map.asp"; // 公共自行车
	private String d3dtUrl = "http://www.newzs.cn/m/"; // 3d地图

	
	/**
	 * Set only in initTitle; onStart needs it to be non-null.
	 */
	RoundImageView userImgView; // 用户图像
	/**
	 * Stays null until initPicLoader runs, so onStart depends on onCreateView having run first.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null; // DisplayImageOptions是用于设置图片显示的类
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_service, null);
		
		// If an id is missing from the layout, findViewById returns null and initMenuButton throws
		// when it sets the listener.
		initMenuButton(layout, R.id.tqcx, tqcxUrl, "天气查询");
		initMenuButton(layout, R.id.tcsq, tcsqUrl, "同城社区");
		initMenuButton(layout, R.id.zsms, zsmsUrl, "中山美食");
		initMenuButton(layout, R.id.sbcx, sbcxUrl, "社保查询");
		initMenuButton(layout, R.id.yygh, yyghUrl, "预约挂号");
		initMenuButton(layout, R.id.wzcx, wzcxUrl, "违章查询");
		initMenuButton(layout, R.id.dfcx, dfcxUrl, "电费查询");
		initMenuButton(layout, R.id.sfcx, sfcxUrl, "水费查询");
		initMenuButton(layout, R.id.cydh, cydhUrl, "常用电话");
		initMenuButton(layout, R.id.ssgj, ssgjUrl, "实时公交");
		initMenuButton(layout, R.id.gjlx, gjlxUrl, "公交路线");
		initMenuButton(layout, R.id.gzqg, gzqgUrl, "广珠轻轨");
		initMenuButton(layout, R.id.gjj, gjjUrl, "公积金");
		initMenuButton(layout, R.id.bzf, bzfUrl, "保障房");
		initMenuButton(layout, R.id.jfcx, jfcxUrl, "积分查询");
		initMenuButton(layout, R.id.zstcz, zstczUrl, "中山通充值");
		initMenuButton(layout, R.id.ggzxc, ggzxcUrl, "公共自行车");
		initMenuButton(layout, R.id.d3dt, d3dtUrl, "3D地图");
		
		// Must run before onStart, which dereferences imageLoader and userImgView.
		initPicLoader();
		initTitle(layout);
		return layout;
	}

	/**
	 * url and title are final so the anonymous listener can capture them; each tile keeps its own
	 * pair.
	 */
	public void initMenuButton(View layout, int resId, final String url, final String title){
		ImageView button = (ImageView) layout.findViewById(resId);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openServiceNativeBrowser(url , title);
			}
		});
	}
	/**
	 * Passes the page address and title as extras under the keys "url" and "title", with request
	 * code 1.
	 */
	public void openServiceNativeBrowser(String url , String title){
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(getActivity(), ServiceNativeBrowserActivity.class);
		
		startActivityForResult(intent, 1);
		// Called right after starting the activity, so the new screen slides in from the right as
		// the current one slides out left.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_INT lets the
		// loader shrink the image by an integer factor while decoding.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		if (StringUtils.isBlank(SettingUtility.getAuthId())) {//用户没有登录
			imageLoader.displayImage("drawable://" + R.drawable.title_default_avatar, userImgView, options);
		} else {
			imageLoader.displayImage(SettingUtility.getUserImage(), userImgView, options);
		}
	}
	
	private void initTitle(View view) {
		// The new-content button opens the primary sliding menu in onClick.
		view.findViewById(R.id.bNew).setOnClickListener(this);

		userImgView = (RoundImageView) view.findViewById(R.id.bPersonal);
		userImgView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bNew:
			((BaseActivity)getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.bPersonal:
			((BaseActivity)getActivity()).getSlidingMenu().showSecondaryMenu();
			break;
		// Menu tiles have their own listeners and never reach this method.
		default:
			break;
		}
	}
	/**
	 * 初始化用户图像加载器
	 */
	private void initPicLoader(){
		// getInstance returns a process-wide singleton, and init configures it with the library's
		// default settings for this context.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.showStubImage(R.drawable.title_no_pic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

}
