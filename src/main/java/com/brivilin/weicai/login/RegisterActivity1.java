/*
 * First step of sign-up. The screen collects a phone number, checks it locally, asks the server
 * whether the number is already registered and, if it is not, opens RegisterActivity2 with the
 * number. On create it also asks the server whether registration is closed, and finishes itself if
 * so. Validation runs silently on every edit to update the field's icon, and runs again with
 * toasts when the right title text is tapped. A RESULT_OK coming back from RegisterActivity2 is
 * passed on to this activity's own caller before this screen finishes.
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
import com.brivilin.weicai.util.PhoneUtils;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.model.RespBoolean;
import com.brivilin.weicai.model.RespPhoneCheck;
import com.brivilin.weicai.widget.XEditText;

public class RegisterActivity1 extends BaseActivityWithTitleWhite {
    private XEditText phoneEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        initViews();
        // The switch is queried after the views exist. If the request fails, nothing happens and
        // the screen stays usable.
        checkRegistrationSwitch();
    }

    private void checkRegistrationSwitch() {
        request(1)
                .url("FunctionSwitch/RegistIsClose")
                .execute(new ApiRequest.ResponseCallback<RespBoolean>() {
                    @Override
                    public void onSuccess(RespBoolean data, boolean forCache) {
                        // Only a true Data closes the screen, after a long toast. A false value
                        // lets the flow continue.
                        if (data.Data) {
                            ToastUtil.showLong("暂不开放注册");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }

    private void initViews() {
        setTitleText("注册");
        setRightText("下一步");
        phoneEdit = (XEditText) findViewById(R.id.etPhone);
        phoneEdit.setHint("使用手机号注册");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps input at 11 characters; getPhone trims the text before any check.
        phoneEdit.setMaxLength(11);
        phoneEdit.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs without toasts after each edit. A valid number turns off the clear action and
            // shows ic_right. Anything else, including an empty field, turns clearing back on with
            // ic_clear.
            public void afterTextChanged(Editable s) {
                if (isPhoneValid(false)) {
                    phoneEdit.setClearEnabled(false);
                    phoneEdit.setClearIcon(R.mipmap.ic_right);
                } else {
                    phoneEdit.setClearEnabled(true);
                    phoneEdit.setClearIcon(R.mipmap.ic_clear);
                }
            }
        });
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // With toasts on, an empty or malformed number stops here, so no request is sent.
                if (isPhoneValid(true)) {
                    checkPhoneRegistered();
                }
                break;
            default:
                break;
        }
    }

    private void checkPhoneRegistered() {
        // The loading indicator is hidden on both the success path and the failure path below.
        showLoading();
        request(2)
                .url("Account/CheckPhoneRegisted")
                .param("phone", getPhone())
                .execute(new ApiRequest.ResponseCallback<RespPhoneCheck>() {
                    @Override
                    public void onSuccess(RespPhoneCheck data, boolean forCache) {
                        hideLoading();
                        if (data.Data.IsRegisted) {
                            ToastUtil.show("该号码已被注册");
                        } else {
                            // Request code 1 is the value onActivityResult checks for. The number
                            // is passed as the "phone" extra, which RegisterActivity2 reads.
                            startActivityForResult(
                                    new Intent(RegisterActivity1.this, RegisterActivity2.class).putExtra("phone", getPhone()), 1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideLoading();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    private String getPhone() {
        return phoneEdit.getEditText().getText().toString().trim();
    }

    /**
     * Returns true only for a non-empty trimmed number that PhoneUtils.isValid accepts.
     * showErrorTip chooses whether the two failure cases show a toast. For input "  " the trim
     * gives "", so the empty-number branch runs and the result stays false.
     */
    private boolean isPhoneValid(boolean showErrorTip) {
        boolean result = false;
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            if (showErrorTip)
                ToastUtil.show("手机号不能为空");
        } else if (PhoneUtils.isValid(phone)) {
            result = true;
        } else {
            if (showErrorTip)
                ToastUtil.show("手机号格式不正确");
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED when the user backs out of RegisterActivity2,
        // leaves this screen open so the number can be changed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
