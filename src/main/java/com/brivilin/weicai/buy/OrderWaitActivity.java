/*
 * Polls the payment-status endpoint after a payment has been started, using the payment type,
 * business code and order id passed in the launching Intent. onCreate reads the extras and sends
 * the first query. Each failed response schedules another query on retryHandler three seconds
 * later. A success shows a dialog whose dismissal posts an ExitEvent, returns RESULT_OK and closes
 * the screen. The query budget in retryCount is shared by the first query and all retries, and
 * onDestroy drops pending retries so none runs after the activity is gone.
 */
package com.brivilin.weicai.buy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.guess.MessageDialog;
import com.brivilin.weicai.model.BaseResp;
import com.brivilin.weicai.my.pay.PasswordDialog;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 等待支付结果
 */
public class OrderWaitActivity extends BaseActivityWithTitleWhite {

    private View failedLayout;
    private TextView completeView;
    private TextView backView;

    private String payTypeCode;
    private String billType;

    private PasswordDialog.PayPasswordCallback resultListener = new PasswordDialog.PayPasswordCallback() {
        @Override
        public void onPaySuccess(String psw) {
            queryPaymentStatus();
        }

        @Override
        public void onPayFailed(String errorDescription) {
            failedLayout.setVisibility(View.VISIBLE);
            ToastUtil.show(errorDescription);
        }
    };

    /**
     * Decremented before the check in queryPaymentStatus. Calls see 9 down to 0 and run, and the
     * eleventh sees -1, stops and shows the failed layout. That allows at most 10 status queries
     * per activity, shared by the first query and every retry.
     */
    private int retryCount = 10;  //最多查询10次
    /**
     * Created while the activity is constructed on the main thread, so the delayed retries run on
     * that thread; onDestroy clears all of its callbacks.
     */
    private final Handler retryHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_wait);
        setTitleText("等待完成支付");
        payTypeCode = getIntent().getStringExtra("typeCode");
        billType = getIntent().getStringExtra("billType");
        // Without a billType extra BusinessCode is sent as "ORDER".
        if (MoneyFormatter.isEmpty(billType)) {
            billType = "ORDER";
        }
        initViews();
        queryPaymentStatus();
    }

    private void initViews() {
        failedLayout = findViewById(R.id.llFailed);
        completeView = (TextView) findViewById(R.id.tvComplete);
        backView = (TextView) findViewById(R.id.tvBack);
        completeView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void queryPaymentStatus() {
        // Once the budget is used up, the failed layout is shown.
        if (--retryCount < 0) {
            failedLayout.setVisibility(View.VISIBLE);
            return;
        }
        // BusinessParameter is the bare order id here, unlike the JSON object PayBillActivity
        // sends to StartPayment.
        request(1)
                .url("Payment/PaymentIsSuccess")
                .param("response", "")
                .param("PayTypeCode", payTypeCode)
                .param("BusinessCode", billType)
                .param("Source", "android")
                .param("BusinessParameter", getOrderId())
                .execute(new ApiRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromCache) {
                        MessageDialog dialog = MessageDialog.newInstance("支付成功");
                        // Exit event, result and finish all wait for the dialog to be dismissed,
                        // so the user sees the success message before the screen closes; the
                        // RESULT_OK makes PayBillActivity finish as well.
                        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                EventBus.getDefault().post(new Events.ExitEvent());
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Any failure queries again after a pause, using up the same retry budget.
                        retryHandler.postDelayed(() -> queryPaymentStatus(), 3000);
                    }
                });
    }

    /**
     * Read from the Intent on each call; 0 when the id extra is absent.
     */
    private int getOrderId() {
        return getIntent().getIntExtra("id", 0);
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvComplete:
                // The caller receives RESULT_OK as this screen closes.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every queued callback, so a retry already waiting its three seconds
        // does not call queryPaymentStatus and touch the views of a destroyed activity.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
