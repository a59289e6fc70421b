/*
 * Overrides only three value hooks, so all layout and loading are inherited from
 * CqsscTrendActivity; each draw has 8 numbers.
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The trend of gdklsf: the cqssc screen with this lottery's code, path and number count.
 */
public class GdklsfTrendActivity extends CqsscTrendActivity {

    @Override
    protected String getLotteryCode() {
        return "gdklsf";
    }

    @Override
    protected String getPath() {
        return "Game/GetkuaileshifenLotteryTrend";
    }

    @Override
    protected int getNumberCount() {
        return 8;
    }
}
