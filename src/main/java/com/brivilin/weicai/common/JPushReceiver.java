/*
 * Handles JPush broadcasts and branches on the intent action. A registration id is only logged. A
 * custom message is logged and posted as MessageEvent. When a notification arrives, its extras are
 * parsed and logged. When a notification is tapped, its extras JSON becomes an ActionBean that
 * ActionRouter launches. Other actions are ignored.
 */
package com.brivilin.weicai.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.util.log.Logger;
import com.brivilin.weicai.model.ActionBean;
import com.brivilin.weicai.model.ParametersBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each branch reads from this bundle, so the JPush intents are expected to carry extras.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            Logger.log(bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.logMessage(message);
            EventBus.getDefault().post(new Events.MessageEvent(message));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            // 在通知到来时调用
            handleNotificationReceived(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // 在通知被点击时调用
            handleNotificationOpened(context, bundle);
        }
    }

    /**
     * Only logs the notification's extras JSON. A missing or malformed extra makes the JSONObject
     * constructor throw inside the try, and the error is only printed.
     */
    private void handleNotificationReceived(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject json = new JSONObject(extra);
            Logger.log(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNotificationOpened(Context context, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject json = new JSONObject(extra);
            Logger.log(json.toString());
            // optString returns "" for a missing key. A payload without "Action" therefore matches
            // neither "activity" nor "url" in ActionRouter and opens nothing.
            String action = json.optString("Action");
            String value = json.optString("ActionValue");
            String url = json.optString("Url");
            ActionBean actionBean = new ActionBean();
            actionBean.ActionType = action;
            actionBean.ActionValue = value;
            actionBean.Parameters = new ArrayList<>();
            // The "Url" field always travels as a "url" parameter, even when empty. For example
            // {"Action":"activity","ActionValue":"mission"} starts TaskActivity with extra url="".
            actionBean.Parameters.add(new ParametersBean("url", url));
            ActionRouter.route(actionBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
