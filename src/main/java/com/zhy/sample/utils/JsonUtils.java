/*
 * Extends fastjson's JSON with two kinds of helper. The extract methods parse a response with
 * fastjson and return its top-level data, msg or code as a string, recording each value in a
 * static field. The Gson methods convert between JSON and beans, using a fresh Gson with a
 * yyyy-MM-dd HH:mm:ss date format on every call.
 */
package com.zhy.sample.utils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils extends JSON {

    /**
     * Each is overwritten by its extract call and shared by all callers of this class.
     */
    private static String lastData;
    private static String lastCode;
    private static String lastMsg;

    public static String extractData(String source){
        // A nested data object or array comes back as its JSON text, ready to pass to Gson.
        lastData = parseObject(source).getString("data");
        return  lastData;
    }

    public static String extractMsg(String source){
        lastMsg = parseObject(source).getString("msg");
        return  lastMsg;
    }

    public static String extractCode(String source){
        lastCode = parseObject(source).getString("code");
        return  lastCode;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {

        Gson gson = createGson();
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> listFromJson(String json, Class<T> clazz) {

        Gson gson = createGson();
        // getParameterized builds the type List<clazz> at runtime, so Gson creates clazz elements
        // rather than generic maps.
        List<T> retList = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return retList;
    }

    public static <T> String toJson(T bean) {
        Gson gson = createGson();
        return gson.toJson(bean);
    }

    public static <T> String toJsonList(List<T> beanList) {
        Gson gson = createGson();
        String retString = gson.toJson(beanList, new TypeToken<ArrayList<T>>(){}.getType());
        return retString;
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Date fields in both directions use this pattern, e.g. "2000-01-31 08:05:00".
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        return builder.create();
    }

}
