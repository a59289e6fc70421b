/*
 * Sets up the base bet fragment for the combined play: the server play is "all", and the multiple
 * comes from AllMultiple, where a non-zero value makes this an opening play.
 */
package com.brivilin.weicai.guess.kuaisan;

import com.brivilin.weicai.model.RespQuotationInfo;

/**
 * The 大小单双 play of the open panel.
 */
public class AllOpenFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "大小单双";
    }

    @Override
    protected String getPlay() {
        return "all";
    }

    @Override
    protected int getMultiple(RespQuotationInfo.Bean quotation) {
        return quotation.AllMultiple;
    }
}
