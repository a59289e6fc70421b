/*
 * Wraps the latest draw and the countdown to the next draw in BaseResp's Data, as plain public
 * fields filled by deserialisation.
 */
package com.brivilin.weicai.model;

/**
 * Lottery data reply: the last draw (PreInfo) and the seconds to the next one. PreResult1..8 are
 * the drawn numbers; a game uses as many as it draws.
 */
public class RespKuaisan extends BaseResp<RespKuaisan.DataBean> {

    public static class DataBean {
        public PreInfoBean PreInfo;
        public int NextCountdownSeconds;
    }

    /**
     * SingleOrDouble is "single" or "double", BigOrSmall "big" or "small".
     */
    public static class PreInfoBean {
        public String PreLotteryNumber;
        public String PreShowNumber;
        public String SingleOrDouble;
        public String BigOrSmall;
        /**
         * Slots a game does not draw stay at the int default 0 when the reply leaves them out; a
         * 快三 draw, for example, fills only PreResult1..3.
         */
        public int PreResult1;
        public int PreResult2;
        public int PreResult3;
        public int PreResult4;
        public int PreResult5;
        public int PreResult6;
        public int PreResult7;
        public int PreResult8;
    }
}
