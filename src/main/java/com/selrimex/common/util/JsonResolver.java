/*
 * Base resolver whose subclasses parse a result string into items through resolverData. add2First
 * places the parsed items in front of the stored list and append2End places them behind it, and
 * both grow count by the parsed size. Both leave the list and count unchanged when parsing returns
 * null.
 */
package com.selrimex.common.util;

import java.util.ArrayList;
import java.util.List;

public abstract class JsonResolver<T> implements DataResolver<T> {

	int count = 0;

	List<T> datas = new ArrayList<T>();

	public int getCount() {
		return count;
	}

	public T getItem(int row) {
		return datas.get(row);
	}

	public List<T> getItems() {
		return datas;
	}

	public List<T> add2First(String result) {
		List<T> resolverData = resolverData(result);
		if (resolverData != null) {
			count += resolverData.size();
			List<T> tempdatas = new ArrayList<T>(count);
			tempdatas.addAll(resolverData);
			tempdatas.addAll(datas);
			datas = tempdatas;
		}
		return this.datas;
	}

	public List<T> append2End(String result) {
		List<T> resolverData = resolverData(result);
		if (resolverData != null) {
			datas.addAll(resolverData);
			count += resolverData.size();
		}
		return this.datas;
	}

	public abstract List<T> resolverData(String result);
}
