package backend;

/** An error reply: HTTP status plus the app's error code, sent as {"code": .., "message": ..}. */
public final class ApiError extends RuntimeException {
  /** The app's codes: unknown record; wrong verification code; contact already registered; wrong user
   *  or password (the app offers to verify the account with a code); missing or unknown session token. */
  public static final int NOT_FOUND = 3101, WRONG_CODE = 3312, TAKEN = 3311, WRONG_PASSWORD = 3313, BAD_TOKEN = 3001;

  final int status, code;

  public ApiError(int status, int code, String message) {
    super(message);
    this.status = status;
    this.code = code;
  }

  public static ApiError notFound(String what) { return new ApiError(404, NOT_FOUND, what + " not found"); }

  public static ApiError badRequest(String message) { return new ApiError(400, -1, message); }
}
