/*
 * Second step of sign-up. It reads the phone number handed over by RegisterActivity1, lets the
 * user request an SMS code and set a password, then submits everything to Account/Register. A
 * successful code send stores an action code from the server in CacheUtil under "op_code", and the
 * later submit reads it back from there. A 60-second countdown on the get-code button limits
 * repeat requests; its Disposable is shared by the click handler, startCountdown and onDestroy.
 * After a successful registration the token is saved and a dialog confirms; confirming posts a
 * sync event and returns RESULT_OK to RegisterActivity1.
 */
package com.brivilin.weicai.login;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.CountdownHelper;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.model.RespGetVerifyCode;
import com.brivilin.weicai.model.RespRegister;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.XEditText;

public class RegisterActivity2 extends BaseActivityWithTitleWhite {
    private XEditText codeEdit, passwordEdit;
    private String phone;
    /**
     * Set by a successful send. submitRegistration reads the cached "op_code" value instead of
     * this field.
     */
    private String opCode;
    private TextView getCodeButton;
    /**
     * Null until the first countdown subscribes. Afterwards it holds the last subscription's
     * handle, which is disposed when the activity is destroyed.
     */
    private Disposable countdownDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // Null if the activity was started without the "phone" extra. The value is sent unchanged
        // in both requests.
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        setTitleText("注册");
        setRightText(R.string.confirm);
        codeEdit = (XEditText) findViewById(R.id.etCode);
        passwordEdit = (XEditText) findViewById(R.id.etPassword);
        getCodeButton = (TextView) findViewById(R.id.tvGetCode);
        getCodeButton.setOnClickListener(this);
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setClearIconVisible(false);
        codeEdit.setHint("请输入手机短信验证码");
        codeEdit.setMaxLength(6);
        passwordEdit.setPasswordMode(true);
        passwordEdit.setHint("请设置登录密码");
        // setFilters replaces any filters already on the EditText. The 20-character limit is
        // therefore given here, together with MoneyFormatter's filter, instead of through
        // setMaxLength.
        passwordEdit.getEditText().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(20), MoneyFormatter.inputFilter()});
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                submitRegistration();
                break;
            case R.id.tvGetCode:
                // The countdown starts at once. It does not wait for the send to succeed, and a
                // failed send leaves it running. No second SMS is sent while it runs.
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) break;
                sendVerifyCode();
                startCountdown();
                break;
            default:
                break;
        }
    }

    /**
     * No local check of the code or the password is made; the server's State and Message decide
     * the outcome. Actioncode falls back to "" when no code send has succeeded.
     */
    private void submitRegistration() {
        ServiceFactory.create()
                .url("Account/Register")
                .param("Phone", phone)
                .param("password", encryptPassword())
                .param("Verifycode", codeEdit.getText().toString().trim())
                .param("Actioncode", CacheUtil.get("op_code", ""))
                .param("deviceInfo", Build.SERIAL)
                .execute(new ApiRequest.ResponseCallback<RespRegister>() {
                    @Override
                    public void onSuccess(RespRegister data, boolean forCache) {
                        // The match on "success" here is case-sensitive, unlike the check in
                        // sendVerifyCode.
                        if ("success".equals(data.State)) {
                            // The token is saved before the dialog is shown, so it is kept even if
                            // the dialog is never confirmed.
                            UserSession.setToken(data.Data.UserUUID);
                            new ConfirmDialog(RegisterActivity2.this)
                                    .setMessage("注册成功")
                                    .setListener(new ConfirmDialog.ConfirmDialogListener() {
                                        @Override
                                        public void onConfirm(ConfirmDialog dialog) {
                                            // The event is posted and the result set only when the
                                            // user confirms. Closing with RESULT_OK makes
                                            // RegisterActivity1 finish too.
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new Events.SyncEvent());
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            ToastUtil.show(data.Message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * The password is trimmed before MoneyFormatter.encrypt, so leading or trailing spaces typed
     * by the user are not part of what is sent.
     */
    private String encryptPassword() {
        return MoneyFormatter.encrypt(passwordEdit.getText().toString().trim());
    }

    private void sendVerifyCode() {
        ServiceFactory.create()
                .url("Account/SendRegistVerifyCode")
                .param("phone", phone)
                .execute(new ApiRequest.ResponseCallback<RespGetVerifyCode>() {
                    @Override
                    public void onSuccess(RespGetVerifyCode data, boolean forCache) {
                        // On success the action code is kept in opCode and also cached, so the
                        // submit can find it. Otherwise the server's message is shown.
                        if ("success".equalsIgnoreCase(data.State)) {
                            opCode = data.Data;
                            CacheUtil.put("op_code", opCode);
                        } else {
                            ToastUtil.show(data.Message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    private void startCountdown() {
        // A new countdown starts only when none is recorded or the last one is disposed. Taps
        // at other times start no second countdown.
        if (countdownDisposable == null || countdownDisposable.isDisposed()) {
            // Each emitted value is cast to Integer and shown as seconds, and onComplete puts the
            // button label back. Example: an emission of 42 renders as a large 42 followed by "s".
            // A non-Integer value would throw a ClassCastException in onNext.
            CountdownHelper.countdown(60).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The handle is kept so this method and onDestroy can test it and dispose of
                    // it.
                    countdownDisposable = d;
                }

                @Override
                public void onNext(Object o) {
                    showCountdown((Integer) o);
                }

                public void showCountdown(Integer seconds) {
                    getCodeButton.setText(Html.fromHtml(String.format("<big><font>%d</font></big>s", seconds)));
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    getCodeButton.setText("获取验证码");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops further emissions, so onNext and onComplete no longer touch the button
        // once the activity is gone. Calling dispose on a handle that is already disposed has no
        // effect.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }
}
