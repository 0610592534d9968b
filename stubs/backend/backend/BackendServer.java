package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend server (the real one cannot be had): a small HTTP server on this
 * machine serving the calls of lambda.BackendApi, with its data in memory loaded from a seed file.
 * Each area's routes live in one class (MainRoutes, AccessRoutes, ...) registered below; the files the app fetches
 * by URL are served from the folder FILES.
 */
public final class BackendServer {
  /** The port of the app's `api_base_url` setting. */
  public static final int PORT = 8480;
  public static final Path SEED = Paths.get("stubs/backend/seed.json");
  /** The files the app fetches by URL (exam pictures, web pages, brand logos), under their URL's path. */
  public static final Path FILES = Paths.get("stubs/backend/files").toAbsolutePath();
  static final Gson GSON = new Gson();

  /** Handles one call: returns the reply (serialized with Gson; null is `{}`) or throws ApiError. */
  public interface Handler { Object handle(Call call) throws Exception; }

  private record Route(String method, String[] parts, Handler handler) {}

  private static BackendServer shared;
  private final HttpServer http;
  private final List<Route> routes = new ArrayList<>();
  public volatile State state;

  public BackendServer(int port, State state) throws IOException {
    this.state = state;
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::serve); // one thread: handlers need no locks
    new MainRoutes().register(this);
    new AccessRoutes().register(this);
    new ContentRoutes().register(this);
    new ProfileRoutes().register(this);
    new ExperienceRoutes().register(this);
    new SupervisionRoutes().register(this);
  }

  public void start() { http.start(); System.out.println("[backend] listening on http://127.0.0.1:" + PORT + "/"); }

  public void stop() { http.stop(0); }

  /** Starts the server once per JVM on PORT and (re)loads the sample seed: each caller starts from it. */
  public static synchronized BackendServer ensureStarted() {
    try {
      if (shared == null) { shared = new BackendServer(PORT, State.load(SEED)); shared.start(); }
      else shared.state = State.load(SEED);
      return shared;
    } catch (IOException e) { throw new IllegalStateException(e); }
  }

  /** The last verification code generated for an e-mail or phone, or null. */
  public static String code(String user) { return shared == null ? null : shared.state.codes.get(user); }

  /** Registers a route; `{name}` parts of the path are read with Call.param/id. */
  public void route(String method, String path, Handler handler) {
    routes.add(new Route(method, split(path), handler));
  }

  public void get(String path, Handler h) { route("GET", path, h); }
  public void post(String path, Handler h) { route("POST", path, h); }
  public void put(String path, Handler h) { route("PUT", path, h); }
  public void delete(String path, Handler h) { route("DELETE", path, h); }

  private static String[] split(String path) { return path.replaceAll("^/+|/+$", "").split("/"); }

  private void serve(HttpExchange ex) throws IOException {
    if (ex.getRequestMethod().equals("GET") && serveFile(ex)) return;
    int status = 200;
    Object reply;
    try {
      reply = dispatch(ex);
    } catch (ApiError e) {
      status = e.status;
      reply = error(e.code, e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      status = 500;
      reply = error(-1, String.valueOf(e));
    }
    send(ex, status, "application/json; charset=utf-8", (reply == null ? "{}" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) { out.write(body); }
  }

  /** Sends the file under FILES at the request's path (a page's path names its `.html`); false when there is none. */
  private static boolean serveFile(HttpExchange ex) throws IOException {
    Path file = FILES.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
    if (!file.startsWith(FILES)) return false;
    if (!Files.isRegularFile(file)) file = file.resolveSibling(file.getFileName() + ".html");
    if (!Files.isRegularFile(file)) return false;
    send(ex, 200, file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "image/png", Files.readAllBytes(file));
    return true;
  }

  private Object dispatch(HttpExchange ex) throws Exception {
    String[] parts = split(ex.getRequestURI().getPath());
    for (Route r : routes) {
      if (!r.method.equals(ex.getRequestMethod()) || r.parts.length != parts.length) continue;
      Call call = new Call(this, ex);
      boolean match = true;
      for (int i = 0; i < parts.length && match; i++) {
        if (r.parts[i].startsWith("{")) call.params.put(r.parts[i].substring(1, r.parts[i].length() - 1), parts[i]);
        else match = r.parts[i].equals(parts[i]);
      }
      if (match) return r.handler.handle(call);
    }
    throw new ApiError(404, ApiError.NOT_FOUND, "No such call: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
  }

  private static JsonObject error(int code, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("code", code);
    o.addProperty("message", message);
    return o;
  }
}
