/*
 * Adds no members to BaseMarker, so implementing it means implementing only BaseMarker's contract.
 */
package lambda;

public interface Marker extends BaseMarker {
}
