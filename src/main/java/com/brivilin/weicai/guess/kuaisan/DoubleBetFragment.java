/*
 * A betting play: it keeps the default multiple of 0 and sends the play "double".
 */
package com.brivilin.weicai.guess.kuaisan;

/**
 * The 双 play of the bet panel.
 */
public class DoubleBetFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "双";
    }

    @Override
    protected String getPlay() {
        return "double";
    }
}
