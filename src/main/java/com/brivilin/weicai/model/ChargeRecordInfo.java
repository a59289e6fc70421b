/*
 * A charge record that holds only a gold amount, as an int.
 */
package com.brivilin.weicai.model;

public class ChargeRecordInfo {
    public int gold;
}
