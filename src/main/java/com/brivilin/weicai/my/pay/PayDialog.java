/*
 * Answers a payment request synchronously through a PayPasswordCallback: failure with a fixed
 * message unless the static flag set by setPaidForTest is on, and success with an empty password
 * when it is.
 */
package com.brivilin.weicai.my.pay;

import android.app.Activity;

/**
 * STAND-IN for the payment service (billing is not rebuilt). Every payment answers unpaid through
 * onPayFailed, unless a test's own call to setPaidForTest(true) lets payments succeed.
 */
public class PayDialog {
    /**
     * Static, so one setting covers every instance until it is changed again.
     */
    private static boolean paid;

    /**
     * For tests only: whether the stand-in reports payments as paid.
     */
    public static void setPaidForTest(boolean paid) {
        PayDialog.paid = paid;
    }

    /**
     * Pays the payment order the server gave (extend); the answer comes at once. The stand-in
     * asks for no pay password, so a success carries an empty one.
     */
    public void pay(Activity activity, String extend, PasswordDialog.PayPasswordCallback callback) {
        if (paid) {
            callback.onPaySuccess("");
        } else {
            callback.onPayFailed("支付服务不可用");
        }
    }
}
