/*
 * A betting play: it keeps the default multiple of 0 and posts the play "big".
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The 大 play of the bet panel.
 */
public class BigBetFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "大";
    }

    @Override
    protected String getPlay() {
        return "big";
    }
}
