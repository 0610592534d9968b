package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server's data: the seed's top-level lists (users, ...) plus sessions and verification codes. */
public final class State {
  private static final SecureRandom RANDOM = new SecureRandom();

  public final JsonObject data;
  /** session token -> user id */
  public final Map<String, Long> sessions = new ConcurrentHashMap<>();
  /** e-mail or phone -> last code sent */
  public final Map<String, String> codes = new ConcurrentHashMap<>();
  /** key given for a verified code -> e-mail or phone */
  public final Map<String, String> keys = new ConcurrentHashMap<>();

  State(JsonObject data) { this.data = data; }

  public static State load(Path seed) throws IOException {
    try (Reader r = Files.newBufferedReader(seed)) { return new State(JsonParser.parseReader(r).getAsJsonObject()); }
  }

  /** The seed list under `key` (created empty when the seed has none). */
  public JsonArray list(String key) {
    if (!data.has(key)) data.add(key, new JsonArray());
    return data.getAsJsonArray(key);
  }

  /** The objects of a list. */
  public List<JsonObject> all(String key) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : list(key)) out.add(e.getAsJsonObject());
    return out;
  }

  /** The first object of a list whose `field` equals `value` (compared as text), or null. */
  public JsonObject find(String key, String field, Object value) {
    for (JsonObject o : all(key)) {
      JsonElement v = o.get(field);
      if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) return o;
    }
    return null;
  }

  public JsonObject byId(String key, long id) { return find(key, "id", id); }

  /** Adds an object to a list with the next free `id`. */
  public JsonObject add(String key, JsonObject o) {
    long max = 0;
    for (JsonObject e : all(key)) max = Math.max(max, e.get("id").getAsLong());
    o.addProperty("id", max + 1);
    list(key).add(o);
    return o;
  }

  /** The user whose e-mail or phone is `contact`, or null. */
  public JsonObject userByContact(String contact) {
    JsonObject u = find("users", "email", contact);
    return u != null ? u : find("users", "phone", contact);
  }

  public String newSession(long userId) {
    String token = UUID.randomUUID().toString();
    sessions.put(token, userId);
    return token;
  }

  /** Generates, keeps and prints a 4-digit code for an e-mail or phone. */
  public String newCode(String contact) {
    String code = String.format("%04d", RANDOM.nextInt(10000));
    codes.put(contact, code);
    System.out.println("[backend] verification code for " + contact + ": " + code);
    return code;
  }

  /** A copy of an object without the given fields (e.g. a user without its password). */
  public static JsonObject without(JsonObject o, String... fields) {
    JsonObject c = o.deepCopy();
    for (String f : fields) c.remove(f);
    return c;
  }
}
