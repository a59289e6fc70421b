/*
 * A betting play: it keeps the default multiple of 0 and posts the play "small".
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The 小 play of the bet panel.
 */
public class SmallBetFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "小";
    }

    @Override
    protected String getPlay() {
        return "small";
    }
}
