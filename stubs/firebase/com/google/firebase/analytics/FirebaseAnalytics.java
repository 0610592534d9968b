package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase Analytics (Firebase's servers can't be had): keeps the logged events, which tests read. */
public final class FirebaseAnalytics {
  /** An event as logged: its name and parameters. */
  public static final class Event {
    public final String name;
    public final Bundle params;

    Event(String name, Bundle params) { this.name = name; this.params = params; }
  }

  private static FirebaseAnalytics instance;
  /** Every event logged since the process started, oldest first. */
  public static final List<Event> events = new ArrayList<>();

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) instance = new FirebaseAnalytics();
    return instance;
  }

  /**
   * Events are only kept in memory here; Firebase uploads them.
   */
  public void logEvent(String name, Bundle params) {
    events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
  }
}
