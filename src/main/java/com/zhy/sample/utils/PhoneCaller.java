/*
 * Places a phone call to a stored number from a given Activity. The call starts at once when
 * CALL_PHONE is granted or the API level is below 23; otherwise only the permission is requested,
 * under the stored request code.
 */
package com.zhy.sample.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * 类名: PhoneCaller
 * 作用：拨打电话工具类，调用checkPermissionAndCall()。
 */

public class PhoneCaller {

    private Activity activity;
    /**
     * Stays 0 when the two-argument constructor is used, so permission results then arrive under
     * request code 0.
     */
    private int requestCode;
    private String phoneNumber;

    public PhoneCaller(Activity activity, int requestCode, String phoneNumber){
        this.activity = activity;
        this.requestCode = requestCode;
        this.phoneNumber = phoneNumber;
    }

    public PhoneCaller(Activity activity, String phoneNumber){
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    /**检查是否拥有拨出电话的权限，有则直接拨出，没有则申请*/
    public void checkPermissionAndCall(){
        if (Build.VERSION.SDK_INT >= 23) {   //SDK >= 6.0 权限检测
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                // The request is asynchronous and no call is placed here. The Activity receives
                // the result in onRequestPermissionsResult and must invoke call() itself after a
                // grant.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            }else{
                call();
            }
        }else{
            call();
        }
    }

    /**拨打电话*/
    public void call(){
        // Only null is rejected; an empty string still builds the tel: URI and starts the call
        // activity.
        if(phoneNumber == null){
            Toast.makeText(activity, "电话号码为空", Toast.LENGTH_LONG).show();
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            activity.startActivity(intent);
        }
    }
}
