/*
 * Stand-in for com.baidu.location.BDLocation (Baidu location SDK), which no registry serves and
 * which needs the device's positioning: a location fix, with the members the app calls. Without
 * positioning every fix is a failed one (Double.MIN_VALUE, the SDK's failure marker) without an
 * address.
 */
package com.baidu.location;

public class BDLocation {

    /**
     * Final, so no fix can ever carry a position; the SDK's BDLocation has setLatitude and
     * setLongitude.
     */
    private final double latitude = Double.MIN_VALUE;
    private final double longitude = Double.MIN_VALUE;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
