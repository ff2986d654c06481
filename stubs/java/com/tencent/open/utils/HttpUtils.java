package com.tencent.open.utils;

/** Stand-in for the QQ SDK's HttpUtils: only the type of an unused field. */
public class HttpUtils {
}
