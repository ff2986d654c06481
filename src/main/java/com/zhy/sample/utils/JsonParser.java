/*
 * Turns server JSON responses, which share a top-level "code" and usually "msg" and "data", into
 * maps, lists or InfoCenter objects using org.json. Several methods read data only when code
 * equals the string "200". parsePagedList and parseImageUrls read data whatever the code is, and
 * parseSignedData reads the top-level sign and data. Every method catches JSONException, prints it
 * and returns whatever it had filled so far. Callers therefore get an empty or partial result
 * instead of an exception and must check for missing keys.
 */
package com.zhy.sample.utils;

import android.util.Log;

import com.zhy.sample.bean.InfoCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 订单基本信息
     */
    public static Map<String, String> parseOrderPrice(String jsonStr){

        // After a successful parse the map holds code and msg. The five price fields are added
        // only for code "200", so a non-200 result has just those two keys.
        Map<String, String> retMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // If code or msg is absent, getString throws before any put, and the map is returned
            // empty.
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            retMap.put("code", code);
            retMap.put("msg", msg);
            if ("200".equals(code)){
                JSONObject data = jsonObject.getJSONObject("data");
                String bzPrice = data.getString("bz_price");
                String num = data.getString("num");
                String money = data.getString("money");
                String refund = data.getString("refund");
                // All five fields are read before any is stored. If one is missing, the exception
                // skips every put below and the map keeps only code and msg.
                String hand = data.getString("hand");
                retMap.put("bz_price", bzPrice);
                retMap.put("num", num);
                retMap.put("money", money);
                retMap.put("refund", refund);
                retMap.put("hand", hand);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retMap;
    }


    /**
     * 订单基本信息
     */
    public static Map<String, String> parseOrderPriceWithPrice(String jsonStr){

        // Same as parseOrderPrice, but price is also required. A response without price yields
        // only code and msg, even when the other five fields exist.
        Map<String, String> retMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            retMap.put("code", code);
            retMap.put("msg", msg);
            if ("200".equals(code)){
                JSONObject data = jsonObject.getJSONObject("data");
                String bzPrice = data.getString("bz_price");
                String num = data.getString("num");
                String money = data.getString("money");
                String refund = data.getString("refund");
                String hand = data.getString("hand");
                String price = data.getString("price");
                retMap.put("bz_price", bzPrice);
                retMap.put("num", num);
                retMap.put("money", money);
                retMap.put("refund", refund);
                retMap.put("hand", hand);
                retMap.put("price", price);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retMap;
    }

    /**
     * 检查code是否是200
     * @return 首先判断是否成功，如果成功再返回对应的数据
     */
    public static String extractDataField(String jsonStr, String fieldName){
        // An empty string is returned for a non-200 code, a missing data object or field, or
        // unparseable input, so one empty result covers all these cases.
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            if ("200".equals(code)){
                Log.e("TAG", "价格1");
                // data must be an object. For example, {"code":"200","data":{"price":"9.9"}} with
                // fieldName "price" returns "9.9".
                ret = jsonObject.getJSONObject("data").getString(fieldName);
                Log.e("TAG", "价格1" + ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 解析咨询中心的数据列表
     */
    public static List<InfoCenter> parseInfoCenterList(String jsonStr){
        // Items are added in array order. An exception partway through returns only the items
        // parsed before it.
        List<InfoCenter> retList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            if ("200".equals(code)){
                JSONArray data = jsonObject.getJSONArray("data");
                // Each element must have all six string fields. One missing field ends parsing at
                // that element.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    String id = object.getString("id");
                    String title = object.getString("title");
                    String synopsis = object.getString("synopsis");
                    String time = object.getString("time");
                    String state = object.getString("state");
                    String mode = object.getString("mode");
                    // Constructor argument order is id, title, synopsis, time, state, mode.
                    InfoCenter infoCenter = new InfoCenter(id, title, synopsis, time, state, mode);
                    retList.add(infoCenter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retList;
    }

    /**
     * 解析某一条具体的
     */
    public static InfoCenter parseInfoCenter(String jsonStr){
        // Starts from an empty InfoCenter, so a non-200 code or a parse error returns an object
        // with no fields set rather than null.
        InfoCenter infoCenter = new InfoCenter();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            if ("200".equals(code)){
                JSONObject data = jsonObject.getJSONObject("data");
                String id = data.getString("id");
                String title = data.getString("title");
                String time = data.getString("time");
                String body = data.getString("body");
                infoCenter.setId(id);
                infoCenter.setTitle(title);
                infoCenter.setTime(time);
                // The JSON field body is stored as the content.
                infoCenter.setContent(body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoCenter;
    }


    /**
     * 用来解析分页列表
     */
    public static Map<String, Object> parsePagedList(String jsonStr) {
        // This method does not check code. data is read for any code, so a response without data
        // leaves only code in the map.
        Map<String, Object> retMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.getString("code");
            retMap.put("code", code);

                final JSONObject json = jsonObject.getJSONObject("data");

                String pagesize = json.getString("pagesize");
                String pagetotal = json.getString("pagetotal");
                String page = json.getString("page");
                // Paging values stay as the strings received, so callers must parse them before
                // doing arithmetic.
                retMap.put("pagesize", pagesize);
                retMap.put("pagetotal", pagetotal);
                retMap.put("page", page);

                // Each entry becomes a string map with the same ten keys as the JSON. The list is
                // put under "list" only after the whole array parses, so a bad entry leaves no
                // "list" key at all.
                List<Map<String, String>> list = new LinkedList<>();
                final JSONArray arr = json.getJSONArray("list");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject listObj = arr.getJSONObject(i);
                    String id = listObj.getString("id");
                    String name = listObj.getString("name");
                    String school_img = listObj.getString("school_img");
                    String address = listObj.getString("address");
                    String price = listObj.getString("price");
                    String lat = listObj.getString("lat");
                    String lng = listObj.getString("lng");
                    String distance = listObj.getString("distance");
                    String imgtotal = listObj.getString("imgtotal");
                    String bzPrice = listObj.getString("bz_price");
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id);
                    map.put("name", name);
                    map.put("school_img", school_img);
                    map.put("address", address);
                    map.put("price", price);
                    map.put("lat", lat);
                    map.put("lng", lng);
                    map.put("distance", distance);
                    map.put("imgtotal", imgtotal);
                    map.put("bz_price", bzPrice);
                    list.add(map);
                }
                retMap.put("list", list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retMap;
    }


    /**
     * @return 解析图片网址
     */

    public static List<Object> parseImageUrls(String jsonStr){
        List<Object> imgList = new LinkedList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Code is read but not compared, so any code is accepted; only a missing code aborts
            // parsing.
            jsonObject.getString("code");
            final JSONArray arr = jsonObject.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String image = obj.getString("img");
                if (!image.matches("https?://.*"))
                    image = "http://" + image;
                imgList.add(image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imgList;
    }

    /**
     * 解析获取到的签名数据
     */
    public static Map<String, String> parseSignedData(String jsonStr){
        // Both fields are read before either is stored, so if sign or data is missing the map
        // stays empty. The data value is stored under the key dataOrg.
        Map<String, String> retMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String sign = jsonObject.getString("sign");
            String dataOrg = jsonObject.getString("data");
            retMap.put("sign", sign);
            retMap.put("dataOrg", dataOrg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retMap;
    }


}
