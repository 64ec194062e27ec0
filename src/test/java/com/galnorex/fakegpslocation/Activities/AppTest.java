package com.galnorex.fakegpslocation.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Helpers for the app's tests: starting screens as the system would and letting time pass. */
public final class AppTest {
    private AppTest() {
    }

    /** Starts an activity the way the system does, with the content providers it declares. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Class<?> activity, Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        T started = (T) Robolectric.buildActivity((Class<T>) activity, intent).setup().get();
        idle(250);
        return started;
    }

    public static HomeActivity home() {
        return start(HomeActivity.class, null);
    }

    /** Opens the map as a user who grants the permissions it asks for. */
    public static MapActivity map() {
        MapActivity map = start(MapActivity.class, null);
        answerPermissions(map, PackageManager.PERMISSION_GRANTED);
        idle(1000);
        return map;
    }

    public static void answerPermissions(Activity activity, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        shadowOf(activity).clearNextStartedActivities(); // the system's permission dialog
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    /** Installs another app on the device that handles the intent, such as a browser or camera. */
    public static void installHandler(Activity activity, Intent intent, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets background work and what it posts run until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
