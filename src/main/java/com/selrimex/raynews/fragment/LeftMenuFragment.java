/*
 * Builds the left sliding menu of seven rows and keeps one of them highlighted. Each row's click
 * goes through switchFragment, which first restyles the rows with setStyle (highlight the new row,
 * then restore to put the old one back) and then creates that row's content fragment and passes it
 * to the hosting BaseActivity's switchContent. The only shared state is selectedId: onCreateView
 * sets it to the news row and only setStyle changes it. switchToNews applies the same restyling
 * from outside but does not swap content.
 */
package com.selrimex.raynews.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.common.activity.BaseActivity;
import com.selrimex.raynews.R;

public class LeftMenuFragment extends Fragment {
	
	TextView select;
	
	/**
	 * Parallel arrays: index i of layout, images and texts belongs to the same row, in the same
	 * row-to-icon/label pairing that setStyle and restore use.
	 */
	int[] layout = { R.id.rlNews, R.id.rlPic, R.id.rlVideo, R.id.rlService, R.id.rlLive, R.id.rlAction,R.id.rlBid };

	int[] images = { R.id.imageViewNews, R.id.imageViewPic, R.id.imageViewVid, R.id.imageViewNative, R.id.imageViewSq, R.id.imageViewVote, R.id.imageViewBid };
	
	int[] texts = { R.id.textViewNews, R.id.textViewPic, R.id.textViewVid, R.id.textViewNative, R.id.textViewSq, R.id.textViewVote,R.id.textViewBid };
	/**
	 * Id of the row currently styled as selected; compared in setStyle and passed to restore as
	 * the row to reset.
	 */
	private int selectedId;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// A null parent means the layout is inflated without being attached to container, so the
		// menu view is returned unattached.
		final View view = inflater.inflate(R.layout.slidingmenu_left, null);
		// Reset on every view creation, so after recreation the first tap on another row restores
		// the news row rather than a stale selection.
		selectedId = R.id.rlNews;
		
