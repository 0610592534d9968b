package backend;

/** The supervision area's calls (BackendApi, "supervision" section): filled by that area. */
final class SupervisionRoutes {
  void register(BackendServer s) {
  }
}
