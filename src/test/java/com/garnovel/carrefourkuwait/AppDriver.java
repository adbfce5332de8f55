package com.garnovel.carrefourkuwait;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GLanguageSelectionActivity;
import com.garnovel.carrefourkuwait.activity.GOnBoardingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: starts it from its launcher, lets the main
 * looper run (the app's timers and the stub server's answers), and follows each activity started.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the stub server once per JVM; must run before the app's network constants load. */
    public static String startServer() {
        return stubserver.StubServer.start();
    }

    /** Brings the stub server back to its seed data. */
    public static void resetServer() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(startServer() + "/reset").openConnection();
            connection.setRequestMethod("POST");
            connection.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings the stub server back to its seed data with one piece of its text changed (until the next reset). */
    public static void resetServer(String seed, String changed) {
        try {
            String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
            if (!data.contains(seed)) {
                throw new IllegalArgumentException(seed);
            }
            File file = File.createTempFile("data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.replace(seed, changed).getBytes(StandardCharsets.UTF_8));
            System.setProperty("loyalty.data", file.getPath());
            resetServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            System.clearProperty("loyalty.data");
        }
    }

    /** Runs the main looper for the given time of the app's clock, giving network threads real time. */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
            pause(20);
        }
        looper.idle();
    }

    /** Runs the main looper until the condition holds, for 30 s of real time at most. */
    public static boolean runUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            looper.idleFor(Duration.ofMillis(50));
            pause(20);
        }
        return true;
    }

    /** Starts the app from its launcher intent. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity started last since the previous call, now started in turn; null if none. */
    public static Activity follow() {
        Intent next = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                next = i;
            }
        }
        return next == null ? null : start(next);
    }

    /** Runs the looper, following started activities, until the condition holds on the current one. */
    public static Activity followUntil(Activity current, java.util.function.Predicate<Activity> condition) {
        Activity[] now = {current};
        runUntil(() -> {
            Activity next = follow();
            if (next != null) {
                now[0] = next;
            }
            return condition.test(now[0]);
        });
        return now[0];
    }

    /** A first launch taken as a user would, in English, through onboarding to country selection. */
    public static GCountrySelectionActivity toCountrySelection() {
        Activity screen = followUntil(launch(), a -> a instanceof GLanguageSelectionActivity);
        screen.findViewById(R.id.language_english).performClick();
        screen = follow();
        screen.findViewById(R.id.swipe_next).performClick();
        GOnBoardingActivity onBoarding = (GOnBoardingActivity) follow();
        ViewPager pager = onBoarding.findViewById(R.id.on_boarding_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        run(500);
        ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView()
                .findViewById(R.id.on_boarding_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The system's part: the user grants the permission asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        onBoarding.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return (GCountrySelectionActivity) follow();
    }

    /** Picks the named country in the country spinner once the server's list has arrived. */
    public static void pickCountry(GCountrySelectionActivity screen, String name) {
        Spinner spinner = screen.findViewById(R.id.fetch_country_recidency_spinner);
        runUntil(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            if (name.equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
    }

    /** Signs in from a first launch with a Kuwaiti mobile number; the screen shown after. */
    public static Activity signIn(String mobile, String password) {
        GCountrySelectionActivity countries = toCountrySelection();
        pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        Activity signIn = follow();
        ((TextView) signIn.findViewById(R.id.login_mobile_number)).setText(mobile);
        ((TextView) signIn.findViewById(R.id.login_password)).setText(password);
        signIn.findViewById(R.id.login).performClick();
        return followUntil(signIn, a -> a instanceof GHomeActivity);
    }

    /** The texts of the visible text views below the given view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
