/*
 * Resolves a type argument by reflection on the runtime class's direct superclass; that superclass
 * must be parameterized and the index must be within its arguments, or a ClassCastException or an
 * index error is thrown.
 */
package com.dallavan.http.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads type arguments from the generic superclass of an (anonymous) subclass.
 */
public class TypeUtil {

    public static Type getGenericType(Object obj, int index) {
        Type superclass = obj.getClass().getGenericSuperclass();
        return ((ParameterizedType) superclass).getActualTypeArguments()[index];
    }
}
