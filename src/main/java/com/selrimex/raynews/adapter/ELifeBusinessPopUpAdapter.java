/*
 * Backs a pop-up list of ELifeBusinessDTO entries for one query type. The constructor loads the
 * list through ELifeBusinessUtil between the overridable preload and postLoad hooks. A failed load
 * falls back to an empty list. Each row shows the name and a hidden id, gets a leading spacer view
 * from position 1 on, and shows a check mark for the entry whose id equals selectedId.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.dto.ELifeBusinessDTO;
import com.selrimex.raynews.R;
import com.selrimex.raynews.util.ELifeBusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ELifeBusinessPopUpAdapter extends BaseAdapter {
	private String type;
	/**
	 * Only used for the spacer width past position 1: (2 - 1) * 30 = 30 pixels.
	 */
	int leveldepth = 2;
	/**
	 * 存放数据的列表
	 */
	protected List<ELifeBusinessDTO> datalist;
	/**
	 * 数据列表的行布局
	 */
	protected LayoutInflater mInflater;

	/**
	 * 上下文
	 */
	Context mContext;
	/**
	 * 当前选中项目id
	 */
	protected String selectedId;

	/**
	 * 通过上下文和查询类型获取数据列表
	 * 
	 * @param mContext
	 * @param type
	 */
	public ELifeBusinessPopUpAdapter(Context mContext, String type) {
		super();
		this.mContext = mContext;
		this.type = type;
		this.mInflater = LayoutInflater.from(mContext);
		// 初始化数据列表
		initDataList();
	}

	/**
	 * 返回选中项目id，检验有效性
	 * 
	 * @param position
	 * @return
	 */
	public String getSelectId(int position) {
		// Besides returning the id, this also stores it as selectedId, so the next getView marks
		// that row.
		ELifeBusinessDTO dto = (ELifeBusinessDTO) this.getItem(position);
		if (dto == null)
			return null;
		selectedId = dto.getId();
		return selectedId;
	}

	public String getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(String selectedid) {
		this.selectedId = selectedid;
	}

	@SuppressWarnings("unchecked")
	public void initDataList() {
		preload();
		this.datalist = ELifeBusinessUtil.getElifeBusinessListfromPS(mContext,
				this.type);
		// With the empty-list fallback, getCount is 0 instead of throwing when the load fails.
		if (this.datalist == null) {
			System.out.println("加载数据失败");
			this.datalist = new ArrayList<ELifeBusinessDTO>();
		}
		postLoad();
	}

	/**
	 * 数据列表加载后的处理，供子类覆盖.
	 */
	public void postLoad() {
	}

	/**
	 * 数据列表初始化前的预处理
	 */
	public void preload() {
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		String id = ((ELifeBusinessDTO) getItem(position)).getId();
		// A null or blank id maps to 0. Any other id goes through Long.parseLong, which throws
		// NumberFormatException for non-numeric text.
		if (id == null || id.trim().equals("")) {
			return 0L;
		}
		return Long.parseLong(id);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time and convertView is not reused, so the spacer added
		// below never piles up on a recycled row.
		convertView = mInflater.inflate(R.layout.dialog_list_item, null);
	
		ELifeBusinessDTO eLifeBusinessDTO = datalist.get(position);
		((TextView) convertView.findViewById(R.id.id_area)).setText(eLifeBusinessDTO.getName());
		((TextView) convertView.findViewById(R.id.id_area_hiddenid))
				.setText(eLifeBusinessDTO.getId());
		// Position 0 gets no spacer and is never checked. Position 1 gets a 30x30 spacer and is
		// checked when it matches selectedId or when nothing is selected yet. Later rows are
		// checked only on a match.
		if (position == 1) {
			View v = new View(mContext);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(3 * 10, 3 * 10);
			v.setLayoutParams(param);

			if (selectedId != null
					&& selectedId.equals(eLifeBusinessDTO.getId())) {
				convertView.findViewById(R.id.ic_checked)
						.setVisibility(View.VISIBLE);
			}

			if (selectedId == null) {
				convertView.findViewById(R.id.ic_checked)
				.setVisibility(View.VISIBLE);
			}

			((LinearLayout) convertView).addView(v, 0);

		} else if (position > 1) {
			View v = new View(mContext);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams((leveldepth - 1) * 30, 3 * 10);
			v.setLayoutParams(param);

			if (selectedId != null
					&& selectedId.equals(eLifeBusinessDTO.getId())) {
				convertView.findViewById(R.id.ic_checked)
						.setVisibility(View.VISIBLE);
			}
			((LinearLayout) convertView).addView(v, 0);
		}
		return convertView;
	}
}
