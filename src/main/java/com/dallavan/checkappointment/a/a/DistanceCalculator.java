package com.dallavan.checkappointment.a.a;

/**
 * 距离计算
 *
 */
public interface DistanceCalculator {
    /**
     * 两地之间的距离
     * @param oLat  纬度
     * @param oLon  经度
     * @return      两地之间的距离
     */
    long computeDistance(double oLat, double oLon);
}
