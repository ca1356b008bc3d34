/*
 * Drives the app under Robolectric as a device would. launch and start build each activity through
 * setup and then give its surface views their creation callbacks. followStarts turns the app's
 * queued start requests into running activities. idleUntil, runFor and settleNetwork move the main
 * looper forward while background work finishes. The field current, shared by these methods, holds
 * the activity started last, and visibleText and textOf read a screen back as lines of text for
 * assertions.
 */
package com.ixlelor.bluecollarloan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a device under Robolectric: launches the activity that the manifest declares
 * MAIN/LAUNCHER, starts each activity the app asks for, and runs the main looper while the app's
 * network threads answer.
 */
public class AppHost {

    /**
     * Set by every start; earlier activities are not finished here and stay alive.
     */
    public Activity current;

    /** Launches the app from its launcher entry, looked up through the package manager. */
    public Activity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            // The intent must name a component: without one getComponent returns null and this
            // line throws, which is why followStarts resolves implicit intents first.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The media player plays what it is given: the app's one clip (assets/video_guide.mp4) lasts 3 s.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(GUIDE_CLIP_MS, 0));
            // setup takes the activity through create, start, post-create and resume, and makes
            // its window visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
            // Surface callbacks are not called on their own under Robolectric, so without this the
            // guide's surfaceCreated would never run.
            createSurfaces(current.getWindow().getDecorView());
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The duration reported for every media source, whatever its path.
     */
    private static final int GUIDE_CLIP_MS = 3000;

    /** A shown window gives each of its surface views a surface, and tells their callbacks. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks while it runs
            // does not disturb the loop.
            for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Starts the activities that the app has asked for since the last call; returns the last one started. */
    public Activity followStarts() {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so each request is started once;
        // requests made by the newly started activities are picked up by the same loop.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                // Implicit intents are resolved through the package manager; when nothing matches,
                // the request is dropped.
                next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (next.getComponent() != null) {
                start(next);
            }
        }
        // If nothing was queued, this is the activity that was already current.
        return current;
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, not looper time, because each round also sleeps for
        // real so that network threads can answer.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The app's clock moves on with the real one: some of its timers compare both.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // The condition is checked only after a 20 ms looper step. With timeoutMs 15000 that
            // makes at most about 750 rounds, and fewer when idling takes longer than the sleep.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of passing the exception on.
                return false;
            }
        }
    }

    /**
     * Waits until the requests handed to the app's network pool so far are done: two markers, the
     * first waiting for the second, can only both run once a pool thread has come free of earlier work.
     */
    public static void settleNetwork() throws InterruptedException {
        java.util.concurrent.CountDownLatch second = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch both = new java.util.concurrent.CountDownLatch(2);
        // This marker blocks its pool thread until the second one runs, so the two can finish only
        // on two different threads; a pool with one thread would hold both until the timeout.
        com.ixlelor.bluecollarloan.network.NetThreadPool.execute(() -> {
            try {
                second.await();
            } catch (InterruptedException ignored) {
            }
            both.countDown();
        });
        com.ixlelor.bluecollarloan.network.NetThreadPool.execute(() -> {
            second.countDown();
            both.countDown();
        });
        // After 20 s the wait gives up without failing. The main looper is then drained, so
        // callbacks that the finished requests posted are run.
        both.await(20, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock moving on, for the given time of the app. */
    public static void runFor(long appMs) {
        // Unlike idleUntil this never sleeps, so background threads get no extra real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(appMs));
    }

    /** The text of the visible views of an activity, one line each. */
    public static String visibleText(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }

    /** The text of a view and its visible children, one line each. */
    public static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // getVisibility reads only the view's own flag, but returning here skips the whole
        // subtree, so the children of a hidden group are left out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out and kept texts are trimmed, so " 首页 " becomes the line
            // "首页".
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
