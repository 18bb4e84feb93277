/*
 * Holds one tag name and its text value from a reply element as a plain public pair.
 */
package com.bravero.netpay.b2cAPI;

public class NamedValue {
	public String name;
	public String value;

	public NamedValue(String nm, String va) {
		name = nm;
		value = va;
	}
}
