/*
 * Returns the current four-digit year by formatting today's date with the pattern yyyy in the
 * default time zone and parsing it back.
 */
package com.zhy.sample.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**返回当前年份*/
    public static int getCurrentYear(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String year = df.format(new Date());
        return Integer.parseInt(year);
    }
}
