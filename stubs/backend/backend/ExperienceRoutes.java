package backend;

/** The experience area's calls (BackendApi, "experience" section): filled by that area. */
final class ExperienceRoutes {
  void register(BackendServer s) {
  }
}
