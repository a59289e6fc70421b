/*
 * Overrides only three value hooks, so all layout and loading come from CqsscTrendActivity; each
 * draw has 3 numbers.
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The trend of gxks: the cqssc screen with this lottery's code, path and number count.
 */
public class GxksTrendActivity extends CqsscTrendActivity {

    @Override
    protected String getLotteryCode() {
        return "gxks";
    }

    @Override
    protected String getPath() {
        return "Game/GetKuaisanLotteryTrend";
    }

    @Override
    protected int getNumberCount() {
        return 3;
    }
}
