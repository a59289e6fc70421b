/*
 * Builds the turntable screen from the server's list: one CircleTurntableHelper per entry, each
 * adding its wheel view to a vertical layout and then binding that entry. Alongside, it keeps the
 * user's bean balance in a field, loaded from the account summary and kept current by event-bus
 * events posted after spins and wins. Registration with the bus lasts from onCreate to onDestroy.
 */
package com.brivilin.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.model.RespAccount;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The turntables of the "turntable" route, one wheel each, driven by a CircleTurntableHelper. The
 * user's beans are the balance that the spins are checked against.
 */
public class TurntableActivity3 extends BaseActivityWithTitleWhite {

    private LinearLayout turntableLayout;
    /**
     * Zero until the first account summary arrives, so a read before then sees no beans.
     */
    private int balance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable3);
        setTitleText("转盘");
        turntableLayout = (LinearLayout) findViewById(R.id.llTurntables);
        EventBus.getDefault().register(this);
        // The two requests run independently, so the wheels may appear before the balance is
        // known.
        loadBalance();
        loadTurntables();
    }

    public int getBalance() {
        return balance;
    }

    // A spin posts the balance left after it.
    @Subscribe
    public void onBalanceChange(Events.StatusEvent event) {
        balance = event.balance;
    }

    // A win adds its prize on the server, so the balance is loaded again.
    @Subscribe
    public void onAccountChange(Events.PairEvent event) {
        // Only PairEvents titled "account" trigger a reload; other titles on the same event type
        // are ignored.
        if ("account".equals(event.title)) {
            loadBalance();
        }
    }

    private void loadBalance() {
        request(1).url("Account/GetAccountSummary").get().execute(new ApiRequest.ResponseCallback<RespAccount>() {
            @Override
            public void onSuccess(RespAccount result, boolean fromCache) {
                // A failed load leaves the previous balance in place.
                balance = result.Data.BounsMoney;
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    private void loadTurntables() {
        request(2).url("Turntable/GetTurntableBaseInfo").execute(new ApiRequest.ResponseCallback<RespTurntableBase>() {
            @Override
            public void onSuccess(RespTurntableBase result, boolean fromCache) {
                for (RespTurntableBase.Bean bean : result.Data) {
                    CircleTurntableHelper helper = new CircleTurntableHelper(context);
                    // The view is added before bindTurntable, and the wheels stack in the order
                    // the server lists them.
                    turntableLayout.addView((View) helper.getTurntableView());
                    helper.bindTurntable(bean);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure shows the error message as a toast and leaves the layout empty.
                ToastUtil.show(t.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
