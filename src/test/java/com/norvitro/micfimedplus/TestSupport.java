/*
 * Static helpers for the Robolectric tests: patient fills an intent with one fixed patient,
 * useCameraOnThisMachine stores a camera host preference, waitFor drives the main looper while
 * real threads finish, and pressBack taps the custom toolbar's icon.
 */
package com.norvitro.micfimedplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Waits for work on real threads, and makes the patient the screens pass along. */
final class TestSupport {

    private TestSupport() {
    }

    /** Points every camera URL at this machine, where the camera stand-in runs. */
    static void useCameraOnThisMachine() {
        // commit() writes synchronously, so the host is stored before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("camera_host", "127.0.0.1").commit();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so one already true returns at once
        // without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs tasks queued on the main looper, where worker threads post results; the
            // 20 ms sleep lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps the toolbar's left icon. */
    static void pressBack(CustomToolBar toolbar) {
        // Clicks every ImageButton child, not only the first.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Returns the same intent, so calls can chain; userid 7 is the ID the saved report shows.
     */
    static Intent patient(Intent intent) {
        return intent.putExtra("userid", 7).putExtra("name", "Ann").putExtra("age", "30")
                .putExtra("mobile", "555-0100").putExtra("email", "ann@example.org")
                .putExtra("userimg", "").putExtra("usertime", "2026-12-01")
                .putExtra("usersex", "F").putExtra("usernote", "left ear");
    }
}
