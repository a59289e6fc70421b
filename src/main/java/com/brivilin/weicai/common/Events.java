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
        public int progress;

        public ProgressEvent(int progress) {
            this.progress = progress;
        }
    }

    public static class QuotationEvent {
        public RespQuotationList quotation;

        public QuotationEvent(RespQuotationList quotation) {
            this.quotation = quotation;
        }
    }

    public static class StatusEvent {
        public int status;

        public StatusEvent(int status) {
            this.status = status;
        }
    }

    public static class TryLuckEvent {
        public RespTryLuck result;
        public int position;

        public TryLuckEvent(int position, RespTryLuck result) {
            this.position = position;
            this.result = result;
        }

    }
}
