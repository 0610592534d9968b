package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The main area's calls: the user summary and brand choice, the user's programmes with their courses, starting a
 * course, a course's content (the content area's lessons and exam), the messaging token.
 */
final class MainRoutes {
  void register(BackendServer s) {
    s.get("main/summary", c -> {
      JsonObject u = c.user();
      JsonArray brands = new JsonArray(), programs = new JsonArray();
      for (JsonObject b : mine(c.state, "brands", c.userId())) brands.add(State.without(b, "users"));
      for (JsonObject p : mine(c.state, "programs", c.userId())) {
        JsonObject o = new JsonObject();
        o.add("id", p.get("id"));
        o.add("name", p.get("name"));
        o.add("category_id", p.get("category"));
        programs.add(o);
      }
      JsonObject out = new JsonObject();
      out.addProperty("name", u.get("name").getAsString() + " " + u.get("last_name").getAsString());
      out.addProperty("brand_id", brandOf(c.state, u));
      out.add("brands", brands);
      out.add("programs", programs);
      return out;
    });
    s.post("main/brand", c -> {
      long id = Long.parseLong(c.required("brand_id"));
      if (!has(mine(c.state, "brands", c.userId()), id)) throw ApiError.notFound("Brand");
      c.user().addProperty("brand_id", id);
      return null;
    });
    // Programme 0 is the user's current one (the first at the start); another becomes the current one
    s.get("main/program", c -> {
      JsonObject u = c.user();
      List<JsonObject> programs = mine(c.state, "programs", c.userId());
      String asked = c.query("program_id");
      long id = asked == null || asked.equals("0") ? (u.has("program_id") ? u.get("program_id").getAsLong() : 0) : Long.parseLong(asked);
      if (id == 0 && !programs.isEmpty()) id = programs.get(0).get("id").getAsLong();
      if (!has(programs, id)) throw ApiError.notFound("Programme");
      u.addProperty("program_id", id);
      JsonObject p = c.state.byId("programs", id), out = new JsonObject();
      JsonArray courses = new JsonArray();
      for (JsonObject course : c.state.all("courses"))
        if (course.get("program").getAsLong() == id) courses.add(course(c.state, course, c.userId()));
      out.add("id", p.get("id"));
      out.add("name", p.get("name"));
      out.add("category_id", p.get("category"));
      out.add("employee_id", u.get("id"));
      out.add("courses", courses);
      out.add("headers", p.get("headers"));
      return out;
    });
    // Starting a new or expired course puts it in progress; a course of another's programme is unknown
    s.post("main/courses/{id}/start", c -> {
      JsonObject course = ownCourse(c);
      String status = status(c.state, course.get("id").getAsLong(), c.userId());
      if (status.equals("NEW") || status.equals("EXPIRED")) {
        JsonObject p = progress(c.state, course.get("id").getAsLong(), c.userId());
        if (p == null) {
          p = new JsonObject();
          p.addProperty("user", c.userId());
          p.add("course", course.get("id"));
          c.state.add("course_progress", p);
        }
        p.addProperty("status", "IN_PROGRESS");
      }
      return course(c.state, course, c.userId());
    });
    // A course not started yet has no content for the user (the app's "no content" error)
    s.get("main/courses/{id}/content", c -> {
      JsonObject course = ownCourse(c);
      JsonElement content = course(c.state, course, c.userId()).get("content");
      if (content == null) throw ApiError.notFound("Content");
      return content;
    });
    s.post("main/fcm-token", c -> {
      c.user().addProperty("fcm_token", c.required("token"));
      return null;
    });
  }

  /** The records of a list (brands, programmes) whose `users` hold the user. */
  private static List<JsonObject> mine(State state, String key, long user) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject o : state.all(key))
      for (JsonElement u : o.getAsJsonArray("users")) if (u.getAsLong() == user) out.add(o);
    return out;
  }

  private static boolean has(List<JsonObject> list, long id) {
    for (JsonObject o : list) if (o.get("id").getAsLong() == id) return true;
    return false;
  }

  /** The user's chosen brand, else the first of the user's brands, else 0. */
  private static long brandOf(State state, JsonObject u) {
    if (u.has("brand_id")) return u.get("brand_id").getAsLong();
    List<JsonObject> brands = mine(state, "brands", u.get("id").getAsLong());
    return brands.isEmpty() ? 0 : brands.get(0).get("id").getAsLong();
  }

  private static JsonObject ownCourse(Call c) {
    JsonObject course = c.state.byId("courses", c.id("id"));
    if (course == null || !has(mine(c.state, "programs", c.userId()), course.get("program").getAsLong()))
      throw ApiError.notFound("Course");
    return course;
  }

  private static JsonObject progress(State state, long course, long user) {
    for (JsonObject p : state.all("course_progress"))
      if (p.get("course").getAsLong() == course && p.get("user").getAsLong() == user) return p;
    return null;
  }

  private static String status(State state, long course, long user) {
    JsonObject p = progress(state, course, user);
    return p == null ? "NEW" : p.get("status").getAsString();
  }

  /** A course as the app reads it: its status for the user and, once started, its lessons and exam. */
  private static JsonObject course(State state, JsonObject course, long user) {
    long id = course.get("id").getAsLong();
    String status = status(state, id, user);
    JsonObject out = new JsonObject();
    out.addProperty("id", id);
    out.add("name", course.get("title"));
    out.addProperty("status", status);
    out.add("program_id", course.get("program"));
    if (status.equals("NEW")) return out;
    JsonArray content = new JsonArray();
    for (JsonObject l : state.all("lessons"))
      if (l.get("course").getAsLong() == id) content.add(item(l, "MICRO_LESSON"));
    for (JsonObject e : state.all("exams"))
      if (e.get("course").getAsLong() == id) content.add(item(e, "EXAM"));
    out.add("content", content);
    return out;
  }

  private static JsonObject item(JsonObject o, String type) {
    JsonObject i = new JsonObject();
    i.add("id", o.get("id"));
    i.add("name", o.get("title"));
    i.addProperty("type", type);
    return i;
  }
}
