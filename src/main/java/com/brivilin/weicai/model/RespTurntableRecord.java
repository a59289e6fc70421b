/*
 * Maps one page of spin records, each with its cost, time, turntable and prize if any.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Spin record reply, one page; the next page is asked for with the last record's LogId.
 */
public class RespTurntableRecord extends BaseResp<List<RespTurntableRecord.Bean>> {

    public static class Bean {
        /**
         * LogId orders the records; the last one on a page is the cursor for the next page.
         */
        public int LogId;
        public int DrainMoney;
        public String TurnTime;
        public String TurntableName;
        public boolean IsPrize;
        public String PrizeName;
    }
}
