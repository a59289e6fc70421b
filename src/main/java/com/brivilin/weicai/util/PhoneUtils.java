/*
 * Phone check: one whole-string pattern match, with null rejected before matching.
 */
package com.brivilin.weicai.util;

public class PhoneUtils {
    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
