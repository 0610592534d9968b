/*
 * Extends ModelScope with accessors for state and events and a copy method returning ScreenModel.
 */
package lambda;

public interface ScreenModel extends ModelScope {
    ScreenModel copy();

    ScreenState getState();

    ScreenEvents getEvents();
}
