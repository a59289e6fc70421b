/*
 * Checks how ApiRequest replies reach a ResponseCallback, against StandInServer. Each callback
 * records "ok:fromCache" or "fail:message" in seen, and success callbacks keep their result in
 * data. Replies are finished on network threads and posted to the main looper, so each test waits
 * on seen through waitUntil before it asserts. The cases are a good and a rejected login, an
 * unreachable host set through the weicai.host property, the session token, a cached reply
 * followed by a fresh one, and a cancelled request.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.model.CStruct;
import com.brivilin.weicai.model.LoginInfo;
import com.brivilin.weicai.model.RespAccount;
import com.brivilin.weicai.util.MoneyFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplyContractTest {
    /** What the callbacks saw, in order: "ok:fromCache" or "fail:message". */
    private final List<String> seen = new ArrayList<>();
    /**
     * Holds the last success result, so tests can check the type it was parsed into.
     */
    private Object data;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * The password goes through MoneyFormatter.encrypt before it is sent; 123456 is accepted and
     * 654321 is rejected.
     */
    private void login(String password) {
        // An anonymous subclass, as the screens write it, so that the reply type can be read
        ServiceFactory.create().url("Account/UserLogin")
                .param("usernameOrPhone", "13800138000")
                .param("password", MoneyFormatter.encrypt(password))
                .execute(new ApiRequest.ResponseCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo result, boolean fromCache) {
                        data = result;
                        seen.add("ok:" + fromCache);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        seen.add("fail:" + error.getMessage());
                    }
                });
        TestSupport.waitUntil(() -> !seen.isEmpty());
    }

    @Test
    public void successReplyReachesOnSuccessInTheCallbackType() {
        login("123456");

        // Exactly one callback, and it is fresh rather than from the cache.
        assertEquals("[ok:false]", seen.toString());
        // The cast succeeding and UserUUID being filled show that the reply was parsed into the
        // callback's own type.
        assertFalse(((LoginInfo) data).Data.UserUUID.isEmpty());
    }

    @Test
    public void rejectedReplyReachesOnFailureWithItsMessage() {
        login("654321");

        assertEquals(1, seen.size());
        // The recorded entry is passed as the assertion message; a length over five means some
        // text follows "fail:".
        assertTrue(seen.get(0), seen.get(0).startsWith("fail:") && seen.get(0).length() > 5);
        // This tells a server rejection apart from the connection-failure message asserted in
        // serverDownReachesOnFailure.
        assertFalse(seen.get(0).contains("网络"));
    }

    @Test
    public void serverDownReachesOnFailure() {
        String host = System.getProperty("weicai.host");
        // Nothing listens on port 1
        System.setProperty("weicai.host", "http://127.0.0.1:1/");
        try {
            new InitParamRequest().request(new ApiRequest.ResponseCallback<CStruct.RESULT_INIT_PARAM>() {
                @Override
                public void onSuccess(CStruct.RESULT_INIT_PARAM result, boolean fromCache) {
                    seen.add("ok");
                }

                @Override
                public void onFailure(Throwable error) {
                    seen.add("fail:" + error.getMessage());
                }
            });
            TestSupport.waitUntil(() -> !seen.isEmpty());
        } finally {
            // Restored even when the wait fails, so later tests reach the server again.
            System.setProperty("weicai.host", host);
        }

        // The whole list must be that one failure entry, with no success before or after it.
        assertEquals("[fail:网络连接失败，请稍后重试]", seen.toString());
    }

    @Test
    public void initParamsAreParsedFromData() {
        new InitParamRequest().request(new ApiRequest.ResponseCallback<CStruct.RESULT_INIT_PARAM>() {
            @Override
            public void onSuccess(CStruct.RESULT_INIT_PARAM result, boolean fromCache) {
                data = result;
                seen.add("ok:" + fromCache);
            }

            @Override
            public void onFailure(Throwable error) {
                seen.add("fail:" + error.getMessage());
            }
        });
        TestSupport.waitUntil(() -> !seen.isEmpty());

        assertEquals("[ok:false]", seen.toString());
        assertNotNull(data);
    }

    @Test
    public void tokenTravelsWithTheRequest() {
        // The first reply is waited for before logging in, so the two requests never overlap and
        // their order in seen is fixed.
        ServiceFactory.create().url("Account/GetAccountSummary").get().execute(accountCallback());
        TestSupport.waitUntil(() -> seen.size() == 1);
        TestSupport.loginAs("13800138000");
        ServiceFactory.create().url("Account/GetAccountSummary").get().execute(accountCallback());
        TestSupport.waitUntil(() -> seen.size() == 2);

        // Without a token the stand-in answers "unlogin", which is a failure like any other
        assertTrue(seen.get(0), seen.get(0).startsWith("fail:"));
        assertEquals("ok:false", seen.get(1));
    }

    @Test
    public void cachedReplyComesFirstThenTheFreshOne() {
        TestSupport.loginAs("13800138000");
        // Nothing is cached yet, so the first call gives one fresh reply. The second gives the
        // cached copy and then a fresh one, which makes three in all.
        ServiceFactory.create().url("Account/GetAccountSummary").get().useCache().execute(accountCallback());
        TestSupport.waitUntil(() -> seen.size() == 1);
        ServiceFactory.create().url("Account/GetAccountSummary").get().useCache().execute(accountCallback());
        TestSupport.waitUntil(() -> seen.size() == 3);

        assertEquals("[ok:false, ok:true, ok:false]", seen.toString());
    }

    @Test
    public void cancelledRequestReportsNothing() {
        TestSupport.loginAs("13800138000");
        // Cancelled at once. The looper is idled before and after half a second of real time, so
        // any reply that got through anyway would be posted and recorded.
        ServiceFactory.create().url("Account/GetAccountSummary").get().execute(accountCallback()).cancel();
        TestSupport.idleFor(500);
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        TestSupport.idleFor(500);

        assertTrue(seen.isEmpty());
    }

    /**
     * Every call makes a new callback, but they all write into the same seen list.
     */
    private ApiRequest.ResponseCallback<RespAccount> accountCallback() {
        return new ApiRequest.ResponseCallback<RespAccount>() {
            @Override
            public void onSuccess(RespAccount result, boolean fromCache) {
                seen.add("ok:" + fromCache);
            }

            @Override
            public void onFailure(Throwable error) {
                seen.add("fail:" + error.getMessage());
            }
        };
    }
}
