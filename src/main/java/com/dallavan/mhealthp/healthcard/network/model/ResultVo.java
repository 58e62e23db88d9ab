/*
 * The envelope's data and properties stay raw strings, for the caller to parse further.
 */
package com.dallavan.mhealthp.healthcard.network.model;

/**
 * The health-card service envelope: code (200 is success), data, msg and properties.
 */
public class ResultVo {
    public int code;
    public String data;
    public String msg;
    public String properties;

    public boolean isSuccess() {
        return code == 200;
    }
}
