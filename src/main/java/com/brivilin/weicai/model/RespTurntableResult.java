/*
 * Wraps one spin's outcome together with the updated daily count and wait.
 */
package com.brivilin.weicai.model;

/**
 * Spin reply: the prize hit (PrizeId, with its text StatementTxt), the spins left today and the
 * seconds to wait before the next spin.
 */
public class RespTurntableResult extends BaseResp<RespTurntableResult.Bean> {

    public static class Bean {
        public int PrizeId;
        public String StatementTxt;
        public int DailyRemainCount;
        /**
         * A spin's reply refreshes the same two values that the count reply gives, so a separate
         * count request is not needed.
         */
        public int IntervalSecond;
    }
}
