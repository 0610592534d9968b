/*
 * A store as the backend lists it: an id and a name, both with defaults.
 */
package lambda

data class Store(val id: Long = 0, val name: String? = null)
