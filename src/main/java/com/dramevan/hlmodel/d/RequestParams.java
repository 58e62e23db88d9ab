package com.dramevan.hlmodel.d;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public and the class is Serializable, so instances can travel as Bundle or Intent
 * extras.
 */
public class RequestParams implements Serializable {
    public String code;
    public String msg;
    public Map<String, String> data = new HashMap<>();

    /**
     * A repeated name replaces the earlier value, since data is a HashMap.
     */
    public void addEntry(String name, String value) {
        data.put(name, value);
    }
}
