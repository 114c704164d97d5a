/*
 * Checks a string against Android's built-in phone-number pattern.
 */
package com.galrevel.app.utils;

import android.util.Patterns;

public class InputMsgCheckManager {

    public static boolean checkPhoneNum(String mobiles) {
        return Patterns.PHONE.matcher(mobiles).matches();
    }
}
