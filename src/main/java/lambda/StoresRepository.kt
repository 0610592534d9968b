package lambda

/** The signed-in user's stores. */
class StoresRepository {
    /**
     * Failures of callBackend propagate to the caller.
     */
    suspend fun getStores(): List<Store> = callBackend { stores() }
}
