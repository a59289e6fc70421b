/*
 * An action made of a type string, a value string and key/value parameters; GameBean and
 * RespBanner.Bean carry it.
 */
package com.brivilin.weicai.model;

import java.util.List;

public class ActionBean {
    public String ActionType;
    public String ActionValue;
    public List<ParametersBean> Parameters;
}
