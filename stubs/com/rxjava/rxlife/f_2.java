// Stand-in for the lifecycle-bound reactive helper (not served): runs a call off the main thread and answers
// on it, unless the owner is destroyed by then.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import i.a.a.e.c;

public final class f_2<T> {
    private final Callable<T> call;
    private h_2 scope;

    public f_2(Callable<T> call) {
        this.call = call;
    }

    public f_2<T> h(h_2 scope) {
        this.scope = scope;
        return this;
    }

    public void a(c<T> onNext, c<Throwable> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Runnable answer;
            try {
                T value = call.call();
                answer = () -> onNext.a(value);
            } catch (Throwable e) {
                answer = () -> onError.a(e);
            }
            Runnable deliver = answer;
            main.post(() -> {
                if (!scope.isDestroyed()) {
                    deliver.run();
                }
            });
        }).start();
    }
}
