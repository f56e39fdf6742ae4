package com.prilanix.watch.face.ksana;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the phone app ("phone", the default) or the watch config app ("watch") under
 * Robolectric, the host, and prints the started screen. Usage: mvn -q test-compile exec:java -Dexec.args=watch
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("start.app", args.length > 0 ? args[0] : "phone");
        Result result = JUnitCore.runClasses(AppStartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
