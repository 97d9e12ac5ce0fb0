/*
 * Polls a condition for up to ten seconds. Each round advances the paused main looper's clock by
 * 50 ms, then sleeps 20 ms of real time so background threads can make progress.
 */
package com.ralsarex.mobile72.js;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Turns the paused main looper, while background work goes on, until a condition holds. */
public class TestLooper {

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Without idling, callbacks that background work posts to the main thread would never
            // run, and the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
