/*
 * Keeps the name/value pairs of one result row in reading order, with lookup by index or by name.
 */
package com.bravero.netpay.b2cAPI;

import java.util.Vector;

public class OpResult {
	private Vector result;

	public OpResult() {
		result = new Vector(20);
	}

	public void addNamedValue(NamedValue nv) {
		result.add(nv);
	}

	public int getNamedValueNum() {
		return result.size();
	}

	public NamedValue getNamedValue(int i) {
		// An index past the end gives null rather than an exception, while a negative index
		// reaches elementAt and throws.
		if(result.size() <= i) {
			return null;
		}
		return (NamedValue) result.elementAt(i);
	}

	/** getValueByName 根据名称查找返回值
	  * @param name 需要返回值的名称
	  * @return String 返回查找结果,空串表示没找到
	  */
	public String getValueByName(String name) {
		if(result.size() < 1)
			return "";

		// Linear scan, so with duplicate names the first pair wins; a missing name returns an
		// empty string.
		for(int i = 0; i < result.size(); i++) {
			NamedValue nv = (NamedValue) result.elementAt(i);
			if(nv.name.equals(name)) {
				return nv.value;
			}
		}
		return "";
	}

	public void releaseAll() {
		result.removeAllElements();
	}
}
