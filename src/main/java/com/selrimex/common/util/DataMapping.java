/*
 * Maps each field name to an ordered list of integer resource ids, and JsonAdapter walks these
 * entries to copy one JSON value into every view with a listed id. A name's list is created on its
 * first add, and lookups of unknown names return an empty list.
 */
package com.selrimex.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataMapping implements Iterable<Map.Entry<String,List<Integer>>> {
	
	
	protected Map<String,List<Integer>> mappings = new HashMap<String,List<Integer>>();
	
	public DataMapping(){}
	
	public List<Integer> getResources(String fieldname){
		// Unknown names get the shared immutable empty list, so callers must not add to what this
		// returns.
		return mappings.containsKey(fieldname)?mappings.get(fieldname):Collections.EMPTY_LIST;
	}
	
	public void addResource(String fieldname,int resource){
		if(!mappings.containsKey(fieldname)){
			List<Integer> list = new ArrayList<Integer>();
			mappings.put(fieldname, list);
			list.add(resource);
		}else{
			mappings.get(fieldname).add(resource);
		}
	}
	

	public Iterator<Map.Entry<String, List<Integer>>> iterator() {
		return mappings.entrySet().iterator();
	}
	
	protected class FieldMapping {
		
	}
	
	
	protected class FunctionMapping {
		
	}
}
