/*
 * Holds the payload types posted on the EventBus. Subscribers tell events apart by class alone:
 * the empty classes are bare signals, and the others carry a push message, a title/content pair,
 * an order id, a balance, a quotation list or a try-luck result. In the code shown, JPushReceiver
 * posts MessageEvent for custom push messages and UserSession.logout posts LogoutEvent.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.model.RespQuotationList;
import com.brivilin.weicai.model.RespTryLuck;

public class Events {
    public static class BackEvent {

    }

    public static class ResetEvent {

    }

    public static class RefreshEvent {

    }

    public static class ReloadEvent {

    }

    public static class LogoutEvent {

    }

    /**
     * message is the raw custom-message text taken from the push bundle.
     */
    public static class MessageEvent {
        public String message;

        public MessageEvent(String message) {
            this.message = message;
        }
    }

    public static class SyncEvent {

    }

    public static class PairEvent {
        public String title;
        public String content;

        public PairEvent(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    public static class ExitEvent {

    }

    public static class ReadyEvent {

    }

    public static class CloseEvent {

    }

    public static class ProgressEvent {
        public int orderId;

        public ProgressEvent(int orderId) {
            this.orderId = orderId;
        }
    }

    public static class QuotationEvent {
        public RespQuotationList quotation;

        public QuotationEvent(RespQuotationList quotation) {
            this.quotation = quotation;
        }
    }

    public static class StatusEvent {
        public int balance;

        public StatusEvent(int balance) {
            this.balance = balance;
        }
    }

    /**
     * Pairs a try-luck response with the luckId it was built for.
     */
    public static class TryLuckEvent {
        public RespTryLuck result;
        public int luckId;

        public TryLuckEvent(int luckId, RespTryLuck result) {
            this.luckId = luckId;
            this.result = result;
        }

    }
}
