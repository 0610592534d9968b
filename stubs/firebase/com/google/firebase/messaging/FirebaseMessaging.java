package com.google.firebase.messaging;

import android.content.SharedPreferences;
import com.daltaza.application.Application;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/** Stand-in for Firebase Cloud Messaging (Firebase's servers can't be had): a device token made once per install and kept. */
public final class FirebaseMessaging {
  private static FirebaseMessaging instance;

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) instance = new FirebaseMessaging();
    return instance;
  }

  /**
   * A random UUID here; FCM's servers issue real tokens.
   */
  public Task<String> getToken() {
    SharedPreferences prefs = Application.getInstance().getSharedPreferences("firebase_messaging", 0);
    String token = prefs.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      prefs.edit().putString("token", token).apply();
    }
    return Tasks.forResult(token);
  }
}
