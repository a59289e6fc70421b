/*
 * Overrides only three value hooks, so all layout and loading are inherited from
 * CqsscHistoryActivity; each draw here has 8 numbers.
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The draw history of gdklsf: the cqssc screen with this lottery's code, path and number count.
 */
public class GdklsfHistoryActivity extends CqsscHistoryActivity {

    @Override
    protected String getLotteryCode() {
        return "gdklsf";
    }

    @Override
    protected String getPath() {
        return "Game/GetkuaileshifenLotteryResult";
    }

    @Override
    protected int getNumberCount() {
        return 8;
    }
}
