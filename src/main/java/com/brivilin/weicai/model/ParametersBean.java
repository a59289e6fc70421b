/*
 * A key/value string pair; the only constructor takes both values.
 */
package com.brivilin.weicai.model;

public class ParametersBean {
    public String Key;
    public String Value;

    public ParametersBean(String key, String value) {
        Key = key;
        Value = value;
    }
}
