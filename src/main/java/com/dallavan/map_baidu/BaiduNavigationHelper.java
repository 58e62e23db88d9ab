package com.dallavan.map_baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 当百度地图 未集成到项目　使用此帮助类唤起　百度地图　客户端　实现导航功能
 * <p>
 * app 需要　在安装百度地图客户端的设备上使用该功能
 */

public class BaiduNavigationHelper {

    private Context context;

    public BaiduNavigationHelper(Context context) {
        this.context = context;
    }


    /**
     * 带地面线路规划的唤起
     */
    public void openNavigationFromLocation(BDLocation bdLocation, String destinationLatitude, String destinationLongitude, String destinationEffect) {
        // The origin coordinates are read before the install check, so bdLocation has to be
        // non-null even when the app is missing.
        String originLatitude = String.valueOf(bdLocation.getLatitude());
        String originLongitude = String.valueOf(bdLocation.getLongitude());
        Intent intent;
        //如果没有安装百度地图客户端，toast提示
        if (!isBaiduMapInstalled()) {
            Toast.makeText(context, "没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            intent = Intent.parseUri("intent://map/direction?" +
                            "origin=latlng:" + originLatitude + "," + originLongitude + "|name:我的位置&" +
                            "destination=latlng:" + destinationLatitude + "," + destinationLongitude + "|name:目的地&" +
                            "mode=driving&" +
                            "destination_region=" + destinationEffect + "&" +
                            "referer=Autohome|GasStation#Intent;" +
                            "scheme=bdapp;package=com.baidu.BaiduMap;end"
                    , 0);
            context.startActivity(intent); //启动调用
        } catch (URISyntaxException e) {
            // A malformed URI is only logged; nothing is launched and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 带地面线路规划的唤起
     *
     * @param originLatitude         开始位置纬度
     * @param originLongitude        开始位置经度
     * @param destinationLatitude    目的地位置纬度
     * @param destinationLongitude   目的地位置经度
     * @param destinationEffectiveAt 目的地有效范围
     */
    public void openNavigationToCoordinates(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, String destinationEffectiveAt) {
        Intent intent;
        //如果没有安装百度地图客户端，toast提示
        if (!isBaiduMapInstalled()) {
            Toast.makeText(context, "没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The doubles are joined using Java's default formatting, so 39.9 becomes "39.9" and a
            // very small value such as 0.00001 appears as "1.0E-5".
            intent = Intent.parseUri("intent://map/direction?" +
                            "origin=latlng:" + originLatitude + "," + originLongitude + "|name:我的位置&" +
                            "destination=latlng:" + destinationLatitude + "," + destinationLongitude + "|name:目的地&" +
                            "mode=driving&" +
                            "destination_region=" + destinationEffectiveAt + "&" +
                            "referer=Autohome|GasStation#Intent;" +
                            "scheme=bdapp;package=com.baidu.BaiduMap;end"
                    , 0);
            context.startActivity(intent); //启动调用
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断百度地图客户端 是　已经安装
     */
    private boolean isBaiduMapInstalled() {
        PackageManager packageManager = context.getPackageManager();
        // Every installed package name is copied into a list, which is then searched for
        // com.baidu.BaiduMap; a null package list counts as not installed.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                packageNames.add(packageName);
            }
        }
        return packageNames.contains("com.baidu.BaiduMap");
    }
}
