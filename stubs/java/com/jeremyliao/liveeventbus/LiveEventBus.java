/*
 * Stand-in for LiveEventBus 1.x in its support-library form (android.arch.lifecycle owners; the served
 * live-event-bus-x takes only androidx owners): events by key, delivered to the observers of that key on the
 * main thread. An observer gets only events posted after it subscribed. With lifecycleObserverAlwaysActive an
 * observer gets events while its owner is in the background too, until the owner is destroyed.
 */
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Each key gets one Observable, kept for the life of the process, and a version counter makes sure
 * an observer gets only the events posted after its observe call. Unlike the library, nothing here
 * reads the broadcast context or the autoClear flag, so no event crosses processes and a key with
 * no observers is never cleared.
 */
public final class LiveEventBus {

    private static final Map<String, Observable<?>> BUS = new HashMap<>();
    private static final Config CONFIG = new Config();

    private LiveEventBus() {
    }

    public static synchronized <T> Observable<T> get(String key, Class<T> type) {
        @SuppressWarnings("unchecked")
        Observable<T> o = (Observable<T>) BUS.get(key);
        if (o == null) {
            o = new Observable<>();
            BUS.put(key, o);
        }
        return o;
    }

    public static Observable<Object> get(String key) {
        return get(key, Object.class);
    }

    public static Config config() {
        return CONFIG;
    }

    public static final class Config {
        boolean alwaysActive = true;
        boolean autoClear;
        Context context;

        public Config supportBroadcast(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Config lifecycleObserverAlwaysActive(boolean active) {
            alwaysActive = active;
            return this;
        }

        public Config autoClear(boolean clear) {
            autoClear = clear;
            return this;
        }
    }

    public static final class Observable<T> {
        private final MutableLiveData<T> data = new MutableLiveData<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private int version;

        public void post(final T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                version++;
                data.setValue(value);
            } else {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        post(value);
                    }
                });
            }
        }

        public void observe(final LifecycleOwner owner, final Observer<T> observer) {
            final int since = version;
            final Observer<T> wrapper = new Observer<T>() {
                private int seen = since;

                @Override
                public void onChanged(T t) {
                    if (version > seen) {
                        seen = version;
                        observer.onChanged(t);
                    }
                }
            };
            if (!CONFIG.alwaysActive) {
                data.observe(owner, wrapper);
                return;
            }
            data.observeForever(wrapper);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        data.removeObserver(wrapper);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }
}
