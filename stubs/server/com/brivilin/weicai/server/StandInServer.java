package com.brivilin.weicai.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A plain stand-in for the app's game server, which can't be had here. It is not that server: it
 * runs only for the tests and the start command (test class path), on 127.0.0.1 at a free port, and
 * answers every path the app calls with the envelope {State, Message, CurrentTimeStamp, Data},
 * Data computed from the request and from in-memory state seeded from data.json beside it.
 * State is "success", "fail" with a readable Message, or "unlogin" when a path that needs a user
 * gets no known Token header (the token is the account's UserUUID that login hands out).
 * Parameters come as the query string or as form fields, names matched without regard to case.
 * <p>
 * API: {@link #start()} (idempotent; sets System property weicai.host; returns the base URL),
 * {@link #stop()}, {@link #reset()} (state back to the data file), {@link #loginToken(String)}.
 * Test knobs: {@link #setRegistClosed(boolean)}, {@link #verifyCode(String)} (the SMS code last
 * sent to a phone; it is also printed), {@link #beans(String)} (a balance), {@link #lastPrizeId()}
 * (the prize of the latest spin), {@link #setClock(long)}
 * (a fixed "now" for the draws, days and countdowns, 0 = the real clock; it rebuilds the state,
 * so call it first: a test of today's issues pins a time of day, as the last ones are drawn by
 * midnight).
 * <p>
 * Seeded: accounts 13800138000 and 13900139000, both password "123456" (stored as its MD5), with
 * 10000 and 50 beans (BounsMoney); goods ids 1-50 in tags 1 数码 and 2 生活 (tag 0 全部 lists them all), paged by
 * Orderindex/ModifyTime; orders 1001-1006 of 13800138000 (two to pay, one each to ship, to
 * receive, done and closed); try-luck ids 1 and 2; turntable 1 (circle, free, 3 spins a day,
 * Res/wheel.zip) and 2 (square, 100 beans a spin, Res/square.zip), prize ids 101-108 and 201-208,
 * 25 past spins of 13800138000; lotteries gxks, cqssc and gdklsf, one draw every 10 minutes
 * (issue yyyyMMddNNN, NNN 001-144), numbers from the issue number, sealed 60 s before the draw.
 * Decided here: Luck/StartLuck's Data is a text (RespTryLuck); GetPriceRecord's type is 0 for all
 * spins or a TurntableType; Game/Quote plays are all, bigsmall and singledouble, Game/Undertake
 * plays big, small, single and double, amounts in beans, multiples in hundredths; the order list is
 * MALL/GetOrderList with state 0-4 whose items have the order detail's fields plus OrderId,
 * GoodsCount and each goods' Cover, its goods prices as text with two decimals; Account/IsCheckin answers true while today's check-in is
 * still open (the dialog shows on true); layout or_width values are whole percentages.
 */
public class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISSUE_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] TYPES = {"big", "small", "single", "double"};
    // open plays: the types each covers and the position-info field of its multiple
    private static final Map<String, String[]> OPEN_PLAYS = new HashMap<>();
    // the layout XML's elements and their attributes, as the data file writes them
    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)((?:\\s+\\w+=\"[^\"]*\")*)\\s*/?>");
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final int[] PALETTE = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0xFDD835, 0x6D4C41};

    static {
        OPEN_PLAYS.put("all", new String[]{"AllMultiple", "big", "small", "single", "double"});
        OPEN_PLAYS.put("bigsmall", new String[]{"BigSmallMultiple", "big", "small"});
        OPEN_PLAYS.put("singledouble", new String[]{"SingleDoubleMultiple", "single", "double"});
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static String host;
    private static final Map<String, Route> routes = new HashMap<>();
    private static final Set<String> open = new HashSet<>();
    private static final Map<String, byte[]> pngs = new HashMap<>();

    // state, rebuilt by reset()
    private static JsonObject data;
    private static List<JsonObject> accounts, goods, turntables, spins, bets;
    private static Map<Integer, JsonObject> orders;
    private static Map<String, String[]> codes;
    private static Map<String, String> lastSms;
    private static Map<String, byte[]> files;
    private static Map<String, Integer> luckShares;
    private static Set<String> startedPayments;
    private static Random random;
    private static boolean registClosed;
    private static long clock;
    private static int nextId;

    private interface Route {
        Object handle(Request r);
    }

    private static class Request {
        final Map<String, String> params;
        JsonObject user;

        Request(Map<String, String> params) {
            this.params = params;
        }

        String param(String key) {
            String value = params.get(key.toLowerCase());
            return value == null ? "" : value.trim();
        }

        int intParam(String key) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    public static synchronized String start() {
        if (server != null) return host;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", StandInServer::exchange);
        if (routes.isEmpty()) routes();
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a run that
        // never calls stop() still ends.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("weicai.host", host);
        return host;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        host = null;
        System.clearProperty("weicai.host");
    }

    public static synchronized void reset() {
        if (server == null) {
            start();
            return;
        }
        registClosed = false;
        clock = 0;
        load();
    }

    /**
     * Builds the state from the data file, its times counted from now.
     */
    private static void load() {
        data = JsonParser.parseString(resource("data.json").replace("{host}", host)).getAsJsonObject();
        random = new Random(7);
        nextId = 0;
        codes = new HashMap<>();
        lastSms = new HashMap<>();
        files = new HashMap<>();
        luckShares = new HashMap<>();
        startedPayments = new HashSet<>();
        bets = new ArrayList<>();
        spins = new ArrayList<>();
        accounts = new ArrayList<>();
        loadTurntables();
        for (JsonElement e : data.getAsJsonArray("accounts")) addAccount(e.getAsJsonObject().deepCopy());
        loadGoods();
        loadOrders();
    }

    public static synchronized String loginToken(String phone) {
        JsonObject account = account("Phone", phone);
        if (account == null) throw new IllegalArgumentException("no account " + phone);
        return field(account, "UserUUID");
    }

    public static synchronized void setRegistClosed(boolean closed) {
        registClosed = closed;
    }

    public static synchronized String verifyCode(String phone) {
        return lastSms.get(phone);
    }

    public static synchronized int beans(String phone) {
        return intField(account("Phone", phone), "BounsMoney");
    }

    public static synchronized int lastPrizeId() {
        return intField(spins.get(spins.size() - 1), "PrizeId");
    }

    /**
     * Fixes "now" (0 = the real clock) and rebuilds the state from the data file at that time, so
     * seeded orders and spins stay relative to it: call it first in a test.
     */
    public static synchronized void setClock(long epochMillis) {
        clock = epochMillis;
        load();
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("Images/") || path.startsWith("Res/")) {
                serveFile(ex, path);
            } else if (path.startsWith("Viewpage/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> params = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                }
                Route route = routes.get(path.toLowerCase());
                String json;
                synchronized (StandInServer.class) {
                    json = GSON.toJson(route == null ? envelope("fail", "没有这个接口: " + path, null)
                            : answer(path, route, params, ex.getRequestHeaders().getFirst("Token")));
                }
                send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> answer(String path, Route route, Map<String, String> params, String token) {
        Request r = new Request(params);
        r.user = token == null || token.isEmpty() ? null : account("UserUUID", token);
        if (r.user == null && !open.contains(path.toLowerCase())) return envelope("unlogin", "请先登录", null);
        try {
            return envelope("success", "", route.handle(r));
        } catch (Fail f) {
            return envelope("fail", f.getMessage(), null);
        }
    }

    private static Map<String, Object> envelope(String state, String message, Object payload) {
        return map("State", state, "Message", message, "CurrentTimeStamp", String.valueOf(millis()), "Data", payload);
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * Images/<name> (an uploaded avatar, else a solid placeholder PNG) and Res/<file>.zip, with
     * single byte ranges ("bytes=a-b", "bytes=a-", "bytes=-n") answered 206.
     */
    private static void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body;
        synchronized (StandInServer.class) {
            body = files.get(path);
            if (body == null && path.startsWith("Images/") && path.endsWith(".png")) {
                body = pngs.computeIfAbsent(path, StandInServer::png);
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png" : "image/jpeg";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, body);
            return;
        }
        String[] ends = range.substring(6).split(",")[0].split("-", -1);
        long from, to = body.length - 1;
        try {
            if (ends[0].trim().isEmpty()) {
                from = Math.max(0, body.length - Long.parseLong(ends[1].trim()));
            } else {
                from = Long.parseLong(ends[0].trim());
                if (!ends[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(ends[1].trim()));
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            from = body.length;
        }
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- paths

    private static void on(String path, boolean needsUser, Route route) {
        routes.put(path.toLowerCase(), route);
        if (!needsUser) open.add(path.toLowerCase());
    }

    private static void routes() {
        // content
        on("Content/GetInitParam", false, r -> data.get("initParam"));
        on("Content/GetBanner", false, r -> {
            JsonArray banners = data.getAsJsonObject("banners").getAsJsonArray(r.param("type") + "/" + r.param("sign"));
            return banners == null ? new JsonArray() : banners;
        });
        on("Content/GetLayout", false, r -> {
            JsonElement layout = data.getAsJsonObject("layouts").get(r.param("viewCode"));
            if (layout == null) throw new Fail("没有这个页面: " + r.param("viewCode"));
            return layout;
        });
        on("Content/GetIndexContent", false, r -> {
            List<Object> panels = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("indexContent")) {
                JsonObject panel = e.getAsJsonObject();
                panels.add(map("Title", field(panel, "Title"), "PanelCode", field(panel, "PanelCode"), "ContentItemList", games(panel.getAsJsonArray("Games"))));
            }
            return panels;
        });
        on("Content/GetNoticeContent", false, r -> data.get("notices"));
        on("Account/GetMyGame", true, r -> games(r.user.getAsJsonArray("MyGames")));

        // account
        on("FunctionSwitch/RegistIsClose", false, r -> registClosed);
        on("Account/CheckPhoneRegisted", false, r -> map("IsRegisted", account("Phone", r.param("phone")) != null));
        on("Account/SendRegistVerifyCode", false, r -> {
            if (!r.param("phone").matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            if (account("Phone", r.param("phone")) != null) throw new Fail("该手机号已注册");
            return sendCode("regist", r.param("phone"));
        });
        on("Account/SendForgetPassWordVerifyCode", false, r -> {
            if (account("Phone", r.param("phone")) == null) throw new Fail("该手机号未注册");
            return sendCode("forget", r.param("phone"));
        });
        on("Account/Register", false, r -> {
            if (registClosed) throw new Fail("暂不开放注册");
            String phone = r.param("Phone");
            if (account("Phone", phone) != null) throw new Fail("该手机号已注册");
            if (r.param("password").isEmpty()) throw new Fail("请输入密码");
            checkCode("regist", phone, r);
            JsonObject account = data.getAsJsonObject("newAccount").deepCopy();
            account.addProperty("Phone", phone);
            account.addProperty("Password", r.param("password"));
            account.addProperty("AccountName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            account.addProperty("DeviceInfo", r.param("deviceInfo"));
            account.add("Address", map2json(map("MailName", "", "MailPhone", phone, "AddressDetail", "")));
            return loginData(addAccount(account));
        });
        on("Account/UserLogin", false, r -> {
            JsonObject account = account("Phone", r.param("usernameOrPhone"));
            if (account == null) account = account("AccountName", r.param("usernameOrPhone"));
            if (account == null) throw new Fail("账号不存在");
            if (!field(account, "Password").equalsIgnoreCase(r.param("password"))) throw new Fail("密码错误");
            return loginData(account);
        });
        on("Account/ResetPassWord", false, r -> {
            JsonObject account = account("Phone", r.param("Phone"));
            if (account == null) throw new Fail("该手机号未注册");
            if (r.param("newpassword").isEmpty()) throw new Fail("请输入新密码");
            checkCode("forget", r.param("Phone"), r);
            account.addProperty("Password", r.param("newpassword"));
            return "密码重置成功";
        });
        on("Account/GetAccountSummary", true, r -> {
            Map<String, Object> summary = map("CouponCount", coupons(r.user, false).size());
            for (String key : new String[]{"AccountName", "Birth", "Sex", "AccountIconUrl", "AccountLevel", "AccountLevelName", "GoldMoney", "BounsMoney", "Phone", "Score"}) {
                summary.put(key, r.user.get(key));
            }
            return summary;
        });
        on("Account/GetAccountMoneySummary", true, r -> map("MyValidCouponList", coupons(r.user, false), "MyInValidCouponList", coupons(r.user, true)));
        on("Account/UpdateUserInfo", true, StandInServer::updateUserInfo);

        // check-in: a streak of days, the day's bonus once a day
        on("Account/IsCheckin", true, r -> !today().equals(field(r.user, "CheckinDate")));
        on("Account/GetCheckinList", true, r -> {
            int take = r.intParam("takeCount") > 0 ? r.intParam("takeCount") : 7;
            int streak = streak(r.user);
            List<Object> days = new ArrayList<>();
            for (int n = 0; n < take; n++) days.add(checkinDay(checkinBonus(n + 1), n < streak));
            boolean extraClaimed = streak > take && today().equals(field(r.user, "CheckinDate"));
            return map("CheckInDays", days, "TotalCount", streak, "ExtraCheckInDay", checkinDay(intField(data, "checkinExtraBonus"), extraClaimed));
        });
        on("Account/Checkin", true, r -> {
            if (today().equals(field(r.user, "CheckinDate"))) throw new Fail("今天已经签到过了");
            int streak = streak(r.user) + 1;
            int bonus = checkinBonus(streak);
            addBeans(r.user, bonus);
            r.user.addProperty("CheckinDate", today());
            r.user.addProperty("CheckinStreak", streak);
            return map("CheckInDate", today(), "BonusValue", bonus, "TotalCount", streak);
        });

        // mall
        on("Mall/GetGoodsTag", false, r -> data.get("tags"));
        on("Mall/GetGoodsList", false, r -> {
            int size = r.intParam("pageCount") > 0 ? r.intParam("pageCount") : 20;
            int lastIndex = r.intParam("lastOrderindex");
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject item : goods) {
                int index = intField(item, "Orderindex");
                if ((r.intParam("tagId") == 0 || intField(item, "TagId") == r.intParam("tagId")) && field(item, "GoodsName").contains(r.param("keyword"))
                        && (index > lastIndex || index == lastIndex && field(item, "ModifyTime").compareTo(r.param("lastModifyTime")) > 0)) {
                    page.add(item);
                    if (page.size() == size) break;
                }
            }
            return page;
        });
        on("Luck/GetLuckList", false, r -> data.get("lucks"));
        on("Luck/StartLuck", true, r -> {
            JsonObject luck = find(data.getAsJsonArray("lucks"), "LuckId", r.intParam("luckId"));
            if (luck == null) throw new Fail("活动不存在");
            if (r.intParam("attendCount") <= 0) throw new Fail("请选择份数");
            int cost = intField(luck, "RequireBonusOnce") * r.intParam("attendCount");
            takeBeans(r.user, cost);
            int shares = luckShares.merge(field(r.user, "Phone") + ":" + r.intParam("luckId"), r.intParam("attendCount"), Integer::sum);
            return "参与" + field(luck, "LuckName") + r.intParam("attendCount") + "份，花费" + cost + "猜豆，累计" + shares + "份";
        });

        // orders and payment
        on("MALL/GetOrderList", true, r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject order : orders.values()) {
                if (!field(order, "Phone").equals(field(r.user, "Phone"))) continue;
                int state = orderState(order);
                int tab = r.intParam("state");
                if (tab == 0 || tab == 1 && state == 0 || tab == 2 && state == 4 || tab == 3 && (state == 5 || state == 6) || tab == 4 && state == 8) {
                    // The list sends the goods prices as text with two decimals; the detail keeps numbers.
                    JsonObject out = orderOut(order);
                    for (JsonElement line : out.getAsJsonArray("OrderGoodsList")) {
                        for (String key : new String[]{"Price", "DiscountPrice"}) {
                            line.getAsJsonObject().addProperty(key, String.format(java.util.Locale.ROOT, "%.2f", line.getAsJsonObject().get(key).getAsDouble()));
                        }
                    }
                    list.add(0, out);
                }
            }
            return list;
        });
        on("MALL/GetOrderDetails", true, r -> orderOut(order(r, r.intParam("orderId"))));
        on("MALL/CancelOrder", true, r -> {
            JsonObject order = order(r, r.intParam("orderId"));
            if (orderState(order) != 0) throw new Fail("该订单不能取消");
            order.addProperty("OrderState", 3);
            return "订单已取消";
        });
        on("MALL/DeleteOrder", true, r -> {
            JsonObject order = order(r, r.intParam("orderId"));
            if (!Arrays.asList(1, 2, 3, 7, 8).contains(orderState(order))) throw new Fail("该订单不能删除");
            orders.remove(intField(order, "OrderId"));
            return "订单已删除";
        });
        on("MALL/GoodsOrderReadyPay", true, r -> {
            JsonObject order = payableOrder(r, r.intParam("goodsOrderId"));
            return map("PayMoney", order.get("TotalPrice"), "PayTypeList", data.get("payTypes"), "CountdownSecond", payCountdown(order));
        });
        on("Payment/StartPayment", true, r -> {
            if (find(data.getAsJsonArray("payTypes"), "TypeCode", r.param("PayTypeCode")) == null) throw new Fail("不支持的支付方式");
            String business = r.param("BusinessCode").isEmpty() ? "ORDER" : r.param("BusinessCode");
            JsonObject parameter;
            try {
                parameter = JsonParser.parseString(r.param("BusinessParameter")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("支付参数不正确");
            }
            int id = "ORDER".equals(business) ? intField(parameter, "GoodsOrderId") : intField(parameter, "CouponTypeFreeId");
            if ("ORDER".equals(business)) payableOrder(r, id);
            startedPayments.add(business + ":" + id);
            return "pay_type=" + r.param("PayTypeCode") + "&business=" + business + "&id=" + id + "&serial=" + (++nextId);
        });
        on("Payment/PaymentIsSuccess", true, r -> {
            String business = r.param("BusinessCode").isEmpty() ? "ORDER" : r.param("BusinessCode");
            if (!startedPayments.contains(business + ":" + r.intParam("BusinessParameter"))) throw new Fail("订单未支付");
            if ("ORDER".equals(business)) {
                JsonObject order = order(r, r.intParam("BusinessParameter"));
                if (orderState(order) == 0) {
                    order.addProperty("OrderState", 4);
                    order.addProperty("PayTime", now().format(TIME));
                }
            }
            return "支付成功";
        });

        // turntables
        on("Turntable/GetTurntableBaseInfo", false, r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject t : turntables) {
                JsonObject bean = t.deepCopy();
                for (String key : new String[]{"Prizes", "ResFile", "DailyCount", "IntervalSecond"}) bean.remove(key);
                list.add(bean);
            }
            return list;
        });
        on("Turntable/GetDailyTurntableCount", true, r -> {
            JsonObject t = turntable(r);
            return map("DailyRemainCount", remainingSpins(r.user, t), "IntervalSecond", waitSeconds(r.user, t));
        });
        on("Turntable/StartTurn", true, r -> spin(r.user, turntable(r)));
        on("Turntable/GetPriceRecord", true, r -> {
            int size = r.intParam("pageCount") > 0 ? r.intParam("pageCount") : 20;
            List<Object> page = new ArrayList<>();
            for (int n = spins.size() - 1; n >= 0 && page.size() < size; n--) {
                JsonObject spin = spins.get(n);
                if (field(spin, "Phone").equals(field(r.user, "Phone")) && (r.intParam("type") == 0 || intField(spin, "TurntableType") == r.intParam("type"))
                        && (r.intParam("minLogId") <= 0 || intField(spin, "LogId") < r.intParam("minLogId"))) {
                    JsonObject record = spin.deepCopy();
                    record.remove("Phone");
                    record.remove("TurntableId");
                    page.add(record);
                }
            }
            return page;
        });

        // lotteries: the same three paths in each lottery's own names
        String[][] names = {{"Kuaisan", "gxks"}, {"Shishicai", "cqssc"}, {"kuaileshifen", "gdklsf"}};
        for (String[] name : names) {
            Function<Request, JsonObject> pick = r -> lottery(r.param("code").isEmpty() ? name[1] : r.param("code"));
            on("Game/Get" + name[0] + "ScheduleList", false, r -> schedule(pick.apply(r), r));
            on("Game/Get" + name[0] + "DataInfo", false, r -> drawInfo(pick.apply(r)));
            on("Game/Get" + name[0] + "LotteryResult", false, r -> history(pick.apply(r), r));
            on("Game/Get" + name[0] + "LotteryTrend", false, r -> history(pick.apply(r), r));
        }
        on("Game/GetQuoteOrUndertakeSummaryInfo", false, r -> {
            JsonObject lottery = lottery(r.param("code"));
            String number = issue(lottery, r.param("lotterynumber")).number;
            return map("QuoteList", summary(lottery, number, true), "UndertakeList", summary(lottery, number, false));
        });
        on("Game/GetPositionInfo", true, r -> {
            JsonObject lottery = lottery(r.param("Code"));
            Map<String, Object> info = map("Code", field(lottery, "code"), "LotteryNumber", issue(lottery, r.param("LotteryNumber")).number,
                    "BonusMoney", intField(r.user, "BounsMoney"));
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("multiples").entrySet()) info.put(e.getKey(), e.getValue());
            return info;
        });
        on("Game/Quote", true, r -> bet(r, true));
        on("Game/Undertake", true, r -> bet(r, false));
    }

    // ---------------------------------------------------------------- accounts

    private static JsonObject addAccount(JsonObject account) {
        String phone = field(account, "Phone");
        account.addProperty("UserUUID", UUID.nameUUIDFromBytes(("weicai:" + phone).getBytes(StandardCharsets.UTF_8)).toString());
        if (!account.has("AccountIconUrl")) account.addProperty("AccountIconUrl", host + "Images/head_default.png");
        // past spins, one a day back from yesterday, for the prize records
        for (int n = intField(account, "SpinRecords"); n > 0; n--) {
            JsonObject t = turntables.get(n % turntables.size());
            JsonArray prize = t.getAsJsonArray("Prizes").get(n % t.getAsJsonArray("Prizes").size()).getAsJsonArray();
            recordSpin(account, t, prize, now().minusDays(n));
        }
        accounts.add(account);
        return account;
    }

    private static JsonObject account(String key, String value) {
        for (JsonObject account : accounts) {
            if (field(account, key).equals(value)) return account;
        }
        return null;
    }

    private static Map<String, Object> loginData(JsonObject account) {
        account.addProperty("LastJoinTime", now().format(TIME));
        return map("UserUUID", field(account, "UserUUID"), "LastJoinTime", field(account, "LastJoinTime"), "ServerId", 1, "PusherUUID", field(account, "UserUUID"));
    }

    /**
     * An SMS code and the action code that the register or reset must bring back with it.
     */
    private static String sendCode(String purpose, String phone) {
        String action = Long.toHexString(random.nextLong());
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, new String[]{action, code});
        lastSms.put(phone, code);
        System.out.println("[stand-in server] SMS to " + phone + ": " + code);
        return action;
    }

    private static void checkCode(String purpose, String phone, Request r) {
        String[] sent = codes.get(purpose + ":" + phone);
        if (sent == null || !sent[0].equals(r.param("Actioncode"))) throw new Fail("请先获取验证码");
        if (!sent[1].equals(r.param("Verifycode"))) throw new Fail("验证码错误");
        codes.remove(purpose + ":" + phone);
    }

    private static Object updateUserInfo(Request r) {
        String[][] fields = {{"sex", "Sex"}, {"birthday", "Birth"}, {"username", "AccountName"}};
        boolean changed = false;
        for (String[] field : fields) {
            if (r.params.containsKey(field[0])) {
                if (r.param(field[0]).isEmpty()) throw new Fail("资料不能为空");
                r.user.addProperty(field[1], r.param(field[0]));
                changed = true;
            }
        }
        if (r.params.containsKey("head")) {
            JsonObject head;
            byte[] image;
            try {
                head = JsonParser.parseString(r.param("head")).getAsJsonObject();
                image = Base64.getMimeDecoder().decode(field(head, "FileInfo"));
            } catch (RuntimeException e) {
                throw new Fail("头像格式不正确");
            }
            if (image.length == 0) throw new Fail("头像格式不正确");
            String original = field(head, "OriginalFileName");
            String name = "Images/head_" + field(r.user, "Phone") + "_" + (++nextId) + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".png");
            files.put(name, image);
            r.user.addProperty("AccountIconUrl", host + name);
            return host + name;
        }
        if (!changed) throw new Fail("没有要修改的资料");
        return "修改成功";
    }

    private static List<Object> coupons(JsonObject account, boolean used) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : account.getAsJsonArray("Coupons")) {
            JsonObject coupon = e.getAsJsonObject().deepCopy();
            if (coupon.remove("Used").getAsBoolean() == used) list.add(coupon);
        }
        return list;
    }

    private static void addBeans(JsonObject account, int beans) {
        account.addProperty("BounsMoney", intField(account, "BounsMoney") + beans);
    }

    private static void takeBeans(JsonObject account, int beans) {
        if (intField(account, "BounsMoney") < beans) throw new Fail("猜豆余额不足");
        addBeans(account, -beans);
    }

    /**
     * Days checked in in a row up to today, or up to yesterday while today is still open.
     */
    private static int streak(JsonObject account) {
        String last = field(account, "CheckinDate");
        boolean current = last.equals(today()) || last.equals(now().toLocalDate().minusDays(1).format(DAY));
        return current ? intField(account, "CheckinStreak") : 0;
    }

    private static int checkinBonus(int day) {
        JsonArray bonus = data.getAsJsonArray("checkinBonus");
        return day <= bonus.size() ? bonus.get(day - 1).getAsInt() : intField(data, "checkinExtraBonus");
    }

    private static Map<String, Object> checkinDay(int bonus, boolean claimed) {
        return map("BonusValue", bonus, "Description", bonus + "猜豆", "State", claimed ? 1 : 0);
    }

    private static List<Object> games(JsonArray codes) {
        List<Object> list = new ArrayList<>();
        for (JsonElement code : codes) list.add(find(data.getAsJsonArray("games"), "Code", code.getAsString()));
        return list;
    }

    // ---------------------------------------------------------------- goods and orders

    /**
     * Each goods template comes in goodsCopies numbered copies; ids and Orderindex run in order.
     */
    private static void loadGoods() {
        goods = new ArrayList<>();
        JsonArray templates = data.getAsJsonArray("goods");
        for (int copy = 0; copy < intField(data, "goodsCopies"); copy++) {
            for (int t = 0; t < templates.size(); t++) {
                JsonObject item = templates.get(t).getAsJsonObject().deepCopy();
                int id = goods.size() + 1;
                item.addProperty("GoodsId", id);
                item.addProperty("GoodsName", field(item, "GoodsName") + " " + (copy + 1));
                item.addProperty("GoodsCover", host + "Images/goods_" + (t + 1) + ".png");
                item.addProperty("HotTagName", item.get("IsPromotion").getAsBoolean() ? host + "Images/hot.png" : "");
                item.addProperty("Orderindex", id);
                item.addProperty("ModifyTime", LocalDateTime.of(2024, 1, 1, 8, 0).plusMinutes(id).format(TIME));
                goods.add(item);
            }
        }
    }

    private static void loadOrders() {
        orders = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject order = new JsonObject();
            LocalDateTime created = now().minusHours(intField(seed, "AgeHours"));
            int state = intField(seed, "OrderState");
            for (String key : new String[]{"OrderId", "Phone", "OrderState", "ShippingFee", "CouponList"}) order.add(key, seed.get(key));
            order.addProperty("OrderSN", "WC" + created.format(ISSUE_DAY) + intField(seed, "OrderId"));
            order.add("Address", account("Phone", field(seed, "Phone")).get("Address"));
            order.addProperty("CreateTime", created.format(TIME));
            order.addProperty("PayTime", state >= 4 && state != 7 ? created.plusMinutes(5).format(TIME) : "");
            JsonArray lines = new JsonArray();
            double total = intField(seed, "ShippingFee");
            int count = 0;
            for (JsonElement g : seed.getAsJsonArray("Goods")) {
                JsonObject item = find(goods, "GoodsId", g.getAsJsonArray().get(0).getAsInt());
                int n = g.getAsJsonArray().get(1).getAsInt();
                lines.add(map2json(map("GoodsId", item.get("GoodsId"), "ModelName", item.get("GoodsName"), "ModelDetails", item.get("ModelDetails"),
                        "Cover", item.get("GoodsCover"), "Count", n, "Price", item.get("Price"), "DiscountPrice", item.get("MinDiscountPrice"),
                        "UseGoldCount", 0, "UseGoldMoney", 0)));
                total += n * item.get("MinDiscountPrice").getAsDouble();
                count += n;
            }
            for (JsonElement c : seed.getAsJsonArray("CouponList")) {
                total -= intField(c.getAsJsonObject(), "Number") * c.getAsJsonObject().get("MinusValue").getAsDouble();
            }
            order.add("OrderGoodsList", lines);
            order.addProperty("GoodsCount", count);
            order.addProperty("TotalPrice", Math.round(total * 100) / 100.0);
            orders.put(intField(order, "OrderId"), order);
        }
    }

    private static JsonObject order(Request r, int id) {
        JsonObject order = orders.get(id);
        if (order == null || !field(order, "Phone").equals(field(r.user, "Phone"))) throw new Fail("订单不存在");
        return order;
    }

    private static JsonObject payableOrder(Request r, int id) {
        JsonObject order = order(r, id);
        if (orderState(order) != 0) throw new Fail("该订单不能支付");
        return order;
    }

    /**
     * An order left unpaid past its pay time becomes 2 (timed out).
     */
    private static int orderState(JsonObject order) {
        if (intField(order, "OrderState") == 0 && payCountdown(order) <= 0) order.addProperty("OrderState", 2);
        return intField(order, "OrderState");
    }

    private static int payCountdown(JsonObject order) {
        LocalDateTime deadline = LocalDateTime.parse(field(order, "CreateTime"), TIME).plusMinutes(intField(data, "payMinutes"));
        return (int) Math.max(0, Duration.between(now(), deadline).getSeconds());
    }

    private static JsonObject orderOut(JsonObject order) {
        JsonObject out = order.deepCopy();
        out.remove("Phone");
        out.addProperty("OrderState", orderState(order));
        out.addProperty("CountdownSecond", orderState(order) == 0 ? payCountdown(order) : 0);
        return out;
    }

    // ---------------------------------------------------------------- turntables

    /**
     * Each turntable's layout XML gives its prize ids (sp_relation), the images of its zip (every
     * file_name* and fn_hight value) and the same layout as TurntableInfo JSON.
     */
    private static void loadTurntables() {
        turntables = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("turntables")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            JsonObject parts = new JsonObject();
            JsonArray relations = new JsonArray();
            Set<String> images = new TreeSet<>();
            JsonObject layout = new JsonObject();
            Matcher element = ELEMENT.matcher(field(t, "LayoutXml"));
            while (element.find()) {
                String name = element.group(1);
                JsonObject part = new JsonObject();
                for (Matcher attribute = ATTRIBUTE.matcher(element.group(2)); attribute.find(); ) {
                    String key = attribute.group(1), value = attribute.group(2);
                    if (key.startsWith("file_name") || key.equals("fn_hight")) images.add(value);
                    if (name.equals("turntable_bk")) {
                        layout.addProperty("turntable_bk", value);
                    } else if (name.equals("sp_relation")) {
                        part.add(key.equals("square_idx") ? "section_idx" : key, number(value));
                    } else {
                        // the circle reads ani_hit's first image as file_name1, the square as file_name
                        String field = name.equals("ani_hit") && key.equals("file_name") ? "file_name1" : key;
                        part.add(name.replace("turntable_", "") + "_" + field, number(value));
                    }
                }
                if (name.equals("sp_relation")) relations.add(part);
                else if (!name.equals("turntable_bk") && !name.equals("turntable")) parts.add(name, part);
            }
            JsonObject body = parts.getAsJsonObject("turntable_body");
            if (!body.has("body_sections")) body.addProperty("body_sections", relations.size());
            body.add("body_sp_relation", relations);
            layout.add("turntable", parts);
            byte[] zip = zip(images);
            files.put("Res/" + field(t, "ResFile"), zip);
            t.add("LayoutJson", layout);
            t.addProperty("ResUrl", host + "Res/" + field(t, "ResFile"));
            t.addProperty("ResMD5", md5(zip));
            turntables.add(t);
        }
    }

    private static JsonObject turntable(Request r) {
        JsonObject t = find(turntables, "TurntableId", r.intParam("TurntableId"));
        if (t == null) throw new Fail("转盘不存在");
        return t;
    }

    private static int remainingSpins(JsonObject account, JsonObject t) {
        if (intField(t, "DrainMoney") > 0) return 0;
        int used = 0;
        for (JsonObject spin : spins) {
            if (field(spin, "Phone").equals(field(account, "Phone")) && intField(spin, "TurntableId") == intField(t, "TurntableId")
                    && field(spin, "TurnTime").startsWith(today())) used++;
        }
        return Math.max(0, intField(t, "DailyCount") - used);
    }

    private static int waitSeconds(JsonObject account, JsonObject t) {
        for (int n = spins.size() - 1; n >= 0; n--) {
            JsonObject spin = spins.get(n);
            if (field(spin, "Phone").equals(field(account, "Phone")) && intField(spin, "TurntableId") == intField(t, "TurntableId")) {
                LocalDateTime next = LocalDateTime.parse(field(spin, "TurnTime"), TIME).plusSeconds(intField(t, "IntervalSecond"));
                return (int) Math.max(0, Duration.between(now(), next).getSeconds());
            }
        }
        return 0;
    }

    /**
     * A free turntable spends one of the day's spins, a paid one its DrainMoney; the prize, drawn
     * from the turntable's prizes, adds its beans.
     */
    private static Object spin(JsonObject account, JsonObject t) {
        boolean free = intField(t, "DrainMoney") == 0;
        if (free && remainingSpins(account, t) <= 0) throw new Fail("今日免费次数已用完");
        if (waitSeconds(account, t) > 0) throw new Fail("请稍后再转");
        takeBeans(account, intField(t, "DrainMoney"));
        JsonArray prizes = t.getAsJsonArray("Prizes");
        JsonArray prize = prizes.get(random.nextInt(prizes.size())).getAsJsonArray();
        addBeans(account, prize.get(2).getAsInt());
        recordSpin(account, t, prize, now());
        boolean won = prize.get(2).getAsInt() > 0;
        return map("PrizeId", prize.get(0).getAsInt(), "StatementTxt", won ? "恭喜获得" + prize.get(1).getAsString() : "谢谢参与，再接再厉",
                "DailyRemainCount", remainingSpins(account, t), "IntervalSecond", intField(t, "IntervalSecond"), "BonusMoney", intField(account, "BounsMoney"));
    }

    private static void recordSpin(JsonObject account, JsonObject t, JsonArray prize, LocalDateTime time) {
        spins.add(map2json(map("LogId", spins.size() + 1, "Phone", field(account, "Phone"), "TurntableId", intField(t, "TurntableId"),
                "TurntableType", intField(t, "TurntableType"), "TurntableName", field(t, "TurntableName"), "DrainMoney", intField(t, "DrainMoney"),
                "TurnTime", time.format(TIME), "IsPrize", prize.get(2).getAsInt() > 0, "PrizeId", prize.get(0).getAsInt(),
                "PrizeName", prize.get(1).getAsString())));
    }

    // ---------------------------------------------------------------- lotteries

    private static class Issue {
        LocalDate day;
        int ordinal;
        String number;

        Issue(LocalDate day, int ordinal) {
            this.day = day;
            this.ordinal = ordinal;
            this.number = day.format(ISSUE_DAY) + String.format("%03d", ordinal);
        }

        LocalDateTime drawTime() {
            int interval = intField(data, "drawIntervalSeconds");
            return day.atStartOfDay().plusSeconds((long) ordinal * interval - interval / 2);
        }

        int sealSeconds() {
            return (int) Math.max(0, Duration.between(now(), drawTime().minusSeconds(intField(data, "sealSeconds"))).getSeconds());
        }

        Issue previous() {
            return ordinal > 1 ? new Issue(day, ordinal - 1) : new Issue(day.minusDays(1), perDay());
        }
    }

    private static int perDay() {
        return 86400 / intField(data, "drawIntervalSeconds");
    }

    private static JsonObject lottery(String code) {
        JsonObject lottery = find(data.getAsJsonArray("lotteries"), "code", code);
        if (lottery == null) throw new Fail("没有这个彩种: " + code);
        return lottery;
    }

    private static Issue issue(JsonObject lottery, String number) {
        try {
            Issue issue = new Issue(LocalDate.parse(number.substring(0, 8), ISSUE_DAY), Integer.parseInt(number.substring(8)));
            if (number.length() == 11 && issue.ordinal >= 1 && issue.ordinal <= perDay()) return issue;
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Fail("没有这一期: " + number);
    }

    private static Issue lastDrawn() {
        LocalDateTime now = now();
        int interval = intField(data, "drawIntervalSeconds");
        int n = (now.toLocalTime().toSecondOfDay() + interval / 2) / interval;
        return n == 0 ? new Issue(now.toLocalDate().minusDays(1), perDay()) : new Issue(now.toLocalDate(), n);
    }

    /**
     * The draw of an issue: numbers from a generator seeded with the lottery and issue number.
     */
    private static Map<String, Object> draw(JsonObject lottery, Issue issue, String prefix) {
        Random numbers = new Random((field(lottery, "code") + issue.number).hashCode());
        List<Integer> drawn = new ArrayList<>();
        int sum = 0;
        while (drawn.size() < intField(lottery, "count")) {
            int value = intField(lottery, "min") + numbers.nextInt(intField(lottery, "max") - intField(lottery, "min") + 1);
            if (lottery.get("distinct").getAsBoolean() && drawn.contains(value)) continue;
            drawn.add(value);
            sum += value;
        }
        Map<String, Object> bean = map(prefix.isEmpty() ? "LotteryNumber" : "PreLotteryNumber", issue.number,
                prefix.isEmpty() ? "ShowNumber" : "PreShowNumber", issue.number, "LotteryTime", issue.drawTime().format(TIME),
                "BigOrSmall", sum >= intField(lottery, "bigFrom") ? "big" : "small", "SingleOrDouble", sum % 2 == 1 ? "single" : "double", "Sum", sum);
        for (int n = 0; n < drawn.size(); n++) bean.put(prefix + "Result" + (n + 1), drawn.get(n));
        return bean;
    }

    private static Object drawInfo(JsonObject lottery) {
        Issue last = lastDrawn();
        int next = (int) Duration.between(now(), last.drawTime().plusSeconds(intField(data, "drawIntervalSeconds"))).getSeconds();
        return map("PreInfo", draw(lottery, last, "Pre"), "NextCountdownSeconds", next);
    }

    /**
     * A day's issues not yet drawn, after the given number, from today up to scheduleDays ahead.
     */
    private static Object schedule(JsonObject lottery, Request r) {
        LocalDate today = now().toLocalDate(), max = today.plusDays(intField(data, "scheduleDays")), day;
        try {
            day = r.param("date").isEmpty() ? today : LocalDate.parse(r.param("date"), DAY);
        } catch (RuntimeException e) {
            throw new Fail("日期格式不正确");
        }
        int size = r.intParam("pagecount") > 0 ? r.intParam("pagecount") : 10;
        List<Object> list = new ArrayList<>();
        for (int n = 1; n <= perDay() && list.size() < size && !day.isBefore(today) && !day.isAfter(max); n++) {
            Issue issue = new Issue(day, n);
            if (!issue.drawTime().isAfter(now()) || issue.number.compareTo(r.param("lotterynumber")) <= 0) continue;
            Map<String, Object> bean = map("LotteryNumber", issue.number, "ShowNumber", issue.number,
                    "LotteryTime", issue.drawTime().format(TIME), "BetSealCountdownSeconds", issue.sealSeconds(), "Statue", issue.sealSeconds() > 0 ? 0 : 1);
            int opened = 0, wagered = 0;
            Set<String> players = new HashSet<>();
            for (JsonObject bet : bets(lottery, issue.number)) {
                players.add(field(bet, "Phone"));
                if (bet.get("Quote").getAsBoolean()) opened += intField(bet, "Amount") * (bet.getAsJsonArray("Types").size());
                else wagered += intField(bet, "Amount");
            }
            for (String type : TYPES) opened += houseMoney(lottery, issue.number, type, 0) + houseMoney(lottery, issue.number, type, 1);
            bean.put("Participation", players.size());
            bean.put("OpenAmount", opened);
            bean.put("WagerAmount", wagered);
            bean.put("DealAmount", Math.min(opened, wagered));
            bean.put("Attend", r.user != null && players.contains(field(r.user, "Phone")));
            list.add(bean);
        }
        return map("ThisDate", today.format(DAY), "MaxDate", max.format(DAY), "CurrentDate", day.format(DAY), "ScheduleList", list);
    }

    /**
     * Draws back from the last one to the start of historyDays ago, before the given number.
     */
    private static Object history(JsonObject lottery, Request r) {
        int size = r.intParam("pagecount") > 0 ? r.intParam("pagecount") : 20;
        LocalDate first = now().toLocalDate().minusDays(intField(data, "historyDays"));
        List<Object> list = new ArrayList<>();
        for (Issue issue = lastDrawn(); !issue.day.isBefore(first) && list.size() < size; issue = issue.previous()) {
            if (r.param("lotterynumber").isEmpty() || issue.number.compareTo(r.param("lotterynumber")) < 0) list.add(draw(lottery, issue, ""));
        }
        return list;
    }

    private static List<JsonObject> bets(JsonObject lottery, String number) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject bet : bets) {
            if (field(bet, "Code").equals(field(lottery, "code")) && field(bet, "LotteryNumber").equals(number)) list.add(bet);
        }
        return list;
    }

    private static int defaultMultiple(String type) {
        return intField(data.getAsJsonObject("multiples"), type.equals("big") || type.equals("small") ? "BigSmallMultiple" : "SingleDoubleMultiple");
    }

    /**
     * The house's two standing opens of a type, at the default multiple and 0.10 below it.
     */
    private static int houseMoney(JsonObject lottery, String number, String type, int k) {
        return 100 * (5 + ((field(lottery, "code") + number + type + k).hashCode() & 0x7fffffff) % 50);
    }

    /**
     * Opens (quote) or bets (undertake) of an issue per type: money by multiple, best multiple first.
     */
    private static List<Object> summary(JsonObject lottery, String number, boolean quote) {
        List<Object> list = new ArrayList<>();
        for (String type : TYPES) {
            TreeMap<Integer, Integer> byMultiple = new TreeMap<>(Collections.reverseOrder());
            if (quote) {
                for (int k = 0; k < 2; k++) byMultiple.merge(defaultMultiple(type) - 10 * k, houseMoney(lottery, number, type, k), Integer::sum);
            }
            for (JsonObject bet : bets(lottery, number)) {
                if (bet.get("Quote").getAsBoolean() == quote && bet.getAsJsonArray("Types").contains(new JsonPrimitive(type))) {
                    byMultiple.merge(intField(bet, "Multiple"), intField(bet, "Amount"), Integer::sum);
                }
            }
            List<Object> details = new ArrayList<>();
            int money = 0;
            for (Map.Entry<Integer, Integer> e : byMultiple.entrySet()) {
                details.add(map("Multiple", e.getKey(), "Money", e.getValue()));
                money += e.getValue();
            }
            list.add(map("BettingType", type, "ReferenceMultiple", byMultiple.isEmpty() ? defaultMultiple(type) : byMultiple.firstKey(),
                    "ReferenceMoney", money, "DetailsList", details));
        }
        return list;
    }

    /**
     * An open (Game/Quote) costs amount x the play's multiple, a bet (Game/Undertake) the amount, at
     * the best open multiple of its type; both only before the issue is sealed.
     */
    private static Object bet(Request r, boolean quote) {
        JsonObject lottery = lottery(r.param("code"));
        Issue issue = issue(lottery, r.param("lotterynumber"));
        if (issue.sealSeconds() <= 0) throw new Fail("该期已封盘");
        int amount = r.intParam("amount");
        if (amount <= 0) throw new Fail("请输入金额");
        String play = r.param("play");
        String[] types;
        int multiple, cost;
        if (quote) {
            String[] plan = OPEN_PLAYS.get(play);
            if (plan == null) throw new Fail("玩法不正确: " + play);
            types = Arrays.copyOfRange(plan, 1, plan.length);
            multiple = intField(data.getAsJsonObject("multiples"), plan[0]);
            cost = amount * multiple / 100;
        } else {
            if (!Arrays.asList(TYPES).contains(play)) throw new Fail("玩法不正确: " + play);
            types = new String[]{play};
            @SuppressWarnings("unchecked")
            Map<String, Object> best = (Map<String, Object>) summary(lottery, issue.number, true).get(Arrays.asList(TYPES).indexOf(play));
            multiple = (Integer) best.get("ReferenceMultiple");
            cost = amount;
        }
        takeBeans(r.user, cost);
        JsonArray typeArray = new JsonArray();
        for (String type : types) typeArray.add(type);
        JsonObject bet = map2json(map("Code", field(lottery, "code"), "LotteryNumber", issue.number, "Phone", field(r.user, "Phone"), "Quote", quote,
                "Play", play, "Amount", amount, "Multiple", multiple, "Cost", cost, "Time", now().format(TIME)));
        bet.add("Types", typeArray);
        bets.add(bet);
        return map("BonusMoney", intField(r.user, "BounsMoney"), "Cost", cost);
    }

    // ---------------------------------------------------------------- helpers

    private static LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis()), ZoneId.systemDefault());
    }

    private static long millis() {
        return clock != 0 ? clock : System.currentTimeMillis();
    }

    private static String today() {
        return now().toLocalDate().format(DAY);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int n = 0; n < keysAndValues.length; n += 2) map.put((String) keysAndValues[n], keysAndValues[n + 1]);
        return map;
    }

    private static JsonObject map2json(Map<String, Object> map) {
        return GSON.toJsonTree(map).getAsJsonObject();
    }

    private static JsonElement number(String value) {
        try {
            return new JsonPrimitive(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(value);
        }
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, Object value) {
        for (JsonElement e : list) {
            if (field(e.getAsJsonObject(), key).equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String field(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intField(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing stand-in data " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 48x48 PNG of one colour chosen by the name, so different images tell apart.
     */
    private static byte[] png(String name) {
        int size = 48, rgb = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                deflater.write(raw);
            }
            pngChunk(out, "IDAT", pixels.toByteArray());
            pngChunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(typeBytes);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * The placeholder images as a zip, with a fixed entry time so its bytes and MD5 stay the same.
     */
    private static byte[] zip(Set<String> images) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (String image : images) {
                    ZipEntry entry = new ZipEntry(image);
                    entry.setTime(LocalDateTime.of(2024, 1, 1, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    zip.putNextEntry(entry);
                    zip.write(png("Images/" + image));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
