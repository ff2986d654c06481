/*
 * Fetches paged driving-school lists from a remote endpoint and adds them to a list owned by the
 * caller, which the view then redraws. loadPage first moves the page index through
 * updatePageIndex. If the new index is out of range, scheduleRetry only stops the refresh
 * indicator and no request is sent. On success, the server's page and pagetotal values replace the
 * local counters, and each entry becomes a DriverInfo whose distance from the device (coordinates
 * read from MyApplication) is computed by calculateDistance. The page and pageTotal fields are
 * shared by the index check and the request callbacks.
 */
package com.zhy.sample.presenter;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.sample.MyApplication;
import com.zhy.sample.bean.DriverInfo;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.view.DriverListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DriverListPresenter {
    private DriverListView view;
    private Callback.Cancelable request;
    private LinkedList<DriverInfo> drivers;

    /**
     * page starts at 0, so the first forward call moves it to 1. pageTotal is a default upper
     * bound of 10 until a response carries pagetotal.
     */
    private int page = 0;
    private  int pageTotal = 10;
    /**
     * In kilometres, so calculateDistance returns kilometres.
     */
    private static  double EARTH_RADIUS = 6378.137; //地球半径

    //计算地球上任意两点(经纬度)距离
    private static double toRadians(double d) {
        return d * Math.PI/180.0;
    }
    /**
     * Applies the haversine formula to the two points and scales the central angle by
     * EARTH_RADIUS. Identical points give deltas of 0 and a result of 0.0. Each argument goes
     * through Double.parseDouble, so a null argument or a non-numeric one throws instead of
     * returning a value.
     */
    public static double calculateDistance(String myLat, String myLng, String driverLat, String driverLng){
        Double myLatD = Double.parseDouble(myLat);
        Double myLngD = Double.parseDouble(myLng);
        Double driverLatD = Double.parseDouble(driverLat);
        Double driverLngD = Double.parseDouble(driverLng);
        double radLat1 = toRadians(myLatD);
        double radLat2 = toRadians(driverLatD);
        double deltaLat = radLat1 - radLat2;
        double deltaLng = toRadians(myLngD) - toRadians(driverLngD);
        double distance = 2 * asin(sqrt(pow(sin(deltaLat/2),2)
                + cos(radLat1)*cos(radLat2) * pow(sin(deltaLng/2),2)));
        distance = distance * EARTH_RADIUS;
        // Rounds away from zero to two decimals, so 1.231 km becomes 1.24.
        distance =  new BigDecimal(distance).setScale(2,RoundingMode.UP).doubleValue();

        return distance;
    }
    /**
     * The list is kept by reference and filled in place, so the caller's copy sees every added or
     * cleared entry.
     */
    public DriverListPresenter(DriverListView view,LinkedList<DriverInfo> drivers){
        this.view = view;
        this.drivers = drivers;

    }


    /**
     * When previous is true, the index steps back a page and a non-empty response replaces the
     * list. When false, it steps forward and the response is appended.
     */
    public void loadPage(boolean previous){
        // A false result means the index was clamped to a bound and a message was already shown.
        if(!updatePageIndex(previous)){
            scheduleRetry();
            return;
        }
        RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/index/school_list");
            requestParam.addHeader("head","android");
            requestParam.addBodyParameter("page",""+page);
            requestParam.addBodyParameter("lng",""+ MyApplication.longitude);
            requestParam.addBodyParameter("lat",""+MyApplication.latitude);
             // The page value sent is the already-stepped index.
             request = x.http().post(requestParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG","数据为"+t);
                    Map<String, Object> content = JsonParser.parsePagedList(t);
                    List<Map<String, String>> list = (List<Map<String, String>>)content.get("list");
                    // The server's page and pagetotal are expected as numeric strings and override
                    // the local counters for the next range check.
                    if(content.get("page")!=null)
                    page = Integer.parseInt((String)content.get("page"));
                    if(content.get("pagetotal")!=null)
                    pageTotal = Integer.parseInt((String)content.get("pagetotal"));
                    // The list is cleared only when the earlier page actually has entries, so an
                    // empty response leaves the current rows in place.
                    if(previous && list!=null && list.size()>0)
                        drivers.clear();
                    if(list!=null && list.size()>0)
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, String> map = list.get(i);
                            DriverInfo di = new DriverInfo();

                            di.setId(map.get("id"));
                            di.setName(map.get("name"));
                            di.setSchool_img("http://"+map.get("school_img"));
                            di.setAddress(map.get("address"));
                            di.setPrice(map.get("price"));
                            di.setBz_price(map.get("bz_price"));
                            // The device coordinates are turned into strings and parsed again. An
                            // entry without lat or lng makes calculateDistance throw.
                            double distance = calculateDistance(Double.toString(MyApplication.latitude),Double.toString(MyApplication.longitude),map.get("lat"), map.get("lng"));
                            di.setDistance("距离:"+distance+"千米");
                            di.setImgtotal(map.get("imgtotal"));
                            drivers.add(di);
                        }
                    view.refreshList();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Reverses the step made by updatePageIndex. For example, a forward call that
                    // moved 3 to 4 restores 3 after a failed request.
                    page += previous ? 1 : -1;
                    view.showMessage("网络请求出错！");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Called by the library when the request ends, so the loading and refresh
                    // indicators are cleared here rather than in each outcome.
                    view.hideLoading();
                    view.stopRefreshing();
                }
            });


    }



    // Stops the refresh indicator after a short delay when no request is made
    private void scheduleRetry(){
        // The Handler binds to the looper of the thread that calls loadPage, so stopRefreshing
        // runs there. The worker thread only posts a message delayed by 1000 ms.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                view.stopRefreshing();
            }
        };
        new Thread(){
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(1,1000);
            }
        }.start();
    }


    /**
     * up true decrements the index. Example: page 1 stepping up becomes 0, which is below 1, so it
     * is reset to 1 and the method returns false. With pageTotal 10, page 10 stepping down becomes
     * 11, which is clamped back to 10.
     */
    private boolean updatePageIndex(boolean up){
        boolean flag = true;
        if(up)
            page --;
        else
            page ++;
        if(up && page<1){
            view.showMessage("已经显示第一条数据！");
            page = 1;
            flag = false;
        }else if(!up && page>pageTotal) {
            view.showMessage("没有更多数据！");
            page = pageTotal;
            flag = false;
        }
        return flag;
    }
}
