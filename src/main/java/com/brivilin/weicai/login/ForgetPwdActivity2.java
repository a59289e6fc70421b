/*
 * Second step of password recovery, for the phone passed in the "phone" extra: the user requests
 * an SMS code, enters it with a new password, and confirms through the title bar's right action.
 * Requesting a code sends the request to the server and starts a 60-step countdown shown on the
 * get-code button. Repeat requests are blocked while that countdown subscription is active. The
 * code request returns an action code, stored in CacheUtil under "op_code". The reset request
 * reads it back and sends it with the phone, the entered code and the encrypted password. A
 * successful reset shows a confirmation dialog whose confirm sets RESULT_OK and finishes, which
 * also closes the first step.
 */
package com.brivilin.weicai.login;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.BaseResp;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.CountdownHelper;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.XEditText;

public class ForgetPwdActivity2 extends BaseActivityWithTitleWhite {
    private String phone;
    private TextView getCodeButton;
    private Disposable countdownDisposable;
    private XEditText codeInput;
    private XEditText passwordInput;
    /**
     * Action code from the last successful code request; resetPassword reads the cached copy
     * rather than this field.
     */
    private String opCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        setTitle("忘记密码");
        setRightText(R.string.confirm);

        codeInput = findViewById(R.id.etCode);
        passwordInput = findViewById(R.id.etPassword);
        getCodeButton = findViewById(R.id.tvGetCode);
        // Clicks on the get-code button reach the tvGetCode case in onSafeClick.
        getCodeButton.setOnClickListener(this);
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setHint("请输入手机短信验证码");
        codeInput.setMaxLength(6);
        passwordInput.setPasswordMode(true);
        passwordInput.setHint("请设置登录密码");
        // Password length is capped at 20 characters, and MoneyFormatter's filter is applied as
        // well.
        passwordInput.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20), MoneyFormatter.inputFilter()});
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // No local checks run before the reset request; the code and password go to the
                // server as entered.
                resetPassword();
                break;

            case R.id.tvGetCode:
                // no second SMS while the first one's countdown runs
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) break;
                // Requesting and counting down are independent: the countdown starts even if the
                // SMS request later fails.
                requestVerifyCode();
                startCountdown();
                break;
        }
    }

    private void requestVerifyCode() {
        ServiceFactory.create().url("Account/SendForgetPassWordVerifyCode")
                .param("phone", phone)
                .execute(new ApiRequest.ResponseCallback<BaseResp<String>>() {
                    @Override
                    public void onSuccess(BaseResp<String> data, boolean isCache) {
                        // Success is matched ignoring case here, and the Data string becomes the
                        // action code for the later reset.
                        if ("success".equalsIgnoreCase(data.State)) {
                            opCode = data.Data;
                            // Cached so the action code outlives this field; resetPassword reads
                            // it with an empty default when nothing was stored.
                            CacheUtil.put("op_code",opCode);
                        } else {
                            ToastUtil.show(data.Message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtil.show(error.getMessage());
                    }
                });
    }

    private void resetPassword() {
        ServiceFactory.create().url("Account/ResetPassWord")
                .param("Phone", phone)
                .param("newpassword", getEncryptedPassword())
                .param("Verifycode", codeInput.getText().toString().trim())
                .param("Actioncode", CacheUtil.get("op_code",""))
                .execute(new ApiRequest.ResponseCallback<BaseResp<String>>() {
                    @Override
                    public void onSuccess(BaseResp<String> data, boolean isCache) {
                        if ("success".equals(data.State)) {
                            new ConfirmDialog(context).setMessage("重置密码成功").setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(ConfirmDialog confirmDialog) {
                                    // RESULT_OK tells ForgetPwdActivity1 to finish as well.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();
                        } else {
                            ToastUtil.show(data.Message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtil.show(error.getMessage());
                    }
                });
    }

    private String getEncryptedPassword() {
        // The server receives the trimmed input after MoneyFormatter.encrypt, not the typed text.
        return MoneyFormatter.encrypt(passwordInput.getText().toString().trim());
    }

    private void startCountdown() {
        // Only one countdown may run at a time
        if (countdownDisposable == null || countdownDisposable.isDisposed()) {
            CountdownHelper.countdown(60).subscribe(new Observer() {
                @Override
                public void onNext(Object o) {
                    onTick((Integer) o);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    countdownDisposable = d;
                }

                public void onTick(Integer i) {
                    // Each tick shows the remaining value enlarged, with an "s" suffix.
                    getCodeButton.setText(Html.fromHtml(String.format("<big><font>%d</font></big>s", i)));
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    // Restores the original label when the countdown completes.
                    getCodeButton.setText("获取验证码");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating getCodeButton after the activity is destroyed.
        if (countdownDisposable != null) countdownDisposable.dispose();
    }
}
