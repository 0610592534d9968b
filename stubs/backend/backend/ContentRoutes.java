package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The content area's calls: lessons and their progress, exams and their results, checklist questions and answers. */
final class ContentRoutes {
  void register(BackendServer s) {
    s.get("content/courses/{id}/exam", c -> {
      c.user();
      JsonObject exam = c.state.find("exams", "course", c.id("id"));
      if (exam == null) throw ApiError.notFound("Exam");
      return withExam(c.state, exam);
    });
    s.post("content/exams/{id}/results", c -> {
      long user = c.userId();
      if (c.state.byId("exams", c.id("id")) == null) throw ApiError.notFound("Exam");
      JsonObject result = new JsonObject();
      result.addProperty("user", user);
      result.addProperty("exam", c.id("id"));
      for (String f : new String[] {"answers", "score", "passed"}) result.add(f, c.body().get(f));
      c.state.add("exam_results", result);
      return null;
    });
    s.get("content/exams/{id}/review", c -> {
      long user = c.userId();
      JsonObject last = null;
      for (JsonObject r : c.state.all("exam_results"))
        if (r.get("user").getAsLong() == user && r.get("exam").getAsLong() == c.id("id")) last = r;
      if (last == null) throw ApiError.notFound("Exam result");
      JsonObject out = withExam(c.state, c.state.byId("exams", c.id("id")));
      for (String f : new String[] {"answers", "score", "passed"}) out.add(f, last.get(f));
      return out;
    });
    s.get("content/lessons/{id}", c -> {
      c.user();
      JsonObject lesson = lesson(c.state, c.id("id"));
      JsonObject out = lesson.deepCopy();
      out.addProperty("course_id", lesson.get("course").getAsLong());
      out.addProperty("brand_color", brandColor(c.state, lesson.get("course").getAsLong()));
      return out;
    });
    s.post("content/lessons/{id}/complete", c -> {
      long user = c.userId(), id = c.id("id");
      long course = lesson(c.state, id).get("course").getAsLong();
      Set<Long> done = new HashSet<>();
      for (JsonObject d : c.state.all("lesson_completions"))
        if (d.get("user").getAsLong() == user) done.add(d.get("lesson").getAsLong());
      JsonObject out = new JsonObject();
      int total = 0, completed = 0;
      Long next = null;
      for (JsonObject l : c.state.all("lessons")) {
        long lid = l.get("id").getAsLong();
        if (l.get("course").getAsLong() != course) continue;
        total++;
        if (lid == id) continue;
        if (done.contains(lid)) completed++;
        else if (next == null) next = lid;
      }
      if (!done.contains(id)) {
        JsonObject d = new JsonObject();
        d.addProperty("user", user);
        d.addProperty("lesson", id);
        c.state.add("lesson_completions", d);
      }
      JsonObject exam = c.state.find("exams", "course", course);
      out.addProperty("total", total);
      out.addProperty("completed", completed);
      out.addProperty("next_content_id", next);
      out.addProperty("exam_id", exam == null ? 0 : exam.get("id").getAsLong());
      out.addProperty("brand_color", brandColor(c.state, course));
      return out;
    });
    s.get("content/checklists/{kind}/{id}/items", c -> {
      c.user();
      return questions(c.state, c.param("kind"), c.id("id"));
    });
    // Every question needs an answer; the score is the share of "yes" among the yes/no questions.
    s.post("content/checklists/{kind}/{id}/answers", c -> {
      long user = c.userId();
      List<JsonObject> questions = questions(c.state, c.param("kind"), c.id("id"));
      JsonArray answers = c.body().getAsJsonArray("answers");
      int checks = 0, yes = 0;
      for (JsonObject q : questions) {
        String value = null;
        for (JsonElement a : answers)
          if (a.getAsJsonObject().get("item_id").getAsLong() == q.get("id").getAsLong())
            value = a.getAsJsonObject().get("value").getAsString();
        if (value == null || value.isEmpty()) throw ApiError.badRequest("Missing answer to " + q.get("id"));
        if (q.get("type").getAsString().equals("check")) { checks++; if (value.equals("yes")) yes++; }
      }
      JsonObject sent = c.body().deepCopy();
      sent.addProperty("kind", c.param("kind"));
      sent.addProperty("checklist", c.id("id"));
      sent.addProperty("user", user);
      if (checks > 0) sent.addProperty("score", yes * 100.0 / checks);
      c.state.add("checklist_answers", sent);
      return null;
    });
  }

  private static JsonObject lesson(State state, long id) {
    JsonObject lesson = state.byId("lessons", id);
    if (lesson == null) throw ApiError.notFound("Lesson");
    return lesson;
  }

  /** The exam (without its course key) with its course's title and logo and the course brand's id, name and colour. */
  private static JsonObject withExam(State state, JsonObject exam) {
    long courseId = exam.get("course").getAsLong();
    JsonObject out = new JsonObject(), course = state.byId("courses", courseId);
    out.addProperty("course_id", courseId);
    if (course != null) {
      out.add("course_title", course.get("title"));
      out.add("course_logo", course.get("logo"));
      JsonObject brand = state.byId("brands", course.get("brand").getAsLong());
      if (brand != null) {
        out.add("brand_id", brand.get("id"));
        out.add("brand_name", brand.get("name"));
      }
    }
    out.addProperty("brand_color", brandColor(state, courseId));
    out.add("exam", State.without(exam, "course"));
    return out;
  }

  private static String brandColor(State state, long courseId) {
    JsonObject course = state.byId("courses", courseId);
    JsonObject brand = course == null ? null : state.byId("brands", course.get("brand").getAsLong());
    return brand == null ? "#024D80" : brand.get("color").getAsString();
  }

  private static List<JsonObject> questions(State state, String kind, long checklist) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject q : state.all("checklist_items"))
      if (q.get("kind").getAsString().equals(kind) && q.get("checklist").getAsLong() == checklist) out.add(q);
    return out;
  }
}
