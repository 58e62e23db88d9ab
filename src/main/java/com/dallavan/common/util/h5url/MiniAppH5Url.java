/*
 * Holds the mini-app H5 page address in a public static field and declares a parameter marker
 * annotation that SOURCE retention drops at compile time.
 */
package com.dallavan.common.util.h5url;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MiniAppH5Url {

    public static String url = "https://miniapp.example/nethospital-miniapp-dist/#/pages/indexH5/index";


    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface appointPage {
    }
}
