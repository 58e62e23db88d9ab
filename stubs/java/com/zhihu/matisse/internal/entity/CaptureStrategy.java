/*
 * Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy (Matisse image picker, not served
 * by the registries): where a photo taken from the picker is stored and the FileProvider authority
 * that shares it.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
