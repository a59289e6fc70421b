/*
 * Declares the callback a payment uses to report success with a password, or failure with a
 * description.
 */
package com.brivilin.weicai.my.pay;

/**
 * Holds the callback through which a payment reports its outcome.
 */
public class PasswordDialog {

    public interface PayPasswordCallback {
        void onPaySuccess(String psw);

        void onPayFailed(String errorDescription);
    }
}
