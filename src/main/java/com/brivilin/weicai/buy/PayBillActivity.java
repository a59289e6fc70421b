/*
 * Shows a pending order's payment screen: it loads the payable amount, the available payment types
 * and the remaining time from the server, lets the user pick a type, and starts the payment.
 * onCreate shows the price passed in the Intent and calls loadPayInfo, whose success replaces the
 * price, fills the type list and starts the countdown. The confirm button calls startPayment,
 * which for type code 00001 hands the returned data to PayDialog and, when that reports success,
 * opens OrderWaitActivity; a RESULT_OK from there finishes this screen too. The selected type
 * lives in payTypeCode, which only selectPayType sets.
 */
package com.brivilin.weicai.buy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.model.RespGoodsPay;
import com.brivilin.weicai.model.RespString;
import com.brivilin.weicai.my.pay.PasswordDialog;
import com.brivilin.weicai.my.pay.PayDialog;
import com.brivilin.weicai.util.CountdownHelper;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.widget.PayTypeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 */
public class PayBillActivity extends BaseActivityWithTitleWhite {

    private TextView priceView;
    private TextView restTimeView;
    private TextView payTypeView;
    private TextView confirmButton;

    /**
     * Kept so onDestroy can dispose the countdown; stays null until the countdown Observable calls
     * onSubscribe.
     */
    private Disposable countdownSubscription;

    private String payTypeCode;  //选择的支付类型
    /**
     * Defaults to ORDER when the type extra is missing or empty; it chooses the BusinessParameter
     * keys in startPayment and is forwarded to OrderWaitActivity as billType.
     */
    private String businessCode;  //业务类型

