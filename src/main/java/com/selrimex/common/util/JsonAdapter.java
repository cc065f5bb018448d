/*
 * Adapts a JsonResolver's JSONObject items to a list widget. The count and the items come straight
 * from the resolver, and each item id is read from a named JSON property. Each row view is filled
 * by walking a DataMapping: for every mapped JSON key present in the row's object, its string
 * value is set on every TextView found under the mapped ids, and other view types are only
 * printed.
 */
package com.selrimex.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdapter extends BaseAdapter implements ListAdapter {
	
	private Context ctx;
	
	private JsonResolver<JSONObject> jsonResolver;
	
	private JSONArray jsonArray;
	
	private String property;
	
	private DataMapping dm;
	
	private int viewResource;
	
	public JsonAdapter(Context ctx, JsonResolver<JSONObject> jsonResolver,
			String property, DataMapping dm, int viewResource){
		this.jsonResolver = jsonResolver;
		this.ctx = ctx;
		this.property = property;
		this.dm = dm;
		this.viewResource = viewResource;
	}

	public int getCount() {
		return jsonResolver.getCount();
	}

	public Object getItem(int position) {
		return jsonResolver.getItem(position);
	}

	public long getItemId(int position) {
		JSONObject item = (JSONObject)getItem(position);
		if(item != null){
			try {
				// getLong fails if the property is missing or not numeric; the error is printed
				// and the id falls back to 0.
				return item.getLong(this.property);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public View getView(int row, View convertView, ViewGroup parent) {
		
		View view = null;

		// A fresh view is inflated for every row, and convertView is never reused.
		view = LayoutInflater.from(ctx).inflate(this.viewResource, null);
		
		if(dm != null){
			Iterator<Map.Entry<String, List<Integer>>> iterator = dm.iterator();
			while(iterator.hasNext()){
				Map.Entry<String, List<Integer>> entry = iterator.next();
				String jsonkey = entry.getKey();
				List<Integer> reslist = entry.getValue();
				String value = getProperty(row,jsonkey);
				if(value != null){
					Iterator<Integer> resIterator = reslist.iterator();
					while(resIterator.hasNext()){
						Integer res = resIterator.next();
						View ctrl = view.findViewById(res);
						if(ctrl != null){
							if(ctrl instanceof TextView ){
								TextView tv = (TextView)ctrl;
								tv.setText(value);
							}else{
								System.out.println("未处理类型:"+ctrl);
							}
						}
					}
				}
			}
		}
		
		return view;
	}
	
	private String getProperty(int row,String jsonkey){
		String s = null;
		JSONObject item = (JSONObject)getItem(row);
		if(item != null){
			try {
				// A missing key throws JSONException, which leaves s null so getView skips that
				// key; a JSON null becomes the string "null".
				Object object = item.get(jsonkey);
				if(object!= null){
					s = object.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	public static void main(String[] args) {
	}
}
