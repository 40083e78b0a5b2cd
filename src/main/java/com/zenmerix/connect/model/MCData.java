package com.zenmerix.connect.model;

import java.util.HashMap;

/**
 * A JSON object or attribute bag: string keys, values as json-simple yields them (String, Long,
 * Boolean, MCData, List).
 */
public class MCData extends HashMap<String, Object> {
    public String getString(String key) {
        Object value = this.get(key);
        return (value == null) ? null : value.toString();
    }
    public int getInt(String key) {
        return (int)this.getLong(key);
    }
    public long getLong(String key) {
        Object value = this.get(key);
        return (value instanceof Number) ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value));
    }
    public MCData getData(String key) {
        return (MCData)this.get(key);
    }
    /**
     * Shallow merge: the given keys overwrite the ones held.
     */
    public void merge(MCData attributes) {
        this.putAll(attributes);
    }
}
