/*
 * Holds the backend base URL in one mutable, process-wide setting that later reads pick up.
 */
package unnamed

/**
 * Process-wide app settings. [serverUrl] is the backend base URL (no trailing slash): env
 * BRARORIA_SERVER_URL, which wins whenever set, even to an empty string; App(serverUrl=) or a test
 * may change it. SERVER_URL reads it on each use.
 */
object BraroriaConfig {
    /**
     * The fallback applies only when the variable is absent.
     */
    var serverUrl: String = System.getenv("BRARORIA_SERVER_URL") ?: "https://api.server.example"
}
