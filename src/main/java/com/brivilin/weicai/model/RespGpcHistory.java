/*
 * Maps each past draw to a bean of public fields: its number, the number shown to the user, the
 * results and the big/small and single/double labels.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Draw history reply, newest first. Result1..8 are the drawn numbers
 * (five for 时时彩, three for 快三, eight for 快乐十分).
 */
public class RespGpcHistory extends BaseResp<List<RespGpcHistory.Bean>> {

    public static class Bean {
        public String LotteryNumber;
        public String ShowNumber;
        /**
         * Result slots past a game's count, such as Result4..8 for 快三, stay at the int default 0
         * when the reply leaves them out.
         */
        public int Result1;
        public int Result2;
        public int Result3;
        public int Result4;
        public int Result5;
        public int Result6;
        public int Result7;
        public int Result8;
        public String BigOrSmall;
        public String SingleOrDouble;
    }
}
