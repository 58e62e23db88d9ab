/*
 * Persists small values in the private SharedPreferences file "cache" through a lazily created
 * singleton. The Object overload of put dispatches on type: null removes the key, a String or
 * Boolean goes to the typed put, and anything else becomes a JSON string that get parses back into
 * the requested class. Writes use apply, so they reach disk in the background but reads see them
 * at once.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * Key-value cache kept in SharedPreferences, so it survives restarts. Strings and booleans are
 * stored as they are, other objects as JSON of their fields (display getters such as
 * FamilyVo.getRelation stay out of it); putting a null object removes the key.
 */
public class CacheManager {
    private static final String NAME = "cache";
    private static final SerializeConfig FIELDS = new SerializeConfig(true);
    private static CacheManager instance;

    /**
     * synchronized so two threads asking at once cannot create two instances. The instance holds
     * no state, because every call fetches the preferences again.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // AppContext.init must have run first; otherwise getContext is null and this throws
        // NullPointerException.
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void put(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else if (value instanceof String) {
            put(key, (String) value);
        } else if (value instanceof Boolean) {
            put(key, ((Boolean) value).booleanValue());
        } else {
            // A value stored this way is read back with get; getString would return the raw JSON
            // text instead.
            put(key, JSON.toJSONString(value, FIELDS));
        }
    }

    /**
     * The object stored under key, or null when there is none.
     */
    public <T> T get(String key, Class<T> clazz) {
        // A key holding a boolean makes getString throw ClassCastException, and JSON that does not
        // fit clazz fails in the parser.
        return JSON.parseObject(prefs().getString(key, null), clazz);
    }

    public String getString(String key) {
        // A missing key gives an empty string here, whereas get gives null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
