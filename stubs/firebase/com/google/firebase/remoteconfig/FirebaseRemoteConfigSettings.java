package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's settings (firebase-config is not served): the fetch interval. */
public final class FirebaseRemoteConfigSettings {
  final long minimumFetchIntervalInSeconds;

  private FirebaseRemoteConfigSettings(long interval) { minimumFetchIntervalInSeconds = interval; }

  public static final class Builder {
    private long interval = 43200L;

    /**
     * Negative values pass here; Firebase throws.
     */
    public Builder setMinimumFetchIntervalInSeconds(long seconds) { interval = seconds; return this; }

    public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(interval); }
  }
}
