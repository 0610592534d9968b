package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** The experience area's calls: the signed-in user's stores and the experience checklists of an employee's stores. */
final class ExperienceRoutes {
  void register(BackendServer s) {
    s.get("experience/stores", c -> storesOf(c.state, c.userId()));
    s.get("experience/employees/{id}/checklists", c -> {
      c.user();
      List<Long> stores = new ArrayList<>();
      for (JsonObject store : storesOf(c.state, c.id("id"))) stores.add(store.get("id").getAsLong());
      List<JsonObject> out = new ArrayList<>();
      for (JsonObject list : c.state.all("experience_checklists"))
        if (stores.contains(list.get("store").getAsLong())) out.add(list);
      return out;
    });
  }

  /** The stores whose `users` list holds the user. */
  static List<JsonObject> storesOf(State state, long userId) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject store : state.all("stores"))
      for (JsonElement u : store.getAsJsonArray("users"))
        if (u.getAsLong() == userId) out.add(State.without(store, "users"));
    return out;
  }
}
