/*
 * CLASS retention keeps the annotation in class files but not at runtime, so it is read at build
 * time rather than through reflection.
 */
package com.dallavan.pay_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the application package whose WeChat pay entry activity receives the pay result.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface WxPay {

    String value();

}
