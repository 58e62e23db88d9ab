/*
 * Type annotation holding one required string value, recorded in class files but not visible to
 * reflection at runtime.
 */
package com.dallavan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface WxMiniProgram {

    String value();

}
