/*
 * Reply of the version query; isForceUpdate compares forceupdate with 1, so 0 or any other value
 * means the update is optional.
 */
package com.dallavan.update;

/**
 * The answer of the version query: the newest version, its download address and what changed.
 * appurl and des are empty when the app is up to date.
 */
public class UpdateInfoVo {
    public String appversion;
    public String appurl;
    public String des;
    /**
     * 1: the update must be installed before the app can be used.
     */
    public int forceupdate;

    public boolean isForceUpdate() {
        return forceupdate == 1;
    }
}
