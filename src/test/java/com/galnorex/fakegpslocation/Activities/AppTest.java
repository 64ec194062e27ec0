package com.galnorex.fakegpslocation.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Helpers for the app's tests: starting screens as the system would and letting time pass. */
final class AppTest {
    private AppTest() {
    }

    /** Starts an activity the way the system does, with the content providers it declares. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Class<?> activity, Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        T started = (T) Robolectric.buildActivity((Class<T>) activity, intent).setup().get();
        idle(250);
        return started;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
