/*
 * A dialog for joining a luck draw a chosen number of times: 1, 10, 20 or 50 entries. It shows the
 * draw's picture, name, cost per entry and an optional remark. Picking a count stores it in
 * attendCount and re-renders the buttons and the total cost. Confirm sends the request with the
 * current count and closes the dialog at once. A successful response is broadcast over EventBus.
 */
package com.brivilin.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseDialog;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.RespLuckInfo;
import com.brivilin.weicai.model.RespTryLuck;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TryLuckDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The order matters: index 0 is the 1-entry button, which is selected when the dialog opens.
     */
    private List<TextView> amountViews = new ArrayList<>();
    private ImageView closeButton;
    private TextView confirmButton;
    private TextView totalMoneyView;
    private TextView totalTimesView;
    private RespLuckInfo info;
    /**
     * This starts at 1 to match the button selected first; each amount button overwrites it.
     */
    private int attendCount = 1;
    private int maxCount = 100;

    /**
     * The draw is passed through the arguments under "info", which onViewCreated reads back, so
     * the dialog depends on it being set.
     */
    public static TryLuckDialog newInstance(RespLuckInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("info", info);
        TryLuckDialog fragment = new TryLuckDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_try_lucky;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        info = getArguments().getParcelable("info");
        closeButton = (ImageView) view.findViewById(R.id.ivClose);
        ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
        amountViews.add((TextView) view.findViewById(R.id.tv1));
        amountViews.add((TextView) view.findViewById(R.id.tv10));
        amountViews.add((TextView) view.findViewById(R.id.tv20));
        amountViews.add((TextView) view.findViewById(R.id.tv50));
        totalMoneyView = (TextView) view.findViewById(R.id.tvTotalMoney);
        totalTimesView = (TextView) view.findViewById(R.id.tvTotalTimes);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvCost);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvSend = (TextView) view.findViewById(R.id.tvCaidouSend);
        View sendLayout = view.findViewById(R.id.llSend);

        Glide.with(this).load(info.SmallImgUrl)
                .placeholder(R.mipmap.commodity)
                .into(ivPic);
        tvPrice.setText(MoneyFormatter.format(info.RequireBonusOnce));
        tvName.setText(info.LuckName);
        // The remark row is hidden when the remark is blank and shown otherwise.
        if (MoneyFormatter.isBlank(info.Remark)) {
            sendLayout.setVisibility(View.GONE);
        } else {
            sendLayout.setVisibility(View.VISIBLE);
            tvSend.setText(info.Remark);
        }
        confirmButton = (TextView) view.findViewById(R.id.tvConfirm);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        for (TextView tv : amountViews) {
            tv.setOnClickListener(this);
        }
        // The first selection only renders the total for the starting count of 1; it does not
        // change attendCount.
        selectAmount(amountViews.get(0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                // The request is built with the current count before the dismiss. Its callbacks
                // can run after the dialog is gone, since they only post events.
                startLuck(info.LuckId);
                dismiss();
                break;
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tv1:
                attendCount = 1;
                selectAmount((TextView) view);
                break;
            case R.id.tv10:
                attendCount = 10;
                selectAmount((TextView) view);
                break;
            case R.id.tv20:
                attendCount = 20;
                selectAmount((TextView) view);
                break;
            case R.id.tv50:
                attendCount = 50;
                selectAmount((TextView) view);
                break;
        }
    }

    private void startLuck(int luckId) {
        ServiceFactory.create().url("Luck/StartLuck")
                .param("luckId", luckId)
                .param("attendCount", attendCount)
                .execute(new ApiRequest.ResponseCallback<RespTryLuck>() {
                    @Override
                    public void onSuccess(RespTryLuck result, boolean cached) {
                        // Listeners receive the draw id with the server result, then a second
                        // event tagged "account" with no payload.
                        EventBus.getDefault().post(new Events.TryLuckEvent(luckId, result));
                        EventBus.getDefault().post(new Events.PairEvent("account", null));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
    }

    private void selectAmount(TextView tv) {
        for (TextView v : amountViews) {
            // Every button is reset first so only the chosen one stays highlighted.
            v.setTextColor(getResources().getColor(R.color.grey));
            v.setBackgroundResource(R.drawable.stroke_round_rect_grey);
        }
        tv.setBackgroundResource(R.drawable.stroke_round_rect_red);
        tv.setTextColor(getResources().getColor(R.color.red2));
        totalMoneyView.setText(MoneyFormatter.format(getTotalBonus()));
        totalTimesView.setText("共" + attendCount + "份");
    }

    private int getTotalBonus() {
        // Total cost is the per-entry cost times the count; for example, 5 per entry at 20 entries
        // gives 100.
        return info.RequireBonusOnce * attendCount;
    }
}
