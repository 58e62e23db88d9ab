/*
 * Holds a source-only marker annotation for parameters that carry a visit record type. It declares
 * no values and is discarded after compilation.
 */
package com.dallavan.healthrecord.fragment.home;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class HealthRecord {
    // 就诊记录类型参数注解
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface Type {
    }
}
