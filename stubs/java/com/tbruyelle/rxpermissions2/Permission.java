/*
 * Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions 0.x), which no registry
 * serves: the result of one runtime permission request.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Has no equals or hashCode here, unlike RxPermissions' Permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
