/*
 * Holds orderState, a SOURCE-retained parameter marker that DrugOrderFragment.newInstance puts on
 * its state argument.
 */
package com.dallavan.remoteservice.constant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class OrderState {
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface orderState {
    }
}
