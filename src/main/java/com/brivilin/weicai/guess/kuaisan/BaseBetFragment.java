/*
 * Abstract base for each play of the kuaisan bet panel. Subclasses give a display name, the
 * server's play name and, for opening plays, a multiple from the parent BetDialogFragment's
 * quotation. That multiple settles the rest: the label shown, the odds returned and the endpoint
 * that confirmBet posts to. The parent also supplies the lottery code, issue, amount and
 * onBetComplete, so the fragment must be a child of BetDialogFragment.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.model.BaseResp;
import com.brivilin.weicai.model.RespQuotationInfo;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.ToastUtil;

/**
 * One play of the bet panel, shown in BetDialogFragment's container. Opening (开盘) plays cost the
 * amount times their multiple from the position info; betting (投注) plays cost the amount.
 */
public abstract class BaseBetFragment extends Fragment {

    /**
     * The play's name, shown here and in the confirm dialog.
     */
    public abstract String getBetName();

    /**
     * The play as the server names it, sent with the bet.
     */
    protected abstract String getPlay();

    /**
     * The play's multiple in hundredths; 0 for the betting plays, which have no odds.
     */
    protected int getMultiple(RespQuotationInfo.Bean quotation) {
        return 0;
    }

    public float getOdds() {
        int multiple = getMultiple(getBetDialog().getQuotation());
        // A multiple of 185 gives odds of 1.85, and a betting play, whose multiple is 0, reports
        // 1.
        return multiple == 0 ? 1 : multiple / 100f;
    }

    private BetDialogFragment getBetDialog() {
        // The cast is unchecked; under any other parent it throws ClassCastException.
        return (BetDialogFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView playText = new TextView(getContext());
        playText.setGravity(Gravity.CENTER);
        playText.setPadding(0, DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10));
        // Read from the parent when the view is created, so the label shows the quotation held at
        // that moment.
        int multiple = getMultiple(getBetDialog().getQuotation());
        playText.setText(multiple == 0 ? "投注：" + getBetName() : "开盘：" + getBetName() + "  赔率" + TextFormat.formatAmount(multiple));
        return playText;
    }

    /**
     * Sends the chosen amount for this play and issue: an opening goes to Game/Quote, a bet to
     * Game/Undertake. On success the panel takes the cost and reloads its host.
     */
    public void confirmBet() {
        // Final so that the anonymous callback can call onBetComplete on the same parent.
        final BetDialogFragment betDialog = getBetDialog();
        ServiceFactory.create()
                .url(getMultiple(betDialog.getQuotation()) == 0 ? "Game/Undertake" : "Game/Quote")
                .param("code", betDialog.getLotteryCode())
                .param("lotterynumber", betDialog.getWeekNum())
                .param("amount", betDialog.getInputMoney())
                .param("play", getPlay())
                .execute(new ApiRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromCache) {
                        betDialog.onBetComplete();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failure shows the error message as a toast and leaves the panel as it
                        // was.
                        ToastUtil.show(t.getMessage());
                    }
                });
    }
}
