/*
 * Holds the Key marker annotation for method parameters. It has source retention, so it is dropped
 * at compile time, and no shown code checks it.
 */
package com.dallavan.common.constant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Protocal {
    @Target(ElementType.PARAMETER)
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {}
}