    private LinearLayout chargeTypeLayout;
    /**
     * One check icon per pay-type row, appended in the same order as the server list, so a list
     * index from showPayTypes or a row click addresses the matching icon.
     */
    private List<ImageView> checkIcons = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        setTitleText("订单支付");
        businessCode = getIntent().getStringExtra("type");
        if (MoneyFormatter.isEmpty(businessCode)) businessCode = "ORDER";
        initViews();
        // The price from the Intent (0 when absent) is shown only until loadPayInfo replaces it
        // with the server's PayMoney.
        priceView.setText(MoneyFormatter.format(getIntent().getFloatExtra("price", 0)));
        showLoading();
        loadPayInfo();
    }

    private void initViews() {
        chargeTypeLayout = (LinearLayout) findViewById(R.id.llChargeType);
        priceView = (TextView) findViewById(R.id.tvPrice);
        restTimeView = (TextView) findViewById(R.id.tvRestTime);
        payTypeView = (TextView) findViewById(R.id.tvPayType);
        confirmButton = (TextView) findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        chargeTypeLayout.setOnClickListener(this);
    }

    private void startPayment() {
        // BusinessParameter is sent as a JSON string whose keys depend on businessCode: for ORDER
        // and order id 42 it is {"GoodsOrderId":42}, while any other code sends the id as
        // CouponTypeFreeId together with the phone extra.
        JSONObject parameter = new JSONObject();
        try {
            if ("ORDER".equals(businessCode)) {
                parameter.put("GoodsOrderId", getOrderId());
            } else {
                parameter.put("CouponTypeFreeId", getOrderId());
                parameter.put("PhoneNum", getIntent().getStringExtra("phone"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(2)
                .url("Payment/StartPayment")
                .param("PayTypeCode", payTypeCode)
                .param("BusinessCode", businessCode)
                .param("Source", "android")
                .param("BusinessParameter", parameter.toString())
                .execute(new ApiRequest.ResponseCallback<RespString>() {
                    @Override
                    public void onSuccess(RespString resp, boolean fromCache) {
                        // Only code 00001 has a follow-up: resp.Data is passed to PayDialog, and
                        // the wait screen opens only after PayDialog reports success; the other
                        // codes do nothing once the request succeeds.
                        switch (payTypeCode) {
                            case "00001":
                                String extend = resp.Data;
                                PayDialog dialog = new PayDialog();
                                dialog.pay(context, extend, new PasswordDialog.PayPasswordCallback() {
                                    @Override
                                    public void onPaySuccess(String psw) {
                                        openOrderWait();
                                    }

                                    @Override
                                    public void onPayFailed(String psw) {
                                    }
                                });
                                break;
                            case "00002":
                                break;
                            case "00003":
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }

    private void openOrderWait() {
        // OrderWaitActivity queries the payment under the same business code it was started with.
        startActivityForResult(new Intent(context, OrderWaitActivity.class)
                .putExtra("typeCode", payTypeCode)
                .putExtra("billType", businessCode)
                .putExtra("id", getOrderId()), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen, whatever the request code; OrderWaitActivity returns
        // it after its success dialog is dismissed or when its complete button is tapped.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void loadPayInfo() {
        // The query always uses goodsOrderId, even when businessCode is not ORDER.
        request(1)
                .url("MALL/GoodsOrderReadyPay")
                .param("goodsOrderId", getOrderId())
                .param("source", "android")
                .execute(new ApiRequest.ResponseCallback<RespGoodsPay>() {
                    @Override
                    public void onSuccess(RespGoodsPay resp, boolean fromCache) {
                        // The loading indicator is hidden on both success and failure; after a
                        // failure no type rows exist, so payTypeCode stays null.
                        hideLoading();
                        priceView.setText(MoneyFormatter.format(resp.Data.PayMoney));
                        showPayTypes(resp.Data.PayTypeList);
                        startCountdown(resp.Data.CountdownSecond);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideLoading();
                    }
                });
    }

    private int getOrderId() {
        return getIntent().getIntExtra("id", 0);
    }

    /**
     * Each value the CountdownHelper Observable emits is formatted by TextFormat.formatClock into
     * the remaining-time line; errors and completion leave the last text in place.
     */
    private void startCountdown(int second) {
        CountdownHelper.countdown(second).subscribe(new Observer<Integer>() {
            @Override
            public void onNext(Integer integer) {
                restTimeView.setText("支付剩余时间 " + TextFormat.formatClock(integer) + " 请尽快付款");
            }

            @Override
            public void onSubscribe(Disposable d) {
                countdownSubscription = d;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showPayTypes(List<RespGoodsPay.PayTypeListBean> payTypeList) {
        // Rows are added in list order before the first one is preselected, because selectPayType
        // indexes checkIcons and needs that icon to exist; an empty list adds nothing and leaves
        // payTypeCode unset.
        for (int i = 0; i < payTypeList.size(); i++) {
            addPayTypeItem(i, payTypeList.get(i));
        }
        if (!payTypeList.isEmpty()) {
            selectPayType(0, payTypeList.get(0));
        }
    }

    private void addPayTypeItem(final int index, final RespGoodsPay.PayTypeListBean bean) {
        // Inflated with attachToRoot false and then added explicitly at the end; index and bean
        // are captured so a click on this row selects this entry.
        View view = LayoutInflater.from(this).inflate(R.layout.item_charge_type, chargeTypeLayout, false);
        ImageView iconView = (ImageView) view.findViewById(R.id.ivIcon);
        TextView nameView = (TextView) view.findViewById(R.id.tvName);
        ImageView checkView = (ImageView) view.findViewById(R.id.ivCheck);
        checkIcons.add(checkView);
        iconView.setImageResource(TextFormat.payIconRes(bean.TypeCode));
        nameView.setText(bean.TypeDescription);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(index, bean);
            }
        });
        chargeTypeLayout.addView(view);
    }

    /**
     * Resets every icon to unchecked and then checks the one at index, so one row shows as
     * selected: with three rows and index 1, rows 0 and 2 show circle_uncheck and row 1 shows
     * circle_check2.
     */
    private void selectPayType(int index, RespGoodsPay.PayTypeListBean item) {
        for (ImageView icon : checkIcons) {
            icon.setImageResource(R.mipmap.circle_uncheck);
        }
        checkIcons.get(index).setImageResource(R.mipmap.circle_check2);
        payTypeCode = item.TypeCode;
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llChargeType:
                showPayTypeDialog();
                break;
            case R.id.btnConfirm:
                startPayment();
                break;
        }
    }

    /**
     * Picking an entry here only changes payTypeView's text and dismisses the dialog; payTypeCode,
     * which startPayment sends, remains the one chosen from the list rows.
     */
    private void showPayTypeDialog() {
        final PayTypeDialog dialog = new PayTypeDialog();
        dialog.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.llWeixin:
                        payTypeView.setText(R.string.weixin);
                        break;
                    case R.id.llAli:
                        payTypeView.setText(R.string.zhifubao);
                        break;
                    case R.id.llBank:
                        payTypeView.setText(R.string.bank_card);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops further onNext calls that would write to restTimeView after the activity
        // is destroyed.
        if (countdownSubscription != null) countdownSubscription.dispose();
    }
}
