package com.dramevan.hlmodel.d;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public and the class is Serializable, so instances can travel as Bundle or Intent
 * extras.
 */
public class RequestParams implements Serializable {
    public String name;
    public String value;
    public Map<String, String> entries = new HashMap<>();

    /**
     * A repeated name replaces the earlier value, since entries is a HashMap.
     */
    public void addEntry(String name, String value) {
        entries.put(name, value);
    }
}
