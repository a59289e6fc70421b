/*
 * Turns an ActionBean, such as one built from a tapped push notification or a banner page, into a
 * screen launch. route reads ActionType. For "activity" it copies the bean's key/value pairs into
 * a map, sends "index" and "mall" to MainActivity, and otherwise asks resolveActivity for a target
 * class, passing every pair along as a String extra. For "url" it opens WebViewActivity on
 * ActionValue. Null beans, other types and unknown actions start nothing.
 */
package com.brivilin.weicai.common;

import android.content.Intent;

import com.brivilin.weicai.App;
import com.brivilin.weicai.buy.GoodsDetailActivity;
import com.brivilin.weicai.buy.ManagerAddressActivity;
import com.brivilin.weicai.buy.ShoppingCartActivity;
import com.brivilin.weicai.buy.TryLuckyActivity;
import com.brivilin.weicai.guess.basketball.BasketballActivity;
import com.brivilin.weicai.guess.football.FootballActivity;
import com.brivilin.weicai.guess.kuaisan.CqsscActivity;
import com.brivilin.weicai.guess.kuaisan.GdklsfActivity;
import com.brivilin.weicai.guess.kuaisan.GxksActivity;
import com.brivilin.weicai.home.MainActivity;
import com.brivilin.weicai.model.ActionBean;
import com.brivilin.weicai.model.ParametersBean;
import com.brivilin.weicai.my.BuyCardActivity;
import com.brivilin.weicai.my.MyCaidouActivity;
import com.brivilin.weicai.my.MyCouponActivity;
import com.brivilin.weicai.my.PersonInfoActivity;
import com.brivilin.weicai.my.TaskActivity;
import com.brivilin.weicai.my.setting.AccountSafeActivity;
import com.brivilin.weicai.turntable.TurntableActivity3;

import java.util.HashMap;
import java.util.Map;

public class ActionRouter {
    /**
     * Maps ActionValue to a target screen class and returns null when nothing matches; route then
     * starts nothing. It may add to the map it is given, and route copies extras only after this
     * call, so anything added here reaches the intent.
     */
    private static Class resolveActivity(String action, Map<String, String> parameters) {
        String code = parameters.get("code");
        if ("lottery".equals(action)) {
            // "lottery" picks the game screen by the "code" parameter; any code other than these
            // three drops out of the switch and ends at the null return.
            switch (code) {
                case "gxks":
                    return GxksActivity.class;
                case "cqssc":
                    return CqsscActivity.class;
                case "gdklsf":
                    return GdklsfActivity.class;
            }
        } else if ("football".equals(action)) {
            return FootballActivity.class;
        } else if ("basketball".equals(action)) {
            return BasketballActivity.class;
        } else if ("turntable".equals(action)) {
            return TurntableActivity3.class;
        } else if ("tryyourluckey".equals(action)) {
            return TryLuckyActivity.class;
        } else if ("mallgoods".equals(action)) {
            // The goods detail screen gets the product from "id", so the code is copied under that
            // key as well. For example {code=123} becomes {code=123, id=123}, and both are sent as
            // extras.
            parameters.put("id", code);
            return GoodsDetailActivity.class;
        } else if ("goodscart".equals(action)) {
            return ShoppingCartActivity.class;
        } else if ("buycoupon".equals(action)) {
            return BuyCardActivity.class;
        } else if ("mission".equals(action)) {
            return TaskActivity.class;
        } else if ("mybonus".equals(action)) {
            return MyCaidouActivity.class;
        } else if ("mygold".equals(action)) {
            return MyCouponActivity.class;
        } else if ("userinfo".equals(action)) {
            return PersonInfoActivity.class;
        } else if ("safety".equals(action)) {
            return AccountSafeActivity.class;
        } else if ("useraddress".equals(action)) {
            return ManagerAddressActivity.class;
        }
        return null;
    }

    public static void route(ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }
        String action = actionBean.ActionValue;
        if ("activity".equals(actionBean.ActionType)) {
            Map<String, String> parameters = new HashMap<>();
            // Parameters may be absent. For duplicate keys, HashMap.put keeps the last value.
            if (actionBean.Parameters != null) {
                for (ParametersBean parametersBean : actionBean.Parameters) {
                    parameters.put(parametersBean.Key, parametersBean.Value);
                }
            }
            if ("index".equals(action)) {
                // The "index" extra selects the MainActivity tab: 0 for "index" and 1 for "mall".
                // The launch uses the application context rather than an Activity, and Android
                // needs FLAG_ACTIVITY_NEW_TASK for that or startActivity throws.
                Intent intent = new Intent(App.getContext(), MainActivity.class).putExtra("index", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getContext().startActivity(intent);
            } else if ("mall".equals(action)) {
                Intent intent = new Intent(App.getContext(), MainActivity.class).putExtra("index", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getContext().startActivity(intent);
            } else {
                Class target = resolveActivity(action, parameters);
                if (target != null) {
                    Intent intent = new Intent(App.getContext(), target);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Every parameter goes out as a String extra, including the "url" that
                    // JPushReceiver always adds and the "id" added for "mallgoods".
                    for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                        intent.putExtra(parameter.getKey(), parameter.getValue());
                    }
                    App.getContext().startActivity(intent);
                }
            }
        } else if ("url".equals(actionBean.ActionType)) {
            // In this branch ActionValue is the address itself, and the parameters are ignored.
            // The empty title counts as blank in WebViewActivity, so that screen shows the page's
            // own title when it arrives.
            Intent intent = new Intent(App.getContext(), WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", action);
            intent.putExtra("title", "");
            App.getContext().startActivity(intent);
        }
    }
}
