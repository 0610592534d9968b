/*
 * Reports whether a Flexibility value is anything other than INFLEXIBLE, rejecting null input.
 */
package lambda;

public abstract class ImmutabilityUtils {
    public static final boolean isFlexible(Flexibility flexibility) {
        Intrinsics.checkNotNullParameter(flexibility, "<this>");
        return flexibility != Flexibility.INFLEXIBLE;
    }
}
