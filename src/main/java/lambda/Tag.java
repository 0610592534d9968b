package lambda;

// Marker interface.
public interface Tag {
}