		// selectedId is read from the field at click time rather than when the listener is created, so
		// each tap compares against the latest selection.
		view.findViewById(R.id.rlNews).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlNews,selectedId);
					}
				});
		view.findViewById(R.id.rlPic).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlPic,selectedId);
					}
				});
		view.findViewById(R.id.rlVideo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlVideo,selectedId);
					}
				});
		view.findViewById(R.id.rlService).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlService,selectedId);
					}
				});
		view.findViewById(R.id.rlLive).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlLive,selectedId);
					}
				});
		view.findViewById(R.id.rlAction).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlAction,selectedId);
					}
				});
		view.findViewById(R.id.rlBid).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchFragment(view,R.id.rlBid,selectedId);
					}
				});
		
		return view;
	}
	
	/**
	 * Highlights resId, then resets the previously selected row, then records resId as current.
	 * Tapping the already selected row changes nothing and leaves selectedId untouched. An id outside
	 * the seven rows gets no highlight but still clears the old row and becomes selectedId.
	 */
	private void setStyle(View view, int resId,int select) {
		if(select==resId){
			return;
		}
			ImageView pic;
			TextView tv;
			// Each case looks up that row's icon and label inside the menu view and applies the
			// highlighted drawable plus that row's own accent color.
			switch (resId) {
			case R.id.rlNews:
				pic=(ImageView) view.findViewById(R.id.imageViewNews);
				tv=(TextView) view.findViewById(R.id.textViewNews);
				
				pic.setBackgroundResource(R.drawable.zixun2);
				
				tv.setTextColor(Color.parseColor("#bd403d"));
				break;
			case R.id.rlPic:
				pic=(ImageView) view.findViewById(R.id.imageViewPic);
				tv=(TextView) view.findViewById(R.id.textViewPic);
				pic.setBackgroundResource(R.drawable.tupian2);
				tv.setTextColor(Color.parseColor("#5794ca"));
				break;
			case R.id.rlVideo:
				pic=(ImageView) view.findViewById(R.id.imageViewVid);
				tv=(TextView) view.findViewById(R.id.textViewVid);
				pic.setBackgroundResource(R.drawable.shipin2);
				tv.setTextColor(Color.parseColor("#229500"));
				break;
			case R.id.rlService:
				pic=(ImageView) view.findViewById(R.id.imageViewNative);
				tv=(TextView) view.findViewById(R.id.textViewNative);
				pic.setBackgroundResource(R.drawable.fuwu2);
				tv.setTextColor(Color.parseColor("#3a9774"));
				break;
			case R.id.rlLive:
				pic=(ImageView) view.findViewById(R.id.imageViewSq);
				tv=(TextView) view.findViewById(R.id.textViewSq);
				pic.setBackgroundResource(R.drawable.shenghuo2);
				tv.setTextColor(Color.parseColor("#a9773b"));
				break;
			case R.id.rlAction:
				pic=(ImageView) view.findViewById(R.id.imageViewVote);
				tv=(TextView) view.findViewById(R.id.textViewVote);
				pic.setBackgroundResource(R.drawable.huodong2);
				tv.setTextColor(Color.parseColor("#bc4fbd"));
				break;
			case R.id.rlBid:
				pic=(ImageView) view.findViewById(R.id.imageViewBid);
				tv=(TextView) view.findViewById(R.id.textViewBid);
				pic.setBackgroundResource(R.drawable.baoliao2);
				tv.setTextColor(Color.parseColor("#3b4da9"));
				break;

			default:
				break;
			}
			// select still holds the previous row here; selectedId is overwritten only after that row
			// is reset.
			restore(view,select);
			selectedId=resId;
	}

	/**
	 * Puts one row back to its normal drawable and the shared text color #333333; an id matching
	 * no row leaves every view unchanged.
	 */
	private void restore(View view,int selected) {
		ImageView pic;
		TextView tv;
		switch (selected) {
		case R.id.rlNews:
			pic=(ImageView) view.findViewById(R.id.imageViewNews);
			tv=(TextView) view.findViewById(R.id.textViewNews);
			pic.setBackgroundResource(R.drawable.zixun_normal);
			tv.setTextColor(Color.parseColor("#333333"));
			break;
		case R.id.rlPic:
			pic=(ImageView) view.findViewById(R.id.imageViewPic);
			tv=(TextView) view.findViewById(R.id.textViewPic);
			pic.setBackgroundResource(R.drawable.tupian_normal);
			tv.setTextColor(Color.parseColor("#333333"));
			break;
		case R.id.rlVideo:
			pic=(ImageView) view.findViewById(R.id.imageViewVid);
			tv=(TextView) view.findViewById(R.id.textViewVid);
			pic.setBackgroundResource(R.drawable.shipin_normal);
			tv.setTextColor(Color.parseColor("#333333"));
			break;
		case R.id.rlService:
			pic=(ImageView) view.findViewById(R.id.imageViewNative);
			tv=(TextView) view.findViewById(R.id.textViewNative);
			pic.setBackgroundResource(R.drawable.fuwu_normal);
			tv.setTextColor(Color.parseColor("#333333"));
			break;
		case R.id.rlLive:
			pic=(ImageView) view.findViewById(R.id.imageViewSq);
			tv=(TextView) view.findViewById(R.id.textViewSq);
			pic.setBackgroundResource(R.drawable.shenghuo_normal);
			tv.setTextColor(Color.parseColor("#333333"));
			break;
		case R.id.rlAction:
			pic=(ImageView) view.findViewById(R.id.imageViewVote);
			tv=(TextView) view.findViewById(R.id.textViewVote);
			pic.setBackgroundResource(R.drawable.huodong);
			tv.setTextColor(Color.parseColor("#333333"));
			break;
		case R.id.rlBid:
			pic=(ImageView) view.findViewById(R.id.imageViewBid);
			tv=(TextView) view.findViewById(R.id.textViewBid);
			pic.setBackgroundResource(R.drawable.baoliao);
			tv.setTextColor(Color.parseColor("#333333"));
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void switchToNews(){
		// Uses getView(), so it only works while the fragment's view exists. Example: with
		// selectedId = rlVideo, news is highlighted, video is restored and selectedId becomes
		// rlNews; if news is already selected, nothing changes.
		setStyle(getView(),R.id.rlNews,selectedId);
	}

	private void switchFragment(View view,int resId,int select) {
		
		 // Returning before any restyling keeps the highlight and the shown content in step when
		 // the fragment is detached.
		 if (getActivity() == null) return;
		 // Tapping the selected row makes setStyle return early, but the code below still builds
		 // and switches to a fresh fragment for that row.
		 setStyle(view,resId,select);
		 Fragment newContent = null;
		 switch (resId) {
		 case  R.id.rlNews:
			newContent = new NewsFragment();
			 break;
		case  R.id.rlPic:
			newContent = new PictureFragment();
			break;
		case  R.id.rlVideo:
			newContent = new VideoFragment();
			 break;
		case  R.id.rlService:
			newContent = new ServiceFragment();
			 break;
		case  R.id.rlLive:
			newContent = new YshFragment();
			 break;
		case  R.id.rlAction:
			newContent = new ActFragment();
			 break;
		case  R.id.rlBid:
			newContent = new BorkeNewsFragment();
			 break;

		default:
			break;
		}
		 // newContent stays null only for an id outside the seven cases; the cast requires the
		 // host activity to be a BaseActivity, otherwise it throws ClassCastException.
		 if (newContent != null)
		 ((BaseActivity)getActivity()).switchContent(newContent);
		}
}
