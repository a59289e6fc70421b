/*
 * Adds one call that points this request at Content/GetInitParam and runs it with a callback typed
 * to the init parameter result.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.model.CStruct;

/**
 * The request that ServiceFactory hands out; request(callback) fetches the start-up parameters.
 */
public class InitParamRequest extends ApiRequest {

    public void request(ResponseCallback<CStruct.RESULT_INIT_PARAM> callback) {
        url("Content/GetInitParam").execute(callback);
    }
}
