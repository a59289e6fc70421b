/*
 * Wraps today's spin allowance: how many spins remain, and how long to wait before the next one.
 */
package com.brivilin.weicai.model;

/**
 * Daily spin count reply: the spins left today and the seconds to wait before the next spin.
 */
public class RespTurntableCount extends BaseResp<RespTurntableCount.DataBean> {

    public static class DataBean {
        public int DailyRemainCount;
        public int IntervalSecond;
    }
}
