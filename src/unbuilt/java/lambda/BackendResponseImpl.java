/*
 * Immutable value type that carries a backend status and a wait time in milliseconds. It rejects a
 * null status at construction and compares, hashes and prints by both fields.
 */
package lambda;

final class BackendResponseImpl extends BackendResponse {

  private final BackendResponse.Status status;
  private final long nextRequestWaitMillis;

  BackendResponseImpl(BackendResponse.Status status, long nextRequestWaitMillis) {
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  @Override
  public long getNextRequestWaitMillis() {
    return nextRequestWaitMillis;
  }

  @Override
  public BackendResponse.Status getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return "BackendResponse{"
        + "status=" + status
        + ", nextRequestWaitMillis=" + nextRequestWaitMillis
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BackendResponse) {
      BackendResponse that = (BackendResponse) o;
      // Equality accepts any BackendResponse, not only this class, and reads the other side
      // through its getters; status is never null here because the constructor rejects it.
      return (this.status.equals(that.getStatus()))
           && (this.nextRequestWaitMillis == that.getNextRequestWaitMillis());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit wait time into 32 bits by XORing its high and low halves, the same mix
    // Long.hashCode uses.
    h$ ^= (int) ((nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis);
    return h$;
  }

}
