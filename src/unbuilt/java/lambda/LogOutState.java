/*
 * Immutable snapshot of a log-out flow: whether log-out happened, whether it is still loading, and
 * an optional error. Equality, hashing and the text form are all based on these three values.
 */
package lambda;

public final class LogOutState {
    private final boolean isLogOut;
    private final boolean isLoading;
    private final AuthError error;

    public LogOutState(boolean isLogOut, boolean isLoading, AuthError error) {
        this.isLogOut = isLogOut;
        this.isLoading = isLoading;
        this.error = error;
    }

    public final AuthError getError() {
        return this.error;
    }

    public final boolean getLoading() {
        return this.isLoading;
    }

    public final boolean getLogOut() {
        return this.isLogOut;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LogOutState) {
            LogOutState logOutState = (LogOutState) obj;
            return this.isLogOut == logOutState.isLogOut && this.isLoading == logOutState.isLoading && Intrinsics.areEqual(this.error, logOutState.error);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is ((logOut * 31) + loading) * 31 + error hash, with a null error counted as 0;
        // for example, true, false and null give (31 + 0) * 31 = 961.
        int logOutHash = (this.isLogOut ? 1 : 0) * 31;
        int loadingHash = (logOutHash + (this.isLoading ? 1 : 0)) * 31;
        return loadingHash + (this.error == null ? 0 : this.error.hashCode());
    }

    @Override
    public String toString() {
        return "LogOutState(isLogOut=" + this.isLogOut + ", isLoading=" + this.isLoading + ", error=" + this.error + ")";
    }

    /**
     * Each set mask bit swaps the matching argument for its default: bit 1 sets isLogOut to false,
     * bit 2 sets isLoading to false, and bit 4 sets error to null.
     */
    public LogOutState(boolean isLogOut, boolean isLoading, AuthError error, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : isLogOut, (mask & 2) != 0 ? false : isLoading, (mask & 4) != 0 ? null : error);
    }
}
