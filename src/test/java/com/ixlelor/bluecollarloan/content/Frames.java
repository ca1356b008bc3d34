/*
 * Moves the app's clock in 16 ms frames and runs the main looper's due tasks in each one, so that
 * animations timed by the app's clock can finish. until() keeps running frames and checking its
 * condition against a real-time deadline. freshApp() resets ButterKnife's static click guard so
 * that taps work in a new test.
 */
package com.ixlelor.bluecollarloan.content;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper frame by frame (16 ms of the app's clock each). Pull-to-refresh scrolls by
 * re-posting itself until its Scroller, read from the app's clock, is done: a looper idled with
 * a still clock (AppHost.runFor) would run those posts for ever.
 */
final class Frames {

    static void run(long appMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each frame runs at most 200 tasks, so a task that keeps re-posting itself cannot block a
        // frame for ever. run(100) gives seven frames (t = 0, 16, …, 96) and moves the clock 112
        // ms.
        for (long t = 0; t < appMs; t += 16) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        // A last pass runs the tasks that became due with the final clock step.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Runs frames while the app's network threads answer, until the condition holds or the time is up. */
    static boolean until(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, because network threads answer in real time and not in
        // app time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each poll runs two frames, 32 ms of app time.
            run(32);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short real sleep gives network threads time to deliver before the next poll.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * The app as newly started: ButterKnife's tap guard is a static flag that a post sets back;
     * a test that ended before that post ran leaves every later tap ignored.
     */
    static void freshApp() {
        try {
            // Any reflection failure, such as a missing field, becomes an IllegalStateException so
            // the test stops at once.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
