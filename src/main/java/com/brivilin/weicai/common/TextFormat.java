/*
 * Static display helpers. They show amounts in hundredths as decimals, shorten large counts, print
 * seconds as a clock or a duration, truncate names and titles, pick a payment icon, and name game
 * codes. loadBanner and setupBanner fetch banner data through ApiClient, fill a ConvenientBanner,
 * and send each page tap to ActionRouter. Apart from the banner, the helpers hold no state.
 */
package com.brivilin.weicai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.model.RespBanner;

import java.util.List;

public class TextFormat {
    /**
     * Splits the absolute value so the sign can be added by hand. Otherwise -50 would give integer
     * 0 and lose its sign; here it becomes "-0." plus padTwo(50). For -12345: abs 12345, integer
     * 123, decimal 45.
     */
    public static String formatAmount(int amount) {
        int abs = Math.abs(amount);
        int integer = abs / 100;
        int decimal = abs - integer * 100;
        if (amount >= 0) {
            return integer + "." + MoneyFormatter.padTwo(decimal);
        } else {
            return "-" + integer + "." + MoneyFormatter.padTwo(decimal);
        }
    }

    /**
     * Below 100000 the count is printed as is. From 100000 up it is shown in whole units of 10000
     * with a suffix. 120000 gives 12 with the short suffix; 123456 also gives 12, with the longer
     * suffix that marks a dropped remainder.
     */
    public static String formatCount(int count) {
        String result;
        if (count >= 100000) {
            int tenThousands = count / 10000;
            if (count - tenThousands * 10000 == 0) {
                result = tenThousands + "\u4E07";
            } else {
                result = tenThousands + "\u4E07\u591A";
            }
        } else {
            result = String.valueOf(count);
        }
        return result;
    }

    /**
     * Negative input is clamped to 0. For 3725 seconds: hour 1, min 2, sec 5, each passed through
     * padTwo and joined with colons. Hours are not capped, so 90000 gives hour 25.
     */
    public static String formatClock(int leftSecond) {
        if (leftSecond < 0) {
            leftSecond = 0;
        }
        int hour = leftSecond / 3600;
        int min = (leftSecond - hour * 3600) / 60;
        int sec = leftSecond - hour * 3600 - min * 60;
        return MoneyFormatter.padTwo(hour) + ":" + MoneyFormatter.padTwo(min) + ":" + MoneyFormatter.padTwo(sec);
    }

    /**
     * The name must not be null. Names over 5 characters keep their first 4 plus "...", so
     * "abcdefg" becomes "abcd...". A 5-character name comes back unchanged.
     */
    public static String shortenName(String name) {
        if (name.length() > 5) {
            return name.substring(0, 4) + "...";
        }
        return name;
    }

    /**
     * Same rule as shortenName, but titles over 6 characters keep their first 5.
     */
    public static String shortenTitle(String title) {
        if (title.length() > 6) {
            return title.substring(0, 5) + "...";
        }
        return title;
    }

    /**
     * Uses the same split as formatClock. The hour is printed unpadded with a unit character after
     * it, and ' and " mark minutes and seconds.
     */
    public static String formatDuration(int leftSecond) {
        if (leftSecond < 0) {
            leftSecond = 0;
        }
        int hour = leftSecond / 3600;
        int min = (leftSecond - hour * 3600) / 60;
        int sec = leftSecond - hour * 3600 - min * 60;
        return hour + "\u65F6" + MoneyFormatter.padTwo(min) + "'" + MoneyFormatter.padTwo(sec) +
                "\"";
    }

    /**
     * bankType must not be null because the switch is on a String. Any code other than the three
     * listed falls back to the pay_ali icon.
     */
    public static int payIconRes(String bankType) {
        int iconRes = R.mipmap.pay_ali;
        switch (bankType) {
            case "00001":
                iconRes = R.mipmap.pay_ali;
                break;
            case "00002":
                iconRes = R.mipmap.pay_wechat;
                break;
            case "00003":
                iconRes = R.mipmap.pay_bank_card;
                break;
        }
        return iconRes;
    }

