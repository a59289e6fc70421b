/*
 * Builds a countdown stream for a given number of seconds, delivered on the main thread.
 */
package com.brivilin.weicai.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * countdown(3) gives 3 at once, then 2, 1 and 0 one second apart, then completes; countdown(0)
 * gives 0 alone at once.
 */
public class CountdownHelper {
    /**
     * Emits seconds, seconds - 1, ... 0, the first at once and then one a second, on the main
     * thread, then completes; after that the subscriber's Disposable reports isDisposed().
     */
    public static Observable<Integer> countdown(final int seconds) {
        // One timer per step rather than a periodic one: each step comes a second after the last.
        return Observable.range(0, seconds + 1)
                .concatMap(step -> step == 0 ? Observable.just(seconds)
                        : Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).map(tick -> seconds - step))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
