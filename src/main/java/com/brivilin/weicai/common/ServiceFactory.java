/*
 * Gives callers an ApiRequest: a new InitParamRequest on every call.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.base.ApiRequest;

public class ServiceFactory {
    public static ApiRequest create() {
        return new InitParamRequest();
    }
}
