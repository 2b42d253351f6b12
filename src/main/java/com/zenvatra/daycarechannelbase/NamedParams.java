/*
 * Public holder of a name, a value and an extras map; the map is stored as given rather than
 * copied.
 */
package com.zenvatra.daycarechannelbase;

import java.util.HashMap;

public class NamedParams {
	public String name;
	public String value;
	public HashMap<String, String> extras;
	
	public NamedParams(String name, String value, HashMap<String, String> extras) {
		this.name = name;
		this.value = value;
		this.extras = extras;
	}
}
