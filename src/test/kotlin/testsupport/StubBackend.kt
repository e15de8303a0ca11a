/*
 * Starts one stub server per JVM and points the app's server URL and auth URL at it.
 */
package testsupport

import braroria.stub.StubServer
import braroria.stub.startStubServer
import com.belnenia.braroria.config.PlatformConfig
import unnamed.BraroriaConfig

/**
 * Test support: starts the stand-in backend (stubs/server) in-process, once per test JVM, on a
 * free loopback port, and points the app's backend and Firebase Auth settings at it.
 */
object StubBackend {
    private var server: StubServer? = null

    /** Starts the server on the first call; every call (re)points the settings and returns the base URL. */
    @Synchronized
    fun start(): String {
        // Port 0 lets the system pick a free port. The shutdown hook stops the server when the JVM
        // exits, and @Synchronized keeps two simultaneous first calls from starting two servers.
        val running = server ?: startStubServer(port = 0, host = "127.0.0.1").also {
            server = it
            Runtime.getRuntime().addShutdownHook(Thread { it.stop() })
        }
        BraroriaConfig.serverUrl = running.baseUrl
        PlatformConfig.firebaseAuthUrl = running.baseUrl
        return running.baseUrl
    }
}
