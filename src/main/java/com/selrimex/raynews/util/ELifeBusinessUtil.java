/*
 * Reads cached business base data, stored as JSON strings in a private preferences file, and turns
 * it into lists of ELifeBusinessDTO. getElifeBusinessListfromPS fetches the string for a
 * preference key and uses typemap to find which array field inside the JSON object holds the
 * entries. The overloads then parse the object, pull that array and convert each element.
 */
package com.selrimex.raynews.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrimex.common.util.CommonUtil;
import com.selrimex.dto.ELifeBusinessDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ELifeBusinessUtil {
	public static final String ELIFE_BUSINESS_FILENAME = "elife_businessfile";
	
	public static final String KEY_ELIFE_BUSINESS_AREAS = "elife.basedata.business.area"; // 商圈
	public static final String KEY_ELIFE_BUSINESS_TYPES = "elife.basedata.business.type"; // 行业
	public static final String KEY_ELIFE_BUSINESS_LISTS = "elife.basedata.business.LIST";	// 对应园区行业
	
	/**
	 * Maps each preference key to the JSON field that holds its array; both the area key and the
	 * list key read the businessAreas field.
	 */
	public static Map<String,String> typemap = new HashMap<String, String>();
	
	static {
		typemap.put(KEY_ELIFE_BUSINESS_AREAS, "businessAreas");
		typemap.put(KEY_ELIFE_BUSINESS_TYPES, "businessTypes");
		typemap.put(KEY_ELIFE_BUSINESS_LISTS, "businessAreas");
	}
	
	public String busiAreaqueryUrl = CommonUtil.serverUrl("/rn/business/getBusinessArea");
	public String busiTypequeryUrl = CommonUtil.serverUrl("/rn/business/getBusinessType");
	
	public static List<ELifeBusinessDTO> getElifeBusinessListfromPS(Context context,String key) {
		SharedPreferences businessPrefs = context.getSharedPreferences(
				ELifeBusinessUtil.ELIFE_BUSINESS_FILENAME, Context.MODE_PRIVATE);
		
		String json = businessPrefs.getString(key, null);
		// A missing or blank entry gives null, whereas a parse failure further down gives an empty
		// list, so callers must handle both.
		if(json==null || json.trim().equals("")) {
			return null;
		}
		return getElifeBusinessListByJson(json, typemap.get(key));
	}
	
	
	public static List<ELifeBusinessDTO> getElifeBusinessListByJson(String json,String key) {
		
		JSONObject jsono;
		// Starts as an immutable empty list, so unparseable input returns a list that cannot be
		// added to.
		List<ELifeBusinessDTO> elifeBusinessList = Collections.emptyList();
		try {
			jsono = new JSONObject(json);
			elifeBusinessList = getElifeBusinessListByJson(jsono,key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return elifeBusinessList;
	}
	
	public static List<ELifeBusinessDTO> getElifeBusinessListByJson(JSONObject json,String key) {
		List<ELifeBusinessDTO> elifeBusinessList = Collections.emptyList();
			
		JSONArray businessArray = new JSONArray();
		try {
			// A missing field raises JSONException, which is caught, leaving the empty list.
			businessArray = (JSONArray) json.get(key);
			elifeBusinessList = getElifeBusinessList4oneLevel(businessArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return elifeBusinessList;
	}
	
	public static List<ELifeBusinessDTO>  getElifeBusinessList4oneLevel(JSONArray businessArray) {
		List<ELifeBusinessDTO> eblist = new ArrayList<ELifeBusinessDTO>();
		for (int i = 0; i < businessArray.length(); i++) {
			// Each element is parsed in its own try, so one lacking id, name or priority is
			// skipped without dropping the rest.
			try {
				
				String id = businessArray.getJSONObject(i).getString("id");
				String name = businessArray.getJSONObject(i).getString("name");
				String priority = businessArray.getJSONObject(i).getString("priority");
				
				eblist.add(new ELifeBusinessDTO(id, name, priority));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return eblist;
	}
	
	
}
