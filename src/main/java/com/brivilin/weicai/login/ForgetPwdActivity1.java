/*
 * First step of password recovery: the user enters a phone number, and its format is checked as
 * they type. The title bar's right-hand "next" action validates it again, with toast messages,
 * before asking the server whether the number is registered. A registered number opens
 * ForgetPwdActivity2 for a result, passing the trimmed phone as the "phone" extra. An OK result
 * from that step closes this screen too; an unregistered number only shows a toast.
 */
package com.brivilin.weicai.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.RespPhoneCheck;
import com.brivilin.weicai.util.PhoneUtils;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.widget.XEditText;

public class ForgetPwdActivity1 extends BaseActivityWithTitleWhite {

    private XEditText phoneInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout; only the phone field is looked up here.
        setContentView(R.layout.activity_register1);
        initViews();
    }

    private void initViews() {
        setTitle("忘记密码");
        setRightText("下一步");

        phoneInput = findViewById(R.id.etPhone);
        phoneInput.setHint("使用手机号找回");
        // Eleven characters is the phone length cap; the field blocks input beyond it.
        phoneInput.setMaxLength(11);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Toasts stay off while typing; each edit only changes the icon and the error
                // state.
                if (validatePhone(false)) {
                    phoneInput.setError(false);
                    phoneInput.setClearIcon(R.mipmap.ic_right);
                } else {
                    phoneInput.setError(true);
                    phoneInput.setClearIcon(R.mipmap.ic_clear);
                }
            }
        });
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // Validation repeats here with toasts because the text watcher's result is only
                // visual and does not block the click.
                if (validatePhone(true)) {
                    checkPhoneRegistered();
                }
                break;
        }
    }

    private void checkPhoneRegistered() {
        showLoading();
        // Loading is shown before the request and hidden in both callbacks, so every outcome
        // clears it.
        ServiceFactory.create().url("Account/CheckPhoneRegisted")
                .param("phone", getPhone())
                .execute(new ApiRequest.ResponseCallback<RespPhoneCheck>() {
                    @Override
                    public void onSuccess(RespPhoneCheck data, boolean isCache) {
                        hideLoading();
                        if (data.Data.IsRegisted) {
                            // Request code 1 is not checked in onActivityResult; any RESULT_OK
                            // return closes this screen.
                            startActivityForResult(new Intent(context, ForgetPwdActivity2.class)
                                    .putExtra("phone", getPhone()), 1);
                        } else {
                            ToastUtil.show("该号码未注册");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        hideLoading();
                        ToastUtil.show(error.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Step 2 sets RESULT_OK after a successful reset, so both recovery screens close together.
        if (resultCode == RESULT_OK) finish();
    }

    private String getPhone() {
        return phoneInput.getEditText().getText().toString().trim();
    }

    /**
     * An empty number fails first, then PhoneUtils.isValid decides the format; the toast flag
     * decides whether the reason is shown. Example: an empty field returns false, and shows the
     * empty-number toast when toast is true.
     */
    private boolean validatePhone(boolean toast) {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            if (toast) ToastUtil.show("手机号不能为空");
            return false;
        } else if (!PhoneUtils.isValid(phone)) {
            if (toast) ToastUtil.show("手机号格式不正确");
            return false;
        }
        return true;
    }
}
