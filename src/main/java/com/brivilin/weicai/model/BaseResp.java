/*
 * Common response envelope with State, Message, a server timestamp and a typed Data payload.
 */
package com.brivilin.weicai.model;

public class BaseResp<T> {
    public String State;
    public String Message;
    public String CurrentTimeStamp;
    public T Data;
}
