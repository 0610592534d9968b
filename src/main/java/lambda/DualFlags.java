/*
 * Immutable holder that pairs two boolean flags, each set once in the constructor and read back
 * through its own getter.
 */
package lambda;

public final class DualFlags {
    private final boolean primary;

    private final boolean secondary;

    public DualFlags(
            boolean primary,
            boolean secondary
    ) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final boolean getSecondary() {
        return secondary;
    }

    public final boolean getPrimary() {
        return primary;
    }
}
