package com.daltaza.dev;

import backend.BackendServer;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * `mvn -q test-compile exec:exec@start`: starts the backend stand-in with the sample seed, then runs the
 * launcher activity under Robolectric and prints its views.
 */
public final class StartApp {
  public static void main(String[] args) {
    // The backend must be running before the activity makes its first calls.
    BackendServer.ensureStarted();
    Result result = new JUnitCore().run(AppLauncher.class);
    for (Failure f : result.getFailures()) System.err.println(f.getTrace());
    // The exit code is 0 only when the launcher passed.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
