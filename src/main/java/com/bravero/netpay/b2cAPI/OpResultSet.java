/*
 * Holds result rows as OpResult objects in reading order, with access by index and a shortcut to
 * look up a field in one row.
 */
package com.bravero.netpay.b2cAPI;

import java.util.Vector;

public class OpResultSet {

	private Vector resultSet;

	public OpResultSet() {
		resultSet = new Vector(20);
	}

	public void addOpResult(OpResult res) {
		resultSet.add(res);
	}

	public int getOpresultNum() {
		return resultSet.size();
	}

	public OpResult getOpresult(int i) {
		// i + 1 > size is the same as i >= size, so an index past the end gives null; a negative
		// index reaches elementAt and throws.
		if(i + 1 > resultSet.size()) {
			return null;
		}
		return (OpResult) resultSet.elementAt(i);
	}

	/** getResultValueByName 根据下标，返回值的名称查询返回值
	 *  @param index下标，从0开始，name 项目名
	 *  @return String 和项目对应的返回值String ,空串 没找到数据
	 */
	public String getResultValueByName(int index, String name) {
		// Same bound as getOpresult: index 3 in a set of 3 rows returns an empty string rather
		// than null.
		if(index + 1 > resultSet.size())
			return "";

		OpResult result = (OpResult) resultSet.elementAt(index);

		return result.getValueByName(name);
	}

	public void releaseAll() {
		resultSet.removeAllElements();
	}
}
