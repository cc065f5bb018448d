/*
 * Popup list adapter that passes a fixed key to its parent and puts two constant entries at the
 * head of the loaded list.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;

import com.selrimex.dto.ELifeBusinessDTO;

public class TypeListAdapter extends ELifeBusinessPopUpAdapter{

	public TypeListAdapter(Context context) {
		super(context,"elife.basedata.business.type");
	}

	@Override
	public void postLoad() {
		// Both entries go to index 0, so the second one ends up first: "全部分类", then "美食", then the
		// loaded entries.
		datalist.add(0, new ELifeBusinessDTO("0","美食","1"));
		datalist.add(0, new ELifeBusinessDTO("0","全部分类","0"));
	}

}
