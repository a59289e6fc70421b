/*
 * Shows a buy form with a purchase amount field, and formats the available and earnable amounts as
 * HTML with the number in green to two decimals. Tapping the type text opens KuaiSanTypeActivity,
 * and the title bar's right text is set to confirm.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.widget.XEditText;

public class KuaiSanBuyActivity extends BaseActivityWithTitleWhite {

    private TextView weekNumText, typeText, moneyText, multipleText, canBuyText;//内容
    private XEditText amountInput;//购买金额
    private TextView moneyAvailText, canEarnText;//可用金额，本次可得


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuai_san_buy);
        setTitleText("买入");
        setRightText(R.string.confirm);
        bindViews();
    }

    private void bindViews() {
        weekNumText = (TextView) findViewById(R.id.tvWeekNum);
        typeText = (TextView) findViewById(R.id.tvType);
        moneyText = (TextView) findViewById(R.id.tvMoney);
        multipleText = (TextView) findViewById(R.id.tvMultiple);
        canBuyText = (TextView) findViewById(R.id.tvCanBuy);
        amountInput = (XEditText) findViewById(R.id.etBuy);
        moneyAvailText = (TextView) findViewById(R.id.tvMoneyAvail);
        canEarnText = (TextView) findViewById(R.id.tvCanEarn);

        amountInput.setHint("请输入买入金额");

        weekNumText.setOnClickListener(this);
        typeText.setOnClickListener(this);

        // The %.2f format prints the fixed values here as 2000.00 and 60.00, and Html.fromHtml
        // renders the font colour tag.
        moneyAvailText.setText(Html.fromHtml(String.format("可用金额<font color=#0ba486>%.2f</font>元", 2000f)));
        canEarnText.setText(Html.fromHtml(String.format("本次可得<font color=#0ba486>%.2f</font>元", 60f)));
    }

    @Override
    public void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id.tvType:
                // Opens the type screen without extras and without waiting for a result.
                startActivity(new Intent(context, KuaiSanTypeActivity.class));
                break;
        }
    }
}
