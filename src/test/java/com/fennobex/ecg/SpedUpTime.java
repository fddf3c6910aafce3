package com.fennobex.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.fennobex.comm.utils.AppTools;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sped-up time for tests of a whole session. The phase timers (HuierEcgDataManager.TimerWatch) are threads that
 * sleep 1 s a tick: under {@link Runner}, Thread.sleep called from the instrumented packages of the test's
 * Config waits for Robolectric's clock instead of the wall clock; {@link #advance} moves that clock on, runs the
 * main looper and lets every timer thread finish its tick. System.currentTimeMillis of the instrumented packages
 * and AppTools.getCurretnTime ({@link ShadowAppTools}) read the same clock.
 */
public final class SpedUpTime {

    private static final Object LOCK = new Object();
    /** each sleeping thread's deadline on the clock; -1 while it runs */
    private static final Map<Thread, Long> SLEEPERS = new HashMap<>();

    private SpedUpTime() {
    }

    /** Thread.sleep(ms) of the instrumented app classes */
    public static void sleep(long ms) throws InterruptedException {
        Thread t = Thread.currentThread();
        synchronized (LOCK) {
            long deadline = SystemClock.uptimeMillis() + ms;
            SLEEPERS.put(t, deadline);
            try {
                while (SystemClock.uptimeMillis() < deadline) {
                    LOCK.wait();
                }
            } finally {
                SLEEPERS.put(t, -1L);
            }
        }
    }

    /** moves the clock on by ms, running the main looper's tasks as they fall due, then each timer thread's tick */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        long end = System.currentTimeMillis() + 5000;
        synchronized (LOCK) {
            LOCK.notifyAll();
            while (!settled()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timer threads did not settle: " + SLEEPERS);
                }
                try {
                    LOCK.wait(1);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** every timer thread sleeps towards a later time or waits for its next phase */
    private static boolean settled() {
        long now = SystemClock.uptimeMillis();
        for (Map.Entry<Thread, Long> e : SLEEPERS.entrySet()) {
            long deadline = e.getValue();
            Thread.State state = e.getKey().getState();
            if (deadline < 0 ? state != Thread.State.WAITING && state != Thread.State.TERMINATED : deadline <= now) {
                return false;
            }
        }
        return true;
    }

    /** RobolectricTestRunner whose sandbox sends Thread.sleep of instrumented classes to {@link #sleep} */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new SleepInterceptor());
            return all;
        }
    }

    /** Thread.sleep to {@link #sleep}; made anew inside the sandbox, so it finds the sandbox's copy of SpedUpTime */
    public static class SleepInterceptor extends Interceptor {

        public SleepInterceptor() {
            super(new MethodRef(Thread.class, "sleep"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return returnDefaultValue(signature);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(SpedUpTime.class, name, type);
        }
    }

    /** the session's record times on Robolectric's clock */
    @Implements(AppTools.class)
    public static class ShadowAppTools {
        @Implementation
        protected static String getCurretnTime() {
            return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(SystemClock.uptimeMillis()));
        }
    }
}
