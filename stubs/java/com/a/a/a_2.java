package com.a.a;

/**
 * Stand-in for the app's short-named JSON base class: fastjson's JSON (static parseObject(String),
 * whose JSONObject.getString gives a nested object as JSON text).
 */
public abstract class a_2 extends com.alibaba.fastjson.JSON {
}