    public static void loadBanner(final ConvenientBanner convenientBanner, String type, String sign) {
        setupBanner(convenientBanner, type, sign, null);
    }

    /**
     * The caller's callback runs first, with the raw response, before the banner is touched. An
     * empty or null list hides the banner. Several items turn on indicators and looping and
     * auto-advance every 5000 ms. A single item turns off indicators, looping and manual paging.
     * On failure only the callback hears about it, and the banner is left as it was.
     */
    public static void setupBanner(final ConvenientBanner convenientBanner, String type, String sign,
                                   final ApiRequest.ResponseCallback<RespBanner> callback) {
        ApiClient.getInstance().fetchBanner(type, sign, new ApiRequest.ResponseCallback<RespBanner>() {
            @Override
            public void onSuccess(final RespBanner resp, boolean cached) {
                if (callback != null) {
                    callback.onSuccess(resp, cached);
                }
                final List<RespBanner.Bean> list = resp.Data;
                if (list != null && !list.isEmpty()) {
                    convenientBanner.setVisibility(View.VISIBLE);
                    if (list.size() > 1) {
                        convenientBanner.setPointViewVisible(true);
                        convenientBanner.setCanLoop(true);
                        convenientBanner.startTurning(5000L);
                    } else if (list.size() == 1) {
                        convenientBanner.setPointViewVisible(false);
                        convenientBanner.setCanLoop(false);
                        convenientBanner.setManualPageable(false);
                    }
                    // Each page holder builds a FrameLayout around a center-cropped ImageView.
                    // UpdateUI loads ImgUrl into it with Glide and installs the tap handler.
                    convenientBanner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new Holder<RespBanner.Bean>() {
                                private ImageView imageView;

                                @Override
                                public View createView(Context context) {
                                    FrameLayout holderView = new FrameLayout(context);
                                    imageView = new ImageView(context);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holderView.addView(imageView);
                                    return holderView;
                                }

                                @Override
                                public void UpdateUI(Context context, final int position, RespBanner.Bean
                                        data) {
                                    Glide.with(context).load(data.ImgUrl).into(imageView);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The bean is read from the captured list by position.
                                            // It is the same list given to setPages, so it matches
                                            // the page's data.
                                            RespBanner.Bean bean = list.get(position);
                                            ActionRouter.route(bean.Action);
                                        }
                                    });
                                }
                            };
                        }
                    }, list);
                    // The two drawables are the indicator's unselected and selected dots.
                    convenientBanner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
                } else {
                    convenientBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Maps a game code to its display title. Unknown codes return an empty string, and gameCode
     * must not be null.
     */
    public static String gameTitle(String gameCode) {
        String title = "";
        switch (gameCode) {
            case "gxks":
                title = "广西快三";
                break;
            case "cqssc":
                title = "重庆时时彩";
                break;
            case "gdklsf":
                title = "广东快乐十分";
                break;
            case "nba":
                title = "NBA";
                break;
            case "cba":
                title = "CBA";
                break;
            case "yc":
                title = "英超";
                break;
            case "dj":
                title = "德甲";
                break;
            case "xj":
                title = "西甲";
                break;
            case "fj":
                title = "法甲";
                break;
            case "yj":
                title = "意甲";
                break;
            case "zc":
                title = "中超";
                break;
            case "turntable":
                title = "转盘";
                break;
        }
        return title;
    }

    /**
     * Opens the game introduction page, which is the API host plus a path with the code. No title
     * extra is sent, so the page's own title is used. The launch starts from an Activity and needs
     * no task flag.
     */
    public static void openGameIntro(Activity activity, String gameCode) {
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("url", ApiRequest.getHost() + "Viewpage/GetGameIntroduce?code=" + gameCode));
    }

}
