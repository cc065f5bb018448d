/*
 * A white panel holding a ListView over the business-area adapter. showText starts as the first
 * area's name and becomes the name of the tapped row. Each tap passes that row's id from
 * getSelectId and its name to the listener. hide and show switch between GONE and VISIBLE so that
 * ExpandTabView can collapse the panel.
 */
package com.selrimex.raynews.tabview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrimex.dto.ELifeBusinessDTO;
import com.selrimex.raynews.adapter.ELifeBusinessPopUpAdapter;
import com.selrimex.raynews.util.ELifeBusinessUtil;

/**
 * Drop-down panel listing the cached business areas (商圈).
 */
public class ViewLeft extends LinearLayout implements ViewBaseAction {
	private OnSelectListener mOnSelectListener;
	private String showText;

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}

	public ViewLeft(Context context) {
		super(context);
		final ELifeBusinessPopUpAdapter adapter = new ELifeBusinessPopUpAdapter(context,
				ELifeBusinessUtil.KEY_ELIFE_BUSINESS_AREAS);
		// With no cached areas, showText stays null until a row is tapped.
		if (adapter.getCount() > 0) {
			showText = ((ELifeBusinessDTO) adapter.getItem(0)).getName();
		}
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selectId = adapter.getSelectId(position);
				showText = ((ELifeBusinessDTO) adapter.getItem(position)).getName();
				adapter.notifyDataSetChanged();
				// There is no null check here, so setOnSelectListener must be called before the
				// first tap.
				mOnSelectListener.getValue(selectId, showText);
			}
		});
		setBackgroundColor(Color.WHITE);
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return showText;
	}

	@Override
	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
	}
}
