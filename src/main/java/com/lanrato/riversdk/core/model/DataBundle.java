package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed between the SDK's parts; a missing or other-typed value reads as "" or 0.
 */
public class DataBundle {
    private final Map<String, Object> mData = new HashMap<>();

    public void putStringData(String key, String value) {
        mData.put(key, value);
    }

    public void putIntData(String key, int value) {
        mData.put(key, value);
    }

    public String getStringData(String key) {
        Object value = mData.get(key);
        return value instanceof String ? (String) value : "";
    }

    public int getIntData(String key) {
        Object value = mData.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
