/*
 * Shows the same business rows as BusinessListAdapter, plus each item's "distance" text.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrimex.raynews.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 附近商家列表: the business rows with the distance shown.
 */
public class BusinessLocationListAdapter extends BusinessListAdapter {

	public BusinessLocationListAdapter(Context context, LinkedList<HashMap<String, Object>> news) {
		super(context, news);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and fills the shared fields. This override
		// only fills the distance view and makes it visible on every bind, including for recycled
		// rows.
		View view = super.getView(position, convertView, parent);
		TextView distance = (TextView) view.findViewById(R.id.tvDistance);
		distance.setText((String) getItem(position).get("distance"));
		distance.setVisibility(View.VISIBLE);
		return view;
	}
}
