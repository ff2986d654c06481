/*
 * Static format checks built on regular expressions: mainland mobile numbers, passwords and
 * resident ID numbers. An ID number must also contain a real birth date that is not in the future
 * and not before 1900. The 18-character form must also end in the correct weighted check
 * character.
 */
package com.zhy.sample.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类名: IdCardValidator
 * 作用：手机号、身份证号、密码的格式校验
 */
public class IdCardValidator {

    /**
     * One weight per digit of the first 17 digits, matched by index.
     */
    private static final int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11, which is always 0 to 10, giving the expected last
     * character.
     */
    private static final char[] checkChars = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** 大陆手机号：11位，1[3-9]开头 */
    public static boolean isValidPhone(String phone) {
        // matches must cover the whole string, so a leading country code, spaces or dashes make
        // the number fail, as does a second digit of 0, 1 or 2.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 6到16位字母或数字 */
    public static boolean isValidPassword(String password) {
        // Length 6 to 16 inclusive; any symbol, space or non-ASCII letter makes it fail.
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /** 18位（17位数字加校验码0-9/X，ISO 7064 MOD 11-2）或旧的15位身份证号，出生日期须真实 */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null)
            return false;
        // In the 15-digit form, positions 6 to 11 hold yyMMdd and "19" is put in front, so
        // "850312" is checked as "19850312". This form has no check digit.
        if (idCard.matches("\\d{15}"))
            return isValidBirthDate("19" + idCard.substring(6, 12));
        // A lowercase x is accepted here and upper-cased in the final comparison.
        if (!idCard.matches("\\d{17}[0-9Xx]") || !isValidBirthDate(idCard.substring(6, 14)))
            return false;
        int sum = 0;
        // Each digit is multiplied by its weight and summed. For example, a sum of 57 gives 57 %
        // 11 = 2, so the last character must be 'X'.
        for (int i = 0; i < 17; i++)
            sum += (idCard.charAt(i) - '0') * weights[i];
        return Character.toUpperCase(idCard.charAt(17)) == checkChars[sum % 11];
    }

    private static boolean isValidBirthDate(String yyyyMMdd) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as "19990230" instead of rolling them over
        // into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(yyyyMMdd);
            // Parsing yields midnight of the birth date, so today's date still passes; future
            // dates and years before 1900 fail.
            return birth.before(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
