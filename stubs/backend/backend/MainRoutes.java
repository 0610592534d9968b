package backend;

/** The main area's calls (BackendApi, "main" section): filled by that area. */
final class MainRoutes {
  void register(BackendServer s) {
  }
}
