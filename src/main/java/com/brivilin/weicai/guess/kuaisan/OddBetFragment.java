/*
 * A betting play: it keeps the default multiple of 0 and posts the play "single".
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The 单 play of the bet panel.
 */
public class OddBetFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "单";
    }

    @Override
    protected String getPlay() {
        return "single";
    }
}
