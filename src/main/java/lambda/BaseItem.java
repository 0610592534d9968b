/*
 * Abstract class with no fields or methods, usable only as a shared supertype.
 */
package lambda;

public abstract class BaseItem {
}
