/*
 * Stand-in for com.zhihu.matisse.MimeType (Matisse image picker, not served by the registries):
 * the media types a pick may be limited to.
 */
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Only image types here, unlike Matisse, whose enum also lists video types.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        EnumSet<MimeType> set = EnumSet.of(type);
        set.addAll(Arrays.asList(rest));
        return set;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
