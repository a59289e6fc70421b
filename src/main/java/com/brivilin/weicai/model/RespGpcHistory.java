package com.brivilin.weicai.model;

import java.util.List;

/**
 * Draw history reply, newest first. Result1..5 are the drawn numbers.
 */
public class RespGpcHistory extends BaseResp<List<RespGpcHistory.Bean>> {

    public static class Bean {
        public String LotteryNumber;
        public String ShowNumber;
        public int Result1;
        public int Result2;
        public int Result3;
        public int Result4;
        public int Result5;
        public String BigOrSmall;
        public String SingleOrDouble;
    }
}
