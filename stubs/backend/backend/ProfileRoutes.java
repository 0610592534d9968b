package backend;

/** The profile area's calls (BackendApi, "profile" section): filled by that area. */
final class ProfileRoutes {
  void register(BackendServer s) {
  }
}
