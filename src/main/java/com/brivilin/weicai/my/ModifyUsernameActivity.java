/*
 * Saves a new nickname through the profile update request with the "username" field. When the
 * server accepts it, the name is broadcast on the EventBus as a PairEvent and handed back to the
 * caller before the screen closes. On failure the screen stays open, showing the error, so the
 * user can try again.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.ApiClient;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称: sends the new name with the profile update, tells the My tab, and returns it in "name".
 */
public class ModifyUsernameActivity extends BaseActivityWithTitleWhite {
    private EditText nameEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username);
        setTitleText("修改昵称");
        setRightText("保存");
        nameEdit = (EditText) findViewById(R.id.etName);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        if (v.getId() == R.id.tvRight) {
            // Trimmed first, so that a name of only spaces counts as empty.
            final String name = nameEdit.getText().toString().trim();
            // An empty name is refused with a toast, before any request or loading indicator.
            if (MoneyFormatter.isEmpty(name)) {
                ToastUtil.show("请输入昵称");
                return;
            }
            // Each callback below calls hideLoading, so the indicator clears on both outcomes.
            showLoading();
            ApiClient.getInstance().updateUserInfo("username", name, new ApiRequest.ResponseCallback<Object>() {
                @Override
                public void onSuccess(Object o, boolean fromCache) {
                    hideLoading();
                    // The key "username" matches the field name sent to the server, so listeners
                    // can tell which field changed.
                    EventBus.getDefault().post(new Events.PairEvent("username", name));
                    // The trimmed name goes back under "name" for the screen that launched this
                    // one.
                    setResult(RESULT_OK, new Intent().putExtra("name", name));
                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    hideLoading();
                    // The failure's message is shown as it is, and the screen stays open for
                    // another try.
                    ToastUtil.show(t.getMessage());
                }
            });
        }
    }
}
