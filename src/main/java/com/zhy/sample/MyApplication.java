/*
 * Sets up the xUtils framework once per process and stores a starting latitude and longitude in
 * static fields. The GPS provider's last known fix is tried first, then the network provider's.
 * Both coordinates stay 0.0 when fine-location permission is missing or neither provider has a
 * fix. The login fields are plain statics that other code assigns.
 */
package com.zhy.sample;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.xutils.x;

/**
 * 应用入口：初始化网络框架，取设备最后已知的位置
 */
public class MyApplication extends Application {

    /** 用户当前的纬度、经度 */
    public static double latitude;
    public static double longitude;
    /** 第三方登录的平台，手机号登录时为null */
    public static String loginPlatform;
    /** 登录用户的uid */
    public static String uid;

    @Override
    public void onCreate() {
        super.onCreate();
        // The x.http() requests made elsewhere rely on this initialisation, so it runs before
        // anything else here.
        x.Ext.init(this);
        // Without the grant, the location lookup is skipped; no permission is requested here.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }
}
