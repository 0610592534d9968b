package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * The profile area's calls: the header's summary, awards and recognitions, medals and the course history (all of
 * the signed-in user), the profile and its photo and notifications flag, signing out, and the countries.
 * Medals come from the history: an expired course is "sleepy" (0), a score under 70 "try again" (-1), then
 * bronze (1), silver (2) from 80 and gold (3) from 90.
 */
final class ProfileRoutes {
  private static final List<String> EDITABLE =
      List.of("name", "last_name", "email", "phone", "country_id", "gender", "birth_date", "nui");

  void register(BackendServer s) {
    s.get("profile/summary", c -> {
      JsonObject u = c.user();
      return Map.of("name", text(u, "name") + " " + text(u, "last_name"), "label", text(u, "nui"),
          "value", String.valueOf(mine(c, "profile_history").size()));
    });
    s.get("profile/awards", c -> { c.user(); return c.state.list("profile_awards"); });
    s.get("profile/users/{id}/recognitions", c -> { own(c); return mine(c, "profile_recognitions"); });
    s.get("profile/recognitions/{id}/file", c -> {
      JsonObject r = c.state.byId("profile_recognitions", c.id("id"));
      if (r == null || r.get("user").getAsLong() != c.userId()) throw ApiError.notFound("Recognition");
      return Map.of("file", certificate(text(c.user(), "name") + " " + text(c.user(), "last_name"), text(r, "title")));
    });
    s.get("profile/medals", c -> mine(c, "profile_history").stream()
        .collect(Collectors.groupingBy(ProfileRoutes::medal, Collectors.counting()))
        .entrySet().stream().map(e -> Map.of("kind", e.getKey(), "count", e.getValue())).collect(Collectors.toList()));
    s.get("profile/history", c -> {
      String query = c.query("query") == null ? "" : c.query("query").toLowerCase();
      int page = Integer.parseInt(c.query("page")), size = Integer.parseInt(c.query("size"));
      List<JsonObject> found = mine(c, "profile_history").stream()
          .filter(h -> text(h, "title").toLowerCase().contains(query))
          .sorted(Comparator.comparing((JsonObject h) -> text(h, "date")).reversed()).collect(Collectors.toList());
      int from = Math.min((page - 1) * size, found.size()), to = Math.min(from + size, found.size());
      return Map.of("items", found.subList(from, to), "has_more", to < found.size());
    });
    s.get("profile", c -> profile(c.state, c.user()));
    s.put("profile", c -> {
      JsonObject u = c.user(), body = c.body();
      for (String field : EDITABLE) if (body.has(field) && !body.get(field).isJsonNull()) u.add(field, body.get(field));
      return profile(c.state, u);
    });
    s.put("profile/users/{id}/notifications", c -> {
      JsonObject u = own(c);
      u.addProperty("notifications", c.body().get("enabled").getAsBoolean());
      return profile(c.state, u);
    });
    s.post("profile/photo", c -> {
      JsonObject u = c.user();
      u.addProperty("avatar_image", Base64.getEncoder().encodeToString(Base64.getDecoder().decode(c.required("image"))));
      u.addProperty("avatar", "profile/users/" + u.get("id").getAsLong() + "/photo");
      return Map.of("url", u.get("avatar").getAsString());
    });
    s.delete("profile/session", c -> { c.user(); c.state.sessions.remove(c.token()); return null; });
    s.get("profile/countries", c -> c.state.list("profile_countries"));
  }

  /** The signed-in user, who must be the user of the path. */
  private static JsonObject own(Call c) {
    if (c.id("id") != c.userId()) throw ApiError.notFound("User");
    return c.user();
  }

  /** The rows of a list that belong to the signed-in user. */
  private static List<JsonObject> mine(Call c, String list) {
    long id = c.userId();
    return c.state.all(list).stream().filter(o -> o.get("user").getAsLong() == id).collect(Collectors.toList());
  }

  private static int medal(JsonObject h) {
    int score = h.get("score").getAsInt();
    return "EXPIRED".equals(text(h, "status")) ? 0 : score < 70 ? -1 : score < 80 ? 1 : score < 90 ? 2 : 3;
  }

  private static JsonObject profile(State state, JsonObject u) {
    JsonObject p = State.without(u, "password", "avatar_image");
    JsonElement country = u.get("country_id");
    JsonObject c = country == null || country.isJsonNull() ? null : state.byId("profile_countries", country.getAsLong());
    if (c != null) p.add("phone_code", c.get("phone_code"));
    return p;
  }

  private static String text(JsonObject o, String field) {
    JsonElement e = o.get(field);
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }

  /** The recognition as a certificate: a JPEG image with the user's name and its title, Base64-encoded. */
  private static String certificate(String name, String title) throws Exception {
    BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 600, 300);
    g.setColor(Color.BLACK);
    g.drawString(title, 40, 120);
    g.drawString(name, 40, 180);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", out);
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }
}
