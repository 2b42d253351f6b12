/*
 * Holds a string-keyed map and turns it into JSON object text when printed.
 */
package com.zenvatra.daycarechannelbase;

import java.util.Map;

import org.json.JSONObject;

class JsonWrapper {
    Map<String, Object> values;

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
