// Stand-in for the lifecycle-bound reactive helper (not served): runs an Observable off the main thread and
// answers on it, unless the owner is destroyed by then.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class f_2<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    f_2(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public void a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(value -> answer(onNext, value), error -> answer(onError, error));
    }

    private <V> void answer(Consumer<V> consumer, V value) throws Throwable {
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            consumer.accept(value);
        }
    }
}
