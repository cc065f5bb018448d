/*
 * A white panel holding a ListView over TypeListAdapter. A tap marks the row through getSelectId,
 * redraws the list and passes only the type's name to the listener. The panel keeps no text of its
 * own, so the caller sets the tab's starting title.
 */
package com.selrimex.raynews.tabview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrimex.dto.ELifeBusinessDTO;
import com.selrimex.raynews.adapter.TypeListAdapter;

/**
 * Drop-down panel listing the cached business types (行业) behind "全部分类".
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		void getValue(String showText);
	}

	public ViewMiddle(Context context) {
		super(context);
		final TypeListAdapter adapter = new TypeListAdapter(context);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.getSelectId(position);
				adapter.notifyDataSetChanged();
				// setOnSelectListener must be called before the first tap, because this call has
				// no null check.
				mOnSelectListener.getValue(((ELifeBusinessDTO) adapter.getItem(position)).getName());
			}
		});
		setBackgroundColor(Color.WHITE);
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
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
