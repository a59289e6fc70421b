/*
 * Login screen that sends the trimmed account text and the encrypted password to the server. On
 * success it stores the returned user UUID as the session token and registers it as the push
 * alias. The login button is enabled only while both fields hold text; the phone-format check only
 * drives the account field's error state and icon. The screen stays registered on EventBus from
 * creation to destruction. Success and a completed registration both end with RESULT_OK, while
 * leaving by back navigation posts RefreshEvent instead.
 */
package com.brivilin.weicai.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.util.log.Logger;
import com.brivilin.weicai.App;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.model.LoginInfo;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.PhoneUtils;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.widget.XEditText;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 登录
 */
public class LoginActivity extends BaseActivityWithTitleWhite {

    private XEditText userInput;
    private XEditText passwordInput;
    private TextView loginButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setTitle("登录");
        userInput = findViewById(R.id.etUserId);
        passwordInput = findViewById(R.id.etPassword);
        userInput.setHint("请输入手机号/用户名登录");
        userInput.setName("帐号");
        // The 11-character cap applies to usernames as well as phone numbers.
        userInput.setMaxLength(11);
        passwordInput.setPasswordMode(true);
        passwordInput.setHint("请输入密码登录");
        passwordInput.setName("密码");
        // Same 20-character cap and MoneyFormatter filter as the password field on the reset
        // screen.
        passwordInput.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20), MoneyFormatter.inputFilter()});
        loginButton = findViewById(R.id.tvLogin);
        TextView registerView = findViewById(R.id.tvRegister);
        TextView forgetPwdView = findViewById(R.id.tvForgetPwd);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);

        userInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validity here only changes the error state and icon; updateLoginButton checks
                // only for non-empty text, so an invalid phone number still enables login.
                if (isUserInputValid()) {
                    userInput.setError(false);
                    userInput.setClearIcon(R.mipmap.ic_right);
                } else {
                    userInput.setError(true);
                    userInput.setClearIcon(R.mipmap.ic_clear);
                }
                updateLoginButton();
            }
        });
        passwordInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
    }

    /**
     * Called after every edit of either field, so the button state follows the current text.
     * Example: an empty account field gives a disabled button whatever the password holds.
     */
    private void updateLoginButton() {
        if (TextUtils.isEmpty(getUserInput()) || TextUtils.isEmpty(getPassword())) {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.solid_app_btn_disable);
            loginButton.setTextColor(getResources().getColor(R.color.app_text2));
        } else {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.solid_round_theme);
            loginButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private String getUserInput() {
        return userInput.getEditText().getText().toString().trim();
    }

    /**
     * Returns the encrypted value rather than the typed text; both login and updateLoginButton use
     * this result.
     */
    private String getPassword() {
        String password = passwordInput.getEditText().getText().toString().trim();
        password = MoneyFormatter.encrypt(password);
        return password;
    }

    private boolean isUserInputValid() {
        String userId = getUserInput();
        if (TextUtils.isEmpty(userId)) {
            return false;
        } else if (!PhoneUtils.isValid(userId)) {
            return false;
        }
        return true;
    }

    public void login(String phone, String pwd) {
        ServiceFactory.create().url("Account/UserLogin")
                .param("usernameOrPhone", phone)
                .param("password", pwd)
                .execute(new ApiRequest.ResponseCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo data, boolean isCache) {
                // The user UUID serves as both the session token and the push alias.
                UserSession.setToken(data.Data.UserUUID);
                JPushInterface.setAlias(App.getContext(), data.Data.UserUUID, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // The alias result is only logged; a failed alias registration does not
                        // affect login.
                        Logger.log(code + " " + alias);
                    }
                });
                onLoginSuccess(data);
            }

            @Override
            public void onFailure(Throwable error) {
                showError(error.getMessage());
            }
        });
    }

    @Override
    public void onSafeClick(View v) {
        switch (v.getId()) {
            // Leaving through the back icon hides the keyboard and posts RefreshEvent, matching
            // onBackPressed.
            case R.id._ivBack:
                DensityUtil.hideSoftInput(this);
                EventBus.getDefault().post(new Events.RefreshEvent());
                finish();
                break;

            case R.id.tvLogin:
                setLoading(false);
                // Inputs are read at click time; getPassword has already encrypted the password.
                login(getUserInput(), getPassword());
                break;

            case R.id.tvForgetPwd:
                startActivity(new Intent(this, ForgetPwdActivity1.class));
                break;

            case R.id.tvRegister:
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(new Intent(this, RegisterActivity1.class), 1);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration closes this screen with RESULT_OK, passing the result on to
        // whatever started login.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new Events.RefreshEvent());
    }

    @Subscribe
    public void onLogin(Events.SyncEvent event) {
        finish();
    }

    public void onLoginSuccess(LoginInfo loginInfo) {
        hideLoading();
        // set before the post: this screen's own onLogin finishes it
        setResult(RESULT_OK);
        EventBus.getDefault().post(new Events.SyncEvent());
    }

    public void showError(String message) {
        // Both outcomes of login clear the loading state: this method on failure, onLoginSuccess
        // on success.
        hideLoading();
        ToastUtil.show(message);
    }
}
