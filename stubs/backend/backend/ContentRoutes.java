package backend;

/** The content area's calls (BackendApi, "content" section): filled by that area. */
final class ContentRoutes {
  void register(BackendServer s) {
  }
}
