/*
 * Overrides only three value hooks, so all layout and loading come from CqsscHistoryActivity; each
 * draw has 3 numbers.
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The draw history of gxks: the cqssc screen with this lottery's code, path and number count.
 */
public class GxksHistoryActivity extends CqsscHistoryActivity {

    @Override
    protected String getLotteryCode() {
        return "gxks";
    }

    @Override
    protected String getPath() {
        return "Game/GetKuaisanLotteryResult";
    }

    @Override
    protected int getNumberCount() {
        return 3;
    }
}
