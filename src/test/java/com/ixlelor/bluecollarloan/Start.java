/*
 * Prints what the app shows after launch. It waits up to 10 s for an activity other than the
 * splash, then runs the looper 3 s more with a condition that never holds, so that later starts
 * and screen updates can happen. Finally it prints the class of the activity started last and its
 * visible text.
 */
package com.ixlelor.bluecollarloan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start (README): launches the app from its launcher under Robolectric with the stand-in server,
 * runs the splash flow and prints the activity shown and the visible text of its views.
 * Not part of the test run: mvn -q test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        // The result is ignored: if the splash never hands over, the splash itself is printed.
        AppHost.idleUntil(() -> host.followStarts() != splash, 10000);
        AppHost.idleUntil(() -> false, 3000);
        Activity shown = host.followStarts();
        System.out.println("Shown: " + shown.getClass().getName());
        System.out.println(AppHost.visibleText(shown));
    }
}
