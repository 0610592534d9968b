package backend;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.UUID;

/** The access area's calls: sign-in, verification codes, register, password reset and change, profile. */
final class AccessRoutes {
  void register(BackendServer s) {
    s.post("auth/login", c -> {
      JsonObject u = c.state.userByContact(c.required("user"));
      if (u == null || !u.get("password").getAsString().equals(c.required("password")))
        throw new ApiError(401, ApiError.WRONG_PASSWORD, "Wrong user or password");
      return Map.of("token", c.state.newSession(u.get("id").getAsLong()), "user_id", u.get("id").getAsLong());
    });
    // With a login type the code is for a known user (recovery); without one, for registering
    s.post("auth/code", c -> {
      String user = c.required("user");
      if (c.str("login_type") != null) known(c.state, user);
      c.state.newCode(user);
      return null;
    });
    s.post("auth/code/verify", c -> {
      String user = c.required("user");
      checkCode(c.state, user, c.required("code"));
      String key = UUID.randomUUID().toString();
      c.state.keys.put(key, user);
      return Map.of("token", key);
    });
    // Authorization: the key of a verified code for the new user's e-mail or phone
    s.post("auth/register", c -> {
      String contact = c.token() == null ? null : c.state.keys.get(c.token());
      String email = c.required("email"), phone = c.str("phone");
      if (contact == null || !(contact.equals(email) || contact.equals(phone)))
        throw new ApiError(401, ApiError.BAD_TOKEN, "Contact not verified");
      if (c.state.userByContact(email) != null || (phone != null && !phone.isEmpty() && c.state.userByContact(phone) != null))
        throw new ApiError(409, ApiError.TAKEN, "Already registered");
      c.required("password");
      JsonObject u = c.body().deepCopy();
      c.state.add("users", u);
      c.state.keys.remove(c.token());
      long id = u.get("id").getAsLong();
      return Map.of("user_id", id, "token", c.state.newSession(id));
    });
    s.post("auth/password/reset", c -> {
      String user = c.required("user");
      JsonObject u = known(c.state, user);
      checkCode(c.state, user, c.required("code"));
      u.addProperty("password", c.required("password"));
      c.state.codes.remove(user);
      return null;
    });
    s.post("auth/password/change", c -> {
      JsonObject u = c.user();
      if (!u.get("password").getAsString().equals(c.required("current_password")))
        throw new ApiError(401, ApiError.WRONG_PASSWORD, "Wrong password");
      u.addProperty("password", c.required("new_password"));
      return null;
    });
    s.get("users/me", c -> State.without(c.user(), "password"));
    // The user check before recovering a password: a key for a known e-mail or phone
    s.post("auth/validate", c -> {
      String user = c.required("user");
      known(c.state, user);
      String key = UUID.randomUUID().toString();
      c.state.keys.put(key, user);
      return Map.of("token", key);
    });
    // The signed-in user's photo (Base64 JPEG), kept as a data URL
    s.post("users/me/avatar", c -> {
      String url = "data:image/jpeg;base64," + c.required("image");
      c.user().addProperty("avatar", url);
      return Map.of("url", url);
    });
  }

  private static JsonObject known(State state, String contact) {
    JsonObject u = state.userByContact(contact);
    if (u == null) throw ApiError.notFound("User");
    return u;
  }

  private static void checkCode(State state, String contact, String code) {
    if (!code.equals(state.codes.get(contact))) throw new ApiError(400, ApiError.WRONG_CODE, "Wrong code");
  }
}
