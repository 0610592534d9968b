package backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The supervision area's calls: a store's managers, a store's supervision checklists with a
 * supervisor's results, the practical exams an evaluator has to grade, and item details by type.
 * A checklist's status is the latest answer of the user for that store (the content area's
 * `checklist_answers` records of kind "supervision": user, store, checklist, score).
 */
final class SupervisionRoutes {
  void register(BackendServer s) {
    s.get("supervision/stores/{id}/managers", c -> {
      c.user();
      return where(c.state, "supervision_managers", "store", c.id("id"));
    });
    s.get("supervision/users/{user}/stores/{store}/checklists", c -> {
      c.user();
      long user = c.id("user"), store = c.id("store");
      List<JsonObject> out = new ArrayList<>();
      for (JsonObject list : where(c.state, "supervision_checklists", "store", store)) {
        JsonObject item = State.without(list, "store"), answer = null;
        for (JsonObject a : where(c.state, "checklist_answers", "checklist", list.get("id").getAsLong()))
          if (a.get("kind").getAsString().equals("supervision") && a.get("user").getAsLong() == user
              && a.get("store").getAsLong() == store) answer = a;
        item.addProperty("isCompleted", answer != null);
        if (answer != null) item.add("score", answer.get("score"));
        out.add(item);
      }
      return out;
    });
    s.get("supervision/practical-exams", c -> {
      List<JsonObject> out = new ArrayList<>();
      for (JsonObject exam : where(c.state, "practical_exams", "manager_id", c.userId()))
        if (!exam.has("passed")) out.add(exam);
      return out;
    });
    s.post("supervision/practical-exams/{id}/grade", c -> {
      JsonObject exam = c.state.byId("practical_exams", c.id("id"));
      if (exam == null || exam.get("manager_id").getAsLong() != c.userId()) throw ApiError.notFound("Practical exam");
      exam.addProperty("passed", Boolean.parseBoolean(c.required("passed")));
      return null;
    });
    s.get("items/{id}", c -> {
      c.user();
      JsonObject item = c.state.byId("item_details", c.id("id"));
      if (item == null || !item.get("type").getAsString().equals(c.query("type"))) throw ApiError.notFound("Item");
      return item;
    });
  }

  private static List<JsonObject> where(State state, String key, String field, long value) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject o : state.all(key)) if (o.get(field).getAsLong() == value) out.add(o);
    return out;
  }
}
