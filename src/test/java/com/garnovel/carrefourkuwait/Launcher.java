package com.garnovel.carrefourkuwait;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The host's part of a start: starts the stub server, launches the app from its launcher under
 * Robolectric, and prints each screen that shows with its visible texts, writing a PNG of each
 * to target/screens.
 */
public class Launcher {

    public static void main(String[] args) {
        System.out.println("stub server: " + AppDriver.startServer());
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Activity screen = AppDriver.launch();
            for (int n = 1; screen != null; n++) {
                AppDriver.run(5000);
                Activity next = AppDriver.follow();
                if (next == null || n == 10) {
                    String name = screen.getClass().getSimpleName();
                    File png = new File("target/screens/" + name + ".png");
                    AppDriver.screenshot(screen, png);
                    System.out.println("screen: " + name + " (" + png + ")");
                    System.out.println(AppDriver.texts(screen.getWindow().getDecorView()));
                    break;
                }
                System.out.println("passed: " + screen.getClass().getSimpleName());
                screen = next;
            }
        }
    }
}
