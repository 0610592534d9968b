package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request as a handler sees it: path parameters, query, JSON body, signed-in user, state. */
public final class Call {
  public final State state;
  final Map<String, String> params = new HashMap<>();
  private final HttpExchange ex;
  private JsonObject body;

  Call(BackendServer server, HttpExchange ex) {
    this.state = server.state;
    this.ex = ex;
  }

  /** A `{name}` part of the route's path. */
  public String param(String name) { return params.get(name); }

  public long id(String name) {
    try { return Long.parseLong(param(name)); }
    catch (NumberFormatException e) { throw ApiError.badRequest("Bad " + name); }
  }

  /** A query parameter, or null. */
  public String query(String name) {
    String q = ex.getRequestURI().getRawQuery();
    if (q == null) return null;
    for (String pair : q.split("&")) {
      String[] kv = pair.split("=", 2);
      if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name))
        return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
    }
    return null;
  }

  /** The JSON body ({} when there is none). */
  public JsonObject body() throws IOException {
    if (body == null) {
      JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
      body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
    return body;
  }

  /** A body field as a string, or null when absent. */
  public String str(String field) throws IOException {
    JsonElement e = body().get(field);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  /** A body field that must be there. */
  public String required(String field) throws IOException {
    String v = str(field);
    if (v == null || v.isEmpty()) throw ApiError.badRequest("Missing " + field);
    return v;
  }

  /** The Authorization header's token (a "Bearer " prefix is allowed), or null. */
  public String token() {
    String h = ex.getRequestHeaders().getFirst("Authorization");
    return h == null ? null : h.replaceFirst("^Bearer ", "");
  }

  /** The user the session token belongs to; a missing or unknown token is error BAD_TOKEN. */
  public JsonObject user() {
    Long id = token() == null ? null : state.sessions.get(token());
    JsonObject u = id == null ? null : state.byId("users", id);
    if (u == null) throw new ApiError(401, ApiError.BAD_TOKEN, "Session expired");
    return u;
  }

  public long userId() { return user().get("id").getAsLong(); }
}
