package com.google.firebase.remoteconfig;

import com.daltaza.application.Application;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config (firebase-config is not served, its servers can't be had).
 * The "console" is a local JSON file, remote_config.json in the app's files folder (e.g.
 * {"force_update_url": "http://..."}); fetchAndActivate reads it, and a key it lacks gives "".
 */
public final class FirebaseRemoteConfig {
  private static FirebaseRemoteConfig instance;
  private Map<String, String> active = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) instance = new FirebaseRemoteConfig();
    return instance;
  }

  /** Every fetch reads the file again: the interval has no server to spare here. */
  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    return Tasks.forResult(null);
  }

  /** Reads the file and activates its values; the result tells whether they changed. */
  public Task<Boolean> fetchAndActivate() {
    try {
      Map<String, String> fetched = new HashMap<>();
      File file = new File(Application.getInstance().getFilesDir(), "remote_config.json");
      if (file.exists()) {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
          String k = keys.next();
          fetched.put(k, json.getString(k));
        }
      }
      boolean changed = !fetched.equals(active);
      active = fetched;
      return Tasks.forResult(changed);
    } catch (Exception e) {
      return Tasks.forException(e);
    }
  }

  public String getString(String key) {
    String v = active.get(key);
    return v == null ? "" : v;
  }
}
