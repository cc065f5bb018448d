/*
 * Parses text results into items kept in order, prepended or appended, for indexed lookup.
 */
package com.selrimex.common.util;

import java.util.List;

public interface DataResolver<T> {
	
	public List<T> add2First(String result);
	
	public List<T> append2End(String result);
	
	public int getCount();

	public T getItem(int index);
	
	public List<T> getItems();
}
