package com.brivilin.weicai.turntable;

/**
 * Aria's proxy for SquareTurntableFragment: the same forwarding to TurntableFragment's handlers.
 */
public class SquareTurntableFragment$$DownloadListenerProxy extends CircleTurntableFragment$$DownloadListenerProxy {
}
